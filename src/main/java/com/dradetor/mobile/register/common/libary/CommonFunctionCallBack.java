/*
 * Callbacks a host screen implements so CommonFunction can forward service replies, restart
 * requests and dialog confirmations to it.
 */
package com.dradetor.mobile.register.common.libary;

import android.os.Bundle;

public interface CommonFunctionCallBack {
    public void callBackFunctionRestart();
    public void callBackFunction(int flag);
    public void callBackFunction(String message);
    public void callBackFunctionNewsList(String LisString);
    public void callBackFunction(Bundle getData);
    public void callBackFunction(int flag, String title);
    public void callBackFunctionReturn();
}
