package com.dradetor.mobile.register.common.libary.data;

/**
 * One staff account of a vendor: name, userID (the staff phone number) and push token.
 */
public class VendorAccountDataItem {
    private String name;
    private String userID;
    private String tokenString;

    public VendorAccountDataItem() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setTokenString(String tokenString) {
        this.tokenString = tokenString;
    }
}
