/*
 * Checks a patient's identity against the booking host's hisauthAPI endpoint and hands the parsed
 * AuthPatientItem back on the Android main thread. auth starts a new thread that calls request.
 * request first asks GetToken for a token using a fresh HospitalReqItem, then posts a JSON body
 * built from the patient fields plus that token and the item's key and timestamp. The response is
 * unwrapped from a quoted string into an array, and its first element is parsed. Each path out of
 * the token callback ends in requestCallback.
 */
package com.dradetor.mobile.register.common.libary.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.his.HISConst;
import com.dradetor.mobile.register.common.libary.his.data.AuthPatientItem;
import com.dradetor.mobile.register.common.libary.his.data.HospitalReqItem;
import com.dradetor.mobile.register.common.libary.his.data.RegPatientItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class AuthPatient {
    /**
     * Returns at once, because the work runs on a new thread for each call, so calls that overlap
     * share no state in this class.
     */
    public static void auth(RegPatientItem regPatientItem, Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(regPatientItem, callback);
            }
        }).start();
    }

    private static void request(final RegPatientItem regPatientItem, final Callback callback) {
        // The same instance is given to GetToken and later read for Key and DT, so the body
        // carries the key and timestamp of the object that was used to fetch the token.
        final HospitalReqItem hospitalReqItem = new HospitalReqItem();

        GetToken.getData(hospitalReqItem, new GetToken.Callback() {
            @Override
            public void result(boolean successful, String token) {
                // On token failure the callback gets false and a null item; later failures pass
                // the empty AuthPatientItem created below instead.
                if (!successful) {
                    requestCallback(callback, false, null);
                    return;
                }

                // Stays false unless the status is 200 and parsing gets through; any exception in
                // between leaves it false and item as the empty default.
                boolean requestSuccessful = false;
                AuthPatientItem item = new AuthPatientItem();

                try {
                    String apiUrl = String.format(
                            Locale.TAIWAN,
                            "%s/hisauthAPI",
                            HISConst.getInstance().getBookingHostUrl());

                    TaskParams taskParams = new TaskParams();
                    taskParams.setUrlString(apiUrl);

                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("Hcode", regPatientItem.getHcode());
                    dataMap.put("IDtype", regPatientItem.getIDtype());
                    dataMap.put("IDno", regPatientItem.getIDno());
                    dataMap.put("Birth", regPatientItem.getBirth());
                    dataMap.put("Token", token);
                    dataMap.put("Key", hospitalReqItem.getEncKey());
                    dataMap.put("DT", hospitalReqItem.getTimestamp());

                    Gson gson = new Gson();
                    String json = gson.toJson(dataMap);

                    TaskReturn taskReturn = NetworkHelper.post(taskParams, json, "");
                    if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String responseString = taskReturn.getResponseMessage();
                        // The body arrives as a JSON string that wraps an array, and these three
                        // replacements unwrap it: "[{\"Hcode\":1}]" first becomes "[{"Hcode":1}]"
                        // and then [{"Hcode":1}].
                        responseString = responseString.replace("\\\"", "\"");
                        responseString = responseString.replace("\"[", "[");
                        responseString = responseString.replace("]\"", "]");

                        JSONArray arrayObj = new JSONArray(responseString);
                        Type itemType = new TypeToken<AuthPatientItem>() {
                        }.getType();
                        // getString(0) gives the first array element as text, which Gson then
                        // maps. An empty array throws here, so the call reports false.
                        item = gson.fromJson(arrayObj.getString(0), itemType);
                        requestSuccessful = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after both the success path and the exception path, so the callback is
                    // posted once either way.
                    requestCallback(callback, requestSuccessful, item);
                }
            }
        });
    }

    private static void requestCallback(final Callback callback, final boolean successful, final AuthPatientItem resultData) {
        // Posting to the main looper lets the callback touch UI even though the request ran on a
        // background thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.result(successful, resultData);
            }
        });
    }

    /**
     * Gets false with a null item when the token step failed, and false with an empty default item
     * on a non-200 status or an exception.
     */
    public interface Callback {
        void result(boolean successful, AuthPatientItem resultData);
    }
}
