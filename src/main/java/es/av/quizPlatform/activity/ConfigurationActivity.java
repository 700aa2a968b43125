/*
 * Runs the settings screen for language and nickname reset. onCreate fills the spinner with a
 * label for each code in the comma-separated game.languajes property and preselects the device's
 * language. onChange maps the selected position back to a code in the same list, so both methods
 * must read that property in the same order. onChange then switches the application's locale,
 * clears the stored nickname and uid if asked, reloads the questions and closes the screen. The
 * remaining handlers open external pages, store listings or the licenses screen.
 */
package es.av.quizPlatform.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import es.av.quizPlatform.ctrl.QuestionsCtrl;
import es.av.quizPlatform.util.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class ConfigurationActivity extends QuizPlatformActivity implements AdapterView.OnItemSelectedListener {
	private static String LANGUAGE_SPANISH = "es";
	private static String LANGUAGE_ENGLISH = "en";
	private static String LANGUAGE_ITALIAN = "it";
	private static String LANGUAGE_FRENCH = "fr";
	private static String LANGUAGE_GERMAN = "de";
	private static String LANGUAGE_PORTUGUESE = "pt";
	private static String LANGUAGE_KOREAN = "ko";
	private static String LANGUAGE_RUSSIAN = "ru";
			
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        
        setBackground(R.id.scrollParent);
        
        Spinner spinnerLanguage = (Spinner) findViewById(R.id.spinnerLanguages);        
        
        
		// Language code of the current resources, used only to preselect a spinner entry.
		String language = getResources().getConfiguration().locale.getLanguage();
				
		
        int indexSelection = 0;
        String languages = Configuration.getInstance().getPropertyValue("game.languajes");
    	StringTokenizer strLanguajes = new StringTokenizer(languages, ",");
    	List<String> list = new ArrayList<String>();
    	int i=0;
    	while(strLanguajes.hasMoreElements()){
			String lang = strLanguajes.nextToken();
			
			// The label comes from the string resource "language_" plus the code, such as
			// language_fr; a code without that resource makes getString throw.
			int id = Configuration.getInstance().getActivityReference().getResources().getIdentifier("language_"+lang, "string", Configuration.getInstance().getActivityReference().getPackageName());
			String lbl = Configuration.getInstance().getActivityReference().getString(id);
			
			list.add(lbl);
			
			// If no code matches, the first entry stays selected.
			if (language.equalsIgnoreCase(lang)) {
				indexSelection = i;
			}
			
			i++;
        }
    	
    	
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLanguage.setAdapter(dataAdapter);
        
        spinnerLanguage.setSelection(indexSelection);
        
        spinnerLanguage.setOnItemSelectedListener(this);
        
        
        CheckBox cb = (CheckBox)findViewById(R.id.resetNicknameCheckBox);
        // Shows the current nickname beside the reset option.
        cb.setText(getString(R.string.reset_nickname) + " (" + Configuration.getInstance().getNickName() + ")" );
        
    }

    /**
     * Picking an entry changes nothing until onChange runs.
     */
    @Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		
		
				
	}
	

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	public void onChange(View view) {
		Spinner spinnerLanguage = (Spinner) findViewById(R.id.spinnerLanguages);
		int position = spinnerLanguage.getSelectedItemPosition();
        String newLocale = null;
        
        String languages = Configuration.getInstance().getPropertyValue("game.languajes");
    	StringTokenizer strLanguajes = new StringTokenizer(languages, ",");
    	int i=0;
    	// With "es,en,fr" and position 2, the loop stops at "fr"; the position has to fall within
    	// the list for newLocale to be set.
    	while(strLanguajes.hasMoreElements()){
			String tmp = strLanguajes.nextToken();
			if (i==position) {
				newLocale = tmp;
				break;
			}
			
			i++;
		}
    	
    	Resources resource = getApplicationContext().getResources();
    	DisplayMetrics displayMetrics = resource.getDisplayMetrics();
    	android.content.res.Configuration config = resource.getConfiguration();    	
    	// Lowercased so that a code written as "EN" still maps to the en resources. Only the
    	// application context's resources are updated.
    	config.locale = new Locale(newLocale.toLowerCase());
    	resource.updateConfiguration(config, displayMetrics);
    	 
		
		CheckBox cb = (CheckBox)findViewById(R.id.resetNicknameCheckBox);
		if (cb.isChecked()) {
		    SharedPreferences sharedP = getSharedPreferences(Configuration.SHARED_PRIVATE_CONFIGURATION, MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedP.edit();
			// Both keys are removed and committed synchronously, and then the uid is renewed and
			// the nickname cleared in memory, so the stored and live values stay in step.
			editor.remove(Configuration.CATALOG_NICKNAME);
			editor.remove(Configuration.CATALOG_UID);
			
			editor.commit();
			
			Configuration.getInstance().setNewUid();
			Configuration.getInstance().setNickName(null);
		}
    	
    	
		try {
			// Reloads the questions after the locale change; any exception is ignored, so the
			// screen still closes.
			QuestionsCtrl.getInstance().load();
		}
		catch (Exception ex){}
    	
    	Toast.makeText(getApplicationContext(), getString(R.string.configuration_applied), Toast.LENGTH_LONG).show();
    	
		finish();
		
	}
	
	public void onCancel(View view) {
		finish();
	}
	
	public void onFacebook(View view) {
		// Each of these handlers opens its URI with whatever app handles ACTION_VIEW;
		// startActivity throws ActivityNotFoundException if no app does, as with market links when
		// no store app is installed.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/pages/Example-Page/000000000000000"));
		startActivity(browserIntent);
	}
	
	public void onMoreApps(View view) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
		startActivity(browserIntent);
	}
	
	public void onLicenses(View view) {
		// Opens the license screen inside this app.
		Intent intent = new Intent(this, LicenseGeneralActivity.class);
		startActivity(intent);
	}
		
	public void onGameSoccer(View view) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=es.av.quizSoccer.activity"));
		startActivity(browserIntent);
	}
	
	public void onGameKits(View view) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=es.av.quizKit.activity"));
		startActivity(browserIntent);
	}
		
	public void onGamePlayers(View view) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=es.av.quizPlayers.activity"));
		startActivity(browserIntent);
	}
	
	public void onGameFlags(View view) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=es.av.quizFlags.activity"));
		startActivity(browserIntent);
	}

}
