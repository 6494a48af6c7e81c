/*
 * Builds a device identifier from the telephony device id, the SIM serial and ANDROID_ID, and
 * checks a stored identifier against it.
 */
package com.ralvizo.shared.helpers;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceHelper 
{
	public static String getDeviceUUID(Context context)
	{
		final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		 
		// Concatenating with an empty string turns a null value into the text null, so hashCode
		// below does not throw on a null value.
		final String tmDevice = "" + tm.getDeviceId();
		final String tmSerial = "" + tm.getSimSerialNumber();
		final String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}
	
	public static boolean isMine(final Context context, String uuid)
	{
		return getDeviceUUID(context).equals(uuid); 
	}
}
