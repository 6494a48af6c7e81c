/*
 * Fragment for the password form layout. It supplies password_faragment as its layout, and its
 * state and view hooks are all empty, so nothing is saved across recreation and no views are wired
 * here. Its handler type parameter is RegistrationHandler.
 */
package belrilor.ralvizo.com.belrilor.screens.passwords;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralvizo.shared.base.BaseFragment;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.screens.registration.RegistrationHandler;

/**
 * Fragment class
 */
public class PasswordFragment extends BaseFragment<
        PasswordFragment.State,
        RegistrationHandler,
        PasswordFragment.ReferencedViews> {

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
        return R.layout.password_faragment;
    }

    /**
     * Both bundle methods are empty, so the fragment keeps no state across recreation.
     */
    public final class State implements BaseState {

        //methods
        /**
         * Save fragment state
         * @param bundle
         */
        public void saveInstanceState(Bundle bundle) {

        }

        /**
         * Load  fragment sate
         * @param bundle
         */
        public void restoreInstanceState(Bundle bundle) {

        }

    }
    /**
     * All four view and fragment hooks are empty, so the layout is shown as inflated.
     */
    public final class ReferencedViews implements BaseReferencedViews {

        @Override
        public void referenceViews(View fragmentView) {

        }

        @Override
        public void modifyViews(Context applicationContext) {

        }

        @Override
        public void referenceFragments(FragmentManager supportFragmentManager) {

        }

        @Override
        public void modifyFragments(Context applicationContext) {

        }

    }
}
