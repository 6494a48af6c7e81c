/*
 * Copies server replies and live socket events into the local database through the static Q* query
 * helpers, and starts synchronization by emitting socket requests. Login resets the local and chat
 * users. The contact methods keep remote-user, contact and chat-user rows in step as a contact
 * moves from request to friend or is removed. The room and message methods build rooms from full
 * server lists and store messages from both batch replies and live events. The class holds no
 * state of its own; everything it shares lives in the database tables.
 */
package belrilor.ralvizo.com.belrilor.core.database;

import android.database.Cursor;

import com.google.gson.internal.LinkedTreeMap;
import com.ralvizo.chat.chat_data.MessageState;
import com.ralvizo.chat.chat_data.MessageType;
import com.ralvizo.chat.chat_data.UserType;
import com.ralvizo.chat.database.object.ChatMessage;
import com.ralvizo.chat.database.object.ChatRoom;
import com.ralvizo.chat.database.object.ChatUser;
import com.ralvizo.chat.database.object.LastSeenMessage;
import com.ralvizo.chat.database.queries.QChatMessage;
import com.ralvizo.chat.database.queries.QChatRoom;
import com.ralvizo.chat.database.queries.QChatRoomUser;
import com.ralvizo.chat.database.queries.QChatUser;
import com.ralvizo.chat.helpers.JSONHelpers;
import com.ralvizo.shared.base.BaseApplication;
import com.ralvizo.shared.helpers.RingingService;
import com.ralvizo.shared.socketCommunicationObjects.LoginResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import belrilor.ralvizo.com.belrilor.core.communication.socket.ServerCommunicator;
import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.BaseAck;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages.GetAllChatRoomsRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages.GetNewMessagesForChatroomRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.GetAllContactsRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.SocketObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.messages.GetAllChatRoomsResponse;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.messages.GetNewMessagesForChatRoomResponse;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.messages.RemoveContactResponse;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.socketEventsObjects.ChatRoomSocketObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.socketEventsObjects.ContactSocketObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.socketEventsObjects.MessageSocketObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users.AddContactResponse;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users.ChangeProfileResponse;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users.GetAllContactsResponse;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.Contact;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.LocalUser;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.RemoteUser;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QContact;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QRemoteUser;

public class DatabaseProcedures {

    /**
     * Clears every local user and every chat user first, so only the account from this login
     * remains, including any remote chat users from an earlier session. The account is then
     * written twice with the same remote id: as a LocalUser holding the private key, and as a
     * ChatUser of type LOCAL_USER. runSynchronization later keeps this ChatUser when it clears the
     * others.
     */
    public static void addLoggedUserToDatabase(LoginResponse loginResponse, String privateKey) {
        QLocalUser.removeAllLocalUsers();
        QChatUser.deleteAllChatUsers();
        //add local user
        LocalUser localUser = new LocalUser(loginResponse.getUserId(), loginResponse.getUserEmail(), privateKey, null, true, true);
        QLocalUser.createLocalUser(localUser);
        ChatUser c = new ChatUser(loginResponse.getUserId().longValue(), UserType.LOCAL_USER.ordinal(), null, loginResponse.getUserEmail(), null, null);
        QChatUser.createChatUser(c);

    }

    /**
     * Stores the remote user with only an id and email, since no public key is known yet, and a
     * contact of type OUTGOING_REQUEST. No ChatUser is made here; in this class chat users are
     * created only for FRIEND contacts.
     */
    public static void addNewOutgoingContact(AddContactResponse addContactResponse, String contactRemoteEmail) {
        Integer idRemoteUSer = addContactResponse.getRemoteUserRemoteId();
        //remote user
        RemoteUser remoteUser = new RemoteUser(idRemoteUSer, null, contactRemoteEmail, null);
        QRemoteUser.createRemoteUser(remoteUser);
        //contact
        Contact contact = new Contact(idRemoteUSer, null, true, true, Contact.ContactType.OUTGOING_REQUEST);
        QContact.createContact(contact);
    }

    /**
     * Turns a stored contact into a FRIEND by deleting its contact row by remote id and inserting
     * a fresh one. The new ChatUser takes its nickname and public key from the stored RemoteUser,
     * so a RemoteUser with this id must already exist, for example one written by
     * addNewOutgoingContact or addAllContacts.
     */
    public static void changeContact(Contact contact) {
        Integer remoteId = contact.getContactRemoteUserId();
        QContact.removeContact(String.valueOf(remoteId));
        RemoteUser remoteUser = QRemoteUser.getRemoteUserByRemoteUserId(remoteId);
        ChatUser c = new ChatUser(contact.getContactRemoteUserId().longValue(), UserType.REMOTE_USER.ordinal(), null, remoteUser.getUserNickName(), remoteUser.getRemoteUserPublicKey(), null);
        QChatUser.createChatUser(c);
        Contact friendContact = new Contact(remoteId, null, true, true, Contact.ContactType.FRIEND);
        QContact.createContact(friendContact);
    }

    /**
     * Applies a live contact event: the contact row is replaced by one of the event's type, then
     * the type decides the extra writes. INCOMING_REQUEST adds a RemoteUser known by email only.
     * FRIEND adds a ChatUser named by the email and holding the event's public key. Any other
     * type, or a null type, changes only the contact row.
     */
    public static void changeContact(ContactSocketObject contactSocketObject) {
        Integer remoteId = contactSocketObject.getId();
        Contact.ContactType contactType = contactSocketObject.getType();
        QContact.removeContact(String.valueOf(remoteId));
        Contact contact = new Contact(remoteId, null, true, true, contactType);
        QContact.createContact(contact);
        if (Contact.ContactType.INCOMING_REQUEST.equals(contactType)) {
            RemoteUser remoteUser = new RemoteUser(remoteId, null, contactSocketObject.getEmail(), null);
            QRemoteUser.createRemoteUser(remoteUser);
        } else if (Contact.ContactType.FRIEND.equals(contactType)) {
            ChatUser c = new ChatUser(contact.getContactRemoteUserId().longValue(), UserType.REMOTE_USER.ordinal(), null, contactSocketObject.getEmail(), contactSocketObject.getPublicKey(), null);
            QChatUser.createChatUser(c);
        }
    }

    /**
     * Converts the numeric id to the string form that removeContact(String) and the helpers it
     * calls take.
     */
    public static void removeContact(RemoveContactResponse removeContactResponse) {
        String idRemoteUser = String.valueOf(removeContactResponse.getUserRemoteId());
        removeContact(idRemoteUser);
    }

    /**
     * Removes every trace of one remote user: the remote-user, contact and chat-user rows, then
     * the chat room found for that user. That room's remote id is also the key for deleting its
     * messages and its room-user links.
     */
    public static void removeContact(String remoteUserId) {
        QRemoteUser.removeRemoteUser(remoteUserId);
        QContact.removeContact(remoteUserId);
        QChatUser.deleteAllChatUserByChatUserRemoteId(remoteUserId);

        Cursor c = QChatRoom.getChatRoomByRemoteUser(remoteUserId);
        if (c.getCount() > 0) {
            Long remoteId = c.getLong(c.getColumnIndexOrThrow("chat_room__remote_id"));
            QChatRoom.deleteChatRoomByRemoteId(remoteId);
            QChatMessage.deleteAllMessagesForRoom(remoteId);
            QChatRoomUser.deleteChatRoomUserByChatRoomId(remoteId);
        }
    }

    /**
     * Upserts each contact in the server list and then prunes what the list did not mention.
     * Whether a row is created or updated depends only on whether a RemoteUser with that id
     * exists, and the contact row follows the same choice. FRIEND entries also get a ChatUser.
     * Example: with local ids 3 and 5 and a reply of 3 and 7, id 3 is updated, id 7 is created,
     * and id 5 is passed on for removal.
     */
    public static void addAllContacts(GetAllContactsResponse getAllContactsResponse) {
        Iterator<LinkedTreeMap> linkedTreeMapIterator = getAllContactsResponse.iterator();
        List<String> idList = new ArrayList<>();
        while (linkedTreeMapIterator.hasNext()) {
            LinkedTreeMap linkedTreeMap = linkedTreeMapIterator.next();
            Integer remoteUserRemoteId = getAllContactsResponse.getRemoteUserRemoteId(linkedTreeMap);
            String remoteUserPublicKey = getAllContactsResponse.getRemoteUserPublicKey(linkedTreeMap);
            String remoteUserEmail = getAllContactsResponse.getRemoteUserEmail(linkedTreeMap);
            Contact.ContactType contactType = getAllContactsResponse.getContactType(linkedTreeMap);
            // Ids are kept as strings because removeNotSynchronizedContacts and the Q helpers it
            // calls take string ids.
            idList.add(remoteUserRemoteId.toString());
            boolean remoteUserExist = QRemoteUser.existsRemoteUserWithRemoteId(remoteUserRemoteId);
            //remote user
            RemoteUser remoteUser = new RemoteUser(remoteUserRemoteId, remoteUserPublicKey, remoteUserEmail, null);
            Contact contact = new Contact(remoteUserRemoteId, null, true, true, contactType);
            if (!remoteUserExist) {
                QRemoteUser.createRemoteUser(remoteUser);
                QContact.createContact(contact);
            } else {
                QRemoteUser.updateRemoteUser(remoteUser);
                QContact.updateContact(contact);
            }
            //add
            if (contactType.equals(Contact.ContactType.FRIEND))
                QChatUser.createChatUser(new ChatUser(remoteUserRemoteId.longValue(), UserType.REMOTE_USER.ordinal(), null, remoteUserEmail, remoteUserPublicKey, null));
        }
        removeNotSynchronizedContacts(idList);
    }

    /**
     * Hands the ids seen in the last contact sync to the remote-user and contact helpers.
     * Chat-user rows are not handled here.
     */
    public static void removeNotSynchronizedContacts(List<String> ids) {
        QRemoteUser.removeRemoteOthersRemoteUsers(ids);
        QContact.removeRemoteOthersContacts(ids);
    }

    //ChatRooms
    public static void addAllChatRooms(GetAllChatRoomsResponse getAllChatRoomsResponse) {
        //delete all first
        QChatRoom.deleteAllChatRooms();
        // Room-user links are cleared together with the rooms, so every room in the reply is
        // rebuilt with its member list. Messages are not deleted here.
        QChatRoomUser.deleteAllChatRoomUsers();
        Iterator<LinkedTreeMap> linkedTreeMapIterator = getAllChatRoomsResponse.iterator();
        while (linkedTreeMapIterator.hasNext()) {
            LinkedTreeMap chatRoomLinkedTreeMap = linkedTreeMapIterator.next();
            //chatRoom
            Integer chatRoomId = getAllChatRoomsResponse.getChatRoomRemoteId(chatRoomLinkedTreeMap);
            Integer chatRoomType = getAllChatRoomsResponse.getChatRoomType(chatRoomLinkedTreeMap);
            String chatRoomUUID = getAllChatRoomsResponse.getChatRoomUUID(chatRoomLinkedTreeMap);
            String chatRoomName = getAllChatRoomsResponse.getChatRoomName(chatRoomLinkedTreeMap);
            //check if chatRoom exists
            Cursor chatRoomCursor = QChatRoom.getChatRoomByChatRoomRemoteId(String.valueOf(chatRoomId));
            // The tables were just emptied, so this check only skips a room id that appears a
            // second time in the same reply.
            if (chatRoomCursor.getCount() == 0) {
                ChatRoom chatRoom = new ChatRoom(chatRoomId.longValue(), chatRoomType, chatRoomUUID, chatRoomName);
                ArrayList<Integer> userIdList = new ArrayList<>();
                // Collects the remote ids of the room's members, which are then stored together
                // with the room.
                Iterator<LinkedTreeMap> userTreeMap = getAllChatRoomsResponse.getChatRoomUsersIterator(chatRoomLinkedTreeMap);
                while (userTreeMap.hasNext()) {
                    Integer userId = getAllChatRoomsResponse.getChatRoomUserRemoteId(userTreeMap.next());
                    userIdList.add(userId);
                    QRemoteUser.existsRemoteUserWithRemoteId(userId);
                }

                QChatRoom.createChatRoomWithUserIds(chatRoom, userIdList);
            }
        }
    }

    /**
     * Each message gets its own try, so one malformed entry does not stop the rest. Messages whose
     * remote id is already stored, or whose room is not known locally, are not stored.
     */
    public static void addAllMessages(GetNewMessagesForChatRoomResponse getNewMessagesForChatRoomResponse) {
        Iterator<LinkedTreeMap> linkedTreeMapIterator = getNewMessagesForChatRoomResponse.iterator();
        // Read once before the loop: its remote id tells the local user's own messages apart, and
        // its private key decrypts the others.
        LocalUser localUser = QLocalUser.getLocalUser();
        while (linkedTreeMapIterator.hasNext()) {
            try {
                LinkedTreeMap linkedTreeMap = linkedTreeMapIterator.next();
                Integer userId = getNewMessagesForChatRoomResponse.getMessageSenderRemoteId(linkedTreeMap);
                Integer chatRoomId = getNewMessagesForChatRoomResponse.getChatRoomRemoteId(linkedTreeMap);
                String messageUUID = getNewMessagesForChatRoomResponse.getMessageUUID(linkedTreeMap);
                Integer messageType = getNewMessagesForChatRoomResponse.getMessageType(linkedTreeMap);
                String messageText = getNewMessagesForChatRoomResponse.getMessageText(linkedTreeMap);
                String messageRemoteId = getNewMessagesForChatRoomResponse.getMessageRemoteId(linkedTreeMap);
                // Both lookups are read for their counts and closed at once. A null cursor counts
                // as not found.
                Cursor cursorMessage = QChatMessage.getChatMessageForMessageRemoteId(messageRemoteId);
                Cursor chatRoomCursor = QChatRoom.getChatRoomByChatRoomRemoteId(String.valueOf(chatRoomId));
                boolean existsChatRoom = chatRoomCursor != null && chatRoomCursor.getCount() > 0;
                boolean existsMessage = cursorMessage != null && cursorMessage.getCount() > 0;
                if (cursorMessage != null) cursorMessage.close();
                if (chatRoomCursor != null) chatRoomCursor.close();
                if (!existsMessage && existsChatRoom) {
                    // The time stored is when the message is received here. The live path in
                    // createNewOrUpdateMessage parses the server's createdAt instead.
                    ChatMessage chatMessage = new ChatMessage(String.valueOf(messageRemoteId), messageType, MessageState.SENT_SUCCESSFULLY.ordinal(), ChatMessage.MESSAGE_UNSEEN, messageUUID, messageText, Long.valueOf(userId), Long.valueOf(chatRoomId), new Date());
                    // The remote id is looked up again just before the insert, and the message is
                    // stored only if no row is found.
                    Cursor messageCursor = QChatMessage.getChatMessageForMessageRemoteId(messageRemoteId);
                    if (messageCursor.getCount() == 0) {
                        // As on the live path: others' encrypted texts are stored decrypted, as GENERAL.
                        if (messageType == MessageType.GENERAL_ENCRYPTED.getMessageType() && !userId.equals(localUser.getLocalUserRemoteUserId())) {
                            chatMessage.setType(MessageType.GENERAL.getMessageType());
                            QChatMessage.decryptAndCreateChatMessage(chatMessage, localUser.getLocalUserPrivateKey(), belrilor.ralvizo.com.belrilor.base.BaseApplication.getInstance().getApplicationContext());
                        } else
                            QChatMessage.createChatMessage(chatMessage);
                    }
                    messageCursor.close();
                }
                // As on the live path, a message from another member is deleted on the server once
                // received, so it does not come back with the next sync.
                ServerCommunicator.sendRemoveMessageEvent(new MessageSocketObject(messageUUID, messageType, userId, chatRoomId, messageText, Integer.valueOf(messageRemoteId), null, null));
            } catch (Exception ex) {
                // next() has already run inside the try, so after a failure the loop moves on to
                // the following entry.
                ex.printStackTrace();
            }
        }
    }

    /**
     * All three deletes use the room's remote id parsed as a Long. A non-numeric id throws
     * NumberFormatException, which is not caught here.
     */
    public static void deleteChatRoomWithMessages(String chatRoomId) {
        QChatMessage.deleteAllMessagesForRoom(Long.valueOf(chatRoomId));
        QChatRoom.deleteChatRoomByRemoteId(Long.valueOf(chatRoomId));
        QChatRoomUser.deleteChatRoomUserByChatRoomId(Long.valueOf(chatRoomId));
    }

    /**
     * Handles one live message event. LAST_SEEN and MESSAGE_DELIVERED only change the state of an
     * earlier message. FILE_TRANSFER and all other types insert the message when it comes from
     * someone else, or update the local row when it is the server's echo of the local user's own
     * message. Every exception is printed and the event is dropped.
     */
    public static void createNewOrUpdateMessage(MessageSocketObject messageSocketObject) {
        try {
            String createdAt = messageSocketObject.getCreatedAt();
            // The server time ends in a literal Z, which the Z pattern letter does not accept, so
            // it is rewritten as an offset: "...ss.123Z" becomes "...ss.123+0000". A null
            // createdAt, or one without milliseconds, throws, and the whole event is dropped.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            String fakeCreatedAt = createdAt.replaceAll("Z$", "+0000");
            Date creationDate = sdf.parse(fakeCreatedAt);
            ChatMessage chatMessage = new ChatMessage(String.valueOf(messageSocketObject.getId()), messageSocketObject.getType(), MessageState.SENT_SUCCESSFULLY.ordinal(), ChatMessage.MESSAGE_UNSEEN, messageSocketObject.getUuid(), messageSocketObject.getText(), Long.valueOf(messageSocketObject.getUser()), Long.valueOf(messageSocketObject.getChatroom()), creationDate);
            // Decides below whether the event inserts a new row or updates the one the local user
            // sent.
            boolean messageFromMe = messageSocketObject.isMessageFromMeByUserId(messageSocketObject.getUser());
            Cursor cursorMessage = QChatMessage.getChatMessageForMessageRemoteId(chatMessage.getRemoteId());
            Cursor chatRoomCursor = QChatRoom.getChatRoomByChatRoomRemoteId(String.valueOf(chatMessage.getChatRoomRemoteId().intValue()));
            boolean existsChatRoom = chatRoomCursor != null && chatRoomCursor.getCount() > 0;
            boolean existsMessage = cursorMessage != null && cursorMessage.getCount() > 0;
            if (cursorMessage != null) cursorMessage.close();
            if (chatRoomCursor != null) chatRoomCursor.close();
            // The text is JSON naming the last message the other side has seen, and that message
            // is marked SEEN. The lookups above are not used on this path.
            if (messageSocketObject.getType() == MessageType.LAST_SEEN.getMessageType()) {
                LastSeenMessage lastSeenMessage = JSONHelpers.JSONToObject(messageSocketObject.getText(), LastSeenMessage.class);
                QChatMessage.updateChatMessageStateByMessageRemoteId(lastSeenMessage.getIdLastSeenMessage(), MessageState.SEEN.ordinal());
            } else if (messageSocketObject.getType() == MessageType.MESSAGE_DELIVERED.getMessageType()) {
                // The text holds the remote id of the delivered message. The state moves to
                // DELIVERED unless it is already SEEN, so a late delivery notice never moves a
                // message back from SEEN.
                Cursor cursorDelivered = QChatMessage.getChatMessageForMessageRemoteId(messageSocketObject.getText());
                if (cursorDelivered != null && cursorDelivered.getCount() > 0) {
                    ChatMessage chatMessageDelivered = new ChatMessage(cursorDelivered);
                    if (chatMessageDelivered.getState() != MessageState.SEEN.ordinal())
                        QChatMessage.updateChatMessageStateByMessageRemoteId(messageSocketObject.getText(), MessageState.DELIVERED.ordinal());
                }
                if (cursorDelivered != null) cursorDelivered.close();
            } else {
                // File messages from others are stored only if they are new and their room is
                // known. The local user's own file message is updated with the server's remote id,
                // uuid and text.
                if (messageSocketObject.getType() == MessageType.FILE_TRANSFER.getMessageType()) {
                    if (!messageFromMe) {
                        if (!existsMessage && existsChatRoom) {
                            QChatMessage.createFileChatMessage(chatMessage);
                            //if is active
                            if (BaseApplication.isActivityVisible()) {
                                RingingService ringingService = new RingingService(belrilor.ralvizo.com.belrilor.base.BaseApplication.getInstance().getApplicationContext());
                                if (messageSocketObject.getType() != MessageType.LAST_SEEN.getMessageType() && messageSocketObject.getType() != MessageType.MESSAGE_DELIVERED.getMessageType()) {
                                    ringingService.startMessageRinging();
                                }
                            }
                        }
                    } else {
                        QChatMessage.updateFileMessageAfterSending(chatMessage.getRemoteId(), MessageType.FILE_TRANSFER.getMessageType(), messageSocketObject.getUuid(), MessageState.SENT_SUCCESSFULLY, messageSocketObject.getText());
                    }
                } else {
                    if (!messageFromMe) {
                        if (!existsMessage && existsChatRoom) {
                            //decrypt and insert
                            LocalUser localUser = QLocalUser.getLocalUser();
                            // Encrypted texts from others are decrypted with the local private key
                            // and stored as GENERAL.
                            if (messageSocketObject.getType() == MessageType.GENERAL_ENCRYPTED.getMessageType()) {
                                chatMessage.setType(MessageType.GENERAL.getMessageType());
                                QChatMessage.decryptAndCreateChatMessage(chatMessage, localUser.getLocalUserPrivateKey(), belrilor.ralvizo.com.belrilor.base.BaseApplication.getInstance().getApplicationContext());
                            } else
                                QChatMessage.createChatMessage(chatMessage);
                            //if is active
                            if (BaseApplication.isActivityVisible()) {
                                RingingService ringingService = new RingingService(belrilor.ralvizo.com.belrilor.base.BaseApplication.getInstance().getApplicationContext());
                                if (messageSocketObject.getType() != MessageType.LAST_SEEN.getMessageType() && messageSocketObject.getType() != MessageType.MESSAGE_DELIVERED.getMessageType()) {
                                    ringingService.startMessageRinging();
                                }
                            }
                        }
                    } else {
                        // getLocalId must hold a number, or valueOf throws and the event is
                        // dropped. The row found by that local id gets the remote id, and an
                        // encrypted type is stored as GENERAL, as received messages are. For
                        // example, GENERAL_ENCRYPTED becomes GENERAL.
                        Integer localId = Integer.valueOf(messageSocketObject.getLocalId());
                        String localLocalUUID = messageSocketObject.getLocalUUID();
                        QChatMessage.updateMessageAfterSending(localId, chatMessage.getRemoteId(), chatMessage.getType() == MessageType.GENERAL_ENCRYPTED.getMessageType() ? MessageType.GENERAL.getMessageType() : chatMessage.getType(), localLocalUUID, MessageState.SENT_SUCCESSFULLY);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates a room with an empty name and a single member, the user named in the event.
     */
    public static void createNewChatRoom(ChatRoomSocketObject chatRoomSocketObject) {
        ChatRoom chatRoom = new ChatRoom(Long.valueOf(chatRoomSocketObject.getChatroom()), chatRoomSocketObject.getType(), chatRoomSocketObject.getUuid(), "");
        ArrayList<Integer> usersList = new ArrayList<>();
        usersList.add(chatRoomSocketObject.getUser());
        QChatRoom.createChatRoomWithUserIds(chatRoom, usersList);

    }

    public static void createCall(MessageSocketObject messageSocketObject) {
        messageSocketObject.getUser();
    }

    /**
     * Passes every profile field from the response straight to the stored local user.
     */
    public static void updateLocalUserProfile(ChangeProfileResponse changeProfileResponse) {
        QLocalUser.updateLocalUserProfile(changeProfileResponse.getLocalUserRemoteId(), changeProfileResponse.getLocalUserEmail(), changeProfileResponse.getLocalUserType(), changeProfileResponse.getLocalUserPublicKey(), changeProfileResponse.getLocalUserVisibility());
    }

    /**
     * Clears the rooms and all chat users except the local one, then emits the room and contact
     * requests. The requests are only emitted here. The replies are stored by the methods that
     * take their response types, so the cleared tables stay empty until then.
     */
    public static void runSynchronization() {
        QChatRoom.deleteAllChatRooms();
        QChatUser.deleteAllChatUsersWithoutLocalUser();
        synchronizeChatRooms();
        synchronizeContacts();
    }

    /**
     * Clears only the rooms and requests them again. Contacts and chat users are left as they are.
     */
    public static void runMessageSynchronization() {
        QChatRoom.deleteAllChatRooms();
        synchronizeChatRooms();
    }

    /**
     * Builds the request, wraps it in a SocketObject and emits it under the request's method name,
     * with a BaseAck tagged GET_ALL_CONTACTS.
     */
    private static void synchronizeContacts() {
        GetAllContactsRequest getAllContactsRequest = new GetAllContactsRequest();
        SocketObject socketObject = new SocketObject(getAllContactsRequest);
        SocketAndHTTPCommunicationManager.get().emit(socketObject, getAllContactsRequest.getMethod(), new BaseAck(ApiMethod.GET_ALL_CONTACTS));
    }

    /**
     * Same pattern as synchronizeContacts, with the ack tagged GET_ALL_CHAT_ROOMS.
     */
    public static void synchronizeChatRooms() {
        GetAllChatRoomsRequest getAllChatRoomsRequest = new GetAllChatRoomsRequest();
        SocketObject socketObject = new SocketObject(getAllChatRoomsRequest);
        SocketAndHTTPCommunicationManager.get().emit(socketObject, getAllChatRoomsRequest.getMethod(), new BaseAck(ApiMethod.GET_ALL_CHAT_ROOMS));
    }

    /**
     * Emits one new-messages request for each room in the reply, tagged
     * GET_NEW_MESSAGES_FOR_CHAT_ROOM. An empty room list sends nothing.
     */
    public static void synchronizeMessages(GetAllChatRoomsResponse getAllChatRoomsResponse){
        for (LinkedTreeMap linkedTreeMap : getAllChatRoomsResponse.chatRooms) {
            Integer chatRoomId = getAllChatRoomsResponse.getChatRoomRemoteId(linkedTreeMap);
            GetNewMessagesForChatroomRequest getNewMessagesForChatRoomRequest = new GetNewMessagesForChatroomRequest(chatRoomId.longValue());
            SocketObject socketObjectNewMessage = new SocketObject(getNewMessagesForChatRoomRequest);
            SocketAndHTTPCommunicationManager.get().emit(socketObjectNewMessage, getNewMessagesForChatRoomRequest.getMethod(),  new BaseAck(ApiMethod.GET_NEW_MESSAGES_FOR_CHAT_ROOM));
        }
    }

}
