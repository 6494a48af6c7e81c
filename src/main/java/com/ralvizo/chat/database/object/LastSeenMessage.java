/*
 * Holds the id of the last seen message and its timestamp, both kept as strings.
 */
package com.ralvizo.chat.database.object;

public class LastSeenMessage {
    private String idLastSeenMessage;
    private String timestamp;

    /**
     * Converts the Integer id with toString, so 42 is stored as "42". The id must be non-null,
     * while setIdLastSeenMessage takes a String as is.
     */
    public LastSeenMessage(Integer idLastSeenMessage, String timestamp) {
        this.idLastSeenMessage = (idLastSeenMessage).toString();
        this.timestamp = timestamp;
    }

    public String getIdLastSeenMessage() {
        return idLastSeenMessage;
    }

    public void setIdLastSeenMessage(String idLastSeenMessage) {
        this.idLastSeenMessage = idLastSeenMessage;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
