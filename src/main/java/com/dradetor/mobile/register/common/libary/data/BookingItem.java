/*
 * Holds one clinic slot or booking (date, shift, department, room, doctor and register number) and
 * converts it between several text and numeric forms. It is built from a ScheduleItem or
 * RegQueryBookingItem, each dated "yyyy-MM-dd" and stored with 1911 subtracted from the year, or
 * from a '#' string written by toRemindString. toRemindString writes the year in full, and the
 * string constructor reads it back as written, so the stored year can be in either form.
 * canBooking, toRemindString and toLocalRemindID read these fields, and canBooking checks them
 * against per-shift cut-off times.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.text.TextUtils;

import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.his.data.RegQueryBookingItem;
import com.dradetor.mobile.register.common.libary.his.data.ScheduleItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class BookingItem {
    /**
     * time is a zero-based shift index used in serverTime and CommandPool.timeList; weekday runs 1
     * for Monday to 7 for Sunday; unit is 0 unless a unit constructor or setUnit sets it.
     */
    private int unit,year,month,day,weekday,time,registerNo,remindNo;
    private String weekDayName,deptName,memo,docName,roomID;
    private String urlString,tokenString;//partial information for remote server
    private ScheduleItem scheduleItem;
    private RegQueryBookingItem regQueryBookingItem;
    /**
     * All fields keep their defaults. tokenString stays null here and in the ScheduleItem and
     * RegQueryBookingItem constructors, so it must be set before toRemoteString, which calls
     * replaceAll on it.
     */
    public BookingItem(){

    }
    public BookingItem(ScheduleItem scheduleItem,int unit){
        this(scheduleItem);
        this.unit=unit;
    }
    public BookingItem(ScheduleItem scheduleItem){
        this.scheduleItem=scheduleItem;
        // "2024-03-05" gives year 113, month 3, day 5; fewer than three parts or a non-numeric
        // part throws from the constructor.
        String [] components=scheduleItem.getsDate().split("-");
        year=Integer.parseInt(components[0])-1911;
        month=Integer.parseInt(components[1]);
        day=Integer.parseInt(components[2]);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.TAIWAN);
        df.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        SimpleDateFormat df2 = new SimpleDateFormat("EEEE", java.util.Locale.TAIWAN);
        df2.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));

        try {
            Date date = df.parse(scheduleItem.getsDate());
            // If parsing fails, weekday stays 0 and weekDayName stays null.
            if(date!=null){
                Calendar calendar = Calendar.getInstance(java.util.Locale.TAIWAN);
                calendar.setTime(date);
                calendar.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
                // DAY_OF_WEEK counts Sunday as 1, so subtracting 1 gives Monday 1 through Saturday
                // 6 and Sunday 0, which is moved to 7. Tuesday: 3 - 1 = 2.
                weekday=calendar.get(java.util.Calendar.DAY_OF_WEEK)-1;
                if(weekday==0){
                    weekday=7;
                }
                weekDayName=df2.format(date);
            }
        }catch (ParseException e){
            e.printStackTrace();
        }
        deptName=scheduleItem.getsDCname();
        // An sShift of "1" gives time 0.
        time=Integer.parseInt(scheduleItem.getsShift())-1;
        // Room name, plus a marker appended when the quota is zero or less.
        memo=String.format(java.util.Locale.TAIWAN,"%s%s",(scheduleItem.getsRoomCname()),(scheduleItem.getsQuota()<=0?"(額滿)":""));
        // roomID takes the same getsDCname value as deptName, and toLocalRemindID and
        // toCheckString key on it.
        roomID=scheduleItem.getsDCname();
        docName=scheduleItem.getsDocCname();
    }
    public BookingItem(RegQueryBookingItem regQueryBookingItem,int unit){
        this(regQueryBookingItem);
        this.unit=unit;
    }
    /**
     * Unlike the ScheduleItem constructor, this one leaves weekday at 0 and memo null.
     */
    public BookingItem(RegQueryBookingItem queryBookingItem){
        this.regQueryBookingItem=queryBookingItem;

        String [] components=queryBookingItem.getdDate().split("-");
        year=Integer.parseInt(components[0])-1911;
        month=Integer.parseInt(components[1]);
        day=Integer.parseInt(components[2]);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.TAIWAN);
        df.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        SimpleDateFormat df2 = new SimpleDateFormat("EEEE", java.util.Locale.TAIWAN);
        df2.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        try {
            Date date = df.parse(queryBookingItem.getdDate());
            if(date!=null){
                weekDayName=df2.format(date);
            }
        }catch (ParseException e){
            e.printStackTrace();
        }
        time=Integer.parseInt(queryBookingItem.getdShift())-1;
        deptName=queryBookingItem.getdCsub();
        roomID=queryBookingItem.getdCsub();
        docName=queryBookingItem.getdDocCname();

        registerNo=queryBookingItem.getdNo();
        // dNo 12 gives remindNo 7; any dNo below 6 gives 1.
        remindNo=queryBookingItem.getdNo()<6?1:queryBookingItem.getdNo()-5;//send earlier
    }
    /**
     * False with no server times or a shift index outside them. Any day other than today, past or
     * future, gives true. For today, the current HHmm must be below serverTime[time] with ':'
     * removed, and a blank or unparsable entry gives false.
     */
    public boolean canBooking(String [] serverTime){
        if(serverTime==null||serverTime.length==0||time<0||time>=serverTime.length){
            return false;
        }
        int year=this.year;
        // A year below 1911 is taken as the offset form and has 1911 added back, so 113 becomes
        // 2024.
        if(this.year<1911){
            year+=1911;
        }
        Calendar calendar= Calendar.getInstance();
        int y=calendar.get(Calendar.YEAR);
        int m=calendar.get(Calendar.MONTH)+1;
        int d=calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar.getInstance uses the device's default time zone, while the constructors parse
        // dates in Asia/Taipei.
        if(y!=year||m!=this.month||d!=this.day){
            return true;
        }
        int hr=calendar.get(Calendar.HOUR_OF_DAY);
        int min=calendar.get(Calendar.MINUTE);
        int currentHHmm=(hr*100)+min;
        try{
            String str=serverTime[time];
            if(str!=null&&str.trim().length()!=0){
                // "11:30" becomes 1130; at 10:45 the current value is 1045, which is below it, so
                // booking is allowed.
                int timeFromServer=Integer.parseInt(str.trim().replace(":",""));
                return currentHHmm<timeFromServer;
            }else{
                return false;
            }
        }catch (Exception e){

        }
        return false;
    }
    /**
     * Needs at least 14 '#' parts in toRemindString order; any field text containing '#' shifts
     * every later index. The flag argument is not read.
     */
    public BookingItem(String s,Boolean flag){
        String [] components=s.split("#");
        unit=Integer.parseInt(components[0]);
        year=Integer.parseInt(components[1]);
        month=Integer.parseInt(components[2]);
        day=Integer.parseInt(components[3]);
        weekday=Integer.parseInt(components[4]);
        weekDayName=components[5];
        deptName=components[6];
        time=Integer.parseInt(components[7]);
        memo=components[8];
        roomID=components[9];
        docName=components[10];
        urlString=components[11];
        registerNo=Integer.parseInt(components[12]);
        remindNo=Integer.parseInt(components[13]);
        // An empty tokenString leaves the string ending in '#', and split drops that trailing
        // empty part, leaving 14 parts; this branch restores it as "".
        if(components.length>14){
            tokenString=components[14];
        }else{
            tokenString="";
        }
    }
    /**
     * Field order here must match the indices read by the string constructor; null strings are
     * written as "null".
     */
    public String toRemindString(){
        StringBuilder builder=new StringBuilder();
        builder.append(unit).append("#");
        // A year below 1000 is taken as the offset form, so 113 is written as 2024.
        if(year<1000){
            builder.append(year+1911).append("#");
        }else{
            builder.append(year).append("#");
        }
        builder.append(month).append("#");
        builder.append(day).append("#");
        builder.append(weekday).append("#");
        builder.append(weekDayName).append("#");
        builder.append(deptName).append("#");
        builder.append(time).append("#");
        builder.append(memo).append("#");
        builder.append(roomID).append("#");
        builder.append(docName).append("#");
        builder.append(urlString).append("#");
        builder.append(registerNo).append("#");
        builder.append(remindNo).append("#");
        builder.append(tokenString);
        return builder.toString();
    }
    /**
     * For token "x:y", dept D, unit 0, room R, doc N, registerNo 12 and remindNo 7, this gives
     * "3,x#y,D,1-R,N,12,7".
     */
    public String toRemoteString(){
        StringBuilder builder=new StringBuilder("3,");
        builder.append(tokenString.replaceAll(":","#")).append(",");
        builder.append(deptName).append(",");
        // A unit of 0 or less is written as 1.
        if(unit>0) {
            builder.append(unit).append("-");
        }else{
            builder.append("1-");
        }
        builder.append(roomID).append(",");
        builder.append(docName).append(",");
        builder.append(registerNo).append(",");
        builder.append(remindNo);
        return builder.toString();
    }

    /**
     * unit 1, March 5 and shift 0 give uMMddt ((1*100+3)*100+5)*100+0 = 1030500.
     */
    public int toLocalRemindID(){
        int uMMddt=((unit*100+month)*100+day)*100+time;
        // The product below passes the int range and wraps. The wrapped codes still differ for
        // every unit 1-2, date, shift and room 0-9999, and alarms already set carry them.
        // A roomID that is not numeric is encoded as 9999.
        if(TextUtils.isDigitsOnly(roomID)) {
            return uMMddt * 1000000 + Integer.parseInt(roomID);
        }
        return uMMddt*1000000+9999;
    }
    /**
     * Month, day and shift are padded to two digits, then roomID and docName follow: month 3, day
     * 5, time 0, room "R", doc "N" gives "030500RN". The year is left out.
     */
    public String toCheckString(){
        StringBuilder builder=new StringBuilder();
        builder.append(String.format(java.util.Locale.getDefault(),"%02d",month));
        builder.append(String.format(java.util.Locale.getDefault(),"%02d",day));
        builder.append(String.format(java.util.Locale.getDefault(),"%02d",time));
        builder.append(roomID);
        builder.append(docName);
        return builder.toString();
    }
    /**
     * Uses the year as stored, and time must be a valid index into CommandPool.timeList.
     */
    public String toAskBookingString(){
        return "請問是否要預約"+year+"年"+month+"月"+day+"日"+CommandPool.timeList[time]+docName+"醫師門診?";
    }
    /**
     * year 113, month 3, day 5 give 1130305; values sort by date only when every item stores the
     * year in the same form.
     */
    public int getDayIndex(){
        return year*10000+month*100+day;
    }
    /**
     * Only items built from a ScheduleItem have one; on other items scheduleItem is null and this
     * call throws.
     */
    public boolean isFull(){
        return scheduleItem.getsQuota()<=0;
    }
    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
    public int getRegisterNo() {
        return registerNo;
    }

    public void setRegisterNo(int registerNo) {
        this.registerNo = registerNo;
    }

    public int getRemindNo() {
        return remindNo;
    }

    public void setRemindNo(int remindNo) {
        this.remindNo = remindNo;
    }

    public String getWeekDayName() {
        return weekDayName;
    }

    public void setWeekDayName(String weekDayName) {
        this.weekDayName = weekDayName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public String getTokenString() {
        return tokenString;
    }

    public void setTokenString(String tokenString) {
        this.tokenString = tokenString;
    }
    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public ScheduleItem getScheduleItem() {
        return scheduleItem;
    }
    public RegQueryBookingItem getRegQueryBookingItem(){
        return regQueryBookingItem;
    }
}
