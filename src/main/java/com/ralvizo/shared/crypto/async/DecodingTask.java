/*
 * Decrypts the byte array with the key string the caller supplies, delegating to the DECRYPT_FILE
 * operation; the result reaches the listener through CodingTask.
 */
package com.ralvizo.shared.crypto.async;

import android.content.Context;

import com.ralvizo.shared.crypto.KeyProvider;

public class DecodingTask extends CodingTask
{
	private Context context;
	private String key;
	
	public DecodingTask(final OnRalviZoCodingListener codingListener, final String key, final Context context)
	{
		super(codingListener);
		
		this.context = context;
		this.key = key;
	}
		
	@Override
	public byte[] doInBackgroundTask(byte[] file)
	{
		return KeyProvider.ByteArrayCodingOperation.DECRYPT_FILE.executeCoding(file, key, context);
	}
}
