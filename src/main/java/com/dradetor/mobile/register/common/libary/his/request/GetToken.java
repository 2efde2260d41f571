/*
 * Requests a dynamic token for a HospitalReqItem from the booking host on a new thread and reports
 * it through a callback. On success it also calls reqItem.refresh with the token's start time.
 * Callers that share reqItem, as GetInformation and GetSchedule do, therefore see updated request
 * values by the time the callback fires. The callback runs on this worker thread, not on the main
 * thread.
 */
package com.dradetor.mobile.register.common.libary.his.request;

import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.his.HISConst;
import com.dradetor.mobile.register.common.libary.his.data.HISTokenItem;
import com.dradetor.mobile.register.common.libary.his.data.HospitalReqItem;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONArray;

public class GetToken {
    public interface Callback {
        void result(boolean isSuccess, String token);
    }

    public static void getData(final HospitalReqItem reqItem, final Callback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(reqItem, callback);
            }
        }).start();
    }

    private static void request(HospitalReqItem reqItem, Callback callback){
        HISTokenItem result = new HISTokenItem();
        boolean isSuccess = false;
        try{
            String url = String.format(Locale.TAIWAN, "%s/TokenAPI/%s", HISConst.getInstance().getBookingHostUrl(), reqItem.getKey());
            TaskParams params = new TaskParams();
            params.setUrlString(url);
            TaskReturn taskReturn = NetworkHelper.get(params);
            if(taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK){
                // The body arrives as a JSON string that wraps an escaped array. Unescaping the
                // quotes and dropping the quotes around the brackets turns "[{\"a\":1}]" into
                // [{"a":1}], which JSONArray can parse.
                String data = taskReturn.getResponseMessage().replace("\\\"", "\"");
                data = data.replace("\"[", "[");
                data = data.replace("]\"", "]");
                JSONArray jsonArray = new JSONArray(data);
                // Only the first array element is used; getString renders that object back to JSON
                // text for Gson.
                data = jsonArray.getString(0);
                Gson gson = new Gson();
                HISTokenItem tokenItem = gson.fromJson(data, HISTokenItem.class);
                result = tokenItem;
                // Removes dashes, the T separator and colons, so a start time shaped like
                // YYYY-MM-DDThh:mm:ss becomes YYYYMMDDhhmmss before refresh.
                reqItem.refresh(tokenItem.getStartTime().toUpperCase().replace("-", "").replace("T", "").replace(":",""));
                isSuccess = true;
            }
        }catch (Exception e){
            e.printStackTrace();
            isSuccess = false;
        }finally {
            // If refresh or the start-time handling throws after result was assigned, the callback
            // still gets the parsed token, but with isSuccess false.
            if(callback != null){
                callback.result(isSuccess, result.getDynamicToken());
            }
        }
    }
}
