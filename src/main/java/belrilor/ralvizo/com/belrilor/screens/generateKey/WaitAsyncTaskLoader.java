/*
 * Background loader that only sleeps five seconds and returns a new Object; an interrupt cuts the
 * sleep short but still yields a result.
 */
package belrilor.ralvizo.com.belrilor.screens.generateKey;

import android.content.AsyncTaskLoader;
import android.content.Context;

public class WaitAsyncTaskLoader extends AsyncTaskLoader<Object> {

    Object object;

    public WaitAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        try {
            Thread.sleep(5 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return new Object();
    }

}
