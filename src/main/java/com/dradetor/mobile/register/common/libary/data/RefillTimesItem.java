/*
 * Holds one refill round as a reminder number and three RefillDayItem days (start, warn and end).
 * It converts the round to and from a ':'-separated string whose day parts use the '#' form of
 * RefillDayItem. The Parcel carries the same four strings.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RefillTimesItem implements Parcelable{
   
	private String refillRemindNo;
	private RefillDayItem startDay;
	private RefillDayItem warnDay;
	private RefillDayItem endDay;
	
	/**
	 * Each day comes from the no-arg constructor of RefillDayItem, with year -1 and zero date
	 * fields, until it is replaced.
	 */
	public RefillTimesItem() {
		startDay = new RefillDayItem();
		warnDay  = new RefillDayItem();
		endDay   = new RefillDayItem();
		
	}
	
	/**
	 * Expects four ':'-separated parts. An empty reminder number, which count sets, makes the
	 * string start with ':', and split keeps that leading empty token, so the days still land at
	 * indexes 1 to 3.
	 */
	public RefillTimesItem(String input){
		String[] tokens = input.split(":");
		refillRemindNo = tokens[0];
		startDay = new RefillDayItem(tokens[1]);
		warnDay  = new RefillDayItem(tokens[2]);
		endDay   = new RefillDayItem(tokens[3]);
	}
	
	
	@Override
	  public String toString() {
		 return refillRemindNo + ":" + startDay + ":"+warnDay+ ":"+endDay;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(refillRemindNo);
		dest.writeString(startDay.toString());
		dest.writeString(warnDay.toString());
		dest.writeString(endDay.toString());
	}

	
	 public static final Parcelable.Creator<RefillTimesItem> CREATOR
    = new Parcelable.Creator<RefillTimesItem>() {
   	 
	  @Override
	  public RefillTimesItem[] newArray(int size) {
		      return new RefillTimesItem[size];
		  }

	  @Override
	    public RefillTimesItem createFromParcel(Parcel in) {
		  // The default days built here are replaced by parsing the strings that writeToParcel
		  // wrote, in the same order.
		  RefillTimesItem item = new RefillTimesItem();
		  item.refillRemindNo=in.readString();
		  
		  item.startDay=new RefillDayItem(in.readString());
		  item.warnDay=new RefillDayItem(in.readString());
		  item.endDay=new RefillDayItem(in.readString());
		  
	      return item;
	    }
	
};

public String getRefillRemindNo() {
	return refillRemindNo;
}

public RefillDayItem getStartDay() {
	return startDay;
}

public RefillDayItem getWarnDay() {
	return warnDay;
}

public RefillDayItem getEndDay() {
	return endDay;
}

public void setRefillRemindNo(String refillRemindNo) {
	this.refillRemindNo = refillRemindNo;
}

public void setStartDay(RefillDayItem startDay) {
	this.startDay = startDay;
}

public void setWarnDay(RefillDayItem warnDay) {
	this.warnDay = warnDay;
}

public void setEndDay(RefillDayItem endDay) {
	this.endDay = endDay;
}

}
