/*
 * Holds one supplier's codes, contact numbers, address and mail, carries them as a Parcelable, and
 * formats them for display. Most fields have setters only and are read back just by writeToParcel
 * and toShowString. code, vendorID and phone2 also have getters for the callers that need them.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One supplier record of getSupplier. code is the supplier code used by the work-order queries,
 * vendorID the tax id, phone2 the mobile that receives the verification SMS.
 */
public class VendorInfoDataItem implements Parcelable {
    private String code;
    private String vendorID;
    private String name;
    private String phone1;
    private String phone2;
    private String postcode;
    private String address;
    private String fax;
    private String mail;

    public VendorInfoDataItem() {

    }

    /**
     * Reads the nine strings in the order writeToParcel writes them, so a change to one list must
     * be made to the other.
     */
    protected VendorInfoDataItem(Parcel in) {
        code = in.readString();
        vendorID = in.readString();
        name = in.readString();
        phone1 = in.readString();
        phone2 = in.readString();
        postcode = in.readString();
        address = in.readString();
        fax = in.readString();
        mail = in.readString();
    }

    /**
     * Rebuilds items when they arrive through intents or saved state.
     */
    public static final Creator<VendorInfoDataItem> CREATOR = new Creator<VendorInfoDataItem>() {
        @Override
        public VendorInfoDataItem createFromParcel(Parcel in) {
            return new VendorInfoDataItem(in);
        }

        @Override
        public VendorInfoDataItem[] newArray(int size) {
            return new VendorInfoDataItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(code);
        parcel.writeString(vendorID);
        parcel.writeString(name);
        parcel.writeString(phone1);
        parcel.writeString(phone2);
        parcel.writeString(postcode);
        parcel.writeString(address);
        parcel.writeString(fax);
        parcel.writeString(mail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * One labelled line per field for the account page. A missing field shows as "".
     */
    public String toShowString() {
        // Produces eight lines in a fixed order, with a newline between lines and none after the
        // last.
        StringBuilder sb = new StringBuilder();
        sb.append("廠商名稱：").append(show(name)).append("\n");
        sb.append("統一編號：").append(show(vendorID)).append("\n");
        sb.append("廠商代碼：").append(show(code)).append("\n");
        sb.append("電話：").append(show(phone1)).append("\n");
        sb.append("手機：").append(show(phone2)).append("\n");
        sb.append("傳真：").append(show(fax)).append("\n");
        // Postcode and address share one line; with postcode "100" and no address, the line reads
        // "地址：100 " with a trailing space.
        sb.append("地址：").append(show(postcode)).append(" ").append(show(address)).append("\n");
        sb.append("電子郵件：").append(show(mail));
        return sb.toString();
    }

    private static String show(String value) {
        // Keeps a missing field from printing as the word "null".
        return value == null ? "" : value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getVendorID() {
        return vendorID;
    }

    public void setVendorID(String vendorID) {
        this.vendorID = vendorID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }
}
