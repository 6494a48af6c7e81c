/*
 * Contract for every socket request: a server path, plus one of four methods that each carry a
 * lowercase name.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests;

/**
 * A request sent over the socket: the server path and the method. The method's name is the socket
 * event the request is emitted under.
 */
public interface RequestObject {

    String getURL();

    HttpMethod getMethod();

    enum HttpMethod {
        GET("get"),
        POST("post"),
        PUT("put"),
        DELETE("delete");

        /**
         * Lowercase form of the constant, e.g. POST gives "post".
         */
        private final String httpMethodName;

        HttpMethod(String httpMethodName) {
            this.httpMethodName = httpMethodName;
        }

        public String getHttpMethodName() {
            return httpMethodName;
        }
    }
}
