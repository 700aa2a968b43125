// Stand-in for Google Play in-app billing (the IabHelper utility over the Play Store's billing service).
package es.av.quizPlatform.util.inAppBiling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A store with no payment: setup succeeds, the store lists every SKU asked for (title,
 * description and price), nothing is owned unless a test records it, and every purchase flow
 * ends unpaid with a failed result. Each answer is posted to the main thread, as the real
 * store answers after the call returns.
 */
public class IabHelper {

	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** SKUs owned; only tests add to it, through recordPurchaseForTest. */
	private static final Set<String> ownedSkus = new HashSet<String>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	/** SKUs of the last listing asked for, listed again by queryInventoryAsync. */
	private List<String> listedSkus = new ArrayList<String>();

	/**
	 * The key is ignored, so no purchase signature is checked.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	/** Lists the given SKUs with their details, and the purchases owned. */
	public void AVqueryInventoryAsync(final QueryInventoryFinishedListener listener, List<String> skus) {
		// Unlike the utility, which throws IllegalStateException, this never checks for finished
		// setup or an async call already running.
		listedSkus = new ArrayList<String>(skus);
		final Inventory inventory = new Inventory();
		for (String sku : listedSkus) {
			inventory.addSkuDetails(sku, new SkuDetails("Pack " + sku, "Premium pack " + sku, "0.99", "EUR"));
		}
		for (String sku : ownedSkus) {
			inventory.addPurchase(new Purchase(sku));
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		AVqueryInventoryAsync(listener, listedSkus);
	}

	/** No payment can be made: the flow ends unpaid, with a failed result and no purchase. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
		handler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid."), null);
			}
		});
	}

	/** No purchase screen is ever started, so no activity result is the helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The utility returns true for its own request code; this one never claims a result.
		return false;
	}

	/** Consuming an owned SKU makes it no longer owned; anything else fails. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final boolean consumed = purchase != null && ownedSkus.remove(purchase.getSku());
		handler.post(new Runnable() {
			public void run() {
				if (consumed) {
					listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume."));
				} else {
					listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned."));
				}
			}
		});
	}

	public void dispose() {
	}

	/** For tests only: the store reports the SKU as owned from now on. */
	public static void recordPurchaseForTest(String sku) {
		ownedSkus.add(sku);
	}

	/** For tests only: the store forgets every recorded purchase. */
	public static void clearPurchasesForTest() {
		ownedSkus.clear();
	}
}
