/*
 * Holds the logged-in user's identity: the constructor fixes channel id, token and product code,
 * and the channel's user id and label are filled in later through their setters.
 */
package com.vellavik.commonsdk.platform;

/**
 * The logged-in user: channel id, session token and product code, with the channel's user id and
 * label.
 */
public class KZUser {
    private String channelID;
    private String token;
    private String productCode;
    /**
     * Null until setChannelUserId is called; the constructor sets only the first three fields, so
     * channelLabel starts null as well.
     */
    private String channelUserId;
    private String channelLabel;

    public KZUser(String channelID, String token, String productCode) {
        this.channelID = channelID;
        this.token = token;
        this.productCode = productCode;
    }

    public String getChannelID() {
        return channelID;
    }

    public String getToken() {
        return token;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public String getChannelLabel() {
        return channelLabel;
    }

    public void setChannelLabel(String channelLabel) {
        this.channelLabel = channelLabel;
    }
}
