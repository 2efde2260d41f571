/*
 * Empty implementations of every CommonFunctionCallBack method on a FragmentActivity, so
 * subclasses override only what they need; unlike CommonFunctionCallBackActivity it adds no shared
 * application object, cover or touch filter.
 */
package com.dradetor.mobile.register.common.libary;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class CommonFunctionCallBackMapActivity  extends FragmentActivity
				implements CommonFunctionCallBack{


/**功能：實作所有會用到的CallBack method*/

	@Override
	public void callBackFunction(int tag) {
	}

	@Override
	public void callBackFunction(String msg) {
	}

	@Override
	public void callBackFunction(Bundle b) {
	}

	@Override
	public void callBackFunctionReturn() {
	}

	@Override
	public void callBackFunctionRestart() {
	}

	@Override
	public void callBackFunction(int type, String msg) {
	}

	@Override
	public void callBackFunctionNewsList(String result) {
	}
}
