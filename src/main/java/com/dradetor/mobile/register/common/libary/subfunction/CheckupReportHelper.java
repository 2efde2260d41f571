/*
 * Runs checkup-related server requests and reports their outcomes to the hosting Context, which
 * must implement GetInternetDataCallBack. The requests cover patient lookup, SMS code, checkup
 * date list, report download and push-token upload. The constructor builds a Des3 cipher from two
 * key parts returned by native methods; most requests put a JSON command encrypted with it into a
 * form field and decrypt the reply. Each public method starts one AsyncTask subclass, and each
 * task reports through parentFunction either an int code or a Bundle whose "Intent.Flag" carries
 * the code. getCheckupDateList records the user ID that its task later passes to
 * sendTokenToServer.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import com.dradetor.mobile.register.common.libary.CommandPool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import co.des.Des3;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.CheckupDateInfo;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckupReportHelper {
    /**
     * The Context cast to the callback interface; every task reports to it from doInBackground.
     */
    private GetInternetDataCallBack parentFunction;
    /**
     * Never reassigned in this class, so these tasks always post. If it were false, the tasks
     * would build a 200 reply with no message and try to decrypt that.
     */
    private boolean isOnline = true;
    private Context context;
    /**
     * One cipher is shared by every task, both to encrypt request JSON and to decrypt replies.
     */
    private Des3 des3;
    private String key1 = "";
    private String key2 = "";
    /**
     * Set only by getCheckupDateList and read when its task uploads the push token.
     */
    private String userID;

    /**
     * Name of the SharedPreferences file that getCheckupReport and GetCheckupReport both use to
     * hand off the report.
     */
    private final String checkupReportData = "checkupReportData";

    // Key parts are provided by the native library
    public native String encCodeP1();
    public native String encCodeP2();
    static{
        System.loadLibrary("native-lib");
    }

    /**
     * The Des3 is built before the cast; a context that does not implement GetInternetDataCallBack
     * throws ClassCastException on the last line.
     */
    public CheckupReportHelper(Context context){
        this.context = context;
        // Filler characters are removed before use: '*' from the first part and '#' from the
        // second.
        this.key1 = encCodeP1().replaceAll("\\*","");
        this.key2 = encCodeP2().replaceAll("#","");
        des3 = new Des3(key1, key2);
        parentFunction = (GetInternetDataCallBack) context;
    }

    public void getPatientPhoneNo(String idno){
        GetPatientPhoneNo getPatientPhoneNo = new GetPatientPhoneNo(idno);
        getPatientPhoneNo.execute();
    }

    public void sendTokenToServer(String idno){
        SendTokenToServer sendTokenToServer = new SendTokenToServer(idno);
        sendTokenToServer.execute();
    }

    /**
     * Skips null because exception messages passed in here can be null.
     */
    public void nslog(String str){
        if(str!=null){
            Log.d(this.getClass().getSimpleName(), str);
        }
    }

    public void getSMSMessage(String phoneNo){
        GetSMSMessage getSMSMessage = new GetSMSMessage(phoneNo);
        getSMSMessage.execute();
    }

    /**
     * userID has to be set before the task starts, because the task's success path uploads the
     * push token for it.
     */
    public void getCheckupDateList(String emh_id,String idno){
        userID = idno;
        GetCheckupDateList getCheckupDateList = new GetCheckupDateList(emh_id);
        getCheckupDateList.execute();
    }

    public void getCheckupReport(String ldb_emdno,String ldb_repdate){

        // Resets the hand-off values before the fetch. "data" holds the literal string "null"
        // until GetCheckupReport stores a decrypted reply, so a reader can tell a pending or
        // failed fetch from a finished one.
        SharedPreferences sharedPreferences = context.getSharedPreferences(checkupReportData, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("ldb_emdno",ldb_emdno).commit();
        sharedPreferences.edit().putString("ldb_repdate",ldb_repdate).commit();
        sharedPreferences.edit().putString("data","null").commit();

        GetCheckupReport getCheckupReport = new GetCheckupReport(ldb_emdno,ldb_repdate);
        getCheckupReport.execute();
    }

    /**
     * Both getters return the key parts after filler removal, the same values given to Des3.
     */
    public String getA1(){
        return key1;
    }
    public String getA2(){
        return key2;
    }

    private class GetCheckupReport extends AsyncTask<Void, Void, Void> {
        String ldb_emdno;
        String ldb_repdate;
        public GetCheckupReport(String ldb_emdno,String ldb_repdate) {
            this.ldb_emdno = ldb_emdno;
            this.ldb_repdate = ldb_repdate;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(CommandPool.getDataUrlString);

                //encode the jsonString of the data
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("command","getCheckupReportList");
                jsonObject.put("user","demo_user");
                jsonObject.put("password","PASSWORD_PLACEHOLDER");
                JSONArray jsonArrayData = new JSONArray();
                JSONObject jsonObjectData = new JSONObject();
                jsonObjectData.put("LDB_MEDNO_value",ldb_emdno);
                jsonObjectData.put("LDB_REPDATE_value",ldb_repdate);
                jsonArrayData.put(jsonObjectData);
                jsonObject.put("data",jsonArrayData);
                // The whole JSON command is Des3-encrypted and sent as the single form field
                // "command".
                taskParams.getParams().put("command", des3.encode(jsonObject.toString()));
                taskParams.setTag(101);
                TaskReturn taskReturn;
                if(isOnline){
                    taskReturn = NetworkHelper.post(taskParams);
                }else {
                    taskReturn = new TaskReturn();
                    taskReturn.setResponseCode(200);
                }

                if(taskReturn.getResponseCode()==HttpURLConnection.HTTP_OK){

                    // The reply is stored before the parent is notified, so a listener that reads
                    // the "data" preference sees the new report.
                    String data = des3.decode(taskReturn.getResponseMessage());

                    SharedPreferences sharedPreferences = context.getSharedPreferences(checkupReportData, Context.MODE_PRIVATE);
                    sharedPreferences.edit().putString("data",data).commit();

                    parentFunction.getMessageFromSubClass(100041);

                }else {
                    // A status other than 200 and an exception each report their own code; in both
                    // cases "data" stays "null".
                    parentFunction.getMessageFromSubClass(100042);
                }

            }catch (Exception e){
                nslog(e.getMessage());
                parentFunction.getMessageFromSubClass(100043);
            }
            return null;
        }
    }

    private class GetCheckupDateList extends AsyncTask<Void, Void, Void> {
        String emh_id;
        public GetCheckupDateList(String emh_id) {
            this.emh_id = emh_id;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(CommandPool.getDataUrlString);

                //encode the jsonString of the data
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("command","getCheckupExaminationList");
                jsonObject.put("user","demo_user");
                jsonObject.put("password","PASSWORD_PLACEHOLDER");
                JSONArray jsonArrayData = new JSONArray();
                JSONObject jsonObjectData = new JSONObject();
                jsonObjectData.put("lbd_medno_value",emh_id);
                jsonArrayData.put(jsonObjectData);
                jsonObject.put("data",jsonArrayData);
                taskParams.getParams().put("command", des3.encode(jsonObject.toString()));
                taskParams.setTag(101);
                TaskReturn taskReturn;
                if(isOnline){
                    taskReturn = NetworkHelper.post(taskParams);
                }else {
                    taskReturn = new TaskReturn();
                    taskReturn.setResponseCode(200);
                }

                if(taskReturn.getResponseCode()==HttpURLConnection.HTTP_OK){

                    String data = des3.decode(taskReturn.getResponseMessage());

                    // The decrypted reply must be a JSON object whose Code is 0. Any other code
                    // forwards its Desc under flag 10000, and a missing field throws into the
                    // catch below.
                    JSONObject jsonObject1 = new JSONObject(data);

                    if(jsonObject1.getInt("Code")==0){

                        JSONArray jsonArray = jsonObject1.getJSONArray("Data");

                        Bundle bundle = new Bundle();
                        bundle.putInt("Intent.Flag",100031);

                        ArrayList<CheckupDateInfo> checkupDateInfoArrayList = new ArrayList<>();

                        // Data is an array of rows, and each row is an array of {name, value}
                        // pairs. Each row becomes one CheckupDateInfo; names are lower-cased
                        // first, so matching ignores case.
                        for(int i=0; i<jsonArray.length(); i++){
                            JSONArray jsonArray1 = jsonArray.getJSONArray(i);
                            CheckupDateInfo checkupDateInfo = new CheckupDateInfo();
                            for(int j=0; j<jsonArray1.length(); j++){

                                String name = jsonArray1.getJSONObject(j).getString("name");
                                name = name.toLowerCase();
                                String value = jsonArray1.getJSONObject(j).getString("value");

                                if(name.equals("lbd_repdate")){
                                    checkupDateInfo.setErg_CheckinDate(value);
                                }
                                if(name.equals("lbd_medno")){
                                    checkupDateInfo.setErg_Exmcode(value);
                                }
                                if(name.equals("lbd_seq")){
                                    // An lbd_seq above 1000 gives type 1, otherwise type 0: "1200"
                                    // gives 1, "1000" gives 0. A non-numeric value throws, and the
                                    // whole list is then reported as a failure code.
                                    int type = Integer.valueOf(value);
                                    if(type>1000){
                                        checkupDateInfo.setErg_Type(1);
                                    }else {
                                        checkupDateInfo.setErg_Type(0);
                                    }
                                }
                            }
                            checkupDateInfoArrayList.add(checkupDateInfo);
                        }
                        bundle.putParcelableArrayList("the data that return from sever",checkupDateInfoArrayList);

                        //sending the bundle no matter how many being saved
                        parentFunction.getMessageFromSubClassByBundle(bundle);
                        // The push-token upload starts only after a successful list and uses the
                        // userID stored by getCheckupDateList.
                        sendTokenToServer(userID);

                    }else {
                       Bundle bundle = new Bundle();
                        bundle.putInt("Intent.Flag", 10000);
                        bundle.putString("message from dbserver",jsonObject1.getString("Desc"));
                        parentFunction.getMessageFromSubClassByBundle(bundle);
                    }

                }else {
                    parentFunction.getMessageFromSubClass(100032);
                }

            }catch (Exception e){
                nslog(e.getMessage());
                parentFunction.getMessageFromSubClass(100033);
            }
            return null;
        }
    }

    private class GetSMSMessage extends AsyncTask<Void, Void, Void> {
        String phoneNo;
        public GetSMSMessage(String phoneNo) {
            this.phoneNo = phoneNo;

        }

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(CommandPool.smsUrlString);

                //encode the jsonString of the data
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user","demo_user");
                jsonObject.put("password","PASSWORD_PLACEHOLDER");
                jsonObject.put("telephone",phoneNo);
                taskParams.getParams().put("message", des3.encode(jsonObject.toString()));
                taskParams.setTag(101);
                // Unlike the other data requests, this one ignores isOnline and always posts.
                TaskReturn taskReturn = NetworkHelper.post(taskParams);


                if(taskReturn.getResponseCode()==HttpURLConnection.HTTP_OK){

                    String data = des3.decode(taskReturn.getResponseMessage());

                    JSONObject jsonObject1 = new JSONObject(data);
                    // Code may carry extra text after a comma; only the part before the first
                    // comma is parsed, so "0,ok" counts as success.
                    int code = Integer.parseInt(jsonObject1.getString("Code").split(",")[0]);

                    if(code==0){
                        Bundle bundle = new Bundle();
                        bundle.putInt("Intent.Flag",100021);

                        // The server time is in milliseconds; dividing by 1000 and adding 300
                        // seconds gives the deadline for the SMS code. Example: 1,000,000 ms
                        // becomes 1000 + 300 = 1300.
                        long timePeriod = jsonObject1.getLong("time")/1000;
                        int encTime = (int) timePeriod;
                        encTime += 5*60;  //5 minute
                        int encPwd = jsonObject1.getInt("pwd");

                        bundle.putInt("time for sms check limited",encTime);
                        bundle.putInt("code for sms check",encPwd);


                        parentFunction.getMessageFromSubClassByBundle(bundle);
                    }else {
                        parentFunction.getMessageFromSubClass(100022);
                    }

                }else {
                    // A status other than 200 and an exception both report this same code.
                    parentFunction.getMessageFromSubClass(100023);
                }

            }catch (Exception e){
                nslog(e.getMessage());
                parentFunction.getMessageFromSubClass(100023);
            }
            return null;
        }
    }

    private class SendTokenToServer extends AsyncTask<Void, Void, Void> {
        String idno;

        public SendTokenToServer(String idno) {
            this.idno = idno;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                SharedPreferences sharedPreferences = context.getSharedPreferences("RemindPlst", Context.MODE_PRIVATE);

                // The literal "null" is the default for a missing token, and in that case nothing
                // is sent.
                String token = sharedPreferences.getString("token","null");

                if(!token.equals("null")){

                    TaskParams taskParams = new TaskParams();
                    taskParams.setUrlString(CommandPool.postUserToken);
                    taskParams.getParams().put("osType","1");
                    taskParams.getParams().put("token",token);
                    taskParams.getParams().put("birthday","");
                    taskParams.getParams().put("index",idno);
                    taskParams.setTag(101);
                    // The reply is not read and failures are only logged, so the parent is never
                    // told how the upload went.
                    NetworkHelper.post(taskParams);

                }

            }catch (Exception e){
                nslog(e.getMessage());
            }
            return null;
        }
    }

    private class GetPatientPhoneNo extends AsyncTask<Void, Void, Void> {
        String idno;
        public GetPatientPhoneNo(String idno) {
                this.idno = idno;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(CommandPool.getDataUrlString);

                //encode the jsonString of the data
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("command","getCheckupUserData");
                jsonObject.put("user","demo_user");
                jsonObject.put("password","PASSWORD_PLACEHOLDER");
                JSONArray jsonArrayData = new JSONArray();
                JSONObject jsonObjectData = new JSONObject();
                jsonObjectData.put("emh_idno_value",idno);
                jsonArrayData.put(jsonObjectData);
                jsonObject.put("data",jsonArrayData);
                taskParams.getParams().put("command", des3.encode(jsonObject.toString()));
                taskParams.setTag(101);
                TaskReturn taskReturn;
                if(isOnline){
                    taskReturn = NetworkHelper.post(taskParams);
                }else {
                    taskReturn = new TaskReturn();
                    taskReturn.setResponseCode(200);
                }

                if(taskReturn.getResponseCode()==HttpURLConnection.HTTP_OK){

                    String data = des3.decode(taskReturn.getResponseMessage());

                    JSONObject jsonObject1 = new JSONObject(data);

                    if(jsonObject1.getInt("Code")==0){

                        JSONArray jsonArray = jsonObject1.getJSONArray("Data");

                        // Only the first row of Data is read; an empty Data throws and is reported
                        // as a failure code.
                        JSONArray jsonArray1 = jsonArray.getJSONArray(0);

                        Bundle bundle = new Bundle();
                        bundle.putInt("Intent.Flag",100011);

                        // Names are compared exactly here, unlike in the date list. Only three
                        // labels are copied, and a label that is absent leaves its bundle key
                        // unset.
                        for(int i=0; i<jsonArray1.length(); i++){
                            String name = jsonArray1.getJSONObject(i).getString("name");
                            String value = jsonArray1.getJSONObject(i).getString("value");

                            if(name.equals("AS病歷號")){
                                bundle.putString("id for persion",value);
                            }
                            if(name.equals("手機號碼")){
                                bundle.putString("phone for Patient",value);
                            }
                            if(name.equals("生日")){
                                bundle.putString("birthday for Patient",value);
                            }
                        }

                        //sending the bundle no matter how many being saved
                        parentFunction.getMessageFromSubClassByBundle(bundle);

                    }else {

                        Bundle bundle = new Bundle();
                        bundle.putInt("Intent.Flag", 10000);
                        bundle.putString("message from dbserver",jsonObject1.getString("Desc"));
                        parentFunction.getMessageFromSubClassByBundle(bundle);

                    }
                }else {
                    parentFunction.getMessageFromSubClass(100012);
                }

            }catch (Exception e){
                nslog(e.getMessage());
                parentFunction.getMessageFromSubClass(100013);
            }
            return null;
        }
    }
}
