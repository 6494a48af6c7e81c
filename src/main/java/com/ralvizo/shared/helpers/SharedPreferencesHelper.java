/*
 * Wraps the default shared preferences for the PIN-screen flag and a Base64 key and IV. The key
 * and IV getters fall back to values from RalviZoCoding, strip whitespace and write the result
 * back, so the first read persists the fallback and later reads return that same stored value.
 */
package com.ralvizo.shared.helpers;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.ralvizo.shared.crypto.RalviZoCoding;

public class SharedPreferencesHelper
{
	public static final String TOKEN = "TOKEN";
	public static final String URL = "changeURL";
	private static final String SHOW_PIN_SCREEN = "SHOW_PIN_SCREEN";
	private static final String KEY = "KEY";
	private static final String IV = "IV";

	public static void saveShowPinScreen(final boolean saveShowPinScreen,final Context context)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SHOW_PIN_SCREEN, saveShowPinScreen).apply();
	}

	public static boolean showPinScreen(final Context context)
	{
		// Defaults to true, so the PIN screen shows until a false value is saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_PIN_SCREEN,true);
	}

	public static String getKeyAsString(final Context context)
	{
        // The fallback is computed on every call even when a key is stored, and all whitespace is
        // removed before the key is saved and returned.
        String keyString =  PreferenceManager.getDefaultSharedPreferences(context).getString(KEY,Base64.encodeToString(RalviZoCoding.getAESKey(),Base64.NO_WRAP)).replaceAll("\\s+","");
        setKey(keyString, context);
        return keyString;
	}

	public static byte[] getKey(final Context context)
	{
		final String keyString =  PreferenceManager.getDefaultSharedPreferences(context).getString(KEY,Base64.encodeToString(RalviZoCoding.getAESKey(),Base64.NO_WRAP));
		setKey(keyString.replaceAll("\\s+", ""), context);
        return Base64.decode(keyString,Base64.NO_WRAP);
	}

    private static void setKey(final String key,final Context context)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY, key).apply();
    }

	public static byte[] getIV(final Context context)
	{
		// Same read-and-persist pattern as getKey, with RalviZoCoding.getIV() as the fallback.
		final String ivString =  PreferenceManager.getDefaultSharedPreferences(context).getString(IV,Base64.encodeToString(RalviZoCoding.getIV(),Base64.NO_WRAP));
		setIV(ivString.replaceAll("\\s+",""), context);
		return Base64.decode(ivString,Base64.NO_WRAP);
	}
	
	private static void setIV(final String iv,final Context context)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(IV, iv).apply();
	}
}
