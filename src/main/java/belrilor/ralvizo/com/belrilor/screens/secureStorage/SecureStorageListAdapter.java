/*
 * Binds files from the encrypted folder to rows showing name, human-readable size, a delete icon
 * and a preview. Binding a row reads its encrypted file and starts asynchronous decryption; when
 * that finishes, the decrypted copy is saved and shown, but only if the row's holder still points
 * at the same model. Tapping a row opens FileDetailActivity with every listed name. The delete
 * icon opens a dialog that removes the encrypted file and calls SecureStorageActivity.listFiles to
 * rebuild the list, so the context must be that activity.
 */
package belrilor.ralvizo.com.belrilor.screens.secureStorage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvizo.chat.widgets.FileCustomView;
import com.ralvizo.shared.crypto.KeyProvider;
import com.ralvizo.shared.crypto.RalviZoCoding;
import com.ralvizo.shared.crypto.async.OnRalviZoCodingListener;
import com.ralvizo.shared.helpers.file_system_helper.FileSystemHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.screens.fileDetail.FileDetailActivity;
import belrilor.ralvizo.com.belrilor.screens.secureStorage.adapters.StorageModel;

public class SecureStorageListAdapter extends ArrayAdapter<StorageModel>{

    protected final int layoutResourceId;
    protected final Context context;
    protected List<StorageModel> data = null;
    /**
     * Screen height in pixels, read once when the adapter is built; each newly inflated row gets
     * one eighth of it, e.g. 1920 gives 240.
     */
    protected final int height;

    public SecureStorageListAdapter(Context context, int layoutResourceId, List<StorageModel> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        height = getHeightOfScreen();
    }

    private int getHeightOfScreen() {
        Display display = ((WindowManager) context.getSystemService( Context.WINDOW_SERVICE )).getDefaultDisplay();
        Point size = new Point();
        display.getSize( size );
        return size.y;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        final StorageHolder holder;


            // View-holder reuse: a new row is inflated against parent without attaching, sized,
            // and has its views looked up once into a holder stored as its tag; a recycled row
            // reuses that holder and keeps its height.
            if (row == null) {
                // Needs context to be an Activity for its layout inflater.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                row.getLayoutParams().height = height / 8;
                holder = new StorageHolder();

                holder.size = (TextView) row.findViewById(R.id.list_size);
                holder.name = (TextView) row.findViewById(R.id.list_name);
                holder.bin = (ImageView) row.findViewById(R.id.bin);
                holder.holder = (ConstraintLayout) row.findViewById(R.id.holder);
                holder.fileCustomView = (FileCustomView) row.findViewById(R.id.file_custom_view);


                row.setTag(holder);
            } else {
                holder = (StorageHolder) row.getTag();
            }

            final StorageModel file = data.get(position);
            // Set on every bind, so holder.file names the model this row was last bound to, which
            // the decode callback checks by reference.
            holder.file = file;


            holder.name.setText(file.getName());
            holder.size.setText(FileSystemHelper.bytesToHuman(file.getSize()));
            // Listeners are set again on every bind so they capture this position's model, not the
            // one a recycled row showed before.
            holder.bin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteDialog(file);
                }
            });
            holder.bin.setVisibility(View.VISIBLE);

            holder.holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Names are gathered from data at tap time, so they match the list as it is
                    // then, and are passed with the tapped name.
                    ArrayList<String> fileNames = new ArrayList<String>();
                    for (StorageModel storageModel : data) {
                        fileNames.add(storageModel.getName());
                    }
                FileDetailActivity.startActivity(context,file.getName(), fileNames);
            }
            });

        // Runs every time a row is bound, scrolling included. A non-null result is saved under the
        // coded name with DECRYPT and shown in the row unless the row has been recycled for another
        // file meanwhile; a null result changes nothing.
        OnRalviZoCodingListener decodeListener = new OnRalviZoCodingListener() {
            @Override
            public void codingStarted() {

            }

            @Override
            public void codingFinished(byte[] decodedFile) {
                if (decodedFile != null) {
                    File decryptedFile = FileSystemHelper.saveFile(decodedFile, RalviZoCoding.codedNameOfFile(file.getName(), RalviZoCoding.DECRYPT, context));

                    FileCustomView.FileCustomViewLoadingFinishedListener mockListener = new FileCustomView.FileCustomViewLoadingFinishedListener() {
                        @Override
                        public void onLoadingFinished(Uri file) {
                        }
                    };

                    if (holder.file == file) {
                        holder.fileCustomView.setContent(decryptedFile, mockListener);
                    }
                }
            }
        };

        KeyProvider keyProvider = new KeyProvider();

        // Reads the encrypted file whole from the encrypted folder joined with the model's name;
        // getView returns the row before the asynchronous decryption finishes.
        byte[] fileForDecoding = FileSystemHelper.getFile(FileSystemHelper.getInternalApplicationEncryptedFolder(context) + "/" + file.getName());

        keyProvider.decryptFileRalviZoAsync(decodeListener, fileForDecoding, null, context);

        return row;
    }

    /**
     * The message shows only the last path segment of the model's name. Confirming deletes the
     * file under the encrypted folder and relists through the activity, which builds a new
     * adapter; cancelling just dismisses.
     */
    private void showDeleteDialog(final StorageModel file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alertDialog = builder.create();
        String title = context.getResources().getString(R.string.deletefile);
        File fileToDelete = new File(file.getName());
        String message = String.format(context.getResources().getString(R.string.deletefilebody), fileToDelete.getName());
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string._delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        File root = new File(String.valueOf(FileSystemHelper.getInternalApplicationEncryptedFolder(context)));
                        File encryptedFile = new File(root, file.getName());
                        FileSystemHelper.deleteFile(encryptedFile);
                        // The cast requires the adapter's context to be a SecureStorageActivity.
                        SecureStorageActivity secureStorageActivity = (SecureStorageActivity) context;
                        secureStorageActivity.listFiles(FileSystemHelper.getInternalApplicationEncryptedFolder(context));
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string._cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();

        // Buttons are looked up after show(), since AlertDialog.getButton returns null until the
        // dialog has been shown.
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Static, so a holder keeps no reference to the adapter; file is the model last bound to the
     * row.
     */
    static class StorageHolder {
        TextView size;
        TextView name;
         ImageView bin;
        FileCustomView fileCustomView;
        ConstraintLayout holder;
        StorageModel file;
    }


}
