/*
 * Holds one diary memo (training level, mood, and chemotherapy and side-effect string lists) and
 * moves it to and from JSON and an Android Parcel. The no-argument constructor starts every field
 * empty. The JSON constructor fills fields from the four keys, and toJson writes the same four
 * keys, so output from toJson reads back through that constructor. writeToParcel and the Parcel
 * constructor use one shared field order.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseMGTRecordDataMemoItem implements Parcelable {
    private String traininglevel;
    private String mood;
    private ArrayList<String> chemotherapy;
    private ArrayList<String> sideeffect;

    /**
     * Empty values rather than nulls, so toJson and writeToParcel work before anything is set.
     */
    public CaseMGTRecordDataMemoItem(){
        traininglevel="";
        mood="";
        chemotherapy=new ArrayList<String>();
        sideeffect=new ArrayList<String>();
    }
    /**
     * getString and getJSONArray throw when a key is missing, and the catch then leaves that field
     * and every later one null. getString also turns non-string values, such as numbers, into
     * text.
     */
    public CaseMGTRecordDataMemoItem(JSONObject jsonObject){
        try{
            traininglevel=jsonObject.getString("traininglevel");
            mood=jsonObject.getString("mood");

            // Each list is built locally and assigned only when complete, so a failure partway
            // through leaves the field null, never partly filled.
            JSONArray array=jsonObject.getJSONArray("chemotherapy");
            ArrayList<String> chemotherapy=new ArrayList<String>();
            for(int i=0;i<array.length();i++){
                chemotherapy.add(array.getString(i));
            }
            this.chemotherapy=chemotherapy;

            JSONArray array2=jsonObject.getJSONArray("sideeffect");
            ArrayList<String> sideEffect=new ArrayList<String>();
            for(int i=0;i<array2.length();i++){
                sideEffect.add(array2.getString(i));
            }
            this.sideeffect=sideEffect;

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected CaseMGTRecordDataMemoItem(Parcel in) {
        traininglevel = in.readString();
        mood = in.readString();
        // A list written as null is read back as null.
        chemotherapy = in.createStringArrayList();
        sideeffect = in.createStringArrayList();
    }

    public static final Creator<CaseMGTRecordDataMemoItem> CREATOR = new Creator<CaseMGTRecordDataMemoItem>() {
        @Override
        public CaseMGTRecordDataMemoItem createFromParcel(Parcel in) {
            return new CaseMGTRecordDataMemoItem(in);
        }

        @Override
        public CaseMGTRecordDataMemoItem[] newArray(int size) {
            return new CaseMGTRecordDataMemoItem[size];
        }
    };

    public String getTraininglevel() {
        return traininglevel;
    }

    public void setTraininglevel(String traininglevel) {
        this.traininglevel = traininglevel;
    }

    public String getMood() {
        return mood;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public ArrayList<String> getChemotherapy() {
        return chemotherapy;
    }

    public void setChemotherapy(ArrayList<String> chemotherapy) {
        this.chemotherapy = chemotherapy;
    }

    public ArrayList<String> getSideeffect() {
        return sideeffect;
    }

    public void setSideeffect(ArrayList<String> sideeffect) {
        this.sideeffect = sideeffect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(traininglevel);
        dest.writeString(mood);
        dest.writeStringList(chemotherapy);
        dest.writeStringList(sideeffect);
    }

    /**
     * For example {"traininglevel":"2","mood":"ok","chemotherapy":["a"],"sideeffect":[]}. A null
     * chemotherapy or sideeffect list stops it with an exception.
     */
    public String toJson(){
        JSONObject jsonObject=new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a null traininglevel or mood
            // is left out of the output.
            jsonObject.put("traininglevel",traininglevel);
            jsonObject.put("mood",mood);

            JSONArray array=new JSONArray();
            for(int i=0;i<chemotherapy.size();i++){
                array.put(chemotherapy.get(i));
            }
            jsonObject.put("chemotherapy",array);

            JSONArray array2=new JSONArray();
            for(int i=0;i<sideeffect.size();i++){
                array2.put(sideeffect.get(i));
            }
            jsonObject.put("sideeffect",array2);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, giving an empty string in place of JSON.
        return "";
    }
}
