/*
 * Round-trips an ICE candidate call signal through the app's own JSON. The encoded text must carry
 * type "candidate", and decoding it must restore the type, the call id and the candidate's mid,
 * line index and SDP.
 */
package belrilor.ralvizo.com.belrilor.core.call.models;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.webrtc.IceCandidate;

import belrilor.ralvizo.com.belrilor.core.utils.Strings;

public class CallJsonTest {

    @Test
    public void candidateMessageSurvivesTheAppsJson() {
        Call.setCallId("call-1");
        String text = new Call(Call.Type.CANDIDATE, new Optional(new IceCandidate("audio", 0, "candidate:1"))).json();

        assertEquals("candidate", Strings.GSON.fromJson(text, JsonObject.class).get("type").getAsString());

        // The static id is cleared before decoding, so the id checked below can only come from the
        // text and not from the value set above.
        Call.setCallId(null);
        Call received = Call.create(text);
        IceCandidate candidate = received.optional.candidate.toIceCandidate();
        assertEquals(Call.Type.CANDIDATE, received.type);
        assertEquals("call-1", received.idCall);
        assertEquals("audio", candidate.sdpMid);
        assertEquals(0, candidate.sdpMLineIndex);
        assertEquals("candidate:1", candidate.sdp);
    }
}
