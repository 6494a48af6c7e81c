/*
 * Holds one chat message as plain typed fields, filled empty, from explicit values, or by copying
 * a MessageChatSocketObject. From the uuid it derives a local part and a local message id. It also
 * checks whether a message came from the current user, by comparing a user id with the stored
 * local user's remote id. And it checks whether a call came from this device, by searching the
 * device uuid for that local part.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.socketEventsObjects;

import android.content.Context;

import com.ralvizo.chat.shared.MessageChatSocketObject;
import com.ralvizo.shared.helpers.DeviceHelper;

import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages.SendMessageRequest;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;

public final class MessageSocketObject {

    private String uuid;
    private Integer type;
    private Integer user;
    private Integer chatroom;
    private String text;
    private Integer id;
    private String updatedAt;
    private String createdAt;

    /**
     * Leaves every field null until the setters fill them.
     */
    public MessageSocketObject() {

    }

    public MessageSocketObject(String uuid, Integer type, Integer user, Integer chatroom, String text,
                               Integer id, String updatedAt, String createdAt) {
        this.uuid = uuid;
        this.type = type;
        this.user = user;
        this.chatroom = chatroom;
        this.text = text;
        this.id = id;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
    }

    /**
     * Copies each field of the shared message object one by one.
     */
    public MessageSocketObject(MessageChatSocketObject message) {
        uuid = message.getUuid();
        type = message.getType();
        user = message.getUser();
        chatroom = message.getChatroom();
        text = message.getText();
        id = message.getId();
        updatedAt = message.getUpdatedAt();
        createdAt = message.getCreatedAt();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getUser() {
        return user;
    }

    public void setUser(Integer user) {
        this.user = user;
    }

    public Integer getChatroom() {
        return chatroom;
    }

    public void setChatroom(Integer chatroom) {
        this.chatroom = chatroom;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getLocalUUID() {
        // Returns the uuid from its first hyphen on, hyphen included, so "12-ab-cd" gives
        // "-ab-cd". Without a hyphen, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException; a null uuid throws NullPointerException.
        return uuid.substring(uuid.indexOf("-"));
    }

    public String getLocalId() {
        // Takes the uuid segment before the delimiter and strips leading zeros with the "^0*"
        // pattern, so "0042" gives "42".
        String mId = uuid.split(SendMessageRequest.MESSAGE_ID_DELIMITER)[0].replaceAll("^0*", "");
        // Stripping an all-zero segment such as "000" leaves an empty string, which is mapped back
        // to "0".
        if (mId.length() == 0)
            mId = "0";
        return mId;
    }

    public boolean isMessageFromMeByUserId(Integer aUserId) {
        // Calls equals on the argument, so a null aUserId throws NullPointerException; if the
        // stored remote id is null, the result is false.
        return aUserId.equals(QLocalUser.getLocalUser().getLocalUserRemoteUserId());
    }

    public boolean isCallFromMe(Context context) {
        // Relies on getLocalUUID, so it fails the same way on a uuid without a hyphen. The match
        // is a substring test on the device uuid, not an equality check.
        String callUUID = getLocalUUID();
        return DeviceHelper.getDeviceUUID(context).contains(callUUID);
    }

    @Override
    public String toString() {
        // Lists createdAt before updatedAt, the reverse of the constructor's parameter order.
        return "MessageSocketObject{" +
                "uuid='" + uuid + '\'' +
                ", type=" + type +
                ", user=" + user +
                ", chatroom=" + chatroom +
                ", text='" + text + '\'' +
                ", id=" + id +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }
}
