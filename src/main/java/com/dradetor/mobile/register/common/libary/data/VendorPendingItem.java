/*
 * Holds one pending pair of a maintain-data item and a report form item, and keeps the whole
 * pending list as JSON in the "VendorPending" shared preferences under the key "pending". Each
 * item becomes a JSON object whose two fields hold the nested items' own JSON text as strings. The
 * list becomes an object whose "Data" array holds each item's JSON as a string, and readData
 * undoes both layers. Items can also be passed as Parcelables, which write and read the two nested
 * Parcelables in one fixed order.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorPendingItem implements Parcelable {

    private VendorMaintainDataItem maintainDataItem;
    private VendorReportFormItem reportFormItem;

    public VendorPendingItem() {

    }

    /**
     * Both fields are read as strings and passed to the nested constructors, matching toJson,
     * which stores each nested toJson result as a string. A JSONException is only printed, so a
     * missing key leaves one or both fields null.
     */
    public VendorPendingItem(String jsonStr) {
        try {
            JSONObject jobj = new JSONObject(jsonStr);
            maintainDataItem = new VendorMaintainDataItem(jobj.getString("maintainDataItem"));
            reportFormItem = new VendorReportFormItem(jobj.getString("reportFormItem"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both fields must be non-null here, since each is dereferenced. A JSONException gives an
     * empty string rather than partial JSON.
     */
    public String toJson() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("maintainDataItem", maintainDataItem.toJson());
            jobj.put("reportFormItem", reportFormItem.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return jobj.toString();
    }

    public static ArrayList<VendorPendingItem> readData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("VendorPending", Context.MODE_PRIVATE);
        // The default is a single space, so a missing preference returns an empty list without any
        // parsing.
        String pref = prefs.getString("pending", " ");
        ArrayList<VendorPendingItem> pending_items = new ArrayList<>();
        if(!pref.equals(" ")) {
            // If parsing fails part way through, the items already added are kept and returned.
            try {
                JSONObject jobj = new JSONObject(pref);
                JSONArray jarr = jobj.getJSONArray("Data");
                for (int i = 0; i < jarr.length(); i++) {
                    pending_items.add(new VendorPendingItem(jarr.getString(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pending_items;
    }

    /**
     * Replaces the whole stored list rather than merging with it. The apply call updates the
     * in-memory preferences at once and writes to disk in the background.
     */
    public static void writeData(Context context, ArrayList<VendorPendingItem> pending_items) {
        SharedPreferences prefs = context.getSharedPreferences("VendorPending", Context.MODE_PRIVATE);
        JSONObject jobj = new JSONObject();
        JSONArray jarr = new JSONArray();
        try {
            for(int i = 0; i < pending_items.size(); i++)
                jarr.put(pending_items.get(i).toJson());
            jobj.put("Data", jarr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        prefs.edit().putString("pending", jobj.toString()).apply();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor below.
        dest.writeParcelable(this.maintainDataItem, flags);
        dest.writeParcelable(this.reportFormItem, flags);
    }

    protected VendorPendingItem(Parcel in) {
        this.maintainDataItem = in.readParcelable(VendorMaintainDataItem.class.getClassLoader());
        this.reportFormItem = in.readParcelable(VendorReportFormItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<VendorPendingItem> CREATOR = new Creator<VendorPendingItem>() {
        @Override
        public VendorPendingItem createFromParcel(Parcel source) {
            return new VendorPendingItem(source);
        }

        @Override
        public VendorPendingItem[] newArray(int size) {
            return new VendorPendingItem[size];
        }
    };

    public VendorMaintainDataItem getMaintainDataItem() {
        return maintainDataItem;
    }

    public void setMaintainDataItem(VendorMaintainDataItem maintainDataItem) {
        this.maintainDataItem = maintainDataItem;
    }

    public VendorReportFormItem getReportFormItem() {
        return reportFormItem;
    }

    public void setReportFormItem(VendorReportFormItem reportFormItem) {
        this.reportFormItem = reportFormItem;
    }
}
