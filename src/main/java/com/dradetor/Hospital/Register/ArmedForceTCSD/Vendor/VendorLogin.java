/*
 * Vendor login screen: the phone and password buttons open an input dialog whose text is written
 * back onto the tapped button, and the login button reads those labels. The phone number is looked
 * up in a vendor map reloaded from file in onCreate. The helper's checkPassword is then called,
 * and its result arrives later through getMessageFromSubClass. A password success starts
 * updateToken, and a token success opens VendorFuncMenu with the vendor's ID and code. The
 * re-verify button empties the stored vendor data and pending items, then moves to VendorVerify.
 * Pause and stop send message 1001 to the service unless the go-to-next-page flag is set.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Vendor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.VendorPendingItem;
import com.dradetor.mobile.register.common.libary.data.VendorUserInfo;
import com.dradetor.mobile.register.common.libary.subfunction.VendorHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class VendorLogin extends CommonFunctionCallBackActivity implements
		GetInternetDataCallBack {

	private RelativeLayout viewBase;

	final Context context = this;

	private CommonFunction cf;

	private VendorHelper vendorHelper;

	/**
	 * Vendor record chosen by the entered phone number at login. The helper callbacks read its ID
	 * and code, so it must be set before checkPassword is called.
	 */
	private VendorUserInfo userInfo;

	/**
	 * Maps phone number to vendor record and is reloaded from file once in onCreate. An empty map
	 * blocks every login, and re-verification overwrites the file with an empty map.
	 */
	private HashMap<String, VendorUserInfo> userInfoHashMap;

	/**
	 * Shared by the login click and the helper callbacks: it is shown while checkPassword or
	 * updateToken runs and dismissed at the start of each callback message.
	 */
	private ProgressDialog progressDialog;

	@SuppressWarnings("unused")
	private final String TAG = this.getClass().getSimpleName() ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 拿掉title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 產生初始畫面
		setContentView(R.layout.vendor_login);

		// 宣告CommonFunction並檢查service

		cf = new CommonFunction(this.getClass().getSimpleName(), this, true,
				5017, 1100);
		cf.startLog(CommandList.FlurryID);
		cf.checkService();

		// 先取得基本畫面配置
		viewBase = (RelativeLayout) findViewById(R.id.viewBase);

		ImageButton returnIB = (ImageButton) findViewById(R.id.ret);
		returnIB.setOnClickListener(returnToLastPage);

		// 宣告 廠商系統處理物件
		vendorHelper = new VendorHelper(context);

		// 從檔案重新讀取廠商使用者資料HashMap
		userInfoHashMap = cf.reloadVendorUserInfo();

		ImageButton reVerifyIB = (ImageButton) findViewById(R.id.reVerifyIB);
		reVerifyIB.setOnClickListener(allButtonFunction);

		ImageButton loginIB = (ImageButton) findViewById(R.id.loginIB);
		loginIB.setOnClickListener(allButtonFunction);
	}

	/********************** 功能性按鈕監聽 **********************/

	private View.OnClickListener allButtonFunction = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// 取的Button的ID
			int id = v.getId();
			// Both action buttons share this listener, and the view id selects either the
			// reset-and-reverify path or the login path.
			switch (id) {
			case R.id.reVerifyIB: {
				new AlertDialog.Builder(context)
						.setTitle(getString(R.string.vendor_dialog_title))
						.setMessage("重新驗證會將所有資料刪除，是否確定執行此操作？")
						.setPositiveButton("確定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// 設定空的資料來刪除舊資料
										cf.writeVendorUserInfo(new HashMap<>());

										// 設定空的廠商處理項目資料來刪除舊資料
										VendorPendingItem
												.writeData(
														context,
														new ArrayList<VendorPendingItem>());

										// 進入重新驗證頁面
										startActivityForResult(new Intent()
												.setClass(context,
														VendorVerify.class),
												5017);
										// Finishing right after starting VendorVerify removes this
										// page from the back stack.
										finish();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show().setCanceledOnTouchOutside(false);
				return;
			}
			case R.id.loginIB: {
				Button phoneBtn = (Button) findViewById(R.id.phoneBtn);
				Button pwdBtn = (Button) findViewById(R.id.pwdBtn);

				String phoneNumber = phoneBtn.getText().toString();
				String pwd = pwdBtn.getText().toString();

				// 判斷電話號碼和密碼是否輸入
				if (phoneNumber.length() == 0) {
					cf.ShowAlertDialog(getString(R.string.vendor_dialog_title),
							"請輸入電話號碼", 0);
					return;
				}
				if (pwd.length() == 0) {
					cf.ShowAlertDialog(getString(R.string.vendor_dialog_title),
							"請輸入密碼", 0);
					return;
				}
				// The checks run in order (phone, password, stored map), and the first one that
				// fails shows its alert and stops, so the helper is never called with an empty
				// field.
				if (userInfoHashMap.size() == 0) {
					cf.ShowAlertDialog(getString(R.string.vendor_dialog_title),
							"無法取得廠商相關資料", 0);
					return;
				}

				// A phone number with no stored entry gets the same message as an empty map.
				if (userInfoHashMap.get(phoneNumber) != null) {
					userInfo = userInfoHashMap.get(phoneNumber);
				} else {
					cf.ShowAlertDialog(getString(R.string.vendor_dialog_title),
							"無法取得廠商相關資料", 0);
					return;
				}

				progressDialog = ProgressDialog.show(context,
						getString(R.string.vendor_dialog_title), "資料處理中，請稍後", true);
				progressDialog.setCanceledOnTouchOutside(false);
				// The result is not returned here; it comes back asynchronously as a message to
				// getMessageFromSubClass.
				vendorHelper.checkPassword(userInfo.getVendorID(),
						phoneNumber, pwd);
			}
			}
		}
	};

	// 點選電話或密碼輸入框的監聽
	@SuppressWarnings("deprecation")
	public void inputDataDialog(View v) {
		// Builds a one-field input dialog for the tapped button v. The button's own label holds
		// the entered value, and the login path reads it back from there.
		LayoutInflater li = LayoutInflater.from(context);
		View inputData = li.inflate(R.layout.datainputdialog, null);

		// 建立 AlertDialog用的Builder
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		// 資料輸入框綁定Builder
		alertDialogBuilder.setView(inputData);

		TextView showMessage = (TextView) inputData
				.findViewById(R.id.textView1);

		// 取得dialog資料輸入框
		final EditText userInput = (EditText) inputData
				.findViewById(R.id.editTextDialogUserInput);

		// 資料輸入內容過濾器物件
		new DigitsKeyListener(false, true);

		// 取的Button的ID
		int id = v.getId();
		// Phone input accepts numbers only and at most 10 characters. Password input keeps the
		// default input type with at most 6 characters. Any other id gets no filter and keeps the
		// layout's default prompt.
		switch (id) {
		case R.id.phoneBtn:
			showMessage.setText("   請輸入電話號碼   ");
			// 設定資料輸入框僅能輸入數字
			userInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

			// 設定與資料輸入內容過濾器物件
			userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					10) });
			break;
		case R.id.pwdBtn:
			showMessage.setText("   請輸入密碼   ");
			// 設定與資料輸入內容過濾器物件
			userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					6) });
			break;
		}

		// 設定dialog資料輸入框
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("確定",
						new DialogInterface.OnClickListener() {
							// OK copies the text even when it is empty, and an empty label later
							// makes login stop with the matching alert.
							public void onClick(DialogInterface dialog, int id) {
								// 取得輸入資料並寫入Button上
								((Button) v).setText(userInput.getText()
										.toString());
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// 產生AlertDialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// 顯示資料輸入框
		alertDialog.show();
	}

	// 返回上一頁
	private View.OnClickListener returnToLastPage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			returnSelectPage();
		}
	};

	@Override
	public void getMessageFromSubClass(int message) {
		// Any open progress dialog is closed first so no spinner outlives a result. Only the
		// check-password success case opens a new one, for the token step.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		switch (message) {
		// 密碼正確
		case VendorHelper.VendorHelperUpdateTokenFinish:
			// Final success step: the ID and code of the vendor picked at login are passed to
			// VendorFuncMenu, and this page finishes.
			Intent in = new Intent();
			in.putExtra("Vendor ID", this.userInfo.getVendorID());
			in.putExtra("Vendor Code", this.userInfo.getVendorCode());
			in.setClass(context, VendorFuncMenu.class);
			startActivityForResult(in, 5017);
			finish();
			break;
		// 密碼錯誤
		case VendorHelper.VendorHelperCheckPasswordFail:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cf.ShowAlertDialog(getString(R.string.vendor_dialog_title),
							"登入失敗，帳號或密碼有誤。", 0);
				}
			});
			break;
		// 更新token
		case VendorHelper.VendorHelperCheckPasswordFinish:
			// Second login step: updateToken is requested with the stored vendor ID and the phone
			// label. Its result returns as UpdateTokenFinish or UpdateTokenFail.
			final String phoneNumber = ((Button) findViewById(R.id.phoneBtn))
					.getText().toString();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog = ProgressDialog.show(context,
							getString(R.string.vendor_dialog_title), "資料處理中，請稍後",
							true);
					progressDialog.setCanceledOnTouchOutside(false);
				}
			});
			vendorHelper.updateToken(this.userInfo.getVendorID(), phoneNumber);
			break;
		// getInternetData傳回例外
		case VendorHelper.VendorHelperUpdateTokenFail:
		// A token failure and a network error share one alert message. The alerts in this switch
		// are posted through runOnUiThread, so they run on the UI thread whichever thread delivers
		// the message.
		case VendorHelper.VendorHelper_Fail_NetworkError:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cf.ShowAlertDialog(
							getString(R.string.vendor_dialog_title),
							"抱歉，取得資料時發生錯誤，可能是網路問題，請檢查網路設定或是稍候再試。", 0);
				}
			});
			break;
		case VendorHelper.VendorHelper_Fail_Unknown:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cf.ShowAlertDialog(getString(R.string.vendor_dialog_title),
							"抱歉，取得資料時發生錯誤。", 0);
				}
			});
			break;
		}

	}

	@Override
	public void getMessageFromSubClassByBundle(Bundle bundle) {
	}

	private void returnSelectPage() {
		finish();
	}

	/**
	 * Requires progressDialog to have been created by a login attempt, because the field is null
	 * until then.
	 */
	protected void cancel(boolean cancel) {
		progressDialog.dismiss();
		returnSelectPage();
	}

	@Override
	protected void onResume() {
		// 檢查服務狀態
		cf.checkService();
		super.onResume();
	}

	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		Intent in = new Intent();
		in.setClass(this, MainMenu.class);
		startActivity(in);
		// Setting the flag makes onPause and onStop skip sending 1001 to the service while moving
		// to MainMenu.
		if (cf != null) {
			cf.setGoToNextPage(true);
		}
		finish();
	}

	@Override
	protected void onPause() {
		// 1001 is sent only while the go-to-next-page flag is unset. onStop repeats the same
		// check, so both may send it when leaving.
		if (!cf.isGoToNextPage()) {
			cf.sendMessageToService(1001);
		}
		super.onPause();
	}

	@Override
	protected void onStop() {

		if (!cf.isGoToNextPage()) {
			cf.sendMessageToService(1001);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		cf.stopIntent();
		super.onDestroy();
	}

	// 按Home鍵或back鍵時關閉此頁
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
			returnSelectPage();
			// Home and Back finish the page, and the key then reaches the superclass as KEYCODE_0,
			// so it is not handled there as Home or Back.
			keyCode = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void callBackFunctionReturn() {
		super.callBackFunctionReturn();
		returnSelectPage();
	}
}
