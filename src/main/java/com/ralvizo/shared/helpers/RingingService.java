/*
 * Plays the app's ringing and busy tones through the earpiece, and the device's default ringtone
 * and notification sound, with vibration, all on one shared MediaPlayer. Each play method resets
 * that player first, so starting any sound replaces whatever was playing. stopRinging cancels
 * vibration and stops playback. release frees the player for good, after which no method here can
 * play again.
 */
package com.ralvizo.shared.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.ralvizo.shared.R;

import java.io.IOException;
import java.io.Serializable;

public class RingingService implements Serializable {

    private final Context context;
    private final Vibrator vibrator;
    /**
     * Shared by every method; its state decides which MediaPlayer calls are legal, which is why
     * each setDataSource is preceded by a reset.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final static long STAR_WARS_VIBRATION_THEME[] = new long[]{0, 500, 110, 500, 110, 450, 110, 200, 110, 170, 40, 450, 110, 200, 110, 170, 40, 500};
    /**
     * Android vibration pattern of alternating off and on durations in milliseconds; with repeat
     * index 0 it loops until cancel.
     */
    private final static long VIBRATION_THEME[] = new long[]{100, 500, 100, 500};
    /**
     * Length of a single vibration for a message, in milliseconds.
     */
    private final static Integer DEFAULT_VIBRATION_TIME = 400;

    public RingingService(final Context context) {

    	this.context = context;
        this.vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void playRingingTone()
    {
        try
        {
            playSoundIntoEarReproductor(this.context,getRingingToneUri(),true);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void playBusyTone()
    {
        try
        {
            // Plays the busy tone three times with 300 ms sleeps, blocking the calling thread for
            // at least 900 ms; each pass resets the player before loading the tone again.
            for(int i=0;i<3;i++)
            {
                playSoundIntoEarReproductor(this.context,getBusyToneUri(),false);
                Thread.sleep(300);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    public void startCallRinging()
    {
        // Vibration starts even when the sound is skipped because the system volume is zero.
        vibrator.vibrate(VIBRATION_THEME, 0);
        try
        {
            playSoundIntoMainReproductor(this.context,getCallRingingToneUri(),true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void release() {
        mediaPlayer.release();
    }

    public void stopRinging() {

        vibrator.cancel();
        try {
            // Stopping a player that was never prepared throws IllegalStateException, which is
            // caught so callers need not track the player state.
            mediaPlayer.stop();
            mediaPlayer.reset();
        } catch (final IllegalStateException e)
        {
            e.printStackTrace();
        }
    } 

    public void startMessageRinging() {

        vibrator.vibrate(DEFAULT_VIBRATION_TIME);

        try {
            playSoundIntoMainReproductor(this.context,getMessageRingingToneUri(),false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void playSoundIntoEarReproductor(final Context context, final Uri uri, final Boolean loop) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException 
	{
    	try
    	{
			mediaPlayer.reset();
			mediaPlayer.setDataSource(context, uri);
			final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			// Switching to in-call mode with the speaker off routes the sound to the earpiece;
			// nothing here restores the previous mode.
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			audioManager.setSpeakerphoneOn(false);

			// Sound is prepared only when the system stream volume is nonzero; at zero the player
			// stays reset and silent.
			if (audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) != 0) 
			{
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

				mediaPlayer.setLooping(loop);
				mediaPlayer.prepare();

				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
				{
					public void onPrepared(final MediaPlayer player) 
					{
						mediaPlayer.seekTo(0);
						mediaPlayer.start();
					}
				});
			}
    	}
    	catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
	}

    private void playSoundIntoMainReproductor(final Context context, final Uri uri, final Boolean loop) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException 
	{
		mediaPlayer.reset();
		mediaPlayer.setDataSource(context, uri);

		final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) != 0) 
		{
			// Unlike the earpiece variant, this plays on the system stream and leaves the audio
			// mode untouched.
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);

			mediaPlayer.setLooping(loop);
			mediaPlayer.prepare();

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
			{
				public void onPrepared(final MediaPlayer player) 
				{
					mediaPlayer.seekTo(0);
					mediaPlayer.start();
				}
			});
		}
	}

    private Uri getRingingToneUri()
    {
		// Addresses the raw resource by package name and numeric id.
		return Uri.parse("android.resource://"+context.getPackageName()+"/"+ R.raw.ringing_sound);
    }

    private Uri getBusyToneUri()
    {
        return Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.busy_sound);
    }

    private Uri getCallRingingToneUri()
    {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
    }

    private Uri getMessageRingingToneUri()
    {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }
}
