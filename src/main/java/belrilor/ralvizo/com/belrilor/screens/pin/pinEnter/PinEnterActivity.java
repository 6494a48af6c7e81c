/*
 * Hosts the PIN entry screen and acts as its PinEnterHandler. A caller launches it through one of
 * the static startActivity helpers, which put the registered PIN, a mode and optionally a file
 * name into intent extras. Parameters.load reads those extras and State copies them. The handler
 * getters and isPinValid then answer the fragment from that State. The base-class hooks for
 * toolbar, drawer, title, menu and add button all return null or false, and back press is reported
 * as not enabled.
 */
package belrilor.ralvizo.com.belrilor.screens.pin.pinEnter;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.ralvizo.shared.base.BaseParameters;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.base.SCActivity;

public class PinEnterActivity extends SCActivity<PinEnterActivity.State, PinEnterActivity.Parameters, PinEnterActivity.ReferencedViews> implements PinEnterHandler  {

    /**
     * Launches without a file name. The FILE_PATH extra is absent, so Bundle.getString yields null
     * in Parameters.load and getFileName later returns null.
     */
    public static void startActivity(Context context, String registeredUserPin, int mode) {
        Intent intent = new Intent(context, PinEnterActivity.class);
        intent.putExtra(Parameters.REGISTERED_USER_PIN_EXTRAS_KEY, registeredUserPin);
        intent.putExtra(Parameters.MODE_EXTRAS_KEY, mode);

        context.startActivity(intent);

    }

    /**
     * Same launch, but also passes a file name. It travels from Parameters.filePath to
     * State.fileName and, after a successful entry in mode 0, on to ContactListActivity.
     */
    public static void startActivity(Context context, String fileName, String registeredUserPin, int mode) {
        Intent intent = new Intent(context, PinEnterActivity.class);
        intent.putExtra(Parameters.FILE_PATH__EXTRAS_KEY, fileName);
        intent.putExtra(Parameters.REGISTERED_USER_PIN_EXTRAS_KEY, registeredUserPin);
        intent.putExtra(Parameters.MODE_EXTRAS_KEY, mode);

        context.startActivity(intent);

    }

    /**
     * Mode comes from the MODE extra. The fragment treats 0 as going on to the contact list and
     * any other value as only closing this screen.
     */
    @Override
    public int getMode() {
        return state.mode;
    }

    @Override
    public String getFileName() {
        return state.fileName;
    }

    /**
     * Read from the CHAT_ROOM_TO_OPEN extra, which neither startActivity helper here sets, so
     * launches through them give null.
     */
    @Override
    public String getChatRoomId() {
        return state.chatRoomToOpen;
    }

    /**
     * Reports back press as not enabled to the base class.
     */
    @Override
    protected boolean isBackPressEnabled() {
        return false;
    }

    @Override
    protected void onApplicationMinimize() {

    }

    @Override
    protected void onApplicationMaximize() {

    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected Parameters initiateParameters() {
        return new Parameters();
    }

    @Override
    protected State initiateState(Parameters parameters) {
        return new State(parameters);
    }

    @Override
    protected ReferencedViews initiateReferencedViews() {
        return new ReferencedViews();
    }

    @Override
    protected Integer setActivityLayout() {
        return R.layout.pin_enter__activity_layout;
    }

    @Override
    protected Integer setToolbarId() {
        return null;
    }

    @Override
    protected Integer setDrawerId() {
        return null;
    }

    @Override
    protected void setDrawer(DrawerLayout drawerLayout) {

    }

    @Override
    protected String setActivityTitle() {
        return null;
    }

    @Override
    protected Integer setMenuLayout() {
        return null;
    }

    @Override
    protected boolean onMenuItemClickHandling(MenuItem item) {
        return false;
    }

    @Override
    protected boolean enableAddButton() {
        return false;
    }

    @Override
    protected ColorStateList setAddButtonBackground() {
        return null;
    }

    @Override
    protected Integer setAddButtonContentDescription() {
        return null;
    }

    @Override
    protected Integer setAddButtonContentDrawable() {
        return null;
    }

    /**
     * Lets the fragment close this screen through the handler instead of calling finish on the
     * activity directly.
     */
    @Override
    public void finishActivity() {
        finish();
    }

    /**
     * Compares as integers, not strings: both sides go through Integer.parseInt, so leading zeros
     * are ignored. For example, entered 0042 and stored 42 both become 42 and match. A stored or
     * entered value that is null or not all digits makes parseInt throw NumberFormatException
     * instead of returning false.
     */
    @Override
    public boolean isPinValid(String pin) {
        Integer registeredPin = Integer.parseInt(state.userPin);
        Integer enteredPin = Integer.valueOf(Integer.parseInt(pin));

        if (enteredPin.equals(registeredPin)) {
            return true;
        }
        return false;
    }

    /**
     * Per-instance copy of the launch values that the handler getters read. It is built once from
     * Parameters in initiateState.
     */
    public final class State implements BaseState {

        public static final String REGISTERED_USER_PIN_BUNDLE_KEY = "REGISTERED_USER_PIN_BUNDLE_KEY";
        private static final String CHAT_ROOM_TO_OPEN__BUNDLE_KEY = "CHAT_ROOM_TO_OPEN__BUNDLE_KEY";
        public static final String FILE_NAME__BUNDLE_KEY = "FILE_NAME__BUNDLE_KEY";
        public static final String MODE_BUNDLE_KEY = "MODE_BUNDLE_KEY";

        private String fileName;
        private String chatRoomToOpen;
        private String userPin = null;
        private int mode = 0;

        /**
         * Takes every field straight from Parameters, so State starts out equal to the intent
         * extras.
         */
        public State(Parameters parameters) {
            userPin = parameters.userPin;
            mode = parameters.mode;
            fileName = parameters.filePath;
            chatRoomToOpen = parameters.chatRoomToOpen;
        }

        @Override
        public void saveInstanceState(Bundle outState) {

           // The file name is written only when non-null and the chat room only when non-empty, so
           // absent values leave their keys out of the bundle.
           if(fileName != null) {
               outState.putString(FILE_NAME__BUNDLE_KEY, fileName);
           }
           if(!TextUtils.isEmpty(chatRoomToOpen)) {
               outState.putString(CHAT_ROOM_TO_OPEN__BUNDLE_KEY, chatRoomToOpen);
           }

            outState.putString(REGISTERED_USER_PIN_BUNDLE_KEY, userPin);
            outState.putString(MODE_BUNDLE_KEY, userPin);
        }

        @Override
        public void restoreInstanceState(Bundle savedInstanceState) {
            savedInstanceState.putString(REGISTERED_USER_PIN_BUNDLE_KEY, userPin);
            fileName = savedInstanceState.getString(FILE_NAME__BUNDLE_KEY);
            chatRoomToOpen = (String) savedInstanceState.getSerializable(CHAT_ROOM_TO_OPEN__BUNDLE_KEY);
        }
    }

    /**
     * Reads the launch extras. A missing MODE extra leaves mode at 0 because Bundle.getInt
     * defaults to 0, and missing string extras come back null.
     */
    public final class Parameters implements BaseParameters {

        public static final String REGISTERED_USER_PIN_EXTRAS_KEY = "REGISTERED_USER_PIN_EXTRAS_KEY";
        public static final String MODE_EXTRAS_KEY = "MODE_EXTRAS_KEY";

        private static final String FILE_PATH__EXTRAS_KEY = "FILE_PATH__EXTRAS_KEY";
        private static final String CHAT_ROOM_TO_OPEN__EXTRAS_KEY = "CHAT_ROOM_TO_OPEN__EXTRAS_KEY";

        private String userPin = null;
        private int mode = 0;
        private String filePath;
        private String chatRoomToOpen;

        @Override
        public void load(Bundle extras) {

            userPin = extras.getString(REGISTERED_USER_PIN_EXTRAS_KEY);
            mode = extras.getInt(MODE_EXTRAS_KEY);
            filePath = extras.getString(FILE_PATH__EXTRAS_KEY);
            chatRoomToOpen = extras.getString(CHAT_ROOM_TO_OPEN__EXTRAS_KEY);

        }
    }

    /**
     * Nothing is referenced or changed at activity level. The PIN boxes and keypad are handled in
     * PinEnterFragment.
     */
    public final class ReferencedViews implements BaseReferencedViews {

        @Override
        public void referenceViews(View topView) {

        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

        }

        @Override
        public void modifyViews(Context context) {

        }

        @Override
        public void modifyFragments(Context context) {

        }
    }
}
