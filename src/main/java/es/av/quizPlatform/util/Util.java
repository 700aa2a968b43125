/*
 * Small static helpers for random numbers and network checks.
 */
package es.av.quizPlatform.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Random;

public class Util {

	/**
	 * Returns 0 up to max-1; max must be positive or Random throws.
	 */
	public static int random(int max) {
		Random rand=new Random();
		return rand.nextInt(max);
	}
	
	public static boolean isNetworkConnected(Context ctx){
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true whenever the system reports an active network and false when it reports
		// none.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if(ni!=null){
			return true;
		}
		return false;
	}

}
