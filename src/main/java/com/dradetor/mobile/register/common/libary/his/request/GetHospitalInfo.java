/*
 * Loads all hospital records from the booking host's hospitalsAPI and returns them, keyed by
 * hospital code, to a callback on the Android main thread. getData runs request on a new thread.
 * request obtains a token through GetToken using a fresh HospitalReqItem, then sends a GET whose
 * path holds that item's key, the token and its timestamp. The parsed list is turned into a
 * HashMap keyed by gethCode before requestCallback posts it.
 */
package com.dradetor.mobile.register.common.libary.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.his.HISConst;
import com.dradetor.mobile.register.common.libary.his.data.HospitalInfoItem;
import com.dradetor.mobile.register.common.libary.his.data.HospitalReqItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GetHospitalInfo {
    public static void getData(Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(callback);
            }
        }).start();
    }

    private static void request(Callback callback) {
        final HospitalReqItem item = new HospitalReqItem();

        GetToken.getData(item, new GetToken.Callback() {
            @Override
            public void result(boolean successful, String token) {
                if (!successful) {
                    // Token failure gives a null map. A non-200 status or any exception gives
                    // false with the empty map below.
                    requestCallback(callback, false, null);
                    return;
                }

                boolean requestSuccessful = false;
                // A HashMap, so the callback's map keeps no order from the response.
                Map<String, HospitalInfoItem> resultDataMap = new HashMap<>();

                try {
                    String apiUrl = String.format(
                            Locale.TAIWAN,
                            "%s/hospitalsAPI/%s/%s/%s",
                            HISConst.getInstance().getBookingHostUrl(),
                            item.getEncKey(),
                            token,
                            item.getTimestamp());

                    TaskParams taskParams = new TaskParams();
                    taskParams.setUrlString(apiUrl);

                    Gson gson = new Gson();

                    TaskReturn taskReturn = NetworkHelper.get(taskParams, "");
                    if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        List<HospitalInfoItem> recordList = gson.fromJson(taskReturn.getResponseMessage(), new TypeToken<List<HospitalInfoItem>>(){}.getType());

                        // Records that share a code overwrite earlier ones, so the map keeps the
                        // last. A null list from Gson throws here before any entry is added and is
                        // caught, giving false with an empty map.
                        for(HospitalInfoItem r:recordList) {
                            resultDataMap.put(r.gethCode(), r);
                        }

                        requestSuccessful = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path after a token, so the callback always gets a non-null map
                    // there.
                    requestCallback(callback, requestSuccessful, resultDataMap);
                }
            }
        });
    }

    private static void requestCallback(final Callback callback, final boolean successful, final Map<String, HospitalInfoItem> resultData) {
        // Posting to the main looper means the callback runs on the UI thread; a null callback is
        // allowed and skipped.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.result(successful, resultData);
            }
        });
    }

    public interface Callback {
        void result(boolean successful, Map<String, HospitalInfoItem> resultData);
    }
}
