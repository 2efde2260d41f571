/*
 * Wraps a remote vendor-maintenance service. Each public request method starts one task, and each
 * task builds a JSON envelope, encrypts it with the Des3 instance, posts it through NetworkHelper,
 * then decrypts and parses the reply. Outcomes reach the hosting Context, which must implement
 * GetInternetDataCallBack, only as int codes. Any data that comes back is stored in shared fields
 * and read later through the getters, so a caller should read them only after the matching Finish
 * code has been delivered. File upload skips the JSON path and streams a multipart POST of its
 * own.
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
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.data.VendorAccountDataItem;
import com.dradetor.mobile.register.common.libary.data.VendorAccountItem;
import com.dradetor.mobile.register.common.libary.data.VendorInfoDataItem;
import com.dradetor.mobile.register.common.libary.data.VendorInfoItem;
import com.dradetor.mobile.register.common.libary.data.VendorMaintainDataItem;
import com.dradetor.mobile.register.common.libary.data.VendorMaintainItem;
import com.dradetor.mobile.register.common.libary.data.VendorReportFormItem;
import com.dradetor.mobile.register.common.libary.data.VendorUserInfo;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One helper instance holds one Des3 cipher and one callback target for its whole life. Every task
 * it starts reports through the same target and writes into the same result fields. If two tasks
 * of the same kind run at once, whichever finishes last decides what the getters return.
 */
public class VendorHelper {
    /**
     * Log tag for the decrypted reply messages. Several branches log under the literal
     * "VendorHelper" instead, and two use "aaa", so filtering on this field alone misses those
     * lines.
     */
    private final String TAG = "VendorHelper";
    /**
     * Negative codes are failures shared across operations. NetworkError is sent when the HTTP
     * status is anything but 200. Unknown is sent when an exception is caught, or before any
     * request when a needed token is missing. DataNotFound is sent when a lookup task gets server
     * Code "1".
     */
    public static final int VendorHelper_Fail_NetworkError = -1;
    public static final int VendorHelper_Fail_Unknown = -2;
    public static final int VendorHelper_Fail_DataNotFound = -3;

    /**
     * The non-negative codes come in Finish/Fail pairs numbered one after another from 0. One int
     * therefore names both the operation and its outcome, and none of these values overlaps the
     * negative shared failures.
     */
    public static final int VendorHelperGetListByBarcodeFinish = 0;
    public static final int VendorHelperGetListByBarcodeFail = 1;

    public static final int VendorHelperGetOneTimeListFinish = 2;
    public static final int VendorHelperGetOneTimeListFail = 3;

    public static final int VendorHelperGetMaintainListFinish = 4;
    public static final int VendorHelperGetMaintainListFail = 5;

    public static final int VendorHelperGetFinishListFinish = 6;
    public static final int VendorHelperGetFinishListFail = 7;

    public static final int VendorHelperGetSupplierFinish = 8;
    public static final int VendorHelperGetSupplierFail = 9;

    public static final int VendorHelperCreateAccountFinish = 10;
    public static final int VendorHelperCreateAccountFail = 11;
    /**
     * CreateAccount sends this third outcome when the server answers with Code "2", which
     * separates an existing account from a plain failure ("1").
     */
    public static final int VendorHelperCreateAccountDuplicate = 12;

    public static final int VendorHelperCheckPasswordFinish = 13;
    public static final int VendorHelperCheckPasswordFail = 14;

    public static final int VendorHelperUpdateTokenFinish = 15;
    public static final int VendorHelperUpdateTokenFail = 16;

    public static final int VendorHelperDeleteUserFinish = 17;
    public static final int VendorHelperDeleteUserFail = 18;

    public static final int VendorHelperUpdatePasswordFinish = 19;
    public static final int VendorHelperUpdatePasswordFail = 20;

    public static final int VendorHelperGetAllUserFinish = 21;
    public static final int VendorHelperGetAllUserFail = 22;


    public static final int VendorHelperUploadFileFinish = 23;
    public static final int VendorHelperUploadFileFail = 24;

    public static final int VendorHelperCaseCloseFinish = 25;
    public static final int VendorHelperCaseCloseFail = 26;

    public static final int VendorHelperUpdateStatusFinish = 27;
    public static final int VendorHelperUpdateStatusFail = 28;

    public static final int VendorHelperChangeFormStatusFinish = 29;
    public static final int VendorHelperChangeFormStatusFail = 30;

    /**
     * Status labels a caller can hand to updateStatus or changeFormStatus. The tasks forward the
     * status argument as given, as phase_value or status_value, so the server receives this exact
     * text.
     */
    public static final String UpdateFormStatusInform= "已送件";
    public static final String UpdateFormStatusRepair= "維修中";
    public static final String UpdateFormStatusRepairDone= "維修完成";




    /**
     * Kept only so getTokenString can open the "RemindPlst" SharedPreferences. The same object is
     * also cast into parentFunction.
     */
    private Context context;
    /**
     * The one receiver of every outcome code. It is the same object as context, so the Activity or
     * other Context that builds the helper also gets its results.
     */
    private GetInternetDataCallBack parentFunction;
    /**
     * Built once in the constructor from the two native key parts. Every request payload is
     * encoded and every reply decoded with it, so no task can run until construction has finished.
     */
    private Des3 des3;
    static {
        // Runs when the class is first initialized, before any constructor, so the native
        // encCodeP1 and encCodeP2 methods are bound by the time the constructor calls them. If the
        // library cannot be loaded, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }
    /**
     * Starts as an empty list. It is replaced wholesale, not appended to, by each successful
     * barcode, one-time, maintain or finish list request. All four share this field, so the getter
     * returns whatever list the last successful one of them stored.
     */
    private ArrayList<VendorMaintainDataItem> dataItems;
    /**
     * Stays null until a getSupplier request gets server Code "0". After that it holds the parsed
     * supplier record until a later success overwrites it.
     */
    private VendorInfoDataItem infoDataItem;
    /**
     * Stays null until a getAllUser request succeeds. Reading it before then returns null, not an
     * empty list.
     */
    private ArrayList<VendorAccountDataItem> accountDataItems;
    /**
     * Cleaned outputs of the native methods, kept as fields after the Des3 instance is built from
     * them.
     */
    private String keyPart1="";
    private String keyPart2="";
    /**
     * Implemented in native-lib. The constructor strips filler characters from what they return:
     * '*' from the first part and '#' from the second.
     */
    public native String encCodeP1();
    public native String encCodeP2();
    /**
     * The order is fixed: native strings are read and cleaned first, then the cipher is built,
     * then the callback is cast. Because of the cast, passing a Context that does not implement
     * GetInternetDataCallBack fails right here and not later in a task.
     */
    public VendorHelper(Context context) {
        this.context=context;
        // replaceAll treats its first argument as a regular expression. '*' is a quantifier there,
        // so it must be escaped as "\\*" to match a literal asterisk.
        keyPart1=encCodeP1().replaceAll("\\*","");
        // '#' has no special meaning in Java regex, so it needs no escape. Every '#' in the second
        // part is removed.
        keyPart2=encCodeP2().replaceAll("#","");
        des3=new Des3(keyPart1,keyPart2);
        // Throws ClassCastException if the Context is not a GetInternetDataCallBack. After this
        // line every task can report without null checks.
        parentFunction=(GetInternetDataCallBack)context;
        // Giving a non-null start value means getDataItems called before any list request returns
        // an empty list, not null.
        dataItems=new ArrayList<>();
    }

    /**
     * Starts a supplier lookup keyed by idNo. The reply, if successful, ends up in infoDataItem.
     */
    public void getSupplier(String idNo){
        new GetSupplier(idNo).execute();
    }
    /**
     * Reads "token" from the private "RemindPlst" preferences. The fallback is the four-letter
     * text "null", not a Java null, which is why callers compare with equals("null"). For example,
     * with no token stored this returns "null", and createAccount then reports
     * VendorHelper_Fail_Unknown without touching the network.
     */
    private String getTokenString() {
        SharedPreferences preferences = context.getSharedPreferences("RemindPlst", Context.MODE_PRIVATE);
        return preferences.getString("token", "null");
    }
    /**
     * Maps the user object onto the five-string task. getPhone is passed in the userID position,
     * so the phone number is sent to the server as userID_value. A request is made only when a
     * stored token exists.
     */
    public void createAccount(VendorUserInfo vendorUserInfo){
        String tokenString=getTokenString();

        if(!tokenString.equals("null"))
            new CreateAccount(vendorUserInfo.getVendorID(),vendorUserInfo.getPhone(),
                    vendorUserInfo.getName(),vendorUserInfo.getPwd(),tokenString).execute();
        else
            parentFunction.getMessageFromSubClass(VendorHelper_Fail_Unknown);
    }
    /**
     * Overload for callers that already hold a token. It skips the stored-token check entirely and
     * forwards the given token, whatever its value.
     */
    public void createAccount(String vendorID,String userID,String name_value,
                              String pwd,String tokenString_value){
            new CreateAccount(vendorID,userID,name_value,pwd,tokenString_value).execute();
    }
    /**
     * Needs no stored token. The outcome is CheckPasswordFinish for server Code "0" or
     * CheckPasswordFail for "1".
     */
    public void checkPassword(String vendorID_value, String userID_value, String password_value){
        new CheckPassword(vendorID_value,userID_value,password_value).execute();
    }
    /**
     * Sends the device's stored token for the given vendor and user. Without a stored token it
     * reports VendorHelper_Fail_Unknown and starts no task.
     */
    public void updateToken(String vendorID_value, String userID_value){
        String tokenString=getTokenString();

        if(!tokenString.equals("null"))
            new UpdateToken(vendorID_value,userID_value,tokenString).execute();
        else
            parentFunction.getMessageFromSubClass(VendorHelper_Fail_Unknown);
    }
    /**
     * Asks the server to remove one user, identified by vendor ID and user ID together.
     */
    public void deleteUser(String vendorID_value, String userID_value){
        new DeleteUser(vendorID_value,userID_value).execute();
    }
    /**
     * The name comes first here, unlike createAccount, where the vendor ID comes first. The stored
     * token goes with the new password, and a missing token short-circuits to
     * VendorHelper_Fail_Unknown.
     */
    public void updatePassword(String name_value,String vendorID_value, String userID_value,
                               String password_value){
        String tokenString=getTokenString();

        if(!tokenString.equals("null"))
            new UpdatePassword(name_value,vendorID_value,userID_value,password_value,tokenString).execute();
        else
            parentFunction.getMessageFromSubClass(VendorHelper_Fail_Unknown);

    }
    /**
     * Lists every account under one vendor. A successful reply fills accountDataItems.
     */
    public void getAllUser(String vendorID_value){
        new GetAllUser(vendorID_value).execute();
    }
    /**
     * Looks up maintenance records for one vendor and one device object ID. Success replaces
     * dataItems.
     */
    public void getListByBarcode(String vendorCode_value, String deviceObjid_value) {
        new GetListByBarcode(vendorCode_value,deviceObjid_value).execute();
    }

    /**
     * Like getMaintainList, it sends only the vendor code, but under its own command name and with
     * its own Finish/Fail pair.
     */
    public void getOneTimeList(String vendorCode_value) {
        new GetOneTimeList(vendorCode_value).execute();
    }
    /**
     * Requests the vendor's maintenance list. Success replaces dataItems, which the other list
     * requests share.
     */
    public void getMaintainList(String vendorCode_value) {
        new GetMaintainList(vendorCode_value).execute();
    }
    /**
     * The start and end dates are sent exactly as the caller passes them. No date formatting or
     * range check happens on this side.
     */
    public void getFinishList(String vendorCode_value,String startDate_value,String endDate_value) {
        new GetFinishList(vendorCode_value,startDate_value,endDate_value).execute();
    }
    /**
     * fileName is the name written into the multipart header. It need not match the name of the
     * File on disk.
     */
    public void uploadFile(File file,String fileName) {
        new UploadFile(file,fileName).execute();
    }
    /**
     * Closes a case using the report form's costs and text, plus the maintenance record's creation
     * time. The task may write today's date back into formItem.
     */
    public void caseClose(String vendorCode, VendorMaintainDataItem maintainDataItem,
                          VendorReportFormItem formItem) {
        new CaseClose(vendorCode,maintainDataItem,formItem).execute();
    }
    /**
     * Sets the phase of one maintenance record. The record's objid and createOn identify it on the
     * server.
     */
    public void updateStatus(VendorMaintainDataItem maintainDataItem, String status) {
        new UpdateStatus(maintainDataItem,status).execute();
    }
    /**
     * The vendor code is kept in the task, but only the record's objid and the status text go into
     * the request.
     */
    public void changeFormStatus(String vendorCode, VendorMaintainDataItem maintainDataItem,
                                 String status) {
        new ChangeFormStatus(vendorCode,maintainDataItem,status).execute();
    }

    /**
     * Barcode lookup task. It sends vendor code and device objid, and maps server Code "0" to
     * Finish with new dataItems, "1" to DataNotFound, and any other code to Fail.
     */
    private class GetListByBarcode extends AsyncTask<Void, Void, Void> {
        String vendorCode_value;
        String deviceObjid_value;
        String status ;
        public GetListByBarcode(String vendorCode_value, String deviceObjid_value) {
            this.vendorCode_value=vendorCode_value;
            this.deviceObjid_value=deviceObjid_value;
        }

        @Override
        public void onPreExecute() {

        }

        /**
         * Shows the shared request pattern. Build the envelope, encrypt it into the single
         * "command" parameter, post, require status 200, decrypt, parse, branch on Code, then
         * report. Any exception along the way, including JSON or decode errors, becomes
         * VendorHelper_Fail_Unknown.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                TaskParams taskParams = new TaskParams();
                // Read-style commands post to getDataUrlString and write-style commands to
                // putDataUrlString. The envelope looks the same either way, and the command name
                // inside it tells the server which operation to run.
                taskParams.setUrlString(CommandPool.getDataUrlString);

                // Every envelope has four keys: command, user, password and data. The service
                // credentials travel inside the encrypted payload with each request.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("command", "getListByBarcode");
                jsonObject.put("user", "YOUR_SERVICE_USER");
                jsonObject.put("password", "YOUR_SERVICE_PASSWORD");

                // data is an array that holds exactly one object. The parameter keys carry a
                // "_value" suffix, which the server side expects word for word.
                JSONArray dataArray_value = new JSONArray();
                JSONObject dataObject = new JSONObject();
                dataObject.put("vendorCode_value", vendorCode_value);
                dataObject.put("deviceObjid_value", deviceObjid_value);

                dataArray_value.put(dataObject);
                jsonObject.put("data", dataArray_value);
                // The whole JSON text is encrypted and sent as the value of one form field, also
                // named "command". The outer key and the inner "command" key are separate things.
                taskParams.getParams().put("command", des3.encode(jsonObject.toString()));
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                // Only exactly 200 counts as a reply worth parsing. Any other status, such as 201
                // or 500, is reported as VendorHelper_Fail_NetworkError.
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The response body is ciphertext. If decoding it or parsing the plain text
                    // throws, control jumps to the catch below, not to the Fail code.
                    String message = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG,message);

                    VendorMaintainItem item=new VendorMaintainItem(message);

                    // dataItems is assigned before the callback fires, so a receiver that calls
                    // getDataItems while handling the Finish code sees the new list.
                    if(item.getCode().equals("0")){
                        dataItems=item.getData();
                        parentFunction.getMessageFromSubClass(VendorHelperGetListByBarcodeFinish);
                    }
                    else if(item.getCode().equals("1")){
                        // Code "1" is treated as an empty result, not an error of this operation.
                        // The shared DataNotFound code carries no hint of which request produced
                        // it.
                        parentFunction.getMessageFromSubClass(VendorHelper_Fail_DataNotFound);
                    }
                    else{
                        parentFunction.getMessageFromSubClass(VendorHelperGetListByBarcodeFail);
                    }
                } else {
                    Log.d("VendorHelper", "error at equiment tester");
                    parentFunction.getMessageFromSubClass(VendorHelper_Fail_NetworkError);
                }
            } catch (Exception e) {
                // Logs the exception text and reports VendorHelper_Fail_Unknown. Anything thrown
                // inside the try, including runtime exceptions from parsing, takes this path.
                Log.d("VendorHelper", e.getLocalizedMessage());
                parentFunction.getMessageFromSubClass(VendorHelper_Fail_Unknown);
            }

            // The Void result carries nothing. Everything a caller learns arrives through
            // parentFunction and the result fields.
            return null;
        }

    }

    /**
     * One-time list task. It sends only the vendor code and writes into the same dataItems field
     * as the other list tasks.
     */
    private class GetOneTimeList extends AsyncTask<Void, Void, Void> {
        String vendorCode_value;
        public GetOneTimeList(String vendorCode_value) {
            this.vendorCode_value=vendorCode_value;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(CommandPool.getDataUrlString);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("command", "getOneTimeList");
                jsonObject.put("user", "YOUR_SERVICE_USER");
                jsonObject.put("password", "YOUR_SERVICE_PASSWORD");

                JSONArray dataArray_value = new JSONArray();
                JSONObject dataObject = new JSONObject();
                dataObject.put("vendorCode_value", vendorCode_value);

                dataArray_value.put(dataObject);
                jsonObject.put("data", dataArray_value);
                taskParams.getParams().put("command", des3.encode(jsonObject.toString()));
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String message = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG,message);
                    // Parsed with the same VendorMaintainItem reader as the barcode and maintain
                    // lists, so all three share one reply shape.
                    VendorMaintainItem item=new VendorMaintainItem(message);

                    if(item.getCode().equals("0")){
                        // Overwrites the list left by any earlier list request of any kind.
                        dataItems=item.getData();
                        parentFunction.getMessageFromSubClass(VendorHelperGetOneTimeListFinish);
                    }
                    else if(item.getCode().equals("1")){
                        parentFunction.getMessageFromSubClass(VendorHelper_Fail_DataNotFound);
                    }
                    else{
                        parentFunction.getMessageFromSubClass(VendorHelperGetOneTimeListFail);
                    }
                } else {
                    Log.d("VendorHelper", "error at equiment tester");
                    parentFunction.getMessageFromSubClass(VendorHelper_Fail_NetworkError);
                }
            } catch (Exception e) {
                Log.d("VendorHelper", e.getLocalizedMessage());
                parentFunction.getMessageFromSubClass(VendorHelper_Fail_Unknown);
            }

            return null;
        }
    }

    /**
     * Maintain list task. It differs from the one-time list only in its command name and its
     * Finish/Fail pair.
     */
    private class GetMaintainList extends AsyncTask<Void, Void, Void> {
        String vendorCode_value;
        public GetMaintainList(String vendorCode_value) {
            this.vendorCode_value=vendorCode_value;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(CommandPool.getDataUrlString);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("command", "getMaintainList");
                jsonObject.put("user", "YOUR_SERVICE_USER");
                jsonObject.put("password", "YOUR_SERVICE_PASSWORD");

                JSONArray dataArray_value = new JSONArray();
                JSONObject dataObject = new JSONObject();
                dataObject.put("vendorCode_value", vendorCode_value);

                dataArray_value.put(dataObject);
                jsonObject.put("data", dataArray_value);
                taskParams.getParams().put("command", des3.encode(jsonObject.toString()));
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String message = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG,message);
                    VendorMaintainItem item=new VendorMaintainItem(message);

                    if(item.getCode().equals("0")){
                        // The same shared field again. A getDataItems read after this Finish code
                        // returns the maintain list until another list request succeeds.
                        dataItems=item.getData();
                        parentFunction.getMessageFromSubClass(VendorHelperGetMaintainListFinish);
                    }
                    else if(item.getCode().equals("1")){
                        parentFunction.getMessageFromSubClass(VendorHelper_Fail_DataNotFound);
                    }
                    else{
                        parentFunction.getMessageFromSubClass(VendorHelperGetMaintainListFail);
                    }
                } else {
                    Log.d("VendorHelper", "error at equiment tester");
                    parentFunction.getMessageFromSubClass(VendorHelper_Fail_NetworkError);
                }
            } catch (Exception e) {
                Log.d("VendorHelper", e.getLocalizedMessage());
                parentFunction.getMessageFromSubClass(VendorHelper_Fail_Unknown);
            }

            return null;
        }
    }

    /**
     * Finished-case list task. The date range is the only extra input compared with the other list
     * tasks.
     */
    private class GetFinishList extends AsyncTask<Void, Void, Void> {
        String vendorCode_value;
        String startDate_value;
        String endDate_value;
        public GetFinishList(String vendorCode_value,String startDate_value,String endDate_value) {
            this.vendorCode_value=vendorCode_value;
            this.startDate_value=startDate_value;
            this.endDate_value=endDate_value;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(CommandPool.getDataUrlString);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("command", "getFinishList");
                jsonObject.put("user", "YOUR_SERVICE_USER");
                jsonObject.put("password", "YOUR_SERVICE_PASSWORD");

                JSONArray dataArray_value = new JSONArray();
                JSONObject dataObject = new JSONObject();
                dataObject.put("vendorCode_value", vendorCode_value);
                // The dates go out as plain strings, so the format the server accepts is whatever
                // the caller supplies.
                dataObject.put("startDate_value", startDate_value);
                dataObject.put("endDate_value", endDate_value);

                dataArray_value.put(dataObject);
                jsonObject.put("data", dataArray_value);
                taskParams.getParams().put("command", des3.encode(jsonObject.toString()));
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String message = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG,message);
                    VendorMaintainItem item=new VendorMaintainItem(message);

                    if(item.getCode().equals("0")){
                        // Finished cases also land in dataItems. A caller needing both the
                        // maintain and finish lists must copy one before requesting the other.
                        dataItems=item.getData();
                        parentFunction.getMessageFromSubClass(VendorHelperGetFinishListFinish);
                    }
                    else if(item.getCode().equals("1")){
                        parentFunction.getMessageFromSubClass(VendorHelper_Fail_DataNotFound);
                    }
                    else{
                        parentFunction.getMessageFromSubClass(VendorHelperGetFinishListFail);
                    }
                } else {
                    Log.d("VendorHelper", "error at equiment tester");
                    parentFunction.getMessageFromSubClass(VendorHelper_Fail_NetworkError);
                }
            } catch (Exception e) {
                Log.d("VendorHelper", e.getLocalizedMessage());
                parentFunction.getMessageFromSubClass(VendorHelper_Fail_Unknown);
            }

            return null;
        }
    }

    /**
     * Supplier lookup. The idNo argument is sent under the key vendorID_value, and the reply is
     * parsed into a single VendorInfoItem, not a list.
     */
    private class GetSupplier extends AsyncTask<Void, Void, Void> {
        String idNo;

        public GetSupplier(String idNo) {
            this.idNo=idNo;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bundle bundle = new Bundle();
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(CommandPool.getDataUrlString);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("command", "getSupplier");
                jsonObject.put("user", "YOUR_SERVICE_USER");
                jsonObject.put("password", "YOUR_SERVICE_PASSWORD");

                JSONArray dataArray_value = new JSONArray();
                JSONObject dataObject = new JSONObject();
                dataObject.put("vendorID_value", idNo);

                dataArray_value.put(dataObject);
                jsonObject.put("data", dataArray_value);
                taskParams.getParams().put("command", des3.encode(jsonObject.toString()));
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String message = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG,message);

                    // VendorInfoItem exposes the Code, and on success one data record, which
                    // becomes infoDataItem.
                    VendorInfoItem item=new VendorInfoItem(message);
                    String Code=item.getCode();
                    // Same three-way mapping as the list tasks: "0" stores and reports Finish, "1"
                    // reports DataNotFound, anything else reports Fail.
                    if(Code.equals("0")){
                        infoDataItem=item.getData();
                        parentFunction.getMessageFromSubClass(VendorHelperGetSupplierFinish);
                    }
                    else if(Code.equals("1")){
                        parentFunction.getMessageFromSubClass(VendorHelper_Fail_DataNotFound);
                    }
                    else{
                        parentFunction.getMessageFromSubClass(VendorHelperGetSupplierFail);
                    }
                } else {
                    Log.d("VendorHelper", "error at equiment tester");
                    parentFunction.getMessageFromSubClass(VendorHelper_Fail_NetworkError);
                }
            } catch (Exception e) {
                Log.d("VendorHelper", e.getLocalizedMessage());
                parentFunction.getMessageFromSubClass(VendorHelper_Fail_Unknown);
            }

            return null;
        }

    }
    /**
     * Account creation. It writes through putDataUrlString and sends vendor ID, user ID, name,
     * password and token together.
     */
    private class CreateAccount extends AsyncTask<Void, Void, Void> {
        String vendorID_value;
        String userID_value;
        String name_value;
        String password_value;
        String tokenString_value;

        public CreateAccount(String vendorID_value, String userID_value, String name_value,
                             String password_value, String tokenString_value) {
            this.vendorID_value=vendorID_value;
            this.userID_value=userID_value;
            this.name_value=name_value;
            this.password_value=password_value;
            this.tokenString_value=tokenString_value;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(CommandPool.putDataUrlString);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("command", "createAccount");
                jsonObject.put("user", "YOUR_SERVICE_USER");
                jsonObject.put("password", "YOUR_SERVICE_PASSWORD");

                JSONArray dataArray_value = new JSONArray();
                JSONObject dataObject = new JSONObject();
                dataObject.put("vendorID_value", vendorID_value);
                dataObject.put("userID_value", userID_value);
                dataObject.put("name_value", name_value);
                dataObject.put("password_value", password_value);
                dataObject.put("tokenString_value", tokenString_value);

                dataArray_value.put(dataObject);
                jsonObject.put("data", dataArray_value);
                taskParams.getParams().put("command", des3.encode(jsonObject.toString()));
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String message = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG,message);
                    // The reply is read as a bare JSONObject. getString throws if "Code" is
                    // absent, which leads to VendorHelper_Fail_Unknown through the catch.
                    JSONObject object = new JSONObject(message);
                    String Code=object.getString("Code");
                    // Codes are checked in the order "2", "1", "0", mapping to Duplicate, Fail and
                    // Finish.
                    if(Code.equals("2")){
                        parentFunction.getMessageFromSubClass(VendorHelperCreateAccountDuplicate);
                    }
                    else if(Code.equals("1")){
                        parentFunction.getMessageFromSubClass(VendorHelperCreateAccountFail);
                    }
                    else if(Code.equals("0")){
                        parentFunction.getMessageFromSubClass(VendorHelperCreateAccountFinish);
                    }
                } else {
                    Log.d("aaa", "error at equiment tester");
                    parentFunction.getMessageFromSubClass(VendorHelper_Fail_NetworkError);
                }
            } catch (Exception e) {
                Log.d("VendorHelper", e.getLocalizedMessage());
                parentFunction.getMessageFromSubClass(VendorHelper_Fail_Unknown);
            }

            return null;
        }

    }
    /**
     * Password check against the read endpoint. Vendor ID, user ID and password are sent, and only
     * the Code in the reply is used.
     */
    private class CheckPassword extends AsyncTask<Void, Void, Void> {
        String vendorID_value;
        String userID_value;
        String password_value;

        public CheckPassword(String vendorID_value, String userID_value, String password_value) {
            this.vendorID_value=vendorID_value;
            this.userID_value=userID_value;
            this.password_value=password_value;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(CommandPool.getDataUrlString);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("command", "checkPassword");
                jsonObject.put("user", "YOUR_SERVICE_USER");
                jsonObject.put("password", "YOUR_SERVICE_PASSWORD");

                JSONArray dataArray_value = new JSONArray();
                JSONObject dataObject = new JSONObject();
                dataObject.put("vendorID_value", vendorID_value);
                dataObject.put("userID_value", userID_value);
                dataObject.put("password_value", password_value);

                dataArray_value.put(dataObject);
                jsonObject.put("data", dataArray_value);
                taskParams.getParams().put("command", des3.encode(jsonObject.toString()));
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String message = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG,message);
                    JSONObject object = new JSONObject(message);
                    String Code=object.getString("Code");
                    // "1" means the server rejected the credentials and "0" means they matched. No
                    // account data is kept from the reply.
                    if(Code.equals("1")){
                        parentFunction.getMessageFromSubClass(VendorHelperCheckPasswordFail);
                    }
                    else if(Code.equals("0")){
                        parentFunction.getMessageFromSubClass(VendorHelperCheckPasswordFinish);
                    }
                } else {
                    Log.d("VendorHelper", "error at equiment tester");
                    parentFunction.getMessageFromSubClass(VendorHelper_Fail_NetworkError);
                }
            } catch (Exception e) {
                Log.d("VendorHelper", e.getLocalizedMessage());
                parentFunction.getMessageFromSubClass(VendorHelper_Fail_Unknown);
            }

            return null;
        }

    }
    /**
     * Token update task. It sends the token read by updateToken for the given vendor and user.
     */
    private class UpdateToken extends AsyncTask<Void, Void, Void> {
        String vendorID_value;
        String userID_value;
        String tokenString_value;

        public UpdateToken(String vendorID_value, String userID_value, String tokenString_value) {
            this.vendorID_value=vendorID_value;
            this.userID_value=userID_value;
            this.tokenString_value=tokenString_value;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(CommandPool.putDataUrlString);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("command", "updateToken");
                jsonObject.put("user", "YOUR_SERVICE_USER");
                jsonObject.put("password", "YOUR_SERVICE_PASSWORD");

                JSONArray dataArray_value = new JSONArray();
                JSONObject dataObject = new JSONObject();
                dataObject.put("vendorID_value", vendorID_value);
                dataObject.put("userID_value", userID_value);
                dataObject.put("tokenString_value", tokenString_value);

                dataArray_value.put(dataObject);
                jsonObject.put("data", dataArray_value);
                taskParams.getParams().put("command", des3.encode(jsonObject.toString()));
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String message = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG,message);
                    JSONObject object = new JSONObject(message);
                    String Code=object.getString("Code");
                    // Outcome mapping: "1" reports UpdateTokenFail and "0" reports
                    // UpdateTokenFinish.
                    if(Code.equals("1")){
                        parentFunction.getMessageFromSubClass(VendorHelperUpdateTokenFail);
                    }
                    else if(Code.equals("0")){
                        parentFunction.getMessageFromSubClass(VendorHelperUpdateTokenFinish);
                    }
                } else {
                    Log.d("VendorHelper", "error at equiment tester");
                    parentFunction.getMessageFromSubClass(VendorHelper_Fail_NetworkError);
                }
            } catch (Exception e) {
                Log.d("VendorHelper", e.getLocalizedMessage());
                parentFunction.getMessageFromSubClass(VendorHelper_Fail_Unknown);
            }

            return null;
        }

    }
    /**
     * User deletion task. It writes through putDataUrlString with vendor ID and user ID as the
     * only keys.
     */
    private class DeleteUser extends AsyncTask<Void, Void, Void> {
        String vendorID_value;
        String userID_value;

        public DeleteUser(String vendorID_value, String userID_value) {
            this.vendorID_value=vendorID_value;
            this.userID_value=userID_value;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(CommandPool.putDataUrlString);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("command", "deleteUser");
                jsonObject.put("user", "YOUR_SERVICE_USER");
                jsonObject.put("password", "YOUR_SERVICE_PASSWORD");

                JSONArray dataArray_value = new JSONArray();
                JSONObject dataObject = new JSONObject();
                dataObject.put("vendorID_value", vendorID_value);
                dataObject.put("userID_value", userID_value);

                dataArray_value.put(dataObject);
                jsonObject.put("data", dataArray_value);
                taskParams.getParams().put("command", des3.encode(jsonObject.toString()));
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String message = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG,message);
                    JSONObject object = new JSONObject(message);
                    String Code=object.getString("Code");
                    // "1" is DeleteUserFail and "0" is DeleteUserFinish. The reply carries nothing
                    // else that this code reads.
                    if(Code.equals("1")){
                        parentFunction.getMessageFromSubClass(VendorHelperDeleteUserFail);
                    }
                    else if(Code.equals("0")){
                        parentFunction.getMessageFromSubClass(VendorHelperDeleteUserFinish);
                    }
                } else {
                    Log.d("VendorHelper", "error at equiment tester");
                    parentFunction.getMessageFromSubClass(VendorHelper_Fail_NetworkError);
                }
            } catch (Exception e) {
                Log.d("VendorHelper", e.getLocalizedMessage());
                parentFunction.getMessageFromSubClass(VendorHelper_Fail_Unknown);
            }

            return null;
        }

    }
    /**
     * Password change task. It sends the name, both IDs, the new password and the stored token in
     * one object.
     */
    private class UpdatePassword extends AsyncTask<Void, Void, Void> {
        String name_value;
        String vendorID_value;
        String userID_value;
        String password_value;
        String tokenString_value;

        public UpdatePassword(String name_value, String vendorID_value, String userID_value,
                              String password_value, String tokenString_value) {
            this.name_value=name_value;
            this.vendorID_value=vendorID_value;
            this.userID_value=userID_value;
            this.password_value=password_value;
            this.tokenString_value=tokenString_value;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(CommandPool.putDataUrlString);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("command", "updatePassword");
                jsonObject.put("user", "YOUR_SERVICE_USER");
                jsonObject.put("password", "YOUR_SERVICE_PASSWORD");

                JSONArray dataArray_value = new JSONArray();
                JSONObject dataObject = new JSONObject();
                // The name is sent with the password change, so the server receives the user's
                // display name as part of this request as well.
                dataObject.put("name_value", name_value);
                dataObject.put("vendorID_value", vendorID_value);
                dataObject.put("userID_value", userID_value);
                dataObject.put("password_value", password_value);
                dataObject.put("tokenString_value", tokenString_value);

                dataArray_value.put(dataObject);
                jsonObject.put("data", dataArray_value);
                taskParams.getParams().put("command", des3.encode(jsonObject.toString()));
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String message = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG,message);
                    JSONObject object = new JSONObject(message);
                    String Code=object.getString("Code");
                    // "1" is UpdatePasswordFail and "0" is UpdatePasswordFinish.
                    if(Code.equals("1")){
                        parentFunction.getMessageFromSubClass(VendorHelperUpdatePasswordFail);
                    }
                    else if(Code.equals("0")){
                        parentFunction.getMessageFromSubClass(VendorHelperUpdatePasswordFinish);
                    }
                } else {
                    Log.d("VendorHelper", "error at equiment tester");
                    parentFunction.getMessageFromSubClass(VendorHelper_Fail_NetworkError);
                }
            } catch (Exception e) {
                Log.d("VendorHelper", e.getLocalizedMessage());
                parentFunction.getMessageFromSubClass(VendorHelper_Fail_Unknown);
            }

            return null;
        }

    }
    /**
     * Account listing task. It sends one vendor ID and, on success, keeps the parsed account list.
     */
    private class GetAllUser extends AsyncTask<Void, Void, Void> {
        String vendorID_value;

        public GetAllUser(String vendorID_value) {
            this.vendorID_value=vendorID_value;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(CommandPool.getDataUrlString);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("command", "getAllUser");
                jsonObject.put("user", "YOUR_SERVICE_USER");
                jsonObject.put("password", "YOUR_SERVICE_PASSWORD");

                JSONArray dataArray_value = new JSONArray();
                JSONObject dataObject = new JSONObject();
                dataObject.put("vendorID_value", vendorID_value);

                dataArray_value.put(dataObject);
                jsonObject.put("data", dataArray_value);
                taskParams.getParams().put("command", des3.encode(jsonObject.toString()));
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String message = des3.decode(taskReturn.getResponseMessage());
                    // Parsing happens before the log line here, so a reply that VendorAccountItem
                    // cannot read goes to the catch without being logged by this task.
                    VendorAccountItem item=new VendorAccountItem(message);
                    Log.d(TAG,message);
                    String Code=item.getCode();
                    // "1" is checked first and treated as no accounts found. Any code other than
                    // "0" or "1" reports GetAllUserFail.
                    if(Code.equals("1")){
                        parentFunction.getMessageFromSubClass(VendorHelper_Fail_DataNotFound);
                    }
                    else if(Code.equals("0")){
                        // Stored before the callback, like the other result fields, so the
                        // receiver can read it while handling GetAllUserFinish.
                        accountDataItems=item.getDataItems();
                        parentFunction.getMessageFromSubClass(VendorHelperGetAllUserFinish);
                    }
                    else{
                        parentFunction.getMessageFromSubClass(VendorHelperGetAllUserFail);
                    }

                } else {
                    Log.d("VendorHelper", "error at equiment tester");
                    parentFunction.getMessageFromSubClass(VendorHelper_Fail_NetworkError);
                }
            } catch (Exception e) {
                Log.d("VendorHelper", e.getLocalizedMessage());
                parentFunction.getMessageFromSubClass(VendorHelper_Fail_Unknown);
            }

            return null;
        }

    }

    /**
     * Asks for all lists under a vendor code. The reply is walked down to a single name/value
     * pair.
     */
    private class GetAllListByVenderCode extends AsyncTask<Void, Void, Void> {
        String vendorCode_value;

        public GetAllListByVenderCode(String vendorCode_value) {
            this.vendorCode_value=vendorCode_value;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            Bundle bundle = new Bundle();
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(CommandPool.getDataUrlString);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("command", "getAllListByVenderCode");
                jsonObject.put("user", "YOUR_SERVICE_USER");
                jsonObject.put("password", "YOUR_SERVICE_PASSWORD");

                JSONArray dataArray_value = new JSONArray();
                JSONObject dataObject = new JSONObject();
                dataObject.put("vendorCode_value", vendorCode_value);

                dataArray_value.put(dataObject);
                jsonObject.put("data", dataArray_value);
                taskParams.getParams().put("command", des3.encode(jsonObject.toString()));
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String message = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG, message);
                    JSONObject object = new JSONObject(message);
                    String Code = object.getString("Code");
                    if (Code != null) {
                        // Expects a reply shaped like
                        // {"Code":..,"Data":[[{"name":"count","value":..}]]}: Data holds an array
                        // whose first element is itself an array. If either level is not an array,
                        // getJSONArray throws and the catch reports Unknown.
                        JSONArray array = object.getJSONArray("Data");

                        JSONArray array1 = array.getJSONArray(0);
                        JSONObject object1=array1.getJSONObject(0);
                        // Only the first object of the first inner array is examined, and only
                        // when it has both keys and its name is "count".
                        if(object1.has("name") && object1.has("value")){
                            if (object1.getString("name").equals("count")){
                                String count=object1.getString("value");
                            }
                        }
                    }
                } else {
                    Log.d("aaa", "error at equiment tester");
                }
            } catch (Exception e) {
                Log.d("VendorHelper", e.getLocalizedMessage());
                parentFunction.getMessageFromSubClass(VendorHelper_Fail_Unknown);
            }

            return null;
        }

    }

    /**
     * Multipart file upload. It opens its own HttpURLConnection to uploadUrlString and does not
     * use Des3 or NetworkHelper.
     */
    private class UploadFile extends AsyncTask<Void, Void, Void> {
        /**
         * 30 * 1000 = 30000 ms. It is used for both the connect timeout and the read timeout.
         */
        final int TIME_OUT = 30 * 1000; // 超时时间
        final String CHARSET = "utf-8"; // 设置编码
        File file;
        String fileName;

        public UploadFile(File file,String fileName) {
            this.file=file;
            this.fileName=fileName;
        }

        @Override
        public void onPreExecute() {

        }

        /**
         * Body layout for boundary B: "--B\r\n", part headers, a blank line, the raw file bytes,
         * "\r\n", then "--B--\r\n". The same B must appear in the Content-Type header.
         */
        @Override
        protected Void doInBackground(Void... params) {
            /**
             * 边界标识 随机生成
             */
            String BOUNDARY = UUID.randomUUID().toString();
            // A part delimiter is this prefix plus the boundary. The closing delimiter adds the
            // prefix again at the end.
            String PREFIX = "--";// 内容分割符
            String LINE_END = "\r\n"; // 换行符
            String CONTENT_TYPE = "multipart/form-data"; // 内容类型
            try {
                // A malformed upload URL throws here, and the MalformedURLException branch reports
                // VendorHelperUploadFileFail.
                URL url = new URL(CommandPool.uploadUrlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(TIME_OUT);
                conn.setConnectTimeout(TIME_OUT);
                // Output must be enabled before getOutputStream is called, or the stream cannot be
                // written.
                conn.setDoInput(true); // 允许输入流
                conn.setDoOutput(true); // 允许输出流
                conn.setUseCaches(false); // 不允许使用缓存
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Charset", CHARSET);// 设置编码
                conn.setRequestProperty("Connection", "Keep-Alive");
                // The boundary declared here is the one the server uses to split the body, so it
                // must match the BOUNDARY written into the stream below.
                conn.setRequestProperty("Content-Type", CONTENT_TYPE
                        + ";boundary=" + BOUNDARY);
                // The Referer is the upload URL with ".html" appended.
                conn.setRequestProperty("Referer",CommandPool.uploadUrlString + ".html");

                // The request body and any callback are produced only for a non-null file.
                if (file != null) {
                    /**
                     * 当文件不为空，把文件包装并且上传
                     */
                    OutputStream outputSteam = conn.getOutputStream();

                    DataOutputStream dos = new DataOutputStream(outputSteam);
                    StringBuffer sb = new StringBuffer();
                    sb.append(PREFIX);
                    sb.append(BOUNDARY);
                    sb.append(LINE_END);

                    // The form field name is the fixed text "fileName", and the caller's fileName
                    // goes inside the quotes as the file name the server sees.
                    sb.append("Content-Disposition: form-data; name=\"fileName\"; filename=\""
                            + fileName + "\"" + LINE_END);
                    sb.append("Content-Type: application/octet-stream"
                            + LINE_END);
                    // A bare CRLF ends the part headers. Without it the first file bytes would be
                    // read as a header line.
                    sb.append(LINE_END);
                    dos.write(sb.toString().getBytes());
                    InputStream is = new FileInputStream(file);
                    // Copies in chunks of up to 1024 bytes, writing only the len bytes actually
                    // read. For example, a 2500-byte file is written as 1024, 1024, then 452.
                    byte[] bytes = new byte[1024];
                    int len = 0;
                    while ((len = is.read(bytes)) != -1) {
                        dos.write(bytes, 0, len);
                    }
                    // The file stream is closed once it is fully copied, before the trailer is
                    // written.
                    is.close();
                    // Ends the file data with a CRLF so the closing delimiter starts on its own
                    // line, as multipart framing requires.
                    dos.write(LINE_END.getBytes());
                    // Closing delimiter "--" + boundary + "--" + CRLF, which marks that no more
                    // parts follow.
                    byte[] end_data = (PREFIX+BOUNDARY+PREFIX+LINE_END).getBytes();
                    dos.write(end_data);
                    dos.flush();
                    // The body must be complete and the stream closed before getResponseCode,
                    // which waits for and reads the server's status.
                    dos.close();
                    /**
                     * 获取响应码
                     */
                    int res = conn.getResponseCode();
                    Log.e(TAG, "response code:" + res);
                    // Only status 200 reports UploadFileFinish. Every other status, including
                    // other 2xx codes, reports UploadFileFail.
                    parentFunction.getMessageFromSubClass(res == HttpURLConnection.HTTP_OK ? VendorHelperUploadFileFinish : VendorHelperUploadFileFail);
                }
            } catch (MalformedURLException e) {
                // Every failure in this task reports VendorHelperUploadFileFail, not the shared
                // network or unknown codes used by the JSON tasks.
                e.printStackTrace();
                parentFunction.getMessageFromSubClass(VendorHelperUploadFileFail);
            } catch (IOException e) {
                e.printStackTrace();
                parentFunction.getMessageFromSubClass(VendorHelperUploadFileFail);
            } catch (Exception e) {
                Log.d("VendorHelper", e.getLocalizedMessage());
                parentFunction.getMessageFromSubClass(VendorHelperUploadFileFail);
            }

            return null;
        }

    }

    /**
     * Case closing task. It combines report-form figures with the maintenance record and the
     * current time into one write request.
     */
    private class CaseClose extends AsyncTask<Void, Void, Void> {
        String vendorCode;
        VendorMaintainDataItem maintainDataItem;
        VendorReportFormItem formItem;

        CaseClose(String vendorCode, VendorMaintainDataItem maintainDataItem,
                  VendorReportFormItem formItem) {
            this.vendorCode=vendorCode;
            this.maintainDataItem=maintainDataItem;
            this.formItem=formItem;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(CommandPool.putDataUrlString);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("command", "caseClose");
                jsonObject.put("user", "YOUR_SERVICE_USER");
                jsonObject.put("password", "YOUR_SERVICE_PASSWORD");

                JSONArray dataArray_value = new JSONArray();
                JSONObject dataObject = new JSONObject();
                // Mapping: objid to formObjid_value, maintenance description to
                // repairContent_value, hours to workTime_value, material charge to part_value,
                // labour charge to worker_value, total to fee_value.
                dataObject.put("formObjid_value", formItem.getObjid());
                dataObject.put("repairContent_value", formItem.getMaintainDesc());
                dataObject.put("workTime_value", formItem.getHour());
                dataObject.put("part_value", formItem.getMaterialCharge());
                dataObject.put("worker_value", formItem.getHumanCharge());
                dataObject.put("fee_value", formItem.getCountCharge());
                // Full pattern with year, month and day markers plus the weekday name (EEEE),
                // using Locale.TAIWAN for the weekday text. The stored finish date must use this
                // exact pattern for the parse below to work.
                final SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日EEEE", Locale.TAIWAN);
                // An empty finish date is replaced by today's date in the long pattern. It is
                // written back into the caller's formItem, so the caller's object changes as a
                // side effect.
                if(formItem.getFinishDate().length()==0)
                    formItem.setFinishDate(sdf.format(new Date()));

                // Parses with the long pattern. A finish date in any other form, such as plain
                // "yyyy-MM-dd", throws ParseException and ends in VendorHelper_Fail_Unknown.
                Date date = sdf.parse(formItem.getFinishDate());
                // Reuses the same formatter with a short pattern, so the date goes out as
                // four-digit year, month and day joined by hyphens, with the weekday dropped.
                sdf.applyPattern("yyyy-MM-dd");
                dataObject.put("recordDate_value",sdf.format(date));
                // The creation time comes from the maintenance record, and changeOn_value is the
                // device's current time as "yyyy-MM-dd HH:mm:ss".
                dataObject.put("createOn_value", maintainDataItem.getCreateOn());
                final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
                dataObject.put("changeOn_value", sdf1.format(new Date()));
                // IsActive_value is always sent as the text "1", not a number.
                dataObject.put("IsActive_value", "1");

                dataArray_value.put(dataObject);
                jsonObject.put("data", dataArray_value);
                taskParams.getParams().put("command", des3.encode(jsonObject.toString()));
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String message = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG,message);
                    JSONObject object = new JSONObject(message);
                    String Code=object.getString("Code");
                    // Only "0" counts as success. Every other code, including "1", reports
                    // CaseCloseFail, with no data-not-found case here.
                    if(Code.equals("0")) {
                        parentFunction.getMessageFromSubClass(VendorHelperCaseCloseFinish);
                    }
                    else{
                        parentFunction.getMessageFromSubClass(VendorHelperCaseCloseFail);
                    }

                } else {
                    Log.d("VendorHelper", "error at equiment tester");
                    parentFunction.getMessageFromSubClass(VendorHelper_Fail_NetworkError);
                }
            } catch (Exception e) {
                Log.d("VendorHelper", e.getLocalizedMessage());
                parentFunction.getMessageFromSubClass(VendorHelper_Fail_Unknown);
            }

            return null;
        }

    }
    /**
     * Phase update task. It sends the record's objid and createOn together with the new status.
     */
    private class UpdateStatus extends AsyncTask<Void, Void, Void> {
        VendorMaintainDataItem maintainDataItem;
        String status;

        UpdateStatus(VendorMaintainDataItem maintainDataItem, String status) {
            this.maintainDataItem=maintainDataItem;
            this.status=status;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(CommandPool.putDataUrlString);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("command", "updateStatus");
                jsonObject.put("user", "YOUR_SERVICE_USER");
                jsonObject.put("password", "YOUR_SERVICE_PASSWORD");

                JSONArray dataArray_value = new JSONArray();
                JSONObject dataObject = new JSONObject();
                dataObject.put("formObjid_value", maintainDataItem.getObjid());
                // The status text goes under phase_value, a different key from the status_value
                // used by ChangeFormStatus.
                dataObject.put("phase_value", status);
                dataObject.put("createOn_value", maintainDataItem.getCreateOn());

                dataArray_value.put(dataObject);
                jsonObject.put("data", dataArray_value);
                taskParams.getParams().put("command", des3.encode(jsonObject.toString()));
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String message = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG,message);
                    JSONObject object = new JSONObject(message);
                    String Code=object.getString("Code");
                    // "0" is UpdateStatusFinish and any other code is UpdateStatusFail.
                    if(Code.equals("0")){
                        parentFunction.getMessageFromSubClass(VendorHelperUpdateStatusFinish);
                    }
                    else{
                        parentFunction.getMessageFromSubClass(VendorHelperUpdateStatusFail);
                    }
                } else {
                    Log.d("VendorHelper", "error at equiment tester");
                    parentFunction.getMessageFromSubClass(VendorHelper_Fail_NetworkError);
                }
            } catch (Exception e) {
                Log.d("VendorHelper", e.getLocalizedMessage());
                parentFunction.getMessageFromSubClass(VendorHelper_Fail_Unknown);
            }

            return null;
        }

    }
    /**
     * Form status task. It identifies the record by objid alone and sends the status under
     * status_value.
     */
    private class ChangeFormStatus extends AsyncTask<Void, Void, Void> {
        String vendorCode;
        VendorMaintainDataItem maintainDataItem;
        String status;

        ChangeFormStatus(String vendorCode, VendorMaintainDataItem maintainDataItem, String status) {
            this.vendorCode=vendorCode;
            this.maintainDataItem=maintainDataItem;
            this.status=status;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(CommandPool.putDataUrlString);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("command", "changeFormStatus");
                jsonObject.put("user", "YOUR_SERVICE_USER");
                jsonObject.put("password", "YOUR_SERVICE_PASSWORD");

                JSONArray dataArray_value = new JSONArray();
                JSONObject dataObject = new JSONObject();
                // The key begins with a capital O here ("Objid_value"), unlike formObjid_value in
                // the other write tasks.
                dataObject.put("Objid_value", maintainDataItem.getObjid());
                dataObject.put("status_value", status);

                dataArray_value.put(dataObject);
                jsonObject.put("data", dataArray_value);
                taskParams.getParams().put("command", des3.encode(jsonObject.toString()));
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String message = des3.decode(taskReturn.getResponseMessage());
                    Log.d(TAG,message);
                    JSONObject object = new JSONObject(message);
                    String Code=object.getString("Code");
                    // "0" is ChangeFormStatusFinish and any other code is ChangeFormStatusFail.
                    if(Code.equals("0")){
                        parentFunction.getMessageFromSubClass(VendorHelperChangeFormStatusFinish);
                    }
                    else{
                        parentFunction.getMessageFromSubClass(VendorHelperChangeFormStatusFail);
                    }
                } else {
                    Log.d("VendorHelper", "error at equiment tester");
                    parentFunction.getMessageFromSubClass(VendorHelper_Fail_NetworkError);
                }
            } catch (Exception e) {
                Log.d("VendorHelper", e.getLocalizedMessage());
                parentFunction.getMessageFromSubClass(VendorHelper_Fail_Unknown);
            }

            return null;
        }

    }



    /**
     * Returns the stored list object itself. Changes the caller makes to it are visible through
     * this helper until the next successful list request replaces it.
     */
    public ArrayList<VendorMaintainDataItem> getDataItems() {
        return dataItems;
    }
    /**
     * Null until the first successful supplier lookup. After that it holds the latest record.
     */
    public VendorInfoDataItem getInfoDataItem() {
        return infoDataItem;
    }
    /**
     * Null until the first successful getAllUser. After that it holds the latest list.
     */
    public ArrayList<VendorAccountDataItem> getAccountDataItems() {
        return accountDataItems;
    }
    /**
     * Empty body: calling it does nothing.
     */
    public void tester(){

    }
}
