/*
 * Holds one maintenance record as eleven strings and converts it two ways. The String constructor
 * reads a flat JSON object that toJson writes with the same eleven keys. writeToParcel writes an
 * Android Parcel that the protected Parcel constructor reads through CREATOR. The no-argument
 * constructor leaves every field null for callers that fill it with setters, as VendorMaintainItem
 * does. The Parcel order puts formNo before objid, unlike the JSON order, and both Parcel methods
 * must keep the same sequence.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorMaintainDataItem implements Parcelable{
    private String createOn;
    private String createOnCH;
    private String objid;
    private String formNo;
    private String service;
    private String userObjid;
    private String department;
    private String deviceObjid;
    private String deviceName;
    private String serviceOther;
    private String status;

    /**
     * Reads the keys in order with getString, which throws on the first missing key. The catch
     * then leaves that field and every later one null, while earlier ones stay set.
     */
    public VendorMaintainDataItem(String dataString){
        JSONObject json;
        try {
            json = new JSONObject(dataString);
            createOn = json.getString("createOn");
            createOnCH = json.getString("createOnCH");
            objid = json.getString("objid");
            formNo = json.getString("formNo");
            service = json.getString("service");
            userObjid = json.getString("userObjid");
            department = json.getString("department");
            deviceObjid = json.getString("deviceObjid");
            deviceName = json.getString("deviceName");
            serviceOther = json.getString("serviceOther");
            status = json.getString("status");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes the same keys the String constructor reads, so the output can be parsed back by it.
     * org.json's put drops a key whose value is null, so an item with unset fields produces JSON
     * that the constructor only partly reads. Returns an empty string if put throws.
     */
    public String toJson(){
        JSONObject json  = new JSONObject();
        try {
            json.put("createOn", createOn);
            json.put("createOnCH", createOnCH);
            json.put("objid", objid);
            json.put("formNo", formNo);
            json.put("service", service);
            json.put("userObjid", userObjid );
            json.put("department",department);
            json.put("deviceObjid", deviceObjid );
            json.put("deviceName", deviceName);
            json.put("serviceOther", serviceOther);
            json.put("status", status);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Must mirror writeToParcel's order exactly, including formNo before objid; a mismatch moves
     * values into the wrong fields without any error.
     */
    protected VendorMaintainDataItem(Parcel in) {
        createOn = in.readString();
        createOnCH = in.readString();
        formNo = in.readString();
        objid = in.readString();
        service = in.readString();
        userObjid = in.readString();
        department = in.readString();
        deviceObjid = in.readString();
        deviceName = in.readString();
        serviceOther = in.readString();
        status = in.readString();

    }

    public VendorMaintainDataItem(){}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eleven strings, and this order is the contract the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(createOn);
        dest.writeString(createOnCH);
        dest.writeString(formNo);
        dest.writeString(objid);
        dest.writeString(service);
        dest.writeString(userObjid);
        dest.writeString(department);
        dest.writeString(deviceObjid);
        dest.writeString(deviceName);
        dest.writeString(serviceOther);
        dest.writeString(status);
    }

    public String getCreateOn() {
        return createOn;
    }

    public void setCreateOn(String createOn) {
        this.createOn = createOn;
    }

    public String getCreateOnCH() {
        return createOnCH;
    }

    public void setCreateOnCH(String createOnCH) {
        this.createOnCH = createOnCH;
    }

    public String getFormNo() {
        return formNo;
    }

    public void setFormNo(String formNo) {
        this.formNo = formNo;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getUserObjid() {
        return userObjid;
    }

    public void setUserObjid(String userObjid) {
        this.userObjid = userObjid;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDeviceObjid() {
        return deviceObjid;
    }

    public void setDeviceObjid(String deviceObjid) {
        this.deviceObjid = deviceObjid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getServiceOther() {
        return serviceOther;
    }

    public void setServiceOther(String serviceOther) {
        this.serviceOther = serviceOther;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getObjid() {
        return objid;
    }

    public void setObjid(String objid) {
        this.objid = objid;
    }

    /**
     * Rebuilds items through the protected Parcel constructor, so the reader stays in step with
     * writeToParcel.
     */
    public static final Creator<VendorMaintainDataItem> CREATOR = new Creator<VendorMaintainDataItem>() {
        @Override
        public VendorMaintainDataItem createFromParcel(Parcel in) {
            return new VendorMaintainDataItem(in);
        }

        @Override
        public VendorMaintainDataItem[] newArray(int size) {
            return new VendorMaintainDataItem[size];
        }
    };
}
