/*
 * Holds one department's ids, sort index and name, and carries them between components as a
 * Parcelable.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One department of the memo team list. index is groupID * 1000 + deptID, the sort key.
 */
public class DeptItem implements Parcelable {
    private int deptID;
    private int groupID;
    /**
     * index is stored as set and is not derived here. By the formula above, groupID 2 and deptID
     * 15 give 2015, which sorts after every group-1 key while deptID stays below 1000.
     */
    private int index;
    private String name;

    public DeptItem() {

    }

    /**
     * Reads the fields in the order writeToParcel writes them: the three ints, then the name.
     */
    protected DeptItem(Parcel in) {
        deptID = in.readInt();
        groupID = in.readInt();
        index = in.readInt();
        name = in.readString();
    }

    public static final Creator<DeptItem> CREATOR = new Creator<DeptItem>() {
        @Override
        public DeptItem createFromParcel(Parcel in) {
            return new DeptItem(in);
        }

        @Override
        public DeptItem[] newArray(int size) {
            return new DeptItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(deptID);
        parcel.writeInt(groupID);
        parcel.writeInt(index);
        parcel.writeString(name);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public int getDeptID() {
        return deptID;
    }

    public void setDeptID(int deptID) {
        this.deptID = deptID;
    }

    public int getGroupID() {
        return groupID;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }

    public int getIndex() {
        return index;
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
}
