/*
 * Builds a request credential from the zone's booking key: the plain key, a yyyyMMddHHmmss
 * timestamp, and an encoded key derived from both. The constructor stamps the current time in
 * Asia/Taipei. refresh swaps in a timestamp supplied by the caller and derives the encoded key
 * again from the same plain key. encodeKey hides two 8-character slices of the key, chosen by the
 * minute and the second, inside 60 random filler characters, at a position set by another slice of
 * the timestamp.
 */
package com.dradetor.mobile.register.common.libary.his.data;

import com.dradetor.mobile.register.common.libary.his.HISConst;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class HospitalReqItem {
    private String key;
    private String encKey;
    private String timestamp;

    public HospitalReqItem() {
        this.key = HISConst.getInstance().getBookingKey();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        this.timestamp = sdf.format(new Date());
        this.encKey = encodeKey(key, timestamp, HISConst.getInstance().hospRndSrc());
    }

    public void refresh(String timestamp) {
        this.timestamp = timestamp;
        this.encKey = encodeKey(key, timestamp, HISConst.getInstance().hospRndSrc());
    }

    private String encodeKey(String orgKey, String timestamp, String rndKey)
    {
        StringBuilder sb = new StringBuilder();
        Random rnd = new Random();

        //create random filler string
        for(int i = 0; i < 60; i++)
        {
            // Random is unseeded, so the filler differs on each call. rndKey must be non-empty,
            // because nextInt(0) throws.
            sb.append(rndKey.charAt(rnd.nextInt(rndKey.length())));
        }

        //create encode key
        int keyLen = orgKey.length();
        // The timestamp needs at least 14 characters, with digits from position 3 to 13, or
        // substring or parseInt throws.
        int MM = Integer.parseInt(timestamp.substring(10, 12));
        int SS = Integer.parseInt(timestamp.substring(12, 14));
        int YMD = Integer.parseInt(timestamp.substring(3, 12));

        //key segment picked by the minute
        int startIndex = (MM % 8) * 8;
        String strKey = "";
        // MM % 8 is 0 to 7, so the slice starts at 0, 8, and so on up to 56, and the key needs at
        // least 64 characters. Example: minute 13 gives 13 % 8 = 5, so the slice covers characters
        // 40 to 47.
        strKey += orgKey.substring(startIndex, startIndex + 8);

        //key segment picked by the second, counted from the end
        startIndex = keyLen - (((SS % 8) + 1) * 8);
        // Example: second 45 gives (5 + 1) * 8 = 48, so a 64-character key yields the slice 16 to
        // 23. The start ranges from keyLen - 8 down to keyLen - 64.
        strKey += orgKey.substring(startIndex, startIndex + 8);

        //embed middle key
        startIndex = YMD % 28;
        String strFinalKey = "";
        // YMD % 28 is 0 to 27, so 8 to 35 filler characters come before the 16 key characters.
        strFinalKey += sb.substring(0, startIndex + 8);
        strFinalKey += strKey;
        // This takes filler from the current length up to position 60, so the result is always 60
        // characters. Example: YMD % 28 = 4 puts filler at 0 to 11, the key at 12 to 27, and
        // filler at 28 to 59.
        strFinalKey += sb.substring(strFinalKey.length(), strFinalKey.length() + (sb.length() - strFinalKey.length()));

        return strFinalKey;
    }

    public String getKey() {
        return key;
    }

    public String getEncKey() {
        return encKey;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
