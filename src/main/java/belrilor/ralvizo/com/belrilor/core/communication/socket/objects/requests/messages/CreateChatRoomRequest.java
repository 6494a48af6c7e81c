/*
 * Describes a POST to the ApiMethod.CREATE_NEW_CHAT_ROOM URL, holding the topic, participant ids
 * and uuid as fields. The URL is read once when the class loads and is shared by all instances.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages;

import java.util.ArrayList;

import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;

public class CreateChatRoomRequest implements RequestObject {

    private static String URL = ApiMethod.CREATE_NEW_CHAT_ROOM.getURL();

    private String topic;
    private ArrayList<Integer> users;
    private String uuid;


    public CreateChatRoomRequest(){}

    /**
     * Stores the list reference as given, so later changes to the caller's list show through
     * getParticipants.
     */
    public CreateChatRoomRequest(ArrayList<Integer> participants, String newTopic, String newUuid){
        this.users = participants;
        this.topic = newTopic;
        this.uuid = newUuid;
    }

    public String getTopic() {
        return this.topic;
    }

    public void setTopic(String newTopic) {
        this.topic = newTopic;
    }

    public ArrayList<Integer> getParticipants() {
        return this.users;
    }

    public void setParticipants(ArrayList<Integer> newParticipants) {
        this.users = newParticipants;
    }

    /**
     * Returns the same topic field as getTopic.
     */
    public String getTotic() {
        return this.topic;
    }


    @Override
    public String getURL() {
        return URL;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

}
