/*
 * Carries a check-in date, an exam code and a type, and converts to and from a string encrypted
 * with Des3 using two key parts returned by native methods. toWriteString joins date and code with
 * a comma and encrypts them. The String constructor decrypts such text and splits it back, so the
 * type is not part of that round trip and comes back as 0. Parcel transport keeps all three fields
 * in date, code, type order.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.des.Des3;

import java.io.UnsupportedEncodingException;

public class CheckupDateInfo implements Parcelable {
    private String erg_Exmcode;
    private int erg_Type;
    private String erg_CheckinDate;
    static {
        // The native methods are bound from this library, which is loaded once when the class is
        // initialized, before any instance can call encCodeP1 or encCodeP2.
        System.loadLibrary("native-lib");
    }
    public native String encCodeP1();
    public native String encCodeP2();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order must match the Parcel constructor: check-in date, exam code, type.
        parcel.writeString(erg_CheckinDate);
        parcel.writeString(erg_Exmcode);
        parcel.writeInt(erg_Type);
    }

    public CheckupDateInfo() {

    }

    public CheckupDateInfo(String erg_CheckinDate, String erg_Exmcode) {
        this.erg_CheckinDate = erg_CheckinDate;
        this.erg_Exmcode = erg_Exmcode;
    }

    public CheckupDateInfo(Parcel in) {
        erg_CheckinDate = in.readString();
        erg_Exmcode = in.readString();
        erg_Type = in.readInt();
    }

    public static final Creator<CheckupDateInfo> CREATOR = new Creator<CheckupDateInfo>() {
        @Override
        public CheckupDateInfo createFromParcel(Parcel in) {
            return new CheckupDateInfo(in);
        }

        @Override
        public CheckupDateInfo[] newArray(int size) {
            return new CheckupDateInfo[size];
        }
    };

    @Override
    public String toString() {
        return erg_CheckinDate + "," + erg_Exmcode + "," + erg_Type  ;
    }

    public String toWriteString() {
        StringBuilder sb = new StringBuilder();
        // A null field is appended as the text "null" and comes back as that string after
        // decoding.
        sb.append(erg_CheckinDate).append(",").append((erg_Exmcode));
        try {
            // Each key part has its marker characters stripped before use, '*' from the first and
            // '#' from the second; the decoding constructor strips them the same way so both sides
            // build the same keys.
            String keyDP1 = encCodeP1();
            keyDP1 = keyDP1.replaceAll("\\*","");
            String keyDP2 = encCodeP2();
            keyDP2 = keyDP2.replaceAll("#","");
            Des3 des = new Des3(keyDP1, keyDP2);
            String encText = des.encode(sb.toString());
            return encText;
        } catch (Exception e) {
            // If any step throws, the unencrypted comma-joined text is returned instead.
            e.printStackTrace();
        }
        return sb.toString();
    }

    public CheckupDateInfo(String encodedString) {
        try {
            String keyDP1 = encCodeP1();
            keyDP1 = keyDP1.replaceAll("\\*","");
            String keyDP2 = encCodeP2();
            keyDP2 = keyDP2.replaceAll("#","");
            Des3 des = new Des3(keyDP1, keyDP2);
            String plainText = des.decode(encodedString);
            // split without a limit drops trailing empty strings, so an empty exam code leaves a
            // single element. Reading sepArray[1] then throws, which is caught below and leaves
            // erg_Exmcode null.
            String[] sepArray = plainText.split(",");
            erg_CheckinDate = sepArray[0];
            erg_Exmcode = sepArray[1];
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getErg_Exmcode() {
        return erg_Exmcode;
    }

    public void setErg_Exmcode(String erg_Exmcode) {
        this.erg_Exmcode = erg_Exmcode;
    }

    public String getErg_CheckinDate() {
        return erg_CheckinDate;
    }

    public void setErg_CheckinDate(String erg_CheckinDate) {
        this.erg_CheckinDate = erg_CheckinDate;
    }

    public int getErg_Type() {
        return erg_Type;
    }

    public void setErg_Type(int erg_Type) {
        this.erg_Type = erg_Type;
    }
}
