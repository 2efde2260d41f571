/*
 * Stores one calendar day with a reminder type and a reminder ID, and turns it into display text,
 * a '#'-separated string, a yyyymmdd integer or a Parcel. A day is made from an offset to a
 * Calendar, parsed from the string that toString writes, or read back from a Parcel in the order
 * writeToParcel uses. getLocalRemindID fills the ID lazily, and the Calendar constructor calls it
 * so the ID exists from creation.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradetor.mobile.register.common.libary.CommandPool;

import java.util.Calendar;
import java.util.Date;

public class RefillDayItem implements Parcelable{

	/**
	 *  0 已經開放領藥  1 即將到達領藥截止日  其他 期限最後一天
	 */
	private int type;
	/**
	 * Only instances from the no-arg constructor keep -1, since every other path overwrites year.
	 */
	private int year =-1;
	private int month;
	private int day;
	private int weekday;
	private int localRemindID=0;
	

	
	public RefillDayItem() {
	}
	
	/**
	 * Expects six '#'-separated integers in the order toString writes them. A missing token throws
	 * ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
	 */
	public RefillDayItem(String itemString) {
		String[] tokens = itemString.split("#");
		type  = Integer.parseInt(tokens[0]);
		year  = Integer.parseInt(tokens[1]);
		month = Integer.parseInt(tokens[2]);
		day   = Integer.parseInt(tokens[3]);
		weekday  = Integer.parseInt(tokens[4]);
		localRemindID  = Integer.parseInt(tokens[5]);
	}
	
	public RefillDayItem(Calendar calendar,int dayInterval , int type){
		// Works on a copy so the caller's Calendar is not moved. Adding days rolls over month and
		// year ends, and a negative interval goes backwards.
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(calendar.getTimeInMillis());
		cal.add(Calendar.DAY_OF_MONTH, dayInterval);
		this.type=type;
		
		year    = cal.get(Calendar.YEAR);
		// Calendar months run from 0 to 11, so month is stored here as 1 to 12, and weekday keeps
		// Calendar's 1 (Sunday) to 7 (Saturday).
		month   = cal.get(Calendar.MONTH)+1;
		day     = cal.get(Calendar.DAY_OF_MONTH);
		weekday = cal.get(Calendar.DAY_OF_WEEK);
		
		// Must come after the date fields are set, because the ID is built from toIndex.
		localRemindID=getLocalRemindID();
	}
	
	public String getMessage(){
		switch(type){
		case 0:
			return "已經開放領藥。";
	
		case 1:
			return "已經即將到達領藥截止日，請儘速辦理，如果您已領取藥品，請忽略本訊息。";
		default:
			return "期限已經為最後一天，請儘速辦理，如果您已領取藥品，請忽略本訊息。";
		}
	}
	
	public String toDateString(){
		return year+"年"+month+"月"+day+"日";
	}
	
	public String toFullDateString(){
		return year+"年"+month+"月"+day+"日"+CommandPool.weekday[weekday]; 
	}
	
	public String toString(){
		return type+"#"+year+"#"+month+"#"+day+"#"+weekday+"#"+localRemindID;
	}

	public int toIndex(){
		// Month 3 and day 7 add 300 + 7, so for real dates the indexes grow in date order and
		// compare as dates.
		return year*10000+month*100+day;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(year);
		dest.writeInt(month);
		dest.writeInt(day);
		dest.writeInt(weekday);
		dest.writeInt(localRemindID);
	}
	
    public static final Parcelable.Creator<RefillDayItem> CREATOR
    = new Parcelable.Creator<RefillDayItem>() {
   	 
	  @Override
	  public RefillDayItem[] newArray(int size) {
		      return new RefillDayItem[size];
		  }

	  @Override
	    public RefillDayItem createFromParcel(Parcel in) {
		    RefillDayItem item=new RefillDayItem();
		    item.type    = in.readInt();
	    	item.year    = in.readInt();
	    	item.month   = in.readInt();
	    	item.day     = in.readInt();
	    	item.weekday = in.readInt();
	    	item.localRemindID = in.readInt();
	        return item;
	    }
	
};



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

/**
 * Builds the ID only while it is 0: the date's month and day (mmdd; the whole date index times
 * 100000 would pass the int range) times 100000, plus the last five digits of the current time in
 * milliseconds. Any nonzero value, including a parsed or unparceled one, is returned unchanged.
 */
public int getLocalRemindID() {
	if (localRemindID==0){
		// Month 12 and day 31 give 1231 * 100000 = 123100000. Adding at most 99999 keeps the
		// result below the int limit.
		localRemindID=toIndex()%10000*100000;
		String tempID=String.valueOf(new Date().getTime());
		localRemindID+=Integer.parseInt(tempID.substring(tempID.length()-5));
	}
	return localRemindID;
}

public void setLocalRemindID(int localRemindID) {
	this.localRemindID = localRemindID;
}




}
