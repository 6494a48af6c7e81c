/*
 * Models one signalling message of a call: its type, the shared call id, and either an SDP or
 * candidate payload or a reason. Every constructor copies the static currentCallId, so
 * generateCallId or setCallId has to run before a call's messages are built, or idCall stays null.
 * create parses text through Strings.create, and json writes the object back with Strings.GSON.
 */
package belrilor.ralvizo.com.belrilor.core.call.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.util.Locale;
import java.util.UUID;

import belrilor.ralvizo.com.belrilor.core.utils.Strings;

/**
 * One call signalling message, sent as the text of a chat message of type 2. Every message carries
 * the id of the current call, which is kept process-wide (static, so never serialized).
 */
public class Call {

    /**
     * Gson adapter for {@link Type}, registered in Strings.GSON: written and read as the lowercase
     * constant name, e.g. "init".
     */
    public static final TypeSerializer TYPE_SERIALIZER = new TypeSerializer();

    /**
     * volatile, so an id set on one thread is seen by constructors that run on another thread.
     */
    private static volatile String currentCallId;

    public Type type;
    public String idCall;
    public Optional optional;
    // JSON key must equal R.string.reason, which the call screen reads from the message text.
    public String reason;

    public Call(Type type) {
        this.type = type;
        // Copied at construction, so a later generateCallId or setCallId does not change messages
        // that were already built.
        this.idCall = currentCallId;
    }

    public Call(Type type, String reason) {
        this(type);
        this.reason = reason;
    }

    public Call(Type type, Optional optional) {
        this(type);
        this.optional = optional;
    }

    public static void generateCallId() {
        // A random type-4 UUID in its 36-character hyphenated form, which replaces any previous
        // id.
        currentCallId = UUID.randomUUID().toString();
    }

    public static void setCallId(String callId) {
        currentCallId = callId;
    }

    public static String getCallId() {
        return currentCallId;
    }

    /**
     * Null when the text is not a call message.
     */
    public static Call create(String json) {
        return Strings.create(json, Call.class);
    }

    public String json() {
        return Strings.GSON.toJson(this);
    }

    public enum Type {
        INIT,
        ACCEPT,
        DECLINE,
        OFFER,
        ANSWER,
        CANDIDATE,
        END,
        FAILURE,
        // only reported locally, never sent
        ESTABLISHED
    }

    public static class TypeSerializer implements JsonSerializer<Type>, JsonDeserializer<Type> {

        @Override
        public JsonElement serialize(Type src, java.lang.reflect.Type typeOfSrc, JsonSerializationContext context) {
            // Locale.US keeps the mapping fixed whatever the device locale. Under a Turkish
            // locale, INIT would otherwise lowercase to a dotless-i form that deserialize could
            // not map back.
            return new JsonPrimitive(src.name().toLowerCase(Locale.US));
        }

        @Override
        public Type deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) {
            // A name with no matching constant makes valueOf throw IllegalArgumentException; a
            // received "offer" becomes OFFER.
            return Type.valueOf(json.getAsString().toUpperCase(Locale.US));
        }
    }
}
