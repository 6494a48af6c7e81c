/*
 * Downloads with caching turned off and hands response.data to the listener unchanged, with no
 * decoding. A headers map passed to the constructor replaces the default headers entirely.
 */
package belrilor.ralvizo.com.belrilor.core.communication.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * Volley GET that delivers the raw bytes of the answer.
 */
public class InputStreamVolleyRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;
    private final Map<String, String> headers;

    public InputStreamVolleyRequest(String url, Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener,
                                    Map<String, String> headers) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.headers = headers;
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's default headers, which are empty; a given map is sent
        // as it is.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
