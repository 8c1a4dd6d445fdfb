/*
 * Chat session state holding one extra string; endSession is empty, so ending a chat session
 * releases nothing here.
 */
package com.evdabex.telecommunication.model;

public class TeleCommChatSession extends TeleCommBaseSession {

    private String chatPartnerFirstName;

    public void endSession() {

    }

    public String getChatPartnerFirstName() {
        return chatPartnerFirstName;
    }

    public void setChatPartnerFirstName(String chatPartnerFirstName) {
        this.chatPartnerFirstName = chatPartnerFirstName;
    }
}
