/*
 * Carries out the chat module's requests to the server on top of the shared
 * SocketAndHTTPCommunicationManager. Text messages are encrypted with a chat room member's public
 * key before they are emitted. Files take two steps: sendFileMetadataMessage emits the encrypted
 * name and size, and the token that onTokenReceived hands to its listener is what uploadFile puts
 * in the HTTPS upload URL. Downloads are decrypted, passed through
 * encryptFileRalviZoWithMyKeyAsync and saved inside the app's encrypted folder, and outcomes are
 * written back to the message row as a MessageState. The class holds no instance state, which is
 * why its Parcelable form is empty.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvizo.chat.activities.chat.ChatActivity;
import com.ralvizo.chat.activities.chat.TokenReceiverListener;
import com.ralvizo.chat.activities.chat_custom.InterModuleCommunication;
import com.ralvizo.chat.chat_data.MessageState;
import com.ralvizo.chat.chat_data.MessageType;
import com.ralvizo.chat.database.queries.QChatMessage;
import com.ralvizo.chat.database.queries.QChatUser;
import com.ralvizo.chat.helpers.BitmapHelper;
import com.ralvizo.chat.shared.MessageChatSocketObject;
import com.ralvizo.shared.crypto.KeyProvider;
import com.ralvizo.shared.crypto.RalviZoCoding;
import com.ralvizo.shared.crypto.async.OnRalviZoCodingListener;
import com.ralvizo.shared.helpers.file_system_helper.FileSystemHelper;
import com.ralvizo.shared.socketCommunicationObjects.ConnectSocketObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.base.BaseApplication;
import belrilor.ralvizo.com.belrilor.base.IncomingCallHandler;
import belrilor.ralvizo.com.belrilor.core.communication.http.InputStreamVolleyRequest;
import belrilor.ralvizo.com.belrilor.core.communication.http.MultipartRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.BaseAck;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages.RemoveChatRoomRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages.SendFileMetaDataRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages.SendMessageRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.LoginRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.SocketObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.messages.SendFileMetaDataResponse;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.socketEventsObjects.MessageSocketObject;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.LocalUser;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;
import belrilor.ralvizo.com.belrilor.screens.fileDetail.FileDetailActivity;
import belrilor.ralvizo.com.belrilor.screens.login.LoginActivity;

/**
 This class is used for communication with server from library
 */

public class ServerCommunication implements InterModuleCommunication, Parcelable {
    /**
     * Reads the system property chat.file.server.url and falls back to the built-in default.
     * Uploads append messageUUID + "/" + token and downloads append messageUUID, so the value
     * needs a trailing slash.
     */
    private static final String FILE_SERVER_URL = System.getProperty("chat.file.server.url", "https://server.example:443/file/");

    @Override
    public void sendMessage(long chatRoomRemoteId, long localUserRemoteId, String messageText, String messageUUID, long localMessageId, Integer typeOfMessage, Context context) {

        // messageType and finalText keep the caller's values unless the message is GENERAL text,
        // so every other type is emitted unchanged and unencrypted.
        Integer messageType = typeOfMessage;
        String finalText = messageText;

        // Narrowing cast: a remote id above Integer.MAX_VALUE wraps, e.g. 2147483648 becomes
        // -2147483648.
        int chatRoomId = (int) chatRoomRemoteId;
        String publicKeyString = QChatUser.getNextChatUserPublicKeyForChatRoom(chatRoomId);
        // typeOfMessage is unboxed for this comparison, so a null type throws NullPointerException
        // before anything is sent.
        if (typeOfMessage == MessageType.GENERAL.getMessageType()){
            try{
                KeyProvider keyProvider = new KeyProvider();
                // On success the ciphertext replaces the text, and the request goes out typed
                // GENERAL_ENCRYPTED instead of GENERAL.
                messageText = keyProvider.encryptTextMessageRalviZo(messageText, publicKeyString, context);
                finalText = messageText;
                messageType = MessageType.GENERAL_ENCRYPTED.getMessageType();
            } catch (Exception e){finalText = null;}
            // A text that could not be encrypted (no key, or one that fails) is not sent in the
            // clear; its row shows that sending failed.
            if (publicKeyString == null || finalText == null) {
                QChatMessage.updateMessageAfterSending(localMessageId, null, typeOfMessage, messageUUID.substring(messageUUID.indexOf("-")), MessageState.ERROR);
                // Returning here means no SendMessageRequest is built, so the socket never sees
                // this message.
                return;
            }
        }

        SendMessageRequest sendMessageRequest = new SendMessageRequest(chatRoomId, finalText, messageUUID, localMessageId, messageType);
        SocketObject<SendMessageRequest> socketObject = new SocketObject<>(sendMessageRequest);
        // The ack is tagged SEND_MESSAGE and gets no listener, unlike the metadata emit in
        // sendFileMetadataMessage.
        SocketAndHTTPCommunicationManager.get().emit(socketObject, sendMessageRequest.getMethod(), new BaseAck(ApiMethod.SEND_MESSAGE));
    }

    @Override
    public void sendFileMetadataMessage(TokenReceiverListener listener, Long chatRoomRemoteId, File file, String messageUUID, Context context) throws FileSystemHelper.FileIsTooBigException {

        // The size is checked first, so an oversized file creates no thumbnail and emits nothing;
        // the exception carries the file's actual length.
        if (file.length() > FileSystemHelper.MAX_FILE_SIZE){
            throw new FileSystemHelper.FileIsTooBigException(file.length());
        }

        String mimeType = null;
        Uri uri = Uri.fromFile(file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // If the extension is null or unknown, mimeType stays null, and the metadata then goes out
        // with a null type and no thumbnail.
        if (extension != null){
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        String thumbnailBase64 = null;
        // Any type containing "image", e.g. image/png, gets a resized thumbnail that is sent
        // Base64-encoded inside the metadata.
        if (mimeType != null && mimeType.contains("image")) {
            thumbnailBase64 = BitmapHelper.getBase64StringFromBitmap(BitmapHelper.resizeBitmap(BitmapHelper.getBitmapFromFile(file.getAbsolutePath())));
        }
        String publicKeyString = QChatUser.getNextChatUserPublicKeyForChatRoom(chatRoomRemoteId.intValue());
        // Only the name is encrypted here, using the same room-member key lookup as text messages;
        // the file's bytes are encrypted later, in uploadFile.
        String newName = RalviZoCoding.encryptFileName(file.getName(), publicKeyString, context);

        // Room id and size travel as strings, e.g. a 2048-byte file is sent as "2048".
        SendFileMetaDataRequest sendFileMetaDataRequest = new SendFileMetaDataRequest(String.valueOf(chatRoomRemoteId), newName, String.valueOf(file.length()), mimeType, thumbnailBase64, messageUUID);
        SocketObject<SendFileMetaDataRequest> socketObject = new SocketObject<>(sendFileMetaDataRequest);
        // This ack keeps the listener, the same kind of listener that onTokenReceived later hands
        // the server's token to.
        SocketAndHTTPCommunicationManager.get().emit(socketObject, sendFileMetaDataRequest.getMethod(), new BaseAck(listener, ApiMethod.SEND_FILE_METADATA));
    }

    /**
     * Passes on the success flag, message UUID and upload token; with a null listener the response
     * is dropped.
     */
    public void onTokenReceived(TokenReceiverListener listener, SendFileMetaDataResponse response){
        if (listener != null){
            listener.tokenReceived(response.wasRequestSuccessFull(), response.getMessageUUID(), response.getToken());
        }
    }

    @Override
    public void uploadFile(final File file, final long chatRoomRemoteId, String messageUUID, String token, final Context context) {

        // For example, messageUUID "abc" and token "t1" give the base URL + "abc/t1".
        final String url = FILE_SERVER_URL + messageUUID + "/" + token;
        // Both Volley callbacks cast context to ChatActivity, so uploadFile needs that activity or
        // a callback throws ClassCastException.
        final Response.Listener<NetworkResponse> successListener = new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(final NetworkResponse response) {
                ((ChatActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((ChatActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The file's row carries the metadata answer's uuid, which arrives as messageUUID.
                        QChatMessage.updateChatMessageStateByMessageRemoteId(messageUUID, MessageState.ERROR.ordinal());
                    }
                });
            }
        };
        byte[] fileBytes = null;

        // The whole file is read into one array; on IOException the method returns before
        // encrypting and leaves the message row unchanged.
        try {
            RandomAccessFile raf = new RandomAccessFile(file.getAbsoluteFile(), "r");
            fileBytes = new byte[(int)raf.length()];
            raf.readFully(fileBytes);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // The upload can only start here, once asynchronous encryption has produced the bytes. The
        // same encrypted bytes are posted and then saved locally under the name codedNameOfFile
        // gives for ENCRYPT.
        OnRalviZoCodingListener onRalviZoEncryptionListener = new OnRalviZoCodingListener() {
            @Override
            public void codingFinished(byte[] itemBytes) {

                MultipartRequest mMultipartRequest;
                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                String mMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                Map<String, String> headers = new HashMap<>();
                Map<String, MultipartRequest.DataPart> params = new HashMap<>();
                // The multipart field is "file" and carries the plain file name; only the metadata
                // request carried the encrypted name.
                params.put("file", new MultipartRequest.DataPart(file.getName(), itemBytes, mMimeType));

                mMultipartRequest = new MultipartRequest(url, null, headers, params, successListener, errorListener);
                SocketAndHTTPCommunicationManager.get().sendFileViaHttps(mMultipartRequest);
                FileSystemHelper.saveFile(itemBytes, RalviZoCoding.codedNameOfFile(file.getAbsolutePath(), RalviZoCoding.ENCRYPT, context));
            }

            @Override
            public void codingStarted() {}
        };

        // Encrypts with a random AES key, using the application instance rather than the passed
        // context.
        new KeyProvider().encryptFileRalviZoWithRandomAesKeyAsync(onRalviZoEncryptionListener, fileBytes, BaseApplication.getInstance());
    }

    @Override
    public void downloadFile(final String fileName, String messageUUID, String token, final long messageRemoteId, final Context context, final boolean openAfterSave) {

        // The download URL is the base URL + messageUUID, e.g. base + "abc".
        String url = FILE_SERVER_URL + messageUUID;
        final Response.Listener<byte[]> successListener = new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] fileBytes) {

                // The local private key turns the stored fileName into the real name and, when one
                // exists, the file's AES key.
                String privateKeyString = QLocalUser.getLocalUser().getLocalUserPrivateKey();
                final RalviZoCoding.FileNameAndKey fileNameAndKey = RalviZoCoding.getFileNameAndKey(fileName, privateKeyString);
                // The row becomes DOWNLOADED as soon as the bytes arrive, before any decryption or
                // saving has finished.
                QChatMessage.updateChatMessageStateByMessageRemoteId(String.valueOf(messageRemoteId), MessageState.DOWNLOADED.ordinal());
                // With an AES key, the bytes are decrypted, then handed to
                // encryptFileRalviZoWithMyKeyAsync, and only that result is saved; the nested
                // listeners fix this order. Without a key, the received bytes are saved as they
                // came.
                if (fileNameAndKey.getAesKey() != null) {
                    KeyProvider keyProvider = new KeyProvider();

                    final OnRalviZoCodingListener onRalviZoEncryptionListener = new OnRalviZoCodingListener() {
                        @Override
                        public void codingFinished(byte[] itemBytes) {
                            saveAndShowDialog(fileNameAndKey, itemBytes, context, openAfterSave);
                        }

                        @Override
                        public void codingStarted() {
                        }
                    };

                    OnRalviZoCodingListener onRalviZoDecryptionListener = new OnRalviZoCodingListener() {
                        @Override
                        public void codingFinished(byte[] itemBytes) {
                            keyProvider.encryptFileRalviZoWithMyKeyAsync(onRalviZoEncryptionListener, itemBytes, context);
                        }

                        @Override
                        public void codingStarted() {
                        }
                    };

                    keyProvider.decryptFileRalviZoAsync(onRalviZoDecryptionListener, fileBytes, fileNameAndKey.getAesKey(), context);
                } else {
                    saveAndShowDialog(fileNameAndKey, fileBytes, context, openAfterSave);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request marks the row DOWNLOAD_ERROR and shows a long toast with the
                // localized text, using the application instance so that no activity is needed.
                QChatMessage.updateChatMessageStateByMessageRemoteId(String.valueOf(messageRemoteId), MessageState.DOWNLOAD_ERROR.ordinal());
                String downloadFailedString = BaseApplication.getInstance().getResources().getString(R.string._download_failed);
                Toast.makeText(BaseApplication.getInstance(), downloadFailedString, Toast.LENGTH_LONG).show();
            }
        };
        Map<String, String> headers = new HashMap<>();

        InputStreamVolleyRequest request = new InputStreamVolleyRequest(url, successListener, errorListener, headers);
        SocketAndHTTPCommunicationManager.get().downloadFileViaHttps(request);
    }

    /**
     * Builds the target path from the app's encrypted folder and the decoded name; if that path
     * leaves the folder, nothing is saved or opened. The detail screen opens only when
     * openAfterSave is true.
     */
    private void saveAndShowDialog(RalviZoCoding.FileNameAndKey fileNameAndKey, byte[] itemBytes, final Context context, boolean openAfterSave) {
        String folder = String.valueOf(FileSystemHelper.getInternalApplicationEncryptedFolder(BaseApplication.getInstance()));
        String path = folder + "/" + fileNameAndKey.getFileName();
        if (!isInsideFolder(folder, path)) {
            return;
        }
        FileSystemHelper.saveFile(itemBytes, path);
        if (openAfterSave){
            FileDetailActivity.startActivity(context, fileNameAndKey.getFileName());
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the prefix test.
     * The separator is appended so that, for base /data/enc, the sibling /data/enc2/f is rejected;
     * a path equal to the folder itself, as with an empty name, also fails. An empty folder counts
     * as root, and any IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder.isEmpty() ? "/" : folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }


    @Override
    public void openFile(String fileName, Context context) {

        FileDetailActivity.startActivity(context, fileName);
    }


    /**
     * Reads the stored encrypted copy from the app's encrypted folder, decrypts it with a null AES
     * key and writes the result under the name codedNameOfFile gives for DECRYPT; a null result
     * writes nothing.
     */
    @Override
    public void decryptFile(final String fileName, final Context context) {

        OnRalviZoCodingListener onRalviZoDecryptionListener = new OnRalviZoCodingListener() {
            @Override
            public void codingFinished(byte[] itemBytes) {
                if (itemBytes != null) {
                    File file = FileSystemHelper.saveFile(itemBytes, RalviZoCoding.codedNameOfFile(fileName, RalviZoCoding.DECRYPT, context));
                    Uri uri = Uri.fromFile(file);
                    String mimeType = null;
                    String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                    if (extension != null) {
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                    }
                    boolean isImage = false;
                    boolean isPDF = false;
                    if (mimeType != null) {
                        isImage = mimeType.contains("image");
                        isPDF = mimeType.contains("pdf");
                    }
                }
            }

            @Override
            public void codingStarted() {

            }
        };

        KeyProvider keyProvider = new KeyProvider();
        byte[] fileBytes = FileSystemHelper.getFile(FileSystemHelper.getInternalApplicationEncryptedFolder(context) + "/" + fileName);
        keyProvider.decryptFileRalviZoAsync(onRalviZoDecryptionListener, fileBytes, null, context);
    }

    @Override
    public void handleCallIntentInChatModule(MessageChatSocketObject messageChatSocketObject, Context context) {
        // Wraps the chat module's object in the app's MessageSocketObject so that the app's
        // incoming-call handler can take it.
        IncomingCallHandler.handleIncomingCall(new MessageSocketObject(messageChatSocketObject), context);
    }

    @Override
    public void sendDeleteChatRoomRequest(Integer chatRoomId) {
        RemoveChatRoomRequest removeChatRoomRequest = new RemoveChatRoomRequest(chatRoomId);
        SocketObject<RemoveChatRoomRequest> socketObject = new SocketObject<>(removeChatRoomRequest);
        SocketAndHTTPCommunicationManager.get().emit(socketObject, removeChatRoomRequest.getMethod(), new BaseAck(ApiMethod.DELETE_CHAT_ROOM));
    }

    @Override
    public void tryToReconnect(Context context) {
        SocketAndHTTPCommunicationManager socketAndHTTPCommunicationManager = SocketAndHTTPCommunicationManager.get();
        // Connects only when not already connected, so calling this while a connection is up does
        // nothing.
        if (!socketAndHTTPCommunicationManager.isConnected()) {
            socketAndHTTPCommunicationManager.connect();
        }
    }

    @Override
    public boolean isConnected() { return SocketAndHTTPCommunicationManager.get().isConnected(); }

    @Override
    public void startStartupActivity(Context activity) {
        LoginActivity.startActivity(activity, 1);
    }

    /**
     * Receives ConnectSocketObject, the payload class Events maps to connect, and answers at once
     * by emitting a LoginRequest built from the stored local user's email and password.
     */
    public void onEventMainThread(ConnectSocketObject connectSocketObject) {
        LocalUser localUser = QLocalUser.getLocalUser();
        LoginRequest delegateLoginRequest = new LoginRequest(localUser.getLocalUserEmail(), localUser.getLocalUserPassword());
        SocketObject<LoginRequest> socketObject = new SocketObject<>(delegateLoginRequest);
        SocketAndHTTPCommunicationManager.get().emit(socketObject, delegateLoginRequest.getMethod(), new BaseAck(ApiMethod.LOGIN, false));
    }





    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, and the Parcel constructor reads nothing, so an unparceled instance is
     * simply a new one; this only works while the class keeps no instance fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<ServerCommunication> CREATOR = new Creator<ServerCommunication>() {
        @Override
        public ServerCommunication createFromParcel(Parcel in) {
            return new ServerCommunication(in);
        }

        @Override
        public ServerCommunication[] newArray(int size) {
            return new ServerCommunication[size];
        }
    };

    public ServerCommunication(Parcel in){}
    public ServerCommunication(){}
}
