/*
 * Holds one chat message: when it was inserted, its text, and the sender's id and name, with toMap
 * turning it into a key-value map.
 */
package com.app.pureple.data.models;

import com.google.firebase.Timestamp;

import java.util.HashMap;
import java.util.Map;

public class MessageModel {

    private Timestamp inserttime;
    private String message;
    private String senderuserid;
    private String senderusername;

    public Timestamp getInserttime() { return inserttime; }

    public void setInserttime(Timestamp inserttime) { this.inserttime = inserttime; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }

    public String getSenderuserid() { return senderuserid; }

    public void setSenderuserid(String senderuserid) { this.senderuserid = senderuserid; }

    public String getSenderusername() { return senderusername; }

    public void setSenderusername(String senderusername) { this.senderusername = senderusername; }

    /**
     * Builds a new HashMap on each call with keys spelled exactly like the fields, all lower case;
     * unset fields go in as null values rather than being left out.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("inserttime", inserttime);
        map.put("message", message);
        map.put("senderuserid", senderuserid);
        map.put("senderusername", senderusername);
        return map;
    }
}
