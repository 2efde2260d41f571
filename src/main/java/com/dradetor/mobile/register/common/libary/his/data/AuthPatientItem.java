package com.dradetor.mobile.register.common.libary.his.data;

/**
 * hisauthAPI result. Field names are the server's JSON keys; msgId "0" means the patient is known.
 */
public class AuthPatientItem {
    private String msgId;
    private String cmsg;
    private String ptName;

    public AuthPatientItem() {

    }

    public String getMsgId() {
        return msgId;
    }

    public String getCmsg() {
        return cmsg;
    }

    public String getPtName() {
        return ptName;
    }
}
