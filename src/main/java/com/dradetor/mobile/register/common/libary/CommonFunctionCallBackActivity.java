/*
 * Base activity that gives subclasses empty implementations of every CommonFunctionCallBack
 * method, so each subclass overrides only the callbacks it uses. It also provides the shared
 * ApplicationShare, a progress cover and a touch filter. share is assigned in onCreate and is null
 * before then.
 */
package com.dradetor.mobile.register.common.libary;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class CommonFunctionCallBackActivity extends AppCompatActivity
		implements CommonFunctionCallBack {
	protected final Context context = this; //set Activity as context

	protected ApplicationShare share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fails with ClassCastException unless the application class is ApplicationShare.
		share = (ApplicationShare)getApplication();
	}

	@Override
	public void callBackFunction(int returnInt) {
	}

	@Override
	public void callBackFunction(String returnMsg) {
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
	public void callBackFunction(int type, String returnMsg) {
	}

	@Override
	public void callBackFunctionNewsList(String returnMsg) {
	}

	private ProgressDialog parentProgressDialog;

	protected void showCover(String title,String msg){
		// Closing any earlier cover first keeps at most one dialog open through this field; the
		// cover can be cancelled with back but not by an outside touch.
		hideCover();
		parentProgressDialog = ProgressDialog.show(context, title, msg, true, true);
		parentProgressDialog.setCanceledOnTouchOutside(false);
	}

	protected void hideCover(){
		if(parentProgressDialog!=null && parentProgressDialog.isShowing()){
			parentProgressDialog.dismiss();
			parentProgressDialog = null;
		}
	}

	public void getMessageFromSubClass(int i) {
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		int flags = event.getFlags();
		// Touches that arrive while another window obscures this one are consumed, logged and
		// never dispatched to the views.
		if((flags & MotionEvent.FLAG_WINDOW_IS_OBSCURED)!= 0) {
			Log.w("UnitySecurity", "觸控事件被遮罩，可能是覆蓋攻擊！");
			Toast.makeText(this, "檢測到覆蓋攻擊！", Toast.LENGTH_SHORT).show();
			return true; // 攔截事件
		}
		return super.dispatchTouchEvent(event);
	}
}
