/*
 * Activity that checks a vendor by a numeric ID and starts SMS verification for the mobile number
 * registered to that vendor. Tapping the SMS button reads the ID from a button tagged "1001",
 * shows a progress dialog and asks VendorHelper for the supplier record, whose outcome comes back
 * through getMessageFromSubClass. If the stored phone is valid, the user confirms it and a bundle
 * with flag 10002 goes to the service through CommonFunction. The service's reply arrives in
 * callBackFunction: 100021 opens VendorSMS, while 100022 and 100023 show errors. The shared
 * progressDialog field is dismissed at the start of every callback, and CommonFunction's
 * go-to-next-page flag decides whether onPause and onStop notify the service.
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
import com.dradetor.mobile.register.common.libary.data.VendorInfoDataItem;
import com.dradetor.mobile.register.common.libary.subfunction.VendorHelper;

public class VendorVerify extends CommonFunctionCallBackActivity implements
		GetInternetDataCallBack {

	/**
	 * Created in onCreate; the lifecycle overrides below dereference it without a null check, so
	 * it must be built before they run.
	 */
	private CommonFunction cf;
	private VendorHelper vendorHelper;
	/**
	 * Reused for both the supplier lookup and the SMS send, so it is reassigned per request and
	 * dismissed by each callback if still showing.
	 */
	private ProgressDialog progressDialog;

	final Context context = this;
	private RelativeLayout viewBase;
	private final String TAG = this.getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vendor_verify);
		// The 5015 passed here is also the request code used when VendorSMS is started.
		cf = new CommonFunction(this.getClass().getSimpleName(), this, true,
				5015, 1100);
		cf.startLog(CommandList.FlurryID);
		cf.checkService();
		vendorHelper = new VendorHelper(context);
		vendorHelper.tester();
		initialLayout();

	};

	/**
	 * The vendor ID field is not bound here; the click handler looks it up later by its tag "1001"
	 * inside viewBase.
	 */
	private void initialLayout() {
		viewBase = (RelativeLayout) findViewById(R.id.viewBase);
		ImageButton ret = (ImageButton) findViewById(R.id.ret);
		ret.setOnClickListener(returnToLastPage);
		ImageButton getSMSBtm = (ImageButton) findViewById(R.id.getSMSBtm);
		getSMSBtm.setOnClickListener(allButtonFunction);
	}

	// Function of all button
	private View.OnClickListener allButtonFunction = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.getSMSBtm) {
				// The ID lives in a Button's text, which inputDataDialog fills in.
				Button vendorID = (Button) viewBase.findViewWithTag("1001");
				// With an empty ID an alert is shown and no request is made.
				if (vendorID.getText().toString().length() == 0) {
					cf.ShowAlertDialog("簡訊驗證",
							"請輸入統一編號", 0);
					return;
				}
				// The dialog is cancelable; cancelling calls cancel(true), which dismisses it and
				// finishes the activity.
				progressDialog = ProgressDialog
						.show(context, "簡訊驗證",
								"取得登記行動電話號碼程序進行中，請稍候", true, true,
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface arg0) {
										cancel(true);
									}
								});
				// Touching outside will not cancel the dialog, so only the back key can.
				progressDialog.setCanceledOnTouchOutside(false);
				// The result arrives later through getMessageFromSubClass, not as a return value.
				vendorHelper.getSupplier(vendorID.getText().toString());
			}
		}
	};

	private View.OnClickListener returnToLastPage = new View.OnClickListener() {
		public void onClick(View v) {
			returnSelectPage();
		}
	};

	/**
	 * Only when v has the id vendorID does the prompt get its label, numeric keyboard and an
	 * 8-character limit; for example, typing a ninth digit is dropped. The positive button casts v
	 * to Button and copies the typed text into it, so v must be a Button.
	 */
	public void inputDataDialog(final View v) {

		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.datainputdialog, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		alertDialogBuilder.setView(promptsView);
		final TextView textView = (TextView) promptsView
				.findViewById(R.id.textView1);
		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.editTextDialogUserInput);
		DigitsKeyListener digitsKeyListener = new DigitsKeyListener(false, true);
		if (v.getId() == R.id.vendorID) {
			textView.setText("   請輸入統一編號   ");
			userInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(8);
			userInput.setFilters(filterArray);
		}
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						((Button) v).setText(userInput.getText().toString());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void getMessageFromSubClass(int msg) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		switch (msg) {
		case VendorHelper.VendorHelperGetSupplierFinish: {
			VendorInfoDataItem vendorInfoDataItem = vendorHelper
					.getInfoDataItem();
			final AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
			// The second phone field of the supplier record is treated as the registered mobile
			// number and must pass cf.isValidMSISDN before any SMS is requested.
			final String phone = vendorInfoDataItem.getPhone2();
			if (cf.isValidMSISDN(phone)) {
				final String FormatStr;
				FormatStr = "我們即將傳送內含六位數字的驗證簡訊到您所登記的手機 "
						+ phone
						+ " 。\n"
						+ "若電話不正確,請您致電醫院服務台更改登記電話後再進行認證，造成不便之處還請見諒。";
				MyAlertDialog.setTitle("驗證回覆");
				MyAlertDialog.setMessage(FormatStr);
				MyAlertDialog.setNeutralButton("號碼正確，請繼續",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming replaces the field with a new cancelable progress
								// dialog and sends flag 10002 plus the phone to the service; the
								// answer comes back in callBackFunction.
								progressDialog = ProgressDialog.show(context,
										"", "驗證簡訊傳送中...", true, true,
										new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(
													DialogInterface arg0) {
												cancel(true);
											}
										});
								progressDialog.setCanceledOnTouchOutside(false);
								Bundle bundle = new Bundle();
								bundle.putInt("Intent.Flag", 10002);
								bundle.putSerializable("phone for Patient",
										phone);
								cf.sendMessageToService(bundle);

							}
						});
				// A null listener means this button only closes the dialog and the activity stays
				// open.
				MyAlertDialog.setNegativeButton("我要取消", null);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MyAlertDialog.show();
					}
				});
			} else
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String FormatStr = "您所登記的手機 %s 格式不正確,為確保您個人隱私的安全，請您致電醫院服務台更改登記電話後再進行認證，造成不便之處還請見諒。";
						// The %s is replaced by the rejected phone, so the user sees which number
						// failed.
						String temp_str = String.format(FormatStr, phone);
						cf.ShowAlertDialog("驗證回覆", temp_str, 0);
					}
				});
			break;
		}
		// A network error and a failed supplier lookup share one message.
		case VendorHelper.VendorHelper_Fail_NetworkError:
		case VendorHelper.VendorHelperGetSupplierFail:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cf.ShowAlertDialog(
							getString(R.string.vendor_dialog_title),
							"抱歉，取得資料時發生錯誤，可能是網路問題，請檢查網路設定或是稍候再試。",
							0);
				}
			});
			break;
		case VendorHelper.VendorHelper_Fail_Unknown:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cf.ShowAlertDialog(
							getString(R.string.vendor_dialog_title),
							"抱歉，取得資料時發生錯誤。",
							0);
				}
			});
			break;
		case VendorHelper.VendorHelper_Fail_DataNotFound:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cf.ShowAlertDialog(
							getString(R.string.vendor_dialog_title),
							"沒有找到相關資料。",
							0);
				}
			});
			break;
		}
	}

	@Override
	public void callBackFunction(Bundle bundle) {
		super.callBackFunction(bundle);
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		switch (bundle.getInt("Intent.Flag")) {
		case 100021:
			VendorInfoDataItem vendorInfoDataItem = vendorHelper
					.getInfoDataItem();
			int timeLimited = bundle.getInt("time for sms check limited");
			int smsCheckCode = bundle.getInt("code for sms check");
			Intent intent = new Intent();
			intent.putExtra("Time Limited", timeLimited);
			intent.putExtra("Sms Check Code", smsCheckCode);
			intent.putExtra("Vendor Info Data", vendorInfoDataItem);
			intent.setClass(context, VendorSMS.class);
			startActivityForResult(intent, 5015);
			finish();
			break;
		}
	}

	@Override
	public void callBackFunction(int err) {
		super.callBackFunction(err);
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		switch (err) {
		case 100022:
			cf.ShowAlertDialog("驗證錯誤", "目前無法發送驗證簡訊，可能是網路問題，請稍候再試。", 0);
			break;
		case 100023:
			cf.ShowAlertDialog("驗證錯誤", "發生不明錯誤以致於目前無法完成驗證，請稍候再試。", 0);
			break;
		}
	}

	private void returnSelectPage() {
		finish();
	}

	/**
	 * Used by both progress dialogs' cancel listeners, so cancelling either one leaves this
	 * screen.
	 */
	protected void cancel(boolean result) {
		progressDialog.dismiss();
		returnSelectPage();
	}

	@Override
	protected void onResume() {
		// The service is checked again whenever the activity comes to the front, not only in
		// onCreate.
		cf.checkService();
		super.onResume();
	}

	@Override
	public void getMessageFromSubClassByBundle(Bundle bundle) {
	}

	@Override
	public void callBackFunctionRestart() {
		// Setting the go-to-next-page flag before finish() makes onPause and onStop skip their
		// 1001 message while moving to MainMenu.
		super.callBackFunctionRestart();
		Intent intent = new Intent();
		intent.setClass(this, MainMenu.class);
		startActivity(intent);
		if (cf != null)
			cf.setGoToNextPage(true);
		finish();
	}

	@Override
	protected void onPause() {
		// Message 1001 goes to the service unless a move to another page was flagged; onStop
		// repeats the same check, so both can send it.
		if (!cf.isGoToNextPage())
			cf.sendMessageToService(1001);
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (!cf.isGoToNextPage())
			cf.sendMessageToService(1001);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Runs on every destroy, whether the activity was left by finish() or by the system.
		cf.stopIntent();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, and home where it is delivered, finish this screen.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			returnSelectPage();
			// pass a neutral key on so the default back/home handling is skipped
			keyCode = KeyEvent.KEYCODE_0;
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void callBackFunctionReturn() {
		// A return request from the base class finishes this screen the same way the back button
		// does.
		super.callBackFunctionReturn();
		returnSelectPage();
	}
}
