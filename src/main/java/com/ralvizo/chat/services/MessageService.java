/*
 * Android service whose onBind returns null, so it offers no interface to binding clients.
 */
package com.ralvizo.chat.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class MessageService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {


        return null;
    }

}
