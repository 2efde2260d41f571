package com.dradetor.mobile.register.common.libary.data;

import co.des.Des3;

import org.json.JSONObject;

/**
 * A vendor staff account kept on the device. CommonFunction stores records from toWriteString,
 * joined by ":,:", in prefs "VendorUserInfo"/"user" and reads them back with the String
 * constructor. The stored text is Base64 Des3 cipher text, so it never holds ":,:" or the " "
 * empty-store marker.
 */
public class VendorUserInfo {
    private String vendorID;
    private String vendorCode;
    private String phone;
    private String name;
    private String pwd;

    static {
        System.loadLibrary("native-lib");
    }

    public VendorUserInfo() {

    }

    /**
     * Reads one record written by toWriteString. A record that cannot be decoded leaves every
     * field null.
     */
    public VendorUserInfo(String encodedString) {
        try {
            String plainText = getDes3().decode(encodedString);
            JSONObject jsonObject = new JSONObject(plainText);
            vendorID = jsonObject.optString("vendorID", null);
            vendorCode = jsonObject.optString("vendorCode", null);
            phone = jsonObject.optString("phone", null);
            name = jsonObject.optString("name", null);
            pwd = jsonObject.optString("pwd", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fields as JSON (so names and passwords may hold commas), Des3-encoded with the native
     * key. Returns "" if encoding fails.
     */
    public String toWriteString() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("vendorID", vendorID);
            jsonObject.put("vendorCode", vendorCode);
            jsonObject.put("phone", phone);
            jsonObject.put("name", name);
            jsonObject.put("pwd", pwd);
            return getDes3().encode(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private Des3 getDes3() {
        String keyDP1 = encCodeP1();
        keyDP1 = keyDP1.replaceAll("\\*","");
        String keyDP2 = encCodeP2();
        keyDP2 = keyDP2.replaceAll("#","");
        return new Des3(keyDP1, keyDP2);
    }

    private native String encCodeP1();
    private native String encCodeP2();

    public String getVendorID() {
        return vendorID;
    }

    public void setVendorID(String vendorID) {
        this.vendorID = vendorID;
    }

    public String getVendorCode() {
        return vendorCode;
    }

    public void setVendorCode(String vendorCode) {
        this.vendorCode = vendorCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
