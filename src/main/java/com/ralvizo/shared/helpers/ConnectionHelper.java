/*
 * Both checks read the active network from ConnectivityManager. isConnectedFast also checks the
 * network's type and subtype through isConnectionFast.
 */
package com.ralvizo.shared.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state checks. "Fast" is what a call needs: Wi-Fi, Ethernet, or a mobile network of 3G
 * or better.
 */
public class ConnectionHelper {

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype());
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and getActiveNetworkInfo returns null when no network
        // is active. Callers see both cases as false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static boolean isConnectionFast(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return true;
        }
        if (type == ConnectivityManager.TYPE_MOBILE) {
            // Example: EDGE or GPRS returns false, while LTE or HSPA fall to the default and
            // return true. Subtypes that are not listed, including newer ones, also count as fast.
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return false;
                default:
                    return true;
            }
        }
        // Any other network type, such as Bluetooth, counts as not fast.
        return false;
    }
}
