/*
 * Shows a ViewPager of file pages built by FileDetailFragmentAdapter from the names in the start
 * intent. startActivity packs the chosen name and the full list as extras, Parameters.load reads
 * them back, and modifyViews builds the adapter and jumps to the chosen name's index. Pages call
 * showNextFragment and showPreviousFragment through FileDetailHandler, and each moves the pager by
 * one. The SCActivity hooks return null or false for drawer, menu and add button.
 */
package belrilor.ralvizo.com.belrilor.screens.fileDetail;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

import com.ralvizo.shared.base.BaseParameters;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;

import java.util.ArrayList;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.base.SCActivity;
import belrilor.ralvizo.com.belrilor.screens.fileDetail.adapters.FileDetailFragmentAdapter;

/**
 * Pages through encrypted files, one FileDetailFragment per file. It opens at the tapped file; the
 * arrows on each page move the pager one file either way.
 */
public class FileDetailActivity extends SCActivity<FileDetailActivity.State, FileDetailActivity.Parameters,
        FileDetailActivity.ReferencedViews> implements FileDetailHandler {

    /**
     * Opens a single file, so its page shows no arrows.
     */
    public static void startActivity(Context context, String fileName) {
        // Wraps the single name in a one-item list so the list path is reused; indexOf then gives
        // page 0.
        ArrayList<String> fileNames = new ArrayList<>();
        fileNames.add(fileName);
        startActivity(context, fileName, fileNames);
    }

    /**
     * fileName must be one of fileNames; the pager keeps the order of fileNames.
     */
    public static void startActivity(Context context, String fileName, ArrayList<String> fileNames) {
        Intent intent = new Intent(context, FileDetailActivity.class);
        intent.putExtra(Parameters.FILE_NAME__EXTRAS_KEY, fileName);
        // putStringArrayListExtra takes an ArrayList, hence the parameter type rather than List.
        intent.putStringArrayListExtra(Parameters.FILE_NAMES__EXTRAS_KEY, fileNames);
        context.startActivity(intent);
    }

    @Override
    public void showNextFragment() {
        // ViewPager clamps an index past the last page, so with three files at index 2 the request
        // for 3 stays on page 2.
        referencedViews.viewPager.setCurrentItem(referencedViews.viewPager.getCurrentItem() + 1);
    }

    @Override
    public void showPreviousFragment() {
        // On the first page this asks for index -1, which ViewPager clamps back to 0.
        referencedViews.viewPager.setCurrentItem(referencedViews.viewPager.getCurrentItem() - 1);
    }

    @Override
    protected void onApplicationMaximize() {

    }

    @Override
    protected void onApplicationMinimize() {

    }

    @Override
    protected Parameters initiateParameters() {
        return new Parameters();
    }

    @Override
    protected State initiateState(Parameters parameters) {
        return new State();
    }

    @Override
    protected ReferencedViews initiateReferencedViews() {
        return new ReferencedViews();
    }

    @Override
    protected Integer setActivityLayout() {
        return R.layout.file_detail__activity_layout;
    }

    @Override
    protected Integer setToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected String setActivityTitle() {
        return getResources().getString(R.string.secure_storage_title);
    }

    @Override
    protected Integer setDrawerId() {
        return null;
    }

    @Override
    protected void setDrawer(DrawerLayout drawer) {

    }

    @Override
    protected Integer setMenuLayout() {
        return null;
    }

    @Override
    protected boolean onMenuItemClickHandling(MenuItem item) {
        // A menu click only re-enables the menu items and is reported as handled; with no menu
        // layout none are expected.
        super.enableMenuItems();
        return true;
    }

    @Override
    protected boolean enableAddButton() {
        return false;
    }

    @Override
    protected ColorStateList setAddButtonBackground() {
        return null;
    }

    @Override
    protected Integer setAddButtonContentDrawable() {
        return null;
    }

    @Override
    protected Integer setAddButtonContentDescription() {
        return null;
    }

    public final class ReferencedViews implements BaseReferencedViews {

        private ViewPager viewPager;

        @Override
        public void referenceViews(View rootView) {
            viewPager = (ViewPager) rootView.findViewById(R.id.file_detail__activity__view_pager);
        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

        }

        /**
         * After a rotation the pager restores its own page, which overrides the start index set
         * here.
         */
        @Override
        public void modifyViews(Context context) {
            // Called from the inner class, getFragmentManager is the activity's; the adapter gets
            // the list in its given order.
            viewPager.setAdapter(new FileDetailFragmentAdapter(getFragmentManager(), parameters.fileNames, context));
            // Names a, b, c with fileName b give page 1; a name not in the list gives -1, which
            // the pager clamps to page 0, and with duplicates the first match wins.
            viewPager.setCurrentItem(parameters.fileNames.indexOf(parameters.fileName));
        }

        @Override
        public void modifyFragments(Context context) {

        }
    }

    /**
     * The files come from the extras on every creation, so nothing is kept here.
     */
    public final class State implements BaseState {

        @Override
        public void saveInstanceState(Bundle outState) {

        }

        @Override
        public void restoreInstanceState(Bundle savedInstanceState) {

        }
    }

    public final class Parameters implements BaseParameters {
        private static final String FILE_NAME__EXTRAS_KEY = "FILE_NAME__EXTRAS_KEY";
        private static final String FILE_NAMES__EXTRAS_KEY = "FILE_NAMES__EXTRAS_KEY";

        private String fileName;
        /**
         * load replaces this default with whatever the extras hold, including null when the key is
         * absent.
         */
        private ArrayList<String> fileNames = new ArrayList<>();

        @Override
        public void load(Bundle extras) {
            // startActivity always sets both keys together.
            fileName = extras.getString(FILE_NAME__EXTRAS_KEY);
            fileNames = extras.getStringArrayList(FILE_NAMES__EXTRAS_KEY);
        }
    }
}
