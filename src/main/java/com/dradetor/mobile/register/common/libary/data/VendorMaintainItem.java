/*
 * Parses a JSON reply holding Desc, Code and Data into a list of VendorMaintainDataItem. When Code
 * is "0", each Data entry is an array of name/value objects, and matched names fill the item's
 * fields through setters. createOn is also reformatted into createOnCH as a Taiwan-locale string
 * with the full weekday name. Values are stored untrimmed, unlike the other vendor parsers here. A
 * non-zero Code or a JSONException leaves data null.
 */
package com.dradetor.mobile.register.common.libary.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorMaintainItem {
    private String desc;
    private String code;
    private ArrayList<VendorMaintainDataItem> data;


    public VendorMaintainItem(String dataString){
        JSONObject json;

        try {
            json = new JSONObject(dataString);
            desc = json.getString("Desc");
            code = json.getString("Code");
            if(!code.equals("0")){
                return;
            }
            json = new JSONObject(dataString);
            JSONArray recordArray = json.getJSONArray("Data");

            ArrayList<VendorMaintainDataItem> dataItemArrayList = new ArrayList<>();
            for (int index = 0; index < recordArray.length(); ++index) {
                VendorMaintainDataItem dataItem = new VendorMaintainDataItem();
                JSONArray nameValuePairArray = recordArray.getJSONArray(index);

                for (int index2 = 0; index2 < nameValuePairArray.length(); ++index2) {
                    JSONObject nameValuePair = nameValuePairArray.getJSONObject(index2);

                    if (nameValuePair.has("name") && nameValuePair.has("value")) {
                        String name = nameValuePair.getString("name");
                        String value = nameValuePair.getString("value");
                        // createOn is stored as received before formatting, so a value that does
                        // not match "yyyy-MM-dd HH:mm:ss" keeps createOn and leaves createOnCH
                        // null after the ParseException is logged.
                        if (name.equals("createOn")) {
                            dataItem.setCreateOn(value);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
                            Date date = null;
                            try {
                                date = simpleDateFormat.parse(value);
                                // The output pattern keeps the same date and time parts, puts a
                                // unit character after each, and appends the full weekday name in
                                // Locale.TAIWAN.
                                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy年MM月dd日 HH時mm分ss秒 EEEE", Locale.TAIWAN);
                                String outputDate = simpleDateFormat2.format(date);

                                dataItem.setCreateOnCH(outputDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }else if (name.equals("objid")) {
                            dataItem.setObjid(value);
                        }else if (name.equals("formNo")) {
                            dataItem.setFormNo(value);
                        }else if (name.equals("service")){
                            dataItem.setService(value);
                        }else if(name.equals("userObjid")){
                            dataItem.setUserObjid(value);
                        }else if(name.equals("department")){
                            dataItem.setDepartment(value);
                        }else if(name.equals("deviceObjid")){
                            dataItem.setDeviceObjid(value);
                        }else if(name.equals("deviceName")){
                            dataItem.setDeviceName(value);
                        }else if(name.equals("serviceOther")){
                            dataItem.setServiceOther(value);
                        }else if(name.equals("status")){
                            dataItem.setStatus(value);
                        }
                    }
                }
                dataItemArrayList.add(dataItem);
            }
            // Assigned only after every record parses, so a JSONException part-way through the
            // loop leaves data null instead of a partial list.
            data=dataItemArrayList;
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returns the list the constructor built, or null when Code was not "0" or parsing failed.
     */
    public ArrayList<VendorMaintainDataItem> getData() {
        return data;
    }

    public String getCode() {
        return code;
    }

}
