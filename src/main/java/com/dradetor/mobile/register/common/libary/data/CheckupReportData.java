/*
 * Loads a checkup report cached in the "checkupReportData" SharedPreferences and arranges its rows
 * for display. The constructor sets up the group table and calls checkData, which reloads only
 * when the cached emdno and report date equal the requested ones. reloadData rebuilds three views
 * from the cached "data" JSON: every row as a name-to-item map, the column names from the first
 * row, and per-group flat lists filled through addIntoGroup. isAvailable tells whether the cache
 * matches, and isDataAvailable whether the cached response had Code 0 and was parsed.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckupReportData {
    private Context context;
    private String ldb_emdno;
    private String ldb_repdate;
    private final String checkupReportData = "checkupReportData";
    private boolean isAvailable; // 緩存中是否在指定身分證與報告日期的對應資料
    private boolean isDataAvailable;
    /**
     * Entry x defines group code x+1 and holds a comma list of group codes matched by substring.
     * Entry 0 stands for group "1", which reloadData fills with abnormal records directly.
     */
    private ArrayList<String> groupSpliter;
    /**
     * One name-to-item map per row, in JSON order.
     */
    private ArrayList<HashMap<String, CheckupDataItem>> allDataList;
    /**
     * Column names taken from the first row only.
     */
    private ArrayList<String> dataTitleList;
    /**
     * Group code to a flat list of items, rows separated by empty items.
     */
    private HashMap<String, ArrayList<CheckupDataItem>> dataByGroup;

    public CheckupReportData(Context context, String emdno, String repDate) {
        this.context = context;
        this.ldb_emdno = emdno;
        this.ldb_repdate = repDate;
        groupSpliter = new ArrayList<>();
        groupSpliter.add("Abnormal");
        groupSpliter.add("0A,0D,0G,0J,0V,0X,0Y,0Z");
        groupSpliter.add("0B,0C,0E,0N");
        groupSpliter.add("0F,0U");
        groupSpliter.add("0H,0I,0K,0L,0M,0O,0P");
        groupSpliter.add("0S");
        dataByGroup = new HashMap<>();
        allDataList = new ArrayList<>();
        dataTitleList = new ArrayList<>();
        checkData(emdno, repDate);
    }

    private void checkData(String emdno, String repDate) {
        this.ldb_emdno = emdno;
        this.ldb_repdate = repDate;
        SharedPreferences preferences = context.getSharedPreferences(checkupReportData, Context.MODE_PRIVATE);
        // Absent keys read as the text "null", so "null" doubles as the not-cached marker.
        String centStoreEMDno = preferences.getString("ldb_emdno", "null");
        String centStoreRepdate = preferences.getString("ldb_repdate", "null");
        if (centStoreEMDno.equals("null") && centStoreRepdate.equals("null")) {
            // 緩存中沒有相關資料
            isAvailable = false;
        } else if (centStoreEMDno.equals(emdno) && centStoreRepdate.equals(repDate)) {
            // 當身分證字號與報告日期一致時,可直接使用緩存中的資料
            isAvailable = true;
            // Cleared first, so a JSONException thrown by reloadData leaves it false.
            isDataAvailable = false;
            try {
                reloadData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // 緩存中的資料不符
            isAvailable = false;
        }
    }

    public void reloadData() throws JSONException {
        // All three collections are emptied so that repeated calls rebuild them rather than
        // append.
        allDataList.clear();
        dataTitleList.clear();
        dataByGroup.clear();
        // If nothing is cached, the default "null" is not a JSON object, so the JSONObject
        // constructor throws and the exception reaches the caller.
        String jsonString = context.getSharedPreferences(checkupReportData, Context.MODE_PRIVATE).getString("data", "null");
        JSONObject jObj1 = new JSONObject(jsonString);
        int code = jObj1.getInt("Code");
        if (code == 0) {
            JSONArray jArr = jObj1.getJSONArray("Data");
            // Column names come from the first row only, and later rows are laid out by those
            // names in addIntoGroup.
            boolean setTitle = true;
            for (int i = 0; i < jArr.length(); i++) {
                JSONArray jArr1 = jArr.getJSONArray(i);
                HashMap<String, CheckupDataItem> dataByName = new HashMap<>();
                CheckupDataItem dataItem;
                for (int j = 0; j < jArr1.length(); j++) {
                    String name = jArr1.getJSONObject(j).getString("name");
                    String value = jArr1.getJSONObject(j).getString("value");
                    dataItem = new CheckupDataItem();
                    // The index records the column position within its row.
                    dataItem.setIndex(j);
                    dataItem.setName(name);
                    dataItem.setValue(value);
                    dataByName.put(name, dataItem);
                    // 如果是第一次跑迴圈, 把欄位title存到dataTitleList裡
                    if (setTitle) {
                        dataTitleList.add(name);
                    }
                }
                allDataList.add(dataByName);
                // 判定非正常的紀錄另加入第 1 組
                CheckupDataItem diagnose = dataByName.get("判定");
                CheckupDataItem reportValue;
                // A row whose 判定 value is neither 正常 nor the text "null" also joins group "1",
                // ahead of its regular group below.
                if (!diagnose.getValue().equals("正常") && !diagnose.getValue().equals("null")) {
                    reportValue = dataByName.get("報告值");
                    // This item is the same object held in dataByName and allDataList, so index
                    // 999 is seen through both and through every group the row joins; the put
                    // stores the same reference back.
                    reportValue.setIndex(999);
                    dataByName.put("報告值", reportValue);
                    addIntoGroup("1", dataByName);
                }
                CheckupDataItem checkupCode = dataByName.get("組別代碼");
                // 將此 record 加入對應 group arraylist 內
                for (int x = 0; x < groupSpliter.size(); x++) {
                    // Matching is by substring and the first hit wins; for example, the group code
                    // "0F" is found in entry 3, so the row joins group "4".
                    if (groupSpliter.get(x).contains(checkupCode.getValue())) {
                        addIntoGroup(String.valueOf(x + 1), dataByName);
                        break;
                    }
                }
                setTitle = false;
            }
            // Set only after every row is parsed; a JSONException midway leaves the previous
            // value.
            isDataAvailable = true;
        } else {
            isDataAvailable = false;
        }
    }

    public void addIntoGroup(String groupCode, HashMap<String, CheckupDataItem> data) {
        // The group's list is created on first use and stored back below.
        ArrayList<CheckupDataItem> grp = dataByGroup.get(groupCode);
        if (grp == null) {
            grp = new ArrayList<>();
        }
        // Items are appended in the first row's column order, skipping the 診療代碼 and 組別代碼 columns,
        // and a column missing from this row adds a null.
        for (String title : dataTitleList) {
            if (!title.equals("診療代碼") && !title.equals("組別代碼")) {
                grp.add(data.get(title));
            }
        }
        // An empty item after each row marks the boundary between records, so a row with five kept
        // columns adds six entries.
        CheckupDataItem empty = new CheckupDataItem();
        grp.add(empty);
        dataByGroup.put(groupCode, grp);
    }

    public void nslog(int it) {
        Log.d(this.getClass().getSimpleName(), String.valueOf(it));
    }

    /**
     * Logs under the class's simple name and ignores a null string.
     */
    public void nslog(String str) {
        if (str != null)
            Log.d(this.getClass().getSimpleName(), str);
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public boolean isDataAvailable() {
        return isDataAvailable;
    }

    public void setDataAvailable(boolean dataAvailable) {
        isDataAvailable = dataAvailable;
    }

    public ArrayList<HashMap<String, CheckupDataItem>> getAllDataList() {
        return allDataList;
    }

    public void setAllDataList(ArrayList<HashMap<String, CheckupDataItem>> allDataList) {
        this.allDataList = allDataList;
    }

    public HashMap<String, ArrayList<CheckupDataItem>> getDataByGroup() {
        return dataByGroup;
    }

    public void setDataByGroup(HashMap<String, ArrayList<CheckupDataItem>> dataByGroup) {
        this.dataByGroup = dataByGroup;
    }

}
