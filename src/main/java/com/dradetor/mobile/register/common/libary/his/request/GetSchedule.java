/*
 * Downloads the booking host's schedule list and passes only the entries whose sDC flag is "N", in
 * any case, to a callback on the main thread. getData spawns a worker that calls request. request
 * obtains a token through GetToken, whose refresh of the shared HospitalReqItem supplies the enc
 * key and timestamp used in the schedules URL. Fetching and filtering run on GetToken's thread,
 * and requestCallback posts the outcome to the main looper.
 */
package com.dradetor.mobile.register.common.libary.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.his.HISConst;
import com.dradetor.mobile.register.common.libary.his.data.HospitalReqItem;
import com.dradetor.mobile.register.common.libary.his.data.ScheduleItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GetSchedule {
    public interface Callback {
        void result(boolean isSuccess, List<ScheduleItem> scheduleItemList);
    }

    public static void getData(final Callback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(callback);
            }
        }).start();
    }

    /**
     * Public like getData; it returns right after GetToken starts its thread, so calling it
     * directly still yields the result only through callback.
     */
    public static void request(Callback callback){
        final HospitalReqItem reqItem = new HospitalReqItem();
        GetToken.getData(reqItem, new GetToken.Callback() {
            @Override
            public void result(boolean isSuccess, String token) {
                boolean request_success = false;
                // Token failure reports false with a null list; later failures pass the list
                // instead.
                if (!isSuccess) {
                    requestCallback(callback, request_success, null);
                    return;
                }

                List<ScheduleItem> result = new ArrayList<>();
                try{
                    String url = String.format(Locale.TAIWAN, "%s/schedulesAPI/%s/%s/%s", HISConst.getInstance().getBookingHostUrl(), reqItem.getEncKey(), token, reqItem.getTimestamp());
                    TaskParams params = new TaskParams();
                    params.setUrlString(url);
                    Gson gson = new Gson();
                    TaskReturn taskReturn = NetworkHelper.get(params);
                    // Any status other than 200 reports failure with the empty list.
                    if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        Type listType = new TypeToken<List<ScheduleItem>>() {}.getType();
                        List<ScheduleItem> scheduleItemArrayList = gson.fromJson(taskReturn.getResponseMessage(), listType);
                        for(ScheduleItem item : scheduleItemArrayList){
                            // toUpperCase makes "n" and "N" both pass. A null sDC throws; the
                            // exception is caught below and reported as failure together with the
                            // items kept so far.
                            if(item.getsDC().toUpperCase().equals("N")){
                                result.add(item);
                            }
                        }
                        request_success = true;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    request_success = false;
                }finally {
                    requestCallback(callback, request_success, result);
                }
            }
        });
    }

    private static void requestCallback(final Callback callback, final boolean isSuccessful, final List<ScheduleItem> resultData){
        // Delivery happens on the main looper, and a null callback is skipped there rather than at
        // the call site.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    callback.result(isSuccessful, resultData);
                }
            }
        });
    }
}
