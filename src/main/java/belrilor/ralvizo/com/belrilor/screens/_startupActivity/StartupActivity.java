/*
 * Deprecated startup screen that only tracks a start mode, the ordinal of a StartMode value, taken
 * from the launch extras or the saved state and kept across recreation. Each resume also queries
 * the local users through the content provider and closes the cursor.
 */
package belrilor.ralvizo.com.belrilor.screens._startupActivity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import belrilor.ralvizo.com.belrilor.base.BaseApplication;
import belrilor.ralvizo.com.belrilor.core.database.DatabaseContentProvider;
import belrilor.ralvizo.com.belrilor.core.database.tObjects.TLocalUser;

@Deprecated
public class StartupActivity  extends AppCompatActivity {

    /**
     * One key serves both the intent extras and the saved instance state.
     */
    private static final String STARTUP_MODE_EXTRAS_KEY = "STARTUP_MODE_EXTRAS_KEY";

    /**
     * Defaults to LOGIN's ordinal, 0, when no extras arrive.
     */
    private int mode = StartMode.LOGIN.ordinal();

    /**
     * startupMode is a StartMode ordinal, for example 2 for PIN_CREATION.
     */
    public static void startActivity(Context context, int startupMode) {
        Intent intent = new Intent(context, StartupActivity.class);
        intent.putExtra(STARTUP_MODE_EXTRAS_KEY, startupMode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // getInt gives 0, which is LOGIN, when the key is absent.
            mode = bundle.getInt(STARTUP_MODE_EXTRAS_KEY);
        }

        // Read after the extras so that a restored value wins.
        if(savedInstanceState != null) {
            mode = savedInstanceState.getInt(STARTUP_MODE_EXTRAS_KEY);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt(STARTUP_MODE_EXTRAS_KEY, mode);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // the number of local users is queried but not used
        Cursor cursor = BaseApplication.getInstance().getContentResolver().query(DatabaseContentProvider.CONTENT_URI__GET_LOCAL_USERS, TLocalUser.projection, null, null, null);
        cursor.getCount();
        cursor.close();
    }

    enum StartMode {
        LOGIN, PIN_ENTER, PIN_CREATION
    }
}
