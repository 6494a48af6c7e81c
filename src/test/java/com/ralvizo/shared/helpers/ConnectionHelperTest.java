/*
 * Checks ConnectionHelper's speed rules under Robolectric by swapping the active network that the
 * shadowed ConnectivityManager reports. A connected mobile EDGE network must count as connected
 * but not fast, and an LTE one as fast. The mobile helper builds each network, which differs only
 * in its telephony subtype.
 */
package com.ralvizo.shared.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectionHelperTest {

    @Test
    public void edgeIsConnectedButNotFastWhileLteIsFast() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(cm).setActiveNetworkInfo(mobile(TelephonyManager.NETWORK_TYPE_EDGE));
        assertTrue(ConnectionHelper.isConnected(context));
        assertFalse(ConnectionHelper.isConnectedFast(context));

        // The same context is reused, so this passes only if the helper asks for the active
        // network again on each call rather than keeping the EDGE one.
        shadowOf(cm).setActiveNetworkInfo(mobile(TelephonyManager.NETWORK_TYPE_LTE));
        assertTrue(ConnectionHelper.isConnectedFast(context));
    }

    /**
     * The true argument is isAvailable; type and state are fixed to a connected mobile link, so
     * the subtype alone decides the speed.
     */
    private static NetworkInfo mobile(int subType) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, subType, true, NetworkInfo.State.CONNECTED);
    }
}
