/*
 * Holds one user's id, name, push token and a community flag, and can turn itself into a map.
 */
package com.app.pureple.data.models;

import java.util.HashMap;
import java.util.Map;

public class UserModel {

    private String userid;
    private String username;
    private String fcmtoken;
    private boolean communitycreate;

    public String getUserid() { return userid; }

    public void setUserid(String userid) { this.userid = userid; }

    public String getUsername() { return username; }

    public void setUsername(String username) { this.username = username; }

    public String getFcmtoken() { return fcmtoken; }

    public void setFcmtoken(String fcmtoken) { this.fcmtoken = fcmtoken; }

    public boolean isCommunitycreate() { return communitycreate; }

    public void setCommunitycreate(boolean communitycreate) { this.communitycreate = communitycreate; }

    /**
     * Returns a fresh map with one key per field, named as the field; communitycreate goes in as a
     * Boolean, and unset strings go in as null values.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("userid", userid);
        map.put("username", username);
        map.put("fcmtoken", fcmtoken);
        map.put("communitycreate", communitycreate);
        return map;
    }
}
