/*
 * Holds one bus route's position, name and link, and serialises it both as a Parcelable and as a
 * comma-joined line.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One bus route link of the bus site: 1-based index, route name and detail page url. It travels
 * inside MapList's parcel.
 */
public class MapBusItem implements Parcelable {
    /**
     * index has no getter; only writeToParcel and toString read it.
     */
    private int index;
    private String name;
    private String url;

    public MapBusItem() {

    }

    /**
     * The field order index, name, url must match writeToParcel.
     */
    protected MapBusItem(Parcel in) {
        index = in.readInt();
        name = in.readString();
        url = in.readString();
    }

    public static final Creator<MapBusItem> CREATOR = new Creator<MapBusItem>() {
        @Override
        public MapBusItem createFromParcel(Parcel in) {
            return new MapBusItem(in);
        }

        @Override
        public MapBusItem[] newArray(int size) {
            return new MapBusItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(index);
        parcel.writeString(name);
        parcel.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * "index,name,url,", the same comma layout as MapDetailItem.
     */
    @Override
    public String toString() {
        // Null fields print as "null", so index 2 with nothing else set gives "2,null,null,". A
        // comma inside name or url adds an extra field to the line.
        return index + "," + name + "," + url + ",";
    }
}
