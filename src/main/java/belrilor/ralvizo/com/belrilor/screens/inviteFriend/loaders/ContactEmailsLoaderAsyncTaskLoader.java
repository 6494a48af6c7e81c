/*
 * Queries the contacts provider for every email row on a background thread and keeps the last
 * Cursor it delivered. On start it hands back the kept cursor at once, and it forces a new query
 * only when content has changed or nothing is kept; stopping cancels a query in progress. Each
 * delivered cursor replaces the kept one, and cursors that are replaced, canceled or dropped on
 * reset are closed through onReleaseResources.
 */
package belrilor.ralvizo.com.belrilor.screens.inviteFriend.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactEmailsLoaderAsyncTaskLoader extends AsyncTaskLoader<Cursor>{

    private Cursor data;
    private final Context context;

    public ContactEmailsLoaderAsyncTaskLoader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // A kept result is shown right away, before any reload finishes.
        if(data != null)
            super.deliverResult(data);

        if (takeContentChanged() || data == null)
            super.forceLoad();

    }

    @Override
    public Cursor  loadInBackground() {
        // _ID is included because cursor-backed list adapters need an _id column.
        final String[] PROJECTION = {
                ContactsContract.CommonDataKinds.Email._ID,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY,
                ContactsContract.CommonDataKinds.Email.ADDRESS
        };

        Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        // Rows are sorted by email address.
        String sortOrder = ContactsContract.CommonDataKinds.Email.ADDRESS;

        return context.getContentResolver().query(uri, PROJECTION, null, null, sortOrder);
    }

    @Override
    protected void onStopLoading() {
        super.cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        super.onCanceled(data);
        // A result that arrives after cancellation is never shown, so it is closed here.
        onReleaseResources(data);

    }
    @Override
    protected void onReset() {
        super.onReset();
        super.onStopLoading();

        if (data != null) {
            onReleaseResources(data);
            data = null;
        }
    }

    @Override
    public void deliverResult(Cursor newCursor) {

        if(super.isReset() && newCursor != null)
            onReleaseResources(newCursor);

        Cursor oldCursor = data;
        data = newCursor;

        // The new cursor is delivered before the old one is closed, so the receiver never holds a
        // closed cursor while it swaps them.
        if(super.isStarted())
            super.deliverResult(newCursor);

        if(oldCursor != null)
            onReleaseResources(oldCursor);
    }

    protected void onReleaseResources(Object cursor){
        if(cursor != null)
            ((Cursor) cursor).close();
    }
}
