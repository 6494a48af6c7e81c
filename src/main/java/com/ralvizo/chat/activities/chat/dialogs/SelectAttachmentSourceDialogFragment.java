/*
 * Offers three attachment sources: gallery, camera and secure storage. Each row forwards the
 * choice to the matching SelectAttachmentSourceFragmentHandler method on the host activity, then
 * closes the dialog. The host activity must implement that interface.
 */
package com.ralvizo.chat.activities.chat.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvizo.chat.R;
import com.ralvizo.chat.activities.chat.handlers.SelectAttachmentSourceFragmentHandler;

public class SelectAttachmentSourceDialogFragment extends DialogFragment {

    /**
     * Takes no arguments, since the dialog reads everything it needs from its activity.
     */
    public static SelectAttachmentSourceDialogFragment createDialog() {
        return new SelectAttachmentSourceDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the builder places the view inside the dialog itself.
        View contentView = inflater.inflate(R.layout.chat__select_attach_source_dialog_fragment_layout, null);
        builder.setView(contentView);

        LinearLayout fromGallery = (LinearLayout) contentView.findViewById(R.id.chat__select_attach_source_dialog_fragment__from_gallery_holder_LL);
        LinearLayout fromCamera = (LinearLayout) contentView.findViewById(R.id.chat__select_attach_source_dialog_fragment__from_camera_LL);
        LinearLayout fromStorage = (LinearLayout) contentView.findViewById(R.id.chat__select_attach_source_dialog_fragment__from_secure_storage_LL);

        // Throws ClassCastException if the hosting activity does not implement the handler
        // interface.
        final SelectAttachmentSourceFragmentHandler selectAttachmentSourceFragmentHandler = (SelectAttachmentSourceFragmentHandler)getActivity();

        fromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAttachmentSourceFragmentHandler.selectImageFromGallery();
                // The handler runs before the dialog is dismissed, so any screen it opens starts
                // while the dialog is still showing.
                dismiss();
            }
        });

        fromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAttachmentSourceFragmentHandler.captureImageFromCamera();
                dismiss();
            }
        });

        fromStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAttachmentSourceFragmentHandler.selectFileFromSecureStorage();
                dismiss();
            }
        });

        return builder.create();
    }
}
