/*
 * Wraps any request as the {url, data} pair sent over the socket. url is read from the request
 * once, in the constructor, and toString renders the envelope through Strings.toString.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response;

import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;
import belrilor.ralvizo.com.belrilor.core.utils.Strings;

/**
 * Envelope emitted over the socket, {url, data}: the request's URL and the request itself as data.
 */
public class SocketObject<T extends RequestObject> {

    private String url;
    private T data;

    public SocketObject(T request) {
        this.url = request.getURL();
        this.data = request;
    }

    @Override
    public String toString() {
        return Strings.toString(this);
    }
}
