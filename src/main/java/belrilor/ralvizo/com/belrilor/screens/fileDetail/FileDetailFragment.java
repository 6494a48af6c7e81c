/*
 * Shows one file of a swipeable set: its name, size and content, plus left and right arrows that
 * ask the handler for the previous or next page. The pager adapter creates the fragment and calls
 * setupFragment once decryption has finished. setupFragment writes its inputs both to fields and
 * to State, so onViewCreated can replay the same call after recreation. The path it receives
 * points into the encrypted folder, and the file actually shown is found by rewriting that path to
 * its decrypted counterpart. Arrow visibility follows from where that path sits in the full list
 * of paths.
 */
package belrilor.ralvizo.com.belrilor.screens.fileDetail;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvizo.chat.widgets.FileCustomView;
import com.ralvizo.shared.base.BaseFragment;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.file_system_helper.FileSystemHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import belrilor.ralvizo.com.belrilor.R;

public class FileDetailFragment extends BaseFragment<FileDetailFragment.State, FileDetailHandler, FileDetailFragment.ReferencedViews> {

    /**
     * Copies of the setup arguments. filePath and filePaths are read back to find this file's
     * position among its neighbours.
     */
    private String filePath;
    private Boolean isFileImage;
    private Boolean isFilePDF;
    private List<String> filePaths;

    public FileDetailFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A page recreated after rotation or process death shows again the file kept in its state.
        if (state.filePath != null) {
            setupFragment(state.filePath, state.isFileImage, state.isFilePDF, state.allFilesPaths);
        }
    }

    /**
     * Fills the name, size, content and arrows for filePath, and mirrors all four arguments into
     * State so saveInstanceState can write them. Every step writes into referencedViews, so the
     * views must already be referenced. If filePath is missing from filePaths, both index lookups
     * return -1, so neither the first-file nor the last-file test holds for a non-empty list and
     * both arrows show.
     */
    public void setupFragment(String filePath, boolean isFileImage, boolean isFilePDF, ArrayList<String> filePaths){
        this.filePath = filePath;
        this.isFileImage = isFileImage;
        this.isFilePDF = isFilePDF;
        this.filePaths = filePaths;
        state.filePath = filePath;
        state.isFileImage = isFileImage;
        state.isFilePDF = isFilePDF;
        state.allFilesPaths = filePaths;

        // Only the first match anywhere in the string is replaced, e.g. ".../encrypted/a.jpg"
        // becomes ".../decrypted/a.jpg". An earlier directory name containing "encrypted" would be
        // rewritten instead of the folder that holds the file.
        String decryptedFilePath = filePath.replaceFirst("encrypted","decrypted");

        File file = new File(decryptedFilePath);

        String fileName = file.getName();
        referencedViews.fileNameTextView.setText(fileName);

        // File.length() gives 0 for a file that does not exist, so a missing decrypted copy shows
        // a zero size rather than throwing.
        String fileSize = FileSystemHelper.bytesToHuman(file.length());
        referencedViews.fileNameSizeTextView.setText(fileSize);

        File fileToDisplay = new File(decryptedFilePath);
        referencedViews.fileCustomView.setContent(fileToDisplay,null,false);

        // The two lookups only differ when the path is listed more than once. For [a, b, a] and
        // path a, indexOf gives 0 (first) and lastIndexOf gives 2, which equals size - 1 (last),
        // so both arrows are hidden.
        int indexOfFile = this.filePaths.indexOf(this.filePath);
        int indexOfFileFromEnd = this.filePaths.lastIndexOf(this.filePath);

        boolean isFirstFile = indexOfFile == 0;
        boolean isLastFile = indexOfFileFromEnd == this.filePaths.size() - 1;

        if (isFirstFile) {
            referencedViews.arrowLeftIV.setVisibility(View.GONE);
        } else {
            referencedViews.arrowLeftIV.setVisibility(View.VISIBLE);
            referencedViews.arrowLeftIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handler.showPreviousFragment();
                }
            });
        }

        if (isLastFile) {
            referencedViews.arrowRightIV.setVisibility(View.GONE);
        } else {
            referencedViews.arrowRightIV.setVisibility(View.VISIBLE);
            referencedViews.arrowRightIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handler.showNextFragment();
                }
            });
        }
    }

    @Override
    protected State initiateState() {
        return new State();
    }

    @Override
    protected ReferencedViews initiateReferencedViews() {
        return new ReferencedViews();
    }

    @Override
    protected int setFragmentLayout() {
        return R.layout.file_detail__fragment_layout;
    }

    /**
     * Holds the setup arguments across recreation. A non-null filePath after restore is what makes
     * onViewCreated rebuild the page.
     */
    public final class State implements BaseState {

        private static final String FILE_PATH_BUNDLE_KEY = "FILE_PATH_BUNDLE_KEY";
        private static final String ALL_FILES_PATHS_BUNDLE_KEY = "ALL_FILES_PATHS_BUNDLE_KEY";
        private static final String IS_FILE_IMAGE_BUNDLE_KEY = "IS_FILE_IMAGE_BUNDLE_KEY";
        private static final String IS_FILE_PDF_BUNDLE_KEY = "IS_FILE_PDF_BUNDLE_KEY";

        private String filePath;
        private ArrayList<String> allFilesPaths;
        private boolean isFileImage;
        private boolean isFilePDF;

        @Override
        public void saveInstanceState(Bundle outState) {
            outState.putString(FILE_PATH_BUNDLE_KEY, filePath);

            // The list is written only when non-null. On restore, getStringArrayList then returns
            // null for the missing key.
            if (allFilesPaths != null) {
                outState.putStringArrayList(ALL_FILES_PATHS_BUNDLE_KEY, allFilesPaths);
            }

            outState.putBoolean(IS_FILE_IMAGE_BUNDLE_KEY,isFileImage);
            outState.putBoolean(IS_FILE_PDF_BUNDLE_KEY,isFilePDF);
        }

        @Override
        public void restoreInstanceState(Bundle savedInstanceState) {
            // Missing keys restore as null for the path and list and as false for both flags.
            filePath = savedInstanceState.getString(FILE_PATH_BUNDLE_KEY);
            allFilesPaths = savedInstanceState.getStringArrayList(ALL_FILES_PATHS_BUNDLE_KEY);
            isFileImage = savedInstanceState.getBoolean(IS_FILE_IMAGE_BUNDLE_KEY);
            isFilePDF = savedInstanceState.getBoolean(IS_FILE_PDF_BUNDLE_KEY);
        }
    }

    /**
     * Holds the views looked up by id in the fragment layout. The fragment and modify hooks have
     * nothing to do here.
     */
    public final class ReferencedViews implements BaseReferencedViews {

        private FileCustomView fileCustomView;
        private TextView fileNameTextView;
        private TextView fileNameSizeTextView;
        private ImageView arrowLeftIV;
        private ImageView arrowRightIV;

        @Override
        public void referenceViews(View view) {
            fileNameTextView = (TextView) view.findViewById(R.id.file_detail__fragment__file_name);
            fileNameSizeTextView = (TextView) view.findViewById(R.id.file_detail__fragment__file_size);
            fileCustomView = (FileCustomView) view.findViewById(R.id.file_detail__fragment__file_custom_view);
            arrowLeftIV = (ImageView) view.findViewById(R.id.file_detail__fragment__left_arrow);
            arrowRightIV = (ImageView) view.findViewById(R.id.file_detail__fragment__right_arrow);
        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

        }

        @Override
        public void modifyViews(Context context) {

        }

        @Override
        public void modifyFragments(Context context) {

        }
    }
}
