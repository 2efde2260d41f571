/*
 * Keeps a list of refill reminders, stored as newline-separated text in SharedPreferences under
 * "refillList", and schedules or cancels one AlarmManager broadcast for each reminder date. The
 * constructor loads the list. Loading sorts the entries, drops those whose day index is before
 * today, saves the list again if it dropped any, and schedules alarms for the rest. Adding stamps
 * the push token on the item, saves, then schedules. Removing deletes matching entries, cancels
 * their alarms, saves, then calls addNewItem on the passed list. Every alarm uses its day item's
 * local remind ID as the PendingIntent request code, so create and remove must keep building the
 * same intent.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.RefillRemind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Remind.AlarmReceiver;
import com.dradetor.mobile.register.common.libary.data.RefillDayItem;
import com.dradetor.mobile.register.common.libary.data.RefillRemindItem;
import com.dradetor.mobile.register.common.libary.data.RefillTimesItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;

public class RefillRemindHelper {
    private final String sharePreferencesName;
    private final Context context;
    /**
     * The in-memory list. It is sorted only after a load; remindListAdd appends at the end without
     * sorting again.
     */
    private ArrayList<RefillRemindItem> allremind;
    /**
     * Each load overwrites this from the "token" preference, so the value given to the constructor
     * is replaced almost at once.
     */
    private String pushID = null;
    private static final String TAG = "RefillRemindHelper";

    public RefillRemindHelper(String pushID, Context context, String sharePreferencesName) {
        this.context = context;
        this.pushID = pushID;
        this.sharePreferencesName = sharePreferencesName;
        allremind = new ArrayList<RefillRemindItem>();
        refillRemindListReader();
    }

    public void refillRemindListReader() {
        int i;
        if(allremind == null) {
            allremind = new ArrayList<>();
        }else {
            allremind.clear();
        }
        SharedPreferences pres = context.getSharedPreferences(sharePreferencesName, Context.MODE_PRIVATE);
        // If the key is missing, the "null" default is parsed as a single line and is kept only if
        // it yields a clinic ID above -1.
        String lastregister = pres.getString("refillList", "null");
        pushID= pres.getString("token", "null");
        Log.d("sam", "Read from file:" + lastregister);
        String[] listContentArray = lastregister.split("\n"); // 以\n進行拆分
        for (i = 0; i < listContentArray.length; i++) {
            RefillRemindItem data = new RefillRemindItem(listContentArray[i]);
            // Lines whose parsed clinic ID is -1 or lower are left out.
            if (data.getClinicID() > -1) {
                allremind.add(data);
            }
        }
        if (allremind.size() != 0) {
            Collections.sort(allremind, new Comparator<RefillRemindItem>() {
                @Override
                public int compare(RefillRemindItem e1, RefillRemindItem e2) {
                    int date1, date2, days1, days2;
                    // Packs the clinic date as a yyyymmdd integer, so integer order matches
                    // calendar order. For example, month 3, day 5 fills the last four digits as
                    // 0305. Ties on date are then ordered by refill days.
                    date1 = Integer.valueOf(String.format(Locale.getDefault(),"%04d%02d%02d", e1.getClinicDay().getYear(), e1.getClinicDay().getMonth(), e1.getClinicDay().getDay()));
                    date2 = Integer.valueOf(String.format(Locale.getDefault(),"%04d%02d%02d", e2.getClinicDay().getYear(), e2.getClinicDay().getMonth(), e2.getClinicDay().getDay()));
                    days1 = e1.getRefillDays();
                    days2 = e2.getRefillDays();
                    if (date1 < date2) {
                        return -1;
                    } else if (date1 > date2) {
                        return 1;
                    } else if (days1 < days2) {
                        return -1;
                    } else if (days1 > days2) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }
        Calendar now = Calendar.getInstance(Locale.TAIWAN);

        // Builds today with the same yyyymmdd packing. One is added to the month because Calendar
        // months start at zero. The result is compared with each entry's day index to find expired
        // entries.
        int today = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        boolean removedExpired = false;
        for (i = 0; i < allremind.size(); i++) {
            RefillRemindItem rem = allremind.get(i);
            if (rem.getDayIndex() < today) {
                // After a removal, i steps back so that the element which shifted into slot i is
                // not skipped.
                allremind.remove(i);
                i--;
                removedExpired = true;
            } else {
                for (RefillTimesItem timesItem : rem.getRefillRemindDay()) {
                    // Schedules start, warn and end alarms for every refill period.
                    // localNotificationCreate quietly skips any time that has already passed.
                    localNotificationCreate(timesItem.getStartDay(), rem.getClinicID(), rem.getDeptName());
                    localNotificationCreate(timesItem.getWarnDay(), rem.getClinicID(), rem.getDeptName());
                    localNotificationCreate(timesItem.getEndDay(), rem.getClinicID(), rem.getDeptName());
                }
            }
        }
        // Storage is rewritten only when an expired entry was dropped; a load that drops nothing
        // leaves the stored text as it is.
        if (removedExpired) {
            remindListWriter();
        }
    }

    public void remindListWriter() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < allremind.size(); i++) {
            // Each entry is written as its toString form plus "\n", which is the same line format
            // the reader splits and parses back. commit writes synchronously.
            sb.append(allremind.get(i).toString());
            sb.append("\n");
        }
        SharedPreferences pres = context.getSharedPreferences(sharePreferencesName, Context.MODE_PRIVATE);
        pres.edit().putString("refillList", sb.toString()).commit();
    }

    public boolean remindListAdd(RefillRemindItem item) {
        // 为提醒消息设置定时器
        item.setTokenString(pushID);
        allremind.add(item);
        remindListWriter();
        for (RefillTimesItem t : item.getRefillRemindDay()) {
                localNotificationCreate(t.getStartDay(), item.getClinicID(), item.getDeptName());
                localNotificationCreate(t.getWarnDay(), item.getClinicID(), item.getDeptName());
                localNotificationCreate(t.getEndDay(), item.getClinicID(), item.getDeptName());
        }
        return true;
    }

    public boolean remindListRemove(RefillRemindDataList rrDL, RefillRemindItem item) {
        for (int i = 0; i < allremind.size(); i++) {
            // Entries match when their string forms are equal, so every duplicate of the item is
            // removed.
            if (item.toString().equals(allremind.get(i).toString())) {
                allremind.remove(i);
                i--;
            }
        }
        // Alarms are cancelled for the passed item's dates even if no stored entry matched.
        for (RefillTimesItem timer : item.getRefillRemindDay()) {
            localNotificationRemove(timer.getStartDay());
            localNotificationRemove(timer.getWarnDay());
            localNotificationRemove(timer.getEndDay());
        }
        remindListWriter();
        rrDL.addNewItem();
        return true;
    }


    public boolean onLIneBookingRemove(String key, int position) {
        return true;
    }

    public boolean localNotificationCreate(RefillDayItem dayitem, int clinicID, String deptName) {
        // The alarm fires at 07:00 Taipei time on the item's date. The month is reduced by one to
        // fit Calendar's zero-based months. Milliseconds are not reset, so they keep the current
        // value.
        Calendar timeS = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
        timeS.set(Calendar.YEAR, dayitem.getYear());
        timeS.set(Calendar.MONTH, dayitem.getMonth() - 1);
        timeS.set(Calendar.DAY_OF_MONTH, dayitem.getDay());
        timeS.set(Calendar.HOUR_OF_DAY, 7);
        timeS.set(Calendar.MINUTE, 0);
        timeS.set(Calendar.SECOND, 0);
        String notice = String.format("提醒您，您在%s%s的慢簽領藥%s", context.getString(R.string.app_name), deptName, dayitem.getMessage());
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
        // Only future times are scheduled. Past dates create no alarm, yet the method still
        // returns true.
        if (timeS.getTimeInMillis() > now.getTimeInMillis()) {
            Intent myintent = new Intent(context, AlarmReceiver.class);  //接收广播的類
            // 将内容封装到intent中
            myintent.putExtra("notification content", notice);
            // 准备好一个事物pendingIntent用来执行intent(用来保存执行的方法以及intent)
            //  PendingIntent提供了将Intent包装的功能，从而使得后续的相关操作（例如setting，notification等）并不会立即执行。
            PendingIntent pi;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Intent matching ignores extras, so the intent without extras built in
                // localNotificationRemove still finds this PendingIntent through the same request
                // code. A second alarm with the same ID replaces the first.
                pi = PendingIntent.getBroadcast(context, dayitem.getLocalRemindID(), myintent, PendingIntent.FLAG_MUTABLE);
            }else{
                pi = PendingIntent.getBroadcast(context, dayitem.getLocalRemindID(), myintent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            }
            // AlarmManager可以按照一定的规则和时间来处理以pendingIntent形式存储的消息，而Intent则由AlarmReceiver广播接收
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // 设置定时器
            am.set(AlarmManager.RTC_WAKEUP, timeS.getTimeInMillis(), pi);
        }
        return true;
    }

    public boolean localNotificationRemove(RefillDayItem dayitem) {
        Intent myIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getBroadcast(context, dayitem.getLocalRemindID(), myIntent, PendingIntent.FLAG_MUTABLE);
        }else{
            pi = PendingIntent.getBroadcast(context, dayitem.getLocalRemindID(), myIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }
        // 警报管理器（全局定时器）
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The cancel hits only when the request code and intent target match the ones used when
        // the alarm was created.
        am.cancel(pi);
        return true;
    }

    /**
     * Logs under the class's simple name and writes a placeholder line when given null.
     */
    public void nslog(String str) {
        if (null == str) {
            Log.d(this.getClass().getSimpleName(), "Get null string");
            return;
        }
        Log.d(this.getClass().getSimpleName(), str);
    }

    public String getPushID() {
        return pushID;
    }

    public void setPushID(String pushID) {
        this.pushID = pushID;
    }

    public ArrayList<RefillRemindItem> getAllremind() {
        // Returns the live list rather than a copy, so changes made by callers affect what
        // remindListWriter saves.
        return allremind;
    }

    public void setAllremind(ArrayList<RefillRemindItem> allremind) {
        this.allremind = allremind;
    }
}
