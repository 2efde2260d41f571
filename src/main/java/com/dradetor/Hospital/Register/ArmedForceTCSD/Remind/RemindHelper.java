/*
 * Keeps the user's appointment reminders in a SharedPreferences string and mirrors each one as a
 * local alarm and as a record on a remote push server. The constructor runs remindListReader,
 * which parses the stored list, drops past appointments, re-arms alarms for the rest and
 * re-registers any item whose saved token differs from the current one. Adding and removing go
 * through remindListAdd and remindListRemove, which update the in-memory list, rewrite the
 * preferences and call the local and remote helpers. Remote calls run on the two inner AsyncTask
 * classes, each of which receives a single "key:remote string" argument.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Remind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RemindHelper {
    /**
     * Push token stamped onto every item that is added or removed; remindListReader replaces the
     * constructor's value with the stored "token" preference, or with the text "null" when none is
     * stored.
     */
    private String pushID;
    /**
     * In-memory reminder list; remindListWriter serializes it whole, so a change is only persisted
     * once a write follows it.
     */
    private ArrayList<BookingItem> allremind;
    public AsyncTask<String, Void, Void> cancalRemoteNotification;
    public AsyncTask<String, Void, Void> createRemoteNotification;
    public AsyncTask<String, Void, Void> updatelRemoteNotification;
    private final Context context;
    private final String sharePreferencesName;

    private String newPushID;

    public RemindHelper(String _pushID, Context _context, String _sharePreferencesName) {
        context = _context;
        pushID = _pushID;
        sharePreferencesName = _sharePreferencesName;
        // Loading in the constructor means a new instance immediately prunes expired items and
        // schedules alarms for the rest.
        remindListReader();
    }

    public void remindListReader(){
        boolean needWriter = false;
        allremind = new ArrayList<>();

        // read moduleList from local storage
        SharedPreferences pref = context.getSharedPreferences(sharePreferencesName, Context.MODE_PRIVATE);
        // A missing entry yields the text "null", which the endsWith check below treats as an
        // empty list.
        String remindList = pref.getString("remindList", "null");
        pushID = pref.getString("token", "null");

        // put appointmentView up;
        if (!remindList.endsWith("null"))
        {
            // Each stored line is one item; lines without a '#' are skipped.
            String[] lines = remindList.split("\n");
            for (int i=0; i<lines.length; i++) {
                String line = lines[i];
                if (line.indexOf("#") > -1) {
                    allremind.add(new BookingItem(line, true));
                }
            }
        }
        // clear the old appointment data
        Calendar today = Calendar.getInstance(Locale.TAIWAN);
        // Dates are packed as year*1000000 + month*1000 + day so plain integer comparison orders
        // them; for example month 3, day 5 adds 3005, which stays below the next year's step of
        // 1000000.
        int presentday = today.get(Calendar.YEAR)*1000000 + (1+today.get(Calendar.MONTH))*1000 + today.get(Calendar.DATE);
        for (int i=0; i<allremind.size(); i++){
            BookingItem cItem = allremind.get(i);
            int year = cItem.getYear();
            // Years below 1000 get 1911 added so they share the four-digit scale of presentday
            // before comparing.
            if (year<1000) year+=1911;
            int remindday = year * 1000000 + cItem.getMonth() * 1000 + cItem.getDay();
            // Past items are dropped and i is stepped back so the element shifted into slot i is
            // not skipped; a removed item fails the next check and gets no alarm.
            if (remindday<presentday) {
                allremind.remove(i);
                i--;
                needWriter = true;
            }
            // Today's and future items get their alarm re-armed; if the saved token differs from
            // pushID, the server record is deleted while the item still holds the old token, then
            // recreated under the new one.
            if (remindday >= presentday){
                localNotificationCreate(allremind.get(i));
                if ( !cItem.getTokenString().equals(pushID)) {
                    Log.d("sam", "pushID is changed, old is " + cItem.getTokenString() + "new is "+ pushID);
                    remoteRemindListRemove(cItem);
                    cItem.setTokenString(pushID);
                    remoteRemindListAdd(cItem);
                    needWriter = true;
                }
            }
        }

        // Preferences are rewritten only when something was pruned or re-tokened.
        if (needWriter) {
            remindListWriter();
        }
    }

    public void remindListWriter(){
        // Each item's toRemindString becomes one newline-terminated line, the format
        // remindListReader parses back.
        StringBuilder remindALL = new StringBuilder();
        for (int i=0; i<allremind.size(); i++){
            remindALL.append(allremind.get(i).toRemindString()).append("\n");
        }

        SharedPreferences pref = context.getSharedPreferences(sharePreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // commit writes synchronously, so the list is stored by the time the method returns.
        editor.putString("remindList", remindALL.toString()).commit();
    }

    /*
        @Param "item" is BookingItem
    */
    public boolean remindListAdd(BookingItem item) {
        // Stamping the current token first means the saved line and the server record carry the
        // same token.
        item.setTokenString(pushID);
        allremind.add(item);

        // 寫入檔案
        remindListWriter();
        // 在手機上預設提醒
        localNotificationCreate(item);
        // 在伺服器上建立推播提醒
        remoteRemindListAdd(item);

        return true;
    }

    public void remoteRemindListAdd(BookingItem item) {
        int year = item.getYear();
        if (year<1000) year+=1911;
        Integer month = item.getMonth();
        Integer date = item.getDay();
        Integer time = item.getTime();
        // The server key is the zero-padded year, month and day followed by the time slot, so
        // month 3, day 5, slot 1 ends in 03051; remoteRemindListRemove builds the same key the
        // same way so a delete matches its add.
        String key = String.format("%04d%02d%02d%d",year, month, date, time);
        CreateRemoteNotification createRemoteNotification = new CreateRemoteNotification();
        // Key and remote string are joined with ':' because the task splits its single argument on
        // that character.
        createRemoteNotification.execute(key + ":" + item.toRemoteString());
    }

    public boolean remindListRemove(BookingItem item) {
        // Re-stamping the token makes the remote delete send the current token rather than
        // whatever the caller's item held.
        item.setTokenString(pushID);
        // 與allRemind移除
        for (int i = 0; i<allremind.size(); i++ ) {
            // Every entry whose toCheckString matches is removed, and i-- keeps the element that
            // shifts into slot i from being skipped.
            if (item.toCheckString().equals(allremind.get(i).toCheckString()))
                allremind.remove(i--);
        }
        // 手機移除提醒;
        localNotificationRemove(item);
        // 在伺服器上移除推播提醒
        remoteRemindListRemove(item);
        // 寫入檔案
        remindListWriter();

        return true;
    }

    public void remoteRemindListRemove(BookingItem item) {
        int year = item.getYear();
        if (year<1000) year+=1911;

        Integer month = item.getMonth();
        Integer date = item.getDay();
        Integer time = item.getTime();
        String key = String.format("%04d%02d%02d%d",year, month, date, time);
        cancalRemoteNotification cancalRemoteNotification = new cancalRemoteNotification();
        cancalRemoteNotification.execute(key + ":" + item.toRemoteString());
    }
    /*
        @param "item" is BookingItem
     */
    public boolean localNotificationCreate(BookingItem item) {
        /** 設定通知的名稱與內容 */
        int year = item.getYear();
        if (year<1000) year+=1911;
        // getTime() indexes this table, so slots 0, 1 and 2 fire at 8:00, 12:00 and 17:00; any
        // other value throws ArrayIndexOutOfBoundsException.
        int[] remindTime = {8, 12, 17};
        // The calendar starts at the current instant in the Taipei zone and the fields below
        // overwrite its date and time; milliseconds keep their current value.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, item.getMonth()-1);
        calendar.set(Calendar.DAY_OF_MONTH, item.getDay());
        calendar.set(Calendar.HOUR_OF_DAY, remindTime[item.getTime()]);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        /** Dress the remind string */
        String remindString = String.format("提醒您今日(%d/%d)預約掛號的資訊為%s%s醫生，就診號為%d",item.getMonth(), item.getDay(), item.getDeptName(),item.getDocName(),item.getRegisterNo());

        Calendar _presentday = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));

        // An alarm time that has already passed is not scheduled, so an appointment today after
        // its slot hour gets no local reminder.
        if (calendar.getTimeInMillis() > _presentday.getTimeInMillis()) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("notification content", remindString);
            PendingIntent pendingIntent;

            // From Android 12 a PendingIntent must declare its mutability, hence the branch;
            // localNotificationRemove uses the same request code and flags so both resolve to the
            // same PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pendingIntent = PendingIntent.getBroadcast(context, item.toLocalRemindID(), intent, PendingIntent.FLAG_MUTABLE);
            else
                pendingIntent = PendingIntent.getBroadcast(context, item.toLocalRemindID(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            /** 設定通知的時間 */
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device; set() may be batched by the
            // system on newer Android, so delivery can lag the slot hour.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

        return true;
    }

    public boolean localNotificationRemove(BookingItem item) {
        // The extra is rebuilt only to mirror the created Intent; PendingIntent matching ignores
        // extras, so the cancel finds the alarm through the AlarmReceiver target and the
        // toLocalRemindID request code.
        String remindString = String.format("提醒您今日(%d/%d)預約掛號的資訊為%s%s醫生，就診號為%d",item.getMonth(), item.getDay(), item.getDeptName(),item.getDocName(),item.getRegisterNo());
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("notification content", remindString);
        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getBroadcast(context, item.toLocalRemindID(), intent, PendingIntent.FLAG_MUTABLE);
        else
            pendingIntent = PendingIntent.getBroadcast(context, item.toLocalRemindID(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        return true;
    }

    public void nslog(String log) {
        // Exception messages can be null, so a placeholder is logged in that case.
        if (null == log) {
            Log.d(getClass().getSimpleName(), "Get null string");
            return;
        }
        Log.d(getClass().getSimpleName(), log);
    }

    // According to this url address, remote server send remind notifications
    public class CreateRemoteNotification extends AsyncTask<String, Void, Void>{

        @Override
        protected Void doInBackground(String... params) {
            // Create requests always go to the single remind URL, while the cancel task picks one
            // from a list.
            String urlString = ApplicationShare.getCommonList().getRemindUrl();
            // content[0] is the date key and content[1] the item's remote string, which is sent as
            // the "token" parameter.
            String[] content = params[0].split(":");

            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(urlString);
            taskParams.getParams().put("key", content[0]);
            taskParams.getParams().put("method", "addRemind");
            taskParams.getParams().put("token", content[1]);
            taskParams.setTag(101);

            try {
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                // Only a 200 response is logged; other codes are ignored, and network errors are
                // caught and logged so the background task ends normally.
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    nslog(taskReturn.getResponseMessage());
                }
            } catch (Exception e) {
                nslog(e.getMessage());
            }

            return null;
        }
    }
    public class cancalRemoteNotification extends AsyncTask<String, Void, Void>{

        @Override
        protected Void doInBackground(String... params) {
            String[] content = params[0].split(":");

            // The server is chosen from the fourth comma-separated field of the remote string,
            // taking the part before '-' as a 1-based index: a field of 3-x selects list entry 2,
            // while 0 or below falls back to entry 0.
            int serverIndex =Integer.valueOf(content[1].split(",")[3].split("-")[0]);
            List<String> allUrl = ApplicationShare.getCommonList().getRemindUrlList();
            String urlString = allUrl.get(serverIndex > 0 ? (serverIndex - 1) : 0);

            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(urlString);
            taskParams.getParams().put("key", content[0]);
            taskParams.getParams().put("method", "deleteRemind");
            taskParams.getParams().put("token", content[1]);
            taskParams.setTag(101);

            try {
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    nslog(taskReturn.getResponseMessage());
                }
            } catch (Exception e) {
                nslog(e.getMessage());
            }

            return null;
        }
    }

    public String getPushID() {
        return pushID;
    }
    public void setPushID(String pushID) {
        this.pushID = pushID;
    }
    /**
     * Returns the live list, so changes made by callers affect what remindListWriter saves next.
     */
    public ArrayList<BookingItem> getAllremind() {
        return allremind;
    }
    public void setAllremind(ArrayList<BookingItem> allremind) {
        this.allremind = allremind;
    }

    /**
     * Adds each booking not yet present by toCheckString, each through remindListAdd so it is
     * saved, scheduled and sent on its own; since allremind grows as items are added, duplicates
     * within allRegister are added only once.
     */
    public void addToRemindList(List<BookingItem> allRegister) {
        for (int i=0; i < allRegister.size(); i++) {
            BookingItem cBookingItem = allRegister.get(i);
            boolean notExist = true;
            for (int j=0; j<allremind.size();j++) {
                if (allremind.get(j).toCheckString().equals(cBookingItem.toCheckString()))
                    notExist = false;
            }
            if (notExist) remindListAdd(cBookingItem);
        }
    }
}
