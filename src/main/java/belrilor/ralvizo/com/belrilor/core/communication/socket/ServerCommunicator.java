/*
 * Asks the server to remove a received message by emitting a RemoveMessageRequest with the
 * message's chat room and id through the shared socket manager. Calls and other messages use
 * different checks of who sent them, but both send the request only when the message did not come
 * from the local user.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket;

import com.ralvizo.chat.chat_data.MessageType;

import belrilor.ralvizo.com.belrilor.base.BaseApplication;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.BaseAck;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages.RemoveMessageRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.SocketObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.socketEventsObjects.MessageSocketObject;

public class ServerCommunicator {

    public static void sendRemoveMessageEvent (MessageSocketObject messageSocketObject) {
        // Non-call messages are judged by sender user id via isMessageFromMeByUserId; call
        // messages go through isCallFromMe, which needs the application context.
        if (MessageType.CALL_MESSAGE.getMessageType() != messageSocketObject.getType()) {
            if (!messageSocketObject.isMessageFromMeByUserId(messageSocketObject.getUser())) {
                RemoveMessageRequest removeMessageRequest = new RemoveMessageRequest(messageSocketObject.getChatroom(), messageSocketObject.getId());
                SocketObject<RemoveMessageRequest> socketObject = new SocketObject<>(removeMessageRequest);
                // Both branches emit the same request with a DELETE_CHAT_MESSAGE ack; only the
                // guarding condition differs.
                SocketAndHTTPCommunicationManager.get().emit(socketObject, removeMessageRequest.getMethod(), new BaseAck(ApiMethod.DELETE_CHAT_MESSAGE));
            }
        } else {
            if (!messageSocketObject.isCallFromMe(BaseApplication.getInstance().getApplicationContext())) {
                RemoveMessageRequest removeMessageRequest = new RemoveMessageRequest(messageSocketObject.getChatroom(), messageSocketObject.getId());
                SocketObject<RemoveMessageRequest> socketObject = new SocketObject<>(removeMessageRequest);
                SocketAndHTTPCommunicationManager.get().emit(socketObject, removeMessageRequest.getMethod(), new BaseAck(ApiMethod.DELETE_CHAT_MESSAGE));
            }
        }
    }

}
