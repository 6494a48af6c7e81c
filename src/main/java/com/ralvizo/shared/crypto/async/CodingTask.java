/*
 * Runs one byte-array transformation off the UI thread: subclasses supply doInBackgroundTask, and
 * the listener is told on the UI thread before the work starts and again with its result. Only the
 * first array passed to execute is processed, so at least one must be given.
 */
package com.ralvizo.shared.crypto.async;

import android.os.AsyncTask;

public abstract class CodingTask extends AsyncTask<byte[], Void, byte[]> 
{
	private OnRalviZoCodingListener codingListener;
	
	public CodingTask(final OnRalviZoCodingListener codingListener)
	{
		this.codingListener = codingListener;
	}
	
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        codingListener.codingStarted();
    }

	@Override
	protected byte[] doInBackground(final byte[]... files) 
	{
        return doInBackgroundTask(files[0]);
    }

    public abstract byte[] doInBackgroundTask(final byte[] file);
    
    @Override
    protected void onPostExecute(final byte[] decryptedFile)
    {
        super.onPostExecute(decryptedFile);
        codingListener.codingFinished(decryptedFile);
    }
}
