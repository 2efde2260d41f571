/*
 * Shows the privacy disclaimer and the identity check, then moves on to MainMenu. On create it
 * unpacks the bundled doctor, drug and BC data files into app storage when they are missing. It
 * then branches on the "Is firsh start up" extra: a first start launches HospitalServices and
 * shows the privacy layout unless the "privacy" preference is "1", while a later visit shows a
 * layout with a return button. Buttons are dispatched by numeric view tags. The 1011 button
 * validates the entered ID, birthday and password, fills newUserInfo and calls AuthPatient. A
 * successful check writes the user info through cf and stores the show-next-time answer in
 * "privacy".
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.register.common.libary.AFTCServices.HospitalServices;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.UserInfo;
import com.dradetor.mobile.register.common.libary.his.data.AuthPatientItem;
import com.dradetor.mobile.register.common.libary.his.data.RegPatientItem;
import com.dradetor.mobile.register.common.libary.his.request.AuthPatient;
import com.dradetor.mobile.register.common.libary.subfunction.InputHelper;
import com.dradetor.mobile.register.common.libary.subfunction.UnzipAssets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PrivacyPage extends CommonFunctionCallBackActivity {
	/**
	 * Holds the text typed in the 1005 dialog; the button itself only shows a placeholder, so this
	 * field is what gets saved.
	 */
	private String password;
	/**
	 * Root layout used to look up the tagged buttons 1001, 1002 and 1005 when 1011 is pressed.
	 */
	private RelativeLayout base;
	private CommonFunction cf;
	/**
	 * Birthday chosen by the picker; its fields are copied into newUserInfo, with the year
	 * converted to the ROC calendar.
	 */
	private Calendar birthday;
	/**
	 * Decides which layout is shown and whether Back moves on to MainMenu.
	 */
	private boolean isFirst;
	/**
	 * Profile reloaded from cf at start, filled from the form, and written back only after a
	 * successful auth.
	 */
	private UserInfo newUserInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setStatusBarColor(Color.argb(255, 6, 93, 47));

		checkDoctorFile();
		checkDrugsFile();
		checkBCFile();


		// A missing extra counts as a first start, because the default is true.
		isFirst = getIntent().getBooleanExtra("Is firsh start up", true);

		if (isFirst) {
			Intent HospitalServices_Intent = new Intent(context, HospitalServices.class);
			context.startService(HospitalServices_Intent);
			
			// Both branches create cf, because onResume, onPause and onDestroy call it
			// unconditionally.
			cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2001, 1100);
			cf.startLog(CommandList.FlurryID);

			newUserInfo = cf.reloadUserInfo();

			SharedPreferences common = context.getSharedPreferences("common", MODE_PRIVATE);
			// Any value other than "1", including the unset default "0", shows the page; "1" is
			// stored when the user picks "不再顯示".
			if (!common.getString("privacy", "0").equals("1")) {
				setContentView(R.layout.privacypage);
				base = (RelativeLayout) findViewById(R.id.base);
			} else {
				setContentView(R.layout.main_image);
				// With the page already accepted, the splash layout is shown only briefly before
				// moving straight on to MainMenu.
				gotoNextPage();
			}

		} else {
			cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2001, 1100);
			cf.startLog(CommandList.FlurryID);

			newUserInfo = cf.reloadUserInfo();

			setContentView(R.layout.main_not_startup);
			Button ret = (Button) findViewById(R.id.ret);
			ret.setOnClickListener(returnToLastPage);

			base = (RelativeLayout) findViewById(R.id.base);
		}

		// The default birthday is exactly 40 years before today, and it stays that way until
		// getBirthday parses a chosen date.
		birthday = Calendar.getInstance();
		birthday.setTime(new Date());
		birthday.add(Calendar.YEAR, -40);

	}

	@Override
	protected void onResume() {
		cf.nslog("on resume");
		cf.checkService();
		super.onResume();
	}

	@Override
	protected void onPause() {
		cf.sendMessageToService(1001);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		cf.stopIntent();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home are swapped for another key code so the superclass does not act on them
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			// Outside the first start, Back or Home moves on to MainMenu; on the first start only
			// the key swap below happens.
			if (!isFirst) {
				gotoNextPage();
			}
			keyCode = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);

	}

	public void inputDataDialog(final View view_in) {

		LayoutInflater li = LayoutInflater.from(context);
		final View promptsView = li.inflate(R.layout.datainputdialog, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		alertDialogBuilder.setView(promptsView);

		final TextView textView = (TextView) promptsView.findViewById(R.id.textView1);
		final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

		DigitsKeyListener dkl = new DigitsKeyListener(false, false);

		// Tag 1001 is the ID number button, 1005 the password button
		switch (Integer.parseInt(view_in.getTag().toString())) {
			case 1001:
				textView.setText("   請輸入身分證號字號   ");
				// If any character in the inserted chunk is not a letter or digit, returning ""
				// drops the whole chunk, while null accepts it unchanged; pasting "A12-3"
				// therefore inserts nothing.
				InputFilter alphaNumericFilter = new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
						for (int i = start; i < end; i++) {
							if (!Character.isLetterOrDigit(source.charAt(i))) {
								return "";
							}
						}
						return null;

					}
				};
				// The 10-character cap matches the exact-length check made when 1011 is pressed.
				userInput.setFilters(new InputFilter[] {
						new InputFilter.LengthFilter(10), alphaNumericFilter
				});
				break;
			case 1005:
				textView.setText("   請輸入帳號驗證密碼   ");
				// The password is capped at 6 characters and has no character filter.
				userInput.setFilters(new InputFilter[] {
						new InputFilter.LengthFilter(6)
				});
				break;
		}

		alertDialogBuilder.setCancelable(false).setPositiveButton("確定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// The view passed in must be a Button, because its text carries the entered value.
				Button btn = (Button) view_in;
				String st = userInput.getText().toString();
				switch (Integer.parseInt(view_in.getTag().toString())) {
					case 1001:
						// An invalid number clears the button text, so a later 1011 press fails
						// the length check and shows the ID error.
						if (!cf.isValidIDorRCNumber(st)) {
							btn.setText("");
							Toast.makeText(context, "必須輸入身分證字號或是居留證號", Toast.LENGTH_SHORT).show();
							break;
						}
						btn.setText(userInput.getText().toString().toUpperCase());
						btn.setContentDescription(userInput.getText().toString().toUpperCase());
						btn.setTextColor(Color.BLACK);
						break;
					case 1005:
						password =  userInput.getText().toString();
						// Empty input clears the button, and an empty password button later leads
						// 1011 to askForInputPassword.
						btn.setText(password.length() > 0 ? "已設定密碼為:xxxx" : "");
						btn.setTextColor(Color.BLACK);
						break;
					default:
						btn.setText(userInput.getText().toString().toUpperCase());
				}

			}

		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		final AlertDialog alertDialog = alertDialogBuilder.create();
		// Forces the soft keyboard to appear as soon as the input field gets focus.
		userInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus)
					alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});

		alertDialog.show();
	}

	private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gotoNextPage();
		}
	};

	public void allFunctionkButtonlistener(final View view_in) {
		String check;
		switch (Integer.parseInt(view_in.getTag().toString())) {
			case 1011:
				// check holds the first validation message found; it stays empty while every field
				// passes. The ID button must show exactly 10 characters.
				check = ((Button) base.findViewWithTag("1001")).getText().length() != 10 ? "身分證不正確，請再確認一次" : "";
				if (check.length() == 0) {

					newUserInfo.setUserID(((Button) base.findViewWithTag("1001")).getText().toString().toUpperCase());
					check = TextUtils.isEmpty(((Button) base.findViewWithTag("1002")).getText().toString()) ? "請選擇生日" : "";

					if (check.length() == 0) {
						// Birthday year is stored in the ROC calendar
						newUserInfo.setBirthday_Year(birthday.get(Calendar.YEAR) - 1911);
						// Calendar months are zero-based, hence +1; for example 1985-03-07 is
						// stored as year 74, month 3, day 7.
						newUserInfo.setBirthday_Month(birthday.get(Calendar.MONTH) + 1);
						newUserInfo.setBirthday_Day(birthday.get(Calendar.DAY_OF_MONTH));

					}
				}

				if (check.length() > 0) {
					CommonFunction.showAlertDialog(context, "驗證錯誤", check);
					return;
				}

				Button passwordButton = (Button) base.findViewWithTag("1005");
				// An empty password button triggers a reminder. Otherwise the password entered in
				// the dialog is used; the button only shows that one is set.
				if (passwordButton.getText().toString().length() == 0) {
					askForInputPassword();
				} else {
					newUserInfo.setPassword(password);
					startCheckUserInfo();
				}

				break;
			case 1006:
				// Tag 1006 replaces the first privacy panel with the second.
				RelativeLayout privaceView = (RelativeLayout) findViewById(R.id.privaceView);
				RelativeLayout privaceView02 = (RelativeLayout) findViewById(R.id.privaceView02);
				privaceView.setVisibility(View.GONE);
				privaceView02.setVisibility(View.VISIBLE);

				break;
			case 1007:
				showNotSureMessage();
				break;
			case 1012:
				showThisPageNextTime();
				break;

			default:
				cf.nslog(String.valueOf(Integer.parseInt(view_in.getTag().toString())));
				break;
		}
	}


	public void getBirthday(final View view_in) {
		// The callback sets the button to showtext and parses ChristianBirthdate as yyyyMMdd. If
		// parsing fails, birthday keeps its earlier value even though the button shows the new
		// text.
		InputHelper.getBirthdayTW(context, (Button) view_in, new InputHelper.BirthdayTWCallback() {
			@Override
			public void inputCompletion(String ChristianBirthdate, String startBirthdate, String endBirthdate, String showtext) {
				((Button) view_in).setText(showtext);
				((Button) view_in).setContentDescription("");
				SimpleDateFormat dt = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
				try {
					Date date = dt.parse(ChristianBirthdate);
					birthday.setTime(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void startCheckUserInfo() {
		// The cover stays up while the request runs, and the callback hides it on every outcome.
		showCover("驗證", "等待驗證使用者資訊");
		RegPatientItem tmpPatientItem = new RegPatientItem();
		tmpPatientItem.setIDno(newUserInfo.getUserID());
		// Converts the stored ROC year back for the request, for example 74, 3, 7 becomes
		// "1985-03-07".
		tmpPatientItem.setBirth(String.format(Locale.TAIWAN, "%d-%02d-%02d", newUserInfo.getBirthday_Year() + 1911, newUserInfo.getBirthday_Month(), newUserInfo.getBirthday_Day()));
		AuthPatient.auth(tmpPatientItem, new AuthPatient.Callback() {
			@Override
			public void result(boolean haveResult, AuthPatientItem authPatientItem) {
				if (haveResult) {
					if (authPatientItem.getMsgId().equals("0")) {
						// Only the first and last characters of the name are kept
						String ptName = authPatientItem.getPtName();
						// For example "王小明" becomes "王◎明"; a one-character name repeats itself, so
						// "王" becomes "王◎王".
						String userName = String.format("%s◎%s", ptName.charAt(0), ptName.substring(ptName.length() - 1));
						newUserInfo.setUserName(userName);
						// A password entered in the dialog is kept and marks the profile as having
						// one.
						if (password != null && password.length() > 0) {
							newUserInfo.setPassword(password);
							newUserInfo.setHavePassword(true);
						}

						// The profile is marked legal and saved only when msgId is "0".
						newUserInfo.setLegal(true);
						cf.writeUserInfo(newUserInfo);
						askForShowThisPageNextTime();
					} else
						CommonFunction.showAlertDialog(context, "", authPatientItem.getCmsg());
				} else
					CommonFunction.showAlertDialog(context, "", "網路錯誤，請稍後再試。");
				hideCover();
			}
		});
	}

	/**
	 * The "設定" button has no listener, so it only closes the reminder and lets the user fill in a
	 * password. "不需要" clears havePassword and continues the check without a password.
	 */
	private void askForInputPassword() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("再次提醒");
		builder.setMessage("設定密碼可以讓您的資訊受到較佳的保護，請問要設定嗎？");

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					newUserInfo.setHavePassword(false);
				}

				startCheckUserInfo();
			}
		};
		builder.setNeutralButton("設定", null);
		builder.setNegativeButton("不需要", listener);

		builder.show();
	}

	/**
	 * "再次顯示" (negative) stores "0", so the page appears on the next launch; "不再顯示" stores "1", so
	 * onCreate skips ahead. Both answers then go on to MainMenu.
	 */
	private void askForShowThisPageNextTime() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("再次提醒");
		builder.setMessage(String.format("%s 您好，歡迎使用本系統\n請問下次開啟App時是否還要顯示本頁？", newUserInfo.getUserName()));

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences settings = context.getSharedPreferences("common", MODE_PRIVATE);
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					settings.edit().putString("privacy", "0").apply();
				} else {
					settings.edit().putString("privacy", "1").apply();
				}
				gotoNextPage();
			}
		};
		builder.setNeutralButton("不再顯示", listener);
		builder.setNegativeButton("再次顯示", listener);

		builder.show();
	}

	/**
	 * Same choice as askForShowThisPageNextTime but without the greeting; it is reached through
	 * tag 1012.
	 */
	private void showThisPageNextTime() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("再次提醒");
		builder.setMessage("下次是否還需要顯示本設定頁?");

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences settings = context.getSharedPreferences("common", MODE_PRIVATE);
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					settings.edit().putString("privacy", "0").apply();
				} else {
					settings.edit().putString("privacy", "1").apply();
				}
				gotoNextPage();
			}
		};
		builder.setNeutralButton("不再顯示", listener);
		builder.setNegativeButton("再次顯示", listener);

		builder.show();
	}

	private void showNotSureMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("請注意");
		builder.setMessage("很抱歉，若是不同意本院的免責聲明將無法使用本App。請關閉App或是選擇同意");
			// Its only button just closes the message, leaving the user on the disclaimer.
			builder.setNeutralButton("我再看一下免責聲明", null);

		builder.show();
	}

	/**
	 * Finishing keeps this page off the back stack once MainMenu is shown.
	 */
	private void gotoNextPage() {
		Intent intent = new Intent();
		intent.setClass(this, MainMenu.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Each archive is extracted into the files directory only when its marker memo.txt is absent,
	 * so extraction normally happens once. An IOException is only logged.
	 */
	private void checkDoctorFile() {
		String filename_unzip =context.getFilesDir() + "/doctor/memo.txt";
		File tmpfile = new File(filename_unzip);
		if (!tmpfile.exists()) {
			try {
				UnzipAssets.unZip(context, "doctor.zip", context.getFilesDir().toString(), true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		filename_unzip =context.getFilesDir() + "/zqdoctor/memo.txt";
		tmpfile = new File(filename_unzip);
		if (!tmpfile.exists()) {
			try {
				UnzipAssets.unZip(context, "zqdoctor.zip", context.getFilesDir().toString(), true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * drugs.txt is copied as a plain asset rather than unzipped, and the drugs directory is
	 * created first if it does not exist.
	 */
	private void checkDrugsFile() {
		String filename_unzip = context.getFilesDir() + "/drugs/drugs.txt";
		File tmpfile = new File(filename_unzip);
		if (!tmpfile.exists()) {
			try {
				File drugs = new File(context.getFilesDir() + "/drugs");
				if(!drugs.isDirectory())
					drugs.mkdir();
				InputStream in = getResources().getAssets().open("drugs.txt");
				File file = new File(context.getFilesDir(), "/drugs/drugs.txt");
				OutputStream out = new FileOutputStream(file);

				copyFile(in, out);
				// Both streams are closed here only after the copy finishes without an exception.
				out.close();
				in.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void checkBCFile() {
		String filename_unzip =context.getFilesDir() + "/bc/bc.txt";
		File tmpfile = new File(filename_unzip);
		if (!tmpfile.exists()) {
			try {
				UnzipAssets.unZip(context, "bc.zip", context.getFilesDir().toString(), true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies in 2048-byte chunks until read returns -1, writing only the count actually read;
	 * closing the streams is left to the caller.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[2048];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

}
