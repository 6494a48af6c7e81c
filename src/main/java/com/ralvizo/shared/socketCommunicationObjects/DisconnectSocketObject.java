/*
 * Maps a disconnect reason string to a Type value when built from that string. The no-argument
 * constructor leaves type null.
 */
package com.ralvizo.shared.socketCommunicationObjects;

public final class DisconnectSocketObject {

    public DisconnectSocketObject(){}
    public enum Type {
        TIMEOUT(TYPE_TIMEOUT),
        MANUAL(TYPE_DISCONNECT),
        UNKNOWN("");

        private String mRepresentation;

        Type(String mRepresentation) {
            this.mRepresentation = mRepresentation;
        }

        public static Type resolve(String name) {
            for (Type type : Type.values()) {
                // Matching ignores case. A null name matches nothing and falls through to UNKNOWN,
                // while an empty string matches UNKNOWN's own representation.
                if (type.mRepresentation.equalsIgnoreCase(name)) return type;
            }
            return UNKNOWN;
        }
    }

    private static final String TYPE_TIMEOUT = "ping timeout";
    private static final String TYPE_DISCONNECT = "io client disconnect";

    public DisconnectSocketObject(String value) {
        type = Type.resolve(value);
    }

    public Type type;

}
