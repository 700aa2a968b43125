// Stand-in for Google Play in-app billing (the IabHelper utility): a product the store lists.
package es.av.quizPlatform.util.inAppBiling;

/**
 * A product as the store lists it.
 */
public class SkuDetails {

	private final String title;
	private final String description;
	private final String price;
	private final String priceCurrencyCode;

	SkuDetails(String title, String description, String price, String priceCurrencyCode) {
		this.title = title;
		this.description = description;
		this.price = price;
		this.priceCurrencyCode = priceCurrencyCode;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}
}
