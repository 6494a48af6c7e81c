/*
 * Runs a four-digit PIN keypad and decides what happens once a PIN is complete. KeyboardController
 * sends key presses here through KeyboardKeyEvent, and each digit fills the first empty box of
 * four EditTexts. When all four are filled, the joined PIN goes to handler.isPinValid. On success,
 * mode 0 opens ContactListActivity with the handler's file name and finishes; any other mode only
 * finishes. On failure, a toast is shown and the boxes are cleared. A successful fingerprint
 * follows the same success route without a PIN check.
 */
package belrilor.ralvizo.com.belrilor.screens.pin.pinEnter;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvizo.shared.base.BaseFragment;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.ToastHelper;

import java.util.ArrayList;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.screens.contactList.ContactListActivity;
import belrilor.ralvizo.com.belrilor.screens.pin.keyboard.KeyboardController;
import belrilor.ralvizo.com.belrilor.screens.pin.keyboard.KeyboardKeyEvent;

public class PinEnterFragment extends BaseFragment<PinEnterFragment.State, PinEnterHandler, PinEnterFragment.ReferencedViews> implements KeyboardKeyEvent {

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected State initiateState() {
        return new State();
    }

    @Override
    protected int setFragmentLayout() {
        // Reuses the PIN creation layout. referenceViews hides its submit button, and modifyViews
        // hides the warning and sets the enter-PIN title.
        return R.layout.pin_creation__fragment_layout;
    }

    @Override
    protected ReferencedViews initiateReferencedViews() {
        return new ReferencedViews();
    }

    /**
     * Empties all four boxes, so the next digit lands in the first one again.
     */
    private void clearEnteredPin() {
        for (EditText et : referencedViews.pinEditTexts) {
            et.setText("");
        }
    }

    /**
     * True only when every box has text. This gates validation in OnNumberButtonPressed.
     */
    private boolean isPinFilledIn() {
        for (EditText et : referencedViews.pinEditTexts) {
            if (et.getText().toString().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the digit into the first empty box and stops. With boxes 1,2,empty,empty, pressing 7
     * fills the third box. When all boxes are full, the digit is dropped.
     */
    private void enterPinNumber(String number) {
        for (EditText et : referencedViews.pinEditTexts) {

            if (et.getText().toString().isEmpty()) {
                et.setText(number);
                break;
            }
        }
    }

    /**
     * Joins the boxes in list order, so boxes 1,2,3,4 give "1234".
     */
    private String getPIN() {
        String pin = "";
        for (EditText et : referencedViews.pinEditTexts) {
            pin = pin + et.getText().toString();
        }

        return pin;
    }

    @Override
    public void OnClearPressed() {
        clearEnteredPin();
    }

    @Override
    public void OnSuccessFingerprintAuth() {
        // Uses the same mode routing as a correct PIN: 0 goes to the contact list, anything else
        // only finishes.
        if (handler.getMode() == 0) {
            startActivityAfterLoginSuccess();
        } else {
            activity.finish();
        }
    }

    @Override
    public void OnNumberButtonPressed(String number) {
        enterPinNumber(number);

        // Validation runs only once the fourth digit is in, so a partial PIN is never checked.
        if (isPinFilledIn()) {

            if (handler.isPinValid(getPIN())) {
                if (handler.getMode() == 0) {
                    startActivityAfterLoginSuccess();
                } else {
                    activity.finish();
                }

            } else {
                // On a wrong PIN, clearing the boxes makes the user start again from the first
                // box.
                ToastHelper.showToast(R.string.pin_enter__pin_not_correct, activity);
                clearEnteredPin();
            }
        }
    }

    private void startActivityAfterLoginSuccess() {
        // Passes the handler's file name, which is null when the activity was launched without
        // one. Finishing afterwards takes the PIN screen out of the task.
        ContactListActivity.startActivity(activity, handler.getFileName(), false);

        activity.finish();
    }

    public final class State implements BaseState {

        @Override
        public void saveInstanceState(Bundle outState) {

        }

        @Override
        public void restoreInstanceState(Bundle savedInstanceState) {

        }
    }

    public final class ReferencedViews implements BaseReferencedViews {

        private ArrayList<EditText> pinEditTexts;
        private Button submitPinButton;
        private TextView warning;
        private ImageView logoImageView;
        private TextView titleTV;

        @Override
        public void referenceViews(View rootView) {

            // The order of adds sets the digit order that enterPinNumber fills and getPIN joins.
            pinEditTexts = new ArrayList<>();
            pinEditTexts.add((EditText) rootView.findViewById(R.id.fragment_pin_creation__pin_1));
            pinEditTexts.add((EditText) rootView.findViewById(R.id.fragment_pin_creation__pin_2));
            pinEditTexts.add((EditText) rootView.findViewById(R.id.fragment_pin_creation__pin_3));
            pinEditTexts.add((EditText) rootView.findViewById(R.id.fragment_pin_creation__pin_4));
            submitPinButton = (Button) rootView.findViewById(R.id.pin_creation_fragment__submit);
            warning = (TextView) rootView.findViewById(R.id.pin_creation_fragment__warning_text);

            View keyboardView = rootView.findViewById(R.id.keyboard);
            // Wires the keypad view to this fragment as its KeyboardKeyEvent listener. The
            // controller is not kept in a field.
            new KeyboardController(activity, keyboardView, PinEnterFragment.this);
            submitPinButton.setVisibility(View.GONE);
            titleTV = (TextView) rootView.findViewById(R.id.fragment_pin_creation__title_TV);
            logoImageView = (ImageView) rootView.findViewById(R.id.fragment_pin_creation__logo_IV);

        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

        }

        @Override
        public void modifyViews(Context context) {
            logoImageView.setVisibility(View.VISIBLE);
            warning.setVisibility(View.GONE);
            String title = getResources().getString(R.string.pin_enter__enter_pin);
            titleTV.setText(title);
        }

        @Override
        public void modifyFragments(Context context) {

        }
    }
}
