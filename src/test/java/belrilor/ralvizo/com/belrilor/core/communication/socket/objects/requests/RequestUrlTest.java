/*
 * Checks the url each request object emits by wrapping it in a SocketObject as the app does,
 * serialising it and reading the url field back with Gson. One test guards, for ten request
 * classes, that building a second request of the same class leaves the url of an earlier one
 * unchanged. The other checks that a repeated address in a contact search is kept, with each
 * occurrence as its own email parameter.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.ralvizo.chat.chat_data.MessageType;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.IntFunction;

import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages.GetChatRoomInfoRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages.GetNewMessagesForChatroomRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages.RemoveChatRoomRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages.RemoveMessageRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages.SendFileMetaDataRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages.SendMessageRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.FindContactRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.FindContactsRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.ForgottenPasswordRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.RemoveContactRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.SocketObject;
import belrilor.ralvizo.com.belrilor.core.utils.Strings;

public class RequestUrlTest {

    /** The url of what the app emits for the request (SocketAndHTTPCommunicationManager.emit). */
    private static String emittedUrl(RequestObject request) {
        // A full Gson round trip is used, so only the url that actually reaches the JSON counts,
        // not any field the object merely keeps in memory.
        return Strings.GSON.fromJson(Strings.GSON.toJson(new SocketObject<>(request)), JsonObject.class).get("url").getAsString();
    }

    /** A request for 1 goes where it went alone, though one for 2 was built before it is sent. */
    private static void keepsItsUrl(IntFunction<RequestObject> request) {
        RequestObject first = request.apply(1);
        String alone = emittedUrl(first);
        // The result is dropped on purpose: only the act of building it matters, and the assert
        // then shows that the first request's url did not change with it.
        request.apply(2);
        assertEquals(alone, emittedUrl(first));
    }

    @Test
    public void aRequestBuiltBeforeAnotherIsSentToItsOwnUrl() {
        // Each lambda varies only the argument taken from the id, so the requests for 1 and 2
        // differ in just that value.
        keepsItsUrl(id -> new SendMessageRequest(id, "Hi", "device-uuid", 1, MessageType.GENERAL.getMessageType()));
        keepsItsUrl(id -> new RemoveMessageRequest(id, 7));
        keepsItsUrl(id -> new GetNewMessagesForChatroomRequest((long) id));
        keepsItsUrl(id -> new GetChatRoomInfoRequest(String.valueOf(id)));
        keepsItsUrl(id -> new RemoveChatRoomRequest(id));
        keepsItsUrl(id -> new SendFileMetaDataRequest(String.valueOf(id), "name", "1", null, null, null));
        keepsItsUrl(id -> new RemoveContactRequest(id));
        keepsItsUrl(id -> new FindContactRequest(id + "@example.com"));
        keepsItsUrl(id -> new FindContactsRequest(Collections.singletonList(id + "@example.com")));
        keepsItsUrl(id -> new ForgottenPasswordRequest(id + "@example.com"));
    }

    @Test
    public void anAddressListedAgainIsAskedForAfterItsSeparator() {
        // The expected url is the method's base url followed directly by the three email
        // parameters in list order, joined by &, with the first address appearing again as the
        // third parameter.
        assertEquals(ApiMethod.FIND_CONTACTS.getURL() + "email=a@example.com&email=b@example.com&email=a@example.com",
                emittedUrl(new FindContactsRequest(Arrays.asList("a@example.com", "b@example.com", "a@example.com"))));
    }
}
