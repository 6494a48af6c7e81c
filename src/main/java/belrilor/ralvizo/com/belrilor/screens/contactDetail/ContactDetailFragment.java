/*
 * Shows and edits one remote user's contact details. modifyViews starts a CursorLoader for the row
 * matching the host activity's remote id, and onLoadFinished copies its nick name, email and image
 * into the views. A fresh TextWatcher is built on every resume but is attached only when the edit
 * icon is clicked; from then on each edit writes the nick name to both the remote user and chat
 * user tables. onPause detaches the watcher and notifies the remote users URI so other cursors
 * reload. Tapping the image starts an image picker whose result is shown, saved to a file and
 * stored as the user's image path.
 */
package belrilor.ralvizo.com.belrilor.screens.contactDetail;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvizo.chat.database.queries.QChatUser;
import com.ralvizo.shared.base.BaseFragment;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.on_click_helpers.OnClickHelper;

import java.io.FileNotFoundException;
import java.io.InputStream;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.core.database.DatabaseContentProvider;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QRemoteUser;
import belrilor.ralvizo.com.belrilor.core.database.tObjects.TRemoteUser;
import belrilor.ralvizo.com.belrilor.helpers.BitmapHelpers;

/**
 * The fragment is its own loader callback, and the handler supplies the remote id plus the chat
 * and call actions.
 */
public class ContactDetailFragment extends BaseFragment<ContactDetailFragment.State, ContactDetailHandler, ContactDetailFragment.ReferencedViews> implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Compared against loader.getId() in onLoadFinished and onLoaderReset, so other loader ids are
     * ignored there.
     */
    private final static int CONTACT_LOADER_ID = 1; //loads contact information from the remote users table
    /**
     * Both are assigned in modifyViews, and each helper passes itself to the handler when clicked.
     */
    private OnClickHelper onStartChatClick, onStartCallClick; //click helpers that prevent repeated clicks on chat and call buttons
    private LoaderManager loaderManager; //loads contact information
    /**
     * Holds the fragment itself so anonymous classes, where this means something else, can pass
     * the fragment as the callback.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = this; //callbacks for the contact loader
    private TextWatcher textWatcher;  //saves the edited nick name; removed when the fragment pauses

    /**
     * onActivityResult handles only results carrying this code, so replies to other requests are
     * ignored.
     */
    public static final int CONTACT_PICK_IMAGE_REQUEST_CODE = 2;

    @Override
    public void onResume() {
        super.onResume();
        // Restarting rather than reusing the loader from modifyViews runs the query again, so the
        // row is re-read each time the screen resumes.
        loaderManager.restartLoader(CONTACT_LOADER_ID, null, loaderCallbacks);
        // A new watcher object is built on each resume, and it stays detached until the edit icon
        // is clicked.
        textWatcher = new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            // The whole current text is written after every change, so typing "Ann" saves "A",
            // "An" and then "Ann".
            public void afterTextChanged(Editable s) {
                // The id here comes from the handler, while onCreateLoader reads it from the
                // activity.
                Integer remoteUserRemoteId = handler.getRemoteUserRemoteId();
                QRemoteUser.updateNickName(remoteUserRemoteId, s.toString());
                QChatUser.updateNickName(remoteUserRemoteId, s.toString());
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching stops later setText calls, such as the one in onLoadFinished after a reload,
        // from being written back to the tables.
        referencedViews.contactNameEditText.removeTextChangedListener(textWatcher);
        // Cursors registered on the remote users URI are told to reload, so they pick up the nick
        // name saved while editing.
        getActivity().getContentResolver().notifyChange(DatabaseContentProvider.CONTENT_URI__GET_REMOTE_USERS, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // A cancelled pick or any other request code leaves the image unchanged.
        if ((requestCode == CONTACT_PICK_IMAGE_REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
            updateImage(imageReturnedIntent);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null for any id other than CONTACT_LOADER_ID.
        CursorLoader cursorLoader = null;
        switch (id) {
            case CONTACT_LOADER_ID:
                // The id is turned into a string because selection arguments are strings; the
                // activity field is cast to the host ContactDetailActivity.
                String remoteUserRemoteId = Integer.toString(((ContactDetailActivity) activity).getRemoteUserRemoteId());
                // The ? is bound to whereArgs, which limits the result to the row with this remote
                // id.
                String where = "rusr_remote_id=?";
                String[] whereArgs = new String[]{remoteUserRemoteId};
                cursorLoader = new CursorLoader(getActivity(), DatabaseContentProvider.CONTENT_URI__GET_REMOTE_USERS, TRemoteUser.projection, where, whereArgs, null);
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int loaderId = loader.getId();
        if (loaderId == CONTACT_LOADER_ID) {
            // getColumnIndexOrThrow throws IllegalArgumentException if TRemoteUser.projection
            // lacks the column.
            String email = data.getString(data.getColumnIndexOrThrow("rusr_email"));
            String nickName = data.getString(data.getColumnIndexOrThrow("rusr_nick_name"));
            String image = data.getString(data.getColumnIndexOrThrow("rusr_image"));
            referencedViews.contactNameEditText.setText(nickName);//change text in edit text
            // When BitmapHelpers returns null, the placeholder drawable is shown in place of the
            // stored image.
            Bitmap bitmap = BitmapHelpers.getBitmap(image);
            if (bitmap != null) {
                referencedViews.contactImageView.setImageBitmap(bitmap);
            } else {
                referencedViews.contactImageView.setImageResource(R.drawable.biggerplaceholder);
            }

            // The list screen fills an empty nick name with the email, so an equal pair means a
            // single name is shown and the email field is hidden.
            if (email.equals(nickName)) {
                referencedViews.secondaryNameEditText.setVisibility(View.INVISIBLE);
            } else {//if the nick name was not changed, hide the secondary name; otherwise show the email there
                referencedViews.secondaryNameEditText.setVisibility(View.VISIBLE);
                referencedViews.secondaryNameEditText.setText(email);//change text in edit text
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int loaderId = loader.getId();
        if (loaderId == CONTACT_LOADER_ID) {
            // The loader's cursor is no longer usable at this point, so the name fields are
            // cleared.
            referencedViews.contactNameEditText.setText(null);//clear the text in edit text
            referencedViews.secondaryNameEditText.setText(null);//clear the text in edit text
        }
    }

    @Override
    protected ContactDetailFragment.State initiateState() {
        return new ContactDetailFragment.State();
    }

    @Override
    protected ContactDetailFragment.ReferencedViews initiateReferencedViews() {
        return new ContactDetailFragment.ReferencedViews();
    }

    /**
     * Reads the picked content Uri, decodes it and shows the bitmap at once. It then saves the
     * bitmap under the remote id and stores the returned path only when it is not null.
     */
    private void updateImage(Intent data) {
        Uri selectedImage;
        InputStream inputStream;
        try {
            selectedImage = data.getData();
            inputStream = getActivity().getContentResolver().openInputStream(selectedImage);
            Bitmap yourSelectedImage = BitmapFactory.decodeStream(inputStream);
            referencedViews.contactImageView.setImageBitmap(yourSelectedImage);
            Integer remoteUserRemoteId = handler.getRemoteUserRemoteId();
            String path = BitmapHelpers.saveBitmap(remoteUserRemoteId, yourSelectedImage);
            if(path != null){
                QRemoteUser.updateImage(remoteUserRemoteId, path);
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected int setFragmentLayout() {
        return R.layout.contact_detail__fragment_layout;
    }

    /**
     * Holds the views found in the root view and wires the loader and click behaviour to them.
     */
    public final class ReferencedViews implements BaseReferencedViews {
        private EditText contactNameEditText, secondaryNameEditText;//editable contact name and secondary name
        private ImageView contactImageView, startChatImageView, startCallImageView, editContactNameImageView;
        private RelativeLayout startChatRelativeLayout, startCallRelativeLayout;//use onClickHelper so user can't spam

        @Override
        public void referenceViews(View rootView) {
            contactNameEditText = (EditText) rootView.findViewById(R.id.contact_detail_fragment__contact_name_ET);
            secondaryNameEditText = (EditText) rootView.findViewById(R.id.contact_detail_fragment__contact_secondary_name_ET);
            contactImageView = (ImageView) rootView.findViewById(R.id.contact_detail_fragment__contact_image_IV);
            startChatImageView = (ImageView) rootView.findViewById(R.id.contact_detail_fragment__start_chat_IV);
            startCallImageView = (ImageView) rootView.findViewById(R.id.contact_detail_fragment__start_call_IV);
            editContactNameImageView = (ImageView) rootView.findViewById(R.id.contact_detail_fragment__edit_contact_name_IV);
            startChatRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.contact_detail_fragment__start_chat_RL);
            startCallRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.contact_detail_fragment__start_call_RL);
        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

        }

        /**
         * onResume calls restartLoader on the loaderManager assigned here, so this method must
         * have run before the first resume.
         */
        @Override
        public void modifyViews(Context context) {
            //start loader
            loaderManager = getLoaderManager();
            // initLoader reuses an existing loader with the same id if there is one; otherwise it
            // creates one through onCreateLoader.
            loaderManager.initLoader(CONTACT_LOADER_ID, null, loaderCallbacks);

            //add startChatClick helper so user won't start the chat twice
            onStartChatClick = new OnClickHelper(startChatRelativeLayout, OnClickHelper.ClickMode.DISABLE, null) {
                @Override
                public void executeAction() {
                    // Both arguments are the same helper object, because the field holds this
                    // instance once it is assigned.
                    handler.startChatActivity(this, onStartChatClick);
                }
            };

            //add startCallClick helper so user won't start the call twice
            onStartCallClick = new OnClickHelper(startCallRelativeLayout, OnClickHelper.ClickMode.DISABLE, null) {
                @Override
                public void executeAction() {
                    handler.startCallActivity(this, onStartCallClick);
                }
            };

            //add editContactNameClick so user can change name of contact
            editContactNameImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The field is made focusable in touch mode here so it can take focus and
                    // typed input only after the edit icon is clicked.
                    referencedViews.contactNameEditText.setFocusable(true);
                    referencedViews.contactNameEditText.setFocusableInTouchMode(true);
                    referencedViews.contactNameEditText.requestFocus();//focus the name field
                    // Saving starts only here, so the text set by onLoadFinished before the click
                    // is never written back.
                    referencedViews.contactNameEditText.addTextChangedListener(textWatcher);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED opens the soft keyboard for the focused name field.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                }
            });

            contactImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(Intent.ACTION_PICK);
                    i.setType("image/*");
                    startActivityForResult(i, CONTACT_PICK_IMAGE_REQUEST_CODE);
                }
            });
        }

        @Override
        public void modifyFragments(Context context) {

        }
    }

    /**
     * Nothing is saved or restored, so all shown data comes from the loader again after
     * recreation.
     */
    public final class State implements BaseState {

        @Override
        public void restoreInstanceState(Bundle bundle) {

        }

        @Override
        public void saveInstanceState(Bundle bundle) {

        }
    }
}
