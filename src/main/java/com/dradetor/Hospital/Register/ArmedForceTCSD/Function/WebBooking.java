/*
 * Shows the web page whose address arrives in the intent inside a WebView with JavaScript enabled,
 * under a title chosen by the "extra_param" extra. A progress dialog covers the page until the
 * first load finishes, and a new one covers each backward navigation. The on-screen back button
 * and the back or home key step back through the WebView history and finish the activity only when
 * there is no history left. Cancelling a progress dialog dismisses it and performs the same back
 * step.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

public class WebBooking extends CommonFunctionCallBackActivity {
	final Context context = this;
	private CommonFunction cf;
	private WebView base;
	/**
	 * Replaced by a new dialog on each backward navigation; onPageFinished dismisses whichever one
	 * is current.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		cf = new CommonFunction(getClass().getSimpleName(), this, false, 9007,
				1100);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.webview);
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		TextView top_text = (TextView) findViewById(R.id.toptext1);
		int topImgArray[] = { R.mipmap.insidepages020000,
				R.mipmap.insidepages020001 };
		RelativeLayout topLay = (RelativeLayout) findViewById(R.id.top);
		topLay.setBackgroundResource(topImgArray[ApplicationShare
				.getCommonList().getSelectZone()]);
		ImageButton img_ret = (ImageButton) findViewById(R.id.ret);
		img_ret.setOnClickListener(returnToLastPage);
		cf.startLog(CommandList.FlurryID);
		cf.checkService();

		// Indeterminate and cancelable; cancelling runs cancel(), which dismisses the dialog and
		// goes back a page or closes.
		progressDialog = ProgressDialog.show(WebBooking.this, "", "載入中...",
				true, true, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
		// A touch outside the dialog does not cancel it, so only the back key does.
		progressDialog.setCanceledOnTouchOutside(false);

		Intent intent = this.getIntent();
		String targetUrl = intent.getStringExtra("Target Url String");
		String pageType = intent.getStringExtra("extra_param");
		// Calling equals on the constant also handles a missing extra; any value other than "aa"
		// or "bb" leaves the layout's title text unchanged.
		if ("aa".equals(pageType)) {
			headerLayout.setContentDescription("查停代診");
			top_text.setText("查停代診");
		} else if ("bb".equals(pageType)) {
			headerLayout.setContentDescription("新聞中心");
			top_text.setText("新聞中心");
		}
		base = (WebView) findViewById(R.id.base);
		base.getSettings().setJavaScriptEnabled(true);
		// Keeps navigation inside this WebView, so canGoBack later reflects the pages visited
		// here.
		base.setWebViewClient(new MyWebViewClient());
		base.loadUrl(targetUrl);

	}

	/**
	 * Dismisses the current dialog first, since returnSelectPage may show a new one.
	 */
	protected void cancel(boolean arg0) {
		progressDialog.dismiss();
		returnSelectPage();

	}

	@Override
	protected void onResume() {
		cf.checkService();
		super.onResume();
	}

	/**
	 * Closes the page directly, without calling the superclass version.
	 */
	@Override
	public void callBackFunctionRestart() {
		finish();
	}

	private View.OnClickListener returnToLastPage = new View.OnClickListener() {

		public void onClick(View arg0) {
			returnSelectPage();
		}
	};

	/**
	 * Example: after opening the start page and following one link, the first back goes back to
	 * the start page with a new dialog; the second back finds no history and finishes.
	 */
	private void returnSelectPage() {

		if (base.canGoBack()) {
			progressDialog = ProgressDialog.show(WebBooking.this, "", "載入中...",
					true, true, new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							cancel(true);
						}
					});
			progressDialog.setCanceledOnTouchOutside(false);
			base.goBack();
		} else
			finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		cf.stopIntent();
		super.onDestroy();
	}

	/**
	 * Back or home triggers the history step, then the key code becomes KEYCODE_0 so the
	 * superclass does not also finish the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load the link itself instead of passing it to
			// another app.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The dialog may already have been dismissed by a cancel or by an earlier finished
			// load, so it is only dismissed while still showing.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

	}
}
