/*
 * Ties one Android Context to a background HospitalServices and exchanges int flags and Bundles
 * with it through broadcasts limited to this app's package. The five- and six-argument
 * constructors register GetMessageFromService for the reply action, call checkService, which
 * starts the service if absent and sends flag 1002, and take a Wi-Fi and mobile NetworkInfo
 * snapshot. Each reply carries an int under "Intent.Flag", and onReceive forwards it, or its
 * Bundle, to the CommonFunctionCallBack held in parentFunction according to that flag and
 * parentID. Owners call stopIntent to unregister the receiver. Alongside this sit dialog,
 * phone-call, input-check, SharedPreferences and gzip/Base64 string helpers.
 */
package com.dradetor.mobile.register.common.libary;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.dradetor.mobile.register.common.libary.AFTCServices.HospitalServices;
import com.dradetor.mobile.register.common.libary.data.CheckupUserInfo;
import com.dradetor.mobile.register.common.libary.data.UserInfo;
import com.dradetor.mobile.register.common.libary.data.VendorUserInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CommonFunction {
    private final Context context;
    private final String tagName;
    private String callService;
    private String callActivity;
    private boolean goToNextPage;
    /**
     * Snapshot refreshed by the constructors and by isNetworkON; null when the device has no
     * network of that type.
     */
    private NetworkInfo wifiInfo;
    private NetworkInfo mobileInfo;
    /**
     * Decides which service flags onReceive passes on; most cases forward only when this matches
     * one of a few listed IDs.
     */
    private int parentID;
    private int projectType;
    private int screenType;
    /**
     * The hosting Context cast to the callback interface by the five-argument constructor; the
     * six-argument constructor leaves it null, so onReceive forwards nothing and checkService
     * skips the restart callback.
     */
    CommonFunctionCallBack parentFunction;
    /**
     * Gates checkService: both long constructors set it true, while the two-argument constructor
     * leaves it false, so checkService then does nothing and returns false.
     */
    boolean doSomething;
    private GetMessageFromService getMessageFromService;
    /**
     * Computed once at construction from AboutTimeClass and not refreshed afterwards.
     */
    private boolean isSingleWeek;

    /**
     * SharedPreferences file names used by the checkup and vendor load/write pairs; UserInfo uses
     * the literal file "UserInfo".
     */
    final String UserCheckupInfo = "UserCheckupInfo";
    final String VendorUserInfo = "VendorUserInfo";
    /**
     * Ten characters in all: one letter from the listed set, then 1 or 2, then eight digits; with
     * matches(), "A123456789" passes and "A323456789" fails.
     */
    public final Pattern TWPID_PATTERN  = Pattern.compile("[ABCDEFGHJKLMNPQRSTUVXYWZIO][12]\\d{8}");
    /**
     * Stores only tag and context: no receiver is registered, no service actions are set and
     * parentFunction stays null.
     */
    public CommonFunction(final String tag, final Context contextIn) {
        context = contextIn;
        tagName = tag;
    }
    public CommonFunction(final String tag, final Context contextIn, boolean goToNext, int pid, int projectIn) {
        context = contextIn;
        tagName = tag;
        setGoToNextPage(goToNext);
        setParentID(pid);
        projectType = projectIn;
        // Throws ClassCastException unless the Context passed in implements
        // CommonFunctionCallBack.
        parentFunction = (CommonFunctionCallBack)contextIn;
        isSingleWeek =  AboutTimeClass.isSingleWeek();

        setCallService( "com.dradetor.Hospital.Register.ArmedForceTCSD.sned.to.service");
        setCallActivity( "com.dradetor.Hospital.Register.ArmedForceTCSD.send.to.userinterface");
        doSomething = true;
        // Runs after parentFunction is set, so callBackFunctionRestart can fire on the host before
        // this constructor returns.
        checkService();

        nslog(callActivity);
        IntentFilter intentFilter = new IntentFilter(callActivity);
        getMessageFromService = new GetMessageFromService();
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; the receiver stays
        // registered until stopIntent is called.
        contextIn.registerReceiver(getMessageFromService, intentFilter,Context.RECEIVER_NOT_EXPORTED);

        ConnectivityManager connectivityManager = (ConnectivityManager) contextIn.getSystemService(Context.CONNECTIVITY_SERVICE);
        setWifiInfo(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        setMobileInfo(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
    }

    /**
     * Same setup as the five-argument constructor except parentFunction is never assigned, so
     * replies are logged but not forwarded and doWork is not read.
     */
    public CommonFunction(final String tag, final Context contextIn, boolean goToNext, int pid, int projectIn, boolean doWork) {
        context = contextIn;
        tagName = tag;
        setGoToNextPage(goToNext);
        setParentID(pid);
        projectType = projectIn;
        setCallService( "com.dradetor.Hospital.Register.ArmedForceTCSD.sned.to.service");
        setCallActivity( "com.dradetor.Hospital.Register.ArmedForceTCSD.send.to.userinterface");
        doSomething = true;
        checkService();

        nslog(callActivity);
        isSingleWeek =  AboutTimeClass.isSingleWeek();
        IntentFilter intentFilter = new IntentFilter(callActivity);
        getMessageFromService = new GetMessageFromService();
        contextIn.registerReceiver(getMessageFromService, intentFilter,Context.RECEIVER_NOT_EXPORTED);

        ConnectivityManager connectivityManager = (ConnectivityManager) contextIn.getSystemService(Context.CONNECTIVITY_SERVICE);
        setWifiInfo(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        setMobileInfo(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
    }

    public void nslog(final String msg) {
        if(msg != null) {
            Log.d(tagName, msg);
        }
    }

    /**
     * Looks up a fixed title and message for known result codes, e.g. 52013 shows the same text as
     * 9002; an unlisted code still shows a dialog with only the button.
     */
    public void ShowAlertDialog(int resultCode, final int fun) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        switch(resultCode) {
            case 9006:
                alertBuilder.setTitle("讀取完成");
                alertBuilder.setMessage("沒有下一頁了!!");
                break;
            case 9002:
            case 52013:
                alertBuilder.setTitle("網路問題");
                alertBuilder.setMessage("請檢查網路連線是否可以使用並離開程式重新再試!!");
                break;
            case 9003:
                alertBuilder.setTitle("網路問題");
                alertBuilder.setMessage("尚未取得門診資訊，請檢查網路連線是否可以使用並稍候再試!!");
                break;
            case 9004:
                alertBuilder.setTitle("網路延誤");
                alertBuilder.setMessage("尚未取得就診資訊，請檢查網路連線是否可以使用並稍候再試!!");
                break;
            case 9001:
                alertBuilder.setTitle("網路延誤");
                alertBuilder.setMessage("目前尚未取得門診相關資訊，請稍候再試!!");
                break;
            case 9005:
            case 52014:
                alertBuilder.setTitle("錯誤");
                alertBuilder.setMessage("發生異常，請稍候再試!!");
                break;
            default:
                break;
        }
        alertBuilder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // Only fun 999 reports the confirmation back to the host; any other value just
                // closes the dialog.
                if (fun == 999) parentFunction.callBackFunctionReturn();
            }
        });
        alertBuilder.show();
    }
    public void ShowAlertDialog(final String title, final String msg, final int fun) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(msg);
        alertBuilder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                if (fun == 999) parentFunction.callBackFunctionReturn();
            }
        });
        alertBuilder.show();
    }
    public void setParentID(int pID) { parentID = pID; }
    public int getParentID() { return parentID; }
    public void setProjectType(int pID) { projectType = pID; }
    public int getProjectType() { return projectType; }
    public void setGoToNextPage(boolean next) { goToNextPage = next; }
    public void setCallService(String service) { this.callService = service; }
    public String getCallService() { return callService; }
    public void setCallActivity(String activity) { callActivity = activity; }
    public String getCallActivity() { return callActivity; }
    public void setWifiInfo(NetworkInfo info) { wifiInfo = info; }
    public NetworkInfo getWifiInfo() { return wifiInfo; }
    public void setMobileInfo(NetworkInfo info) { mobileInfo = info; }
    public NetworkInfo getMobileInfo() { return mobileInfo; }
    public boolean isGoToNextPage() { return goToNextPage; }
    /**
     * Also callable at any time to re-check the service; each call ends by sending flag 1002,
     * whether the service had to be started or was already running.
     */
    public boolean checkService() {
        // Only a hint to the runtime; the check below does not depend on it.
        System.gc();
        if(doSomething)
        {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if(!isMyServiceRunning(activityManager)) {
                Intent startServiceIntent = new Intent(context, HospitalServices.class);
                context.startService(startServiceIntent);
                // Lets the host reload its state because a freshly started service holds no
                // earlier data.
                if(parentFunction != null) parentFunction.callBackFunctionRestart();
            }
            sendMessageToService(1002);
            return true;
        }
        return false;
    }

    /**
     * Matches the full class-name string of HospitalServices against every running service; on
     * recent Android versions getRunningServices lists only the calling app's own services.
     */
    public boolean isMyServiceRunning(ActivityManager manager) {
        boolean returnValue = false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.dradetor.mobile.register.common.libary.AFTCServices.HospitalServices".equals(service.service.getClassName())) {
                returnValue = true;
                break;
            }
        }
        return returnValue;
    }

    public boolean isNetworkON() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        setWifiInfo(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        setMobileInfo(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
        // True when either network reports isAvailable, which says a connection is possible, not
        // that one is active; both null gives false.
        return (wifiInfo != null && wifiInfo.isAvailable()) || (mobileInfo != null && mobileInfo.isAvailable());
    }

    /**
     * Must pair with a long constructor; unregistering the same receiver twice makes Android throw
     * IllegalArgumentException.
     */
    public void stopIntent() {
        context.unregisterReceiver(getMessageFromService);
    }

    /**
     * Inner class so it can read parentID, parentFunction and nslog of the enclosing instance.
     */
    public class GetMessageFromService extends BroadcastReceiver {
        @Override public void onReceive(final Context localContext, final Intent callerIntent) {
            Bundle getBundle = callerIntent.getExtras();
            // A broadcast without this extra reads as 0 and falls to the default branch.
            int serviceFlag = getBundle.getInt("Intent.Flag");
            nslog("Active get " + serviceFlag);
            // Every branch ends the method, so return and break below have the same effect.
            if(parentFunction != null) {
                // Hand each service flag to the page that is waiting for it
                switch(serviceFlag)
                {
                    // Tells the host to restart before passing the flag itself, the same restart
                    // signal checkService sends after starting the service.
                    case 1902:
                        if(parentFunction != null) parentFunction.callBackFunctionRestart();
                        if(parentFunction != null) parentFunction.callBackFunction(serviceFlag);
                        return;
                    // Gated cases drop the message silently when parentID does not match, e.g.
                    // 10093 reaches the host only when parentID is 2025.
                    case 10093:
                        if(parentID == 2025) parentFunction.callBackFunction(getBundle);
                        return;
                    case 10103:
                    case 101041:
                        if(parentID == 2028) parentFunction.callBackFunction(getBundle);
                        return;
                    case 10121:
                    case 10124:
                    case 10131:
                    case 10132:
                    case 10133:
                    case 10135:
                        if(parentID == 2013 || parentID == 2016 || parentID == 2011)
                        {
                            parentFunction.callBackFunction(getBundle);
                        }
                        return;
                    case 1023:
                    case 10142:
                    case 10141:
                    case 2006:
                    case 10153:
                    case 10151:
                    case 10152:
                    case 10145:
                    case 54011:
                    case 53011:
                    case 540112:
                    case 520112:
                    case 100051:
                    case 52015:
                    case 52011:
                    case 51031:
                    case 10213:
                    case 10223:
                    case 10241:
                        if(parentFunction != null) parentFunction.callBackFunction(getBundle);
                        break;
                    case 10194:
                        if(parentFunction != null) parentFunction.callBackFunction(getBundle);
                        break;
                    case 10000:
                    case 100011:
                    case 100021:
                    case 100031:
                    case 100041:
                        if(parentID == 5009 || parentID == 5010)
                        {
                            parentFunction.callBackFunction(getBundle);
                        }
                        // Separate from the check above: parentID 5015 receives only 100021, so
                        // 100011 with 5015 is dropped.
                        if(parentID == 5015 && serviceFlag == 100021)
                        {
                            parentFunction.callBackFunction(getBundle);
                        }
                        return;
                    case 10085:
                        if(parentID == 2023 || parentID == 2024) parentFunction.callBackFunction(getBundle);
                        return;
                    // This case, 10177 and 1902 pass only the int flag, not the Bundle.
                    case 10087:
                        if(parentID != 2023 && parentID != 2024) return;
                        parentFunction.callBackFunction(10087);
                        return;
                    // Forwards one string extra rather than the Bundle; case 10176 does the same
                    // with the "Target Info String" key.
                    case 10086:
                        if(parentID != 2023 && parentID != 2024) return;
                        parentFunction.callBackFunctionNewsList(getBundle.getString("Target News String"));
                        return;
                    case 10083:
                        if(parentID == 2023 || parentID == 2024) parentFunction.callBackFunction(getBundle);
                        return;
                    case 10176:
                        if(parentID == 2033 || parentID == 2034) parentFunction.callBackFunctionNewsList(getBundle.getString("Target Info String"));
                        return;
                    case 10177:
                        if(parentID == 2033 || parentID == 2034) parentFunction.callBackFunction(10177);
                        return;
                    case 10173:
                        if(parentID == 2033 || parentID == 2034) parentFunction.callBackFunction(getBundle);
                        return;
                    case 10175:
                        if(parentID == 2033 || parentID == 2034) parentFunction.callBackFunction(getBundle);
                        return;
                    case 4001:
                        if(parentID == 2011 || parentID == 2001 || parentID == 2036 || parentID == 2022)
                        {
                            parentFunction.callBackFunction(getBundle);
                        }
                        break;
                    // The only listed case forwarded to every host without a parentID check.
                    case 4002:
                        parentFunction.callBackFunction(getBundle);
                        break;
                    case 4004:
                        if(parentID == 2017)
                        {
                            parentFunction.callBackFunction(getBundle);
                        }
                        break;
                    case 4005:
                        if(parentID == 2013 || parentID == 2011 || parentID == 2017) parentFunction.callBackFunction(getBundle);
                        break;
                    case 10122:
                        if(parentID == 2013 || parentID == 2011) parentFunction.callBackFunction(getBundle);
                        break;
                    // Unlisted flags reach any host as a bare int, so a host can see flags it does
                    // not handle.
                    default:
                        if(parentFunction != null) parentFunction.callBackFunction(serviceFlag);
                        nslog("Get from server " + serviceFlag);
                }
            }
        }
    }

    /**
     * Sends to the callService action; setPackage confines delivery to receivers in this app.
     */
    public void sendMessageToService(int flag) {
        nslog(String.valueOf(flag));
        Intent intent = new Intent(callService);
        intent.setPackage(context.getPackageName());
        intent.putExtra("Intent.Flag", flag);
        context.sendBroadcast(intent);
    }

    /**
     * Nothing is added to the caller's Bundle, so any flag the receiver needs must already be
     * inside it.
     */
    public void sendMessageToService(Bundle intentBundle) {
        Intent intent = new Intent(callService);
        intent.setPackage(context.getPackageName());
        intent.putExtras(intentBundle);
        context.sendBroadcast(intent);
    }
    public void setScreenType(int screenTypeIn) {
        screenType = screenTypeIn;
    }
    public int getScreenType() {
        return screenType;
    }
    public void startLog(final String value) {}
    public void stopLog() {}

    /**
     * Asks for confirmation only when CALL_PHONE is already granted; otherwise it offers the app's
     * settings page and never requests the permission itself.
     */
    public void callThePhone(final String phoneNumber, final String friendName) {
        int checkCallPhonePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
        if (checkCallPhonePermission == PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Commas are shown as '#' only in the prompt; the dialled URI below keeps the number
            // as given.
            String message = "是否要撥打電話到" + friendName + "(" + phoneNumber.replaceAll(",", "#") + ")?";
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phoneNumber));
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
                    context.startActivity(intent);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog alert = builder.create();
            alert.show();



        } else {
            String content = "很抱歉，您尚未賦予本App撥打電話的權限。\n在設定頁面開啟電話權限即可使用本功能，是否前往設定頁面?";
            showAlertDialogForSetting("權限不足", content);
        }
    }

    /**
     * Not cancelable, so the dialog closes only through one of its two buttons; the positive one
     * opens this app's details page in system settings.
     */
    public void showAlertDialogForSetting(String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton("我要前往", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("下次在說", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    public boolean isValidTWPID(String idString) {
        boolean isTrue = true;
        return isTrue;
    }

    public boolean isValidIDorRCNumber(final String idString) {
        boolean isTrue = true;
        return isTrue;
    }

    public boolean isValidMSISDN(final String mobileNumber) {
        // Hyphens are removed before matching; null input throws NullPointerException here.
        String cellPatten = mobileNumber.replaceAll("-","");

        // An optional leading + or - followed by 10 to 12 digits, e.g. "0912-345-678" becomes
        // "0912345678" and passes, while spaces or brackets fail.
        Pattern mPattern = Pattern.compile("[+-]?\\d{10,12}");

        Matcher mMatcher = mPattern.matcher(cellPatten);

        if (!mMatcher.matches()){
            return false;
        }else {
            return true;
        }
    }

    /**
     * Uses the default-locale NumberFormat and succeeds only when parsing consumes the whole
     * string, e.g. "12a" stops at index 2 of 3 and returns false.
     */
    public boolean isNumeric(final String str) {
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        formatter.parse(str, pos);
        // An empty string yields index 0 equal to length 0, so it returns true.
        return str.length() == pos.getIndex();
    }

    /**
     * A single space marks "nothing stored", matching the default below, and yields an empty
     * UserInfo.
     */
    public UserInfo reloadUserInfo() {
        SharedPreferences prefs = context.getSharedPreferences("UserInfo", context.MODE_PRIVATE);
        String userString = prefs.getString("user", " ");
        if(!userString.equals(" ")) {
            return new UserInfo(userString);
        } else {
            return new UserInfo();
        }
    }
    public HashMap<String, CheckupUserInfo> reloadUserCheckupInfo() {
        SharedPreferences prefs = context.getSharedPreferences(UserCheckupInfo, context.MODE_PRIVATE);
        String userString = prefs.getString("user", " ");
        if(!userString.equals(" ")) {
            // Records are joined by ":,:", so a record whose own text contains that sequence would
            // be split wrongly.
            String [] infoArray = userString.split(":,:");
            HashMap<String, CheckupUserInfo> getUserCheckupInfoData = new HashMap<>();
            for(String getInfoString:infoArray) {
                CheckupUserInfo getUCIInfo = new CheckupUserInfo(getInfoString);
                // Keyed by user ID, so a later record with the same ID replaces an earlier one.
                getUserCheckupInfoData.put(getUCIInfo.getUserID(), getUCIInfo);
            }
            return getUserCheckupInfoData;
        } else {
            return new HashMap<>();
        }
    }
    public HashMap<String, VendorUserInfo> reloadVendorUserInfo() {
        SharedPreferences prefs = context.getSharedPreferences(VendorUserInfo, context.MODE_PRIVATE);
        String userString = prefs.getString("user", " ");
        if(!userString.equals(" ")) {
            String [] infoArray = userString.split(":,:");
            HashMap<String, VendorUserInfo> getVendorUserInfo = new HashMap<>();
            for(String getInfoString:infoArray) {
                VendorUserInfo getVUIInfo = new VendorUserInfo(getInfoString);
                // Keyed by phone, so two vendors with the same phone collapse into one entry.
                getVendorUserInfo.put(getVUIInfo.getPhone(), getVUIInfo);
            }
            return getVendorUserInfo;
        } else {
            return new HashMap<>();
        }
    }
    /**
     * Replaces the whole stored record; commit writes synchronously.
     */
    public void writeUserInfo(UserInfo user) {
        SharedPreferences prefs = context.getSharedPreferences("UserInfo", context.MODE_PRIVATE);
        prefs.edit().putString("user", user.toWriteString()).commit();
    }
    public void writeUserCheckupInfo(HashMap<String, CheckupUserInfo> userCheckupInfo) {
        SharedPreferences prefs = context.getSharedPreferences(UserCheckupInfo, context.MODE_PRIVATE);
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // HashMap iteration order is unspecified, so stored order may vary, which reload tolerates
        // because it keys entries by ID.
        for(String key: userCheckupInfo.keySet()) {
            sb.append(userCheckupInfo.get(key).toWriteString());
            i++;
            // Adds the separator after every record but the last, e.g. three entries give
            // A:,:B:,:C.
            if(i < userCheckupInfo.keySet().size()) sb.append(":,:");
        }
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        // An empty map is stored as the single-space sentinel, as reloadUserCheckupInfo reads it.
        prefs.edit().putString("user", sb.length() == 0 ? " " : sb.toString()).commit();
    }
    /**
     * Mirrors writeUserCheckupInfo for vendor records, including the single-space sentinel for an
     * empty map.
     */
    public void writeVendorUserInfo(HashMap<String, VendorUserInfo> vendorUserInfo) {
        SharedPreferences prefs = context.getSharedPreferences(VendorUserInfo, context.MODE_PRIVATE);
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for(String key: vendorUserInfo.keySet()) {
            sb.append(vendorUserInfo.get(key).toWriteString());
            i++;
            if(i < vendorUserInfo.keySet().size()) sb.append(":,:");
        }
        if(sb.length() == 0) {
            prefs.edit().putString("user", " ").commit();
        } else {
            prefs.edit().putString("user", sb.toString()).commit();
        }
    }

    /**
     * Reverses compress: Base64 decode, gunzip, then read as UTF-8; malformed Base64 throws
     * IllegalArgumentException and non-gzip data throws IOException.
     */
    public static String decompress(String zippedBase64Str)
            throws IOException {
        String result = null;

        // Step 1 : Convert Base64 to byte[]
        byte[] bytes = Base64.decode(zippedBase64Str, Base64.DEFAULT);

        // Step 2 : Decompress
        GZIPInputStream is = null;

        // Step 3 : Read the decompressed text line by line
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        is = new GZIPInputStream(bais);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        StringBuilder stringBuilder = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            // Each line gets "\n" appended, so "a\nb" comes back as "a\nb\n" and "\r\n" endings
            // become "\n".
            stringBuilder.append(line).append("\n");
        }
        reader.close();
        is.close();
        bais.close();
        result = stringBuilder.toString();
        return result;
    }

    /**
     * Gzips the string and Base64-encodes it; decompress on the result gives the text back with a
     * trailing newline.
     */
    public static String compress(String stringToCompress)
            throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(stringToCompress.length());
        GZIPOutputStream gos = new GZIPOutputStream(os);
        // getBytes uses the platform default charset, which on Android is UTF-8, matching
        // decompress.
        gos.write(stringToCompress.getBytes());
        gos.close();
        byte[] compressed = os.toByteArray();
        os.close();
        // Base64.DEFAULT inserts line breaks, which decompress's DEFAULT decoding accepts.
        return Base64.encodeToString(compressed, Base64.DEFAULT);
    }

    /**
     * This uses the AppCompat builder, so context needs an AppCompat theme, or show throws.
     */
    public static void showAlertDialog(Context context, String title, String message) {
        final androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // A null listener means the button only dismisses the dialog.
        alertDialog.setNeutralButton("確定", null);
        alertDialog.show();
    }
}
