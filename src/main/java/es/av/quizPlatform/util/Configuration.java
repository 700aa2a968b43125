/*
 * A single process-wide Configuration object holds game settings and per-user state. This state
 * covers a persistent uid and nickname, key/value settings read from an asset file, subscription
 * states for the premium SKUs, passed levels and the chosen ad engine. setActivityReference must
 * be called before init and before the persistence methods, because they all reach the private
 * SharedPreferences file through that activity. init loads the uid, the properties and the
 * in-memory subscription map, and setSubscription later keeps that map and the preferences in
 * step. getPublicityEngine picks the ad engine once and caches it; forcePublicityEngine can
 * overwrite that choice.
 */
package es.av.quizPlatform.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

public class Configuration {
	
	public static String TAG = "QP";
	
	public static String GAME_NAME_GUESSPLAYER_15 = "player15";
	public static String GAME_NAME_GUESSTEAM_15 = "guessTeam15";
	public static String GAME_NAME_GUESSTEAM_16 = "guessTeam16";
	public static String GAME_NAME_MUNDIAL_15   = "mundial15";
	public static String GAME_NAME_SPORTPLAYER_15   = "sportplayer15";
	public static String GAME_NAME_GUESSPLAYERPRO_16   = "playerpro16";
	public static String GAME_NAME_HANGMANSPORT_16   = "hangmanSports16";
	public static String GAME_NAME_NBA_16   = "nba16";
	public static String GAME_NAME_SCRATCH_EURO_16   = "scratcheuro16";
	public static String GAME_NAME_GUESSMULTI_16   = "guessMulti16";
	
	
	public static String GAME_NAME_TEST   = "test";
	
	public static String SKU_PREMIUM1          = "premium1";
	public static String SKU_PREMIUM2          = "premium2";
	public static String SKU_PREMIUM3          = "premium3";
	public static String SKU_PREMIUM4          = "premium4";
	//PROPERTIES FILE KEYS
	public final static String CONFIG_ADMOB_INTERSTITIAL 		    = "game.admob.interstitial";
	public final static String CONFIG_ADMOB_SMART      			    = "game.admob.smart"; 
	public final static String CONFIG_FACEBOOK_INTERSTITIAL_PLACEMENTID = "game.facebook.interstitial.placementId";
	public final static String CONFIG_FACEBOOK_SMART_PLACEMENTID	    = "game.facebook.smart.placementId";
	
	public final static String CONFIG_URL_FACEBOOK 	            = "game.url.facebook";
	public final static String CONFIG_URL_TWITTER               = "game.url.twitter";
	public final static String CONFIG_TIME_ENABLE               = "game.time.enable";	
	public final static String CONFIG_URL_GOOGLEPLAY            = "game.url.googleplay";
	public final static String CONFIG_URL_GOOGLEPLAY_AV_PUBLICITY  = "game.url.googleplay.avPublicity";
	
	public final static String CONFIG_LANGUAJES                 = "game.languajes";
	public final static String CONFIG_PUBLICITY                 = "game.publicity";
	public final static String CONFIG_AMAZON_KEY                = "game.amazon.key";
	
	//SHARED PREFERENCES
	public final static String SHARED_PRIVATE_CONFIGURATION = "PRIVATE_CONFIG";	
	public final static String CATALOG_UID                  = "CATALOG_UID";
	public final static String CATALOG_NICKNAME             = "CATALOG_NICKNAME";
	/**
	 * Prefix keys are completed with a SKU id, so premium2 is stored under
	 * CATALOG_SUBSCRIPTION_premium2 and its title under CATALOG_SUBSCRIPTION_TITLE_premium2.
	 */
	public final static String CATALOG_SUBSCRIPTION         = "CATALOG_SUBSCRIPTION_";
	public final static String CATALOG_SUBSCRIPTION_TITLE   = "CATALOG_SUBSCRIPTION_TITLE_";
	/**
	 * Completed with a level index, for example CATALOG_LEVELPASSED_3.
	 */
	public final static String CATALOG_LEVEL_PASSED         = "CATALOG_LEVELPASSED_";
	public final static String CATALOG_SHOWINSTRUCTIONS     = "CATALOG_SHOWINSTRUCTIONS";
	public final static int NICKNAME_MAX_LENGTH = 12;
	public final static int NICKNAME_MIN_LENGTH = 5;
	
		
	/**
	 * Static, so the SIM country is looked up at most once per process and only by the AMAZON
	 * branch of getPublicityEngine.
	 */
	private static String simCountryCode = null; 
	private static Configuration instance = null;
	private Activity activityReference        = null;
	private Activity activityReferenceGame    = null;
	private String uid;
	private String nickName;	
	private String gameName;
	
	/**
	 * Stays at -1 until setNumberLevels is called, and then getNumberLevelsPassed loops zero times
	 * and returns 0.
	 */
	private int numberLevels = -1;
	/**
	 * Empty until init loads the asset file, so getPropertyValue returns null for every key before
	 * that.
	 */
	private Properties props = new Properties();
	
	public enum SubscriptionState{SUBSCRIBED, NON_SUBSCRIBED, UNKNOWN};
	
	public enum PublicityEngine{ADMOB, FACEBOOK, AMAZON};
	/**
	 * Null means no engine has been chosen yet, and the next getPublicityEngine call computes one.
	 */
	private PublicityEngine publicityEngine= null;
	
	/**
	 * Keyed by SKU id; an id that is absent here reads as UNKNOWN in getSuscribtionState.
	 */
	private HashMap<String, SubscriptionState> subscriptionsMap = new HashMap<String, SubscriptionState>();
	
	private Configuration(){
		
	}
	/**
	 * Return singleton Configuration
	 * @return
	 */
	public static Configuration getInstance(){
		// The object is created on the first call, and every later call returns that same object.
		if(instance == null){
			instance = new Configuration();
		}
		return instance;
	}
	
	public Activity getActivityReference() {
		return activityReference;
	}
	public void setActivityReference(Activity activityReference) {
		this.activityReference = activityReference;
	}	
	public Activity getActivityReferenceGame() {
		return activityReferenceGame;
	}
	public void setActivityReferenceGame(Activity activityReferenceGame) {
		this.activityReferenceGame = activityReferenceGame;
	}
	
	/**
	 * Loads uid, nickname, properties and subscriptions
	 */
	public void init(){		
		//NICKNAME AND UUID
		try {
			// If activityReference is still null, the exception is caught below and only logged,
			// so uid and nickName stay null.
			SharedPreferences sharedP = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Activity.MODE_PRIVATE);
			this.nickName = sharedP.getString(CATALOG_NICKNAME, null);
			this.uid = sharedP.getString(CATALOG_UID, null);
			// On first run a uid is built from the SIM country code, a hyphen and
			// Util.random(Integer.MAX_VALUE), then committed so later runs read it back unchanged.
			if(this.uid == null){
				Log.i(TAG,"Creating new uid......");
			 	TelephonyManager tm = (TelephonyManager)activityReference.getSystemService(Context.TELEPHONY_SERVICE);
			 	String countryCode = tm.getSimCountryIso();	
			 	this.uid = countryCode+"-"+Util.random(Integer.MAX_VALUE);
			 	SharedPreferences.Editor editor = sharedP.edit();
			 	editor.putString(CATALOG_UID, uid);
	            editor.commit();
		    
			}
			Log.i(TAG,"UID " + this.uid);
		}catch ( Exception e)  {
			Log.e(TAG,"Error " + e.getMessage());
		}
		
		
		// Every key in assets/configuration.properties is copied into props, and a game.name key
		// in any letter case also sets gameName. Only IOException is caught, so a missing file
		// leaves props empty.
		try{
			Resources resources = activityReference.getApplicationContext().getResources();
		    AssetManager assetManager = resources.getAssets();		    
		    
		    // Read from the /assets directory
		    InputStream inputStream = assetManager.open("configuration.properties");		                
            Properties properties = new Properties();
            properties.load(inputStream);           
            for (Enumeration<?> e = properties.propertyNames(); e.hasMoreElements() ;) {
	            String key = (String)e.nextElement();
	            String value = properties.getProperty(key);
	            if(key.equalsIgnoreCase("game.name")){
	            	setGameName(value);
	            }
	            props.put(key,value);	            
	        }            
            inputStream.close();
		}catch (IOException e) {
			Log.d(TAG,"Error init settings");
		}
		// Only premium1 to premium4 are rebuilt. Any stored value, even "false", counts as
		// SUBSCRIBED, because only null is checked; an absent key gives NON_SUBSCRIBED.
		try{
			//Read subscription from shared preferences			
			Log.i(TAG,"Loading suscriptions from sharedPreferences");			
			String sku                             = "premium";
			SharedPreferences sharedP = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Activity.MODE_PRIVATE);
			for(int index = 1;index<=4;index++){
				String completeSku = sku+index;
				String suscribed = sharedP.getString(CATALOG_SUBSCRIPTION+completeSku, null);	
				if(suscribed != null){				    
				    subscriptionsMap.put(completeSku, SubscriptionState.SUBSCRIBED);
				}else{
					subscriptionsMap.put(completeSku, SubscriptionState.NON_SUBSCRIBED);
				}
				Log.i(TAG, "\t"+completeSku+"-->" + subscriptionsMap.get(completeSku));				
			}
			
		}catch ( Exception e)  {
			Log.i(TAG,"Error init settings premiums");
		}
		
	}
	/**
	 * Returns true unless the instructions key holds a value; showInstructions(false) stores one.
	 * An exception also leaves the default true.
	 */
	public boolean getInstructions(){
		boolean instructions = true;
		try{
			SharedPreferences sharedP = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Activity.MODE_PRIVATE);
			String instructionsString = null;
			if(sharedP!=null){
				instructionsString = sharedP.getString(CATALOG_SHOWINSTRUCTIONS, null);
			}		
			if(instructionsString ==  null){
				instructions = true;
			}else{
				instructions = false;
			}
		}catch(Exception e){
			
		}
		return instructions;		
	}
	/**
	 * Unlike init, this always replaces the stored uid and does not catch failures from the
	 * activity or the telephony service.
	 */
	public void setNewUid(){
		SharedPreferences sharedP = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Activity.MODE_PRIVATE);
		TelephonyManager tm = (TelephonyManager)activityReference.getSystemService(Context.TELEPHONY_SERVICE);
	 	String countryCode = tm.getSimCountryIso();	
	 	this.uid = countryCode+"-"+Util.random(Integer.MAX_VALUE);
	 	SharedPreferences.Editor editor = sharedP.edit();
	 	editor.putString(CATALOG_UID, uid);
        editor.commit();
	}
	/**
	 * Passing false stores a marker that makes getInstructions return false, and passing true
	 * removes that marker so instructions show again.
	 */
	public void showInstructions(boolean show){
		SharedPreferences sharedP = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Activity.MODE_PRIVATE);		
		SharedPreferences.Editor editor = sharedP.edit();
		if(!show){
			editor.putString(CATALOG_SHOWINSTRUCTIONS, "false");
		}else{
			editor.remove(CATALOG_SHOWINSTRUCTIONS);
		}
		editor.commit();		
	}
	
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}	
	public String getGameName() {
		return gameName;
	}	
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}	
		
	/**
	 * Devuelve el valor de una propiedad leída en el fichero de properties
	 * @param property
	 * @return
	 */
	public String getPropertyValue(String property) {
		return props.getProperty(property);
	}	
	/**
	 * Devuelve el valor de una propiedad leída en el fichero de properties
	 * @param property
	 * @param defaultValue Por defecto
	 * @return
	 */
	public String getPropertyValue(String property,String defaultValue){
		return props.getProperty(property, defaultValue);
	}
	/**
	 * Devuelve el contenido leido en el properties en una lista
	 * Los valores tienen que estar separados por el caracter "|"
	 * @param property
	 * @return
	 */
	public  ArrayList<String> getPropertyValueAsArrayList(String property){
		ArrayList<String> result = new ArrayList<String>();
		String value = props.getProperty(property);
		StringTokenizer st = new StringTokenizer(value,"|");
		while(st.hasMoreElements()){
			result.add(st.nextToken());
		}		
		return result;
	}		
	/**
	 * Devuelve el numero de levels de un catalogo.
	 * @return
	 */
	public int getNumberLevels() {
		return numberLevels;
	}
	/**
	 * Establece el numero de levels de un juego basado en catalogo
	 * @param numberLevels
	 */
	public void setNumberLevels(int numberLevels) {
		this.numberLevels = numberLevels;
	}
	
	
	/**
	 * Static counter incremented on every getPublicityEngine call.
	 */
	static int countPublicity = 0;
	/**
	 * Devuelve el engine de publicidad
	 * @return
	 */
	public PublicityEngine getPublicityEngine(){
	    countPublicity++;
		if(publicityEngine == null){
			Log.i(TAG,"Guessing publicity engine to use........");
			//Comprobar si esta AMAZON
			String publicityName = getPropertyValue(CONFIG_PUBLICITY);
			if("AMAZON".equalsIgnoreCase(publicityName)){
				// If the lookup throws, simCountryCode stays null, the engine falls to AMAZON
				// below, and the lookup is tried again only if the engine is later reset to null.
				if(Configuration.simCountryCode == null){
					Log.i(TAG,"1 GETTING SIMCountryCode " );
					try{
						TelephonyManager tm = (TelephonyManager)activityReference.getSystemService(Context.TELEPHONY_SERVICE);
						 simCountryCode = tm.getSimCountryIso();						
					}catch(Exception e){
    	    			Log.i(TAG,"Exception getting SIMcountryCode " + e.getMessage());
    	    		}
				}
				if(simCountryCode != null){
					Log.i(TAG,"Using SIMCountryCode " + simCountryCode);
					if("US".equalsIgnoreCase(simCountryCode) || 
						  "UK".equalsIgnoreCase(simCountryCode) || 
						  "DE".equalsIgnoreCase(simCountryCode) ||
						  "FR".equalsIgnoreCase(simCountryCode) ||
						  "ES".equalsIgnoreCase(simCountryCode) ||
						  "IT".equalsIgnoreCase(simCountryCode) ||
						  "JP".equalsIgnoreCase(simCountryCode)){
						Log.i(TAG,"Amazon Ads allowed in this country " + simCountryCode);
						publicityEngine = Configuration.PublicityEngine.AMAZON;  				
					}else{
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
		     	    		publicityEngine = Configuration.PublicityEngine.FACEBOOK;
		     	    	}else{
		     	    		publicityEngine = Configuration.PublicityEngine.ADMOB;	
		     	    	}												
					}
				}else{
					publicityEngine = Configuration.PublicityEngine.AMAZON;
				}
			}else if("FACEBOOK".equalsIgnoreCase(publicityName)){				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
 	    			publicityEngine = Configuration.PublicityEngine.FACEBOOK;
 	    		}else{
 	    			publicityEngine = Configuration.PublicityEngine.ADMOB;
 	    		}
			}else if("ADMOB".equalsIgnoreCase(publicityName)){
				publicityEngine = Configuration.PublicityEngine.ADMOB;
			}else{
				publicityEngine = Configuration.PublicityEngine.ADMOB;
			}
		}
		return publicityEngine;
	}
	
	/**
	 * The given engine replaces any cached choice. FACEBOOK below Gingerbread becomes AMAZON here,
	 * whereas getPublicityEngine would choose ADMOB, and passing null makes the next
	 * getPublicityEngine call recompute the engine.
	 */
	public void forcePublicityEngine(PublicityEngine engine){
		if(PublicityEngine.FACEBOOK.equals(engine)){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
				publicityEngine = PublicityEngine.FACEBOOK;
			}else{
				publicityEngine = PublicityEngine.AMAZON;
			}
		}else{
			publicityEngine = engine;
		}
	}
	/**
	 * Cambiamos la susbcripcion del id indicado
	 * @param id
	 * @param subscribed
	 */
	public void setSubscription(String id, String title, boolean subscribed){		
		Log.i(TAG,"Changing sucription " + id + " to " + subscribed);
		subscriptionsMap.remove(id);
		if(subscribed){
			subscriptionsMap.put(id, SubscriptionState.SUBSCRIBED);
		}else{
			subscriptionsMap.put(id, SubscriptionState.NON_SUBSCRIBED);
		}
		//Save in shared preferences
		if(subscribed){
			SharedPreferences sharedP = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Activity.MODE_PRIVATE);
		 	SharedPreferences.Editor editor = sharedP.edit();
		    editor.putString(CATALOG_SUBSCRIPTION+id, "true");
		    editor.putString(CATALOG_SUBSCRIPTION_TITLE+id, title);
	        editor.commit();			
		}else{
			SharedPreferences sharedP = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Activity.MODE_PRIVATE);
		 	SharedPreferences.Editor editor = sharedP.edit();
		    editor.remove(CATALOG_SUBSCRIPTION+id);
		    editor.remove(CATALOG_SUBSCRIPTION_TITLE+id);
	        editor.commit();
		}
	}
	/**
	 * Establece un level como superado
	 * @param level
	 */
	public void setLevelAsPassed(int level){
		Log.i(TAG,"Setting level " + level + " as passed");
		
	 	SharedPreferences sharedP = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Activity.MODE_PRIVATE);
	 	SharedPreferences.Editor editor = sharedP.edit();
	    editor.putString(CATALOG_LEVEL_PASSED+level, "true");
        editor.commit();
		
	}
	public boolean isLevelPassed(int level){		
		SharedPreferences sharedP = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Activity.MODE_PRIVATE);
		String levelPassed = sharedP.getString(CATALOG_LEVEL_PASSED+level, null);		
		// Any non-empty stored value counts as passed.
		return !TextUtils.isEmpty(levelPassed);		
	}
	
	/**
	 * Only indexes 0 to numberLevels-1 are checked. With 10 levels and levels 0 and 3 stored, the
	 * result is 2, and a level stored at index 10 is not counted.
	 */
	public int getNumberLevelsPassed() {
		int passed = 0;
		int totalLevels = getNumberLevels();
		for(int index = 0;index<totalLevels;index++){
			if(isLevelPassed(index)){
				passed++;
			}
		}
		return passed;
	}
	/**
	 * Devuelve el estado de susbcripcion
	 * @param id
	 */
	public SubscriptionState getSuscribtionState(String id){
		// Ids that were never loaded by init or set by setSubscription, including every id before
		// init runs, report UNKNOWN.
		return subscriptionsMap.get(id)==null?SubscriptionState.UNKNOWN:subscriptionsMap.get(id);
	}
	
	/**
	 * Falls back to the id itself when no title is stored or the preferences cannot be read.
	 */
	public String getSubscriptionTitle(String id){
		String result = id;
		try{
			SharedPreferences sharedP = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Activity.MODE_PRIVATE);
			result = sharedP.getString(CATALOG_SUBSCRIPTION_TITLE+id, id);			
		}catch(Exception e){
			
		}
		return result;
	}
	/**
	 * Devuelve si el usuario está suscrito a premium
	 * @return
	 */
	public boolean isSubscribed(String id){
		return SubscriptionState.SUBSCRIBED.equals(getSuscribtionState(id));
	}
	/**
	 * Devuelve el número de susbcripciones activas (de 0 a 4)
	 * @return
	 */
	public int getNumberSubscritions(){
		int suscritions = 0;		
		if(isSubscribed(SKU_PREMIUM1)){
			suscritions = 1;
		}
		if(isSubscribed(SKU_PREMIUM2)){
			suscritions++;
		}
		if(isSubscribed(SKU_PREMIUM3)){
			suscritions++;
		}
		if(isSubscribed(SKU_PREMIUM4)){
			suscritions++;
		}
		return suscritions;
	}
	
}
