/*
 * Edits one account, username and password entry in a password list that is kept encrypted in a
 * single file, or adds a new entry to it. The screen opens either with the entry's fields and list
 * index as extras, which is how PasswordAdapter's "more" button launches it, or with no extras for
 * a new entry. ReferencedViews fills the form from those extras. The save menu item and the delete
 * button each read the whole file, decrypt it, change the list, encrypt it again, then delete and
 * rewrite the file before going back. A connection warning menu item is shown when the socket
 * disconnects, and hidden when a later login succeeds.
 */
package belrilor.ralvizo.com.belrilor.screens.passwords;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvizo.chat.helpers.JSONHelpers;
import com.ralvizo.shared.base.BaseParameters;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.crypto.KeyProvider;
import com.ralvizo.shared.helpers.DialogHelper;
import com.ralvizo.shared.helpers.dialog_helper.DialogMC;
import com.ralvizo.shared.helpers.file_system_helper.FileSystemHelper;
import com.ralvizo.shared.helpers.on_click_helpers.OnClickHelper;
import com.ralvizo.shared.socketCommunicationObjects.DisconnectSocketObject;
import com.ralvizo.shared.socketCommunicationObjects.LoginResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.base.SCActivity;
import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;
import belrilor.ralvizo.com.belrilor.core.database.DatabaseProcedures;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.LocalUser;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;
import belrilor.ralvizo.com.belrilor.screens.secureStorage.SecureStorageActivity;

public class PasswordActivity extends
        SCActivity<PasswordActivity.State, PasswordActivity.Parameters, PasswordActivity.ReferencedViews> implements
        PasswordHandler {

    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    static final int CUSTOM_DIALOG_ID =0;

    File root;
    String appFolder;
    /**
     * Working list for the add path. It is replaced by the decrypted stored entries before the new
     * entry is appended, and stays as it was when the file cannot be read or parsed.
     */
    public List<PasswordBody> passwordList = new ArrayList<>();


    String KEY_TEXTPSS = "TEXTPSS";


    /**
     * Opens the screen in edit mode. position is the list index as text, which save and delete
     * turn back into an int; for example, the adapter passes String.valueOf(2) for its third row.
     */
    public static void startActivity(Context context, String account, String username, String password, String position) {
        Intent intent = new Intent(context, PasswordActivity.class);
        intent.putExtra(Parameters.USERNAME, username);
        intent.putExtra(Parameters.ACCOUNT, account);
        intent.putExtra(Parameters.PASSWORD, password);
        intent.putExtra(Parameters.POSITION, position);
        context.startActivity(intent);
    }

    /**
     * No extras are set, so positionString stays null: save adds a new entry and the delete button
     * does nothing.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PasswordActivity.class);
        context.startActivity(intent);
    }

    /**
     * Holds the launch extras. Bundle.getString returns null for a missing key, so a launch
     * without extras leaves every field null, and a null positionString is what selects the add
     * path.
     */
    public final class Parameters implements BaseParameters {

        /**
         * Neither startActivity overload puts this key, so fileName stays null when the screen is
         * opened through them.
         */
        private static final String FILE_PATH__EXTRAS_KEY = "FILE_PATH__EXTRAS_KEY";
        private String fileName;

        public String accountString = null;
        public String passwordString = null;
        public String usernameString = null;
        /**
         * The index as a String. It is parsed with Integer.parseInt where it is used,
         * and a non-numeric value throws there.
         */
        public String positionString = null;


        public static final String USERNAME = "USERNAME";
        public static final String ACCOUNT = "ACCOUNT";
        public static final String PASSWORD = "PASSWORD";
        public static final String POSITION = "POSITION";

        public Parameters() {

        }

        @Override
        public void load(Bundle intentExtras) {
            fileName = intentExtras.getString(FILE_PATH__EXTRAS_KEY);
            this.usernameString = intentExtras.getString(USERNAME);
            this.accountString = intentExtras.getString(ACCOUNT);
            this.passwordString = intentExtras.getString(PASSWORD);

            this.positionString = intentExtras.getString(POSITION);

        }
    }


    /**
     * Keeps only the file name across recreation. It starts from Parameters.fileName and is
     * written to the bundle only when non-null, so restoring a bundle that never got it yields
     * null.
     */
    public final class State implements BaseState {

        public static final String FILE_NAME__BUNDLE_KEY = "FILE_NAME__BUNDLE_KEY";

        private String fileName;

        public State(Parameters parameters) {
            this.fileName = parameters.fileName;
        }

        @Override
        public void saveInstanceState(Bundle outerState) {
            if (fileName != null) {
                outerState.putString(FILE_NAME__BUNDLE_KEY, fileName);
            }
        }

        @Override
        public void restoreInstanceState(Bundle instanceState) {
            this.fileName = instanceState.getString(FILE_NAME__BUNDLE_KEY);
        }
    }

    /**
     * The warning helpers below use connectionErrorMenuItem, so referenceViews must have looked it
     * up in the toolbar menu before they run.
     */
    public final class ReferencedViews implements BaseReferencedViews {

        private MenuItem connectionErrorMenuItem;
        private MenuItem addFileMenuItem;

        public ReferencedViews() {

        }

        /**
         * Set references to view
         */
        @Override
        public void referenceViews(View activityView) {
            Menu menu = toolbar.getMenu();
            connectionErrorMenuItem =
                    menu.findItem(R.id.secure_storage_menu__connect_alert);
            addFileMenuItem =
                    menu.findItem(R.id.secure_storage_menu__add_file);
        }

        @Override
        public void modifyViews(Context applicationContext) {

            // Fills the form from the launch extras. In add mode all three extras are null and the
            // fields start empty.
            EditText accaontEditText = (EditText) findViewById(R.id.account_value);
            EditText passwordEditText = (EditText) findViewById(R.id.password_value);
            EditText usernameEditText = (EditText) findViewById(R.id.username_value);

            accaontEditText.setText(parameters.accountString);
            passwordEditText.setText(parameters.passwordString);
            usernameEditText.setText(parameters.usernameString);


        }

        @Override
        public void referenceFragments(FragmentManager supportFragmentManager) {

        }

        @Override
        public void modifyFragments(Context applicationContext) {

        }
    }

    /**
     * Shows error warning message
     *
     */
    private void showConnectionErrorWarning() {
        // The menu item change is posted to the UI thread, so this helper can be called from a
        // background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                referencedViews.connectionErrorMenuItem.setEnabled(true);
                referencedViews.connectionErrorMenuItem.setVisible(true);
            }
        });
    }

    /**
    * hide connection error warning message
            *
    */
    private void hideConnectionErrorWarning() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                referencedViews.connectionErrorMenuItem.setEnabled(false);
                referencedViews.connectionErrorMenuItem.setVisible(false);
            }
        });
    }

    /**
    * Run synchronization communication procedure
     */
            private void runSynchronization() {
            DatabaseProcedures.runSynchronization();
        }



    /**
     * Only the delete button is wired here; the fields and the save action go through
     * ReferencedViews and onMenuItemClickHandling.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Button deletePass         = (Button) findViewById(R.id.password_delete_button);
        deletePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete acts only in edit mode. Opened without a position, a click does nothing.
                if (parameters.positionString != null) {

                    String textPassword = "";

                    // createPassword returns the File of the stored list, which is read whole as
                    // one encrypted text.
                    File dir =FileSystemHelper.createPassword(getApplicationContext());

                    File file = new File(dir.getAbsolutePath() + "");

                    // Any exception from here on, including a bad index or a failed parse, goes to
                    // the catch below, which does nothing; onBackPressed is then skipped and the
                    // screen stays open.
                    try {

                        // The buffer is sized to the file's length, cast to int. A file that does
                        // not exist reports length 0, which gives an empty buffer.
                        byte[] passwordData = new byte[(int) file.length()];

                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(file);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        try {
                            //read file into bytes[]
                            fis.read(passwordData);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        textPassword = new String(passwordData);

                        KeyProvider keyProvider = new KeyProvider();
                        LocalUser localUser = QLocalUser.getLocalUser();

                        textPassword = keyProvider.decryptTextMessageRalviZo(textPassword, localUser.getLocalUserPrivateKey(), PasswordActivity.this);
                        // The decrypted text can hold several JSON arrays back to back. Replacing
                        // "]\n[" and "][" with "," merges them into one array, so "[a][b]" becomes
                        // "[a,b]" and a single PasswordBody[] parse reads every entry.
                        textPassword = textPassword.replace("]\n[", ",");
                        textPassword = textPassword.replace("][", ",");

                        PasswordBody[] passwordBody = JSONHelpers.JSONToObject(textPassword, PasswordBody[].class);
                        List<PasswordBody> list = new ArrayList<PasswordBody>(Arrays.asList(passwordBody));
                        // Integer.parseInt returns a primitive int, so remove(int) removes by
                        // index, not by matching an element. For "1", the second entry goes and
                        // later entries move down one place.
                        list.remove(Integer.parseInt(parameters.positionString));

                        // The old file is deleted and rewritten with the remaining entries. They
                        // are encrypted first, with the local user's public key, which pairs with
                        // the private-key decrypt above, so a failure leaves the old file as it was.
                        String encryptedList = keyProvider.encryptTextMessageRalviZo(JSONHelpers.objectToJSON(list), localUser.getLocalUserPublicKey(), PasswordActivity.this);
                        if (encryptedList == null) throw new IllegalStateException("password list not encrypted");
                        FileSystemHelper.deleteFile(FileSystemHelper.createPassword(getApplicationContext()));
                        FileSystemHelper.saveData(getApplicationContext(), encryptedList, FileSystemHelper.createPassword(getApplicationContext()).getAbsolutePath());

                        // Going back happens only after the new file has been saved, so the list
                        // screen is reached with the entry removed.
                        onBackPressed();

                    } catch (Exception e) {

                    }

                }
            }
        });
        }


    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * State is built from the same Parameters instance and copies its fileName.
     */
    @Override
    protected Parameters initiateParameters() {
        return new Parameters();
    }

    @Override
    protected State initiateState(Parameters parameters) {
        return new State(parameters);
    }

    @Override
    protected ReferencedViews initiateReferencedViews() {
        return new ReferencedViews();
    }

    @Override
    protected Integer setActivityLayout() {
        return R.layout.password_activity_layout;
    }

    @Override
    protected Integer setToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected String setActivityTitle() {


        return  getResources().getString(R.string.passwords);
    }

    /**
     * No add-button background, icon, description or drawer is supplied for this screen, and
     * enableAddButton below returns false.
     */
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
    protected Integer setDrawerId() {
        return null;
    }

    @Override
    protected void setDrawer(DrawerLayout drawer) {

    }

    @Override
    protected void onApplicationMaximize() {

    }

    /**
     * Every click inflates a new password_faragment view and looks up the three form fields before
     * dispatching on the item id, even when the item does not use them.
     */
    @Override
    protected boolean onMenuItemClickHandling(MenuItem item) {
        FrameLayout f = (FrameLayout)findViewById(R.id.frame);
        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout v = (LinearLayout)vi.inflate(R.layout.password_faragment, null);

        EditText accaontEditText = (EditText)findViewById(R.id.account_value);
        EditText usernameEditText = (EditText)findViewById(R.id.username_value);
        EditText passwordEditText = (EditText)findViewById(R.id.password_value);


        switch (item.getItemId()) {

            // Clears the frame and shows a fresh copy of the password form in it.
            case R.id.secure_storage_menu__add_file:
                f.removeAllViews();
                f.addView(v);
                return true;

            case R.id.secure_storage_password__save:
                if(accaontEditText.getText() != null && passwordEditText.getText() != null && usernameEditText.getText() != null) {
                    // A non-null positionString edits the entry at that index; null appends a new
                    // entry.
                    if (parameters.positionString!= null) {

                        String textPassword = "";


                        File dir = FileSystemHelper.createPassword(PasswordActivity.this);

                        File file = new File(dir.getAbsolutePath() + "");

                        try {

                            // These are the same read, decrypt and merge steps as the delete
                            // button, and they have the same catch behaviour.
                            byte[] passwordData = new byte[(int) file.length()];

                            FileInputStream fis = null;

                            try {
                                fis = new FileInputStream(file);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                            try {
                                //read file into bytes[]
                                fis.read(passwordData);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    fis.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }


                            }

                            textPassword = new String(passwordData);

                            KeyProvider keyProvider = new KeyProvider();
                            LocalUser localUser = QLocalUser.getLocalUser();

                            textPassword = keyProvider.decryptTextMessageRalviZo(textPassword, localUser.getLocalUserPrivateKey(), PasswordActivity.this);
                            textPassword = textPassword.replace("]\n[", ",");
                            textPassword = textPassword.replace("][", ",");

                            PasswordBody[] passwordBody = JSONHelpers.JSONToObject(textPassword, PasswordBody[].class);
                            List<PasswordBody> list = new ArrayList<PasswordBody>(Arrays.asList(passwordBody));

                            // get returns the object held in the list, so the setters below change
                            // the element that objectToJSON then serializes; no set call is
                            // needed.
                            PasswordBody passwordBodyElement = list.get(Integer.parseInt(parameters.positionString));

                            passwordBodyElement.setaccount(accaontEditText.getText().toString());
                            passwordBodyElement.setpassword(passwordEditText.getText().toString());
                            passwordBodyElement.setusername(usernameEditText.getText().toString());

                            String encryptedList = keyProvider.encryptTextMessageRalviZo(JSONHelpers.objectToJSON(list), localUser.getLocalUserPublicKey(), PasswordActivity.this);
                            if (encryptedList == null) throw new IllegalStateException("password list not encrypted");
                            FileSystemHelper.deleteFile(FileSystemHelper.createPassword(PasswordActivity.this));
                            FileSystemHelper.saveData(PasswordActivity.this, encryptedList, FileSystemHelper.createPassword(PasswordActivity.this).getAbsolutePath());


                            onBackPressed();

                        } catch (Exception e) {

                        }

                    } else {


                        // The constructor takes account, username and password in that order,
                        // which differs from the field order used in the edit branch.
                        PasswordBody passwordBody = new PasswordBody(accaontEditText.getText().toString(), usernameEditText.getText().toString(), passwordEditText.getText().toString());

                        KeyProvider keyProvider = new KeyProvider();
                        LocalUser localUser = QLocalUser.getLocalUser();
                        // The file holds one encrypted list, so the stored entries are read back
                        // and the whole list is written again, as edit and delete do. An empty or
                        // unreadable file counts as no entries.
                        try {
                            String storedPasswords = keyProvider.decryptTextMessageRalviZo(new String(FileSystemHelper.getFile(FileSystemHelper.createPassword(PasswordActivity.this).getAbsolutePath())), localUser.getLocalUserPrivateKey(), PasswordActivity.this);
                            passwordList = new ArrayList<PasswordBody>(Arrays.asList(JSONHelpers.JSONToObject(storedPasswords.replace("]\n[", ",").replace("][", ","), PasswordBody[].class)));
                        } catch (Exception e) {
                        }
                        // The new entry is appended last and so gets the highest index; with three
                        // stored entries it lands at position 3.
                        passwordList.add(passwordBody);

                        SecureStorageActivity.class.getResource(passwordList.toString());

                        FileSystemHelper.getData(PasswordActivity.this,  FileSystemHelper.createPassword(PasswordActivity.this).getAbsolutePath());

                        String encryptedList = keyProvider.encryptTextMessageRalviZo(JSONHelpers.objectToJSON(passwordList), localUser.getLocalUserPublicKey(), PasswordActivity.this);
                        // A list that could not be encrypted leaves the stored file as it was and
                        // keeps the user on this screen.
                        if (encryptedList != null) {
                            FileSystemHelper.deleteFile(FileSystemHelper.createPassword(PasswordActivity.this));
                            FileSystemHelper.saveData(PasswordActivity.this, encryptedList, FileSystemHelper.createPassword(PasswordActivity.this).getAbsolutePath());
                            onBackPressed();
                        }

                    }
                    // Called on both the edit and the add path, whether the save went through or
                    // not.
                    super.enableMenuItems();
                    return true;
                }
                // missing input falls through to the connection error dialog
            case R.id.secure_storage_menu__connect_alert:
                // show toolbar warning message
                String title = getResources().getString(R.string.common__connection_error_message_header);
                String message = getResources().getString(R.string.common__connection_error_message_text);
                String closeStr = getResources().getString(R.string.common__connection_error_message_reconnect);
                AlertDialog dialog = DialogHelper.createSimpleAlertDialog(PasswordActivity.this, message, title, closeStr);
                DialogMC.changeButtonsColors(dialog, R.color.colorPrimary, PasswordActivity.this);
                dialog.show();
                SocketAndHTTPCommunicationManager.get().connect();

                // break leads to the enableMenuItems call after the switch; the default case
                // returns before reaching it.
                break;

            default:
                // Any other item id is reported as handled and does nothing.
                return true;
        }



            super.enableMenuItems();
            return true;
    }




    @Override
    protected Integer setMenuLayout() {
        return R.menu.secure_storage_passwords__menu;
    }

    /**
     * Both PasswordHandler callbacks have empty bodies on this screen, so calls to them have no
     * effect.
     */
    @Override
    public void sendRegistrationRequest(String login, String password) {

    }

    @Override
    protected boolean enableAddButton() {
        return false;
    }

    @Override
    protected void onApplicationMinimize() {

    }

    @Override
    public void showErrorDialog(Exception exception, OnClickHelper onOkClickHelper) {

    }

    /**
     * Shows the connection error warning when the socket disconnects
     *
     * @param disconnectSocketObject
     */
    public void onEvent(DisconnectSocketObject disconnectSocketObject) {
        // The warning stays visible until a successful LoginResponse hides it.
        showConnectionErrorWarning();
    }

    /**
     * When user has successfully logged in, change warning state
     *
     * @param loginResponse
     */
    public void onEventMainThread(LoginResponse loginResponse) {
        // After a failed login the warning stays visible and synchronization is not run.
        if (loginResponse.wasRequestSuccessFull()) {
            hideConnectionErrorWarning();
            runSynchronization();
        }
    }


}
