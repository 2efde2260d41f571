package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One doctor row of the memo team list. P1, P2 and P3 are the team page's education, experience
 * and speciality toggles; they start false and travel with the parcel.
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
    private boolean p1;
    private boolean p2;
    private boolean p3;

    public TeamItem() {

    }

    protected TeamItem(Parcel in) {
        docID = in.readString();
        pictureID = in.readString();
        docName = in.readString();
        title = in.readString();
        deptName = in.readString();
        education = in.readString();
        experience = in.readString();
        speciality = in.readString();
        p1 = in.readByte() != 0;
        p2 = in.readByte() != 0;
        p3 = in.readByte() != 0;
    }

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
        parcel.writeByte((byte) (p1 ? 1 : 0));
        parcel.writeByte((byte) (p2 ? 1 : 0));
        parcel.writeByte((byte) (p3 ? 1 : 0));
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

    public boolean isP1() {
        return p1;
    }

    public void setP1(boolean p1) {
        this.p1 = p1;
    }

    public boolean isP2() {
        return p2;
    }

    public void setP2(boolean p2) {
        this.p2 = p2;
    }

    public boolean isP3() {
        return p3;
    }

    public void setP3(boolean p3) {
        this.p3 = p3;
    }
}
