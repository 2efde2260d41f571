/*
 * Fetches the list of BoardItem records from the booking host's boardsAPI and delivers it to a
 * callback on the Android main thread. getData starts a new thread that calls request. request
 * gets a token through GetToken with a fresh HospitalReqItem, then issues a GET whose path carries
 * that item's key, the token and the item's timestamp. The whole body is parsed as a JSON array,
 * and each outcome goes through requestCallback.
 */
package com.dradetor.mobile.register.common.libary.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.his.HISConst;
import com.dradetor.mobile.register.common.libary.his.data.BoardItem;
import com.dradetor.mobile.register.common.libary.his.data.HospitalReqItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GetBoards {
    public static void getData(Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(callback);
            }
        }).start();
    }

    /**
     * Public, so it can be called directly, which skips the new thread getData creates; the
     * network call then runs on whatever thread the GetToken callback uses.
     */
    public static void request(Callback callback) {
        final HospitalReqItem item = new HospitalReqItem();

        GetToken.getData(item, new GetToken.Callback() {
            @Override
            public void result(boolean successful, String token) {
                if (!successful) {
                    // Token failure gives a null list. A non-200 status or a parse error gives
                    // false with the empty list below.
                    requestCallback(callback, false, null);
                    return;
                }

                boolean requestSuccessful = false;
                List<BoardItem> resultDataList = new ArrayList<>();

                try {
                    String apiUrl = String.format(
                            Locale.TAIWAN,
                            "%s/boardsAPI/%s/%s/%s",
                            HISConst.getInstance().getBookingHostUrl(),
                            item.getEncKey(),
                            token,
                            item.getTimestamp());

                    TaskParams taskParams = new TaskParams();
                    taskParams.setUrlString(apiUrl);

                    Gson gson = new Gson();

                    // Uses the one-argument get, unlike the sibling GET requests, which pass an
                    // extra empty string.
                    TaskReturn taskReturn = NetworkHelper.get(taskParams);
                    if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // Parsed straight as an array of BoardItem; no quoted string is unwrapped
                        // first.
                        resultDataList = gson.fromJson(taskReturn.getResponseMessage(), new TypeToken<List<BoardItem>>(){}.getType());
                        requestSuccessful = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Reached on success and after any exception, so the callback is posted once
                    // per token result.
                    requestCallback(callback, requestSuccessful, resultDataList);
                }
            }
        });
    }

    private static void requestCallback(final Callback callback, final boolean successful, final List<BoardItem> resultData) {
        // The main looper handler lets the callback update UI directly; a null callback is
        // skipped.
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
        void result(boolean successful, List<BoardItem> resultData);
    }
}
