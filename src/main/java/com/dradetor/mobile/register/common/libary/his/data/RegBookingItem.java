package com.dradetor.mobile.register.common.libary.his.data;

/**
 * hisregAPI booking result. Field names are the server's JSON keys; msgId "0" means booked and
 * dNo is the patient's number.
 */
public class RegBookingItem {
    private String msgId;
    private String cmsg;
    private int dNo;

    public RegBookingItem() {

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
