/*
 * Reports whether Android's active network is connected, using the application context kept from
 * construction.
 */
package app.packet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import base.Checker;

public class NetworkChecker extends Checker {

    private Context context;

    /**
     * Returns false when there is no context, no ConnectivityManager or no active network.
     */
    public boolean isNetworkConnected() {
        if (this.context != null) {
            ConnectivityManager cm = (ConnectivityManager)this.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // counted as connected when the network state can't be read
                boolean result = true;
                try {
                    NetworkInfo ni = cm.getActiveNetworkInfo();

                    if (ni == null) {
                        return false;
                    }
                    result = ni.isConnected();
                } catch (Exception e) {
                }

                return result;
            }
        }
        return false;
    }

    public NetworkChecker(Context context) {
        // Needs a non-null context and keeps only its application context.
        this.context = context.getApplicationContext();
    }
}
