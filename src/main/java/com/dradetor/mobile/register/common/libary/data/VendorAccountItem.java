/*
 * Parses a JSON reply holding Desc, Code and Data into account entries. When Code is "0", Data is
 * an array of records, each itself an array of objects with name and value keys. Each record
 * becomes one VendorAccountDataItem whose name, userID and tokenString come from matching pairs.
 * Other codes stop after Desc and Code.
 */
package com.dradetor.mobile.register.common.libary.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorAccountItem {
    private String desc;
    private String code;
    private ArrayList<VendorAccountDataItem> dataItems;

    /**
     * Pairs missing either key, and names other than the three matched, are skipped, and values
     * are trimmed. dataItems is assigned only after every record parses, so a non-zero Code or a
     * JSONException leaves it null while desc and code keep what was read.
     */
    public VendorAccountItem(String data) {
        JSONObject json;
        JSONArray userArray;
        ArrayList<VendorAccountDataItem> accountItemArrayList = new ArrayList<>();
        try {
            json = new JSONObject(data);
            desc = json.getString("Desc");
            code = json.getString("Code");
            if (!code.equals("0")) {
                return;
            }
            json = new JSONObject(data);
            userArray = json.getJSONArray("Data");

            for (int index = 0; index < userArray.length(); ++index) {
                VendorAccountDataItem accountItem = new VendorAccountDataItem();
                JSONArray nameValuePairArray = userArray.getJSONArray(index);
                for (int index2 = 0; index2 < nameValuePairArray.length(); ++index2) {
                    JSONObject nameValuePair = nameValuePairArray.getJSONObject(index2);
                    if (nameValuePair.has("name") && nameValuePair.has("value")) {
                        String name = nameValuePair.getString("name");
                        String value = nameValuePair.getString("value");
                        value = value.trim();

                        if (name.equals("name")) {
                            accountItem.setName(value);
                        }
                        else if (name.equals("userID")) {
                            accountItem.setUserID(value);
                        }
                        else if (name.equals("tokenString")) {
                            accountItem.setTokenString(value);
                        }
                    }
                }
                accountItemArrayList.add(accountItem);
            }
            dataItems= accountItemArrayList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDesc() {
        return desc;
    }

    public ArrayList<VendorAccountDataItem> getDataItems() {
        return dataItems;
    }

    public String getCode() {
        return code;
    }
}
