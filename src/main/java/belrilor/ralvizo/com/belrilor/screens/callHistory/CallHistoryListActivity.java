/*
 * Shows the call-history screen on top of SCActivity, supplying its layout, toolbar, menu and
 * title through the set and enable overrides, and keeping a connection-error menu item in step
 * with server events. Deleting a call takes two steps: deleteCall stores the id in State and opens
 * a yes/no dialog, and onClick removes that id only for the positive button. Tapping a call starts
 * an outgoing ActiveCallActivity unless the error item is visible or the connection is slow, in
 * which case a dialog is shown instead. Leaving the screen marks every call as seen.
 */
package belrilor.ralvizo.com.belrilor.screens.callHistory;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ralvizo.chat.database.queries.QChatRoom;
import com.ralvizo.shared.base.BaseParameters;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.ConnectionHelper;
import com.ralvizo.shared.helpers.DialogHelper;
import com.ralvizo.shared.helpers.dialog_helper.DialogMC;
import com.ralvizo.shared.socketCommunicationObjects.DisconnectSocketObject;
import com.ralvizo.shared.socketCommunicationObjects.LoginResponse;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.base.SCActivity;
import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QCall;
import belrilor.ralvizo.com.belrilor.screens.activeCall.ActiveCallActivity;
import belrilor.ralvizo.com.belrilor.screens.activeCall.ActiveCallFragment;
import belrilor.ralvizo.com.belrilor.screens.login.LoginActivity;

@SuppressWarnings("FieldCanBeLocal")
public class CallHistoryListActivity
	extends SCActivity<CallHistoryListActivity.State, CallHistoryListActivity.Parameters, CallHistoryListActivity.Views>
	implements CallHistoryListHandler,DialogInterface.OnClickListener {


	/*
	 * 
	 * 
	 * Parameters, state and views classes
	 * 
	 * 
	*/

    class Parameters implements BaseParameters {
        @Override
        public void load(Bundle bundle) {
        }
    }

	class State implements BaseState {

		/**
		 * Bundle key under which the pending delete id survives recreation while the confirm
		 * dialog is open.
		 */
		private static final String INTERNAL_CALL_ID_TO_DELETE_BUNDLE_KEY = "INTERNAL_CALL_ID_TO_DELETE_BUNDLE_KEY";

		/**
		 * Internal id of the call witch we want to delete
		 */
		private Integer internalCallIdToDelete;




		@Override
		public void saveInstanceState(Bundle outState) {
			// internal id of the call witch we want to delete
			if (internalCallIdToDelete!=null) outState.putInt(INTERNAL_CALL_ID_TO_DELETE_BUNDLE_KEY, internalCallIdToDelete);
		}

		/**
		 * getInt returns 0 when the key is absent, so with no pending delete the id comes back as
		 * 0 rather than null.
		 */
		@Override
		public void restoreInstanceState(Bundle savedInstanceState) {
			// internal id of the call witch we want to delete
			internalCallIdToDelete = savedInstanceState.getInt(INTERNAL_CALL_ID_TO_DELETE_BUNDLE_KEY);
		}
	}

	class Views implements BaseReferencedViews{

		/**
		 * Menu item for clearing calls from bar
		 */
		private MenuItem clearCallsMenuItem;
		/**
		 * Visible while the server connection is down; onCallClicked reads its visibility to
		 * decide whether to start a call.
		 */
		private MenuItem connectionErrorMenuItem;


		@Override
		public void referenceViews(View view) {

			Menu menu = toolbar.getMenu();
			connectionErrorMenuItem = menu.findItem(R.id.contacts_menu__connect_alert);
			clearCallsMenuItem = menu.findItem(R.id.action_clear);
			
		}

		@Override
		public void modifyViews(Context context) {
			getBaseActivityLayout();
		}

		@Override
		public void referenceFragments(FragmentManager fragmentManager) {
			fragmentManager.findFragmentById(R.id.fragment_calls);
		}

		@Override
		public void modifyFragments(Context context) {
		}
	}





	/*
	 * 
	 * 
	 * Initialisation code
	 * 
	 * 
	*/

    @Override
    protected Parameters initiateParameters() {
        return new Parameters();
    }

    @Override
    protected State initiateState(Parameters params) {
        return new State();
    }

    @Override
    protected Views initiateReferencedViews() {
        return new Views();
    }

	@Override
	protected Integer setActivityLayout() {
		return R.layout.calls_history__activity_layout;
	}

	@Override
	protected Integer setDrawerId() {
		return null;
	}

	@Override
	protected void setDrawer(DrawerLayout drawerLayout){
	}

	@Override
	protected Integer setToolbarId() {
		return R.id.toolbar;
	}

	@Override
	protected String setActivityTitle() {
		return getResources().getString(R.string.call_history__title);
	}

	@Override
	protected boolean enableAddButton() {
		// The add button is off here, which is why the add-button setters below return null.
		return false;
	}

	/**
	 * Background color for the add button; none, as the add button is disabled here
	 *
	 * @return null
	 */
	@Override
	protected ColorStateList setAddButtonBackground() {
		return null;
	}

	@Override
	protected Integer setAddButtonContentDrawable() {
		return null;
	}

	@Override
	protected Integer setAddButtonContentDescription() {
		return null;
	}

	@Override
	protected Integer setMenuLayout() {
		return R.menu.menu_call_and_chat;
	}

	@Override
	protected boolean onMenuItemClickHandling(MenuItem item){

		int id = item.getItemId();
		if (id == R.id.action_clear){

			// Removes every stored call from the database.
			QCall.removeAllCalls();
			enableMenuItems();
            super.enableMenuItems();

		} else if (id == R.id.contacts_menu__connect_alert){
			showErrorConnectionDialog();
            super.enableMenuItems();
		}
		// Returns true for every item, including ids not handled above, so no click falls through.
		return true;
	}

	private void showSlowConnectionDialog(){
		//-- Create proper header for the dialog
		String header = getResources().getString(R.string.common__bad_connection_message_header);
		AlertDialog dialog = DialogHelper.createSimpleAlertDialog(this, getResources().getString(R.string.common__bad_connection_message_text), header, getResources().getString(R.string._ok));

		DialogMC.changeButtonsColors(dialog, R.color.colorPrimary, this);

		dialog.show();

	}

	/**
	 * The dialog is shown and a reconnect is requested right away, without waiting for the user to
	 * press the dialog's button.
	 */
	private void showErrorConnectionDialog(){
		//-- Create proper header for the dialog
		String header = getResources().getString(R.string.common__connection_error_message_header);
		AlertDialog dialog = DialogHelper.createSimpleAlertDialog(this, getResources().getString(R.string.common__connection_error_message_text), header, getResources().getString(R.string.common__connection_error_message_reconnect));

		DialogMC.changeButtonsColors(dialog, R.color.colorPrimary, this);

		dialog.show();

		SocketAndHTTPCommunicationManager.get().connect();


	}








	/*
	 *
	 *
	 * Callback methods
	 *
	 *
	 */

    public static void startActivity(Context context) {
        context.startActivity(
                new Intent(context, CallHistoryListActivity.class)
        );
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		// Checked only once, at creation; later connection changes arrive through the
		// onEventMainThread handlers.
		if (! SocketAndHTTPCommunicationManager.get().isConnected()){

			showConnectionErrorWarning();

		}

	}

    @Override
    protected void onApplicationMinimize() {
    }

    @Override
    protected void onApplicationMaximize() {
        // Coming back from the background sends the user through LoginActivity.
        LoginActivity.startActivity(this, 1);
    }


    @Override
	protected void onPause() {

		// Runs before super.onPause, so every call counts as seen whenever the screen is left.
		QCall.setAllCallsAsSeen();
		
		super.onPause();
	}

	@Override
	public void deleteCall(Integer callId){

		// store id to delete in state
		state.internalCallIdToDelete = callId;

		// The activity is the listener for both buttons, so the user's answer is handled in
		// onClick below.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		String header = getResources().getString(R.string.call_history__delete_call_question_header);
		String text = getResources().getString(R.string.call_history__delete_call_question_text);
		String positiveButton = getResources().getString(R.string._yes);
		String negativeButton = getResources().getString(R.string._no);
		AlertDialog alertDialog = alertDialogBuilder.setTitle(header).setMessage(text)
				.setPositiveButton(positiveButton, this)
				.setNegativeButton(negativeButton, this)
				.create();

		DialogMC.changeButtonsColors(alertDialog, R.color.colorPrimary, this);

		alertDialog.show();
	}


	@Override
	public void onCallClicked(Long remoteUserId) {


		Cursor chatRoomCursor;

		// Checks run in order: a known disconnect first, then connection speed, and only then the
		// chat-room lookup and call start.
		if (referencedViews.connectionErrorMenuItem.isVisible()){

            showErrorConnectionDialog();

        }else if (!ConnectionHelper.isConnectedFast(CallHistoryListActivity.this)) {

            showSlowConnectionDialog();

        } else {

			// The remote user id is passed as a string; the call is started with the chat room's
			// remote id from column chat_room__remote_id.
			chatRoomCursor = QChatRoom.getChatRoomByRemoteUser(String.valueOf(remoteUserId));

            ActiveCallActivity.startActivity(chatRoomCursor.getInt(chatRoomCursor.getColumnIndexOrThrow("chat_room__remote_id")), remoteUserId.intValue(),
                    ActiveCallFragment.CallType.OUTGOING, this);
        }

	}





	/*
	 * Methods for dialog
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		// The negative button does nothing, and the stored id stays in state.
		if (which == AlertDialog.BUTTON_POSITIVE) {
			QCall.removeCall(state.internalCallIdToDelete);
		}

	}


	/*
	 * Methods called on connection to server state change
	 */
	private void showConnectionErrorWarning() {
		referencedViews.connectionErrorMenuItem.setEnabled(true);
		referencedViews.connectionErrorMenuItem.setVisible(true);

	}

	private void hideConnectionErrorWarning() {
		referencedViews.connectionErrorMenuItem.setEnabled(false);
		referencedViews.connectionErrorMenuItem.setVisible(false);

	}


	/**
	 * Only a successful login hides the warning; a failed login leaves it showing.
	 */
	public void onEventMainThread(LoginResponse response){
		if(response.wasRequestSuccessFull()){
			hideConnectionErrorWarning();
		}
	}

	/**
	 * Every disconnect shows the warning, whatever was shown before.
	 */
	public void onEventMainThread(DisconnectSocketObject disconnectSocketObject){
		showConnectionErrorWarning();
	}
}
