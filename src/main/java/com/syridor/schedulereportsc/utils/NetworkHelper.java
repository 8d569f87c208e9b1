/*
 * Reports whether the device has an active network. It uses the older NetworkInfo API below
 * Android M and NetworkCapabilities from M on.
 */
package com.syridor.schedulereportsc.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkHelper {

    /**
     * Returns false when the connectivity service, the active network or its capabilities are
     * absent.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = false;
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    result = activeNetworkInfo.isConnected();
                }
            } else {
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork != null) {
                    NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(activeNetwork);
                    if (nc != null) {
                        // Only cellular, Wi-Fi and Ethernet transports count. A network with only
                        // some other transport yields false, and having a transport does not prove
                        // internet access.
                        result =    nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                    nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                    nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                    }

                }
            }
        }
        return result;
    }
}
