/*
 * Loads the clinic schedule through GetSchedule and turns each ScheduleItem into BookingItems kept
 * in three views: every item for reminders, the bookable subset for online booking, and a
 * department → day → items index, plus sorted department and doctor name lists. getData starts the
 * request; on success successFlow runs on a new thread, and the callback is posted to the main
 * looper in either case. Results are read through the getters after the callback reports true.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.his.HISConst;
import com.dradetor.mobile.register.common.libary.his.data.ScheduleItem;
import com.dradetor.mobile.register.common.libary.his.request.GetSchedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GetClinicHourTable {

    private List<BookingItem> bookingItemListForRemind = new ArrayList<>();
    /**
     * Stays null until the first successful load, unlike the other collections, which start empty.
     */
    private List<BookingItem> bookingItemListForOnlineBooking;
    private Map<String, Map<String, List<BookingItem>>> bookingItemListByDateByDept = new HashMap<>();
    private List<String> deptList  = new ArrayList<>();
    private List<String> doctorList  = new ArrayList<>();
    /**
     * Set by getData and read later by successFlow on another thread, so a second getData call
     * before the first finishes changes the limits the first one filters with.
     */
    private String[] timeLimited;

    public interface Callback {
        void result(boolean isSuccessful);
    }

    public void getData(String[] timeLimited, Callback callback) {
        this.timeLimited = timeLimited;
        GetSchedule.getData(new GetSchedule.Callback() {
            @Override
            public void result(boolean success, List<ScheduleItem> newScheduleItems) {
                if (success) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            successFlow(callback, newScheduleItems);
                        }
                    }).start();
                } else getDataCallback(callback, false);
            }
        });
    }


    /**
     * Posting to the main looper means the callback always runs on the main thread, whichever
     * thread reported the result; a null callback is skipped.
     */
    private void getDataCallback(Callback callback, boolean isSuccessful) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.result(isSuccessful);

            }
        });
    }

    /**
     * Builds every result in local collections and only then swaps them into the fields, so lists
     * and maps handed out earlier by the getters are never changed by a later load.
     */
    private void successFlow(Callback callback, List<ScheduleItem> newScheduleItems) {
        Set<String> deptListSet = new HashSet<>();
        Set<String> doctorListSet = new HashSet<>();
        Map<String, Map<String, List<BookingItem>>> newBookingListByDateByDept = new HashMap<>();
        List<BookingItem> bookingItemListForRemind = new ArrayList<>();
        List<BookingItem> bookingItemListForOnlinBookingTemp = new ArrayList<>();
        for (ScheduleItem scheduleItem : newScheduleItems) {
            //add for remind
            int zone = HISConst.getInstance().getSelectZone() + 1;
            bookingItemListForRemind.add(new BookingItem(scheduleItem,zone));
            //add for online booking
            BookingItem bookingItem = new BookingItem(scheduleItem,zone);
            if (!bookingItem.isFull() && bookingItem.canBooking(timeLimited))bookingItemListForOnlinBookingTemp.add(bookingItem);
            //add for booking by date by dept
            BookingItem bookingItemDateAndDept = new BookingItem(scheduleItem,zone);
            Map<String, List<BookingItem>> bookingItemListByDept = newBookingListByDateByDept.get(bookingItemDateAndDept.getDeptName());
            if(bookingItemListByDept==null)bookingItemListByDept = new HashMap<>();
            // The inner key is the day index as text; two items of department A on day index 3 end
            // up as {"A": {"3": [first, second]}}.
            String subkey = String.valueOf(bookingItemDateAndDept.getDayIndex());
            List<BookingItem> tempBookingItemListByDept = bookingItemListByDept.get(subkey);
            if(tempBookingItemListByDept==null)tempBookingItemListByDept = new ArrayList<>();
            tempBookingItemListByDept.add(bookingItemDateAndDept);
            bookingItemListByDept.put(subkey,tempBookingItemListByDept);
            newBookingListByDateByDept.put(bookingItemDateAndDept.getDeptName(),bookingItemListByDept);
            //create department list and doctor list
            doctorListSet.add(String.format("%s %s 醫師",bookingItemDateAndDept.getDeptName(),bookingItemDateAndDept.getDocName()));
            deptListSet.add(bookingItemDateAndDept.getDeptName());
        }
        this.bookingItemListForRemind = bookingItemListForRemind;
        this.bookingItemListForOnlineBooking = bookingItemListForOnlinBookingTemp;
        this.bookingItemListByDateByDept = newBookingListByDateByDept;
        List<String> newDoctorList = new ArrayList<>(doctorListSet);
        Collections.sort(newDoctorList);
        this.doctorList = newDoctorList;
        List<String> newDeptList = new ArrayList<>(deptListSet);
        Collections.sort(newDeptList);
        // Appended after sorting so this entry is always last in the department list.
        newDeptList.add("回功能頁");
        this.deptList = newDeptList;
        getDataCallback(callback,true);
    }

    public List<BookingItem> getBookingItemListForRemind() {
        return bookingItemListForRemind;
    }

    public List<BookingItem> getBookingItemListForOnlineBooking() {
        return bookingItemListForOnlineBooking;
    }

    public Map<String, Map<String, List<BookingItem>>> getBookingItemListByDateByDept() {
        return bookingItemListByDateByDept;
    }

    public List<String> getDeptList() {
        return deptList;
    }

    public List<String> getDoctorList() {
        return doctorList;
    }
}
