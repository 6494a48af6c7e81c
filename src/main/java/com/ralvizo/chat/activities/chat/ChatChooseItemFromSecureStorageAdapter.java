/*
 * Lists files in a RecyclerView with each file's name and size, and a preview of its decrypted
 * content. Every bind reads the encrypted copy with the same name from the app's encrypted folder
 * and decrypts it through KeyProvider. When data comes back for a row that still shows that file,
 * the bytes are saved to a decoded file and loaded into the row's FileCustomView. Only after the
 * preview has loaded does the row become clickable, and a click passes the preview Uri to
 * OnItemClickListener.
 */
package com.ralvizo.chat.activities.chat;

import android.content.Context;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvizo.chat.R;
import com.ralvizo.chat.widgets.FileCustomView;
import com.ralvizo.shared.crypto.KeyProvider;
import com.ralvizo.shared.crypto.RalviZoCoding;
import com.ralvizo.shared.crypto.async.OnRalviZoCodingListener;
import com.ralvizo.shared.helpers.file_system_helper.FileSystemHelper;

import java.io.File;
import java.util.List;

public class ChatChooseItemFromSecureStorageAdapter extends RecyclerView.Adapter<ChatChooseItemFromSecureStorageAdapter.StorageItemViewHolder> {

    /**
     * The caller's list itself, read by position in onBindViewHolder and sized in getItemCount, so
     * the caller must notify the adapter after changing it.
     */
    private List<File> files;
    private OnItemClickListener onItemClickListener;

    public ChatChooseItemFromSecureStorageAdapter(List<File> files, OnItemClickListener onItemClickListener) {
        this.files = files;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Inflates one secure_storage_row without attaching it, because RecyclerView adds the row to
     * the parent itself.
     */
    @Override
    public StorageItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.secure_storage_row, parent, false);
        return new StorageItemViewHolder(itemView);
    }

    /**
     * Name and size appear at once, but each bind starts a fresh decryption, so scrolling back to
     * a file decrypts it again.
     */
    @Override
    public void onBindViewHolder(final StorageItemViewHolder storageItemViewHolder, int position) {
        final File file = files.get(position);

        storageItemViewHolder.name.setText(file.getName());
        // A recycled holder drops the click target of the file it showed before.
        storageItemViewHolder.holder.setOnClickListener(null);
        String size = FileSystemHelper.bytesToHuman(file.length());
        storageItemViewHolder.size.setText(size);
        // The context is taken from the row's view because the adapter keeps none.
        final Context context = storageItemViewHolder.name.getContext();
        OnRalviZoCodingListener onRalviZoCodingListener = new OnRalviZoCodingListener() {
            @Override
            public void codingStarted() {

            }

            @Override
            public void codingFinished(byte[] data) {
                // A holder rebound to another file meanwhile is left to that file's decryption.
                if (data != null && file.getName().contentEquals(storageItemViewHolder.name.getText())) {
                    // The decrypted bytes go to a file named by RalviZoCoding from the original
                    // name in DECRYPT mode, and that file is what the preview loads.
                    File f = FileSystemHelper.saveFile(data, RalviZoCoding.codedNameOfFile(file.getName(), RalviZoCoding.DECRYPT, context));
                    FileCustomView.FileCustomViewLoadingFinishedListener fileCustomViewLoadingFinishedListener = new FileCustomView.FileCustomViewLoadingFinishedListener() {
                        // A click reports the Uri the preview produced, not the saved File.
                        @Override
                        public void onLoadingFinished(final Uri uri) {

                            storageItemViewHolder.holder.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onItemClickListener.onItemClick(uri);
                                }
                            });
                        }
                    };
                    storageItemViewHolder.fileCustomView.setContent(f, fileCustomViewLoadingFinishedListener);

                }
            }
        };
        KeyProvider provider = new KeyProvider();
        // The encrypted bytes are read by the listed file's name on the binding thread, and only
        // the decrypted result comes back later through the listener.
        byte[] mFile = FileSystemHelper.getFile(FileSystemHelper.getInternalApplicationEncryptedFolder(context) + "/" + file.getName());
        provider.decryptFileRalviZoAsync(onRalviZoCodingListener, mFile, null, context);

    }

    @Override
    public int getItemCount() {
        return files.size();
    }


    /**
     * Looks up the four row views once, when the row is created, so later binds reuse them.
     */
    class StorageItemViewHolder extends RecyclerView.ViewHolder {

        FileCustomView fileCustomView;
        TextView size;
        TextView name;
        ConstraintLayout holder;

        StorageItemViewHolder(View itemView) {
            super(itemView);
            fileCustomView = (FileCustomView) itemView.findViewById(R.id.file_custom_view);
            size = (TextView) itemView.findViewById(R.id.list_size);
            name = (TextView) itemView.findViewById(R.id.list_name);
            holder = (ConstraintLayout) itemView.findViewById(R.id.holder);
        }
    }


    /**
     * Receives the preview Uri of a clicked row whose decryption and loading have finished.
     */
    public interface OnItemClickListener {

        void onItemClick(Uri uri);

    }

}
