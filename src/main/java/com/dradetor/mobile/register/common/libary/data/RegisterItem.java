/*
 * Holds one registration entry as thirteen fields and moves it between three forms. The String
 * constructor parses a comma-separated server code. toString writes a comma-joined text that pares
 * reads back, and writeToParcel writes an Android Parcel that the private Parcel constructor reads
 * through CREATOR. toString and pares share one thirteen-field order, and the Parcel writer and
 * reader share another, so a new field must go in at the same position on both sides of each pair.
 * getTimeString turns the time slot into a display label.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RegisterItem implements Parcelable {
    //時間 上下晚為 0 1 2
    private int time;
    //狀態
    private int status;
    //會員號碼
    private String no;


    //廳別號碼
    private int titleID;
    //科別號碼
    private int deptID;
    //診區號碼
    private int roomID;


    //廳別名稱
    private String room;
    //醫生
    private String doctor;
    //科別
    private String title;
    //ID
    private String doctorIDString;
    //v_oain_time
    private String timeName;
    private String deptName;
    private String overPass;


    public RegisterItem() {
    }

    /**
     * Splits the code on commas. Index 0 feeds both room and roomID, so it must be an integer.
     * Index 1 becomes no, index 2 becomes deptName, and status is always set to 2. When more than
     * four tokens arrive, the longer layout is read up to index 11, so that form needs at least
     * twelve tokens.
     */
    public RegisterItem(String itemCode) {
        String[] s = itemCode.split(",");
        no=s[1];
        status=2;
        room=s[0];
        deptName=s[2];
        roomID=Integer.parseInt(s[0]);

        if(s.length>4){
            doctor=s[7];
            doctorIDString=s[8];
            title=s[9];
            deptID=Integer.parseInt(s[4]);
            // The code counts slots from 1, while time is 0-based for getTimeString: a token of
            // "1" gives time 0, the first label.
            time=Integer.parseInt(s[5])-1;
            overPass=s[10];
            timeName=s[11];
        }
    }

    /**
     * Orders by roomID from largest to smallest and ignores the receiver: roomID 5 against 3
     * returns -1, so 5 sorts first. Both arguments must be RegisterItem, or the casts throw
     * ClassCastException.
     */
    public int compare(final Object o1, final Object o2) {
        RegisterItem f1 = (RegisterItem) o1;
        RegisterItem f2 = (RegisterItem) o2;
        if (f1.roomID < f2.roomID) {
            return 1;
        }
        else if (f1.roomID > f2.roomID) {
            return -1;
        }
        else {
            return 0;
        }
    }


    public int describeContents() {
        return 0;
    }


    /**
     * Joins the thirteen fields with commas in the exact order pares reads them. Null strings
     * become the text "null", and a value that itself contains a comma shifts every later token.
     */
    @Override
    public String toString() {
        return time + "," + status + "," + no + "," + titleID + "," + deptID + "," + roomID + "," + room + ","
                + doctor + "," + title + "," + doctorIDString + "," + deptName + ","
                + overPass  + "," + timeName ;
    }


    /**
     * Overwrites this instance from toString's layout and returns it for chaining. Tokens 0, 1, 3,
     * 4 and 5 must parse as int or NumberFormatException is thrown, and fewer than thirteen tokens
     * throw ArrayIndexOutOfBoundsException.
     */
    public RegisterItem pares(String data) {
        String[] tokens = data.split(",");
        time = Integer.parseInt(tokens[0]);
        status = Integer.parseInt(tokens[1]);
        no = tokens[2];
        titleID=Integer.parseInt(tokens[3]);
        deptID=Integer.parseInt(tokens[4]);
        roomID=Integer.parseInt(tokens[5]);
        room=tokens[6];
        doctor = tokens[7];
        title = tokens[8];
        doctorIDString = tokens[9];
        deptName=tokens[10];
        overPass=tokens[11];
        timeName= tokens[12];
        return this;
    }


    public static final Parcelable.Creator<RegisterItem> CREATOR
            = new Parcelable.Creator<RegisterItem>() {
        public RegisterItem createFromParcel(Parcel in) {
            return new RegisterItem(in);
        }

        public RegisterItem[] newArray(int size) {
            return new RegisterItem[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes, so the ints and strings must line up one for
     * one.
     */
    private RegisterItem(Parcel in) {
        time = in.readInt();
        status = in.readInt();
        no = in.readString();
        titleID =in.readInt();
        deptID=in.readInt();
        roomID=in.readInt();
        room = in.readString();
        doctor = in.readString();
        title = in.readString();
        doctorIDString = in.readString();
        deptName=in.readString();
        overPass=in.readString();
        timeName=in.readString();

    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(time);
        dest.writeInt(status);
        dest.writeString(no);
        dest.writeInt(titleID);
        dest.writeInt(deptID);
        dest.writeInt(roomID);
        dest.writeString(room);
        dest.writeString(doctor);
        dest.writeString(title);
        dest.writeString(doctorIDString);
        dest.writeString(deptName);
        dest.writeString(overPass);
        dest.writeString(timeName);
    }

    /**
     * Indexes a three-label array with time, so only 0, 1 or 2 are valid; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getTimeString() {
        String[] timeStringList = new String[]{"上午", "下午", "晚上"};
        return timeStringList[time];
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public int getTitleID() {
        return titleID;
    }

    public void setTitleID(int titleID) {
        this.titleID = titleID;
    }

    public int getDeptID() {
        return deptID;
    }

    public void setDeptID(int deptID) {
        this.deptID = deptID;
    }

    public int getRoomID() {
        return roomID;
    }

    public void setRoomID(int roomID) {
        this.roomID = roomID;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDoctorIDString() {
        return doctorIDString;
    }

    public void setDoctorIDString(String doctorIDString) {
        this.doctorIDString = doctorIDString;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public static Parcelable.Creator<RegisterItem> getCreator() {
        return CREATOR;
    }

    public String getOverPass() {
        return overPass;
    }

    public void setOverPass(String overPass) {
        this.overPass = overPass;
    }

    public String getTimeName() {
        return timeName;
    }

    public void setTimeName(String timeName) {
        this.timeName = timeName;
    }

}
