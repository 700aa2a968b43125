// Stand-in for Google Play in-app billing (the IabHelper utility): what the store lists and what is owned.
package es.av.quizPlatform.util.inAppBiling;

import java.util.HashMap;
import java.util.Map;

/**
 * The products the store listed and the purchases owned, by SKU.
 */
public class Inventory {

	private final Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	Inventory() {
	}

	void addSkuDetails(String sku, SkuDetails details) {
		skuDetailsMap.put(sku, details);
	}

	void addPurchase(Purchase purchase) {
		purchaseMap.put(purchase.getSku(), purchase);
	}

	public SkuDetails getSkuDetails(String sku) {
		return skuDetailsMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return purchaseMap.containsKey(sku);
	}
}
