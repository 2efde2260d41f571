/*
 * Holds one doctor's ids, names, title, department and three text sections, plus the page's show
 * flags, and passes them between activities as a Parcelable. The Parcel constructor and
 * writeToParcel must list the eleven fields in the same order: eight strings, then three flag
 * bytes. getDeptAndName builds the key used to match a doctor across lists.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One doctor row of the memo team list. showEducation, showExperience and showSpeciality are the
 * team page's toggles; they start false and travel with the parcel.
 */
public class TeamItem implements Parcelable {
    private String docID;
    private String pictureID;
    private String docName;
    private String title;
    private String deptName;
    private String education;
    private String experience;
    private String speciality;
    /**
     * The flags change only through the setters below; the class itself never flips them.
     */
    private boolean showEducation;
    private boolean showExperience;
    private boolean showSpeciality;

    public TeamItem() {

    }

    /**
     * Each readString consumes the next string written, so a field added to one side only would
     * shift every later field.
     */
    protected TeamItem(Parcel in) {
        docID = in.readString();
        pictureID = in.readString();
        docName = in.readString();
        title = in.readString();
        deptName = in.readString();
        education = in.readString();
        experience = in.readString();
        speciality = in.readString();
        // Any non-zero byte counts as true, matching the 1 or 0 written in writeToParcel.
        showEducation = in.readByte() != 0;
        showExperience = in.readByte() != 0;
        showSpeciality = in.readByte() != 0;
    }

    /**
     * The platform uses CREATOR to rebuild items from a parcel, including items held inside
     * parcelled lists.
     */
    public static final Creator<TeamItem> CREATOR = new Creator<TeamItem>() {
        @Override
        public TeamItem createFromParcel(Parcel in) {
            return new TeamItem(in);
        }

        @Override
        public TeamItem[] newArray(int size) {
            return new TeamItem[size];
        }
    };

    /**
     * Write order must match the Parcel constructor above.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(docID);
        parcel.writeString(pictureID);
        parcel.writeString(docName);
        parcel.writeString(title);
        parcel.writeString(deptName);
        parcel.writeString(education);
        parcel.writeString(experience);
        parcel.writeString(speciality);
        // Booleans are written as single bytes, 1 for true and 0 for false.
        parcel.writeByte((byte) (showEducation ? 1 : 0));
        parcel.writeByte((byte) (showExperience ? 1 : 0));
        parcel.writeByte((byte) (showSpeciality ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Department and doctor name joined without a separator, e.g. "內科王大明". GetRegisterTable
     * looks doctors up by the same join.
     */
    public String getDeptAndName() {
        // A null part prints as "null", so a doctor with no deptName gets a key starting with
        // "null". With no separator, two different department and name splits can also produce the
        // same key.
        return deptName + docName;
    }

    public String getDocID() {
        return docID;
    }

    public void setDocID(String docID) {
        this.docID = docID;
    }

    public String getPictureID() {
        return pictureID;
    }

    public void setPictureID(String pictureID) {
        this.pictureID = pictureID;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    /**
     * These getters report the flags as last set, or as read from the parcel.
     */
    public boolean isShowEducation() {
        return showEducation;
    }

    public void setShowEducation(boolean showEducation) {
        this.showEducation = showEducation;
    }

    public boolean isShowExperience() {
        return showExperience;
    }

    public void setShowExperience(boolean showExperience) {
        this.showExperience = showExperience;
    }

    public boolean isShowSpeciality() {
        return showSpeciality;
    }

    public void setShowSpeciality(boolean showSpeciality) {
        this.showSpeciality = showSpeciality;
    }
}
