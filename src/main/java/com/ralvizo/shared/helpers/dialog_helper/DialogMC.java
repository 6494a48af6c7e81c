/*
 * Extends Dialog with the three base constructors and adds static builders that return
 * AlertDialogs already on screen. createQuestionDialog builds a text prompt whose title and
 * buttons are left out when their resource id is 0. It tints the buttons through
 * changeButtonsColors, attaches the dismiss listener, then shows the dialog. createImageDialog
 * instead inflates a layout holding an ImageView for the given drawable and always adds both
 * buttons.
 */
package com.ralvizo.shared.helpers.dialog_helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvizo.shared.R;

public class DialogMC extends Dialog {

    public DialogMC(Context context) {
        super(context);
    }

    public DialogMC(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DialogMC(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The buttons are tinted from an OnShowListener, once the dialog has been shown. Setting it
     * replaces any show listener the dialog already had. colorId is a color resource id, resolved
     * through the context's resources.
     */
    public static void changeButtonsColors(final AlertDialog alertDialog, final int colorId, final Context context) {
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Below API 21 the listener still runs but leaves every button's color unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (b != null) {
                        b.setTextColor(context.getResources().getColor(colorId));

                    }
                    b = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    if (b != null) {
                        b.setTextColor(context.getResources().getColor(colorId));
                    }

                    b = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    if (b != null) {
                        b.setTextColor(context.getResources().getColor(colorId));
                    }
                }
            }
        });
    }

    public static AlertDialog createQuestionDialog(Context context, int titleId, int actionId,
                                                   int positiveActionStringId,
                                                   int negativeActionStringId,
                                                   DialogInterface.OnClickListener positiveAction,
                                                   DialogInterface.OnClickListener negativeAction,
                                                   DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Resource id 0 is never valid on Android, so callers pass 0 to leave out the title.
        if (titleId != 0) {
            builder.setTitle(context.getResources().getString(titleId));
        }
        builder.setMessage(context.getResources().getString(actionId));
        // A zero string id drops that button; for example, negativeActionStringId 0 gives a dialog
        // with only a positive button.
        if (positiveActionStringId != 0) {
            builder.setPositiveButton(positiveActionStringId, positiveAction);
        }
        if (negativeActionStringId != 0) {
            builder.setNegativeButton(negativeActionStringId, negativeAction);
        }
        final AlertDialog dialog = builder.create();
        // The show listener must be attached before show() below, or the first showing would leave
        // the buttons untinted.
        changeButtonsColors(dialog, R.color.colorPrimary, context);
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
        return dialog;
    }

    public static AlertDialog createImageDialog(Context context, int titleId,
                                                Drawable drawable,
                                                int positiveActionStringId,
                                                int negativeActionStringId,
                                                DialogInterface.OnClickListener positiveAction,
                                                DialogInterface.OnClickListener negativeAction,
                                                DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context );
        if (titleId != 0) {
            builder.setTitle(context.getResources().getString(titleId));
        }
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        // The layout's root must be a LinearLayout containing an ImageView with this id, or the
        // casts fail.
        LinearLayout layout = (LinearLayout)inflater.inflate( R.layout.shared__dialog__image_view_layout, null);
        final ImageView imgView = (ImageView) layout.findViewById( R.id.shared__dialog__image_view);
        imgView.setImageDrawable(drawable);
        builder.setView(layout);
        // Both buttons are set without the zero checks used in createQuestionDialog, and no button
        // tint is applied.
        builder.setPositiveButton(positiveActionStringId, positiveAction);
        builder.setNegativeButton(negativeActionStringId, negativeAction);
        final AlertDialog dialog = builder.create();

        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
        return dialog;
    }

}
