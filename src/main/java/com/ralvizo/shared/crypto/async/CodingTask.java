package com.ralvizo.shared.crypto.async;

import android.os.AsyncTask;

public abstract class CodingTask extends AsyncTask<byte[], Void, byte[]> 
{
	private OnRalviZoCodingListener onTouch4CodingListener;
	
	public CodingTask(final OnRalviZoCodingListener onTouch4CodingListener)
	{
		this.onTouch4CodingListener = onTouch4CodingListener;
	}
	
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        onTouch4CodingListener.codingStarted();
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
        onTouch4CodingListener.codingFinished(decryptedFile);
    }
}
