/*
 * Parses one field of a record format from JSON: its title, field name, type and position, plus a
 * list of choices whose shape depends on type. Type 0 yields image choices built as
 * CaseMGTRecordFormatImgItem and sorted by their index. Any other type yields plain strings kept
 * in array order. Only one of the two lists is filled, so callers check getType before reading
 * either.
 */
package com.dradetor.mobile.register.common.libary.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseMGTRecordFormatItem {
    private String title;
    private String field_name;
    private int type;
    private int index;
    /**
     * Set only when type is 0; null otherwise or when parsing failed before it.
     */
    private ArrayList<CaseMGTRecordFormatImgItem> imgItems;
    /**
     * Set only when type is not 0; null otherwise or when parsing failed before it.
     */
    private ArrayList<String> textList;

    public CaseMGTRecordFormatItem(JSONObject item) {
        try {
            title = item.getString("title");
            field_name = item.getString("field_name");
            type = item.getInt("type");
            index = item.getInt("index");

            if (type == 0) {
                ArrayList<CaseMGTRecordFormatImgItem> list = new ArrayList<>();
                JSONArray imgs = item.getJSONArray("items");
                for (int i = 0; i < imgs.length(); i++) {
                    JSONObject imgItem = imgs.getJSONObject(i);
                    list.add(new CaseMGTRecordFormatImgItem(imgItem));
                }
                // Sorts ascending by each image's index, so indexes 2, 0, 1 in the JSON come out
                // as 0, 1, 2; Collections.sort is stable, so equal indexes keep their JSON order.
                Collections.sort(list, new Comparator<CaseMGTRecordFormatImgItem>() {
                    @Override
                    public int compare(CaseMGTRecordFormatImgItem i1, CaseMGTRecordFormatImgItem i2) {
                        return Integer.compare(i1.getIndex(), i2.getIndex());
                    }
                });
                imgItems = list;
            } else {
                ArrayList<String> list = new ArrayList<>();
                JSONArray titles = item.getJSONArray("items");
                for (int i = 0; i < titles.length(); i++) {
                    list.add(titles.getString(i));
                }
                textList = list;
            }
        } catch (JSONException e) {
            // A missing key or a wrong type stops parsing at that point, leaving later fields at
            // their defaults and both lists possibly null.
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getField_name() {
        return field_name;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public ArrayList<CaseMGTRecordFormatImgItem> getImgItems() {
        return imgItems;
    }

    public ArrayList<String> getTextList() {
        return textList;
    }
}
