/*
 * Acknowledgement with no setters, filled by deserialization; statusCode is boxed, so a missing
 * code stays null rather than 0.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects;

/**
 * The server's acknowledgement {statusCode, body}; body is left as Gson parsed it.
 */
public class BaseServerResponse {

    private Integer statusCode;
    private Object body;

    public Integer getStatusCode() {
        return statusCode;
    }

    public Object getBody() {
        return body;
    }
}
