package belrilor.ralvizo.com.belrilor.testing;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;

/**
 * Another user's device in the tests: a plain socket.io client talking to the chat server
 * stand-in the way the app does (an event get/post/put/delete with {url, data}, answered through
 * the ack with {statusCode, body}), and recording what the server pushes to it.
 */
public final class OtherDevice {

    public final List<Object[]> pushes = new CopyOnWriteArrayList<>();
    private final Socket socket;

    public OtherDevice() throws Exception {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        socket = IO.socket("https://localhost:" + StandIn.PORT, options);
        for (String event : new String[]{"chatroomMessage", "chatroomUser", "contactRequest", "contactRemoved", "chatroomDestroy"}) {
            socket.on(event, args -> pushes.add(new Object[]{event, args[0]}));
        }
        socket.connect();
    }

    /** Sends one request and returns the ack: {statusCode, body}. */
    public JSONObject request(String method, String url, JSONObject data) throws Exception {
        BlockingQueue<Object> answer = new ArrayBlockingQueue<>(1);
        socket.emit(method, new JSONObject().put("url", url).put("data", data == null ? new JSONObject() : data),
                (io.socket.client.Ack) args -> answer.add(args[0]));
        Object ack = answer.poll(10, TimeUnit.SECONDS);
        if (ack == null) {
            throw new AssertionError("no answer to " + method + " " + url);
        }
        return ack instanceof JSONObject ? (JSONObject) ack : new JSONObject(ack.toString());
    }

    /** Registers and logs in; returns the user object the server answers with. */
    public JSONObject signUp(String email, String password) throws Exception {
        JSONObject account = new JSONObject().put("email", email).put("password", password);
        request("post", "/user", account);
        return request("post", "/user/login", account).getJSONObject("body").getJSONObject("user");
    }

    /** The first payload pushed under that event name after the call, waiting for it. */
    public Object awaitPush(String event, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            for (Object[] push : pushes) {
                if (push[0].equals(event)) {
                    pushes.remove(push);
                    return push[1];
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + event + " push");
    }

    public void close() {
        socket.close();
    }
}
