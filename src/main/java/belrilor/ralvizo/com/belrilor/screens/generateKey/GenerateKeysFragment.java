/*
 * Drives the key screen through two loaders in the fragment's LoaderManager. modifyViews shows the
 * matching text, starts the lock animation and, unless state says the keys were already made,
 * force-loads GenerateKeysAsyncTaskLoader. Its result goes into state.keyIsGenerated, the text
 * flips, and WaitAsyncTaskLoader is force-loaded. When that five-second wait ends,
 * handler.onGenerateKeyFinish passes control to the host. keyIsGenerated survives recreation
 * through the instance bundle, so a recreated fragment goes straight to the wait.
 */
package belrilor.ralvizo.com.belrilor.screens.generateKey;

import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvizo.shared.base.BaseFragment;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.base.BaseApplication;

public class GenerateKeysFragment extends BaseFragment< GenerateKeysFragment.State, GenerateKeysHandler,
        GenerateKeysFragment.ReferencedViews> implements android.app.LoaderManager.LoaderCallbacks {

    /**
     * The two ids only need to differ from each other; onCreateLoader and onLoadFinished switch on
     * them.
     */
    private static final int GENERATE_KEY_LOADER_ID = 10;
    private static final int WAIT_KEY_LOADER_ID = 11;
    /**
     * The fragment implements the raw LoaderCallbacks type; this field holds it as
     * LoaderCallbacks<Object> for the initLoader calls.
     */
    private final LoaderManager.LoaderCallbacks<Object> loaderCallbacks = this;
    /**
     * Assigned in modifyViews before any loader starts; the private onGenerateKeyFinish depends on
     * it being set.
     */
    private LoaderManager loaderManager;

    @Override
    public void onResume() {
        super.onResume();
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
        return R.layout.generate_pin__fragment_layout;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The generation loader gets the application instance, the wait loader gets the host
        // activity; an unknown id returns null.
        AsyncTaskLoader loader = null;

        switch (id){
            case GENERATE_KEY_LOADER_ID:
                loader = new GenerateKeysAsyncTaskLoader(BaseApplication.getInstance());
                break;
            case WAIT_KEY_LOADER_ID:
                loader = new WaitAsyncTaskLoader(activity);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()){
            case GENERATE_KEY_LOADER_ID:
               // Any result but Boolean.TRUE, including null, records false, yet the flow still
               // goes on to the wait.
               state.keyIsGenerated = Boolean.TRUE.equals(data);
                onGenerateKeyFinish();
                break;
            case WAIT_KEY_LOADER_ID:
                // The wait is over, so control passes to the host through the handler.
                handler.onGenerateKeyFinish();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // No loader data is kept, so a reset needs no cleanup in either case.
        switch (loader.getId()){
            case GENERATE_KEY_LOADER_ID:
                break;
            case WAIT_KEY_LOADER_ID:
                break;
        }
    }

    public final class ReferencedViews implements BaseReferencedViews {

        private TextView generateKeyTextView;
        private TextView keyIsGeneratedTextView;
        private ImageView lockAnimationImageView;
        private AnimationDrawable lockAnimationAnimationDrawable;

        @Override
        public void referenceViews(View rootView) {
            generateKeyTextView = (TextView) rootView.findViewById(R.id.generate_pin_fragment__generate_key_TV);
            keyIsGeneratedTextView = (TextView) rootView.findViewById(R.id.generate_pin_fragment__key_is_generated_TV);
            lockAnimationImageView = (ImageView) rootView.findViewById(R.id.generate_pin_fragment__generate_key_lock_animation_TV);
            // The image's drawable must be an AnimationDrawable, or this cast throws
            // ClassCastException.
            lockAnimationAnimationDrawable = (AnimationDrawable)lockAnimationImageView.getDrawable();
        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

        }

        @Override
        public void modifyViews(Context context) {
            // Runs first so that a restored true flag shows the generated text before any loader
            // starts.
            refreshLayout();

            // initialize loader
            loaderManager = getLoaderManager();
            // forceLoad is required because these loaders do not override onStartLoading. It also
            // starts a fresh load when initLoader returns an existing loader with this id, so a
            // screen recreated after the keys were generated only goes on with the wait.
            if (state.keyIsGenerated) {
                onGenerateKeyFinish();
            } else {
                loaderManager.initLoader(GENERATE_KEY_LOADER_ID, null, loaderCallbacks).forceLoad();
            }

            // make the animation start
            lockAnimationAnimationDrawable.start();
        }

        @Override
        public void modifyFragments(Context context) {

        }
    }

    public final class State implements BaseState {

        private static final String KEY_IS_GENERATED_BUNDLE_KEY = "KEY_IS_GENERATED_BUNDLE_KEY";
        /**
         * Boxed Boolean, set to false in the constructor and only assigned primitive values later,
         * so unboxing it in modifyViews and refreshLayout never meets null.
         */
        private Boolean keyIsGenerated;

        public State(){
            keyIsGenerated = false;
        }

        /**
         * called when we rotate the phone
         */
        @Override
        public void saveInstanceState(Bundle outState) {
            outState.putBoolean(KEY_IS_GENERATED_BUNDLE_KEY, keyIsGenerated);
        }

        /**
         * called when a rotation of the screen occurs
         */
        @Override
        public void restoreInstanceState(Bundle savedInstanceState) {
            // getBoolean returns false when the key is missing, the same default as the
            // constructor.
            keyIsGenerated = savedInstanceState.getBoolean(KEY_IS_GENERATED_BUNDLE_KEY);
        }
    }


    /**
     * Exactly one of the two texts is visible, chosen by keyIsGenerated.
     */
    private void refreshLayout(){
        if (!state.keyIsGenerated){
            referencedViews.generateKeyTextView.setVisibility(View.VISIBLE);
            referencedViews.keyIsGeneratedTextView.setVisibility(View.GONE);
        } else {
            referencedViews.generateKeyTextView.setVisibility(View.GONE);
            referencedViews.keyIsGeneratedTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shares the handler method's name but is private: it only updates the texts and starts the
     * wait, and the handler is called when that wait ends.
     */
    private void onGenerateKeyFinish(){
        refreshLayout();
        // initialize loader
        loaderManager.initLoader(WAIT_KEY_LOADER_ID, null, loaderCallbacks).forceLoad();
    }
}
