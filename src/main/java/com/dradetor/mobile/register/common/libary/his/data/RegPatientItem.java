package com.dradetor.mobile.register.common.libary.his.data;

import com.dradetor.mobile.register.common.libary.his.HISConst;

/**
 * Patient identity sent to hisauthAPI and hisregAPI; field names are the request keys. Callers
 * set only IDno, Birth ("yyyy-MM-dd") and, for a first visit, PtName. Hcode is the selected
 * site's code ("TC" for zone 0, "ZQ" for zone 1), IDtype "1" is the national ID card and the
 * contact fields stay "".
 */
public class RegPatientItem {
    private static final String ID_TYPE_ID_CARD = "1";

    private String Hcode;
    private String IDtype = ID_TYPE_ID_CARD;
    private String IDno;
    private String Birth;
    private String PtName = "";
    private String PtSex = "";
    private String PtPhone = "";
    private String PtMobile = "";
    private String RegAddr = "";
    private String ConAddr = "";
    private String ConName = "";
    private String ConPhone = "";
    private String ConRelation = "";

    public RegPatientItem() {
        Hcode = HISConst.getInstance().getSelectZone() == 0 ? "TC" : "ZQ";
    }

    public String getHcode() {
        return Hcode;
    }

    public String getIDtype() {
        return IDtype;
    }

    public String getIDno() {
        return IDno;
    }

    public void setIDno(String IDno) {
        this.IDno = IDno;
    }

    public String getBirth() {
        return Birth;
    }

    public void setBirth(String birth) {
        Birth = birth;
    }

    public String getPtName() {
        return PtName;
    }

    public void setPtName(String ptName) {
        PtName = ptName;
    }

    public String getPtSex() {
        return PtSex;
    }

    public String getPtPhone() {
        return PtPhone;
    }

    public String getPtMobile() {
        return PtMobile;
    }

    public String getRegAddr() {
        return RegAddr;
    }

    public String getConAddr() {
        return ConAddr;
    }

    public String getConName() {
        return ConName;
    }

    public String getConPhone() {
        return ConPhone;
    }

    public String getConRelation() {
        return ConRelation;
    }
}
