/*
 * Singleton that holds the selected zone and uses it to choose a booking host URL and a key taken
 * from native code. The static block loads "native-lib" before the instance is created, so the
 * native methods are bound before getInstance can be reached. selectZone starts at 0. A value of 0
 * picks the first URL and hospKeyTC, and any other value picks the second URL and hospKeyZQ.
 */
package com.dradetor.mobile.register.common.libary.his;

public class HISConst {
    private int selectZone;
    private static final HISConst INSTANCE;

    static {
        System.loadLibrary("native-lib");
        INSTANCE = new HISConst();
    }

    private HISConst(){}

    public static HISConst getInstance() {
        return INSTANCE;
    }

    public int getSelectZone() {
        return selectZone;
    }

    public void setSelectZone(int selectZone) {
        this.selectZone = selectZone;
    }

    public String getBookingHostUrl() {
        String url = "";
        if(selectZone == 0) {
            url = "https://booking-server.hospital.example/zone-a/api";
        } else {
            url = "https://booking-server.hospital.example/zone-b/api";
        }
        return url;
    }

    public String getBookingKey() {
        String key = "";
        if(selectZone == 0) {
            key = hospKeyTC();
        } else {
            key = hospKeyZQ();
        }
        return key;
    }

    private native String hospKeyZQ();
    private native String hospKeyTC();

    /**
     * Public, unlike the two key methods. HospitalReqItem uses its result as the pool of
     * characters for random filler.
     */
    public native String hospRndSrc();
}
