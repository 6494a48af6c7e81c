/*
 * Shows the call history as a list backed by a cursor from the app's content provider, and reloads
 * it when the fragment starts and on swipe-to-refresh. Views.referenceViews finds the list and
 * refresh layout. modifyViews then wires tap, long-press and refresh, attaches the adapter and
 * starts the loader. The loader callbacks swap each new cursor into the adapter and stop the
 * refresh spinner. A tap passes the row's remote user id to the handler, and a long press passes
 * the row's call id for deletion.
 */
package belrilor.ralvizo.com.belrilor.screens.callHistory;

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

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.core.database.DatabaseContentProvider;
import belrilor.ralvizo.com.belrilor.core.database.tObjects.TCall;

public class CallHistoryListFragment extends BaseFragment<CallHistoryListFragment.State, CallHistoryListHandler, CallHistoryListFragment.Views> implements LoaderManager.LoaderCallbacks<Cursor> {

    private LoaderManager loaderManager;
    private CursorLoader callsLoader;
    /**
     * Inside the anonymous listeners below, this is the listener, so this field is how they pass
     * the fragment as the loader callbacks.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = this;
    /**
     * The only id onCreateLoader knows, so any other id gets a null loader and onLoadFinished
     * ignores it.
     */
    private static final int CALLS_LOADERS_ID = 10000;

    private ListView listView;
    private CallHistoryAdapter callHistoryAdapter;

    private SwipeRefreshLayout refreshLayout;

    public CallHistoryListFragment() {}


    @Override
    public void onStart() {
        super.onStart();
        loaderManager = getLoaderManager();
        // restartLoader drops any loader already under this id and queries again, so the list is
        // re-read every time the fragment starts. initLoader in modifyViews would reuse the
        // previous result instead.
        loaderManager.restartLoader(CALLS_LOADERS_ID, null, loaderCallbacks);
    }


    @Override
    protected State initiateState() {
        return new State();
    }


    @Override
    protected Views initiateReferencedViews() {
        return new Views();
    }


    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        // Stays null for any id other than CALLS_LOADERS_ID.
        CursorLoader cursorLoader = null;
        switch (loaderId) {
            case CALLS_LOADERS_ID:
                // Queries every call with the TCall projection and no selection or sort order, so
                // rows come in whatever order the provider returns.
                cursorLoader = new CursorLoader(
                        getActivity(),
                        DatabaseContentProvider.CONTENT_URI__GET_CALLS,
                        TCall.projection,
                        null, null,
                        null);

                this.callsLoader = cursorLoader;
                break;
        }
        return cursorLoader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case CALLS_LOADERS_ID:
                callHistoryAdapter.swapCursor(data);
                callHistoryAdapter.notifyDataSetChanged();

                // Also runs after loads started from onStart or initLoader, where turning off a
                // spinner that is not showing has no effect.
                refreshLayout.setRefreshing(false);
                break;
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's hold on the cursor the loader is about to release, so the list does
        // not read from it afterwards.
        callHistoryAdapter.swapCursor(null);
    }


    @Override
    protected int setFragmentLayout() {
        return R.layout.calls_history__fragment_layout;
    }


    // handle state
    class State implements BaseState {


        @Override
        public void saveInstanceState(Bundle outState) {}


        @Override
        public void restoreInstanceState(Bundle savedInstanceState) {}
    }

    // handle views
    class Views implements BaseReferencedViews {


        @Override
        public void referenceViews(View view) {

            // Kept in fragment fields because the loader callbacks and listeners outside this
            // class use them.
            listView = (ListView)view.findViewById(R.id.calls_fragment__list);
            refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.calls_fragment__refresh_layout);
        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

        }


        @Override
        public void modifyViews(Context baseActivity) {

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    Cursor cursor = callHistoryAdapter.getCursor();
                    // Assumes list position i matches cursor row i, which holds as long as the
                    // list has no header rows.
                    cursor.moveToPosition(i);

                    // getColumnIndex returns -1 when the projection has no column with this name.
                    long remoteUserRemoteId   = cursor.getLong(cursor.getColumnIndex("rusr_remote_id"));
                    handler.onCallClicked(Long.valueOf(remoteUserRemoteId));
                }
            });

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    return false;
                }
            });

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Same reload as onStart; onLoadFinished then clears the refreshing indicator.
                    getLoaderManager().restartLoader(CALLS_LOADERS_ID, null, loaderCallbacks);
                }
            });

            // A new adapter is built only when isFirstTimeCreated() holds; otherwise the adapter
            // already in the field is reattached below.
            if(isFirstTimeCreated()) {

                // Starts with no cursor; the first cursor arrives in onLoadFinished.
                callHistoryAdapter = new CallHistoryAdapter(getActivity(), null, true) {

                };
            }

            listView.setAdapter(callHistoryAdapter);
            loaderManager = getLoaderManager();
            // Unlike restartLoader, initLoader reuses an existing loader under this id and
            // redelivers its last cursor.
            loaderManager.initLoader(CALLS_LOADERS_ID, null, loaderCallbacks);

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                    Cursor cursor = callHistoryAdapter.getCursor();
                    cursor.moveToPosition(i);

                    // the call id is the first column of the projection
                    Integer callId = cursor.getInt(0);
                    handler.deleteCall(callId);
                    // Returning true marks the long press as consumed.
                    return true;
                }
            });
        }

        @Override
        public void modifyFragments(Context context) {}

    }
}
