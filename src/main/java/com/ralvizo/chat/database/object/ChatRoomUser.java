/*
 * Links one chat user to one chat room through their remote ids. The id stays null until setId is
 * called.
 */
package com.ralvizo.chat.database.object;

public class ChatRoomUser {

    Long id;
    Long chatUserRemoteId;
    Long chatRoomRemoteId;

    /**
     * The user remote id comes first and the room remote id second, so swapping the arguments
     * silently links the wrong pair.
     */
    public ChatRoomUser(Long chatUserRemoteId, Long chatRoomRemoteId) {
        this.chatRoomRemoteId = chatRoomRemoteId;
        this.chatUserRemoteId = chatUserRemoteId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getChatUserRemoteId() {
        return chatUserRemoteId;
    }

    public void setChatUserRemoteId(Long chatUserRemoteId) {
        this.chatUserRemoteId = chatUserRemoteId;
    }

    public Long getChatRoomRemoteId() {
        return chatRoomRemoteId;
    }

    public void setChatRoomRemoteId(Long chatRoomRemoteId) {
        this.chatRoomRemoteId = chatRoomRemoteId;
    }
}
