/*
 * Fragment that only names its layout: State saves and restores nothing and every ReferencedViews
 * hook is empty, so view and lifecycle behaviour come from BaseFragment. Its handler type argument
 * is RegistrationHandler.
 */
package belrilor.ralvizo.com.belrilor.screens.secureStorage;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralvizo.shared.base.BaseFragment;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.screens.registration.RegistrationHandler;

public class SecureStorageFragment extends BaseFragment<SecureStorageFragment.State, RegistrationHandler, SecureStorageFragment.ReferencedViews> {

    @Override
    protected State initiateState() {
        return new State();
    }

    @Override
    protected ReferencedViews initiateReferencedViews() {
        return new ReferencedViews();
    }

    /**
     * Layout inflated for the fragment; no view in it is looked up or changed here.
     */
    @Override
    protected int setFragmentLayout() {
        return R.layout.secure_storage_fragment_layout;
    }

    /**
     * Only defers to BaseFragment; nothing is refreshed on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Empty, so this fragment adds nothing to a saved bundle.
     */
    public final class State implements BaseState {

        @Override
        public void saveInstanceState(Bundle bundle) {
        }

        @Override
        public void restoreInstanceState(Bundle bundle) {
        }
    }

    public final class ReferencedViews implements BaseReferencedViews {

        @Override
        public void referenceViews(View view) {

        }

        @Override
        public void modifyViews(Context context) {

        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

        }

        @Override
        public void modifyFragments(Context context) {

        }
    }
}
