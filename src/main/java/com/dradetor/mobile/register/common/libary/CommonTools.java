/*
 * Static helpers for text decoding and timestamp formatting, plus two private methods that fetch a
 * URL's response body as one string; no method keeps state.
 */
package com.dradetor.mobile.register.common.libary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class CommonTools {
/**
 * Each char is taken as one raw byte, since ISO-8859-1 maps chars 0–255 one to one, and those
 * bytes are decoded as Big5.
 */
public static String big5ToUnicode(String bytesBig5) throws UnsupportedEncodingException {

    return new String(bytesBig5.getBytes("ISO8859_1"), "Big5"); 

}
/**
 * 取現在的日期/時間
 * @param formatStr 日期/時間的格式
 * @return String 日期/時間字串
 */
public static String now(String formatStr){ 
	Calendar calendar = Calendar.getInstance(); 
	SimpleDateFormat formatter = new SimpleDateFormat(formatStr); 
	return formatter.format(calendar.getTime()); 
}
//時間格式化
public static String timeString() {
	Date currentTime = new Date();
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd:HH:mm:ss:SSS");
	String dateString = formatter.format(currentTime);
	return dateString;
}
//取得現在時間
public static String getCurrentTime(){
	// Produces H:m:s:ms in Taipei time with no zero padding, e.g. 9 h 5 min 7 s 42 ms gives
	// 9:5:7:42; minute and second are joined first, then the hour is prefixed.
	String temp = "0";
	// 獲取系統時間
	GregorianCalendar ca = new GregorianCalendar(TimeZone.getTimeZone("Asia/Taipei"));

	temp = String.valueOf(ca.get(Calendar.MINUTE));// 分
	temp = temp + ":" + String.valueOf(ca.get(Calendar.SECOND));// 秒
	temp = String.valueOf(ca.get(Calendar.HOUR_OF_DAY))// 時
		+ ":" + temp;
	temp += ":" + String.valueOf(ca.get(Calendar.MILLISECOND));
	return temp;
}
/**
 * Replaces each &#decimal; entity with its character, recursing on the text after the first match;
 * text without an entity comes back as is.
 */
public static String	htmlUnicodeToJavaUnicode(String xUnicode) {

    StringBuffer strBuf = new StringBuffer("");
    
    int frontTag=xUnicode.indexOf("&#");
    int backTag=xUnicode.indexOf(";", frontTag+"&#".length());
    
    if(frontTag >= 0 &&  backTag >=0) {
		String front = xUnicode.substring(0, frontTag);
		String back = xUnicode.substring(backTag + 1, xUnicode.length());
		String hexString1 = xUnicode.substring(frontTag+2, backTag);
		// The decimal code is turned into hex and split into byte pairs right-aligned in a 4-byte
		// big-endian UTF-32 buffer, e.g. &#65; gives 41, hi 1, j 3, bytes 00 00 00 41, decoding to
		// A; a non-numeric code throws NumberFormatException.
		String hexString = Integer.toHexString(Integer.parseInt(hexString1));
		// Odd-length hex is left-padded so each byte gets two digits, e.g. 256 gives 100, then
		// 0100.
		if(hexString.length()%2!=0) {
			hexString = "0" + hexString;
		}
		int hi = hexString.length() / 2;
		byte[] bytes = new byte[4];
		bytes[0] = (byte) 0x00;
		bytes[1] = (byte) 0x00;
		bytes[2] = (byte) 0x00;
		bytes[3] = (byte) 0x00;
		int j = 4 - hi;
		for (int i = 0; i < hexString.length();) {
			bytes[j++] = (byte) Integer.parseInt(
					hexString.substring(i, i+2), 16);
			i+=2;
		}
		// A failure here is swallowed, leaving only what was appended before it.
		try {
			strBuf = strBuf.append(front).append(new String(bytes, "UTF-32")).append(htmlUnicodeToJavaUnicode(back)) ;
		} catch (Exception e) {
		}
    
    
    }else {
    	strBuf = strBuf.append(xUnicode);
    }
    return strBuf.toString();
}

private String httpGet(String url) {
	StringBuffer param = new StringBuffer("");
	try {
		// 建立連線
		URL refURL = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) refURL.openConnection();
		conn.setRequestMethod("GET");
		// 設置UserAgent
		conn.setRequestProperty("User-Agent", "common agent");
		// getResponseCode sends the request; an error status makes getInputStream throw
		// IOException, which is caught and yields an empty string.
		conn.getResponseCode();
		// 取回資料
		BufferedReader in = new BufferedReader(new InputStreamReader(
				conn.getInputStream()));
		String line;
		// Lines are joined without separators, so line breaks in the body are lost.
		while ((line = in.readLine()) != null) {
			param.append(line);
		}
		in.close();
	} catch (IOException e) {
		e.printStackTrace();
	}
	return param.toString();
}
	@SuppressWarnings("resource")
	private String httpPost(String url) {
		StringBuffer params = new StringBuffer("");
		try {
			// 建立連線
			URL refURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) refURL.openConnection();
			// 設置UserAgent
			conn.setRequestProperty("User-Agent", "");
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.connect();
			InputStream in = conn.getInputStream();
			BufferedReader ru = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = ru.readLine()) != null) {
				params.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return params.toString();
	}

}
