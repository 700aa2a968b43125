// Stand-in for Google Play in-app billing (the IabHelper utility): an owned product.
package es.av.quizPlatform.util.inAppBiling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned product. Only its SKU is kept.
 */
public class Purchase {

	private final String sku;

	/** Reads the SKU from the "productId" of the purchase's JSON. */
	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		// Only productId is read; signature ignored.
		this.sku = new JSONObject(jsonPurchaseInfo).getString("productId");
	}

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	@Override
	public String toString() {
		return "Purchase: " + sku;
	}
}
