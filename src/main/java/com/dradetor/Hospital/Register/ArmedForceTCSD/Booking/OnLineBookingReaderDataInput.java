/*
 * Collects a patient ID number and a birthday, queries the online bookings made for that patient,
 * and then either adds the results to the reminder list or opens the booking list screen.
 * `onCreate` can prefill both fields from the stored user info through `askUserName`,
 * `askForPassword` and `initUserInfo`. Otherwise `inputDataDialog` and `getBirthday` fill the
 * buttons tagged "1001" and "1002". `allFunctionkButtonlistener` validates those buttons, copies
 * them into `newUserInfo`, builds a `RegPatientItem` and calls `queryBooking`, whose callback
 * passes the results to `successFlow`. The `birthday` Calendar is written by `getBirthday` and
 * `initUserInfo` and read only at submit time.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Booking;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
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

import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Remind.RemindHelper;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.data.UserInfo;
import com.dradetor.mobile.register.common.libary.his.data.RegPatientItem;
import com.dradetor.mobile.register.common.libary.his.data.RegQueryBookingItem;
import com.dradetor.mobile.register.common.libary.his.request.BookingTool;
import com.dradetor.mobile.register.common.libary.subfunction.InputHelper;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen for the booking query; `isFromRemind` decides whether found bookings go to the reminder
 * list or to a new `OnLineBookingList` screen.
 */
public class OnLineBookingReaderDataInput extends CommonFunctionCallBackActivity {

	private RelativeLayout base;
	private CommonFunction cf;
	public static final String IS_FROM_REMIND = "is from remind";
	private RemindHelper remindHelper;
	private boolean isFromRemind;
	private UserInfo newUserInfo;
	/**
	 * Holds the chosen birthday as a Gregorian date; only this Calendar, not the birthday button's
	 * text, supplies the year, month and day that are submitted.
	 */
	private Calendar birthday;


	@Override	protected void onStart() {
		super.onStart();
		cf.startLog(com.dradetor.mobile.register.common.libary.CommandList.FlurryID);
	}
	@Override	protected void onStop() {
		super.onStop();
	}
	@Override	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onlinebookingreaderdatainput);          
		cf = new CommonFunction(this.getClass().getSimpleName(),this,false,2014, 1100);
		
		int [] viewBackgroundID = {
				R.mipmap.insidepages020000,
				R.mipmap.insidepages020001,
		};
		
		RelativeLayout top = (RelativeLayout)findViewById(R.id.top);
		// The array has two entries, so the selected zone must be 0 or 1; any other value throws
		// `ArrayIndexOutOfBoundsException` here.
		top.setBackgroundResource(viewBackgroundID[ApplicationShare.getCommonList().getSelectZone()]);	

		
		base = (RelativeLayout)this.findViewById(R.id.base);
		isFromRemind = this.getIntent().getBooleanExtra(IS_FROM_REMIND, false);

		SharedPreferences plst = context.getSharedPreferences("RemindPlst", MODE_PRIVATE);
		// When no token is stored, the literal text "null" is passed on to `RemindHelper`, not a
		// null reference.
		String token = plst.getString("token", "null");
		remindHelper	=new RemindHelper(token,context,"RemindPlst");
		newUserInfo = cf.reloadUserInfo();
		// The prefill prompt appears only for stored info that passes `isLegal`; otherwise both
		// fields start empty.
		if(newUserInfo.isLegal()){
			askUserName(newUserInfo.getUserName());
		}

		// default to 40 years before today until a birthday is chosen
		birthday = Calendar.getInstance();
		birthday.setTime(new Date());
		birthday.add(Calendar.YEAR, -40);
	}

	@Override	protected void onResume() {
		super.onResume();
		cf.checkService();
	}
	@Override	protected void onPause() {
		// The message goes out before `super.onPause()`, so it is sent while the activity is still
		// in its resumed state.
		cf.sendMessageToService(1001);
		super.onPause();
	}	
	@Override	protected void onDestroy() {
		super.onDestroy();
		cf.stopIntent();
	}    
	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		returnSelectPage();
	}    

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on the result code, not the request code, so result 1904 closes this
		// screen whatever activity returned it.
		switch(resultCode){
		case 1904:
			returnSelectPage();
			break;			
		}
	}

	@Override	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode==KeyEvent.KEYCODE_BACK)||(keyCode==KeyEvent.KEYCODE_HOME)){
			returnSelectPage();
			// After finishing, the key code is swapped for `KEYCODE_0`, so the superclass does not
			// also treat this as a back or home press.
			keyCode=KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void returnSelectPage() {
		this.finish();
	}


	public void inputDataDialog(final View view) {

		final LayoutInflater linflater = LayoutInflater.from(context);
		final View DataInputDialog = linflater.inflate(R.layout.datainputdialog, null);
		AlertDialog.Builder alertDialogBuilder = 
				new AlertDialog.Builder(context);
		alertDialogBuilder.setView(DataInputDialog);
		TextView hintTextView = (TextView) DataInputDialog.findViewById(R.id.textView1);
		final EditText userInput = (EditText) DataInputDialog.findViewById(R.id.editTextDialogUserInput);
		int dialogID = Integer.parseInt(view.getTag().toString());
		hintTextView.setText("請輸入身分證號");

		// Rejects the whole inserted chunk if any character in it is not a letter or digit, so
		// pasting "A12-34" inserts nothing; returning null accepts the text unchanged.
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, 
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) { 
					if (!Character.isLetterOrDigit(source.charAt(i))) { 
						return "";
					} 
				}
				return null;
			}
		};
		// Both filters apply: the first caps the text at 10 characters, and the second removes
		// punctuation and spaces.
		InputFilter[] inputLimit = new InputFilter[2];
		inputLimit[0] = new InputFilter.LengthFilter(10);
		inputLimit[1] = filter;
		userInput.setFilters(inputLimit);

		alertDialogBuilder
		.setCancelable(false)
		.setPositiveButton("確定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				
				final Button target = (Button) view;
				target.setContentDescription("");

				String stringID = userInput.getText().toString();
				// The button tag minus 1001 picks the rule: tag "1001" gives case 0, which checks
				// the ID format, and any other tag is stored uppercased without any check.
				switch(Integer.parseInt(view.getTag().toString())-1001){
				case 0:
					if(cf.isValidIDorRCNumber(stringID)){
						target.setText(userInput.getText().toString().toUpperCase());
						target.setTextColor(Color.BLACK);
						target.setContentDescription("");
					}else{
						// Invalid input clears the button, so the 10-character check on submit
						// then reports the error.
						target.setText("");
						target.setContentDescription("");
						Toast.makeText(context, "必須輸入身分證字號或是居留證號", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					target.setText(userInput.getText().toString().toUpperCase());
					break;
				}				
			}
		})
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alertDialog = alertDialogBuilder.create();
		// Once the field takes focus, the dialog's window forces the soft keyboard open.
		userInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					alertDialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		alertDialog.show();
	}

	public void getBirthday(final View v){
		InputHelper.getBirthdayTW(context, (Button)v, new InputHelper.BirthdayTWCallback() {
			@Override
			public void inputCompletion(String yyyyMMdd,String yyyy,String mm, String birthdayText) {
				((Button)v).setText(birthdayText);
				((Button)v).setContentDescription("");				
				
				// If parsing fails, the button still shows the new text, but `birthday` keeps its
				// earlier value, and that earlier value is what gets submitted.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.TAIWAN);
				try {
					birthday.setTime(sdf.parse(yyyyMMdd));	
				} catch (ParseException e) {
					e.printStackTrace();
				}					
			}
		});
	}

	public void allFunctionkButtonlistener(View item) {
		switch (Integer.parseInt(item.getTag().toString())) {
		case 1:

			String messageString = "";
			Button userIdButton = (Button) base.findViewWithTag("1001");

			// Only the length is checked here; the format was already checked when the text was
			// entered through `inputDataDialog`.
			if(userIdButton.getText().length()!=10){
				messageString =	"身分證不正確，請再確認一次";
			}else{
				// The ID is stored in `newUserInfo` before the birthday check, so it stays updated
				// even when the birthday is missing.
				newUserInfo.setUserID(userIdButton.getText().toString().toUpperCase());
				Button birthdayButton = (Button) base.findViewWithTag("1002");
				if (TextUtils.isEmpty(birthdayButton.getText().toString())) {
					messageString = "請選擇生日";
				}else{
					// Stores the birthday in ROC form: the year is Gregorian minus 1911 (1980 →
					// 69), and the month is shifted from Calendar's zero-based months (March = 2 →
					// 3).
					newUserInfo.setBirthday_Year(birthday.get(Calendar.YEAR) - 1911);
					newUserInfo.setBirthday_Month(birthday.get(Calendar.MONTH)+1);
					newUserInfo.setBirthday_Day(birthday.get(Calendar.DAY_OF_MONTH));	
				}
			}

			if(messageString.length()>0){
				CommonFunction.showAlertDialog(context, "驗證錯誤", messageString);
			}else{
				final RegPatientItem regPatientItem = new RegPatientItem();
				regPatientItem.setIDno(newUserInfo.getUserID());

				// Converts back to the Gregorian year; with year 69, month 3 and day 5, this
				// builds "1980-03-05".
				regPatientItem.setBirth(String.format(Locale.TAIWAN, "%04d-%02d-%02d",
						newUserInfo.getBirthday_Year()+1911,
						newUserInfo.getBirthday_Month(),
						newUserInfo.getBirthday_Day()));

				queryBooking(regPatientItem);
			}
			break;

		case 2:
			// Clears only the text of the buttons tagged "1001" and "1002"; `birthday` and
			// `newUserInfo` keep their earlier values.
			for ( int index = 0; index<2;index++){
				((Button) base.findViewWithTag(String.valueOf(1001 + index))).setText("");				
			}
			break;

		// Any tag other than 1 or 2 closes the screen.
		default:
			returnSelectPage();
			break;
		}
	}

	private void queryBooking(final RegPatientItem regPatientItem) {
		// The cover is hidden in the callback after either result, so both success and failure
		// remove it.
		showCover("查詢掛號", "掛號查詢進行中，請稍候。");
		BookingTool.queryBooking(regPatientItem, new BookingTool.BookingToolCallback() {
			@Override
			public void queryBookingResult(boolean success, List<RegQueryBookingItem> bookingList) {
				if(success){
					successFlow(regPatientItem,bookingList);
				}else{
					CommonFunction.showAlertDialog(context, "",
							"查詢失敗，可能是個人資訊輸入錯誤或是網路問題，請檢查後在試。");
				}
				hideCover();
			}
		});			
	}


	private void successFlow(RegPatientItem regPatientItem,List<RegQueryBookingItem> bookingList) {
		List<BookingItem> bookingItems = new ArrayList<BookingItem>();
		if(bookingList.size()!=0){

			for (RegQueryBookingItem bookingItem : bookingList) {
				// Keeps only entries whose date text is longer than 6 characters. The hospital
				// area setting is parsed as an int for each kept entry, so a non-numeric value
				// throws.
				if(bookingItem.getdDate().length()>6){
					bookingItems.add(new BookingItem(bookingItem,Integer.parseInt(ApplicationShare.getCommonList().getBookingHospArea())));		
				}
			}				
		}
		// An empty result, or one where every date is too short, falls through to the "no
		// bookings" alert.
		if(bookingItems.size()>0){
			// In remind mode, the bookings are added to the reminder list and the screen closes
			// without showing them.
			if(	isFromRemind ){
				remindHelper.addToRemindList(bookingItems);

				this.returnSelectPage();				
			}else{
				Intent datainputToOnLineBookingList = new Intent();
				Gson gson = new Gson();
				datainputToOnLineBookingList.setClass(context,OnLineBookingList.class);
				// Both the patient and the filtered bookings are passed as Gson JSON strings under
				// these exact extra keys, which the receiving screen must use.
				datainputToOnLineBookingList.putExtra("reg patient item", gson.toJson(regPatientItem));
				datainputToOnLineBookingList.putExtra("booking list", gson.toJson(bookingItems));
				cf.setGoToNextPage(true);
				startActivity(datainputToOnLineBookingList);
				this.finish();	
			}
		}else{
			CommonFunction.showAlertDialog(context, "查詢掛號回覆", "查無掛號資訊\n這裡僅會列出經由網路掛號處理的資料，\n您如不是透過網路掛號處理的掛號" +
					"(如:語音掛號,人工掛號)，請以電話查詢。");					
		}		
	}		

	private void askUserName(final String userName){
		final AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("訊息提示");
		dlg.setMessage("請問是否以預設 "+userName+" 身份查詢掛號?");
		dlg.setNeutralButton("確定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A stored password has to be entered before the stored ID and birthday are filled
				// in; without one, they are filled in at once.
				if(newUserInfo.isHavePassword()){
					askForPassword();
				}else{
					initUserInfo();
				}
			}
		});
		// Cancel only dismisses the prompt and leaves the fields empty.
		dlg.setNegativeButton("取消", null);
		dlg.show();
	}

	public void askForPassword(){

		final LayoutInflater linflater = LayoutInflater.from(context);
		final View DataInputDialog = linflater.inflate(R.layout.datainputdialog, null);
		AlertDialog.Builder alertDialogBuilder = 
				new AlertDialog.Builder(context);
		alertDialogBuilder.setView(DataInputDialog);
		TextView hintTextView = (TextView) DataInputDialog.findViewById(R.id.textView1);
		final EditText userInput = (EditText) DataInputDialog.findViewById(R.id.editTextDialogUserInput);
		// The password field allows at most 6 characters.
		userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		hintTextView.setText("請輸入預設密碼");

		alertDialogBuilder
		.setCancelable(false)
		.setPositiveButton("確定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// A wrong password gets no message: the dialog closes, and the fields stay
				// unfilled.
				if(userInput.getText().toString().equals(newUserInfo.getPassword())){
					initUserInfo();
				}
			}
		})
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alertDialog = alertDialogBuilder.create();
		userInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					alertDialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		alertDialog.show();	
	}

	private void initUserInfo() {
		// The ID button is found by its resource id, while the birthday button is found by tag
		// "1002". Its content description is set to the ID itself.
		Button IDButton = (Button)findViewById(R.id.idNO);
		IDButton.setText(newUserInfo.getUserID());
		IDButton.setContentDescription(newUserInfo.getUserID());

		// Gregorian date for parsing, ROC date for display
		StringBuilder sb_dialog_birthday = new StringBuilder();
		StringBuilder sb_button_birthday = new StringBuilder("民國");
		sb_dialog_birthday.append(newUserInfo.getBirthday_Year()+1911).append("/");
		sb_button_birthday.append(newUserInfo.getBirthday_Year()).append("年");
		sb_dialog_birthday.append(newUserInfo.getBirthday_Month()).append("/");
		sb_button_birthday.append(newUserInfo.getBirthday_Month()).append("月");
		sb_dialog_birthday.append(newUserInfo.getBirthday_Day());
		sb_button_birthday.append(newUserInfo.getBirthday_Day()).append("日");
		Button birthdayButton = (Button)base.findViewWithTag("1002");
		birthdayButton.setText(sb_button_birthday.toString());
		birthdayButton.setContentDescription(sb_button_birthday.toString());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd",Locale.TAIWAN);
		// Parsing in the Calendar's own time zone keeps the parsed instant on the same calendar
		// day that `birthday` later reports.
		sdf.setTimeZone(birthday.getTimeZone());
		try {
			birthday.setTime(sdf.parse(sb_dialog_birthday.toString()));
		} catch (ParseException e) {
			// If parsing fails, the buttons show the stored birthday, but `birthday` keeps its
			// earlier value.
			e.printStackTrace();
		}

	}		
}
