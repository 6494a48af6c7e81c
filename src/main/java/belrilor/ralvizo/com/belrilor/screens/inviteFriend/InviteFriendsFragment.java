/*
 * Shows the phone's email contacts in a multiple-choice list and keeps the emails the user taps as
 * a selection. onResume and each pull to refresh call loadEmails, which restarts a
 * ContactEmailsLoaderAsyncTaskLoader, but only when READ_CONTACTS is granted. onLoadFinished hands
 * the cursor to the adapter, ends the refresh spinner and hides the list when the result is empty.
 * Each tap toggles an email in State.selectedEmails, recolors the row and passes the selection to
 * both the adapter and the handler. The selection is saved and restored across orientation changes
 * through State's bundle methods, and getSelectedEmails returns that same list.
 */
package belrilor.ralvizo.com.belrilor.screens.inviteFriend;

import android.Manifest;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvizo.shared.base.BaseFragment;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.widgets.SettingsUtility;
import com.ralvizo.shared.widgets.eventsObjects.ThemeEnum;

import java.util.ArrayList;
import java.util.List;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.screens.contactList.ContactListAdapter;
import belrilor.ralvizo.com.belrilor.screens.inviteFriend.loaders.ContactEmailsLoaderAsyncTaskLoader;

public class InviteFriendsFragment extends BaseFragment<InviteFriendsFragment.State, InviteFriendsActivity, InviteFriendsFragment.ReferencedViews>
        implements LoaderManager.LoaderCallbacks<Cursor>{

    /**
     * Id under which the contact-email loader is registered; onCreateLoader, onLoadFinished and
     * onLoaderReset act only on this value.
     */
    private static final int GET_EMAILS_FROM_CONTACT_LIST__LOADER_ID = 10;

    /**
     * Set in onCreate, so loadEmails can only start the loader after the fragment has been
     * created.
     */
    private LoaderManager loaderManager;
    /**
     * The fragment itself, passed to restartLoader as the callbacks.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = this;

    /**
     * Created in modifyViews without a cursor; it gets its rows when onLoadFinished swaps one in.
     */
    private ContactListAdapter contactsAdapter;

    /**
     * This is a state field. This fields will be saved
     * to the bundle on orientation change
     */
    public final class State implements BaseState {

        /**
         * Bundle keys related to the state fields.
         */
        private static final String SELECTED_EMAILS__BUNDLE_KEY = "SELECTED_EMAILS__BUNDLE_KEY";

        /**
         * Here you can assign values when view is created on application start.
         * If you wont you can define in old-sourced way - add empty constructor
         * and in onCreate assign default values
         */
        private ArrayList<String> selectedEmails = new ArrayList<>();

        @Override
        public void saveInstanceState(Bundle bundle) {

            // Nothing is written when the list is null, so the key is then absent from the bundle.
            if(selectedEmails != null){
                bundle.putStringArrayList(SELECTED_EMAILS__BUNDLE_KEY, selectedEmails);
            }

        }

        @Override
        public void restoreInstanceState(Bundle bundle) {

            // Replaces the list the field was initialised with; getStringArrayList returns null
            // when the key was never saved.
            selectedEmails = bundle.getStringArrayList(SELECTED_EMAILS__BUNDLE_KEY);
        }
    }

    /**
     * This is a references for views/fragments that are used by fragment. Every activity has to has
     * this class implemented if they want to use views/fragments. Caution - views and fragments
     * defined in this class don't need additional addditional declaration in other places.
     */

    public final class ReferencedViews implements BaseReferencedViews {

        private ListView friendsEmailsListView;
        private SwipeRefreshLayout friendsEmailRefreshLayout;

        @Override
        public void referenceViews(View view) {

            friendsEmailsListView = (ListView) view.findViewById(R.id.friends_list_fragment_layout__contacts_LV);
            // Multiple choice lets several rows be picked at once, and keeping items from taking
            // focus lets row clicks reach the item click listener.
            friendsEmailsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            friendsEmailsListView.setItemsCanFocus(false);

            friendsEmailRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.friends_list_fragment__refresh_layout_RL);
        }

        @Override
        public void modifyViews(final Context context) {


            contactsAdapter = new ContactListAdapter(activity, null, true, ContactListAdapter.Mode.EMAILS);

            friendsEmailsListView.setAdapter(contactsAdapter);

            friendsEmailRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // Restarts the loader; onLoadFinished turns the spinner off when the new
                    // result arrives.
                    loadEmails();
                }
            });

            friendsEmailsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The adapter's item at the clicked position is read as a Cursor, and its
                    // ADDRESS column gives the email for that row.
                    Cursor elemetnCursor = (Cursor) contactsAdapter.getItem(position);

                    String email = elemetnCursor.getString(
                            elemetnCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));

                    if (state.selectedEmails.contains(email)) {
                        state.selectedEmails.remove(email);

                        if(SettingsUtility.getTheme(context).equals(ThemeEnum.DARK))
                            view.setBackgroundColor(context.getResources().getColor(R.color.shared__unselected_color));
                        else
                            view.setBackgroundColor(context.getResources().getColor(R.color.white_base));
                    } else {
                        state.selectedEmails.add(email);
                        view.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                    }

                    // After every tap, the adapter and the handler both receive the updated
                    // selection.
                    contactsAdapter.injectDataSet(state.selectedEmails);

                    handler.setEmailList(state.selectedEmails);
                }
            });
        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {
        }

        @Override
        public void modifyFragments(Context context) {
        }
    }






    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept because loadEmails needs it; onResume starts the loader.
        loaderManager = getLoaderManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the fragment resumes, so the contacts are read again whenever the screen
        // comes back.
        loadEmails();
    }

    /**
     * The phone's contacts are read only with READ_CONTACTS, which the activity asks for and then
     * calls this again.
     */
    public void loadEmails() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            // restartLoader drops any loader already running under this id and starts a new query,
            // so every call reads the contacts again. Without the permission, no loader is
            // started.
            loaderManager.restartLoader(GET_EMAILS_FROM_CONTACT_LIST__LOADER_ID, null, loaderCallbacks);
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
        return R.layout.invite_friends__fragment_layout;
    }

    public List<String> getSelectedEmails(){
        return state.selectedEmails;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Stays null for any id other than the contact-email one.
        Loader loader = null;

        switch (id) {
            case GET_EMAILS_FROM_CONTACT_LIST__LOADER_ID:
                loader = new ContactEmailsLoaderAsyncTaskLoader(activity);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        switch (loader.getId()) {
            case GET_EMAILS_FROM_CONTACT_LIST__LOADER_ID:
                // The selection is handed over before the new cursor, so rows drawn from that
                // cursor can already use it. The loader closes the cursor it held before once it
                // delivers this one.
                contactsAdapter.injectDataSet(state.selectedEmails);
                contactsAdapter.swapCursor(cursor);
                contactsAdapter.notifyDataSetChanged();
                // A pull to refresh ends here.
                referencedViews.friendsEmailRefreshLayout.setRefreshing(false);

                // An empty result hides the list, and any later non-empty result shows it again.
                if(cursor.getCount() == 0){
                    referencedViews.friendsEmailsListView.setVisibility(ListView.GONE);
                }

                else {
                    referencedViews.friendsEmailsListView.setVisibility(ListView.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Nothing is released here; the loader closes its own cursor when it is reset.
        switch (loader.getId()) {
            case GET_EMAILS_FROM_CONTACT_LIST__LOADER_ID:
                break;
        }
    }
}
