/*
 * A ListView adapter that shows each StorageModel entry's name, its size and a preview of its
 * decrypted content. getView reuses rows through a StorageHolder tag and sets new rows to one
 * eighth of the screen height. It then reads the encrypted bytes with the same name from the app's
 * encrypted folder and decrypts them through KeyProvider. When decryption returns data for a row
 * that still shows that entry, the bytes are saved to a decoded file and loaded into the
 * FileCustomView. Only then does the row become clickable, reporting the preview Uri to
 * OnItemClickListener.
 */
package com.ralvizo.chat.activities.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvizo.chat.R;
import com.ralvizo.chat.widgets.FileCustomView;
import com.ralvizo.shared.crypto.KeyProvider;
import com.ralvizo.shared.crypto.RalviZoCoding;
import com.ralvizo.shared.crypto.async.OnRalviZoCodingListener;
import com.ralvizo.shared.helpers.file_system_helper.FileSystemHelper;

import java.io.File;
import java.util.List;

public class ChatSecureStorageAdapter extends ArrayAdapter<StorageModel> {

    protected final Context context;
    /**
     * Screen height in pixels, measured once in the constructor, so later size changes are not
     * picked up.
     */
    protected final int height;
    /**
     * The same list the ArrayAdapter was built with, read by position in getView.
     */
    protected List<StorageModel> data = null;
    private OnItemClickListener onItemClickListener;

    private final int layoutResourceId;


    public ChatSecureStorageAdapter(OnItemClickListener onItemClickListener, Context context, int resource, List<StorageModel> objects) {
        super(context, resource, objects);
        this.context = context;
        this.layoutResourceId = resource;
        this.data = objects;
        this.onItemClickListener = onItemClickListener;
        height = getHeightOfScreen();
    }

    /**
     * Height in pixels of the default display, as reported by Display.getSize.
     */
    private int getHeightOfScreen() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        StorageHolder holder = null;
        if (row == null) {
            // The context must be an Activity, because its inflater is taken by a cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            // Only freshly inflated rows get this height, for example 1920 / 8 = 240 pixels, and
            // recycled rows already have it.
            row.getLayoutParams().height = height / 8;
            holder = new StorageHolder();
            holder.fileCustomView = (FileCustomView) row.findViewById(R.id.file_custom_view);
            holder.size = (TextView) row.findViewById(R.id.list_size);
            holder.name = (TextView) row.findViewById(R.id.list_name);
            holder.holder = (ConstraintLayout) row.findViewById(R.id.holder);
            // The holder goes in the row's tag, so a recycled row skips the view lookups.
            row.setTag(holder);
        } else {
            holder = (StorageHolder) row.getTag();
        }
        final StorageModel file = data.get(position);

        holder.name.setText(file.getName());
        // A recycled row drops the click target of the file it showed before.
        holder.holder.setOnClickListener(null);
        String size = FileSystemHelper.bytesToHuman(file.getSize());
        holder.size.setText(size);
        // A final copy lets the listener classes capture the holder.
        final StorageHolder finalHolder = holder;
        OnRalviZoCodingListener onRalviZoCodingListener = new OnRalviZoCodingListener() {
            @Override
            public void codingStarted() {

            }

            @Override
            public void codingFinished(byte[] data) {
                // With null data the row gets no preview and no click listener. A row rebound to
                // another file meanwhile is left to that file's decryption.
                if (data != null && file.getName().contentEquals(finalHolder.name.getText())) {
                    File f = FileSystemHelper.saveFile(data, RalviZoCoding.codedNameOfFile(file.getName(), RalviZoCoding.DECRYPT, context));
                    FileCustomView.FileCustomViewLoadingFinishedListener fileCustomViewLoadingFinishedListener = new FileCustomView.FileCustomViewLoadingFinishedListener() {
                        @Override
                        public void onLoadingFinished(final Uri uri) {

                            finalHolder.holder.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onItemClickListener.onItemClick(uri);
                                }
                            });
                        }
                    };
                    finalHolder.fileCustomView.setContent(f, fileCustomViewLoadingFinishedListener);
                }
            }
        };
        KeyProvider provider = new KeyProvider();
        // The encrypted bytes are read synchronously by the entry's name, and only the decrypted
        // result arrives later through the listener.
        byte[] mFile = FileSystemHelper.getFile(FileSystemHelper.getInternalApplicationEncryptedFolder(context) + "/" + file.getName());
        // Each getView call starts a new decryption, also when scrolling rebinds the same row.
        provider.decryptFileRalviZoAsync(onRalviZoCodingListener, mFile, null, context);
        return row;
    }


    /**
     * Views of one row, found once when the row is inflated.
     */
    class StorageHolder {

        FileCustomView fileCustomView;
        TextView size;
        TextView name;
        ConstraintLayout holder;
    }


    /**
     * Receives the preview Uri of a clicked row whose decryption and loading have finished.
     */
    public interface OnItemClickListener {

        void onItemClick(Uri uri);

    }

}
