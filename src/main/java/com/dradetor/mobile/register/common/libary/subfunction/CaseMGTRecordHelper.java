/*
 * Sends case-management diary requests to a remote server and hands the outcome back to the
 * calling activity. Each of the five public request methods starts an AsyncTask. The task's
 * doInBackground builds a JSON command envelope, encrypts it with one shared Des3 instance keyed
 * from two native strings, and posts it as the form field command. It then decrypts the reply and
 * reports an int status through GetInternetDataCallBack. Fetched results are stored in the shared
 * fields dataItems and recordDataCount, which the parent reads through getters once the matching
 * finish code arrives. Further private tasks use the same envelope pattern for vendor lists,
 * tokens and accounts.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import com.dradetor.mobile.register.common.libary.CommandPool;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import co.des.Des3;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.CaseMGTRecordDataItem;
import com.dradetor.mobile.register.common.libary.data.CaseMGTRecordItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This helper class is using to help client to get, update, insert or delete
 * case management record. User can get instance directly and send parent activity as
 * parameter to perform task. It will call back to parent activity after task is finished succeed
 * or in some error state.
 */
public class CaseMGTRecordHelper {
    /**
     * Log tag used by the record tasks and by the catch blocks of every task; the non-OK branches
     * of the vendor and account tasks log under their own literal tag instead.
     */
    private final String TAG = "CaseMGTRecordHelper";
    private Context context;
    private GetInternetDataCallBack parentFunction;
    /**
     * Single cipher helper built in the constructor and shared by every task: it encodes each
     * outgoing envelope and decodes each reply body, so request and reply use the same key parts.
     */
    private Des3 des3;
    /**
     * Starts empty and is overwritten in the constructor with the first native key part after its
     * asterisks are stripped.
     */
    private String keyPart1 = "";
    private String keyPart2 ="";
    /**
     * Holds the latest fetched diary items; the fetch tasks replace the reference rather than
     * filling the list, so a list obtained earlier from getDataItems keeps its old contents.
     */
    private ArrayList<CaseMGTRecordDataItem> dataItems;
    /**
     * Negative codes are the generic failures shared by all tasks: -1 for a non-200 HTTP status
     * and -2 for any exception thrown while building, sending, decrypting or parsing.
     */
    public final static int CaseMGTRecordHelper_Fail_NetworkError = -1;
    public final static int CaseMGTRecordHelper_Fail_Unknown = -2;
    /**
     * Per-operation codes come in pairs where even means finished and odd means failed, e.g.
     * insert is 2/3 and delete is 4/5; the parent tells operations apart only by these values.
     */
    public final static int CaseMGTRecordHelperGetRecordDataFinish = 0;
    public final static int CaseMGTRecordHelperGetRecordDataFail = 1;
    public final static int CaseMGTRecordHelperInsertDataFinish = 2;
    public final static int CaseMGTRecordHelperInsertDataFail = 3;
    public final static int CaseMGTRecordHelperDeleteDataFinish = 4;
    public final static int CaseMGTRecordHelperDeleteDataFail = 5;
    public final static int CaseMGTRecordHelperGetRecordDataCountFinish = 6;
    public final static int CaseMGTRecordHelperGetRecordDataCountFail = 7;
    public final static int CaseMGTRecordHelperGetAllRecordDataFinish = 8;
    public final static int CaseMGTRecordHelperGetAllRecordDataFail = 9;
    /**
     * Set only by GetRecordDataCount; it stays 0 until a count reply parses, and it keeps its
     * previous value when a reply's value is not a number.
     */
    private int recordDataCount;

    /**
     * Base for every request: appending "getData" gives the read endpoint and "iuData" gives the
     * insert/update/delete endpoint.
     */
    private final static String serverUrl = CommandPool.dbhServer + "/DBHServer/";
    /**
     * Key names of the name/value pair that count-style replies carry in their Data section.
     */
    private final static String JsonKey_Name = "name";
    private final static String JsonKey_Value = "value";
    private Date date = new Date();

    static {
        // Loads the native library when the class is initialised, before either constructor can
        // call encCodeP1 or encCodeP2; if it cannot be loaded, class initialisation fails and no
        // helper can be created.
        System.loadLibrary("native-lib");
    }

    /**
     * Initialization
     */
    public CaseMGTRecordHelper() {
        // replaceAll takes a regular expression, so the asterisk is escaped to strip literal '*'
        // characters; '#' needs no escape on the next line.
        keyPart1 = encCodeP1().replaceAll("\\*", "");
        keyPart2 = encCodeP2().replaceAll("#","");
        // Both key parts must be ready before this call, which is why the native strings are read
        // and cleaned first.
        des3 = new Des3(keyPart1,keyPart2);
        // Starts as an empty list so getDataItems never returns null before the first fetch
        // completes.
        dataItems = new ArrayList<>();
    }

    /**
     * Initialization
     * @param context   Parent activity.
     */
    public CaseMGTRecordHelper(Context context){
        this.context = context;
        keyPart1 = encCodeP1().replaceAll("\\*", "");
        keyPart2 = encCodeP2().replaceAll("#","");
        des3 = new Des3(keyPart1,keyPart2);
        // The context must implement GetInternetDataCallBack; otherwise this cast throws
        // ClassCastException and construction fails.
        parentFunction = (GetInternetDataCallBack) context;
        dataItems = new ArrayList<>();
    }

    int total = 0;

    /**
     * Get all record data by ID.
     * @param idNO  Patient's ID number.
     */
    public void getAllRecordData(String idNO){
        // Each call creates a fresh task; if two fetches are in flight, dataItems ends up holding
        // whichever reply was assigned last.
        new GetAllRecordData(idNO).execute();
    }

    /**
     * Get record data by ID, start time & end time.
     * @param idNO          Patient's ID number.
     * @param beginVal      Beginning timestamp.
     * @param endVal        Ending timestamp.
     */
    public void getRecordData(String idNO, String beginVal, String endVal){
        // beginVal and endVal are sent as start_value and end_value without parsing, so their
        // format and order are whatever the server accepts.
        new GetRecordData(idNO, beginVal, endVal).execute();
    }

    /**
     * Insert one record data.
     * @param insertData    Data is going to insert.
     */
    public void insertData(CaseMGTRecordDataItem insertData){
        // Sent with the updateCancerDiary command; the item's memo must be non-null, since its
        // toJson() is called while the request is built, and a failure there is reported as
        // CaseMGTRecordHelper_Fail_Unknown.
        new InsertData(insertData).execute();
    }

    /**
     * Delete one record data.
     * @param deleteData    Data is going to delete.
     */
    public void deleteData(CaseMGTRecordDataItem deleteData){
        // On success the parent gets a Bundle holding the deleted item instead of a plain int, so
        // it can tell which entry to drop.
        new DeleteData(deleteData).execute();
    }

    /**
     * Get total record data count.
     * @param idNo  Patient's ID number.
     */
    public void getRecordDataCount(String idNo){
        // Only starts the request; the number is read afterwards through the no-argument
        // getRecordDataCount once code 6 arrives.
        new GetRecordDataCount(idNo).execute();
    }

    /**
     * Get record data size.
     * @return Record data size.
     */
    public int getRecordDataCount(){return recordDataCount;}

    /**
     * Get all record data arraylist.
     * @return All record data arraylist.
     */
    public ArrayList<CaseMGTRecordDataItem> getDataItems(){return dataItems;}

    /**
     * Native method to get first part of 3DES key.
     * @return  first part of 3DES key.
     */
    public native String encCodeP1();

    /**
     * Native method to get second part of 3DES key.
     * @return  second part of 3DES key.
     */
    public native String encCodeP2();

    /**
     * Fetches every diary entry for one ID and stores them in dataItems, reporting 8 when they are
     * stored and 9 for any other reply code.
     */
    private class GetAllRecordData extends AsyncTask<Void, Void, Void> {
        String idNo;
        public GetAllRecordData(String idNo) {
            this.idNo = idNo;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bundle bundle = new Bundle();
            try {
                TaskParams taskParams = new TaskParams();
                // Reads go to the getData endpoint, e.g. serverUrl + "getData" ends in
                // /DBHServer/getData.
                taskParams.setUrlString(serverUrl + "getData");

                JSONObject jObject = new JSONObject();
                // Envelope shape shared by all tasks: {"command": name, "user": ..., "password":
                // ..., "data": [ {fields} ]}, with exactly one object in the data array.
                jObject.put("command", "getAllCancerDiary");
                jObject.put("user", "app_client");
                jObject.put("password", "YOUR_SERVICE_PASSWORD");
                JSONArray jArray = new JSONArray();
                JSONObject dataObject = new JSONObject();
                // Android's JSONObject.put drops the key when the value is null, so a null ID
                // sends a data object without userID_value.
                dataObject.put("userID_value", idNo);
                jArray.put(dataObject);
                jObject.put("data", jArray);
                // The whole envelope, command name included, is encrypted as one string, so the
                // server sees only the ciphertext.
                String encryptString = des3.encode(jObject.toString());
                // The ciphertext travels as the form parameter named command; NetworkHelper is
                // given only this map and the URL.
                taskParams.getParams().put("command", encryptString);
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                // Only status 200 leads to decryption; any other status is reported as
                // CaseMGTRecordHelper_Fail_NetworkError without reading the body.
                if(taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The reply body is itself ciphertext and must be decoded with the same Des3
                    // before any JSON parsing.
                    String decryptContent = des3.decode(taskReturn.getResponseMessage());
                    // Only the length of the decrypted reply is logged here.
                    Log.d(TAG, String.valueOf(decryptContent.length()));

                    Log.d(TAG, "getAllCancerDiary: reply decrypted");
                    // CaseMGTRecordItem parses the decrypted JSON and exposes the reply code and
                    // item list used below; a parse error there falls through to the catch block.
                    CaseMGTRecordItem caseMGTRecordItem = new CaseMGTRecordItem(decryptContent);
                    // Code "0" means records were returned; the list replaces dataItems before the
                    // parent is notified, so the parent can read it right away.
                    if (caseMGTRecordItem.getCode().equals("0")) {
                        dataItems = caseMGTRecordItem.getData();
                        parentFunction.getMessageFromSubClass(CaseMGTRecordHelperGetAllRecordDataFinish);
                    } else if(caseMGTRecordItem.getCode().equals("1")){
                        // Code "1" is treated as a successful fetch with no records: dataItems is
                        // reset to an empty list and the finish code, not the fail code, is sent.
                        dataItems = new ArrayList<>();
                        parentFunction.getMessageFromSubClass(CaseMGTRecordHelperGetAllRecordDataFinish);
                    }
                    else{
                        // Any reply code other than "0" or "1" is reported as a failed fetch, and
                        // dataItems is left unchanged.
                        parentFunction.getMessageFromSubClass(CaseMGTRecordHelperGetAllRecordDataFail);
                    }
                }
                else{
                    // Runs when the HTTP status is not 200.
                    parentFunction.getMessageFromSubClass(CaseMGTRecordHelper_Fail_NetworkError);
                }
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null", so logging
                // itself cannot throw here.
                Log.d(TAG, String.valueOf(e.getLocalizedMessage()));
                parentFunction.getMessageFromSubClass(CaseMGTRecordHelper_Fail_Unknown);
            }
            return null;
        }
    }

    /**
     * Fetches diary entries for one ID between two bounds and stores them in dataItems; unlike
     * GetAllRecordData, a reply code of "1" counts as failure here.
     */
    private class GetRecordData extends AsyncTask<Void, Void, Void> {
        String idNo;
        String beginVal;
        String endVal;

        public GetRecordData(String idNo, String beginVal, String endVal) {
            this.idNo = idNo;
            this.beginVal = beginVal;
            this.endVal = endVal;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bundle bundle = new Bundle();
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(serverUrl + "getData");

                JSONObject jObject = new JSONObject();
                jObject.put("command", "getCancerDiary");
                jObject.put("user", "app_client");
                jObject.put("password", "YOUR_SERVICE_PASSWORD");
                JSONArray jArray = new JSONArray();
                JSONObject dataObject = new JSONObject();
                // The data object carries the ID and both range bounds, with the bounds passed
                // through as given.
                dataObject.put("userID_value", idNo);
                dataObject.put("start_value", beginVal);
                dataObject.put("end_value", endVal);

                jArray.put(dataObject);
                jObject.put("data", jArray);
                String encryptString = des3.encode(jObject.toString());
                taskParams.getParams().put("command", encryptString);

                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if(taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String decryptContent = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG, String.valueOf(decryptContent.length()));

                    Log.d(TAG, "getCancerDiary: reply decrypted");
                    CaseMGTRecordItem caseMGTRecordItem = new CaseMGTRecordItem(decryptContent);
                    // Only code "0" succeeds; any other code reports 1 and leaves dataItems as it
                    // was.
                    if (caseMGTRecordItem.getCode().equals("0")) {
                        dataItems = caseMGTRecordItem.getData();
                        parentFunction.getMessageFromSubClass(CaseMGTRecordHelperGetRecordDataFinish);
                    } else {
                        parentFunction.getMessageFromSubClass(CaseMGTRecordHelperGetRecordDataFail);
                    }
                }
                else{
                    parentFunction.getMessageFromSubClass(CaseMGTRecordHelper_Fail_NetworkError);
                }

            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getLocalizedMessage()));
                parentFunction.getMessageFromSubClass(CaseMGTRecordHelper_Fail_Unknown);
            }
            return null;
        }
    }

    /**
     * Sends one diary entry to the server and reports 2 or 3 from the reply code; it changes no
     * local state, so the parent must fetch again to see the entry in dataItems.
     */
    private class InsertData extends AsyncTask<Void, Void, Void> {
        CaseMGTRecordDataItem recordDataItem;

        public InsertData(CaseMGTRecordDataItem recordDataItem) {
            this.recordDataItem = recordDataItem;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bundle bundle = new Bundle();
            try {
                TaskParams taskParams = new TaskParams();
                // Writes go to the iuData endpoint rather than getData.
                taskParams.setUrlString(serverUrl + "iuData");

                JSONObject jObject = new JSONObject();
                // The command name is updateCancerDiary, so this task uses the server's update
                // path for both new and existing entries.
                jObject.put("command", "updateCancerDiary");
                jObject.put("user", "app_client");
                jObject.put("password", "YOUR_SERVICE_PASSWORD");
                JSONArray jArray = new JSONArray();
                JSONObject dataObject = new JSONObject();
                dataObject.put("userID_value", recordDataItem.getUserID());
                dataObject.put("diaryDate_value", recordDataItem.getDiaryDate());
                // The memo is serialised by its own toJson and placed as one value, so the memo
                // fields travel nested inside the encrypted envelope.
                dataObject.put("memo_value", recordDataItem.getMemo().toJson());
                jArray.put(dataObject);
                jObject.put("data", jArray);
                String encryptString = des3.encode(jObject.toString());
                taskParams.getParams().put("command", encryptString);

                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if(taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String decryptContent = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG, decryptContent);
                    // The reply is read directly as a JSONObject; a missing "Code" key makes
                    // getString throw, and that becomes CaseMGTRecordHelper_Fail_Unknown.
                    JSONObject returnObj = new JSONObject(decryptContent);
                    if (returnObj.getString("Code").equals("0")) {
                        parentFunction.getMessageFromSubClass(CaseMGTRecordHelperInsertDataFinish);
                    } else {
                        parentFunction.getMessageFromSubClass(CaseMGTRecordHelperInsertDataFail);
                    }
                }
                else{
                    parentFunction.getMessageFromSubClass(CaseMGTRecordHelper_Fail_NetworkError);
                }
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getLocalizedMessage()));
                parentFunction.getMessageFromSubClass(CaseMGTRecordHelper_Fail_Unknown);
            }
            return null;
        }
    }
    /**
     * Removes one diary entry on the server, identified by user ID and diary date, and returns the
     * entry itself to the parent on success.
     */
    private class DeleteData extends AsyncTask<Void, Void, Void> {
        CaseMGTRecordDataItem recordDataItem;

        public DeleteData(CaseMGTRecordDataItem recordDataItem) {
            this.recordDataItem = recordDataItem;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bundle bundle = new Bundle();
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(serverUrl + "iuData");

                JSONObject jObject = new JSONObject();
                // Uses the deleteDiaryItem command on the iuData endpoint.
                jObject.put("command", "deleteDiaryItem");
                jObject.put("user", "app_client");
                jObject.put("password", "YOUR_SERVICE_PASSWORD");
                JSONArray jArray = new JSONArray();
                JSONObject dataObject = new JSONObject();
                dataObject.put("userID_value", recordDataItem.getUserID());
                // Only user ID and diary date are sent, so those two values are what identify the
                // entry being deleted.
                dataObject.put("diaryDate_value", recordDataItem.getDiaryDate());
                jArray.put(dataObject);
                jObject.put("data", jArray);
                String encryptString = des3.encode(jObject.toString());
                taskParams.getParams().put("command", encryptString);

                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if(taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String decryptContent = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG, decryptContent);
                    JSONObject returnObj = new JSONObject(decryptContent);
                    if (returnObj.getString("Code").equals("0")) {
                        // The receiver reads the outcome from the "Intent.Flag" int, here 4,
                        // before looking for the item.
                        bundle.putInt("Intent.Flag",CaseMGTRecordHelperDeleteDataFinish);
                        // putParcelable requires CaseMGTRecordDataItem to be Parcelable; the item
                        // is stored under the key "delete data".
                        bundle.putParcelable("delete data", recordDataItem);
                        // Success goes through the Bundle callback rather than
                        // getMessageFromSubClass, so the parent must handle both callback methods.
                        parentFunction.getMessageFromSubClassByBundle(bundle);
                    } else {
                        bundle.putInt("Intent.Flag",CaseMGTRecordHelperDeleteDataFail);
                        // Failure is reported as a plain int 5, so only the success case carries
                        // the item.
                        parentFunction.getMessageFromSubClass(CaseMGTRecordHelperDeleteDataFail);
                    }
                }
                else{
                    parentFunction.getMessageFromSubClass(CaseMGTRecordHelper_Fail_NetworkError);
                }
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getLocalizedMessage()));
                parentFunction.getMessageFromSubClass(CaseMGTRecordHelper_Fail_Unknown);
            }
            return null;
        }
    }

    /**
     * Asks the server how many diary entries an ID has and stores the answer in recordDataCount
     * before reporting 6 or 7.
     */
    private class GetRecordDataCount extends AsyncTask<Void, Void, Void>{
        String idNo;
        public GetRecordDataCount(String idNo) {
            this.idNo = idNo;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bundle bundle = new Bundle();
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(serverUrl + "getData");

                JSONObject jObject = new JSONObject();
                // Uses the getDiaryCountOfUser command on the getData endpoint with only the ID in
                // the data object.
                jObject.put("command", "getDiaryCountOfUser");
                jObject.put("user", "app_client");
                jObject.put("password", "YOUR_SERVICE_PASSWORD");
                JSONArray jArray = new JSONArray();
                JSONObject dataObject = new JSONObject();
                dataObject.put("userID_value", idNo);

                jArray.put(dataObject);
                jObject.put("data", jArray);
                String encryptString = des3.encode(jObject.toString());
                taskParams.getParams().put("command", encryptString);

                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if(taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String decryptContent = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG, decryptContent);
                    JSONObject rootJsonObj = new JSONObject(decryptContent);
                    String code = rootJsonObj.getString("Code");
                    // The count sits in the first object of the first inner array of Data, e.g.
                    // {"Code":"0","Data":[[{"name":"count","value":" 12 "}]]}; an empty Data or
                    // inner array throws here and is reported as CaseMGTRecordHelper_Fail_Unknown.
                    JSONObject dataJsonObj = rootJsonObj.getJSONArray("Data").getJSONArray(0).getJSONObject(0);

                    // The value is read only when both keys exist and the name is exactly "count";
                    // any other pair leaves recordDataCount unchanged.
                    if (dataJsonObj.has(JsonKey_Name) && dataJsonObj.has(JsonKey_Value)) {
                        if (dataJsonObj.getString(JsonKey_Name).equals("count")) {
                            String count = dataJsonObj.getString(JsonKey_Value);
                            try {
                                // The value is trimmed before parsing, so " 12 " becomes 12; text
                                // such as "twelve" or a number beyond int range throws
                                // NumberFormatException and keeps the old count.
                                recordDataCount = Integer.parseInt(count.trim());
                            } catch (NumberFormatException ignored) {
                                // Keep the previous count when the value is not a number.
                            }
                        }
                    }

                    // The count is stored before Code is checked, so a reply with a non-zero Code
                    // but a valid count pair still updates recordDataCount and then reports 7.
                    if (code.equals("0")) {
                        parentFunction.getMessageFromSubClass(CaseMGTRecordHelperGetRecordDataCountFinish);
                    } else {
                        parentFunction.getMessageFromSubClass(CaseMGTRecordHelperGetRecordDataCountFail);
                    }
                }
                else{
                    parentFunction.getMessageFromSubClass(CaseMGTRecordHelper_Fail_NetworkError);
                }
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getLocalizedMessage()));
                parentFunction.getMessageFromSubClass(CaseMGTRecordHelper_Fail_Unknown);
            }
            return null;
        }
    }

    /**
     * Posts a getSupplier request keyed by vendor ID and walks the reply down to the first
     * name/value pair, as the count task does; it reports to the parent only from its catch block.
     */
    private class GetSupplier extends AsyncTask<Void, Void, Void> {
        String idNo;

        public GetSupplier(String idNo) {
            this.idNo = idNo;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bundle bundle = new Bundle();
            try {


                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(serverUrl + "getData");

                JSONObject jObject = new JSONObject();
                jObject.put("command", "getSupplier");
                jObject.put("user", "app_client");
                jObject.put("password", "YOUR_SERVICE_PASSWORD");
                JSONArray jArray = new JSONArray();
                JSONObject dataObject = new JSONObject();
                // The constructor argument is sent as vendorID_value.
                dataObject.put("vendorID_value", idNo);

                jArray.put(dataObject);
                jObject.put("data", jArray);
                String encryptString = des3.encode(jObject.toString());
                taskParams.getParams().put("command", encryptString);



                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String decryptContent = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG, decryptContent);
                    JSONObject rootJsonObj = new JSONObject(decryptContent);
                    String code = rootJsonObj.getString("Code");
                    // Same Data[0][0] path as the count task, so an empty Data array throws and is
                    // reported as CaseMGTRecordHelper_Fail_Unknown.
                    JSONObject dataJsonObj = rootJsonObj.getJSONArray("Data").getJSONArray(0).getJSONObject(0);
                    if (dataJsonObj.has(JsonKey_Name) && dataJsonObj.has(JsonKey_Value)) {
                        if (dataJsonObj.getString(JsonKey_Name).equals("count")) {
                            String count = dataJsonObj.getString(JsonKey_Value);
                        }
                    }
                } else {
                    // On a non-200 status this task writes only a log line and sends no callback.
                    Log.d("aaa", "error at equiment tester");
                }
            } catch (Exception e) {
                // Exceptions are the only outcome reported to the parent here, as
                // CaseMGTRecordHelper_Fail_Unknown.
                Log.d(TAG, String.valueOf(e.getLocalizedMessage()));
                parentFunction.getMessageFromSubClass(CaseMGTRecordHelper_Fail_Unknown);
            }
            return null;
        }
    }
    /**
     * Posts a getListByBarcode request with a vendor code and a device object ID and parses the
     * reply the same way as GetSupplier.
     */
    private class GetListByBarcode extends AsyncTask<Void, Void, Void> {
        String vendorCode_value;
        String status;
        String deviceObjid_value;
        public GetListByBarcode(String vendorCode_value,String deviceObjid_value) {
            this.vendorCode_value = vendorCode_value;
            this.deviceObjid_value = deviceObjid_value;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            Bundle bundle = new Bundle();
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(serverUrl + "getData");

                JSONObject jObject = new JSONObject();
                jObject.put("command", "getListByBarcode");
                jObject.put("user", "app_client");
                jObject.put("password", "YOUR_SERVICE_PASSWORD");
                JSONArray jArray = new JSONArray();
                JSONObject dataObject = new JSONObject();
                // Both constructor values are sent; the status field is never set or sent.
                dataObject.put("vendorCode_value", vendorCode_value);
                dataObject.put("deviceObjid_value", deviceObjid_value);
                jArray.put(dataObject);
                jObject.put("data", jArray);
                String encryptString = des3.encode(jObject.toString());
                taskParams.getParams().put("command", encryptString);



                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String decryptContent = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG, decryptContent);
                    JSONObject rootJsonObj = new JSONObject(decryptContent);
                    String code = rootJsonObj.getString("Code");
                    // Requires Data to hold at least one inner array with one object, or the catch
                    // block reports CaseMGTRecordHelper_Fail_Unknown.
                    JSONObject dataJsonObj = rootJsonObj.getJSONArray("Data").getJSONArray(0).getJSONObject(0);
                    if (dataJsonObj.has(JsonKey_Name) && dataJsonObj.has(JsonKey_Value)) {
                        if (dataJsonObj.getString(JsonKey_Name).equals("count")) {
                            String count = dataJsonObj.getString(JsonKey_Value);
                        }
                    }
                } else {
                    Log.d("aaa", "error at equiment tester");
                }
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getLocalizedMessage()));
                parentFunction.getMessageFromSubClass(CaseMGTRecordHelper_Fail_Unknown);
            }
            return null;
        }
    }
    /**
     * Posts a getOneTimeList request with the same two fields as GetListByBarcode and the same
     * reply handling.
     */
    private class GetOneTimeList extends AsyncTask<Void, Void, Void> {
        String vendorCode_value;
        String status;
        String deviceObjid_value;
        public GetOneTimeList(String vendorCode_value,String deviceObjid_value) {
            this.vendorCode_value = vendorCode_value;
            this.deviceObjid_value = deviceObjid_value;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            Bundle bundle = new Bundle();
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(serverUrl + "getData");

                JSONObject jObject = new JSONObject();
                jObject.put("command", "getOneTimeList");
                jObject.put("user", "app_client");
                jObject.put("password", "YOUR_SERVICE_PASSWORD");
                JSONArray jArray = new JSONArray();
                JSONObject dataObject = new JSONObject();
                dataObject.put("vendorCode_value", vendorCode_value);
                dataObject.put("deviceObjid_value", deviceObjid_value);
                jArray.put(dataObject);
                jObject.put("data", jArray);
                String encryptString = des3.encode(jObject.toString());
                taskParams.getParams().put("command", encryptString);



                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String decryptContent = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG, decryptContent);
                    JSONObject rootJsonObj = new JSONObject(decryptContent);
                    String code = rootJsonObj.getString("Code");
                    // Same first-pair lookup, so its error reporting matches GetListByBarcode:
                    // exceptions become code -2 and a non-200 status is only logged.
                    JSONObject dataJsonObj = rootJsonObj.getJSONArray("Data").getJSONArray(0).getJSONObject(0);
                    if (dataJsonObj.has(JsonKey_Name) && dataJsonObj.has(JsonKey_Value)) {
                        if (dataJsonObj.getString(JsonKey_Name).equals("count")) {
                            String count = dataJsonObj.getString(JsonKey_Value);
                        }
                    }
                } else {
                    Log.d("aaa", "error at equiment tester");
                }
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getLocalizedMessage()));
                parentFunction.getMessageFromSubClass(CaseMGTRecordHelper_Fail_Unknown);
            }
            return null;
        }
    }
    /**
     * Posts a getFinishList request for one vendor code between a start and an end date, both sent
     * as given.
     */
    private class GetFinishList extends AsyncTask<Void, Void, Void> {
        String vendorCode_value;
        String startDate_value;
        String endDate_value;
        public GetFinishList(String vendorCode_value,String startDate_value,String endDate_value) {
            this.vendorCode_value = vendorCode_value;
            this.startDate_value = startDate_value;
            this.endDate_value = endDate_value;

        }

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            Bundle bundle = new Bundle();
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(serverUrl + "getData");

                JSONObject jObject = new JSONObject();
                jObject.put("command", "getFinishList");
                jObject.put("user", "app_client");
                jObject.put("password", "YOUR_SERVICE_PASSWORD");
                JSONArray jArray = new JSONArray();
                JSONObject dataObject = new JSONObject();
                dataObject.put("vendorCode_value", vendorCode_value);
                // Dates go under startDate_value and endDate_value, unlike the diary tasks, which
                // use start_value and end_value.
                dataObject.put("startDate_value", startDate_value);
                dataObject.put("endDate_value", endDate_value);
                jArray.put(dataObject);
                jObject.put("data", jArray);
                String encryptString = des3.encode(jObject.toString());
                taskParams.getParams().put("command", encryptString);



                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String decryptContent = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG, decryptContent);
                    JSONObject rootJsonObj = new JSONObject(decryptContent);
                    String code = rootJsonObj.getString("Code");
                    JSONObject dataJsonObj = rootJsonObj.getJSONArray("Data").getJSONArray(0).getJSONObject(0);
                    if (dataJsonObj.has(JsonKey_Name) && dataJsonObj.has(JsonKey_Value)) {
                        if (dataJsonObj.getString(JsonKey_Name).equals("count")) {
                            String count = dataJsonObj.getString(JsonKey_Value);
                        }
                    }
                } else {
                    Log.d("aaa", "error at equiment tester");
                }
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getLocalizedMessage()));
                parentFunction.getMessageFromSubClass(CaseMGTRecordHelper_Fail_Unknown);
            }
            return null;
        }
    }
    /**
     * Posts a getMaintainList request with a vendor code and device object ID, following the
     * GetListByBarcode pattern.
     */
    private class GetMaintainList extends AsyncTask<Void, Void, Void> {
        String vendorCode_value;
        String status;
        String deviceObjid_value;
        public GetMaintainList(String vendorCode_value,String deviceObjid_value) {
            this.vendorCode_value = vendorCode_value;
            this.deviceObjid_value = deviceObjid_value;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            Bundle bundle = new Bundle();
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(serverUrl + "getData");

                JSONObject jObject = new JSONObject();
                // Only the command name differs from the barcode and one-time list requests.
                jObject.put("command", "getMaintainList");
                jObject.put("user", "app_client");
                jObject.put("password", "YOUR_SERVICE_PASSWORD");
                JSONArray jArray = new JSONArray();
                JSONObject dataObject = new JSONObject();
                dataObject.put("vendorCode_value", vendorCode_value);
                dataObject.put("deviceObjid_value", deviceObjid_value);
                jArray.put(dataObject);
                jObject.put("data", jArray);
                String encryptString = des3.encode(jObject.toString());
                taskParams.getParams().put("command", encryptString);



                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String decryptContent = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG, decryptContent);
                    JSONObject rootJsonObj = new JSONObject(decryptContent);
                    String code = rootJsonObj.getString("Code");
                    JSONObject dataJsonObj = rootJsonObj.getJSONArray("Data").getJSONArray(0).getJSONObject(0);
                    if (dataJsonObj.has(JsonKey_Name) && dataJsonObj.has(JsonKey_Value)) {
                        if (dataJsonObj.getString(JsonKey_Name).equals("count")) {
                            String count = dataJsonObj.getString(JsonKey_Value);
                        }
                    }
                } else {
                    Log.d("aaa", "error at equiment tester");
                }
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getLocalizedMessage()));
                parentFunction.getMessageFromSubClass(CaseMGTRecordHelper_Fail_Unknown);
            }
            return null;
        }
    }

    /**
     * Posts a getAllListByVenderCode request with only the vendor code and parses the first
     * name/value pair of the reply.
     */
    private class GetAllListByVenderCode extends AsyncTask<Void, Void, Void> {
        String vendorCode_value;

        public GetAllListByVenderCode(String vendorCode_value) {
            this.vendorCode_value = vendorCode_value;

        }

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            Bundle bundle = new Bundle();
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(serverUrl + "getData");

                JSONObject jObject = new JSONObject();
                jObject.put("command", "getAllListByVenderCode");
                jObject.put("user", "app_client");
                jObject.put("password", "YOUR_SERVICE_PASSWORD");
                JSONArray jArray = new JSONArray();
                JSONObject dataObject = new JSONObject();
                // The data object holds the single field vendorCode_value.
                dataObject.put("vendorCode_value", vendorCode_value);
                jArray.put(dataObject);
                jObject.put("data", jArray);
                String encryptString = des3.encode(jObject.toString());
                taskParams.getParams().put("command", encryptString);



                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String decryptContent = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG, decryptContent);
                    JSONObject rootJsonObj = new JSONObject(decryptContent);
                    String code = rootJsonObj.getString("Code");
                    JSONObject dataJsonObj = rootJsonObj.getJSONArray("Data").getJSONArray(0).getJSONObject(0);
                    if (dataJsonObj.has(JsonKey_Name) && dataJsonObj.has(JsonKey_Value)) {
                        if (dataJsonObj.getString(JsonKey_Name).equals("count")) {
                            String count = dataJsonObj.getString(JsonKey_Value);
                        }
                    }
                } else {
                    Log.d("aaa", "error at equiment tester");
                }
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getLocalizedMessage()));
                parentFunction.getMessageFromSubClass(CaseMGTRecordHelper_Fail_Unknown);
            }
            return null;
        }
    }

    /**
     * Sends new-account details, including the user's password and a token string, to the iuData
     * endpoint and reads the reply's Code.
     */
    private class CreateAccount extends AsyncTask<Void, Void, Void> {
        String vendorID_value;
        String userID_value;
        String name_value;
        String password_value;
        String tokenString_value;
        public CreateAccount(String vendorID_value, String userID_value, String name_value, String password_value, String tokenString_value) {
            this.vendorID_value = vendorID_value;
            this.userID_value = userID_value;
            this.name_value = name_value;
            this.password_value = password_value;
            this.tokenString_value = tokenString_value;

        }

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            Bundle bundle = new Bundle();
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(serverUrl + "iuData");

                JSONObject jObject = new JSONObject();
                jObject.put("command", "createAccount");
                jObject.put("user", "app_client");
                jObject.put("password", "YOUR_SERVICE_PASSWORD");
                JSONArray jArray = new JSONArray();
                JSONObject dataObject = new JSONObject();
                dataObject.put("vendorID_value", vendorID_value);
                dataObject.put("userID_value", userID_value);
                dataObject.put("name_value", name_value);
                // The account password is carried inside the data object, so it is covered by the
                // same envelope encryption as every other field.
                dataObject.put("password_value", password_value);
                dataObject.put("tokenString_value", tokenString_value);

                jArray.put(dataObject);
                jObject.put("data", jArray);
                String encryptString = des3.encode(jObject.toString());
                taskParams.getParams().put("command", encryptString);



                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String decryptContent = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG, decryptContent);
                    JSONObject rootJsonObj = new JSONObject(decryptContent);
                    String code = rootJsonObj.getString("Code");
                    // Reply codes "2", "1" and "0" are compared, but none of these branches calls
                    // the parent.
                    if(code.equals("2")){

                    }
                    else if (code.equals("1")){

                    }
                    else if (code.equals("0")){

                    }
                } else {
                    Log.d("aaa", "error at equiment tester");
                }
            } catch (Exception e) {
                // This catch block only logs, so a failure in this task produces no callback.
                Log.d(TAG, String.valueOf(e.getLocalizedMessage()));
            }
            return null;
        }
    }
    /**
     * Sends vendor ID, user ID and password with the checkPassword command to the getData endpoint
     * and reads the reply's Code.
     */
    private class CheckPassword extends AsyncTask<Void, Void, Void> {
        String vendorID_value;
        String userID_value;
        String password_value;

        public CheckPassword(String vendorID_value, String userID_value, String password_value) {
            this.vendorID_value = vendorID_value;
            this.userID_value = userID_value;
            this.password_value = password_value;

        }

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            Bundle bundle = new Bundle();
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(serverUrl + "getData");

                JSONObject jObject = new JSONObject();
                // This request goes to the read endpoint even though it carries a password, unlike
                // CreateAccount, which uses iuData.
                jObject.put("command", "checkPassword");
                jObject.put("user", "app_client");
                jObject.put("password", "YOUR_SERVICE_PASSWORD");
                JSONArray jArray = new JSONArray();
                JSONObject dataObject = new JSONObject();
                dataObject.put("vendorID_value", vendorID_value);
                dataObject.put("userID_value", userID_value);
                dataObject.put("password_value", password_value);

                jArray.put(dataObject);
                jObject.put("data", jArray);
                String encryptString = des3.encode(jObject.toString());
                taskParams.getParams().put("command", encryptString);



                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String decryptContent = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG, decryptContent);
                    JSONObject rootJsonObj = new JSONObject(decryptContent);
                    String code = rootJsonObj.getString("Code");
                    if (code.equals("1")){

                    }
                    else if (code.equals("0")){

                    }
                } else {
                    Log.d("aaa", "error at equiment tester");
                }
            } catch (Exception e) {
                // Exceptions are only logged here; the parent gets no status code.
                Log.d(TAG, String.valueOf(e.getLocalizedMessage()));
            }
            return null;
        }
    }
    /**
     * Sends a new token string for a vendor and user pair with the updateToken command to the
     * iuData endpoint.
     */
    private class UpdateToken extends AsyncTask<Void, Void, Void> {
        String vendorID_value;
        String userID_value;
        String tokenString_value;

        public UpdateToken(String vendorID_value, String userID_value, String tokenString_value) {
            this.vendorID_value = vendorID_value;
            this.userID_value = userID_value;
            this.tokenString_value = tokenString_value;

        }

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            Bundle bundle = new Bundle();
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(serverUrl + "iuData");

                JSONObject jObject = new JSONObject();
                // The data object holds vendorID_value, userID_value and tokenString_value.
                jObject.put("command", "updateToken");
                jObject.put("user", "app_client");
                jObject.put("password", "YOUR_SERVICE_PASSWORD");
                JSONArray jArray = new JSONArray();
                JSONObject dataObject = new JSONObject();
                dataObject.put("vendorID_value", vendorID_value);
                dataObject.put("userID_value", userID_value);
                dataObject.put("tokenString_value", tokenString_value);

                jArray.put(dataObject);
                jObject.put("data", jArray);
                String encryptString = des3.encode(jObject.toString());
                taskParams.getParams().put("command", encryptString);



                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String decryptContent = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG, decryptContent);
                    JSONObject rootJsonObj = new JSONObject(decryptContent);
                    String code = rootJsonObj.getString("Code");
                    if (code.equals("1")){

                    }
                    else if (code.equals("0")){

                    }
                } else {
                    Log.d("aaa", "error at equiment tester");
                }
            } catch (Exception e) {
                // As in the other account tasks, failures here are only logged.
                Log.d(TAG, String.valueOf(e.getLocalizedMessage()));
            }
            return null;
        }
    }
    /**
     * Sends a deleteUser request for a vendor and user pair to the iuData endpoint and reads the
     * reply's Code.
     */
    private class DeleteUser extends AsyncTask<Void, Void, Void> {
        String vendorID_value;
        String userID_value;

        public DeleteUser(String vendorID_value, String userID_value) {
            this.vendorID_value = vendorID_value;
            this.userID_value = userID_value;

        }

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            Bundle bundle = new Bundle();
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(serverUrl + "iuData");

                JSONObject jObject = new JSONObject();
                // Only the two IDs are sent; no password or token goes with this command.
                jObject.put("command", "deleteUser");
                jObject.put("user", "app_client");
                jObject.put("password", "YOUR_SERVICE_PASSWORD");
                JSONArray jArray = new JSONArray();
                JSONObject dataObject = new JSONObject();
                dataObject.put("vendorID_value", vendorID_value);
                dataObject.put("userID_value", userID_value);


                jArray.put(dataObject);
                jObject.put("data", jArray);
                String encryptString = des3.encode(jObject.toString());
                taskParams.getParams().put("command", encryptString);



                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String decryptContent = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG, decryptContent);
                    JSONObject rootJsonObj = new JSONObject(decryptContent);
                    String code = rootJsonObj.getString("Code");
                    if (code.equals("1")){

                    }
                    else if (code.equals("0")){

                    }
                } else {
                    Log.d("aaa", "error at equiment tester");
                }
            } catch (Exception e) {
                // Failures here are logged only, so the parent receives nothing from this task.
                Log.d(TAG, String.valueOf(e.getLocalizedMessage()));
            }
            return null;
        }
    }
}
