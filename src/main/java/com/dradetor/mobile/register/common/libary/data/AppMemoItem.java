/*
 * Reads settings from a key@value text file up to a line that is exactly "teamlist", and exposes
 * them as strings, string arrays and a sorted record format list. In each value '#' becomes a
 * newline and '%' a tab, and floor, map and bookingStopTime are then split on commas. The
 * "breastcancer" value is parsed as a JSON array of CaseMGTRecordFormatItem, sorted by getIndex.
 * Unknown keys are ignored, and any field whose key never appears stays null.
 */
package com.dradetor.mobile.register.common.libary.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppMemoItem{
    /**
     * A repeated key overwrites the value read earlier.
     */
    private String registerOn,registerOff,timetable,refillMemo,bookingCancelMemo,bookingCancelNoBooking,remindmemo;
    private String[] floor,map,bookingStopTime;
    /**
     * Stays null unless a "breastcancer" value parses as JSON completely.
     */
    ArrayList<CaseMGTRecordFormatItem> recordFormatItems;
    /**
     * An IOException, including a missing file, is swallowed, so the fields hold only what was
     * read before it, all null for a missing file.
     */
    public AppMemoItem(File file){
        // The reader is closed however the read ends.
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = br.readLine()) != null) {
                // The line must equal "teamlist" exactly; a line that merely contains it is
                // handled as an ordinary key line.
                if(line.equals("teamlist")){
                    break;
                }else{
                    // A line without a non-empty part after '@' (a blank line, say) is skipped.
                    // Anything after a second '@' is dropped.
                    String[] items = line.split("@");
                    if (items.length < 2) {
                        continue;
                    }
                    String key = items[0];
                    String value = items[1];
                    // For example "Mon#Tue%9" becomes "Mon", a newline, "Tue", a tab and "9".
                    value=value.replaceAll("#","\n").replaceAll("%","\t");
                    if (key.equals("registerOn")) {
                        registerOn = value;
                    } else if (key.equals("registerOff")) {
                        registerOff = value;
                    } else if (key.equals("timetable")) {
                        timetable = value;
                    } else if (key.equals("refillMemo")) {
                        refillMemo = value;
                    } else if (key.equals("bookingCancelMemo")) {
                        bookingCancelMemo = value;
                    }else if (key.equals("bookingCancelNoBooking")) {
                        bookingCancelNoBooking = value;
                    } else if (key.equals("remindmemo")) {
                        remindmemo = value;
                    }else if (key.equals("floor")) {
                        // For example "1F,2F" gives {"1F","2F"}; String.split drops trailing empty
                        // parts.
                        floor = value.split(",");
                    }else if (key.equals("map")) {
                        map = value.split(",");
                    }else if (key.equals("bookingStopTime")) {
                        bookingStopTime = value.split(",");
                    }else if (key.equals("breastcancer")) {
                        try {
                            // The raw items[1] is used, so '#' and '%' inside the JSON are kept.
                            // The list is built locally and assigned only after every element has
                            // parsed and been sorted, so a JSONException leaves the field
                            // unchanged.
                            ArrayList<CaseMGTRecordFormatItem> recordFormatItems = new ArrayList<>();
                            JSONArray jsonArray = new JSONArray(items[1]);
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(j);
                                recordFormatItems.add(new CaseMGTRecordFormatItem(jsonObj));
                            }
                            // Ascending by getIndex; Collections.sort is stable, so equal indexes
                            // keep their JSON order.
                            Collections.sort(recordFormatItems, new Comparator<CaseMGTRecordFormatItem>() {
                                @Override
                                public int compare(CaseMGTRecordFormatItem item1, CaseMGTRecordFormatItem item2) {
                                    return Integer.compare(item1.getIndex(), item2.getIndex());
                                }
                            });
                            this.recordFormatItems=recordFormatItems;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }catch (IOException e){

        }
    }

    /**
     * Each getter returns null when its key was absent from the file.
     */
    public String getRegisterOn() {
        return registerOn;
    }

    public String getRegisterOff() {
        return registerOff;
    }

    public String getTimetable() {
        return timetable;
    }

    public String getRefillMemo() {
        return refillMemo;
    }

    public String getBookingCancelMemo() {
        return bookingCancelMemo;
    }

    public String getBookingCancelNoBooking() {
        return bookingCancelNoBooking;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<CaseMGTRecordFormatItem> getRecordFormatItems() {
        return recordFormatItems;
    }

    public String[] getMap() {
        return map;
    }

    public String[] getFloor() {
        return floor;
    }

    public String getRemindmemo() {
        return remindmemo;
    }

    public String[] getBookingStopTime() {
        return bookingStopTime;
    }

    public void setBookingStopTime(String[] bookingStopTime) {
        this.bookingStopTime = bookingStopTime;
    }
}
