/*
 * Shows an information page with the app's version name, a button that opens a fixed social-media
 * address through a VIEW intent, and a back button. The back button and the back or home key
 * finish the activity, while callBackFunctionRestart opens MainMenu before finishing. Lifecycle
 * callbacks forward to the CommonFunction instance created in onCreate, so it exists before
 * onStart, onResume and onPause call it.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Function;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

public class info extends CommonFunctionCallBackActivity {

	private CommonFunction cf;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView adds content, or Android
		// throws at this call.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 拿掉標題列

		super.onCreate(savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		this.setContentView(R.layout.info);

		int topImgArray[] = { R.mipmap.insidepages020000,
				R.mipmap.insidepages020001 };
		RelativeLayout topLay = (RelativeLayout) findViewById(R.id.top);
		// getSelectZone indexes a two-element array, so it must return 0 or 1.
		topLay.setBackgroundResource(topImgArray[ApplicationShare
				.getCommonList().getSelectZone()]);
		cf = new CommonFunction(getClass().getSimpleName(), this, false, 2002,
				1100);

		Button btnTop = (Button) findViewById(R.id.infoBtm);
		btnTop.setOnClickListener(gototFacebook);

		ImageButton quit = (ImageButton) findViewById(R.id.ret);
		quit.setOnClickListener(returnToLastPage);

		try {
			// If the package lookup fails, the stack trace is printed and the version text keeps
			// its layout value.
			String verName = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
			TextView versionTextView = (TextView) findViewById(R.id.verText);
			versionTextView.setText("Ver:" + verName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		cf.startLog(CommandList.FlurryID);
	}

	/**
	 * Message 1001 is sent here only when the go-to-next-page flag is set; onPause sends it
	 * unconditionally.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (cf.isGoToNextPage()) {
			cf.sendMessageToService(1001);

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		cf.checkService();
	}

	@Override
	protected void onPause() {

		cf.sendMessageToService(1001);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cf.stopIntent();
	}

	/*
	 * EventHandler
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back or home finishes the page, and the key code becomes KEYCODE_0 so the superclass
		// does not handle the same back press again.
		boolean ifInterruptKey = false;
		// Handle the back and home buttons
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_HOME)) {
			ifInterruptKey = true;
			returnSelectPage();
		}
		if (ifInterruptKey) {
			keyCode = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener returnToLastPage = new View.OnClickListener() {

		public void onClick(View arg0) {
			returnSelectPage();
		}
	};

	private View.OnClickListener gototFacebook = new View.OnClickListener() {
		public void onClick(View arg0) {
			// The fixed address is handed to whatever app handles VIEW for it, outside this
			// activity.
			Intent intent = new Intent("android.intent.action.VIEW",
					Uri.parse("http://social.example/mobileapp"));
			startActivity(intent);
		}
	};

	/*
	 * SubFunction
	 */
	public void getDataFromcf() {
		cf.nslog("Get it");
	}

	private void returnSelectPage() {
		finish();
	}

	/**
	 * After the base restart handling, MainMenu is started, the next-page flag is set when the
	 * CommonFunction instance exists, and this page finishes.
	 */
	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();

		Intent intent = new Intent();
		intent.setClass(this, MainMenu.class);
		startActivity(intent);
		if (cf != null)
			cf.setGoToNextPage(true);
		finish();
	}

}
