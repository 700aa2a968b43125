package es.av.quizPlatform.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import es.av.quizPlatform.base.License;
import es.av.quizPlatform.util.Configuration;

/**
 * This {@link android.app.Activity} shows details of a {@link License} on Creative Commons for the use of Wikimedia resources
 * The layout for the UI is activity_license.xml
  */
public class LicenseActivity extends QuizPlatformActivity {
	
	public static String BUNDLE_LICENSE = "license";
	
	private License license;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// Without extras, or without this key, license stays null and the views keep their
			// layout defaults.
			license = (License) bundle.get(BUNDLE_LICENSE);
		}
		
		setContentView(R.layout.activity_license);
		
		if(license != null) {
			//Picture
			ImageView img = (ImageView) findViewById(R.id.currentImageComplete);
			int idImg = getResources().getIdentifier(license.getFileName(), "drawable", getPackageName());
			img.setImageResource(idImg);
			
			//CC type
			TextView licenseType = (TextView) findViewById(R.id.licenseTypeText);
			licenseType.setText(license.getType());
			
			//Attribution
			TextView licenseAttribution = (TextView) findViewById(R.id.licenseAttributionText);
			licenseAttribution.setText(license.getAttribution());
		}
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		   // Back closes the activity and reports the key as handled.
		   if (keyCode == KeyEvent.KEYCODE_BACK) {
			   	finish();
		   		super.onKeyDown(keyCode,event);
		        return true;
		    }
		    return super.onKeyDown(keyCode,event);
	}
	
	/**
	 * Event launched when "OK" button pressed
	 * Close this activity
	 * @param view {@link View} of the button
	 */
	public void onClose(View view) {
		finish();
	}
	
	/**
	 * Event launched when "MORE INFO" button pressed
	 * Show a {@link WebView} with the license info
	 * @param view {@link View} of the button
	 */
	public void onMoreInfo(View view) {
		if(license != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					WebView webView = (WebView) findViewById(R.id.moreInfoWebView);
					webView.setVisibility(View.VISIBLE);
					String html = "<html><body bgcolor=\"#000000\" text=\"white\"><h3>Press the link/image to Commons Wikimedia content</h3>" + license.getHtmlInfo() + "</body></html>";
					html = parseHtml(html);
					
					// The HTML is loaded with a placeholder base URL and an empty history URL.
					webView.loadDataWithBaseURL("fake://not/needed", html, "text/html", "utf-8","");
				}
			});
		}
	}
	
	/**
	 * Drops a leading quote and doubled quotes, rebuilds the http links
	 * and makes protocol-relative Wikimedia images use http.
	 */
	private String parseHtml(String htmlSrc) {
		Log.d(Configuration.TAG, "Entra: " + htmlSrc);
		String sALone = htmlSrc;
		char cPrevious = ' ';
		String sAConverted = "";
		for(int x=0; x < sALone.length(); x++) {
			// Drops a quote at index 0 and any quote right after another quote, e.g. a""b -> a"b.
			if(!(x == 0 && sALone.charAt(0) == '\"') && !(cPrevious =='\"' && sALone.charAt(x) == '\"')) {
				sAConverted = sAConverted + sALone.charAt(x);
			}
			cPrevious = sALone.charAt(x);
		}
		String strReturn = "";
		int poStart = 0;
		int poHref = 0;
		try {
			while(poHref != -1) {
				poHref = sAConverted.indexOf("href=\"http://", poStart);
	        	if(poHref != -1){
	        		strReturn += sAConverted.substring(poStart, poHref);
	        		
	        		int poEnd=sAConverted.indexOf("\"", poHref+14);
	        		String strHrefAnterior = sAConverted.substring(poHref+6, poEnd);
	
	        		String uri = Uri.parse(strHrefAnterior).buildUpon().build().toString();
	        		Log.d(Configuration.TAG, "A cambiar " + strHrefAnterior + "->" + uri);
	
	        		strReturn += "href=\"" + uri;
	        		// The next chunk starts at the closing quote, so that quote is copied by the
	        		// next substring.
	        		poStart = poEnd;
	        	} else {
	        		strReturn += sAConverted.substring(poStart);
	        	}
	        }
		} catch (Exception e) {
        	//Error si no found...
        	strReturn = sAConverted;
        }
		try {
			// Protocol-relative Wikimedia image sources are given an explicit http scheme.
			strReturn = strReturn.replace("src=\"//upload.wikimedia.org", "src=\"http://upload.wikimedia.org");
		} catch (Exception e) {
		}
		Log.d(Configuration.TAG, "Sale: " + strReturn);
		return strReturn;
	}
}
