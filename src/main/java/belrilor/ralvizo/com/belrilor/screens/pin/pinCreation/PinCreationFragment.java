/*
 * Collects a four-digit PIN and hands it to a PinCreationHandler. referenceViews finds four
 * EditTexts and builds a KeyboardController with this fragment as its listener. Each digit press
 * fills the first empty box, and clear empties all four. modifyViews wraps the submit button in an
 * OnClickHelper in DISABLE mode. On submit, a fully filled PIN is joined and passed to
 * handler.savePin; otherwise a toast is shown and onActionDone is called, so the user can submit
 * again. onResume also calls onActionDone, which needs modifyViews to have assigned the helper
 * first.
 */
package belrilor.ralvizo.com.belrilor.screens.pin.pinCreation;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvizo.shared.base.BaseFragment;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.ToastHelper;
import com.ralvizo.shared.helpers.on_click_helpers.OnClickHelper;

import java.util.ArrayList;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.screens.pin.keyboard.KeyboardController;
import belrilor.ralvizo.com.belrilor.screens.pin.keyboard.KeyboardKeyEvent;

public class PinCreationFragment extends BaseFragment<PinCreationFragment.State, PinCreationHandler,
        PinCreationFragment.ReferencedViews> implements KeyboardKeyEvent {

    private OnClickHelper onSubmitButtonClick;

    /**
     * Calls onActionDone() on the submit button's OnClickHelper (DISABLE mode)
     * each time the fragment resumes.
     * This method enables submit buttonClick.
     */
    @Override
    public void onResume() {
        super.onResume();
        // onSubmitButtonClick is assigned only in modifyViews; if that has not run before the
        // first resume, this line throws NullPointerException.
        onSubmitButtonClick.onActionDone();
    }

    @Override
    protected PinCreationFragment.State initiateState() {
        return new PinCreationFragment.State();
    }

    @Override
    protected PinCreationFragment.ReferencedViews initiateReferencedViews() {
        return new PinCreationFragment.ReferencedViews();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * This method gets the String of the clicked key
     * and puts it in the first empty PIN EditText.
     *
     * @param clickedKey String which contains clicked button value.
     */
    @Override
    public void OnNumberButtonPressed(String clickedKey) {
        // clickedKey is the pressed button's tag text from KeyboardController; once all four boxes
        // hold a digit, further presses change nothing.
        referencedViews.enterPinNumber(clickedKey);
    }

    /**
     * This method clear every EditText.
     */
    @Override
    public void OnClearPressed() {
        // The next digit then lands in the first box again, because enterPinNumber looks for the
        // first empty one.
        referencedViews.clearEnteredPin();
    }

    /**
     * Not used here; required by {@link KeyboardKeyEvent}.
     */
    @Override
    public void OnSuccessFingerprintAuth() { }

    @Override
    protected int setFragmentLayout() {
        return R.layout.pin_creation__fragment_layout;
    }

    public final class State implements BaseState {
        @Override
        public void saveInstanceState(Bundle state) { }

        @Override
        public void restoreInstanceState(Bundle savedState) { }
    }

    public final class ReferencedViews implements BaseReferencedViews {

        /**
         * List order is the order digits are filled and joined, so it must match the on-screen
         * order.
         */
        private ArrayList<EditText> pinEditTexts;

        private Button submitPinButton;
        private ImageView logoImageView;

        @Override
        public void referenceFragments(FragmentManager fragmentManager) { }

        @Override
        public void modifyFragments(Context mContext) {}

        @Override
        public void referenceViews(View rootView) {
            pinEditTexts = new ArrayList<EditText>();

            // The casts assume these four ids are EditTexts in the fragment layout; a different
            // view type throws ClassCastException.
            pinEditTexts.add((EditText) rootView.findViewById(R.id.fragment_pin_creation__pin_1));
            pinEditTexts.add((EditText) rootView.findViewById(R.id.fragment_pin_creation__pin_2));
            pinEditTexts.add((EditText) rootView.findViewById(R.id.fragment_pin_creation__pin_3));
            pinEditTexts.add((EditText) rootView.findViewById(R.id.fragment_pin_creation__pin_4));

            View keyboardLayout = rootView.findViewById(R.id.keyboard);
            // The controller is not stored; the click listeners it sets keep it reachable. Its
            // fingerprint button is shown only when activity is a PinEnterActivity.
            new KeyboardController(activity, keyboardLayout , PinCreationFragment.this);

            this.submitPinButton = (Button) rootView.findViewById(R.id.pin_creation_fragment__submit);
            this.logoImageView = (ImageView) rootView.findViewById(R.id.fragment_pin_creation__logo_IV);

        }

        @Override
        public void modifyViews(Context context) {
            // The logo is removed from layout entirely, not just hidden.
            this.logoImageView.setVisibility(View.GONE);

            onSubmitButtonClick = new OnClickHelper(this.submitPinButton, OnClickHelper.ClickMode.DISABLE, null) {
                @Override
                public void executeAction() {
                    // The PIN is saved only when every box holds text; three digits, for example,
                    // take the else branch.
                    if(referencedViews.isPinFilledIn()) {
                        handler.savePin(getPIN());
                    } else {
                        ToastHelper.showToast(R.string.pin_creation__pin_not_entered, activity);
                        // In this branch nothing leaves the screen, so onActionDone is called
                        // here, letting the user submit again.
                        this.onActionDone();
                    }

                }
            };

        }

        /**
         * Clear every EditText with loop.
         */
        private void clearEnteredPin() {
            // Setting each to an empty string makes isPinFilledIn false and restarts entry at the
            // first box.
            for(EditText editText : pinEditTexts) {
                editText.setText("");
            }
        }

        /**
         * Check are every EditText filled or not.
         * @return boolean
         */
        private boolean isPinFilledIn() {
            for(EditText editText : pinEditTexts) {
                // One empty box is enough to return false; the loop stops at the first one found.
                if(editText.getText().toString().isEmpty()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Puts the given String in the first empty EditText.
         *
         * @param number String which contains clicked button value.
         */
        private void enterPinNumber(String number) {
            // Scans in list order and writes into the first empty box only, so digits fill left to
            // right.
            for(EditText editText : pinEditTexts) {
                if(editText.getText().toString().isEmpty()) {
                    editText.setText(number);
                    // Returns straight after one write, so one press fills at most one box.
                    return;
                }
            }
        }

        /**
         * Concat every EditText to one String.
         * @return String which contains PIN.
         */
        private String getPIN() {
            // Starts empty and appends each box in list order: boxes holding 4, 0, 7, 1 give
            // "4071".
            String PIN = "";
            for(EditText editText : pinEditTexts) {
                PIN += editText.getText().toString();
            }
            return PIN;
        }

    }
}
