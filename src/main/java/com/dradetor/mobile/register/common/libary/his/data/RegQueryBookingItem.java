package com.dradetor.mobile.register.common.libary.his.data;

/**
 * One booking of the hisregAPI query. Field names are the server's JSON keys: dDate is
 * "yyyy-MM-dd", dShift "1".."3", dCsub the department, dNo the patient's number and dSeq the
 * booking's sequence, which the cancel call sends back.
 */
public class RegQueryBookingItem {
    private String dHcode;
    private String dDate;
    private String dShift;
    private String dCsub;
    private String dDocCname;
    private int dNo;
    private String dSeq;

    public String getdHcode() {
        return dHcode;
    }

    public String getdDate() {
        return dDate;
    }

    public String getdShift() {
        return dShift;
    }

    public String getdCsub() {
        return dCsub;
    }

    public String getdDocCname() {
        return dDocCname;
    }

    public int getdNo() {
        return dNo;
    }

    public String getdSeq() {
        return dSeq;
    }
}
