package com.dradetor.mobile.register.common.libary.his.data;

/**
 * TokenAPI result. Field names are the server's JSON keys. StartTime is the server time, e.g.
 * "2024-03-05T14:30:22".
 */
public class HISTokenItem {
    private String StartTime;
    private String DynamicToken;

    public HISTokenItem() {

    }

    public String getStartTime() {
        return StartTime;
    }

    public String getDynamicToken() {
        return DynamicToken;
    }
}
