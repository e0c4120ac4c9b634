/*
 * Static helper that screens such as Summary call before posting to the server.
 */
package technologies.angular.bvms.chemistry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// A null active network counts as unavailable.
		return activeNetwork != null && activeNetwork.isConnected();
	}
}
