/*
 * Builds alert dialogs with a title, a message and one neutral button that dismisses them; the
 * dialogs are returned unshown, so callers must call show().
 */
package com.ralvizo.shared.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralvizo.shared.R;

public class DialogHelper 
{
	public static AlertDialog createSimpleAlertDialog(final Context context, String message, String title)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
	    alertDialog.setTitle(title);
	    alertDialog.setMessage(message);
	    // The button label comes from the _ok string resource; the four-argument overload takes
	    // the label as a string instead.
	    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getResources().getString(R.string._ok), new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog, int which) 
	    	{
	    		dialog.dismiss();
	    	}
	    });
	    
	    return alertDialog;
	}
	
	/**
	 * The context must be an Activity, because the button casts it to finish that Activity after
	 * dismissing; any other Context fails with ClassCastException on click.
	 */
	public static AlertDialog createSimpleAlertDialogForClosingActivity(final Context context, String message, String title)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
	    alertDialog.setTitle(title);
	    alertDialog.setMessage(message);
	    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getResources().getString(R.string._ok), new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog, int which) 
	    	{
	    		dialog.dismiss();
	    		((Activity)context).finish();
	    	}
	    });
	    
	    return alertDialog;
	}
	
	/**
	 * Same as the first overload, but with a button label supplied by the caller.
	 */
	public static AlertDialog createSimpleAlertDialog(final Context context, String message, String title, String button)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
	    alertDialog.setTitle(title);
	    alertDialog.setMessage(message);
	    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, button, new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog, int which) 
	    	{
	    		dialog.dismiss();
	    	}
	    });
	    
	    return alertDialog;
	}
}
