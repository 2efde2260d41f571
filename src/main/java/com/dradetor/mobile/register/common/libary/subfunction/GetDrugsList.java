/*
 * Keeps a drug list that comes from a text table cached at filesDir/drugs/drugs.txt and refreshed
 * from a fixed URL. startToGetDrugsList reads the cache's first line as an expiry time and starts
 * a download when the file is missing or expired; the download writes an expiry seven days ahead,
 * followed by the table, back to the cache. reloadData parses table text into DrugsItem objects
 * and notifies the owning Context, which must implement GetInternetDataCallBack, with code 10203.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.DrugsItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GetDrugsList {
    private Context context;
    private ArrayList<DrugsItem> drugsList ;
    private boolean isGetInternetData ;
    GetInternetDataCallBack parentFunction;
    private boolean isBack;

    public GetDrugsList(Context inContext) {
        this.setContext(inContext);
        parentFunction = (GetInternetDataCallBack)getContext();
        drugsList = new ArrayList<>();
        setGetInternetData(false);
    }

    public void startToGetDrugsList(boolean isBack){
        // The list is emptied up front, and in this class only reloadData adds to it, so if the
        // cache is still fresh no download starts and the list stays empty until reloadData is
        // called.
        drugsList.clear();
        this.isBack = isBack;
        Long nowMillis = System.currentTimeMillis();
        nslog(String.valueOf(nowMillis));
        String tempFilePath = getContext().getFilesDir()+"/drugs/drugs.txt";
        File temfile = new File(tempFilePath);
        if(temfile.exists()){
            // First line of the cached file holds its expiry time in milliseconds
            Long savedweek=-1L;
            try
            {
                BufferedReader br = new BufferedReader(new FileReader(temfile));
                String sCurrentLine = br.readLine();
                if (sCurrentLine!=null)savedweek = Long.parseLong(sCurrentLine);
                br.close();
            }
            catch (IOException e)
            {
            }
            // A file whose expiry equals the current millisecond counts as fresh; only an earlier
            // expiry triggers the download.
            if(savedweek<nowMillis)new GetDrugsListTable().execute();
        }else{
            new GetDrugsListTable().execute();
        }
    }

    /**
     * Rows are split on newlines and fields on ",", trailing empty fields kept. A row needs at least
     * 13 fields, and fields 13 to 17 are optional. The cache's expiry line is a single field, so
     * this check skips it.
     */
    public void reloadData(String tableText){
        drugsList.clear();
        String[] drugsInfoItem = tableText.split("\n");
        for(String oneDrugitem : drugsInfoItem){
            String[] drugsInfo = oneDrugitem.split(",", -1);
            if(drugsInfo.length>12){
                DrugsItem drugsItemAdd = new DrugsItem();
                drugsItemAdd.setDA_EGNAME(drugsInfo[0]);
                drugsItemAdd.setDA_CHNAME(drugsInfo[1]);
                drugsItemAdd.setFactorName(drugsInfo[2]);
                drugsItemAdd.setTimes(drugsInfo[3]);
                drugsItemAdd.setDA_CNAME(drugsInfo[4]);
                drugsItemAdd.setImageName(drugsInfo[5]);
                drugsItemAdd.setCef_no(drugsInfo[6]);
                drugsItemAdd.setSharp_no(drugsInfo[7]);
                drugsItemAdd.setTag(drugsInfo[8]);
                drugsItemAdd.setUse_to(drugsInfo[9]);
                drugsItemAdd.setSideEffect(drugsInfo[10]);
                drugsItemAdd.setAttitent(drugsInfo[11]);
                drugsItemAdd.setMedType(drugsInfo[12]);
                if(drugsInfo.length>13)drugsItemAdd.setStatusType(drugsInfo[13]);
                if(drugsInfo.length>14)drugsItemAdd.setComponent_content(drugsInfo[14]);
                if(drugsInfo.length>15)drugsItemAdd.setColor(drugsInfo[15]);
                if(drugsInfo.length>16)drugsItemAdd.setContraindication(drugsInfo[16]);
                if(drugsInfo.length>17)drugsItemAdd.setGrade(drugsInfo[17]);
                drugsList.add(drugsItemAdd);
            }
        }
        // Sent after every call, even when no row had enough fields and the list ends empty.
        parentFunction.getMessageFromSubClass(10203);
    }
    private class GetDrugsListTable extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            TaskParams params = new TaskParams();
            params.setUrlString("https://register-storage.example/team/AFTC/Drugs/drugs.txt");
            params.setTag(101);
            try {
                TaskReturn taskReturn = NetworkHelper.get(params);
                if(taskReturn.getResponseCode()==HttpURLConnection.HTTP_OK){
                    String responseString = taskReturn.getResponseMessage();
                    setGetInternetData(true);
                    Date now = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(now);
                    // Adding 7 to DAY_OF_WEEK moves the date seven days forward, rolling into the
                    // next month or year as needed; the stored value is that moment in epoch
                    // milliseconds.
                    calendar.add(Calendar.DAY_OF_WEEK, 7);
                    Date nextWeekDate = calendar.getTime();
                    Timestamp timestampweek = new Timestamp(nextWeekDate.getTime());

                    // The cache's first line is the expiry in milliseconds and the rest is the
                    // response body unchanged, the layout startToGetDrugsList and reloadData read.
                    String fileContent = String.valueOf(timestampweek.getTime())+"\n"+responseString;
                    isGetInternetData = false;
                    //saveIt
                    saveIt(fileContent);
                }
                // Runs for any response code, 200 or not, so after a completed request the flag is
                // true; when the request throws it keeps its earlier value.
                isGetInternetData = true;
            } catch (Exception e) {
                nslog(e.getLocalizedMessage());
            }
            return null;
        }
    }

    public void saveIt(String fileContent){
        try{
            File file = new File(context.getFilesDir()+"/drugs");
            if(!file.isDirectory()){
                // mkdir creates only the last directory, which is enough because getFilesDir
                // already exists.
                file.mkdir();
            }
            String tempFilePath = context.getFilesDir()+"/drugs/drugs.txt";
            File temfile = new File(tempFilePath);

            // FileWriter without the append flag truncates the file, so each save replaces the
            // whole cache; append here just writes the text.
            FileWriter fw = new FileWriter(temfile);
            fw.append(fileContent);
            fw.flush();
            fw.close();
            nslog("Save it");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return;
        }
    }

    public void nslog(String inputString     ){
        if(inputString!=null)Log.d(this.getClass().getSimpleName(),inputString);
    }

    public void setGetInternetData(boolean getInternetData) {
        isGetInternetData = getInternetData;
    }

    public boolean isGetInternetData() {
        return isGetInternetData;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public ArrayList<DrugsItem> getDrugsList() {
        return drugsList;
    }

    public void setDrugsList(ArrayList<DrugsItem> drugsList) {
        this.drugsList = drugsList;
    }
}
