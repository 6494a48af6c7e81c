/*
 * Pages through a list of encrypted files, with one FileDetailFragment per position. The
 * constructor turns each incoming name into an absolute path inside the app's encrypted folder.
 * getItem decrypts that file asynchronously, saves the decrypted bytes, tells image or PDF from
 * the saved file's extension, and only then calls setupFragment. The fragment is returned at once,
 * before decryption completes, so its content is filled in later from the decryption callback.
 */
package belrilor.ralvizo.com.belrilor.screens.fileDetail.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.net.Uri;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.webkit.MimeTypeMap;

import com.ralvizo.shared.crypto.KeyProvider;
import com.ralvizo.shared.crypto.RalviZoCoding;
import com.ralvizo.shared.crypto.async.OnRalviZoCodingListener;
import com.ralvizo.shared.helpers.file_system_helper.FileSystemHelper;

import java.io.File;
import java.util.ArrayList;

import belrilor.ralvizo.com.belrilor.screens.fileDetail.FileDetailFragment;

public class FileDetailFragmentAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private final ArrayList<String> allFilesPaths;

    public FileDetailFragmentAdapter(FragmentManager fm, ArrayList<String> allFilesPaths, final Context context) {
        super(fm);
        this.context = context;
        this.allFilesPaths = createAllFilesPaths(allFilesPaths);
    }

    @Override
    public Fragment getItem(final int position) {

        final FileDetailFragment fileDetailFragment = new FileDetailFragment();

        // The stored path is already absolute. Only its last segment is reused, lowercased again
        // and resolved against the encrypted folder, which yields the same file that
        // createAllFilesPaths built.
        File encryptedFile = new File(allFilesPaths.get(position));
        File encryptedFolder = FileSystemHelper.getInternalApplicationEncryptedFolder(context);
        final File chosenFile = new File(encryptedFolder, encryptedFile.getName().toLowerCase());

        OnRalviZoCodingListener onRalviZoCodingListener = new OnRalviZoCodingListener() {
            @Override
            public void codingStarted() {

            }

            @Override
            public void codingFinished(byte[] decodedOutput) {
                // A null result skips setup entirely, so that page never receives a file.
                if (decodedOutput != null) {
                    File file = FileSystemHelper.saveFile(decodedOutput, RalviZoCoding.codedNameOfFile(chosenFile.getName(), RalviZoCoding.DECRYPT, context));
                    String filePath = Uri.fromFile(file).toString();

                    String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase());
                    boolean isFileImage = false;
                    boolean isFilePDF = false;
                    if (mimeType != null){
                        isFileImage = mimeType.contains("image");
                        isFilePDF = mimeType.contains("pdf");
                    }

                    // The encrypted path is passed, not the decrypted one. setupFragment both
                    // looks it up in allFilesPaths and rewrites it to the decrypted location.
                    fileDetailFragment.setupFragment(allFilesPaths.get(position),isFileImage,isFilePDF,allFilesPaths);
                }

            }
        };
        new KeyProvider().decryptFileRalviZoAsync(onRalviZoCodingListener, FileSystemHelper.getFile(chosenFile.getAbsolutePath()), null, context);

        return fileDetailFragment;
    }

    @Override
    public int getCount() {
        return allFilesPaths.size();
    }

    /**
     * Lowercases each entry and resolves it inside the encrypted folder, e.g. "Report.PDF" becomes
     * <encrypted folder>/report.pdf. Order and duplicates are kept, so positions match the input
     * list and getCount.
     */
    private ArrayList<String> createAllFilesPaths(ArrayList<String> encryptedFilesPaths) {
        ArrayList<String> allPaths = new ArrayList<>();

        File encryptedFolder = FileSystemHelper.getInternalApplicationEncryptedFolder(context);
        for (String path : encryptedFilesPaths) {
            File file = new File(encryptedFolder, path.toLowerCase());
            allPaths.add(file.getAbsolutePath());
        }

        return allPaths;
    }
}
