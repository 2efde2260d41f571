/*
 * Turns a JSON response text into a status pair of Desc and Code and, when Code is "0", a list of
 * CaseMGTRecordDataItem rows. "Data" is an array of rows, and each row is an array of name/value
 * objects. The constructor routes each recognised name to a setter on that row's item, deriving a
 * formatted date and a parsed memo along the way. The object also travels between Android
 * components as a Parcelable, whose constructor and writeToParcel must keep the same field order.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseMGTRecordItem implements Parcelable {
    private String desc;
    /**
     * Null unless Code was "0" and parsing reached the end of Data.
     */
    private ArrayList<CaseMGTRecordDataItem> data;
    private String code;

    public CaseMGTRecordItem(String jsonStr) {
        try {
            JSONObject jObj1 = new JSONObject(jsonStr);
            desc = jObj1.getString("Desc");
            code = jObj1.getString("Code");
            // Any other code leaves data null, so getData returns null for those responses.
            if (code.equals("0")) {
                JSONArray jArr = new JSONObject(jsonStr).getJSONArray("Data");
                ArrayList<CaseMGTRecordDataItem> array = new ArrayList<>();
                for (int i = 0; i < jArr.length(); i++) {
                    // One data item is made per inner array and added even if none of its entries
                    // carried a known name, so such a row yields an empty item.
                    CaseMGTRecordDataItem dataItem = new CaseMGTRecordDataItem();
                    JSONArray jArr1 = jArr.getJSONArray(i);
                    for (int j = 0; j < jArr1.length(); j++) {
                        JSONObject jObj2 = jArr1.getJSONObject(j);
                        // Entries missing either key are skipped, and names other than the four
                        // checked below are ignored.
                        if (jObj2.has("name") && jObj2.has("value")) {
                            String name = jObj2.getString("name");
                            String value = jObj2.getString("value");
                            if (name.equals("rowNumber")) {
                                dataItem.setRowNumber(value);
                            } else if (name.equals("userID")) {
                                dataItem.setUserID(value);
                            } else if (name.equals("diaryDate")) {
                                dataItem.setDiaryDate(value);
                                // The raw yyyyMMdd text stays in diaryDate, while diaryDateCH gets
                                // year, month and day with the full weekday name, formatted in the
                                // Taiwan locale.
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
                                try {
                                    Date date = formatter.parse(value);
                                    SimpleDateFormat newFormatter = new SimpleDateFormat("yyyy年MM月dd日EEEE", Locale.TAIWAN);
                                    dataItem.setDiaryDateCH(newFormatter.format(date));
                                } catch (ParseException pe) {
                                    // If the date cannot be parsed, the stack trace is printed and
                                    // diaryDateCH is left unset while the raw date is kept.
                                    pe.printStackTrace();
                                }
                            } else if (name.equals("memo")) {
                                // The memo value is itself JSON text, so it is parsed into an
                                // object and handed to CaseMGTRecordDataMemoItem.
                                JSONObject obj = new JSONObject(value);
                                CaseMGTRecordDataMemoItem memoItem = new CaseMGTRecordDataMemoItem(obj);
                                dataItem.setMemo(memoItem);
                            }
                        }
                    }
                    array.add(dataItem);
                }
                data = array;
            }
        } catch (JSONException e) {
            // A JSONException aborts the rest of parsing. Data stays null because it is assigned
            // only after every row is built, while desc and code may already be set.
            e.printStackTrace();
        }
    }

    protected CaseMGTRecordItem(Parcel in) {
        desc = in.readString();
        // Reads in the same order writeToParcel writes: desc, data, code.
        data = in.createTypedArrayList(CaseMGTRecordDataItem.CREATOR);
        code = in.readString();
    }

    public static final Creator<CaseMGTRecordItem> CREATOR = new Creator<CaseMGTRecordItem>() {
        @Override
        public CaseMGTRecordItem createFromParcel(Parcel in) {
            return new CaseMGTRecordItem(in);
        }

        @Override
        public CaseMGTRecordItem[] newArray(int size) {
            return new CaseMGTRecordItem[size];
        }
    };

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public ArrayList<CaseMGTRecordDataItem> getData() {
        return data;
    }

    public void setData(ArrayList<CaseMGTRecordDataItem> data) {
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(desc);
        parcel.writeTypedList(data);
        parcel.writeString(code);
    }
}
