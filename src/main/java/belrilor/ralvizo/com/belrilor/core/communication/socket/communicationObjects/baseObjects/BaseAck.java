/*
 * Receives the server's reply to an emitted socket request and reads the status code from its
 * first argument. It then dispatches on the ApiMethod the ack was built with: it builds a typed
 * response, updates the local database for some methods, and posts the response on the EventBus. A
 * 403 reply either logs out, wipes local data and relaunches the app, or is treated as a failed
 * login, depending on a flag. Replies without a status code, or with any other code, are ignored.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.ralvizo.chat.activities.chat.TokenReceiverListener;
import com.ralvizo.chat.database.queries.QChatRoom;
import com.ralvizo.shared.helpers.SharedPreferencesHelper;
import com.ralvizo.shared.socketCommunicationObjects.LoginResponse;

import de.greenrobot.event.EventBus;

import io.socket.client.Ack;

import belrilor.ralvizo.com.belrilor.base.BaseApplication;
import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages.RemoveChatRoomRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.ChangeProfileRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.LogOutRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.SocketObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.messages.CreateChatRoomResponse;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.messages.GetAllChatRoomsResponse;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.messages.GetNewMessagesForChatRoomResponse;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.messages.RemoveContactResponse;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.messages.SendFileMetaDataResponse;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users.AddContactResponse;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users.ChangeProfileResponse;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users.FindContactResponse;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users.FindContactsResponse;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users.ForgottenPasswordResponse;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users.GetAllContactsResponse;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users.RegistrationResponse;
import belrilor.ralvizo.com.belrilor.core.database.DatabaseProcedures;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.Contact;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.LocalUser;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QContact;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;
import belrilor.ralvizo.com.belrilor.core.utils.Strings;

public class BaseAck implements Ack {
    private static final int OK_STATUS_CODE_REGISTER = 201;
    private static final int OK_STATUS_CODE = 200;
    private static final int BAD_REQUEST_STATUS_CODE = 400;
    private static final int FORBIDDEN_STATUS_CODE = 403;
    private static final int NOT_FUND_STATUS_CODE = 404;
    private static final int SERVER_ERROR_STATUS_CODE = 500;

    /**
     * The third constructor does not set this flag, so it stays false there, and a 403 on such an
     * ack goes through processLoginRequest whatever the method is.
     */
    private boolean restartApplicationAfterForbiddenResponseCode;
    private ApiMethod apiMethod;
    /**
     * Set only by the third constructor. Only the SEND_FILE_METADATA branch reads it; with the
     * other constructors it is null.
     */
    private TokenReceiverListener tokenReceiverListener;

    public BaseAck(ApiMethod apiMethod) {
        // The one-argument form turns the restart-on-403 behaviour on.
        this(apiMethod, true);
    }

    public BaseAck(ApiMethod apiMethod, boolean restartApplicationAfterForbiddenResponseCode) {
        this.apiMethod = apiMethod;
        this.restartApplicationAfterForbiddenResponseCode = restartApplicationAfterForbiddenResponseCode;
    }

    public BaseAck(TokenReceiverListener tokenReceiverListener, ApiMethod apiMethod) {
        this.apiMethod = apiMethod;
        this.tokenReceiverListener = tokenReceiverListener;
    }

    @Override
    public void call(Object... args) {
        boolean toast = false;
        // Assumes at least one argument. A reply whose parsed status code is null makes the method
        // return without posting anything.
        BaseServerResponse baseServerResponse = Strings.create(args[0].toString(), BaseServerResponse.class);
        if (baseServerResponse.getStatusCode() == null) {
            return;
        }
        switch (baseServerResponse.getStatusCode()) {
            case OK_STATUS_CODE:
            case OK_STATUS_CODE_REGISTER:
                // 200 and 201 set toast to true and fall through. 400 and 404 enter with false, so
                // the same handlers build responses marked as failures. Example: LOGIN with 404
                // posts a LoginResponse flagged false and skips the profile update.
                toast = true;
                // success codes continue with the shared response handling below
            case BAD_REQUEST_STATUS_CODE:
            case NOT_FUND_STATUS_CODE:
                if (ApiMethod.LOGIN.equals(apiMethod)) {
                    processLoginRequest(baseServerResponse, toast);
                } else if (ApiMethod.REGISTER.equals(apiMethod)) {
                    RegistrationResponse registrationResponse = new RegistrationResponse(baseServerResponse.getBody(), toast);
                    EventBus.getDefault().post(registrationResponse);
                } else if (ApiMethod.FIND_CONTACT.equals(apiMethod)) {
                    FindContactResponse findContactResponse = new FindContactResponse(baseServerResponse.getBody(), toast);
                    EventBus.getDefault().post(findContactResponse);
                } else if (ApiMethod.FIND_CONTACTS.equals(apiMethod)) {
                    FindContactsResponse findContactsResponse = new FindContactsResponse(baseServerResponse.getBody(), toast);
                    EventBus.getDefault().post(findContactsResponse);
                } else if (ApiMethod.ADD_CONTACT.equals(apiMethod)) {
                    AddContactResponse addContactResponse = new AddContactResponse(baseServerResponse.getBody(), toast);
                    // When that user's own request to us is stored locally, it becomes a friend
                    // instead of posting the response; our pending request stays pending.
                    Contact contact = QContact.getWaitingContactByRemoteUserId(addContactResponse.getRemoteUserRemoteId());
                    // Finding a contact means the other user already sent us a request, so that
                    // contact is changed locally instead of the response being posted.
                    if (contact != null) {
                        DatabaseProcedures.changeContact(contact);
                    } else {
                        EventBus.getDefault().post(addContactResponse);
                    }
                } else if (ApiMethod.CREATE_NEW_CHAT_ROOM.equals(apiMethod)) {
                    CreateChatRoomResponse createChatRoomResponse = new CreateChatRoomResponse(baseServerResponse.getBody(), toast);
                    // A failed chat room creation is dropped without posting anything.
                    if (toast) {
                        EventBus.getDefault().post(createChatRoomResponse);
                    }
                } else if (ApiMethod.GET_ALL_CHAT_ROOMS.equals(apiMethod)) {
                    GetAllChatRoomsResponse getAllChatRoomsResponse = new GetAllChatRoomsResponse(baseServerResponse.getBody(), toast);
                    // Runs for 400 and 404 too. Chat rooms are stored before messages are
                    // synchronized, and the response is posted only after both steps.
                    DatabaseProcedures.addAllChatRooms(getAllChatRoomsResponse);
                    DatabaseProcedures.synchronizeMessages(getAllChatRoomsResponse);
                    EventBus.getDefault().post(getAllChatRoomsResponse);
                } else if (ApiMethod.GET_ALL_CONTACTS.equals(apiMethod)) {
                    GetAllContactsResponse getAllContactsResponse = new GetAllContactsResponse(baseServerResponse.getBody(), toast);
                    DatabaseProcedures.addAllContacts(getAllContactsResponse);
                    EventBus.getDefault().post(getAllContactsResponse);
                } else if (ApiMethod.SEND_MESSAGE.equals(apiMethod)) {
                    // nothing to process for sent messages
                } else if (ApiMethod.CHANGE_PROFILE_REQUEST.equals(apiMethod)) {
                    ChangeProfileResponse changeProfileResponse = new ChangeProfileResponse(baseServerResponse.getBody(), toast);
                    DatabaseProcedures.updateLocalUserProfile(changeProfileResponse);
                    EventBus.getDefault().post(changeProfileResponse);
                } else if (ApiMethod.REMOVE_CONTACT.equals(apiMethod)) {
                    RemoveContactResponse removeContactResponse = new RemoveContactResponse(baseServerResponse.getBody(), toast);

                    // The chat room is looked up by remote user before the contact is removed
                    // locally, then the server is asked to delete it, if there is one.
                    Cursor chatRoom = QChatRoom.getChatRoomByRemoteUser(String.valueOf(removeContactResponse.getUserRemoteId()));
                    // A delete request is emitted only when the cursor has rows. The remote id is
                    // read as a Long and narrowed to int, so values beyond the int range are
                    // truncated.
                    if (chatRoom.getCount() > 0) {
                        Long chatRoomRemoteId = chatRoom.getLong(chatRoom.getColumnIndexOrThrow("chat_room__remote_id"));
                        RemoveChatRoomRequest removeChatRoomRequest = new RemoveChatRoomRequest(chatRoomRemoteId.intValue());
                        SocketObject<RemoveChatRoomRequest> removeChatRoomSocketObject = new SocketObject<>(removeChatRoomRequest);
                        SocketAndHTTPCommunicationManager.get().emit(removeChatRoomSocketObject, removeChatRoomRequest.getMethod(), new BaseAck(ApiMethod.DELETE_CHAT_ROOM));
                    }
                    DatabaseProcedures.removeContact(removeContactResponse);
                    EventBus.getDefault().post(removeContactResponse);
                } else if (ApiMethod.GET_NEW_MESSAGES_FOR_CHAT_ROOM.equals(apiMethod)) {
                    GetNewMessagesForChatRoomResponse getNewMessagesForChatRoomResponse = new GetNewMessagesForChatRoomResponse(baseServerResponse.getBody(), toast);
                    DatabaseProcedures.addAllMessages(getNewMessagesForChatRoomResponse);
                    EventBus.getDefault().post(getNewMessagesForChatRoomResponse);
                } else if (ApiMethod.RECOVER_PASSWORD.equals(apiMethod)) {
                    ForgottenPasswordResponse forgottenPasswordResponse = new ForgottenPasswordResponse(baseServerResponse.getBody(), toast);
                    EventBus.getDefault().post(forgottenPasswordResponse);
                } else if (ApiMethod.USER_INVITE.equals(apiMethod)) {
                    // nothing to process for invitations
                } else if (ApiMethod.SEND_FILE_METADATA.equals(apiMethod)) {
                    SendFileMetaDataResponse sendFileMetaDataResponse = new SendFileMetaDataResponse(baseServerResponse.getBody(), toast);
                    // Hands the token response to the server communication module together with
                    // the listener from the third constructor, which is null if another
                    // constructor was used.
                    BaseApplication.getInstance().getServerCommunicationModule().onTokenReceived(tokenReceiverListener, sendFileMetaDataResponse);
                }
                break;
            case FORBIDDEN_STATUS_CODE:
                if (restartApplicationAfterForbiddenResponseCode) {
                    // The logout is emitted before the local wipe. If the socket is disconnected,
                    // emit returns false and the wipe still goes ahead.
                    LogOutRequest logOutRequest = new LogOutRequest();
                    SocketObject<LogOutRequest> socketObject = new
                            SocketObject<>(logOutRequest);

                    SocketAndHTTPCommunicationManager.get().emit(socketObject, logOutRequest.getMethod(), new BaseAck(ApiMethod
                            .LOGOUT_REQUEST));

                    // Order: drop the databases, clear secure storage, restore default settings,
                    // start the launcher activity, then kill this process so the app restarts from
                    // a fresh state.
                    BaseApplication.getInstance().dropDatabases();
                    BaseApplication.getInstance().clearSecureStorage();
                    BaseApplication.getInstance().setDefaultSettings();
                    Intent i = BaseApplication.getInstance().getPackageManager()
                            .getLaunchIntentForPackage(BaseApplication.getInstance().getPackageName());
                    BaseApplication.getInstance().startActivity(i);
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    // Passes false, so a failed LoginResponse is posted and no profile update is
                    // sent.
                    processLoginRequest(baseServerResponse, false);
                }
                break;
            default:
                // Any other code, including 500, posts nothing.
                break;
        }
    }

    /**
     * Always posts the LoginResponse. Only on success does it also emit a profile update carrying
     * the stored token and the user's visibility.
     */
    private void processLoginRequest(BaseServerResponse baseServerResponse, boolean toast) {
        LoginResponse loginResponse = new LoginResponse(baseServerResponse.getBody(), toast);
        EventBus.getDefault().post(loginResponse);

        if (toast) {
            Context context = BaseApplication.getInstance().getApplicationContext();
            // Falls back to an empty token when none has been stored.
            String token = PreferenceManager.getDefaultSharedPreferences(context).getString(SharedPreferencesHelper.TOKEN,
                    "");

            LocalUser localUser = QLocalUser.getLocalUser();
            // With no local user, the request's default visibility is used.
            boolean visible = localUser == null ? ChangeProfileRequest.IS_VISIBLE_DEFAULT_VALUE : localUser.isLocalUserVisible();

            // Errors while building or emitting are printed and swallowed. The emit result is not
            // checked, so a disconnected socket silently drops the update.
            try {
                ChangeProfileRequest changeProfileRequest = new ChangeProfileRequest(visible, token);
                SocketObject<ChangeProfileRequest> socketObject = new SocketObject<>(changeProfileRequest);
                SocketAndHTTPCommunicationManager.get().emit(socketObject, changeProfileRequest.getMethod(), new BaseAck(ApiMethod.CHANGE_PROFILE_REQUEST));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
