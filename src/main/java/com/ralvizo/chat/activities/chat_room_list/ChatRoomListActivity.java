/*
 * Shows the chat rooms through a ChatRoomAdapter. Its cursor comes from a CursorLoader on the
 * rooms-with-user content URI: onLoadFinished swaps the cursor in and onLoaderReset drops it.
 * initiateParameters, initiateState and initiateReferencedViews give the base SCChatActivity three
 * objects: Parameters read from the launch extras, a State built from them, and the Views, whose
 * list listeners call openChatRoom and askToDeleteChatRoom. State holds the communication object,
 * the device id, the pending file path and the room awaiting delete confirmation, and it saves and
 * restores them across recreation. The connection warning menu item is shown by the offline check
 * in onCreate and by DisconnectSocketObject, and hidden by a successful LoginResponse.
 */
package com.ralvizo.chat.activities.chat_room_list;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvizo.chat.R;
import com.ralvizo.chat.activities.base.SCChatActivity;
import com.ralvizo.chat.activities.chat.ChatActivity;
import com.ralvizo.chat.activities.chat_custom.InterModuleCommunication;
import com.ralvizo.chat.activities.chat_room_list_custom.ChatRoomAdapter;
import com.ralvizo.chat.database.DatabaseContentProvider;
import com.ralvizo.chat.database.queries.QChatMessage;
import com.ralvizo.chat.database.queries.QChatRoom;
import com.ralvizo.chat.database.queries.QChatRoomUser;
import com.ralvizo.chat.database.queries.QChatUser;
import com.ralvizo.chat.database.tables.TChatRoom;
import com.ralvizo.chat.database.tables.TChatUser;
import com.ralvizo.shared.base.BaseParameters;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.DialogHelper;
import com.ralvizo.shared.helpers.dialog_helper.DialogMC;
import com.ralvizo.shared.socketCommunicationObjects.DisconnectSocketObject;
import com.ralvizo.shared.socketCommunicationObjects.LoginResponse;

/**
 * Lists the local chat rooms, newest message first. A tap opens the room's chat, handing on the
 * shared file when the list was started with one; a long press asks, then asks the server to
 * delete the room.
 */
public class ChatRoomListActivity extends SCChatActivity<ChatRoomListActivity.State, ChatRoomListActivity.Parameters,
		ChatRoomListActivity.Views> implements LoaderManager.LoaderCallbacks<Cursor>, DialogInterface.OnClickListener {

	/**
	 * Identifies the rooms loader within this activity's LoaderManager. On recreation, initLoader
	 * with the same id reconnects to the existing loader instead of starting a new query.
	 */
	private static final int CHAT_ROOMS_LOADER_ID = 1;

	/**
	 * The communication object is cast to Parcelable, so it must implement Parcelable or the cast
	 * throws.
	 */
	public static void startActivity(Context context, InterModuleCommunication interModuleCommunication, String serverChatDeviceUUID) {
		// No file path extra is written here, so Parameters.load reads null for it and an opened
		// room sends no file.
		Intent intent = new Intent(context, ChatRoomListActivity.class);
		intent.putExtra(Parameters.INTER_MODULE_COMMUNICATION_EXTRAS_KEY, (Parcelable) interModuleCommunication);
		intent.putExtra(Parameters.SERVER_CHAT_DEVICE_UUID_EXTRAS_KEY, serverChatDeviceUUID);
		context.startActivity(intent);
	}

	/**
	 * Same as the overload above, plus a file path that the first room opened sends.
	 */
	public static void startActivity(Context context, InterModuleCommunication interModuleCommunication,
									 String selectedFileName, String serverChatDeviceUUID) {
		Intent intent = new Intent(context, ChatRoomListActivity.class);
		intent.putExtra(Parameters.INTER_MODULE_COMMUNICATION_EXTRAS_KEY, (Parcelable) interModuleCommunication);
		intent.putExtra(Parameters.SERVER_CHAT_DEVICE_UUID_EXTRAS_KEY, serverChatDeviceUUID);
		intent.putExtra(Parameters.FILE_PATH__EXTRAS_KEY, selectedFileName);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base onCreate must run first, because state and the menu item held by the views are
		// read right after it.
		super.onCreate(savedInstanceState);

		// Opening while offline shows the warning menu item until a successful LoginResponse.
		if (!state.interModuleCommunication.isConnected()) {
			showConnectionErrorWarning();
		}
	}

	@Override
	protected void initializeLoaders(LoaderManager loaderManager) {
		loaderManager.initLoader(CHAT_ROOMS_LOADER_ID, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// No projection, selection or sort order is passed, so the content provider behind this
		// URI decides the columns and the row order.
		return new CursorLoader(this, DatabaseContentProvider.CONTENT_URI__CHAT_ROOM__GET_ALL_WITH_USER, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor, unlike changeCursor, does not close the old cursor. The loader owns the
		// cursors it delivers and closes them itself.
		referencedViews.chatRoomAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the cursor here keeps the adapter from reading one that the loader is about to
		// close.
		referencedViews.chatRoomAdapter.swapCursor(null);
	}

	/**
	 * Opens the room like the contact list does: the local user's remote id and the other
	 * participant's name come from the chat users. The shared file goes only to the first room
	 * opened.
	 */
	private void openChatRoom(long chatRoomRemoteId) {
		// Stays null when there is no local chat user, and the chat is then opened with a null id.
		Long chatLocalUserRemoteId = null;
		Cursor localChatUser = QChatUser.getLocalChatUser();
		if (localChatUser.getCount() > 0) {
			chatLocalUserRemoteId = localChatUser.getLong(localChatUser.getColumnIndex(TChatUser.CHAT_USER__REMOTE_ID));
		}
		// The cursor is closed whether or not a row was found.
		localChatUser.close();

		// The long remote id is narrowed to int for this lookup, matching how the adapter reads
		// the id.
		String chatRoomName = QChatUser.getChatUserNameForChatRoom((int) chatRoomRemoteId);

		if (state.fileName != null) {
			ChatActivity.startActivity(this, chatRoomRemoteId, chatLocalUserRemoteId, chatRoomName,
					state.interModuleCommunication, state.fileName, state.deviceUUID);
			// Clearing the path after the first launch keeps later taps from sending the same file
			// again. State then also stops saving it, since it writes the path only while it is
			// non-null.
			state.fileName = null;
		} else {
			ChatActivity.startActivity(this, chatRoomRemoteId, chatLocalUserRemoteId, chatRoomName,
					state.interModuleCommunication, state.deviceUUID);
		}
	}

	/**
	 * Only asks; onClick sends the deletion. The server tells only the other members, so onClick
	 * also removes the room here, as removing a contact does.
	 */
	private void askToDeleteChatRoom(long chatRoomRemoteId) {
		// The id is kept in State rather than inside the dialog, so onClick can read it and it is
		// saved across recreation.
		state.chatRoomToDeleteRemoteId = chatRoomRemoteId;
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.chat_room_list__delete_chat_room_question_header))
				.setMessage(getResources().getString(R.string.chat_room_list__delete_chat_room_question_text))
				.setPositiveButton(getResources().getString(R.string._yes), this)
				.setNegativeButton(getResources().getString(R.string._no), this)
				.create();
		// The buttons are recoloured before show, on the created dialog.
		DialogMC.changeButtonsColors(dialog, R.color.colorPrimary, this);
		dialog.show();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// Both dialog buttons lead here. Only the positive button acts, and the null check covers
		// a click when no room is pending.
		if (which == DialogInterface.BUTTON_POSITIVE && state.chatRoomToDeleteRemoteId != null) {
			// Example: confirming room 42 sends the server a delete request for 42. It then
			// removes that room's messages, the room row and its user mappings from the local
			// database, in that order.
			state.interModuleCommunication.sendDeleteChatRoomRequest(state.chatRoomToDeleteRemoteId.intValue());
			QChatMessage.deleteAllMessagesForRoom(state.chatRoomToDeleteRemoteId);
			QChatRoom.deleteChatRoomByRemoteId(state.chatRoomToDeleteRemoteId);
			QChatRoomUser.deleteChatRoomUserByChatRoomId(state.chatRoomToDeleteRemoteId);
		}
	}

	@Override
	protected void onApplicationMinimize() {

	}

	@Override
	protected void onApplicationMaximize() {
		// As in the chat screen, coming back from the background goes through the startup
		// activity.
		state.interModuleCommunication.startStartupActivity(this);
	}

	@Override
	protected Parameters initiateParameters() {
		// Parameters is built empty here; its values come from its load method reading the launch
		// extras.
		return new Parameters();
	}

	@Override
	protected State initiateState(Parameters parameters) {
		return new State(parameters);
	}

	@Override
	protected Views initiateReferencedViews() {
		return new Views();
	}

	@Override
	protected Integer setActivityLayout() {
		return R.layout.chat_room_list__activity_layout;
	}

	@Override
	protected Integer setToolbarId() {
		return R.id.toolbar;
	}

	@Override
	protected void setDrawer(DrawerLayout drawerLayout) {

	}

	@Override
	protected Integer setDrawerId() {
		// No drawer id is given, and setDrawer does nothing with the layout it receives.
		return null;
	}

	@Override
	protected String setActivityTitle() {
		return getResources().getString(R.string.chat_room_list__title);
	}

	/**
	 * This screen has no add button: enableAddButton returns false and its drawable, description
	 * and background are all null.
	 */
	@Override
	protected Integer setAddButtonContentDrawable() {
		return null;
	}

	@Override
	protected Integer setAddButtonContentDescription() {
		return null;
	}

	@Override
	protected ColorStateList setAddButtonBackground() {
		return null;
	}

	@Override
	protected boolean enableAddButton() {
		return false;
	}

	@Override
	protected Integer setMenuLayout() {
		// This menu resource supplies the connection warning item that Views.referenceViews finds
		// by id.
		return R.menu.common__network_status_menu;
	}

	/**
	 * The only item is the connection warning: it shows the dialog and starts a reconnect.
	 */
	@Override
	protected boolean onMenuItemClickHandling(MenuItem menuItem) {
		String connectionErrorMessageHeader = getResources().getString(R.string.common__connection_error_message_header);
		String connectionErrorMessageText = getResources().getString(R.string.common__connection_error_message_text);
		String connectionErrorMessageReconnect = getResources().getString(R.string.common__connection_error_message_reconnect);

		// The dialog is shown and the reconnect is started at once; the reconnect does not wait
		// for a dialog button.
		AlertDialog alert = DialogHelper.createSimpleAlertDialog(this, connectionErrorMessageText, connectionErrorMessageHeader, connectionErrorMessageReconnect);
		DialogMC.changeButtonsColors(alert, R.color.colorPrimary, this);
		alert.show();

		state.interModuleCommunication.tryToReconnect(this);
		// Menu items are re-enabled through the base class. The warning item stays visible until a
		// successful LoginResponse hides it.
		super.enableMenuItems();
		return true;
	}

	@Override
	public InterModuleCommunication getServerCommunication() {
		// Hands the base class the same communication object that State keeps and restores.
		return state.interModuleCommunication;
	}

	private void showConnectionErrorWarning() {
		referencedViews.connectionErrorMenuItem.setEnabled(true);
		referencedViews.connectionErrorMenuItem.setVisible(true);
	}

	private void hideConnectionErrorWarning() {
		referencedViews.connectionErrorMenuItem.setEnabled(false);
		referencedViews.connectionErrorMenuItem.setVisible(false);
	}

	/**
	 * A failed login leaves the warning as it is; only a successful one hides it.
	 */
	public void onEventMainThread(LoginResponse loginResponse) {
		if (loginResponse.wasRequestSuccessFull()) {
			hideConnectionErrorWarning();
		}
	}

	/**
	 * Any disconnect event shows the warning again, whatever the state was before.
	 */
	public void onEventMainThread(DisconnectSocketObject disconnectSocketObject) {
		showConnectionErrorWarning();
	}

	/**
	 * Holds the screen's data and carries it across recreation through the bundle keys below.
	 */
	class State implements BaseState {

		/**
		 * Each key stores one State field. The communication object is written as a Parcelable, so
		 * the same Parcelable requirement as in startActivity applies.
		 */
		static final String SERVER_CHAT_REQUESTS_BUNDLE_KEY = "SERVER_CHAT_REQUESTS_BUNDLE_KEY";
		static final String SERVER_CHAT_DEVICE_UUID_BUNDLE_KEY = "SERVER_CHAT_DEVICE_UUID_BUNDLE_KEY";
		static final String FILE_NAME__BUNDLE_KEY = "FILE_NAME__BUNDLE_KEY";
		static final String CHAT_ROOM_TO_DELETE_REMOTE_ID_BUNDLE_KEY = "CHAT_ROOM_TO_DELETE_REMOTE_ID_BUNDLE_KEY";

		InterModuleCommunication interModuleCommunication;
		String deviceUUID;
		String fileName;
		/**
		 * Null means no deletion is pending. It is set by a long press and read by onClick.
		 */
		Long chatRoomToDeleteRemoteId;

		/**
		 * The initial values come from the launch Parameters, and restoreInstanceState replaces
		 * all of them after recreation.
		 */
		public State(Parameters parameters) {
			this.interModuleCommunication = parameters.interModuleCommunication;
			this.deviceUUID = parameters.deviceUUID;
			this.fileName = parameters.filePath;
		}

		@Override
		public void saveInstanceState(Bundle outState) {
			outState.putParcelable(SERVER_CHAT_REQUESTS_BUNDLE_KEY, (Parcelable) interModuleCommunication);
			outState.putString(SERVER_CHAT_DEVICE_UUID_BUNDLE_KEY, deviceUUID);

			// Null values are not written, so after a restore they read back as null.
			if (fileName != null) {
				outState.putString(FILE_NAME__BUNDLE_KEY, fileName);
			}

			if (chatRoomToDeleteRemoteId != null) {
				outState.putLong(CHAT_ROOM_TO_DELETE_REMOTE_ID_BUNDLE_KEY, chatRoomToDeleteRemoteId);
			}
		}

		@Override
		public void restoreInstanceState(Bundle savedInstanceState) {
			interModuleCommunication = (InterModuleCommunication) savedInstanceState.getParcelable(SERVER_CHAT_REQUESTS_BUNDLE_KEY);
			deviceUUID = savedInstanceState.getString(SERVER_CHAT_DEVICE_UUID_BUNDLE_KEY);
			fileName = savedInstanceState.getString(FILE_NAME__BUNDLE_KEY);
			// containsKey guards this read, because getLong on a missing key returns 0, which
			// would turn no pending room into room 0.
			if (savedInstanceState.containsKey(CHAT_ROOM_TO_DELETE_REMOTE_ID_BUNDLE_KEY)) {
				chatRoomToDeleteRemoteId = savedInstanceState.getLong(CHAT_ROOM_TO_DELETE_REMOTE_ID_BUNDLE_KEY);
			}
		}
	}

	/**
	 * Reads the launch extras written by startActivity.
	 */
	class Parameters implements BaseParameters {

		static final String INTER_MODULE_COMMUNICATION_EXTRAS_KEY = "INTER_MODULE_COMMUNICATION_EXTRAS_KEY";
		static final String SERVER_CHAT_DEVICE_UUID_EXTRAS_KEY = "SERVER_CHAT_DEVICE_UUID_EXTRAS_KEY";
		static final String FILE_PATH__EXTRAS_KEY = "FILE_PATH__EXTRAS_KEY";

		/**
		 * These stay null until load runs, and a missing extra also reads back as null.
		 */
		InterModuleCommunication interModuleCommunication = null;
		String deviceUUID = null;
		String filePath = null;

		@Override
		public void load(Bundle parameters) {
			interModuleCommunication = (InterModuleCommunication) parameters.getParcelable(INTER_MODULE_COMMUNICATION_EXTRAS_KEY);
			deviceUUID = parameters.getString(SERVER_CHAT_DEVICE_UUID_EXTRAS_KEY);
			filePath = parameters.getString(FILE_PATH__EXTRAS_KEY);
		}
	}

	class Views implements BaseReferencedViews {

		/**
		 * The menu item comes from the toolbar menu and the list from the layout. The adapter is
		 * created in modifyViews, so the list and adapter are null until then.
		 */
		private MenuItem connectionErrorMenuItem;
		private ListView chatRoomsListView;
		private ChatRoomAdapter chatRoomAdapter;

		@Override
		public void referenceViews(View view) {
			// The warning item is looked up in the toolbar's menu, not in the layout view.
			connectionErrorMenuItem = toolbar.getMenu().findItem(R.id.contacts_menu__connect_alert);
			chatRoomsListView = (ListView) view.findViewById(R.id.chat_room_list__activity__rooms_LV);
		}

		@Override
		public void modifyViews(Context context) {
			// The adapter starts with no cursor and flags 0, so it neither requeries nor observes
			// content on its own. onLoadFinished supplies its rows.
			chatRoomAdapter = new ChatRoomAdapter(context, null, 0);
			chatRoomsListView.setAdapter(chatRoomAdapter);

			// Positions map directly to cursor rows because the list has no header views.
			chatRoomsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					Cursor cursor = chatRoomAdapter.getCursor();
					// Moving the adapter's cursor is harmless, because the adapter positions the
					// cursor again before binding each row.
					cursor.moveToPosition(position);
					openChatRoom(cursor.getLong(cursor.getColumnIndex(TChatRoom.CHAT_ROOM__REMOTE_ID)));
				}
			});

			// Returning true consumes the long press, so the normal click does not also fire.
			chatRoomsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					Cursor cursor = chatRoomAdapter.getCursor();
					cursor.moveToPosition(position);
					askToDeleteChatRoom(cursor.getLong(cursor.getColumnIndex(TChatRoom.CHAT_ROOM__REMOTE_ID)));
					return true;
				}
			});
		}

		@Override
		public void referenceFragments(FragmentManager fragmentManager) {
		}

		@Override
		public void modifyFragments(Context context) {
		}
	}
}
