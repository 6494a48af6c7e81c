/*
 * Receiver for broadcasts sent under INTENT_FILTER__KEY; it logs each receipt and then aborts the
 * broadcast.
 */
package com.ralvizo.shared.liveCycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnForegroundBroadcastReceiver extends BroadcastReceiver{
    public final static String INTENT_FILTER__KEY = "com.ralvizo.shared.GOT_PUSH";

    public OnForegroundBroadcastReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(":))", "rusim broadcast");
        // Aborting stops an ordered broadcast from reaching receivers of lower priority.
        this.abortBroadcast();
    }
}
