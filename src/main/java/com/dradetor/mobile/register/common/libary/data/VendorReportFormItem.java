/*
 * Carries one report form's text fields and a list of photo strings, and converts the form to and
 * from a flat JSON object and a Parcel. Every scalar field is a string, and photoList becomes a
 * JSON array of strings. The no-argument constructor sets every field to an empty string and the
 * list to an empty list, so a new form can be serialised at once. The JSON constructor can leave
 * fields null when a key is missing. Parcel writing and reading follow one fixed field order.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorReportFormItem implements Parcelable {
    private String formNo, objid;
    private String finishDate;
    private String maintainDesc;
    private String hour;
    private String materialCharge;
    private String humanCharge;
    private String countCharge;
    private ArrayList<String> photoList;

    /**
     * Keys are read in order with getString, which throws when a key is missing. The exception is
     * only printed, so every field after the missing key stays null, photoList included.
     */
    public VendorReportFormItem(String jsonStr) {
        try {
            JSONObject jobj = new JSONObject(jsonStr);
            this.formNo = jobj.getString("formNo");
            this.objid = jobj.getString("objid");
            this.finishDate = jobj.getString("finishDate");
            this.maintainDesc = jobj.getString("maintainDesc");
            this.hour = jobj.getString("hour");
            this.materialCharge = jobj.getString("materialCharge");
            this.humanCharge = jobj.getString("humanCharge");
            this.countCharge = jobj.getString("countCharge");

            // Each photo element is read with getString and appended, so the list keeps the order
            // of the JSON array.
            JSONArray jarr = jobj.getJSONArray("photoList");
            ArrayList<String> photos = new ArrayList<>();
            for(int i = 0; i < jarr.length(); i++)
                photos.add(jarr.getString(i));

            this.photoList = photos;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nine values are written in the same order the Parcel constructor reads them. A new
        // field must go at the same position in both.
        dest.writeString(this.formNo);
        dest.writeString(this.objid);
        dest.writeString(this.finishDate);
        dest.writeString(this.maintainDesc);
        dest.writeString(this.hour);
        dest.writeString(this.materialCharge);
        dest.writeString(this.humanCharge);
        dest.writeString(this.countCharge);
        dest.writeStringList(this.photoList);
    }

    protected VendorReportFormItem(Parcel in) {
        this.formNo = in.readString();
        this.objid = in.readString();
        this.finishDate = in.readString();
        this.maintainDesc = in.readString();
        this.hour = in.readString();
        this.materialCharge = in.readString();
        this.humanCharge = in.readString();
        this.countCharge = in.readString();
        this.photoList = in.createStringArrayList();
    }

    /**
     * Gives every field a non-null value, so toJson and writeToParcel work on a new form before
     * any setter is called.
     */
    public VendorReportFormItem() {
        this.formNo = "";
        this.objid = "";
        this.finishDate = "";
        this.maintainDesc = "";
        this.hour = "";
        this.materialCharge = "";
        this.humanCharge = "";
        this.countCharge = "";
        this.photoList = new ArrayList<>();
    }

    /**
     * photoList must be non-null here, because its size is read. A form built from JSON with a
     * missing key does not meet this. On a JSONException the method returns an empty string.
     */
    public String toJson() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("formNo", formNo);
            jobj.put("objid", objid);
            jobj.put("finishDate", finishDate);
            jobj.put("maintainDesc", maintainDesc);
            jobj.put("hour", hour);
            jobj.put("materialCharge", materialCharge);
            jobj.put("humanCharge", humanCharge);
            jobj.put("countCharge", countCharge);
            JSONArray jarr = new JSONArray();
            for(int i = 0; i < photoList.size(); i++)
                jarr.put(photoList.get(i));
            jobj.put("photoList", jarr);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return jobj.toString();
    }


    public static final Parcelable.Creator<VendorReportFormItem> CREATOR = new Creator<VendorReportFormItem>() {
        @Override
        public VendorReportFormItem createFromParcel(Parcel source) {
            return new VendorReportFormItem(source);
        }

        @Override
        public VendorReportFormItem[] newArray(int size) {
            return new VendorReportFormItem[size];
        }
    };

    public String getFormNo() {
        return formNo;
    }

    public void setFormNo(String formNo) {
        this.formNo = formNo;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    public String getMaintainDesc() {
        return maintainDesc;
    }

    public void setMaintainDesc(String maintainDesc) {
        this.maintainDesc = maintainDesc;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMaterialCharge() {
        return materialCharge;
    }

    public void setMaterialCharge(String materialCharge) {
        this.materialCharge = materialCharge;
    }

    public String getHumanCharge() {
        return humanCharge;
    }

    public void setHumanCharge(String humanCharge) {
        this.humanCharge = humanCharge;
    }

    public String getCountCharge() {
        return countCharge;
    }

    public void setCountCharge(String countCharge) {
        this.countCharge = countCharge;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it changes this form.
     */
    public ArrayList<String> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(ArrayList<String> photoList) {
        this.photoList = photoList;
    }

    public String getObjid() {
        return objid;
    }

    public void setObjid(String objid) {
        this.objid = objid;
    }
}
