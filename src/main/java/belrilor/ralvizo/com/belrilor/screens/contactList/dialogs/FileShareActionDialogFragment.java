/*
 * Builds an AlertDialog from a layout with two tappable rows and passes the chosen row to the
 * hosting activity through FileShareDialogFragmentHandler. The dialog then dismisses itself. The
 * factory adds no arguments, so the dialog holds no data of its own.
 */
package belrilor.ralvizo.com.belrilor.screens.contactList.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.screens.contactList.handlers.FileShareDialogFragmentHandler;

/**
 * Offers what to do with a file shared into the app: send it to a contact or keep it in secure
 * storage. The hosting activity must implement FileShareDialogFragmentHandler.
 */
public class FileShareActionDialogFragment extends DialogFragment {

    public static FileShareActionDialogFragment createDialog() {
        // No arguments are set, so recreation through the default constructor gives the same
        // dialog.
        return new FileShareActionDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies its own container through
        // setView.
        View contentView = inflater.inflate(R.layout.contacts__file_share_action_dialog_fragment_layout, null);
        builder.setView(contentView);

        LinearLayout shareToContact = (LinearLayout) contentView.findViewById(R.id.contacts__file_share_action_dialog_fragment__share_to_contact_LL);
        LinearLayout saveToSecureStorage = (LinearLayout) contentView.findViewById(R.id.contacts__file_share_action_dialog_fragment__save_to_secure_storage_LL);

        // Throws ClassCastException when the hosting activity does not implement the handler.
        final FileShareDialogFragmentHandler fileShareDialogFragmentHandler = (FileShareDialogFragmentHandler) getActivity();

        shareToContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is called before dismiss, while the dialog is still attached to its
                // activity; the other row does the same.
                fileShareDialogFragmentHandler.shareToContact();
                dismiss();
            }
        });

        saveToSecureStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileShareDialogFragmentHandler.saveToSecureStorage();
                dismiss();
            }
        });

        return builder.create();
    }
}
