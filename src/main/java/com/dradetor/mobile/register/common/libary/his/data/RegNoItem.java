package com.dradetor.mobile.register.common.libary.his.data;

/**
 * hisregAPI/dno result. Field names are the server's JSON keys; msgId "0" means the slot can be
 * booked and dNo is its latest number.
 */
public class RegNoItem {
    private String msgId;
    private String cmsg;
    private int dNo;

    public RegNoItem() {

    }

    public String getMsgId() {
        return msgId;
    }

    public String getCmsg() {
        return cmsg;
    }

    public int getdNo() {
        return dNo;
    }
}
