/*
 * Fetches a JSON document from CommandPool.dbhServer + "/data/bc.json" and hands it to the owning
 * Context, which must implement GetInternetDataCallBack. After one successful fetch the text is
 * cached in data, and later startGetData calls resend it without a network request. Results come
 * back as message codes: 100051 with the text under "new Info list" on success, 100052 for a
 * non-200 status, 100053 when the request throws.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import com.dradetor.mobile.register.common.libary.CommandPool;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.net.HttpURLConnection;

public class GetBCTeach {
    private Context context;
    private boolean isGetInfoList;
    private String data;
    GetInternetDataCallBack parentFunction;
    public boolean isGetInfoList() {
        return isGetInfoList;
    }
    /**
     * Setting false makes the next startGetData fetch again; setting true before any success makes
     * getInfoListBack send a null text.
     */
    public void setGetInfoList(boolean getInfoList) {
        isGetInfoList = getInfoList;
    }


    public GetBCTeach(Context context) {
        this.context = context;
        isGetInfoList = false;
        // Throws ClassCastException if the Context does not implement GetInternetDataCallBack.
        parentFunction = (GetInternetDataCallBack)context;
    }

    public void startGetData(){
        if(isGetInfoList){
            getInfoListBack();
        }else{
            StartGetData startGetData = new StartGetData();
            startGetData.execute();
        }
    }

    public void getInfoListBack(){
        Bundle bundle = new Bundle();
        bundle.putInt("Intent.Flag",100051);
        bundle.putString("new Info list",data);
        parentFunction.getMessageFromSubClassByBundle(bundle);
    }

    private class StartGetData extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            TaskParams params = new TaskParams();
            params.setUrlString(CommandPool.dbhServer + "/data/bc.json");
            params.setTag(101);
            try {
                TaskReturn taskReturn = NetworkHelper.get(params,"");
                // Only HTTP 200 counts as success; data and the flag are set before the callback,
                // so a startGetData call made from inside it takes the cached path.
                if(taskReturn.getResponseCode()==HttpURLConnection.HTTP_OK){
                    data = taskReturn.getResponseMessage();
                    isGetInfoList = true;

                    Bundle bundle = new Bundle();
                    bundle.putInt("Intent.Flag",100051);
                    bundle.putString("new Info list",data);
                    parentFunction.getMessageFromSubClassByBundle(bundle);
                }
                else parentFunction.getMessageFromSubClass(100052);
            } catch (Exception e) {
                nslog(e.getMessage());
                parentFunction.getMessageFromSubClass(100053);
            }
            return null;
        }
    }

    public void nslog(String text){
        if(text!=null)Log.d(this.getClass().getSimpleName(),text);
    }
}
