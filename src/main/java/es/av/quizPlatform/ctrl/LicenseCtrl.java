/*
 * Reads assets/licenses.csv once, when getInstance is first called, and keeps the entries for
 * lookup by file name. The file is decoded as UTF-16 and split on tabs; after the header line each
 * row gives four fields to a License. A bad row is logged and skipped. A failure to open or read
 * the file leaves the list empty or partly filled, without throwing to the caller.
 */
package es.av.quizPlatform.ctrl;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import es.av.quizPlatform.base.License;
import es.av.quizPlatform.base.LicenseList;
import es.av.quizPlatform.util.Configuration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.StringTokenizer;

public class LicenseCtrl {

	private static LicenseCtrl instance= null;
	
	private LicenseList licenseList;

	
	
	private LicenseCtrl(){
		this.licenseList = new LicenseList();
		Log.i(Configuration.TAG, "Loading license information......");
		loadLicenses();
	}
	
	public static LicenseCtrl getInstance(){
		if(instance==null){
			instance = new LicenseCtrl();
		}
		return instance;
	}
	
	public License getLicense(String fileName){
		return this.licenseList.findByFileName(fileName);
	}
	
	private void loadLicenses(){
		BufferedReader reader = null;
		// Counts data rows starting at 1, with the header excluded, and is used only in log
		// messages.
		int countLine = 1;
		try {
			Activity activityReference =  Configuration.getInstance().getActivityReference();
			Context appContext = activityReference.getApplicationContext();
			Resources resources = appContext.getResources();
			reader = new BufferedReader(new InputStreamReader(resources.getAssets().open("licenses.csv"),Charset.forName("UTF-16")));

			// reading stops at the end of the file or at the first empty line
			// the first line is the header
			String mLine = reader.readLine();
			// If the file has only a header, mLine is null here and the StringTokenizer
			// constructor throws; the outer catch logs this and the list stays empty.
			mLine = reader.readLine();
			do {
			   StringTokenizer tokenizer = new StringTokenizer(mLine, "\t");
			   try{
				   // A row with fewer than four tab-separated fields throws NoSuchElementException
				   // and is skipped, while extra fields are ignored. Consecutive tabs count as one
				   // delimiter, so an empty field shifts the later values left.
				   License license = new License(tokenizer.nextToken(), tokenizer.nextToken(), tokenizer.nextToken(), tokenizer.nextToken());
				   this.licenseList.add(license);
				   Log.d(Configuration.TAG, "License read "+"[" +countLine+"] "+license.getFileName());
			   }catch(Exception e2){
				   Log.e(Configuration.TAG, "Error Loading license information in line: " +" " +countLine +" content: "+mLine+"-->"+ e2.getMessage(), e2);
			   }
			   countLine++;
			   mLine = reader.readLine();
		   } while (mLine != null && mLine.length() > 0);
	   	} catch (Exception e) {
	   		Log.e(Configuration.TAG, "Error Loading license information in line "+countLine +" ...... "+ e.getMessage(), e);
	   	}finally{
	   			if(reader!=null){
	   				try{
	   					// A failure while closing is ignored because the entries are already
	   					// loaded by this point.
	   					reader.close();
	   				}catch(IOException e1){
	   					
	   				}
	   			}
	   	}
	}
	
	
}
