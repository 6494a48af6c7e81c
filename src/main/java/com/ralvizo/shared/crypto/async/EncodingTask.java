/*
 * Encrypts a byte array through the ENCRYPT_FILE operation, using a key chosen once, when the task
 * is built.
 */
package com.ralvizo.shared.crypto.async;

import android.content.Context;
import android.util.Base64;

import com.ralvizo.shared.crypto.KeyProvider;
import com.ralvizo.shared.crypto.RalviZoCoding;
import com.ralvizo.shared.helpers.SharedPreferencesHelper;

public class EncodingTask extends CodingTask
{
	private Context context;
	private String key;
		
	public EncodingTask(final OnRalviZoCodingListener codingListener, final boolean isPhoneInternalStorage, final Context context)
	{
		super(codingListener);
		
		this.context = context;
		
		// Internal storage uses the key kept in preferences, which is stored there on first use;
		// otherwise the value of RalviZoCoding.getAESKey() is Base64 encoded and kept only in this
		// task.
		if(isPhoneInternalStorage)
			key = SharedPreferencesHelper.getKeyAsString(this.context);
		else
			key = Base64.encodeToString(RalviZoCoding.getAESKey(), Base64.NO_WRAP);
	}
	
	@Override
	public byte[] doInBackgroundTask(byte[] file)
	{
		return KeyProvider.ByteArrayCodingOperation.ENCRYPT_FILE.executeCoding(file, key, context);
	}
}
