/*
 * Holds the details that describe one communication channel: its mode, a display name, a
 * string-to-string info map, and two more name fields that only the setters fill. Every field is
 * mutable and the class is Serializable. The info map is stored and returned by reference, so
 * changes made through the caller's map and through getInfo are shared.
 */
package com.evdabex.telecommunication.model;

import java.io.Serializable;
import java.util.HashMap;

public class TeleCommChannelInfo implements Serializable {
    private String chatPartnerFirstName;
    private CommunicationMode communicationMode;
    private String displayName;
    private HashMap<String, String> info;
    private String myDisplayName;

    /**
     * Leaves every field null until the setters are called.
     */
    public TeleCommChannelInfo() {
    }

    /**
     * chatPartnerFirstName and myDisplayName stay null here and must be set afterwards if needed.
     */
    public TeleCommChannelInfo(CommunicationMode communicationMode, String displayName, HashMap<String, String> info) {
        this.communicationMode = communicationMode;
        this.displayName = displayName;
        this.info = info;
    }

    /**
     * Each mode carries a fixed integer id (0, 1, 2), and fromId maps that id back to the mode.
     */
    public enum CommunicationMode {
        VoiceCall(0),
        VideoCall(1),
        TextChat(2);
        
        private final int id;

        private CommunicationMode(int id) {
            this.id = id;
        }

        public int getValue() {
            return this.id;
        }

        /**
         * Scans values() in order and returns the first mode whose id matches; an unmatched id
         * such as 3 or -1 yields null, so callers must check for null.
         */
        public static CommunicationMode fromId(int i) {
            for (CommunicationMode communicationMode : values()) {
                if (communicationMode.getValue() == i) {
                    return communicationMode;
                }
            }
            return null;
        }
    }

    public String getChatPartnerFirstName() {
        return this.chatPartnerFirstName;
    }

    public CommunicationMode getCommunicationMode() {
        return this.communicationMode;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public HashMap<String, String> getInfo() {
        return this.info;
    }

    public String getMyDisplayName() {
        return this.myDisplayName;
    }

    public void setChatPartnerFirstName(String chatPartnerFirstName) {
        this.chatPartnerFirstName = chatPartnerFirstName;
    }

    public void setCommunicationMode(CommunicationMode communicationMode) {
        this.communicationMode = communicationMode;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Keeps the given map itself rather than a copy.
     */
    public void setInfo(HashMap<String, String> info) {
        this.info = info;
    }

    public void setMyDisplayName(String myDisplayName) {
        this.myDisplayName = myDisplayName;
    }
}
