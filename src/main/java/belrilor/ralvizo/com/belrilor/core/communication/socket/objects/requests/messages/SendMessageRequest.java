/*
 * Describes a POST that sends text to one chat room, with the room id put into the
 * ApiMethod.SEND_MESSAGE URL in place of its wildcard. The constructor derives the message uuid
 * from a base uuid and a counter, and the uuid can be replaced later through setUuid. description
 * has no setter and is not set here.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages;

import com.ralvizo.chat.chat_data.MessageType;

import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;

public class SendMessageRequest implements RequestObject {

    /**
     * Public and mutable static, so changing it changes where generateMessageUUID splits every
     * later base uuid.
     */
    public static String MESSAGE_ID_DELIMITER = "-";

    private final String URL;

    private String uuid;
    private String text;
    private String description;
    private Integer type;

    /**
     * type must be set before generateMessageUUID runs, because that method reads this.type.
     */
    public SendMessageRequest(Integer chatRoomId, String message, String baseMessageUUID, long messageCounter, Integer type) {
        URL = ApiMethod.SEND_MESSAGE.getURL().replace(ApiMethod.WILD_CARD, String.valueOf(chatRoomId));
        this.text = message;
        this.type = type;
        this.uuid = generateMessageUUID(baseMessageUUID, messageCounter);
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMessage() {
        return text;
    }

    public void setMessage(String message) {
        this.text = message;
    }

    public String getDescription() {
        return description;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    @Override
    public String getURL() {
        return URL;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    private String generateMessageUUID(String base, long messageSequenceNumber) {
        // Call messages keep the base uuid exactly as passed, with no counter prefix.
        if (this.type == MessageType.CALL_MESSAGE.getMessageType()) {
            return base;
        }
        int indexOfDelimeter = base.indexOf(MESSAGE_ID_DELIMITER);
        // Replaces everything before the first delimiter with the counter padded to eight digits
        // and keeps the delimiter, so counter 7 and base "abc-def" give "00000007-def". A base
        // without "-" makes indexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException. A counter above 99999999 prints with more than eight
        // digits.
        return String.format("%08d", messageSequenceNumber) + base.substring(indexOfDelimeter);

    }
}
