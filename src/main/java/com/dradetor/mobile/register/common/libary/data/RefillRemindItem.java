/*
 * Describes one refill plan: a clinic day, the number of refills, the days each refill covers, and
 * a list of RefillTimesItem rounds, each with start, warn and end days. count builds the rounds
 * from clinicDay, refillTimes and refillDays, so those must be set first. The plan travels as a
 * comma-separated string, in which clinicDay uses its '#' form and each round its ':' form. A
 * Parcel carries the same nested strings.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;

public class RefillRemindItem implements Parcelable{

	private int clinicID;	
	private int refillTimes;
	private int refillDays;
	private int dayIndex;

	private String deptName;
	private RefillDayItem clinicDay;
	private String tokenString;
	
	private ArrayList<RefillTimesItem> refillRemindDay;

	
	
	public RefillRemindItem() {
		clinicDay=new  RefillDayItem();
		refillRemindDay=new ArrayList<RefillTimesItem>();
	}
	
	
	/**
	 * Parses only input with more than seven tokens, that is, at least one round after the seven
	 * leading fields. Otherwise clinicID becomes -1, and clinicDay and the round list stay null.
	 */
	public RefillRemindItem(String input) {
		String[] tokens = input.split(",");
		if(tokens.length > 7){
			clinicID    = Integer.parseInt(tokens[0]);
			refillTimes = Integer.parseInt(tokens[1]);
			refillDays  = Integer.parseInt(tokens[2]);
			dayIndex    = Integer.parseInt(tokens[3]);
		
			deptName    = tokens[4];
			clinicDay   = new RefillDayItem(tokens[5]);
			tokenString = tokens[6];
		
			refillRemindDay = new ArrayList<RefillTimesItem>();
			// Every token from index 7 on is read as one round, so deptName and tokenString must
			// not contain commas.
			for (int i=7;i<tokens.length;i++){
				 RefillTimesItem temp= new RefillTimesItem(tokens[i]) ;
				refillRemindDay.add(temp) ;
			}
		}else{
			
			clinicID = -1;
		}
	}
	

	
	@Override
	  public String toString() {
		 StringBuilder sb= new StringBuilder();
		  sb.append(clinicID);
		  sb.append(","+refillTimes);
		  sb.append(","+refillDays);
		  sb.append(","+dayIndex);
		  
		  sb.append(","+deptName);
		  
		  sb.append(","+clinicDay.toString());
		  // A null tokenString is written as an empty field, which keeps the round entries at
		  // index 7 and after.
		  if(tokenString==null)
		     sb.append(","+"");
		  else
		     sb.append(","+tokenString);
          
		  
		  for(RefillTimesItem item:refillRemindDay){
			  sb.append(","+item.toString());
		  }
		  return sb.toString();
	}



	/**
	 * Makes one entry per refill after the first, giving refillTimes-1 entries, in place of any
	 * earlier ones, so a second count gives the same rounds. With refillDays 28, the first entry
	 * gets start +21, warn +24 and end +27 days from the clinic day.
	 */
	public void count(int clinicID){
		this.clinicID=clinicID;
		refillRemindDay.clear();
		
		Calendar firstRefillDate=Calendar.getInstance();
		// clinicDay stores months as 1 to 12, while Calendar wants 0 to 11. The time of day stays
		// at the current time, which the day-based results ignore.
		firstRefillDate.set(clinicDay.getYear(), clinicDay.getMonth()-1, clinicDay.getDay());
		
			
		for(int i=0;i<refillTimes-1;i++){
			RefillTimesItem turn= new RefillTimesItem();
			  turn.setRefillRemindNo("");
			  // RefillDayItem copies firstRefillDate, so the same Calendar serves every offset.
			  // Round i, counting from 0, uses refillDays*(i+1) minus 7, 4 and 1; with refillDays
			  // 28, the second round gets 49, 52 and 55 days.
			  turn.setStartDay(new RefillDayItem(firstRefillDate, refillDays*(i+1)-7,0));    //0: 提前提醒
			  turn.setWarnDay(new RefillDayItem(firstRefillDate, refillDays*(i+1)-4,1));    //1: 即將到達領藥期限提醒 (+-1天) 
			  turn.setEndDay(new RefillDayItem(firstRefillDate, refillDays*(i+1)-1,2));     //2: 期限最後一天提醒
			  // After the loop, dayIndex holds the last round's end day. With refillTimes of 1 or
			  // less the loop does not run, and dayIndex keeps its old value.
			  dayIndex=turn.getEndDay().toIndex();
			  
			  refillRemindDay.add(turn);
		}
	}





	@Override
	public int describeContents() {
		return 0;
	}





	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(clinicID);
		dest.writeInt(refillTimes);
		dest.writeInt(refillDays);
		dest.writeInt(dayIndex);
		
		dest.writeString(deptName);
		dest.writeString(clinicDay.toString());
		dest.writeString(tokenString);
		
		dest.writeInt(refillRemindDay.size());
		for(RefillTimesItem item:refillRemindDay){
			dest.writeString(item.toString());
		}
		
	}

	
	 public static final Parcelable.Creator<RefillRemindItem> CREATOR
    = new Parcelable.Creator<RefillRemindItem>() {
   	 
	  @Override
	  public RefillRemindItem[] newArray(int size) {
		      return new RefillRemindItem[size];
		  }

	  @Override
	    public RefillRemindItem createFromParcel(Parcel in) {
		  RefillRemindItem item = new RefillRemindItem();
		  
	      	item.clinicID    = in.readInt();
	      	item.refillTimes = in.readInt();
	      	item.refillDays  = in.readInt();
	      	item.dayIndex    = in.readInt();
	    	item.deptName    = in.readString();
	    	// clinicDay and each round are rebuilt by parsing the strings that writeToParcel
	    	// wrote, and they replace the empty ones made by the no-arg constructor.
	    	item.clinicDay   = new RefillDayItem(in.readString());
	    	item.tokenString = in.readString();
	    	
			item.refillRemindDay = new ArrayList<RefillTimesItem>();
		    // as many entries as writeToParcel counted
		    int size = in.readInt();
		    for(int i=0;i<size;i++){
				 RefillTimesItem temp= new RefillTimesItem(in.readString()) ;
				 item.refillRemindDay.add(temp) ;
			}

	    	
	        return item;
	    }
	
};



public int getClinicID() {
	return clinicID;
}



public void setClinicID(int clinicID) {
	this.clinicID = clinicID;
}



public String getDeptName() {
	return deptName;
}



public void setDeptName(String deptName) {
	this.deptName = deptName;
}



public RefillDayItem getClinicDay() {
	return clinicDay;
}



public void setClinicDay(RefillDayItem clinicDay) {
	this.clinicDay = clinicDay;
}



public String getTokenString() {
	return tokenString;
}



public void setTokenString(String tokenString) {
	this.tokenString = tokenString;
}



public int getRefillTimes() {
	return refillTimes;
}



public int getRefillDays() {
	return refillDays;
}


public int getDayIndex() {
	return dayIndex;
}



public void setRefillTimes(int refillTimes) {
	this.refillTimes = refillTimes;
}



public void setRefillDays(int refillDays) {
	this.refillDays = refillDays;
}


public void setDayIndex(int dayIndex) {
	this.dayIndex = dayIndex;
}

public ArrayList<RefillTimesItem> getRefillRemindDay() {
	return refillRemindDay;
}

public void setRefillRemindDay(ArrayList<RefillTimesItem> refillRemindDay) {
	this.refillRemindDay = refillRemindDay;
}






}
