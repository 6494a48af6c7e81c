/*
 * Carries one message pushed over the socket: uuid, numeric type, sender user id, chat room id,
 * text, id and two timestamps. The constructor sets every value once and only getters read them.
 * Each field is boxed or a reference, so any may be null, and unboxing a null type throws.
 */
package com.ralvizo.chat.shared;

/**
 * The chat module's copy of a message pushed over the socket; call messages reach the chat screens
 * as this object.
 */
public class MessageChatSocketObject {

    private String uuid;
    /**
     * Holds a MessageType number, for example 2 for a call message.
     */
    private Integer type;
    private Integer user;
    private Integer chatroom;
    private String text;
    private Integer id;
    /**
     * Both timestamps stay as the strings received; this class does not parse them.
     */
    private String updatedAt;
    private String createdAt;

    public MessageChatSocketObject(String uuid, Integer type, Integer user, Integer chatroom, String text,
                                   Integer id, String updatedAt, String createdAt) {
        this.uuid = uuid;
        this.type = type;
        this.user = user;
        this.chatroom = chatroom;
        this.text = text;
        this.id = id;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
    }

    public String getUuid() {
        return uuid;
    }

    public Integer getType() {
        return type;
    }

    public Integer getUser() {
        return user;
    }

    public Integer getChatroom() {
        return chatroom;
    }

    public String getText() {
        return text;
    }

    public Integer getId() {
        return id;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
