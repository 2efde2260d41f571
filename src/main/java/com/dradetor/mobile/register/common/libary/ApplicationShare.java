/*
 * An Application subclass whose onCreate stores the application context and a CommonList in static
 * fields and creates an FCMHelper, so the static getters and setZone depend on onCreate having run
 * first. On request it also loads an optional memo file into an AppMemoItem, and it persists the
 * selected zone.
 */
package com.dradetor.mobile.register.common.libary;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dradetor.mobile.register.common.libary.data.AppMemoItem;
import com.dradetor.mobile.register.common.libary.his.HISConst;
import com.dradetor.mobile.register.common.libary.his.data.HospitalInfoItem;
import com.dradetor.mobile.register.common.libary.subfunction.CommonList;
import com.dradetor.mobile.register.common.libary.subfunction.GetClinicHourTable;

import java.io.File;
import java.util.Map;

public class ApplicationShare extends Application {

    /**
     * Static so that code without a Context can reach it; it is null until onCreate runs.
     */
    private static Context appContext = null;
    private static CommonList commonList = null;
    private AppMemoItem memoItem = null;
    public Map<String, HospitalInfoItem> hospitalInfoItemByCode;
    public GetClinicHourTable getClinicHourTable;

    public FCMHelper fcmHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        commonList = new CommonList();
        fcmHelper = new FCMHelper(this);
    }
    public static Context getAppContext(){
        return appContext;
    }
    public static CommonList getCommonList(){return commonList;}

    public void readMemoFile(){
        // The memo name is appended straight to the files-directory path, with no separator added.
        String fileName = getFilesDir() + getCommonList().getMemoString();
        File f = new File(fileName);
        // If the file is absent, memoItem keeps its previous value, which is null before any
        // successful read.
        if(f.exists()){ // read data from file.
            memoItem = new AppMemoItem(f);
        }
    }

    public AppMemoItem getMemoItem(){
        return memoItem;
    }

    /**
     * Pushes the zone to CommonList and to the HISConst singleton, then stores it as a string
     * under "Select Zone" in the private "common" preferences; apply writes asynchronously. Throws
     * NullPointerException if called before onCreate.
     */
    public static void setZone(int zone){
        commonList.setSelectZone(zone);
        HISConst.getInstance().setSelectZone(zone);
        SharedPreferences pref = appContext.getSharedPreferences("common", MODE_PRIVATE);
        pref.edit().putString("Select Zone", String.valueOf(zone)).apply();
    }
}
