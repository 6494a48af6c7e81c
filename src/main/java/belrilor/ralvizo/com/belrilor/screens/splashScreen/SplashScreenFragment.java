/*
 * Fragment that times the splash screen through a LoaderManager. modifyViews stores the
 * LoaderManager first. On each resume the fragment then starts or restarts
 * SplashScreenAsyncTaskLoader, which sleeps in the background. When the load finishes, the handler
 * (a SplashScreenHandler, the interface SplashScreenActivity implements) is told that the splash
 * time is over. splashLoader records whether a loader has already been made, so later resumes
 * restart it instead of reusing the old result.
 */
package belrilor.ralvizo.com.belrilor.screens.splashScreen;

import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;

import com.ralvizo.shared.base.BaseFragment;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;

import belrilor.ralvizo.com.belrilor.R;

public class SplashScreenFragment extends BaseFragment<SplashScreenFragment.State, SplashScreenHandler, SplashScreenFragment.ReferencedViews> implements LoaderManager.LoaderCallbacks {

    /**
     * Loader id. The same value is used to start the loader and to pick it out in every callback.
     */
    private static final int SPLASH_SCREEN_TIME_OUT_LOADER = 10;
    /**
     * Typed view of this fragment. The class implements the raw callbacks interface, so this field
     * gives the LoaderManager calls a typed argument.
     */
    private final LoaderManager.LoaderCallbacks<Object> loaderCallbacks = this;
    private LoaderManager loaderManager;
    /**
     * Set in onCreateLoader. Once it is non-null, onResume restarts the loader instead of
     * initialising it.
     */
    private Loader splashLoader;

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
        return R.layout.splash_screen__fragment_layout;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResume() {
        super.onResume();
        if (splashLoader != null) {
            // restartLoader drops the previous loader and its result, so each resume waits the
            // full delay again. forceLoad is needed because an AsyncTaskLoader does not begin
            // loadInBackground by itself.
            loaderManager.restartLoader(SPLASH_SCREEN_TIME_OUT_LOADER, null, loaderCallbacks).forceLoad();
        } else {
            // Depends on loaderManager already having been set by modifyViews; a null manager here
            // would throw.
            loaderManager.initLoader(SPLASH_SCREEN_TIME_OUT_LOADER, null, loaderCallbacks).forceLoad();
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        // Any id other than the splash id returns null.
        switch (id) {
            case SPLASH_SCREEN_TIME_OUT_LOADER:
                loader = new SplashScreenAsyncTaskLoader(activity);
                splashLoader = loader;
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case SPLASH_SCREEN_TIME_OUT_LOADER:
                // Reached after the loader's sleep ends, on the main thread, and hands navigation
                // to the handler.
                handler.onSplashScreenTimeFinished();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()) {
            case SPLASH_SCREEN_TIME_OUT_LOADER:
                loader.reset();
                break;
        }
    }

    public final class ReferencedViews implements BaseReferencedViews {

        @Override
        public void referenceViews(View windowView) {
        }

        @Override
        public void modifyViews(Context context) {
            // This is where loaderManager is set. onResume relies on it being ready before the
            // first resume.
            loaderManager = SplashScreenFragment.this.getLoaderManager();
        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

        }

        @Override
        public void modifyFragments(Context context) {

        }
    }

    public final class State implements BaseState {

        //region Restore and save state bundle
        public State() {
        }

        @Override
        public void restoreInstanceState(Bundle inState) {
        }

        @Override
        public void saveInstanceState(Bundle outState) {
        }
        //endregion
    }
}
