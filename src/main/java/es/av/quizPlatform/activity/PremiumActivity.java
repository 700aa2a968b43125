/*
 * Shows up to four premium in-app products, lets the user buy them, and keeps the subscription
 * flags in the shared Configuration singleton matched to what the billing service reports.
 * onCreate calls initPremiumContents, which builds an IabHelper with a per-game key and starts
 * setup; when setup succeeds it registers a purchases-updated receiver and queries the inventory
 * asynchronously. mGotInventoryListener reconciles Configuration with that inventory, fills
 * skuDetailsMap and repaints the rows, while onBuy starts a purchase whose result comes back
 * through onActivityResult to mPurchaseFinishedListener. For the NBA_16 game, store ids premium5
 * to premium8 are mapped onto SKU_PREMIUM1 to SKU_PREMIUM4. onDestroy disposes the helper and sets
 * mHelper to null, which the pending callbacks check before doing anything.
 */
package es.av.quizPlatform.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Configuration.SubscriptionState;
import es.av.quizPlatform.util.inAppBiling.IabBroadcastReceiver;
import es.av.quizPlatform.util.inAppBiling.IabHelper;
import es.av.quizPlatform.util.inAppBiling.IabResult;
import es.av.quizPlatform.util.inAppBiling.Inventory;
import es.av.quizPlatform.util.inAppBiling.Purchase;
import es.av.quizPlatform.util.inAppBiling.SkuDetails;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * The Class PremiumActivity.
 */
public class PremiumActivity extends QuizPlatformActivity  implements
		IabBroadcastReceiver.IabBroadcastListener {

	/**
	 * Extra key read in onCreate; any non-empty string value sets onlyPay, which relabels the
	 * continue button and makes onPlay only finish this screen.
	 */
	public static final String BUNDLE_ONLY_PAY = "onlyPay";

	
	/** The sku map. */
	private HashMap<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();

	/** The m broadcast receiver. */
	private IabBroadcastReceiver mBroadcastReceiver;

	/** The Constant RC_REQUEST. */
	// (arbitrary) request code for the purchase flow
	private static final int RC_REQUEST = 10001;

	
	
	/** The m helper. */
	// The helper object
	private IabHelper mHelper = null;
	/**
	 * Set in onCreate when the launching intent has a non-empty "chooseLevel" extra; onPlay
	 * forwards it to LevelActivity.
	 */
	private boolean chooseLevel = false;

	/** if only pay */
	private boolean onlyPay = false;

    /**
     * SKU that onBuy uses in place of a view tag equal to "premium5"; forceConsume builds its
     * purchase for this same product id.
     */
    private static String SKU_TEST1 = "android.test.purchased";

	// Listener that's called when we finish querying the items and subscriptions it owns
	/** The m got inventory listener. */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Runs after the query started by the setup callback and after each one started by
		// receivedBroadcast. For each of the four Configuration SKUs it sets the flag to
		// subscribed when the inventory has the purchase but Configuration does not, and clears it
		// in the reverse case; the title comes from the SkuDetails when present, else the SKU
		// constant. Example: for NBA_16 with only premium6 owned and SKU_PREMIUM1 recorded as
		// subscribed, SKU_PREMIUM2 is set true with premium6's title and SKU_PREMIUM1 is set
		// false.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			// Any exception while reading the inventory is only logged, so skuDetailsMap and the
			// painted rows stay as they were.
			try {
				Log.i(Configuration.TAG, "Query inventory finished.");

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) {
					// onDestroy sets mHelper to null, so a query that finishes after the activity
					// is gone stops here before touching Configuration or views.
					return;
				}

				// Is it a failure?
				if (result.isFailure()) {
					// A failed query returns before the clearing pass below, so a failure never
					// removes a recorded subscription.
					Log.i(Configuration.TAG, "Failed to query inventory: " + result);
					return;
				}

				Log.i(Configuration.TAG, "Query inventory was successful.");

				// Do we have the premium upgrade?
				if (Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
					inventory.getPurchase("premium5");
					inventory.getPurchase("premium6");
					inventory.getPurchase("premium7");
					inventory.getPurchase("premium8");
				}
				else{
					inventory.getPurchase(Configuration.SKU_PREMIUM1);
					inventory.getPurchase(Configuration.SKU_PREMIUM2);
					inventory.getPurchase(Configuration.SKU_PREMIUM3);
					inventory.getPurchase(Configuration.SKU_PREMIUM4);
				}

				// Fetched once so the subscription updates can use the store titles; null means
				// the inventory holds no details for that id.
				SkuDetails skuDetails1,skuDetails2,skuDetails3,skuDetails4;
				if (Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
					skuDetails1 = inventory.getSkuDetails("premium5");
					skuDetails2 = inventory.getSkuDetails("premium6");
					skuDetails3 = inventory.getSkuDetails("premium7");
					skuDetails4 = inventory.getSkuDetails("premium8");
				}
				else{
					skuDetails1 = inventory.getSkuDetails(Configuration.SKU_PREMIUM1);
					skuDetails2 = inventory.getSkuDetails(Configuration.SKU_PREMIUM2);
					skuDetails3 = inventory.getSkuDetails(Configuration.SKU_PREMIUM3);
					skuDetails4 = inventory.getSkuDetails(Configuration.SKU_PREMIUM4);
				}
				// Flags are keyed on SKU_PREMIUM1 to SKU_PREMIUM4 in both branches; only the
				// inventory ids read differ per game.
				if (Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {

					if (inventory.hasPurchase("premium5") && (!SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance().getSuscribtionState(Configuration.SKU_PREMIUM1)))) {
						Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM1, (skuDetails1 != null) ? skuDetails1.getTitle() : Configuration.SKU_PREMIUM1, true);
					}
					if (inventory.hasPurchase("premium6") && (!SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance().getSuscribtionState(Configuration.SKU_PREMIUM2)))) {
						Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM2, (skuDetails2 != null) ? skuDetails2.getTitle() : Configuration.SKU_PREMIUM2, true);
					}
					if (inventory.hasPurchase("premium7") && (!SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance().getSuscribtionState(Configuration.SKU_PREMIUM3)))) {
						Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM3, (skuDetails3 != null) ? skuDetails3.getTitle() : Configuration.SKU_PREMIUM3, true);
					}
					if (inventory.hasPurchase("premium8") && (!SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance().getSuscribtionState(Configuration.SKU_PREMIUM4)))) {
						Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM4, (skuDetails4 != null) ? skuDetails4.getTitle() : Configuration.SKU_PREMIUM4, true);
					}

					// Clearing pass: a SKU recorded as subscribed whose purchase is absent from
					// this inventory is set back to not subscribed.
					if (!inventory.hasPurchase("premium5") && (SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance().getSuscribtionState(Configuration.SKU_PREMIUM1)))) {
						Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM1, (skuDetails1 != null) ? skuDetails1.getTitle() : Configuration.SKU_PREMIUM1, false);
					}
					if (!inventory.hasPurchase("premium6") && (SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance().getSuscribtionState(Configuration.SKU_PREMIUM2)))) {
						Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM2, (skuDetails2 != null) ? skuDetails2.getTitle() : Configuration.SKU_PREMIUM2, false);
					}
					if (!inventory.hasPurchase("premium7") && (SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance().getSuscribtionState(Configuration.SKU_PREMIUM3)))) {
						Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM3, (skuDetails3 != null) ? skuDetails3.getTitle() : Configuration.SKU_PREMIUM3, false);
					}
					if (!inventory.hasPurchase("premium8") && (SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance().getSuscribtionState(Configuration.SKU_PREMIUM4)))) {
						Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM4, (skuDetails4 != null) ? skuDetails4.getTitle() : Configuration.SKU_PREMIUM4, false);
					}
				}
				else{

					if (inventory.hasPurchase(Configuration.SKU_PREMIUM1) && (!SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance().getSuscribtionState(Configuration.SKU_PREMIUM1)))) {
						Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM1, (skuDetails1 != null) ? skuDetails1.getTitle() : Configuration.SKU_PREMIUM1, true);
					}
					if (inventory.hasPurchase(Configuration.SKU_PREMIUM2) && (!SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance().getSuscribtionState(Configuration.SKU_PREMIUM2)))) {
						Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM2, (skuDetails2 != null) ? skuDetails2.getTitle() : Configuration.SKU_PREMIUM2, true);
					}
					if (inventory.hasPurchase(Configuration.SKU_PREMIUM3) && (!SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance().getSuscribtionState(Configuration.SKU_PREMIUM3)))) {
						Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM3, (skuDetails3 != null) ? skuDetails3.getTitle() : Configuration.SKU_PREMIUM3, true);
					}
					if (inventory.hasPurchase(Configuration.SKU_PREMIUM4) && (!SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance().getSuscribtionState(Configuration.SKU_PREMIUM4)))) {
						Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM4, (skuDetails4 != null) ? skuDetails4.getTitle() : Configuration.SKU_PREMIUM4, true);
					}
					if (!inventory.hasPurchase(Configuration.SKU_PREMIUM1) && (SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance().getSuscribtionState(Configuration.SKU_PREMIUM1)))) {
						Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM1, (skuDetails1 != null) ? skuDetails1.getTitle() : Configuration.SKU_PREMIUM1, false);
					}
					if (!inventory.hasPurchase(Configuration.SKU_PREMIUM2) && (SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance().getSuscribtionState(Configuration.SKU_PREMIUM2)))) {
						Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM2, (skuDetails2 != null) ? skuDetails2.getTitle() : Configuration.SKU_PREMIUM2, false);
					}
					if (!inventory.hasPurchase(Configuration.SKU_PREMIUM3) && (SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance().getSuscribtionState(Configuration.SKU_PREMIUM3)))) {
						Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM3, (skuDetails3 != null) ? skuDetails3.getTitle() : Configuration.SKU_PREMIUM3, false);
					}
					if (!inventory.hasPurchase(Configuration.SKU_PREMIUM4) && (SubscriptionState.SUBSCRIBED.equals(Configuration.getInstance().getSuscribtionState(Configuration.SKU_PREMIUM4)))) {
						Configuration.getInstance().setSubscription(Configuration.SKU_PREMIUM4, (skuDetails4 != null) ? skuDetails4.getTitle() : Configuration.SKU_PREMIUM4, false);
					}
				}

				//Metemos los detalles
				if (Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
					// Map keys are the Configuration constants in both branches, because paintSKU
					// looks details up by those; a missing entry is stored as null and treated as
					// no details.
					skuDetailsMap.put(Configuration.SKU_PREMIUM1, inventory.getSkuDetails("premium5"));
					skuDetailsMap.put(Configuration.SKU_PREMIUM2, inventory.getSkuDetails("premium6"));
					skuDetailsMap.put(Configuration.SKU_PREMIUM3, inventory.getSkuDetails("premium7"));
					skuDetailsMap.put(Configuration.SKU_PREMIUM4, inventory.getSkuDetails("premium8"));
				}
				else {
					skuDetailsMap.put(Configuration.SKU_PREMIUM1, inventory.getSkuDetails(Configuration.SKU_PREMIUM1));
					skuDetailsMap.put(Configuration.SKU_PREMIUM2, inventory.getSkuDetails(Configuration.SKU_PREMIUM2));
					skuDetailsMap.put(Configuration.SKU_PREMIUM3, inventory.getSkuDetails(Configuration.SKU_PREMIUM3));
					skuDetailsMap.put(Configuration.SKU_PREMIUM4, inventory.getSkuDetails(Configuration.SKU_PREMIUM4));
				}
				// Repaints all four rows from the updated flags and details.
				updateUI();
			}catch (Exception e) {
				Log.i(Configuration.TAG, "Query inventory error  " + e);
			}

		}
	};



	/** The m purchase finished listener. */
	// Callback for when a purchase is finished for In app
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// The helper calls this once handleActivityResult has processed the purchase flow result
		// passed in onActivityResult. On success it records the purchased SKU as subscribed,
		// titled from skuDetailsMap when that map has the key, otherwise with the SKU string
		// itself, and then repaints.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.i(Configuration.TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			if (mHelper == null) return;

			// A failed result is shown in a dialog and nothing is recorded in Configuration.
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}
			Log.i(Configuration.TAG, "Purchase successful.");

			String titleSku = purchase.getSku();

			SkuDetails skuDetails = skuDetailsMap.get(purchase.getSku());
			if(skuDetails != null) titleSku = skuDetails.getTitle();
			Configuration.getInstance().setSubscription(purchase.getSku(), titleSku, true);
			updateUI();

		}
	};

      /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
	    // Billing setup starts before the layout is set; the rows are painted only later, from
	    // onResume or the inventory callback.
	    super.onCreate(savedInstanceState);
	    	
		Log.i(Configuration.TAG, "PremiumActivity onCreate");
		initPremiumContents();

		setContentView(R.layout.activity_premium);

		setBackground(R.id.parentLayout);
	    	
		final Bundle b2 = this.getIntent().getExtras();
  		   
		// Only whether the extra is a non-empty string matters; its content is never read, so
		// "true" and "x" both set the flag.
		if(b2 != null && !TextUtils.isEmpty(b2.getString("chooseLevel"))){
			chooseLevel = true;
		}

		if(b2 != null && !TextUtils.isEmpty(b2.getString(BUNDLE_ONLY_PAY))){
			onlyPay = true;

			// In onlyPay mode the continue button is relabelled with button_now and the ic_yes
			// icon on its left.
			final Button btnContinue = (Button) findViewById(R.id.btnContinue);

			btnContinue.setText(getString(R.string.button_now));
			btnContinue.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_yes), null, null, null);
			btnContinue.invalidate();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repaints on each resume; before the first inventory result the map is empty, so only
		// rows already recorded as subscribed are visible.
		updateUI();
	}

	/**
     * initPremiumContents.
     */
    private void initPremiumContents(){
    	
    	String s1 = "";

		// The public key given to IabHelper is chosen by comparing the configured game name,
		// ignoring case, in this chain.
		if(Configuration.GAME_NAME_TEST.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
			s1 = "YOUR_BASE64_PUBLIC_KEY_TEST";
		}
		else if (Configuration.GAME_NAME_HANGMANSPORT_16.equalsIgnoreCase(Configuration.getInstance().getGameName()) ){
			s1 = "YOUR_BASE64_PUBLIC_KEY_HANGMANSPORT_16";
		} else if (Configuration.GAME_NAME_GUESSPLAYER_15.equalsIgnoreCase(Configuration.getInstance().getGameName()) ){
			s1 = "YOUR_BASE64_PUBLIC_KEY_GUESSPLAYER_15";
		} else if (Configuration.GAME_NAME_GUESSPLAYERPRO_16.equalsIgnoreCase(Configuration.getInstance().getGameName()) ){
			s1 = "YOUR_BASE64_PUBLIC_KEY_GUESSPLAYERPRO_16";
		} else if (Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName())){
			s1 = "YOUR_BASE64_PUBLIC_KEY_NBA_16";
		} else if (Configuration.GAME_NAME_SCRATCH_EURO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())){
			s1 = "YOUR_BASE64_PUBLIC_KEY_SCRATCH_EURO_16";
		}
		// The helper is created on every onCreate and lives until onDestroy disposes it.
		mHelper = new IabHelper(this, s1);
        mHelper.enableDebugLogging(true);
        
        Log.i(Configuration.TAG, "Starting Premium setup.");
        // Setup runs asynchronously; the listener below runs once when it completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.i(Configuration.TAG, "Setup Premium finished...... getting information inventory from GP.");

				// On failure a dialog is shown and no receiver is registered and no query runs, so
				// rows reflect Configuration alone.
				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;

				// Register for broadcast messages about updated purchases once IabHelper is set up.
				mBroadcastReceiver = new IabBroadcastReceiver(PremiumActivity.this);
				// The receiver exists only after a successful setup, which is why onDestroy checks
				// it for null before unregistering.
				IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				registerReceiver(mBroadcastReceiver, broadcastFilter);


				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				Log.i(Configuration.TAG, "Setup successful. Querying inventory.");

				// Ids whose details the query should return; the NBA_16 list matches the ids read
				// back in mGotInventoryListener.
				ArrayList<String> amazonSkus = new ArrayList<String>();

				if (Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName())){
					amazonSkus.add("premium5");
					amazonSkus.add("premium6");
					amazonSkus.add("premium7");
					amazonSkus.add("premium8");
				}
				else{
					amazonSkus.add(Configuration.SKU_PREMIUM1);
					amazonSkus.add(Configuration.SKU_PREMIUM2);
					amazonSkus.add(Configuration.SKU_PREMIUM3);
					amazonSkus.add(Configuration.SKU_PREMIUM4);
				}

				// The result goes to the same listener that receivedBroadcast uses with
				// queryInventoryAsync, which is called there without an id list.
				mHelper.AVqueryInventoryAsync(mGotInventoryListener, amazonSkus);

			}
		});
    }


	/**
	 * On destroy.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
		// Teardown exceptions are only logged, so destroying the activity never fails because of
		// billing cleanup.
		try {
			if (mBroadcastReceiver != null) {
				unregisterReceiver(mBroadcastReceiver);
			}
			Log.i(Configuration.TAG, "Destroying helper.");

			if (mHelper != null) {
				mHelper.dispose();
				// Setting the field to null is the signal that the pending inventory and purchase
				// callbacks check before acting.
				mHelper = null;
			}
		}catch (Exception e){
			Log.i(Configuration.TAG, "Exception Destroying helper." + e);
		}
	}

	/**
	 * On buy premium.
	 *
	 * @param v the v
	 */
	public void onBuy(View v) {

		// Each buy button must carry its SKU string as its view tag. Example: in NBA_16 with tag
		// SKU_PREMIUM2 not subscribed, theSku_internal becomes "premium6" and that id is launched.
		String theSku = (String)v.getTag();
		if("premium5".equals(theSku)) {
            theSku = SKU_TEST1;
        }
		// The state is looked up under the tag SKU, before any per-game mapping, matching how
		// Configuration keys its flags.
		SubscriptionState suscrState = Configuration.getInstance().getSuscribtionState(theSku);

		// An already subscribed SKU only shows a dialog and starts no purchase.
		if(SubscriptionState.SUBSCRIBED.equals(suscrState)){
			complain(getString(R.string.premium_alreadySubscribed));
		}else {

			// The purchase is started with an empty developer payload.
			String payload = "";
			String theSku_internal = theSku;
			try {

				if (Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName())){
					if (Configuration.SKU_PREMIUM1.equals(theSku))
						theSku_internal = "premium5";
					if (Configuration.SKU_PREMIUM2.equals(theSku))
						theSku_internal = "premium6";
					if (Configuration.SKU_PREMIUM3.equals(theSku))
						theSku_internal = "premium7";
					if (Configuration.SKU_PREMIUM4.equals(theSku))
						theSku_internal = "premium8";

				}

				// Opens the store purchase screen; its result returns through onActivityResult
				// under RC_REQUEST.
				mHelper.launchPurchaseFlow(this, theSku_internal, RC_REQUEST, mPurchaseFinishedListener, payload);

			} catch (RuntimeException e) {
				// Runtime exceptions from starting the flow are shown with the general error text
				// and the exception message.
				complain(getString(R.string.premium_generalError) + " " + e.getMessage());
			}
		}
	}

	/**
	 * Advanced mode.
	 *
	 * @param v the v
	 */
	public void onPlay(View v) {

		// go to the level activity
		if(!onlyPay){
			// Unless in onlyPay mode, opens LevelActivity and passes chooseLevel on as the string
			// "true".
			final Intent levelActivity = new Intent(
					getApplicationContext(), LevelActivity.class);
			if(chooseLevel){
				levelActivity.putExtra("chooseLevel", "true");
			}else{
				levelActivity.removeExtra("chooseLevel");
			}
			startActivity(levelActivity);
			
		}
		// Finishes in both modes, so an onlyPay caller returns to whichever screen opened this
		// one.
		finish();
	}


	@Override
	public void receivedBroadcast() {
		// Called by IabBroadcastReceiver on a purchases-updated broadcast; the re-query goes
		// through mGotInventoryListener, so reconciliation and repaint repeat.
		Log.i(Configuration.TAG, "Received broadcast notification. Querying inventory.");
		mHelper.queryInventoryAsync(mGotInventoryListener);
	}


    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional
     * data from it.  The <var>resultCode</var> will be
     * {@link #RESULT_CANCELED} if the activity explicitly returned that,
     * didn't return any result, or crashed during its operation.
     * <p/>
     * <p>You will receive this call immediately before onResume() when your
     * activity is re-starting.
     * <p/>
     * <p>This method is never invoked if your activity sets
     * {@link android.R.styleable#AndroidManifestActivity_multiprocess android:multiprocess}
     * to <code>true</code>.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     * @see #startActivityForResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets the result first; when it reports it handled the result, the purchase
        // listener has been driven from there, and any other result goes to the superclass.
        Log.i(Configuration.TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper to handle

        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.i(Configuration.TAG, "onActivityResult handled by IABUtil.");
        }
    }

	/**
     * Update ui.
     */
    private void updateUI(){

		// Each row is painted on its own, so one SKU's state never affects another row.
		paintSKU(Configuration.SKU_PREMIUM1);
		paintSKU(Configuration.SKU_PREMIUM2);
		paintSKU(Configuration.SKU_PREMIUM3);
		paintSKU(Configuration.SKU_PREMIUM4);
    }

	private void paintSKU(String sku){

		// Views are found by name: "row", "img", "txtsmall", "txtbig", "btn" and "checked"
		// followed by the SKU in this package, so the layout needs all six for every SKU; for SKU
		// "x" the row id is "rowx".
		SkuDetails skuDetails = skuDetailsMap.get(sku);
		final int idRow = getResources().getIdentifier("row" + sku, "id", getPackageName());
		TableRow rowPremium = (TableRow) findViewById(idRow);

		SubscriptionState suscrState = Configuration.getInstance().getSuscribtionState(sku);

		// With no details and no subscription there is neither a price nor an owned item to show,
		// so the row is hidden.
		if(skuDetails == null && !SubscriptionState.SUBSCRIBED.equals(suscrState)){
			rowPremium.setVisibility(View.GONE);
			rowPremium.invalidate();
		}else{

			// The shared header text switches to premiumContent as soon as any row has details.
			if (skuDetails != null){
				final TextView tvStatePremium = (TextView) findViewById(R.id.premiumTxt);
				tvStatePremium.setText(getString(R.string.premiumContent));
			}

			// The drawable "ic_" plus the SKU is named in the package of the game's reference
			// activity but opened through this activity's resources.
			final int idImgPremiumApp = getResources().getIdentifier("ic_"+sku, "drawable", Configuration.getInstance().getActivityReferenceGame().getPackageName());

			InputStream is = getResources().openRawResource(idImgPremiumApp);
			Bitmap bitmapImage = BitmapFactory.decodeStream(is);
			final int idImgPremium = getResources().getIdentifier("img"+sku, "id", getPackageName());
			ImageView imgPremium = (ImageView) findViewById(idImgPremium);
			imgPremium.setImageBitmap(bitmapImage);

			final int idSmallTxt = getResources().getIdentifier("txtsmall"+sku, "id", getPackageName());
			TextView tvSmallPremium = (TextView) findViewById(idSmallTxt);

			final int idBigTxt = getResources().getIdentifier("txtbig"+sku, "id", getPackageName());
			TextView tvBigPremium = (TextView) findViewById(idBigTxt);
			// Without details the title falls back to the one Configuration stored when the
			// subscription was set.
			if(skuDetails!= null) {
				tvSmallPremium.setText(skuDetails.getDescription());
				tvBigPremium.setText(skuDetails.getTitle());
			}else{
				tvSmallPremium.setText("");
				tvBigPremium.setText(Configuration.getInstance().getSubscriptionTitle(sku));
			}

			final int idBbtn = getResources().getIdentifier("btn"+sku, "id", getPackageName());
			Button btnPremium = (Button) findViewById(idBbtn);
			// A subscribed row hides its buy button and shows its checked image instead.
			if (SubscriptionState.SUBSCRIBED.equals(suscrState)) {
				btnPremium.setVisibility(View.GONE);
				final int idChecked = getResources().getIdentifier("checked"+sku, "id", getPackageName());
				ImageView imgcheckePremium = (ImageView) findViewById(idChecked);
				imgcheckePremium.setVisibility(View.VISIBLE);
			} else if (SubscriptionState.NON_SUBSCRIBED.equals(suscrState) && skuDetails != null) {
				btnPremium.setText(skuDetails.getPrice() + " " + skuDetails.getPriceCurrencyCode());
			} else if (skuDetails != null) {
				btnPremium.setText("DES "+skuDetails.getPrice() + " " + skuDetails.getPriceCurrencyCode());
			} else {
				btnPremium.setText("SORRY ");
			}

			// Every branch that reaches here makes the row visible again, undoing an earlier hide.
			rowPremium.setVisibility(View.VISIBLE);
			rowPremium.invalidate();
		}
	}

    //auxiliary methods

    /**
     * complain.
     *
     * @param message the message
     */
	void complain(String message) {

		// Logs the message and shows a modal dialog whose OK button only closes it; it is used for
		// billing failures and the already-subscribed notice.
		Log.i(Configuration.TAG, "**** TrivialDrive Error: " + message);
		final AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
        Log.i(Configuration.TAG, "Showing alert dialog: " + message);
        bld.create().show();
	}

	/** DEBUG. For test in-app. */
    public void forceConsume(View v){

            // Builds a Purchase for the test product from a hand-written JSON string with an empty
            // signature and asks the helper to consume it, so the same test item can be bought
            // again.
            Purchase pp = null;
            // The Purchase constructor parses the JSON and may throw JSONException, which is only
            // printed.
            try {
                String ss = "{\"packageName\":\"es.av.quizPlatform.quizTestPayment.activity\",\"orderId\":\""+"transactionId.android.test.purchased\""+",\"productId\":\"android.test.purchased\",\"developerPayload\":\""+""+"\",\"purchaseTime\":0,\"purchaseState\":0,\"purchaseToken\":\""+"inapp:es.av.quizPlatform.quizTestPayment.activity"+":android.test.purchased\"}";
                pp = new Purchase("inapp",ss,"");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The consume result is reported only as a short toast; Configuration is not changed
            // here.
            mHelper.consumeAsync(pp, new IabHelper.OnConsumeFinishedListener() {

                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if(result.isSuccess()){
                        Toast.makeText(getApplicationContext(), "Purchase consumed!", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getApplicationContext(), "Error consuming: "+result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

}
