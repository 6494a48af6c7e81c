/*
 * Shows one chat room and runs the flow for sending a file in it. A file path comes from the
 * gallery, the camera, the secure-storage dialog or the starting intent, and is kept in
 * state.selectedImageName or state.fileName. A description screen is then opened for result, and
 * the path and comment it returns go out as a file metadata message. When tokenReceived later
 * reports success, the remembered file is uploaded, cleared, and stored locally as a FILE_TRANSFER
 * message in SENDING state. Server work goes through the InterModuleCommunication passed in the
 * intent, and the connection warning item follows connect state and socket events.
 */
package com.ralvizo.chat.activities.chat;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralvizo.chat.R;
import com.ralvizo.chat.activities.base.SCChatActivity;
import com.ralvizo.chat.activities.chat.dialogs.SelectFileFromSecureStorageDialogFragment;
import com.ralvizo.chat.activities.chat.handlers.FileMessageDescriptionDialogFragmentHandler;
import com.ralvizo.chat.activities.chat.handlers.SelectAttachmentSourceFragmentHandler;
import com.ralvizo.chat.activities.chat_custom.InterModuleCommunication;
import com.ralvizo.chat.chat_data.MessageState;
import com.ralvizo.chat.chat_data.MessageType;
import com.ralvizo.chat.database.object.ChatMessage;
import com.ralvizo.chat.database.object.LastSeenMessage;
import com.ralvizo.chat.database.queries.QChatMessage;
import com.ralvizo.chat.helpers.DateAndTimeHelper;
import com.ralvizo.shared.base.BaseParameters;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.DialogHelper;
import com.ralvizo.shared.helpers.UriHelper;
import com.ralvizo.shared.helpers.dialog_helper.DialogMC;
import com.ralvizo.shared.helpers.file_system_helper.FileSystemHelper;
import com.ralvizo.shared.socketCommunicationObjects.DisconnectSocketObject;
import com.ralvizo.shared.socketCommunicationObjects.LoginResponse;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.time4j.ClockUnit;
import net.time4j.Duration;
import net.time4j.PrettyTime;
import net.time4j.format.TextWidth;

public class ChatActivity extends SCChatActivity<ChatActivity.State, ChatActivity.Parameters, ChatActivity.Views> implements
		ChatHandler,
		TokenReceiverListener,
		SelectAttachmentSourceFragmentHandler,
		SelectFileFromSecureStorageDialogFragment.OnSecureStorageListEventListener,
		FileMessageDescriptionDialogFragmentHandler {

	/**
	 * Does nothing when chatRoomName is null or empty. The InterModuleCommunication is put as a
	 * Parcelable, so the passed implementation must be Parcelable or the cast throws
	 * ClassCastException.
	 */
	public static void startActivity(Context context, Long chatRoomRemoteId, Long chatLocalUserRemoteId,
									 String chatRoomName, InterModuleCommunication interModuleCommunication, String serverChatDeviceUUID) {

		if (!TextUtils.isEmpty(chatRoomName)) {
			Intent intent = new Intent(context, ChatActivity.class);

			intent.putExtra(Parameters.CHAT_ROOM_REMOTE_ID_EXTRAS_KEY, chatRoomRemoteId);
			intent.putExtra(Parameters.CHAT_LOCAL_USER_REMOTE_ID_EXTRAS_KEY, chatLocalUserRemoteId);
			intent.putExtra(Parameters.CHAT_ROOM_NAME_EXTRAS_KEY, chatRoomName);
			intent.putExtra(Parameters.INTER_MODULE_COMMUNICATION_EXTRAS_KEY, (Parcelable) interModuleCommunication);
			intent.putExtra(Parameters.SERVER_CHAT_DEVICE_UUID_EXTRAS_KEY, serverChatDeviceUUID);

			context.startActivity(intent);
		}
	}

	/**
	 * Same as the other overload, plus a file path under FILE_PATH__EXTRAS_KEY. Parameters loads
	 * it into filePath, State keeps it as fileName, and onResume then opens the description screen
	 * for it right away.
	 */
	public static void startActivity(Context context, Long chatRoomRemoteId, Long chatLocalUserRemoteId,
									 String chatRoomName, InterModuleCommunication interModuleCommunication,
									 String selectedFileName, String serverChatDeviceUUID) {
		if (!TextUtils.isEmpty(chatRoomName)) {
			Intent intent = new Intent(context, ChatActivity.class);

			intent.putExtra(Parameters.CHAT_ROOM_REMOTE_ID_EXTRAS_KEY, chatRoomRemoteId);
			intent.putExtra(Parameters.CHAT_LOCAL_USER_REMOTE_ID_EXTRAS_KEY, chatLocalUserRemoteId);
			intent.putExtra(Parameters.CHAT_ROOM_NAME_EXTRAS_KEY, chatRoomName);
			intent.putExtra(Parameters.INTER_MODULE_COMMUNICATION_EXTRAS_KEY, (Parcelable) interModuleCommunication);
			intent.putExtra(Parameters.SERVER_CHAT_DEVICE_UUID_EXTRAS_KEY, serverChatDeviceUUID);
			intent.putExtra(Parameters.FILE_PATH__EXTRAS_KEY, selectedFileName);

			context.startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs after super.onCreate because it reads state and the connection menu item. If the
		// link is down, the warning item is shown and the chat button is disabled.
		if (!state.interModuleCommunication.isConnected()) {
			showConnectionErrorWarning();
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The file passed in at start is offered once: it becomes the selected file, so the resume
		// after the description screen does not open that screen again.
		if(state.fileName != null) {
			state.selectedImageName = state.fileName;
			state.fileName = null;
			createSendConfirmationDialog(state.selectedImageName);
		}
	}

	@Override
	protected void onApplicationMinimize() {

	}

	@Override
	protected void onApplicationMaximize() {
		// Returning to the foreground asks the inter-module link to start the startup activity,
		// with this activity as context.
		state.interModuleCommunication.startStartupActivity(this);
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
	protected Views initiateReferencedViews() {
		return new Views();
	}

	@Override
	protected Integer setActivityLayout() {
		return R.layout.activity_chat;
	}

	@Override
	protected Integer setToolbarId() {
		return R.id.toolbar;
	}

	@Override
	protected void setDrawer(DrawerLayout drawerLayout) {

	}

	/**
	 * No drawer id is given, so setDrawer has nothing to do.
	 */
	@Override
	protected Integer setDrawerId() {
		return null;
	}

	@Override
	protected String setActivityTitle() {
		return state.chatRoomName;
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
	protected ColorStateList setAddButtonBackground() {
		return null;
	}

	/**
	 * The add button is turned off, which is why the three add-button setters above return null.
	 */
	@Override
	protected boolean enableAddButton() {
		return false;
	}

	/**
	 * Returns true for every item. The clear item deletes every stored message of this room and
	 * closes the screen. Any other item, such as the connection warning item, shows the connection
	 * error dialog, starts a reconnect attempt and re-enables the menu items.
	 */
	@Override
	protected boolean onMenuItemClickHandling(MenuItem menuItem) {

		if (menuItem.getItemId() == R.id.action_clear) {
			QChatMessage.deleteAllMessagesForRoom(state.chatRoomRemoteId);
			enableMenuItems();
			finish();
		} else {

			String connectionErrorMessageHeader = getResources().getString(R.string.common__connection_error_message_header);
			String connectionErrorMessageText = getResources().getString(R.string.common__connection_error_message_text);
			String connectionErrorMessageReconnect = getResources().getString(R.string.common__connection_error_message_reconnect);

			AlertDialog alert = DialogHelper.createSimpleAlertDialog(this, connectionErrorMessageText, connectionErrorMessageHeader, connectionErrorMessageReconnect);
			DialogMC.changeButtonsColors(alert, R.color.colorPrimary, this);
			alert.show();

			// The reconnect result is not awaited here; the warning is only hidden when a
			// successful LoginResponse event arrives.
			state.interModuleCommunication.tryToReconnect(this);
			super.enableMenuItems();
		}
		return true;
	}

	@Override
	protected Integer setMenuLayout() {
		return R.menu.menu_call_and_chat;
	}

	@Override
	public long getChatRoomRemoteId() {
		return state.chatRoomRemoteId;
	}

	@Override
	public long getLocalUserRemoteId() {
		return state.chatLocalUserRemoteId;
	}

	@Override
	public String getChatRoomName() {
		return state.chatRoomName;
	}

	@Override
	public InterModuleCommunication getServerCommunication() {
		return state.interModuleCommunication;
	}

	/**
	 * Adds the room and local user ids from state and passes this activity along with the message.
	 */
	@Override
	public void sendMessage(String messageText, String uuid,
							long localMessageId, Integer messageType) {

		state.interModuleCommunication.sendMessage(state.chatRoomRemoteId,
				state.chatLocalUserRemoteId, messageText, uuid,
				localMessageId, messageType, this);
	}

	/**
	 * Takes the time since the message's timestamp and clamps it to zero when the timestamp lies
	 * ahead of the device clock. It then rounds to whole minutes and formats the result in English
	 * wide text; for example, 170000 ms is 2.83 minutes and rounds to 3. A timestamp that fails to
	 * parse is only logged.
	 */
	@Override
	public void setLastSeenTime(LastSeenMessage lastSeenMessage) {
		Locale locale = Locale.ENGLISH;
		try {
			Calendar messageTimestamp = DateAndTimeHelper.toCalendar(lastSeenMessage.getTimestamp());
			Calendar currentCalendar = Calendar.getInstance();
			long difference = currentCalendar.getTimeInMillis() - messageTimestamp.getTime().getTime();

			if (difference < 0) {
				difference = 0;
			}

			Duration<ClockUnit> duration = Duration.of(difference, ClockUnit.MILLIS)
					.with(ClockUnit.MINUTES.rounded());

			PrettyTime prettyTime = PrettyTime.of(locale);
			prettyTime.print(duration, TextWidth.WIDE);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult: gallery pick, camera
	 * capture and the description screen.
	 */
	private static final int PICK_IMAGE = 100;
	private static final int TAKE_PHOTO = 101;
	private static final int ADD_COMMENT = 102;

	/**
	 * Camera output target, kept in fields from capturePhotoAndSendMessage until the TAKE_PHOTO
	 * result, because the path is not read from the result intent.
	 */
	private File file;
	private Uri fileUri;

	@Override
	public void capturePhotoAndSendMessage() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Named after System.currentTimeMillis() plus .jpg inside the external cache dir, so each
		// capture gets a new name unless two fall in the same millisecond.
		String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
		file = new File(getExternalCacheDir(), fileName);
		fileUri = Uri.fromFile(file);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(cameraIntent, TAKE_PHOTO);
	}

	@Override
	public void selectImageFromGalleryAndSendMessage() {
		// The picker is limited to images, and its result arrives under PICK_IMAGE.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		photoPickerIntent.setType("image/*");
		photoPickerIntent.putExtra("outputFormat",
				Bitmap.CompressFormat.PNG.toString());
		startActivityForResult(photoPickerIntent, PICK_IMAGE);
	}

	@Override
	public void downloadFile(String fileName, String messageUUID, long messageRemoteId,
							 String token, boolean openAfterSave) {
		// The local row is set to DOWNLOADING before the download is handed off. It is keyed by
		// the remote id as a string, so remote id 42 updates the message stored with remote id
		// "42".
		QChatMessage.updateChatMessageStateByMessageRemoteId(
				String.valueOf(messageRemoteId), MessageState.DOWNLOADING.ordinal());
		state.interModuleCommunication.downloadFile(fileName, messageUUID, token,
				messageRemoteId, this, openAfterSave);
	}

	@Override
	public void openFile(String fileName) {
		state.interModuleCommunication.openFile(fileName, this);
	}

	@Override
	public void decryptFile(String fileName) {
		state.interModuleCommunication.decryptFile(fileName, this);
	}

	/**
	 * Does nothing unless status is true. A path picked in this screen (selectedImageName) wins
	 * over a start-up fileName, and whichever is used is cleared so a later token does not upload
	 * it again. selectedImageName is tested with TextUtils.isEmpty, so "" counts as no selection,
	 * while fileName is only checked against null.
	 */
	@Override
	public void tokenReceived(Boolean status, String messageUUID, String token) {
		if (status) {
			String uploadedFilePath = null;
			if(!TextUtils.isEmpty(state.selectedImageName)) {
				uploadedFilePath = state.selectedImageName;
				File file = new File(state.selectedImageName);
				state.interModuleCommunication.uploadFile(file,
						state.chatRoomRemoteId, messageUUID, token, this);
				state.selectedImageName = null;
			} else if (state.fileName != null) {
				uploadedFilePath = state.fileName;
				File file = new File(state.fileName);
				state.interModuleCommunication.uploadFile(file,
						state.chatRoomRemoteId, messageUUID, token, this);
				state.fileName = null;
			}

			// The local record reuses messageUUID and stores the file name lowercased; for
			// example, /dir/IMG_01.JPG is stored as img_01.jpg. It is saved as SENDING, already
			// seen, from this device, with the current time.
			Date currentTime = Calendar.getInstance().getTime();
			File file = new File(uploadedFilePath);
			String uploadedFileName = file.getName().toLowerCase();
			QChatMessage.createFileChatMessage(new ChatMessage(
					messageUUID,
					MessageType.FILE_TRANSFER.getMessageType(),
					MessageState.SENDING.ordinal(),
					ChatMessage.MESSAGE_SEEN,
					getDeviceUUID(),
					uploadedFileName,
					getLocalUserRemoteId(),
					getChatRoomRemoteId(),
					currentTime));
		}

	}

	/**
	 * Resolves the Uri to a filesystem path through UriHelper.getPath before opening the
	 * description screen.
	 */
	private void createSendConfirmationDialog(Uri uri) {
		createSendConfirmationDialog(UriHelper.getPath(this, uri));
	}

	/**
	 * Opens the description screen for result under ADD_COMMENT; onActivityResult reads the path
	 * and comment it returns.
	 */
	private void createSendConfirmationDialog(String fileName) {
		FileMessageDescriptionActivity.startActivityForResult(this, fileName, ADD_COMMENT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PICK_IMAGE and TAKE_PHOTO return early, so only ADD_COMMENT and unknown request codes
		// reach super.onActivityResult.
		switch (requestCode) {
			case PICK_IMAGE:
				if (resultCode == RESULT_OK) {
					// The picked Uri is both resolved into selectedImageName, for the later
					// upload, and handed to the description screen.
					Uri filePath = data.getData();
					state.selectedImageName = UriHelper.getPath(this, filePath);
					createSendConfirmationDialog(filePath);

				}

				return;
			case TAKE_PHOTO:
				if (resultCode == RESULT_OK) {
					try {
						// The file is copied first and only then is the whole external cache dir
						// wiped, which also holds the captured original; the other order would
						// delete the photo before it is copied. Any failure is only logged, and no
						// description screen opens.
						File newFile = FileSystemHelper.copyFileIntoDecryptedFolder(file, this);
						if(getExternalCacheDir() != null) {
							FileSystemHelper.deleteDirectory(getExternalCacheDir());
						}
						state.selectedImageName = UriHelper.getPath(this, Uri.fromFile(newFile));
						createSendConfirmationDialog(Uri.fromFile(newFile));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return;
			case ADD_COMMENT:
				if (resultCode == RESULT_OK) {
					// The path is read from the result extras, not from state. A file over the
					// size limit is reported with a long toast, and nothing is sent.
					Bundle bundle = data.getExtras();

					String comment = bundle.getString(FileMessageDescriptionActivity.COMMENT__BUNDLE_KEY);
					String serializeFilePath = bundle.getString(FileMessageDescriptionActivity.Parameters.FILE_PATH__EXTRAS_KEY);

					try {
						File file = new File(serializeFilePath);
						state.interModuleCommunication.sendFileMetadataMessage(this, state.chatRoomRemoteId, file,
								comment, this);
					} catch (FileSystemHelper.FileIsTooBigException e) {
						Toast toast = Toast.makeText(this, getResources().getString(R.string.chat_activity__file_is_too_big), Toast.LENGTH_LONG);
						toast.show();
					}
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Same send step as the ADD_COMMENT branch, but with the path and message passed in directly;
	 * too big a file gives the same toast.
	 */
	@Override
	public void sendingConfirmed(String filePath, String message) {
		File file = new File(filePath);
		try {
			state.interModuleCommunication.sendFileMetadataMessage(this, state.chatRoomRemoteId, file,
					message, this);
		} catch (FileSystemHelper.FileIsTooBigException e) {
			Toast toast = Toast.makeText(this, getResources().getString(R.string.chat_activity__file_is_too_big), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Cancelling leaves selectedImageName as it was.
	 */
	@Override
	public void sendingCancelled() {

	}

	public String getDeviceUUID() {
		return state.deviceUUID;
	}

	/**
	 * The warning item and the chat button change together, so sending is disabled while the
	 * warning is visible. It needs Views to have found the menu item and the fragment already.
	 */
	private void showConnectionErrorWarning() {
		referencedViews.connectionErrorMenuItem.setEnabled(true);
		referencedViews.connectionErrorMenuItem.setVisible(true);
		referencedViews.chatFragment.disableChatButton();
	}

	private void hideConnectionErrorWarning() {
		referencedViews.connectionErrorMenuItem.setEnabled(false);
		referencedViews.connectionErrorMenuItem.setVisible(false);
		referencedViews.chatFragment.enableChatButton();
	}

	/**
	 * Only a successful login hides the warning; a failed one leaves it as it is.
	 */
	public void onEventMainThread(LoginResponse loginResponse) {
		if (loginResponse.wasRequestSuccessFull()) {
			hideConnectionErrorWarning();
		}
	}

	/**
	 * Every disconnect event shows the warning again, whatever state it was in.
	 */
	public void onEventMainThread(DisconnectSocketObject disconnectSocketObject) {
		showConnectionErrorWarning();
	}

    /**
     * Both attachment-source choices reuse the send flows above.
     */
    @Override
    public void selectImageFromGallery() {
        selectImageFromGalleryAndSendMessage();
    }

    @Override
    public void captureImageFromCamera() {
        capturePhotoAndSendMessage();
    }

	@Override
	public void onSecureStorageItemClicked(Uri uri) {
		state.selectedImageName = UriHelper.getPath(this, uri);
		createSendConfirmationDialog(uri);
	}

	@Override
	public void selectFileFromSecureStorage() {
		// The dialog reports a chosen item back through onSecureStorageItemClicked and is shown
		// with its own toString as the fragment tag.
		SelectFileFromSecureStorageDialogFragment secureStorageDialog = SelectFileFromSecureStorageDialogFragment.createDialog();
		secureStorageDialog.setOnSecureStorageListEventListener(this);
		secureStorageDialog.show(getFragmentManager(), secureStorageDialog.toString());
	}

	/**
	 * Screen state, built from Parameters and saved to and restored from a Bundle. fileName is the
	 * path passed at start that has not yet been offered; selectedImageName is a path chosen on
	 * this screen that is waiting for its token.
	 */
	class State implements BaseState {

		static final String CHAT_ROOM_REMOTE_ID_BUNDLE_KEY = "CHAT_ROOM_REMOTE_ID_BUNDLE_KEY";
		static final String CHAT_LOCAL_USER_REMOTE_ID_BUNDLE_KEY = "CHAT_LOCAL_USER_REMOTE_ID_BUNDLE_KEY";
		static final String CHAT_ROOM_NAME_BUNDLE_KEY = "CHAT_ROOM_NAME_BUNDLE_KEY";
		static final String SERVER_CHAT_REQUESTS_BUNDLE_KEY = "SERVER_CHAT_REQUESTS_BUNDLE_KEY";
		static final String SERVER_CHAT_DEVICE_UUID_BUNDLE_KEY = "SERVER_CHAT_DEVICE_UUID_BUNDLE_KEY";
		public static final String FILE_NAME__BUNDLE_KEY = "FILE_NAME__BUNDLE_KEY";
		String fileName;
		static final String SELECTED_IMAGE_NAME__BUNDLE_KEY = "SELECTED_IMAGE_NAME__BUNDLE_KEY";
		String selectedImageName;

		String deviceUUID;
		String chatRoomName;
		Long chatRoomRemoteId;
		Long chatLocalUserRemoteId;
		InterModuleCommunication interModuleCommunication = null;

		public State(Parameters parameters) {
			this.interModuleCommunication = parameters.interModuleCommunication;
			this.chatLocalUserRemoteId = parameters.chatLocalUserRemoteId;
			this.chatRoomRemoteId = parameters.chatRoomRemoteId;
			this.chatRoomName = parameters.chatRoomName;
			this.deviceUUID = parameters.deviceUUID;
            this.fileName = parameters.filePath;
            // Starts empty rather than null; tokenReceived treats both the same through
            // TextUtils.isEmpty.
            this.selectedImageName = "";
		}

		@Override
		public void saveInstanceState(Bundle outState) {
			outState.putParcelable(SERVER_CHAT_REQUESTS_BUNDLE_KEY,
					(Parcelable) interModuleCommunication);

			outState.putLong(CHAT_LOCAL_USER_REMOTE_ID_BUNDLE_KEY,
					chatLocalUserRemoteId);

			outState.putLong(CHAT_ROOM_REMOTE_ID_BUNDLE_KEY, chatRoomRemoteId);

			outState.putString(CHAT_ROOM_NAME_BUNDLE_KEY, chatRoomName);

			outState.putString(SERVER_CHAT_DEVICE_UUID_BUNDLE_KEY, deviceUUID);

			if(selectedImageName != null) {
				outState.putString(SELECTED_IMAGE_NAME__BUNDLE_KEY, selectedImageName);
			}

            if(fileName != null) {
                outState.putString(FILE_NAME__BUNDLE_KEY, fileName);
            }
		}

		@Override
		public void restoreInstanceState(Bundle savedInstanceState) {
			interModuleCommunication = (InterModuleCommunication) savedInstanceState
					.getParcelable(SERVER_CHAT_REQUESTS_BUNDLE_KEY);

			chatLocalUserRemoteId = savedInstanceState
					.getLong(CHAT_LOCAL_USER_REMOTE_ID_BUNDLE_KEY);

			chatRoomRemoteId = savedInstanceState
					.getLong(CHAT_ROOM_REMOTE_ID_BUNDLE_KEY);

			chatRoomName = savedInstanceState.getString(CHAT_ROOM_NAME_BUNDLE_KEY);

			deviceUUID = savedInstanceState.getString(SERVER_CHAT_DEVICE_UUID_BUNDLE_KEY);

            fileName = savedInstanceState.getString(FILE_NAME__BUNDLE_KEY);

            selectedImageName = savedInstanceState.getString(SELECTED_IMAGE_NAME__BUNDLE_KEY);
		}

	}

	/**
	 * Reads the launch extras. An absent id extra loads as 0, and filePath is null unless the
	 * overload that takes selectedFileName was used.
	 */
	class Parameters implements BaseParameters {

		static final String CHAT_ROOM_REMOTE_ID_EXTRAS_KEY = "CHAT_ROOM_REMOTE_ID_EXTRAS_KEY";
		static final String CHAT_LOCAL_USER_REMOTE_ID_EXTRAS_KEY = "CHAT_LOCAL_USER_REMOTE_ID_EXTRAS_KEY";
		static final String CHAT_ROOM_NAME_EXTRAS_KEY = "CHAT_ROOM_NAME_EXTRAS_KEY";
		static final String INTER_MODULE_COMMUNICATION_EXTRAS_KEY = "INTER_MODULE_COMMUNICATION_EXTRAS_KEY";
		static final String SERVER_CHAT_DEVICE_UUID_EXTRAS_KEY = "SERVER_CHAT_DEVICE_UUID_EXTRAS_KEY";
		private static final String FILE_PATH__EXTRAS_KEY = "FILE_PATH__EXTRAS_KEY";

		private String filePath;
		Long chatRoomRemoteId = null;
		String chatRoomName = null;
		Long chatLocalUserRemoteId = null;
		InterModuleCommunication interModuleCommunication = null;
		String deviceUUID = null;

		@Override
		public void load(Bundle parameters) {
			interModuleCommunication = (InterModuleCommunication) parameters
					.getParcelable(INTER_MODULE_COMMUNICATION_EXTRAS_KEY);

			chatLocalUserRemoteId = parameters.getLong(CHAT_LOCAL_USER_REMOTE_ID_EXTRAS_KEY);

			chatRoomRemoteId = parameters.getLong(CHAT_ROOM_REMOTE_ID_EXTRAS_KEY);

			chatRoomName = parameters.getString(CHAT_ROOM_NAME_EXTRAS_KEY);

			deviceUUID = parameters.getString(SERVER_CHAT_DEVICE_UUID_EXTRAS_KEY);

			filePath = parameters.getString(FILE_PATH__EXTRAS_KEY);
		}
	}

	/**
	 * Holds the connection warning menu item and the chat fragment that showConnectionErrorWarning
	 * and hideConnectionErrorWarning change.
	 */
	class Views implements BaseReferencedViews {

		private MenuItem connectionErrorMenuItem;
		private ChatFragment chatFragment;

		@Override
		public void referenceViews(View view) {
			// Looks the item up in the toolbar's menu, so that menu must already be inflated when
			// this runs.
			connectionErrorMenuItem = toolbar.getMenu().findItem(R.id.contacts_menu__connect_alert);
		}

		@Override
		public void modifyViews(Context context) {
			// Uses the same room name that setActivityTitle returns.
			toolbar.setTitle(state.chatRoomName);
		}

		@Override
		public void referenceFragments(FragmentManager fragmentManager) {
			// The cast requires the fragment at R.id.fragment_chat to be a ChatFragment.
			chatFragment = (ChatFragment) fragmentManager.findFragmentById(R.id.fragment_chat);
		}

		@Override
		public void modifyFragments(Context context) {
		}
	}
}
