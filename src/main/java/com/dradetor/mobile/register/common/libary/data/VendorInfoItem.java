/*
 * Parses a JSON reply holding Desc, Code and Data into a single vendor record. When Code is "0",
 * each Data entry is an array of name/value objects, and each pair fills one VendorInfoDataItem
 * field by matching name, with values trimmed. Only the first record is kept in data. Any other
 * Code leaves data null after Desc and Code are read.
 */
package com.dradetor.mobile.register.common.libary.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorInfoItem {
    private String desc;
    private String code;
    private VendorInfoDataItem data;
    /**
     * getString throws JSONException when Desc or Code is missing, and the catch below leaves any
     * field not yet set as null.
     */
    public VendorInfoItem(String dataString){
        JSONObject json = null;
        try {
            json = new JSONObject(dataString);
            desc = json.getString("Desc");
            code = json.getString("Code");
            if (!code.equals("0")) {
                return;
            }
            json = new JSONObject(dataString);
            JSONArray recordArray = json.getJSONArray("Data");

            ArrayList<VendorInfoDataItem> dataList = new ArrayList<>();
            for (int index = 0; index < recordArray.length(); ++index) {
                VendorInfoDataItem dataItem = new VendorInfoDataItem();
                JSONArray nameValuePairArray = recordArray.getJSONArray(index);
                // Objects lacking name or value, and names not matched below, are ignored, so a
                // record with no known pairs still yields an item with every field unset.
                for (int index2 = 0; index2 < nameValuePairArray.length(); ++index2) {
                    JSONObject nameValuePair = nameValuePairArray.getJSONObject(index2);
                    if (nameValuePair.has("name") && nameValuePair.has("value")) {
                        String name = nameValuePair.getString("name");
                        String value = nameValuePair.getString("value");
                        value = value.trim();

                        if (name.equals("code")) {
                            dataItem.setCode(value);
                        }
                        else if (name.equals("vendorID")) {
                           dataItem.setVendorID(value);
                        }
                        else if (name.equals("name")) {
                            dataItem.setName(value);
                        }
                        else if (name.equals("phone1")) {
                            dataItem.setPhone1(value);
                        }
                        else if (name.equals("phone2")) {
                            dataItem.setPhone2(value);
                        }
                        else if (name.equals("postcode")) {
                            dataItem.setPostcode(value);
                        }
                        else if (name.equals("address")) {
                            dataItem.setAddress(value);
                        }
                        else if (name.equals("fax")) {
                            dataItem.setFax(value);
                        }
                        else if (name.equals("mail")) {
                            dataItem.setMail(value);
                        }

                    }
                }
                dataList.add(dataItem);
            }
            // Data must hold at least one record: get(0) on an empty list throws
            // IndexOutOfBoundsException, which the JSONException handler does not catch.
            data = dataList.get(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDesc() {
        return desc;
    }

    public VendorInfoDataItem getData() {
        return data;
    }

    public String getCode() {
        return code;
    }
}
