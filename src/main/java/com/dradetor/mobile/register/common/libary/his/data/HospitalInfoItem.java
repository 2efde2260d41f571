package com.dradetor.mobile.register.common.libary.his.data;

/**
 * One hospitalsAPI record. Field names are the server's JSON keys: hCode is the site code (the
 * same code as ScheduleItem.sHcode), hCname its name.
 */
public class HospitalInfoItem {
    private String hCode;
    private String hCname;

    public String gethCode() {
        return hCode;
    }

    public String gethCname() {
        return hCname;
    }
}
