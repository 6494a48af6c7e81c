package com.ralvizo.chat.activities.chat.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvizo.chat.R;
import com.ralvizo.chat.activities.chat.ChatChooseItemFromSecureStorageAdapter;
import com.ralvizo.shared.helpers.file_system_helper.FileSystemHelper;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the files in the encrypted application folder and hands a tapped item's Uri to the
 * listener.
 */
public class SelectFileFromSecureStorageDialogFragment extends DialogFragment implements ChatChooseItemFromSecureStorageAdapter.OnItemClickListener {

    public interface OnSecureStorageListEventListener {
        void onSecureStorageItemClicked(Uri item);
    }

    private OnSecureStorageListEventListener onSecureStorageListEventListener;

    public static SelectFileFromSecureStorageDialogFragment createDialog() {
        return new SelectFileFromSecureStorageDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.chat__select_file_from_secure_storage_dialog_fragment_layout, null);
        builder.setView(contentView);

        // A dialog the system recreated (after a rotation) has lost the listener it was given; the
        // activity it shows over, which set it, takes its place.
        if (onSecureStorageListEventListener == null) {
            onSecureStorageListEventListener = (OnSecureStorageListEventListener) getActivity();
        }

        File appFilesDirectory = FileSystemHelper.getInternalApplicationEncryptedFolder(getActivity());
        // listFiles returns null when the folder is missing or unreadable, and Arrays.asList(null)
        // then throws. The folder must exist.
        File[] contentApp = appFilesDirectory.listFiles();

        // The list order is whatever listFiles returns, which is not sorted.
        ChatChooseItemFromSecureStorageAdapter chatChooseItemFromSecureStorageAdapter = new ChatChooseItemFromSecureStorageAdapter(Arrays.asList(contentApp), this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.chat__select_file_from_secure_storage_dialog_fragment__list_RV);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(chatChooseItemFromSecureStorageAdapter);

        return builder.create();
    }

    /**
     * Must be set before an item can be tapped. As a plain field, it is not kept when the system
     * recreates the fragment; the recreated dialog then uses its activity.
     */
    public void setOnSecureStorageListEventListener(OnSecureStorageListEventListener onSecureStorageListEventListener) {
        this.onSecureStorageListEventListener = onSecureStorageListEventListener;
    }

    @Override
    public void onItemClick(Uri item) {
        // The listener is notified before the dialog is dismissed.
        onSecureStorageListEventListener.onSecureStorageItemClicked(item);
        this.dismiss();
    }
}
