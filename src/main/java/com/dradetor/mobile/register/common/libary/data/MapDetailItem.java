/*
 * Holds one row of four text values and moves it between a comma-separated string and a Parcel.
 * The string constructor and toString use the order carNo, name, line, time, and the Parcel
 * methods use that same order. CREATOR fills the fields directly rather than through the setters.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MapDetailItem implements Parcelable{
 public MapDetailItem(){}
 
 
    /**
     * Needs at least four comma-separated tokens, or indexing throws
     * ArrayIndexOutOfBoundsException, and any extra tokens are ignored. toString adds a trailing
     * comma, which would give an empty last token, but split without a limit drops it, so
     * "a,b,c,d," reads back as four values.
     */
    public MapDetailItem(String input){
		String[] tokens = input.split(",");
		carNo=tokens[0];
		name=tokens[1];
		line=tokens[2];
        time=tokens[3];
	}
			
	
    private String name;
    private String line;
    private String carNo;
    private String time;
              

	/**
	 * @return the carNo
	 */
    public String getCarNo() {
		return carNo;
	}


	/**
	 * @param carNo the carNo to set
	 */
	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * @return the line
	 */
	public String getLine() {
		return line;
	}


	/**
	 * @param line the line to set
	 */
	public void setLine(String line) {
		this.line = line;
	}


	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}


	/**
	 * @param time the time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(carNo);
		dest.writeString(name);
		dest.writeString(line);
		dest.writeString(time);
	}
	
    public static final Parcelable.Creator<MapDetailItem> CREATOR
    = new Parcelable.Creator<MapDetailItem>() {
   	 
	  @Override
	  public MapDetailItem[] newArray(int size) {
		      return new MapDetailItem[size];
		  }

	  @Override
	    public MapDetailItem createFromParcel(Parcel in) {
	    	MapDetailItem mapDetailItem= new MapDetailItem ();
	    	mapDetailItem.carNo=in.readString();
	    	mapDetailItem.name=in.readString();
	    	mapDetailItem.line=in.readString();
	    	mapDetailItem.time=in.readString();
	        return mapDetailItem;
	    }
	
};

public static Creator<MapDetailItem> getCreator() {
	return CREATOR;
}

public String toString() {
		StringBuilder sb=new StringBuilder();
		sb.append(carNo);
		sb.append(","+name);
		sb.append(","+line);
		// A value that contains a comma shifts every later field when the string is parsed back.
		sb.append(","+time+",");
	
	return sb.toString(); 
}

	
	
}
