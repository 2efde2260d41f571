/*
 * Holds the selected zone index and maps it to per-zone display names, storage paths, URLs and
 * phone tables. Zone 0 selects the first set of values and any other value selects the second, so
 * only 0 and non-zero are told apart everywhere except getBookingHospArea. The two list getters
 * ignore the zone and return both entries in zone order.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import java.util.ArrayList;

public class CommonList {
    private  int selectZone;

    public int getSelectZone() {
        return selectZone;
    }

    public void setSelectZone(int selectZone) {
        this.selectZone = selectZone;
    }

    /**
     * Returns the zone index plus one as text, so zone 0 gives "1" and zone 1 gives "2"; unlike
     * the other getters, every index gives a distinct value here.
     */
    public String getBookingHospArea(){
        return String.valueOf(selectZone+1);
    }

    public String getName(){
        if(selectZone==0)
            return "範例醫療中心";
        return "範例醫療中心範例分院";
    }

    public ArrayList<String> getUnitNameList(){
        ArrayList<String> unitNameList = new ArrayList<String>();
        // Index 0 is the zone-0 unit and index 1 the other, the same order getRemindUrlList uses.
        unitNameList.add("範例本院");
        unitNameList.add("範例分院");
        return unitNameList;
    }

    public String getChangeZoneMessage(){
        if(selectZone==0)return "請問是否切換到範例分院?";
        return "請問是否切換到範例本院?";
    }

    public String getDocDirString(){
        if(selectZone==0)return "/doctor/";
        return "/zqdoctor/";
    }

    public String getAzureDirString(){
        if(selectZone==0)return "/AFTC/";
        return "/AFZQ/";
    }

    public String getDocPicBaseUrl(){
        if(selectZone==0)return"https://register-storage.example/team/AFTC/doctor/";
        return"https://register-storage.example/team/AFZQ/doctor/";
    }

    public String getMemoUrl(){
        if(selectZone==0)return"https://register-storage.example/team/AFTC/doctor/memo.txt";
        return"https://register-storage.example/team/AFZQ/doctor/memo.txt";
    }

    public String getMemoString(){
        if(selectZone==0)return"/doctor/memo.txt";
        return"/zqdoctor/memo.txt";
    }

    public String getRemindUrl(){
        if(selectZone==0)return"https://register-app.example/tc/getUserRemindList";
        return"https://register-app.example/zq/getUserRemindList";
    }

    public ArrayList<String> getRemindUrlList(){
        ArrayList<String> urllist = new ArrayList<String>();
        // These are the same two URLs getRemindUrl returns, zone 0 first, whatever selectZone
        // holds.
        urllist.add("https://register-app.example/tc/getUserRemindList");
        urllist.add("https://register-app.example/zq/getUserRemindList");
        return urllist;
    }

    public  String getBookingPhone(){
        if(selectZone==0)return"0400000010";
        return"0400000020";
    }

    /**
     * Each array ends with the entry 回功能頁, and the arrays from getPhoneList are one shorter (14
     * against 15 for zone 0, 7 against 8 otherwise), so that last name has no number at the same
     * index.
     */
    public String[] getPhoneNameList(){
        String[] phoneNameList = {"服務台","志工組","出院服務","住院服務","轉診(檢)服務","急診櫃臺",
                "門診藥局","住院藥局","檢驗室","復健部登記室","內科檢查登記","外科檢查登記","放射診斷登記室","體檢櫃檯","回功能頁"};
        String[] BCPhoneNameList = {"服務台","住院部","藥局","檢驗科","放射科","復建室","體檢中心","回功能頁"};
        if(selectZone==0)return phoneNameList;
        return BCPhoneNameList;
    }
    public String[] getPhoneList(){
        // Each entry holds two parts separated by a comma.
        String[] phoneList = {
                "0400000001,500001","0400000001,500002","0400000001,500003","0400000001,500004",
                "0400000001,500005","0400000001,500006","0400000001,500007","0400000001,500008","0400000001,500009",
                "0400000001,500010","0400000001,500011","0400000001,500012","0400000001,500013",
                "0400000001,500014"
        };
        String[] BCPhoneList = {"0400000002,500101",
                "0400000002,500102",
                "0400000002,500103",
                "0400000002,500104",
                "0400000002,500105",
                "0400000002,500106",
                "0400000002,500107"};
        if(selectZone==0)return phoneList;
        return BCPhoneList;
    }
}
