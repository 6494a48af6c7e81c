/*
 * Shows two tabs, switched by buttons in onCreate: the files in the app's encrypted folder, and
 * password entries decrypted from one file. A file to protect arrives in one of two ways: as a
 * path in the start intent, which is kept in State and handled on the next onResume, or as an
 * image picked from the gallery. Either way its bytes are read and encrypted asynchronously with
 * the user's key, then saved under a coded name, and the callback rebuilds the file list. onCreate
 * must run first, since it sets root, password and the two list views that listFiles and
 * listPasswords fill. A toolbar item warns of a lost connection and is toggled by connection
 * checks and events.
 */
package belrilor.ralvizo.com.belrilor.screens.secureStorage;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvizo.chat.helpers.JSONHelpers;
import com.ralvizo.shared.base.BaseParameters;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.crypto.KeyProvider;
import com.ralvizo.shared.crypto.RalviZoCoding;
import com.ralvizo.shared.crypto.async.OnRalviZoCodingListener;
import com.ralvizo.shared.helpers.DialogHelper;
import com.ralvizo.shared.helpers.UriHelper;
import com.ralvizo.shared.helpers.dialog_helper.DialogMC;
import com.ralvizo.shared.helpers.file_system_helper.FileSystemHelper;
import com.ralvizo.shared.helpers.on_click_helpers.OnClickHelper;
import com.ralvizo.shared.socketCommunicationObjects.DisconnectSocketObject;
import com.ralvizo.shared.socketCommunicationObjects.LoginResponse;
import com.ralvizo.shared.widgets.SettingsUtility;
import com.ralvizo.shared.widgets.eventsObjects.ThemeEnum;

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
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;
import belrilor.ralvizo.com.belrilor.screens.passwords.PasswordActivity;
import belrilor.ralvizo.com.belrilor.screens.passwords.PasswordAdapter;
import belrilor.ralvizo.com.belrilor.screens.passwords.PasswordBody;
import belrilor.ralvizo.com.belrilor.screens.secureStorage.adapters.StorageModel;

/**
 * The three type arguments are the nested classes below, created through initiateParameters,
 * initiateState and initiateReferencedViews.
 */
public class SecureStorageActivity
        extends SCActivity<SecureStorageActivity.State, SecureStorageActivity.Parameters, SecureStorageActivity.ReferencedViews>
        implements SecureStorageHandler {
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    static final int CUSTOM_DIALOG_ID = 0;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    ListView storageListView;
    ListView passwordListView;
    /**
     * Static, so one list is shared by every instance and outlives the activity; listPasswords
     * replaces it with a new list each time the password file decrypts and parses.
     */
    public static List<PasswordBody> passwordList = new ArrayList<PasswordBody>();
    /**
     * Set to false in onCreate and flipped by the tab buttons; the add menu item reads it to open
     * PasswordActivity on the passwords tab or the gallery picker on the files tab.
     */
    private Boolean isPasswordSelected;

    /**
     * Request code that onActivityResult matches to handle the picked image.
     */
    private static final int PICK_IMAGE = 100;

    /**
     * The path goes in under the key Parameters.load reads; State copies it, and onResume encrypts
     * that file once and then clears it.
     */
    public static void startActivity(String path, Context context) {
        Intent startActivityIntent = new Intent(context, SecureStorageActivity.class);
        startActivityIntent.putExtra(Parameters.FILE_PATH__EXTRAS_KEY, path);
        context.startActivity(startActivityIntent);
    }

    /**
     * Posted with runOnUiThread so callers need not be on the main thread; the item is both
     * enabled and made visible so it can be tapped.
     */
    private void showConnectionErrorWarning() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                referencedViews.connectionErrorMenuItem.setEnabled(true);
                referencedViews.connectionErrorMenuItem.setVisible(true);
            }
        });
    }

    /**
     * Counterpart of showConnectionErrorWarning: disables and hides the same menu item on the main
     * thread.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout frame = (FrameLayout) findViewById(R.id.frame);
        final Button files = (Button) findViewById(R.id.files);
        final Button passwords = (Button) findViewById(R.id.passwords);

        // Only the light theme swaps in its own rounded tab backgrounds and text colours; other
        // themes keep what the layout sets.
        ThemeEnum themeEnum = SettingsUtility.getTheme(this);
        if (ThemeEnum.LIGHT.equals(themeEnum)) {
            final Drawable selectedLeft = getResources().getDrawable(R.drawable.corners_left_light);
            final Drawable selectedRight = getResources().getDrawable(R.drawable.corners_right_light);
            files.setBackground(selectedLeft);
            passwords.setBackground(selectedRight);
            final ColorStateList textColor = getResources().getColorStateList(R.color.text_switch_light);
            files.setTextColor(textColor);
            passwords.setTextColor(textColor);
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Both tab layouts are inflated once without a parent and kept for the activity's life;
        // the buttons swap them in and out of frame, and the list views inside stay reachable
        // while their tab is hidden, so both lists can be refilled on every resume.
        final LinearLayout filesLayout = (LinearLayout)inflater.inflate(R.layout.secure_storage_files_layout, null);
        final LinearLayout passwordsLayout = (LinearLayout)inflater.inflate(R.layout.secure_storage_password_layout, null);
        storageListView = (ListView) filesLayout.findViewById(R.id.storagelist);
        passwordListView = (ListView) passwordsLayout.findViewById(R.id.passwordlist);
        files.performClick();

        // Starts on the files tab by the same steps the files button's listener takes, so the add
        // menu item first opens the gallery picker.
        files.setSelected(true);
        isPasswordSelected = false;
        frame.removeAllViews() ;
        frame.addView(filesLayout);
        // Each tab button clears frame before adding its layout, since adding a view that already
        // has a parent throws; it also updates both selection states and isPasswordSelected.
        files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frame.removeAllViews() ;
                frame.addView(filesLayout);
                files.setSelected(true);
                passwords.setSelected(false);
                isPasswordSelected = false;
            }
        });

        passwords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frame.removeAllViews() ;
                frame.addView(passwordsLayout);
                files.setSelected(false);
                passwords.setSelected(true);
                isPasswordSelected = true;
            }
        });
        // root is the folder whose children listFiles shows and password is the file listPasswords
        // reads; both are set here because onResume, which follows onCreate, passes them to those
        // methods.
        root = new File(String.valueOf(FileSystemHelper.getInternalApplicationEncryptedFolder(this).getAbsolutePath()));
        password = new File(String.valueOf(FileSystemHelper.createPassword(this).getAbsolutePath()));

    }

    private List<String> fileList = new ArrayList<>();
    /**
     * Reused across calls: listFiles clears and refills this same list and hands it to each new
     * adapter.
     */
    private List<StorageModel> modelList = new ArrayList<>();

    @Override
    protected void onResume() {
        super.onResume();
        // Copied to a final local because the encryption callback runs later, after state.fileName
        // has been cleared below.
        final String currentFileName = state.fileName;

        // Runs only when a path came from the start intent or a restored bundle; a null or empty
        // name skips encryption.
        if(!TextUtils.isEmpty(currentFileName)){
            OnRalviZoCodingListener onRalviZoCodingListener = new OnRalviZoCodingListener() {
                @Override
                public void codingStarted() {
                }

                @Override
                public void codingFinished(byte[] decodedFile) {
                    // The bytes delivered here are the output of the encryption call below. They
                    // are written under the coded name built with ENCRYPT.
                    FileSystemHelper.saveFile(
                            decodedFile,
                            RalviZoCoding.codedNameOfFile(currentFileName, RalviZoCoding.ENCRYPT, SecureStorageActivity.this)
                    );
                    listFiles(root);
                }
            };
            KeyProvider keyProvider = new KeyProvider();
            byte[] file = FileSystemHelper.getFile(currentFileName);
            // The file is read whole into memory and encrypted asynchronously; onResume carries on
            // without waiting for codingFinished.
            keyProvider.encryptFileRalviZoWithMyKeyAsync(onRalviZoCodingListener, file, this);
        }

        // Cleared so that a later resume, or a saved and restored instance, does not encrypt the
        // same file again.
        state.fileName = null;
        // Both lists are rebuilt on every resume, so entries added through PasswordActivity show
        // up on return; an encrypted file is listed once it is saved.
        listFiles(root);
        listPasswords(password);
        super.enableMenuItems();
        // When connected the warning is hidden; otherwise a connection attempt starts and the
        // warning stays up until a successful LoginResponse hides it.
        SocketAndHTTPCommunicationManager connectionManager = SocketAndHTTPCommunicationManager.get();
        if (connectionManager.isConnected()) {
            hideConnectionErrorWarning();
        } else {
            connectionManager.connect();
            showConnectionErrorWarning();
        }

    }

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
        return R.layout.secure_storage_activity_layout;
    }

    @Override
    protected Integer setToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void setDrawer(DrawerLayout drawer) {
    }

    /**
     * No navigation drawer: the id is null and setDrawer does nothing.
     */
    @Override
    protected Integer setDrawerId() {
        return null;
    }

    @Override
    protected String setActivityTitle() {
        return getResources().getString(R.string.secure_storage_title);
    }

    /**
     * The add button is off, so its background, drawable and description below are all null.
     */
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

    /**
     * Returns true for any item, including ids not matched here. The alert item shows the
     * connection error dialog and starts a reconnect at once, without waiting for a button; the
     * add item opens PasswordActivity or the gallery picker depending on the tab shown.
     */
    @Override
    protected boolean onMenuItemClickHandling(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.secure_storage_menu__connect_alert:
                String alertDialogTitle = getResources().getString(R.string.common__connection_error_message_header);
                AlertDialog alertDialog = DialogHelper.createSimpleAlertDialog(
                        this,
                        getResources().getString(R.string.common__connection_error_message_text),
                        alertDialogTitle,
                        getResources().getString(R.string.common__connection_error_message_reconnect)
                );
                DialogMC.changeButtonsColors(alertDialog, R.color.colorPrimary, this);
                alertDialog.show();
                SocketAndHTTPCommunicationManager.get().connect();
                super.enableMenuItems();
                break;

            case R.id.secure_storage_menu__add_file:{
                if(isPasswordSelected){
                    PasswordActivity.startActivity(this);
                }else { selectImageFromGallery();
                }
                super.enableMenuItems();
                break;
            }

        }
        return true;
    }

    @Override
    protected void onApplicationMinimize() {

    }

    @Override
    protected void onApplicationMaximize() {

    }

    /**
     * A socket disconnect shows the warning.
     */
    public void onEventMainThread(DisconnectSocketObject disconnectSocketObject) {
        showConnectionErrorWarning();
    }

    /**
     * Only a successful login hides the warning; a failed one leaves it in place.
     */
    public void onEventMainThread(LoginResponse loginResponse) {
        if (loginResponse.wasRequestSuccessFull()) {
            hideConnectionErrorWarning();
        }
    }

    /**
     * Required by SecureStorageHandler; this screen sends no registration request.
     */
    @Override
    public void sendRegistrationRequest(String number, String authCode) {

    }

    /**
     * The decrypted copies the list adapter saves are deleted only when the activity is finishing,
     * so pausing for FileDetailActivity, the gallery picker or a configuration change keeps them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(isFinishing())
            FileSystemHelper.deleteDecryptedFolder(this);
    }

    @Override
    protected Integer setMenuLayout() {
        return R.menu.secure_storage__menu;
    }

    /**
     * Required by SecureStorageHandler; shows nothing on this screen.
     */
    @Override
    public void showErrorDialog(Exception e, OnClickHelper onClickHelper) {

    }
    File root;
     File password;
    TextView textFolder;
    Button buttonUp;
    Button buttonOpenDialog;
    String path;
    byte[] iv;
    byte[] key;

    String KEY_TEXTPSS = "TEXTPSS";
    String appFolder;
    /**
     * Builds one StorageModel per direct child of the folder, in the unsorted order File.listFiles
     * returns, then sets a new adapter on storageListView; that adapter starts decryption for each
     * row it binds.
     */
    void listFiles(File file) {
        modelList.clear();
        File[] filesAndFolders = file.listFiles();
        for (File childFile : filesAndFolders) {
            modelList.add(new StorageModel(new File(childFile.getPath())));
        }
        final SecureStorageListAdapter adapter = new SecureStorageListAdapter(this, R.layout.secure_storage_row, modelList);

                storageListView.setAdapter(adapter);
    }

    /**
     * Reads the whole password file, turns the bytes into a string with the platform charset,
     * decrypts it with the local user's private key and parses the result into a new adapter. Any
     * exception in the outer block is caught there, leaving passwordList and the current adapter
     * as they were.
     */
    void listPasswords(File password){
        try {
            File file = password;
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
            stream.read(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            String encrypted = new String(bytes);
            KeyProvider keyProvider = new KeyProvider();
            // entries are stored as consecutive JSON arrays; join them into a single array
            String decrypted = keyProvider.decryptTextMessageRalviZo(encrypted, QLocalUser.getLocalUser().getLocalUserPrivateKey(),this).replace("]\n[", ",").replace("][", ",");
            // Example of the join above: a decrypted text [{a}]\n[{b}][{c}] becomes [{a},{b},{c}],
            // which parses here as three PasswordBody objects.
            PasswordBody[] passwordBodies = JSONHelpers.JSONToObject(decrypted, PasswordBody[].class);
            // Copied into a fresh ArrayList so the list can grow, unlike the fixed-size one
            // Arrays.asList returns.
            passwordList = new ArrayList<PasswordBody>(Arrays.asList(passwordBodies));
            final PasswordAdapter adapter = new PasswordAdapter(this, R.layout.secure_storage_password_row, passwordList);
            passwordListView.setAdapter(adapter);
        }catch (Exception ex){
        }
    }
    /**
     * Asks for an image from the external media store, requesting PNG output through the
     * outputFormat extra; the result comes back to onActivityResult under PICK_IMAGE.
     */
    private void selectImageFromGallery() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhoto.setType("image/*");
        pickPhoto.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(pickPhoto, PICK_IMAGE);
    }

    /**
     * A picked image's content URI is resolved to a file path by UriHelper, then the file is
     * encrypted and saved like the intent path in onResume, with the list rebuilt in
     * codingFinished. A cancelled pick does nothing, and other request codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    String path = UriHelper.getPath(this, data.getData());
                    // Final copy so the callback can name the saved file after it.
                    final String fileName = path;
                    OnRalviZoCodingListener onRalviZoCodingListener = new OnRalviZoCodingListener() {
                        @Override
                        public void codingStarted() {
                        }

                        @Override
                        public void codingFinished(byte[] decodedFile) {
                            FileSystemHelper.saveFile(
                                    decodedFile,
                                    RalviZoCoding.codedNameOfFile(fileName,RalviZoCoding.ENCRYPT,SecureStorageActivity.this)
                            );
                            listFiles(root);
                        }
                    };
                    KeyProvider keyProvider = new KeyProvider();
                    byte[] file = FileSystemHelper.getFile(path);
                    keyProvider.encryptFileRalviZoWithMyKeyAsync(onRalviZoCodingListener, file, this);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Reads the file path the start intent carries; Bundle.getString gives null when the key is
     * absent, which onResume treats as no file.
     */
    public final class Parameters implements BaseParameters  {
        private static final String FILE_PATH__EXTRAS_KEY  = "FILE_PATH__EXTRAS_KEY";

        private String fileName;

        @Override
        public void load(Bundle extras) {
            fileName = extras.getString(FILE_PATH__EXTRAS_KEY);
        }
    }

    /**
     * Holds the pending file path: it starts from Parameters, is written to the bundle only when
     * non-null, and is read back, possibly as null, on restore.
     */
    public final class State implements BaseState {
        public static final String FILE_NAME__BUNDLE_KEY = "FILE_NAME__BUNDLE_KEY";

        private String fileName;

        public State(Parameters parameters) {
            fileName = parameters.fileName;
        }

        @Override
        public void saveInstanceState(Bundle bundle) {
            if(fileName != null)
                bundle.putString(FILE_NAME__BUNDLE_KEY, fileName);
        }

        @Override
        public void restoreInstanceState(Bundle bundle) {
            fileName = bundle.getString(FILE_NAME__BUNDLE_KEY);
        }
    }

    /**
     * Looks up the two toolbar menu items by id from toolbar; the connection warning methods rely
     * on the connectionErrorMenuItem found here.
     */
    public final class ReferencedViews implements BaseReferencedViews {
        private MenuItem connectionErrorMenuItem;
        private MenuItem addFileMenuItem;

        @Override
        public void referenceViews(View view) {
            Menu toolbarMenu = toolbar.getMenu();
            connectionErrorMenuItem = toolbarMenu.findItem(R.id.secure_storage_menu__connect_alert);
            addFileMenuItem = toolbarMenu.findItem(R.id.secure_storage_menu__add_file);
        }

        @Override
        public void modifyViews(Context context) {
        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {
        }

        @Override
        public void modifyFragments(Context context) {
        }
    }
}
