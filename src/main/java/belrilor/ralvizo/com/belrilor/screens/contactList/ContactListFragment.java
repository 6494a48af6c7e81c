/*
 * Lists approved contacts in a ListView through a ContactListAdapter in NAME mode, fed by a
 * CursorLoader. The loader is restarted on resume, on swipe-to-refresh and by setSearchParameters,
 * which passes the search text in a bundle. Each time onCreateLoader runs, it first walks the
 * remote users and stores the email as the nick name wherever the nick name is null or empty, then
 * builds the query. A tap opens the detail screen for the row's remote id, and a long press asks
 * the handler to send a delete request. onLoadFinished swaps the cursor in, hides the list when it
 * is empty and stops the refresh spinner.
 */
package belrilor.ralvizo.com.belrilor.screens.contactList;

import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvizo.shared.base.BaseFragment;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.string_helper.StringHelper;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.core.database.DatabaseContentProvider;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.RemoteUser;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QRemoteUser;
import belrilor.ralvizo.com.belrilor.core.database.tObjects.TContact;
import belrilor.ralvizo.com.belrilor.screens.contactList.handlers.ContactsHandler;

/**
 * Fragment listing approved contacts
 */
public class ContactListFragment extends BaseFragment<ContactListFragment.State, ContactsHandler, ContactListFragment.ReferencedViews> implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Bundle key written by setSearchParameters and read back in onCreateLoader.
     */
    public final static String USER_QUERY_NAME = "USER_QUERY_NAME"; //query name for search
    private final static int CONTACTS_LOADER_ID = 1; //loader id for contacts
    private ContactListAdapter contactsAdapter; //adapter that provides contacts
    private LoaderManager loaderManager; //load contacts
    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = this; //callback for loader
    /**
     * A fragment field set inside ReferencedViews, because onLoadFinished also needs it to stop
     * the spinner.
     */
    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onResume() {
        super.onResume();
        // The null bundle drops any search text, so the full list is queried again on each resume.
        loaderManager.restartLoader(CONTACTS_LOADER_ID, null, loaderCallbacks);
    }

    @Override
    protected State initiateState() {
        return new State();
    }

    @Override
    protected ReferencedViews initiateReferencedViews() {
        return new ReferencedViews();
    }

    public final class ReferencedViews implements BaseReferencedViews {
        private ListView listView;

        @Override
        public void referenceViews(View rootView) {
            listView = (ListView) rootView.findViewById(R.id.contacts_fragment_layout__contacts_LV);//referenced list view
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.chat_rooms_fragment__refresh_layout);//referenced swipe to refresh layout
        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

        }

        @Override
        public void modifyViews(Context context) {
            // The adapter starts with no cursor; onLoadFinished supplies one.
            contactsAdapter = new ContactListAdapter(activity, null, true, ContactListAdapter.Mode.NAME);//initialize contacts adapter
            listView.setAdapter(contactsAdapter);//set adapter
            loaderManager = getLoaderManager(); //initialize loader
            loaderManager.initLoader(CONTACTS_LOADER_ID, null, loaderCallbacks);//init contact loader
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//item click
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Cursor cursor = contactsAdapter.getCursor();
                    // The adapter's cursor is moved to the clicked row before the id is read from
                    // it.
                    cursor.moveToPosition(position);
                    int remoteUsrRemoteId = cursor.getInt(cursor.getColumnIndex("rusr_remote_id"));
                    handler.openContactDetailActivity(remoteUsrRemoteId);//open contact detail activity
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Cursor cursor = contactsAdapter.getCursor();
                    cursor.moveToPosition(position);
                    int remoteUsrRemoteId = cursor.getInt(cursor.getColumnIndex("rusr_remote_id"));
                    handler.sendDeleteContactRequest(remoteUsrRemoteId);
                    // Returning true consumes the long press, so the normal item click does not
                    // also fire.
                    return true;
                }
            });
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The null bundle means a refresh also clears any active search.
                    getLoaderManager().restartLoader(CONTACTS_LOADER_ID, null, loaderCallbacks);
                }
            });
        }

        @Override
        public void modifyFragments(Context context) {

        }
    }

    public final class State implements BaseState {

        @Override
        public void restoreInstanceState(Bundle bundle) {

        }

        @Override
        public void saveInstanceState(Bundle bundle) {

        }
    }

    @Override
    protected int setFragmentLayout() {
        return R.layout.contacts__fragment_layout;
    }

    /**
     * Uses the loaderManager assigned in modifyViews, so it must not be called before that has
     * run.
     */
    public void setSearchParameters(String query) {
        Bundle bundle = new Bundle();
        bundle.putString(USER_QUERY_NAME, query);
        loaderManager.restartLoader(CONTACTS_LOADER_ID, bundle, loaderCallbacks);//restart loader for query
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case CONTACTS_LOADER_ID:
                Cursor remoteUsers = QRemoteUser.getRemoteUsers();
                //use the email as nick name for users without one
                if (remoteUsers != null) {
                    // On an empty cursor isAfterLast is already true, so the loop body never runs.
                    remoteUsers.moveToFirst();
                    while (!remoteUsers.isAfterLast()){
                        RemoteUser remoteUser = new RemoteUser(remoteUsers);
                        if(StringHelper.isNullOrEmpty(remoteUser.getUserNickName())){
                            String userEmail = remoteUser.getUserEmail();
                            QRemoteUser.updateNickName(remoteUser.getRemoteUserRemoteId(), userEmail);
                        }
                        remoteUsers.moveToNext();
                    }
                    // This cursor is used only for the fix-up, so it is closed before the loader
                    // query is built.
                    remoteUsers.close();
                }

                String selection = null;
                // No selection clause is set; the search text reaches the provider only through
                // selectionArgs. setSearchParameters("jo") gives ["jo"], and a null bundle gives
                // [""].
                String[] selectionArgs = new String[]{args != null ? args.getString(USER_QUERY_NAME) : ""};
                cursorLoader = new CursorLoader(getActivity(), DatabaseContentProvider.CONTENT_URI__GET_APPROVED_CONTACTS_BY_NAME, TContact.projection, selection, selectionArgs, null);
                break;
        }
        return cursorLoader;
    }

    /**
     * Load contacts
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int loaderId = loader.getId();
        switch (loaderId) {
            case CONTACTS_LOADER_ID:
                // swapCursor does not close the old cursor; the loader owns and closes the cursors
                // it delivers.
                contactsAdapter.swapCursor(data);//change cursor
                contactsAdapter.notifyDataSetChanged();//set data set changed
                // With zero rows the list is removed from the layout, and it is shown again on the
                // next non-empty load.
                if (data.getCount() == 0) {//hide the list if there are no contacts
                    referencedViews.listView.setVisibility(View.GONE);
                } else {
                    referencedViews.listView.setVisibility(View.VISIBLE);
                }
                // The spinner shown by a swipe stays on until this load finishes.
                if(refreshLayout.isRefreshing()){
                    refreshLayout.setRefreshing(false);
                }
                break;
        }
    }

    /**
     * Reset loader that is unregistered
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int loaderId = loader.getId();
        switch (loaderId) {
            case CONTACTS_LOADER_ID:
                // The adapter lets go of the cursor the loader is about to close.
                contactsAdapter.swapCursor(null);
                break;
        }
    }

}
