package com.dradetor.mobile.register.common.libary.his.data;

/**
 * hisregAPI/del result. Field names are the server's JSON keys; msgId "0" means cancelled.
 */
public class RegCancelBookingItem {
    private String msgId;
    private String cmsg;

    public RegCancelBookingItem() {

    }

    public String getMsgId() {
        return msgId;
    }

    public String getCmsg() {
        return cmsg;
    }
}
