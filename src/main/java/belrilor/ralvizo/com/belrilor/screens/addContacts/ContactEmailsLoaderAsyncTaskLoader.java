package belrilor.ralvizo.com.belrilor.screens.addContacts;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * Loads contact email rows ordered by display name. The last cursor is cached in data so that a
 * restart can hand it back without querying again.
 */
public class ContactEmailsLoaderAsyncTaskLoader extends AsyncTaskLoader<Cursor> {


    /*
       *
       * Attributes
       *
       */

    private final Context context;
    private Cursor data;


    /*
     *
     *
     * Constructors
     *
     *
     */

    public ContactEmailsLoaderAsyncTaskLoader(Context context) {
        super(context);
        this.context = context;
    }


    /*
     *
     *
     * Callback methods
     *
     *
     */

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // A cached cursor is handed back at once, so the UI has rows before any new query
        // finishes.
        if (data != null)
            super.deliverResult(data);

        // A new query runs only if content changed while stopped or nothing is cached yet.
        if (takeContentChanged() || data == null)
            super.forceLoad();
    }

    @Override
    public Cursor loadInBackground() {
        // Columns read from the Email data table; loadInBackground runs off the main thread, so
        // the query may block.
        String[] fields = new String[] { ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.ADDRESS };
        // Get Email Cursor
        return context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, fields, null, null, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
    }

    /**
     * Called when the loader is stopped
     *  - cancels the current load
     */
    @Override
    protected void onStopLoading() {
        super.cancelLoad();
    }

    /**
     * A cursor from a cancelled load never reaches the cache, so it goes straight to the release
     * hook.
     */
    @Override
    public void onCanceled(Cursor data) {
        super.onCanceled(data);
        onReleaseResources(data);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        super.onStopLoading();

        // Dropping the cache here makes the next onStartLoading run a fresh query.
        if (data != null) {
            onReleaseResources(data);
            data = null;
        }
    }

    @Override
    public void deliverResult(Cursor data) {
        if (super.isReset()) {
            // The Loader has been reset; invalidate the data.
            if (data != null)
                onReleaseResources(data);
        }


        // Hold a reference to the old data so it doesn't get garbage collected.
        // We must protect it until the new data has been delivered.
        Cursor oldData = this.data;
        // The cache is replaced before delivery, so onReset and the next onStartLoading see the
        // newest cursor.
        this.data = data;

        if (super.isStarted())
            super.deliverResult(data);


        // Invalidate the old data as we don't need it any more.
        if (oldData != null)
            onReleaseResources(oldData);
    }

    /**
     * Every path that drops a cursor (cancel, reset, replacement) goes through this hook, which
     * closes it.
     */
    protected void onReleaseResources(Object data) {
        if (data != null)
            ((Cursor) data).close();
    }
}
