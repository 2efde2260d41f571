package com.dradetor.mobile.register.common.libary.data;

/**
 * HTTP status code and body text of one NetworkHelper call. The body is "" rather than null when
 * the server sends nothing.
 */
public class TaskReturn {
    private int responseCode;
    private String responseMessage = "";

    public TaskReturn() {

    }

    public TaskReturn(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
