/*
 * Shows waiting contact requests in a list fed by a CursorLoader on the content provider's
 * waiting-contacts URI. modifyViews creates the adapter with this fragment as its action listener
 * and then starts the loader. onResume restarts the loader, so the list is queried again each time
 * the fragment resumes. Accept, reject and long-press delete are all forwarded to the
 * RequestsHandler held in handler. When a load returns no rows, the list view is hidden.
 */
package belrilor.ralvizo.com.belrilor.screens.requests;

import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvizo.shared.base.BaseFragment;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.core.database.DatabaseContentProvider;
import belrilor.ralvizo.com.belrilor.core.database.tObjects.TContact;

public class RequestsListFragment extends BaseFragment<RequestsListFragment.State, RequestsHandler,
        RequestsListFragment.ReferencedViews> implements android.app.LoaderManager.LoaderCallbacks<Cursor>
        , RequestsListAdapter.RequestActionsListener {

    /**
     * Every loader callback compares against this id and ignores other loaders.
     */
    private static final int CONTACTS_LOADER_ID = 100;

    private LoaderManager loaderManager;
    private RequestsListAdapter requestsListAdapter;
    /**
     * Lets the ReferencedViews inner class pass this fragment as callbacks, since "this" there
     * would mean the inner object.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = this;

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader drops the earlier query and runs a new one, so changes made while the
        // fragment was paused show up on return.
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

    @Override
    protected int setFragmentLayout() {
        return R.layout.requests__fragment_layout;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == CONTACTS_LOADER_ID) {
            // Clears the adapter's cursor when the loader releases its data, so rows are no longer
            // read from a cursor the loader may close.
            requestsListAdapter.swapCursor(null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        if (id == CONTACTS_LOADER_ID) {
            return new CursorLoader(getActivity(), DatabaseContentProvider.CONTENT_URI__GET_WAITING_CONTACTS,
                    TContact.projection, null, null, null);
        }

        // Unknown ids get no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == CONTACTS_LOADER_ID) {
            requestsListAdapter.swapCursor(cursor);
            requestsListAdapter.notifyDataSetChanged();

            // An empty result hides the list entirely; a non-empty one shows it again.
            if (cursor.getCount() == 0) {
                referencedViews.listView.setVisibility(View.GONE);
            } else {
                referencedViews.listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void acceptRequest(Integer remoteUserRemoteId) {
        handler.sendAddContactRequest(remoteUserRemoteId);
    }

    @Override
    public void rejectRequest(Integer remoteUserRemoteId) {
        handler.sendRemoveContactRequest(remoteUserRemoteId);
    }

    public final class State implements BaseState {

        @Override
        public void saveInstanceState(Bundle outState) {
        }

        @Override
        public void restoreInstanceState(Bundle savedInstanceState) {

        }
    }

    public final class ReferencedViews implements BaseReferencedViews {

        private ListView listView;

        @Override
        public void referenceViews(View parent) {
            listView = (ListView) parent.findViewById(R.id.requests_fragment_layout__contacts_LV);
        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

        }

        @Override
        public void modifyFragments(Context context) {

        }

        @Override
        public void modifyViews(Context context) {
            // The adapter starts with no cursor, so rows appear only once onLoadFinished swaps one
            // in. It must exist before initLoader, because the load callbacks use it.
            requestsListAdapter = new RequestsListAdapter(activity, null, true, RequestsListFragment.this);
            listView.setAdapter(requestsListAdapter);
            loaderManager = getLoaderManager();
            loaderManager.initLoader(CONTACTS_LOADER_ID, null, loaderCallbacks);
            // A long press moves the adapter's own cursor to the clicked position, reads the
            // remote id directly as an int, and asks the handler to confirm the delete.
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Cursor cursor = requestsListAdapter.getCursor();
                    cursor.moveToPosition(i);
                    int remoteId = cursor.getInt(cursor.getColumnIndex("rusr_remote_id"));
                    handler.sendDeleteContactRequest(remoteId);
                    return true;
                }
            });
        }
    }
}
