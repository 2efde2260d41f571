/*
 * Carries a user's ID, emh_idno, telephone, password and birthday. It converts to and from a
 * Des3-encrypted, comma-joined string using two key parts from native methods, and it also moves
 * between components as a Parcelable. toWriteString produces the stored form and the String
 * constructor reverses it, so both must join, strip key markers and split in the same way. Two AES
 * helpers encrypt and decrypt raw bytes in CBC mode with PKCS5 padding.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.des.Des3;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CheckupUserInfo implements Parcelable {
    private String userID;
    private String emh_idno;
    private String telephone;
    private String password;
    private String birthday;

    static {
        // Loads the library that provides encCodeP1 and encCodeP2 when the class initializes, so
        // they are bound before any instance calls them.
        System.loadLibrary("native-lib");
    }
    
    public CheckupUserInfo() {

    }
    public CheckupUserInfo(Parcel in) {
        // The read order must equal the write order in writeToParcel.
        userID = in.readString();
        emh_idno = in.readString();
        telephone = in.readString();
        password = in.readString();
        birthday = in.readString();
    }

    public static final Creator<CheckupUserInfo> CREATOR = new Creator<CheckupUserInfo>() {
        @Override
        public CheckupUserInfo createFromParcel(Parcel in) {
            return new CheckupUserInfo(in);
        }

        @Override
        public CheckupUserInfo[] newArray(int size) {
            return new CheckupUserInfo[size];
        }
    };

    public CheckupUserInfo(String encodedString) {
        try {
            String keyDP1 = encCodeP1();
            keyDP1 = keyDP1.replaceAll("\\*","");
            String keyDP2 = encCodeP2();
            keyDP2 = keyDP2.replaceAll("#","");
            Des3 des = new Des3(keyDP1, keyDP2);
            String plainText = des.decode(encodedString);
            // The -1 limit keeps trailing empty strings, so an empty birthday still yields five
            // elements. Text with fewer than four commas throws on indexing, which is caught below
            // and leaves the remaining fields null.
            String[] sepArray = plainText.split(",", -1);
            userID = sepArray[0];
            emh_idno = sepArray[1];
            telephone = sepArray[2];
            password = sepArray[3];
            birthday = sepArray[4];
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //encrypt
    private static byte[] EncryptAES(byte[] iv, byte[] inputKeyId, byte[] inputData) {
        // Returns null instead of throwing on any failure, such as a key length AES rejects or an
        // IV that is not 16 bytes, so callers must check the result for null.
        try {
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            SecretKeySpec keyspec = new SecretKeySpec(inputKeyId, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            byte[] encrypted = cipher.doFinal(inputData);
            return encrypted;
        } catch (Exception ex) {
            return null;
        }
    }

    //decrypt
    private static byte[] DecryptAES(byte[] iv, byte[] inputKeyId, byte[] inputData) {
        // Returns null on any failure, including a wrong key or bad padding in inputData.
        try {
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            SecretKeySpec keyspec = new SecretKeySpec(inputKeyId, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            byte[] decrypted = cipher.doFinal(inputData);
            return decrypted;
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(userID);
        parcel.writeString(emh_idno);
        parcel.writeString(telephone);
        parcel.writeString(password);
        parcel.writeString(birthday);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return userID + "," + emh_idno + "," + telephone + "," + password + "," + birthday;
    }

    public String toWriteString() {
        StringBuilder sb = new StringBuilder();
        // Fields are joined in the order the String constructor reads them. A null field becomes
        // the text "null", and a comma inside any field would shift every later field when the
        // text is split back.
        sb.append(userID).append(",").append(emh_idno).append(",").append(telephone).append(",")
          .append(password).append(",").append(birthday);
        try {
            String keyDP1 = encCodeP1();
            keyDP1 = keyDP1.replaceAll("\\*","");
            String keyDP2 = encCodeP2();
            keyDP2 = keyDP2.replaceAll("#","");
            Des3 des = new Des3(keyDP1, keyDP2);
            String encText = des.encode(sb.toString());
            return encText;
        } catch (Exception e) {
            // If encryption throws, the plain joined text is returned.
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Both are implemented in the native library loaded above, and callers strip '*' and '#' from
     * their results before building the Des3 keys.
     */
    public native String encCodeP1();
    public native String encCodeP2();

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmh_idno() {
        return emh_idno;
    }

    public void setEmh_idno(String emh_idno) {
        this.emh_idno = emh_idno;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
