/*
 * Holds a user's profile and moves it between an AES-encrypted Base64 string and an Android
 * Parcel. The String constructor and toWriteString are inverses. Both load the IV and key from two
 * native methods, then decrypt or encrypt a nine-field comma-separated text: userID, three 0/1
 * flags, birth year, month, day, password and userName. The static block loads the native library
 * behind those methods when the class is first initialized. The Parcel constructor and
 * writeToParcel carry the same nine fields as raw values, with each boolean as one byte.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UserInfo implements Parcelable {
    private String userID;
    private boolean preInput;
    private boolean havePassword;
    private boolean isLegal;

    private int birthday_Year;
    private int birthday_Month;
    private int birthday_Day;
    private String password;
    private String userName;

    /**
     * Reverses toWriteString. It Base64-decodes with the same flag, decrypts, then splits the
     * plaintext into nine fields in toWriteString's order; any nonzero flag value reads as true.
     */
    public UserInfo(String data) {
        try {
            // iv and key start empty, so they must be loaded before the cipher is built.
            loadIvAndKey();
            byte[] decrypted = DecryptAES(iv.getBytes("UTF-8"), key.getBytes("UTF-8"), Base64.decode(data.getBytes("UTF-8"), Base64.DEFAULT));
            String plainText = new String(decrypted, "UTF-8");
            String[] fields = plainText.split(",");


            userID = fields[0];
            preInput = Integer.parseInt(fields[1]) == 0 ? false : true;
            havePassword = Integer.parseInt(fields[2]) == 0 ? false : true;
            isLegal = Integer.parseInt(fields[3]) == 0 ? false : true;
            birthday_Year = Integer.parseInt(fields[4]);
            birthday_Month = Integer.parseInt(fields[5]);
            birthday_Day = Integer.parseInt(fields[6]);
            password = fields[7];
            userName = fields[8];
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * These initializers run before any constructor body even though they appear below it, so
     * loadIvAndKey always overwrites them afterwards.
     */
    private String iv = "";
    private String key = "";
    /**
     * Fills iv and key from the native methods and removes every '#' character. After that removal
     * AES needs a 16-byte IV and a 16, 24 or 32-byte key, or cipher init throws and the helpers
     * return null.
     */
    private void loadIvAndKey(){
        iv = encCodeP1();
        iv = iv.replaceAll("#", "");
        key = encCodeP2();
        key = key.replaceAll("#", "");
    }


    static {
        // Must run before any encCodeP1 or encCodeP2 call; a missing library throws
        // UnsatisfiedLinkError when the class is first initialized.
        System.loadLibrary("native-lib");
    }

    public UserInfo() {
        preInput = false;
        isLegal = false;
        havePassword = false;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userID);
        // Each boolean goes out as one byte, and the Parcel constructor reads any nonzero byte as
        // true.
        dest.writeByte((byte) (preInput ? 1 : 0));
        dest.writeByte((byte) (havePassword ? 1 : 0));
        dest.writeByte((byte) (isLegal ? 1 : 0));
        dest.writeInt(birthday_Year);
        dest.writeInt(birthday_Month);
        dest.writeInt(birthday_Day);
        dest.writeString(password);
        dest.writeString(userName);

    }

    public UserInfo(Parcel in) {
        userID = in.readString();
        preInput = in.readByte() != 0;
        havePassword = in.readByte() != 0;
        isLegal = in.readByte() != 0;
        birthday_Year = in.readInt();
        birthday_Month = in.readInt();
        birthday_Day = in.readInt();
        password = in.readString();
        userName = in.readString();

    }


    /**
     * Gives the same nine-field plaintext, password included, that toWriteString encrypts.
     */
    @Override
    public String toString() {
        return userID + "," + (preInput ? 1 : 0) + "," + (havePassword ? 1 : 0) + "," + (isLegal ? 1 : 0) + "," +
                birthday_Year + "," + birthday_Month + "," + birthday_Day + "," + password + "," + userName;
    }

    /**
     * The year is unpadded and month and day are padded to two digits: year 2001, month 3, day 7
     * gives "20010307".
     */
    public String toBirthdayString() {
        return birthday_Year + String.format("%02d", birthday_Month) + String.format("%02d", birthday_Day);
    }

    /**
     * Builds the plaintext in the field order the String constructor expects, encrypts it with the
     * native-supplied IV and key, and Base64-encodes the result. The catch returns null when UTF-8
     * is unsupported.
     */
    public String toWriteString() {
        StringBuilder sb = new StringBuilder();
        sb.append(userID).append(",");
        sb.append(preInput ? 1 : 0).append(",");
        sb.append(havePassword ? 1 : 0).append(",");
        sb.append(isLegal ? 1 : 0).append(",");
        sb.append(birthday_Year).append(",");
        sb.append(birthday_Month).append(",");
        sb.append(birthday_Day).append(",");
        sb.append(password).append(",");
        sb.append(userName);
        try {
            loadIvAndKey();

            byte[] plainBytes = sb.toString().getBytes("UTF-8");
            byte[] encrypted = EncryptAES(iv.getBytes("UTF-8"), key.getBytes("UTF-8"), plainBytes);
            // Base64.DEFAULT inserts line breaks; the constructor decodes with the same flag.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        return null;
    }


    public native String encCodeP1();

    public native String encCodeP2();

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public boolean isPreInput() {
        return preInput;
    }

    public void setPreInput(boolean preInput) {
        this.preInput = preInput;
    }

    public boolean isHavePassword() {
        return havePassword;
    }

    public void setHavePassword(boolean havePassword) {
        this.havePassword = havePassword;
    }

    public boolean isLegal() {
        return isLegal;
    }

    public void setLegal(boolean legal) {
        isLegal = legal;
    }


    public int getBirthday_Year() {
        return birthday_Year;
    }

    public void setBirthday_Year(int birthday_Year) {
        this.birthday_Year = birthday_Year;
    }

    public int getBirthday_Month() {
        return birthday_Month;
    }

    public void setBirthday_Month(int birthday_Month) {
        this.birthday_Month = birthday_Month;
    }

    public int getBirthday_Day() {
        return birthday_Day;
    }

    public void setBirthday_Day(int birthday_Day) {
        this.birthday_Day = birthday_Day;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }




    /**
     * Encrypts with AES in CBC mode with PKCS5 padding. Any exception, such as a bad key length,
     * yields null rather than propagating.
     */
    private static byte[] EncryptAES(byte[] IV, byte[] Key, byte[] plainByte) {
        try {
            IvParameterSpec ivp = new IvParameterSpec(IV);

            SecretKeySpec key = new SecretKeySpec(Key, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            cipher.init(Cipher.ENCRYPT_MODE, key, ivp);

            byte[] encrypted = cipher.doFinal(plainByte);
            return encrypted;
        } catch (Exception e) {
            // An exception occured during encryption
            return null;
        }
    }

    /**
     * Mirrors EncryptAES in decrypt mode. A wrong key, wrong IV or corrupted input makes doFinal
     * throw, and null is returned.
     */
    private static byte[] DecryptAES(byte[] IV, byte[] Key, byte[] encryptedByte) {

        try {
            IvParameterSpec ivp = new IvParameterSpec(IV);

            SecretKeySpec key = new SecretKeySpec(Key, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            cipher.init(Cipher.DECRYPT_MODE, key, ivp);

            byte[] decrypted = cipher.doFinal(encryptedByte);

            return decrypted;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rebuilds instances through the Parcel constructor, which reads fields in writeToParcel's
     * order.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
