/*
 * Turns the active Android network into the small integer the engine uses. A missing
 * ConnectivityManager or no active network gives null info, and so type 0.
 */
package io.galtalio.voiceengine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network type as the engine counts it: 0 none, 1 mobile, 2 Wi-Fi, 3 any other connected network.
 */
public class Connectivity {

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    public static int getNetworkType(NetworkInfo info) {
        // A network that exists but is not connected also counts as 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }

        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            default:
                // Every other connected type, for example TYPE_ETHERNET, gives 3.
                return 3;
        }
    }

    public static int getNetworkType(Context context) {
        return getNetworkType(getNetworkInfo(context));
    }
}
