/*
 * Shows a file picked for sending and lets the user type a description, then hands both back to
 * the activity that started it. startActivityForResult puts the path in the intent extras,
 * Parameters reads it, State copies it into fileName and keeps it across recreation, and Views
 * shows the file from that value. Tapping the send menu item returns the comment and the path with
 * RESULT_OK and finishes. The drawer, add button and server communication hooks return null or
 * false here.
 */
package com.ralvizo.chat.activities.chat;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.ralvizo.chat.R;
import com.ralvizo.chat.activities.base.SCChatActivity;
import com.ralvizo.chat.activities.chat_custom.InterModuleCommunication;
import com.ralvizo.chat.widgets.FileCustomView;
import com.ralvizo.shared.base.BaseParameters;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;

import java.io.File;

public class FileMessageDescriptionActivity extends SCChatActivity<FileMessageDescriptionActivity.State, FileMessageDescriptionActivity.Parameters, FileMessageDescriptionActivity.Views> {
    /**
     * Key under which the typed comment comes back in the result intent.
     */
    public static final String COMMENT__BUNDLE_KEY = "COMMENT__BUNDLE_KEY";

    /**
     * The caller gets the result in its onActivityResult under the requestCode given here.
     */
    public static void startActivityForResult(Activity activity, String filePath, Integer requestCode) {
        Intent intent = new Intent(activity, FileMessageDescriptionActivity.class);
        intent.putExtra(Parameters.FILE_PATH__EXTRAS_KEY, filePath);
        activity.startActivityForResult(intent, requestCode);
    }

    //<editor-fold desc="Used classes">
    public class Parameters implements BaseParameters {
        //<editor-fold desc="Extras keys">
        public static final String FILE_PATH__EXTRAS_KEY = "FILE_PATH__EXTRAS_KEY";
        //</editor-fold>

        //<editor-fold desc="Activity parameters">
        private String filePath;
        //</editor-fold>

        @Override
        public void load(Bundle extras) {
            // getString yields null when the extra was not supplied.
            filePath = extras.getString(FILE_PATH__EXTRAS_KEY);
        }
    }

    class State implements BaseState {
        //<editor-fold desc="Save state keys">
        public static final String FILE_NAME__BUNDLE_KEY = "FILE_NAME__BUNDLE_KEY";
        //</editor-fold>

        //<editor-fold desc="Activity state">
        String fileName = null;
        //</editor-fold>

        public State(Parameters params) {
            // fileName holds the full path passed in, not just the file's name.
            this.fileName = params.filePath;
        }

        @Override
        public void saveInstanceState(Bundle outState) {
            // With a null name nothing is written, so a later restore reads null back.
            if (fileName != null) {
                outState.putString(FILE_NAME__BUNDLE_KEY, fileName);
            }
        }

        @Override
        public void restoreInstanceState(Bundle savedInstanceState) {
            // Overwrites the value the constructor copied from the parameters, so the saved path
            // wins after recreation.
            fileName = savedInstanceState.getString(FILE_NAME__BUNDLE_KEY);
        }
    }

    class Views implements BaseReferencedViews {
        //<editor-fold desc="Views">
        private FileCustomView fileCustomView;
        private EditText commentTV;
        //</editor-fold>

        @Override
        public void referenceViews(View layout) {
            fileCustomView = (FileCustomView) layout.findViewById(R.id.file_message_activity__attachment__FCV);
            commentTV = (EditText) layout.findViewById(R.id.file_message_activity__description__ET);
        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

        }

        @Override
        public void modifyFragments(Context context) {

        }

        @Override
        public void modifyViews(Context context) {
            // Reads the path from State, so State must already be built or restored when views are
            // modified.
            File file = new File(state.fileName);
            fileCustomView.setContent(file, null);
        }
    }
    //</editor-fold>

    //<editor-fold desc="State initialiazation">
    @Override
    protected Parameters initiateParameters() {
        return new Parameters();
    }

    @Override
    protected State initiateState(Parameters params) {
        return new State(params);
    }
    //</editor-fold>

    //<editor-fold desc="Views initialization">
    @Override
    protected Views initiateReferencedViews() {
        return new Views();
    }
    //</editor-fold>

    //<editor-fold desc="Layout">
    @Override
    protected Integer setActivityLayout() {
        return R.layout.activity_file_message_description;
    }

    @Override
    protected Integer setToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected Integer setDrawerId() {
        return null;
    }

    @Override
    protected void setDrawer(DrawerLayout drawer) {

    }

    @Override
    protected String setActivityTitle() {
        return getResources().getString(R.string.chat_activity__upload_file);
    }
    //</editor-fold>

    //<editor-fold desc="Toolbar menu">
    @Override
    protected boolean onMenuItemClickHandling(MenuItem item) {
        Integer id = item.getItemId();
        // Only the send item produces a result; every item, send or not, is reported as handled by
        // returning true.
        if (id == R.id.action_send) {
            String comment = referencedViews.commentTV.getText().toString();
            Bundle resultBundle = new Bundle();
            resultBundle.putString(COMMENT__BUNDLE_KEY, comment);
            // The path goes back under the same key used for the input extra, so the caller reads
            // both values with this class's constants.
            resultBundle.putString(Parameters.FILE_PATH__EXTRAS_KEY, state.fileName);
            Intent toReturn = new Intent();
            toReturn.putExtras(resultBundle);
            // RESULT_OK is set only on this path; leaving the screen any other way sets no result
            // here.
            setResult(RESULT_OK, toReturn);
            finish();
        }
        return true;
    }

    @Override
    protected Integer setMenuLayout() {
        return R.menu.menu_add_description;
    }
    //</editor-fold>

    //<editor-fold desc="Add button">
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

    @Override
    protected boolean enableAddButton() {
        return false;
    }
    //</editor-fold>

    @Override
    public InterModuleCommunication getServerCommunication() {
        return null;
    }

    @Override
    protected void onApplicationMaximize() {

    }

    @Override
    protected void onApplicationMinimize() {

    }
}
