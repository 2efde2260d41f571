package com.dradetor.mobile.register.common.libary.data;

import java.util.HashMap;

/**
 * Request settings for NetworkHelper. params starts as an empty map, so callers can put form
 * fields straight into getParams().
 */
public class TaskParams {
    private String urlString;
    private int tag;
    private String charsetString = "UTF-8";
    private HashMap<String, String> params = new HashMap<>();

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getCharsetString() {
        return charsetString;
    }

    public void setCharsetString(String charsetString) {
        this.charsetString = charsetString;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }
}
