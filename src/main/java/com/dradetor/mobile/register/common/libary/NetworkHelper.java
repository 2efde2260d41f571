/*
 * Builds OkHttp requests from TaskParams and runs them synchronously on one shared client, so
 * callers must already be on a background thread. Each public method sets the url and tag, chooses
 * a GET, form or JSON body, and hands the request to execute. execute reads the whole body and
 * wraps it with the status code in a TaskReturn. The TaskParams charset decides both how the form
 * is encoded and how the reply is decoded.
 */
package com.dradetor.mobile.register.common.libary;

import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking HTTP calls for the background tasks. Each call returns the status code and the body
 * decoded with the TaskParams charset; network failures throw IOException.
 * The String argument of get(TaskParams, String) and post(TaskParams, String, String) is passed
 * as "" by every caller, and nothing is sent for it.
 */
public class NetworkHelper {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client serves every call, so OkHttp can pool connections. Host names are resolved by
     * EngDNS rather than the system resolver.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .dns(new EngDNS())
            .build();

    public static TaskReturn get(TaskParams taskParams) throws IOException {
        Request request = new Request.Builder()
                .url(taskParams.getUrlString())
                .tag(taskParams.getTag())
                .get()
                .build();
        return execute(request, taskParams);
    }

    public static TaskReturn get(TaskParams taskParams, String extra) throws IOException {
        return get(taskParams);
    }

    /**
     * Sends getParams() as an application/x-www-form-urlencoded body. A null value is sent as "".
     */
    public static TaskReturn post(TaskParams taskParams) throws IOException {
        // The form charset also encodes field names and values; with "Big5", for example, each
        // value is percent-encoded from its Big5 bytes.
        FormBody.Builder formBuilder = new FormBody.Builder(getCharset(taskParams));
        for (Map.Entry<String, String> entry : taskParams.getParams().entrySet()) {
            formBuilder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request request = new Request.Builder()
                .url(taskParams.getUrlString())
                .tag(taskParams.getTag())
                .post(formBuilder.build())
                .build();
        return execute(request, taskParams);
    }

    public static TaskReturn post(TaskParams taskParams, String jsonString, String extra) throws IOException {
        Request request = new Request.Builder()
                .url(taskParams.getUrlString())
                .tag(taskParams.getTag())
                .post(RequestBody.create(jsonString, JSON))
                .build();
        return execute(request, taskParams);
    }

    private static TaskReturn execute(Request request, TaskParams taskParams) throws IOException {
        // Any status is returned, including 404 or 500; only transport failures throw.
        // try-with-resources closes the response after the body is read.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            String message = body == null ? "" : new String(body.bytes(), getCharset(taskParams));
            return new TaskReturn(response.code(), message);
        }
    }

    private static Charset getCharset(TaskParams taskParams) {
        String charsetString = taskParams.getCharsetString();
        if (charsetString == null || charsetString.length() == 0) {
            // A null or "" charset falls back to UTF-8. An unknown name makes Charset.forName
            // throw an unchecked exception, not IOException.
            return Charset.forName("UTF-8");
        }
        return Charset.forName(charsetString);
    }
}
