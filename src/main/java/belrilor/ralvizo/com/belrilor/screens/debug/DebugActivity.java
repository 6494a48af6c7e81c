/*
 * Shows the debug event log in a two-line list, one row per Pair of timestamp and text. onResume
 * registers the activity as the log's listener and fills the list, and each later change arrives
 * in logHasChanged, which posts showLog to the UI thread. onPause unregisters, so a paused screen
 * gets no updates. showLog rebuilds the adapter from a snapshot instead of appending, so the list
 * matches the log as it was at that moment. The SCActivity hooks return null or false for drawer,
 * menu and add button.
 */
package belrilor.ralvizo.com.belrilor.screens.debug;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvizo.shared.base.BaseParameters;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.TimeHelper;

import java.util.ArrayList;
import java.util.Date;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.base.BaseApplication;
import belrilor.ralvizo.com.belrilor.base.EventLog;
import belrilor.ralvizo.com.belrilor.base.SCActivity;

/**
 * Lists the application's debug event log (time and text of each entry). While the screen is
 * resumed it listens to the log and shows new entries as they are added.
 */
public class DebugActivity extends SCActivity<DebugActivity.State, DebugActivity.Parameters,
        DebugActivity.ReferencedViews> implements EventLog.EventLogListener {

    /**
     * Needs no extras, since Parameters.load reads nothing.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, DebugActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The log has a single listener slot, so registering replaces any earlier listener.
        BaseApplication.getInstance().getDebugEventLog().registerListener(this);
        // Filled after registering, so an entry added between the two steps causes another refresh
        // instead of being missed.
        showLog();
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, so the log stops calling this activity from this
        // point on.
        BaseApplication.getInstance().getDebugEventLog().unregisterListener();
        super.onPause();
    }

    /**
     * Entries are added from socket and timer threads, so the list is refreshed on the UI thread.
     */
    @Override
    public void logHasChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLog();
            }
        });
    }

    /**
     * The adapter gets a copy, because the log's own list keeps growing on other threads.
     */
    private void showLog() {
        ArrayList<Pair<Date, String>> entries = new ArrayList<>(BaseApplication.getInstance().getDebugEventLog().getLogList());
        // clear and addAll each notify the ListView, and the whole list is rebuilt on every
        // change, so the work grows with the log's length.
        referencedViews.eventsAdapter.clear();
        referencedViews.eventsAdapter.addAll(entries);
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
        return R.layout.debug__activity_layout;
    }

    @Override
    protected Integer setToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected String setActivityTitle() {
        return getResources().getString(R.string.debug__title);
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

        private ListView eventsListView;
        /**
         * Created in modifyViews; showLog uses it, so modifyViews must have run before the first
         * onResume.
         */
        private ArrayAdapter<Pair<Date, String>> eventsAdapter;

        @Override
        public void referenceViews(View rootView) {
            eventsListView = (ListView) rootView.findViewById(R.id.debug__activity__events_LV);
        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

        }

        /**
         * Each row shows the entry's time on the first line and its text on the second.
         */
        @Override
        public void modifyViews(Context context) {
            // simple_list_item_2 has two TextViews, and text1 is given as the field id, so
            // super.getView fills it with the Pair's toString before getView overwrites it.
            eventsAdapter = new ArrayAdapter<Pair<Date, String>>(context, android.R.layout.simple_list_item_2, android.R.id.text1) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // The row may be a reused convertView, so both texts are set on every call and
                    // not only on new rows.
                    View row = super.getView(position, convertView, parent);
                    // entry.first is the time and entry.second the text, the order used by the
                    // log's Pairs.
                    Pair<Date, String> entry = getItem(position);
                    ((TextView) row.findViewById(android.R.id.text1)).setText(TimeHelper.getDateTimeStringForUIWithSeconds(entry.first));
                    ((TextView) row.findViewById(android.R.id.text2)).setText(entry.second);
                    return row;
                }
            };
            eventsListView.setAdapter(eventsAdapter);
        }

        @Override
        public void modifyFragments(Context context) {

        }
    }

    /**
     * Nothing survives recreation; onResume refills the list from the application's log.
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

        @Override
        public void load(Bundle extras) {

        }
    }
}
