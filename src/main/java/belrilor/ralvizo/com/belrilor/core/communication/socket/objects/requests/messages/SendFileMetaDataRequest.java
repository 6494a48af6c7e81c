/*
 * Builds the metadata request for a file upload into one chat room. The room id is put into the
 * API URL template, and the file's details are carried as fields for the request's serialized
 * form. getURL always returns that resolved path, and getMethod always returns POST.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages;

import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;

/**
 * POST of a file's metadata to the room's file URL. The server answers with the file's uuid and
 * the upload token (SendFileMetaDataResponse).
 */
public class SendFileMetaDataRequest implements RequestObject {

    private final String URL;

    private String fileName;
    private String size;
    private String mimeType;
    private String thumbnail;
    private String description;

    public SendFileMetaDataRequest(String chatRoomId, String fileName, String size, String mimeType, String thumbnail, String description) {
        // replace substitutes every occurrence of the wildcard, so a template that names it twice
        // gets the room id twice.
        URL = ApiMethod.SEND_FILE_METADATA.getURL().replace(ApiMethod.WILD_CARD, chatRoomId);
        this.fileName = fileName;
        this.size = size;
        this.mimeType = mimeType;
        this.thumbnail = thumbnail;
        this.description = description;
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
