/*
 * Holds one image option of a record format field: an unselected and a selected image reference,
 * the value it stands for and its sort position. It is either built empty or read from a JSON
 * object, and CaseMGTRecordFormatItem creates these from its "items" array and orders them by
 * index.
 */
package com.dradetor.mobile.register.common.libary.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseMGTRecordFormatImgItem {
    private String image_normal;
    private String image_select;
    private String picValue;
    private int index;

    /**
     * Only picValue gets a value here, so a blank item reads an empty string for it while both
     * image getters return null and index is 0.
     */
    public CaseMGTRecordFormatImgItem() {
        picValue = "";
    }

    /**
     * Keys are read in order, and the JSON key "value" fills picValue. If a key is absent,
     * getString or getInt throws, the stack trace is printed, and that field and every later one
     * keep their defaults.
     */
    public CaseMGTRecordFormatImgItem(JSONObject item) {
        try {
            image_normal = item.getString("image_normal");
            image_select = item.getString("image_select");
            picValue = item.getString("value");
            index = item.getInt("index");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getImage_normal() {
        return image_normal;
    }

    public String getImage_select() {
        return image_select;
    }

    public String getPicValue() {
        return picValue;
    }

    public int getIndex() {
        return index;
    }

    public void setImage_normal(String image_normal) {
        this.image_normal = image_normal;
    }

    public void setImage_select(String image_select) {
        this.image_select = image_select;
    }

    public void setPicValue(String picValue) {
        this.picValue = picValue;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
