/*
 * Snapshot of one chat room row: remote id, type, uuid and name. The constructor sets them once
 * and only getters expose them. Every field is boxed, so any may be null.
 */
package com.ralvizo.chat.database.object;

public class ChatRoom {

    Long remoteId;
    Integer type;
    String uuid;
    String name;

    public ChatRoom(Long remoteId, Integer type, String uuid, String name) {
        this.remoteId = remoteId;
        this.type = type;
        this.uuid = uuid;
        this.name = name;
    }

    public Long getRemoteId() {
        return remoteId;
    }

    public Integer getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
