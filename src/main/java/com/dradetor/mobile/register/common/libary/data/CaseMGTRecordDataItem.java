/*
 * Parcelable holder for one diary record row: four strings and a nested CaseMGTRecordDataMemoItem.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CaseMGTRecordDataItem implements Parcelable{
    private String rowNumber,userID,diaryDate,diaryDateCH;
    private CaseMGTRecordDataMemoItem memo;

    public CaseMGTRecordDataItem(){

    }
    /**
     * The read order must match writeToParcel exactly; a field added to one must be added to the
     * other in the same place.
     */
    protected CaseMGTRecordDataItem(Parcel in) {
        rowNumber = in.readString();
        userID = in.readString();
        diaryDate = in.readString();
        diaryDateCH = in.readString();
        // The memo's own class loader lets the nested Parcelable be found when it is rebuilt.
        memo = in.readParcelable(CaseMGTRecordDataMemoItem.class.getClassLoader());
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays of them from a Parcel.
     */
    public static final Creator<CaseMGTRecordDataItem> CREATOR = new Creator<CaseMGTRecordDataItem>() {
        @Override
        public CaseMGTRecordDataItem createFromParcel(Parcel in) {
            return new CaseMGTRecordDataItem(in);
        }

        @Override
        public CaseMGTRecordDataItem[] newArray(int size) {
            return new CaseMGTRecordDataItem[size];
        }
    };

    public String getRowNumber() {
        return rowNumber;
    }

    public void setRowNumber(String rowNumber) {
        this.rowNumber = rowNumber;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getDiaryDate() {
        return diaryDate;
    }

    public void setDiaryDate(String diaryDate) {
        this.diaryDate = diaryDate;
    }

    public String getDiaryDateCH() {
        return diaryDateCH;
    }

    public void setDiaryDateCH(String diaryDateCH) {
        this.diaryDateCH = diaryDateCH;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rowNumber);
        dest.writeString(userID);
        dest.writeString(diaryDate);
        dest.writeString(diaryDateCH);
        // A null memo is written as a null marker and read back as null.
        dest.writeParcelable(this.memo, flags);
    }

    public CaseMGTRecordDataMemoItem getMemo() {
        return memo;
    }

    public void setMemo(CaseMGTRecordDataMemoItem memo) {
        this.memo = memo;
    }
}
