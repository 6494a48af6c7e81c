/*
 * Record of one chat participant: remote id, type, uuid, display name, public key and the linked
 * user id. The constructor sets them all and the class offers no setters. Every field is a
 * reference or boxed value, so each may be null.
 */
package com.ralvizo.chat.database.object;

/**
 * type is a UserType ordinal. remoteUserId is stored as chat_user__local_user__id.
 */
public class ChatUser {

    Long remoteId;
    Integer type;
    String uuid;
    String name;
    String publicKey;
    Long remoteUserId;

    public ChatUser(Long remoteId, Integer type, String uuid, String name, String publicKey, Long remoteUserId) {
        this.remoteId = remoteId;
        this.type = type;
        this.uuid = uuid;
        this.name = name;
        this.publicKey = publicKey;
        this.remoteUserId = remoteUserId;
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

    public String getPublicKey() {
        return publicKey;
    }

    public Long getRemoteUserId() {
        return remoteUserId;
    }
}
