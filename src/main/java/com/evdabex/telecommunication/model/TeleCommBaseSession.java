/*
 * Plain holder, shared by chat, audio and video sessions, for a string info map and two display
 * names; values are stored and returned as given, with no copying or checks.
 */
package com.evdabex.telecommunication.model;

import java.util.HashMap;

public class TeleCommBaseSession {
    private HashMap<String, String> info;
    private String displayName;
    private String myDisplayName;

    public String getDisplayName() {
        return displayName;
    }

    public HashMap<String, String> getInfo() {
        return info;
    }

    public String getMyDisplayName() {
        return myDisplayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setInfo(HashMap<String, String> info) {
        this.info = info;
    }

    public void setMyDisplayName(String myDisplayName) {
        this.myDisplayName = myDisplayName;
    }

}
