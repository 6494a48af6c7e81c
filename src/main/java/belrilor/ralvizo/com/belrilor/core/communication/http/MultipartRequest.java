/*
 * Builds and posts a multipart upload through Volley. getBody writes every text param and then
 * every file part, each opened by a boundary line, and ends with the closing delimiter.
 * getBodyContentType announces that same boundary. The raw NetworkResponse is delivered unparsed,
 * so the caller reads the status and body itself. Caching is off, and the retry policy allows a
 * single attempt.
 */
package belrilor.ralvizo.com.belrilor.core.communication.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Volley POST with a multipart/form-data body: the text params, then each DataPart as a file part
 * named by its map key.
 */
public class MultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Sixty seconds per attempt; with zero retries this is the whole wait for one upload.
     */
    private static final int TIMEOUT_MS = 60000;

    /**
     * Built once per instance from the current millisecond count, so getBody and
     * getBodyContentType always name the same boundary however often Volley calls them.
     */
    private final String boundary = "boundary" + System.currentTimeMillis();
    private final Map<String, String> params;
    private final Map<String, String> headers;
    /**
     * Keyed by form field name; each value becomes one file part.
     */
    private final Map<String, DataPart> byteData;
    private final Response.Listener<NetworkResponse> listener;

    public MultipartRequest(String url, Map<String, String> params, Map<String, String> headers,
                            Map<String, DataPart> byteData,
                            Response.Listener<NetworkResponse> listener,
                            Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.params = params;
        this.headers = headers;
        this.byteData = byteData;
        this.listener = listener;
        setShouldCache(false);
        // An upload is not repeated: a retry would send the whole file again.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each text part is a boundary line, a disposition header, a blank line, then
                    // the value and CRLF. For name a and value 1: --boundary…,
                    // Content-Disposition: form-data; name="a", an empty line, 1.
                    write(body, TWO_HYPHENS + boundary + LINE_END);
                    write(body, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    write(body, LINE_END);
                    write(body, entry.getValue() + LINE_END);
                }
            }
            if (byteData != null) {
                for (Map.Entry<String, DataPart> entry : byteData.entrySet()) {
                    DataPart dataPart = entry.getValue();
                    // A part without a mime type is sent as generic binary.
                    String type = dataPart.getType() != null ? dataPart.getType() : "application/octet-stream";
                    write(body, TWO_HYPHENS + boundary + LINE_END);
                    write(body, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + dataPart.getFileName() + "\"" + LINE_END);
                    write(body, "Content-Type: " + type + LINE_END);
                    write(body, LINE_END);
                    // Written as raw bytes, not through write, so the file content is not
                    // re-encoded as text.
                    body.write(dataPart.getContent());
                    // This CRLF comes before the next delimiter and belongs to it, not to the file
                    // data.
                    write(body, LINE_END);
                }
            }
            // The closing delimiter has two trailing hyphens. It is written even when both maps
            // are null, which leaves a body holding only this line.
            write(body, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body.toByteArray();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The whole NetworkResponse is the result, so listeners get the status code, the headers
        // and the raw bytes.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        // Every header line and text value is encoded as UTF-8.
        out.write(text.getBytes(UTF_8));
    }

    /**
     * One file part: the file name sent to the server, its bytes and its mime type (null gives
     * application/octet-stream).
     */
    public static class DataPart {

        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
