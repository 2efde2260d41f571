/*
 * Groups a title and a times string with two lists, MapDetailItem rows and MapBusItem rows, and
 * carries them through a Parcel or a '#'-separated string. writeToParcel writes title, times, the
 * line list and then the bus list. The Parcel constructor and CREATOR both read them back in that
 * order into fresh lists. toString puts ";;" between the entries of each list and '#' between the
 * fields.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MapList implements Parcelable{
	
	private ArrayList<MapBusItem> busItems; 
	private ArrayList<MapDetailItem> lineItems;
	private String title;
	private String times;

	
	
	
     public MapList(){}
     	
     /**
      * Reads exactly what CREATOR reads, so both must follow any change to the order in
      * writeToParcel.
      */
     public MapList(Parcel in ){
        title=in.readString();
        times=in.readString();
        lineItems=new ArrayList<MapDetailItem>();
        busItems=new ArrayList<MapBusItem>();
        in.readTypedList(lineItems, MapDetailItem.CREATOR);
        in.readTypedList(busItems, MapBusItem.CREATOR);
      }	
     
     public static final Parcelable.Creator<MapList> CREATOR
     = new Parcelable.Creator<MapList>() {
	 
 
		 @Override
		 public MapList createFromParcel(Parcel in) {
		       MapList list = new MapList();
		       list.title=in.readString();
		       list.times=in.readString();
		       list.lineItems=new ArrayList<MapDetailItem>();
		       list.busItems=new ArrayList<MapBusItem>();
		       in.readTypedList(list.lineItems, MapDetailItem.CREATOR);
		       in.readTypedList(list.busItems, MapBusItem.CREATOR);
		       return list;
		    }
		   
		    @Override
		  public MapList[] newArray(int size) {
		        return new MapList[size];
		    }
}; 
   
		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}

		/**
		 * @param  title
		 */
		public void setTitle(String  title) {
			this. title =  title;
		}

		/**
		 * @return the times
		 */
		public String getTimes() {
			return times;
		}

		/**
		 * @param times the times to set
		 */
		public void setTimes(String times) {
			this.times = times;
		}


		/**
		 * @return the lineItems
		 */
		public ArrayList<MapDetailItem> getLineItems() {
			return lineItems;
		}


		/**
		 * @param lineItems the lineItems to set
		 */
		public void setLineItems(ArrayList<MapDetailItem> lineItems) {
			this.lineItems = lineItems;
		}


		/**
		 * @return the busItems
		 */
		public ArrayList<MapBusItem> getBusItems() {
			return busItems;
		}

		 /**
		  * Needs both lists set, because the no-arg constructor leaves them null and size() is
		  * called on each. With times "T", title "A", two line entries and no bus entries, the
		  * result is "T#A#" + first + ";;" + second + "##". An empty list leaves two '#' side by
		  * side.
		  */
		 public String toString() {
				StringBuilder sb=new StringBuilder();
				sb.append(times);
				sb.append("#"+title);
				sb.append("#");
				
				if(lineItems.size()>0){
					sb.append(lineItems.get(0));
					for(int i=1;i<lineItems.size();i++)
						sb.append(";;"+lineItems.get(i).toString());
				    					
	            }
				sb.append("#");
				
				if(busItems.size()>0){
					sb.append(busItems.get(0));
					for(int i=1;i<busItems.size();i++)
						sb.append(";;"+busItems.get(i).toString());
				    					
	            }
				sb.append("#");
				
			return sb.toString(); 
		}
		
		/**
		 * @param busItems the busItems to set
		 */
		public void setBusItems(ArrayList<MapBusItem> busItems) {
			this.busItems = busItems;
		}

		@Override
		public int describeContents() {
			return 0;
		}

	

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(title);		
			dest.writeString(times);
			// writeTypedList writes each element with its own writeToParcel, so readTypedList
			// needs the matching CREATOR in the same position.
			dest.writeTypedList(lineItems);	
			dest.writeTypedList(busItems);	
        }



}
