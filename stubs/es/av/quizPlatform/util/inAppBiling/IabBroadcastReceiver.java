// Stand-in for Google Play in-app billing (the IabHelper utility): the purchases-updated broadcast receiver.
package es.av.quizPlatform.util.inAppBiling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes a purchases-updated broadcast on to its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

	public interface IabBroadcastListener {
		void receivedBroadcast();
	}

	private final IabBroadcastListener listener;

	public IabBroadcastReceiver(IabBroadcastListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.receivedBroadcast();
		}
	}
}
