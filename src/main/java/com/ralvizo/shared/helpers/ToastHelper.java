/*
 * Shows centred toasts from text or a string resource id, with long or short durations.
 */
package com.ralvizo.shared.helpers;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper
{
	public static void showToast(int stringID, Context context)
	{
		// Resolves the id through the context's resources before delegating.
		showToast(context.getResources().getString(stringID), context);
	}
	
	public static void showToast(String text, Context context)
	{
		final Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
        // The toast is created short and then set to long, so showToast always displays for
        // LENGTH_LONG.
        toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	public static void showToastShort(int stringID, Context context)
	{
		showToastShort(context.getResources().getString(stringID), context);
	}

	public static void showToastShort(String text, Context context)
	{
		final Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
