/*
 * Lets a vendor pick a begin and end date with date-picker dialogs, checks the range, and opens
 * VendorDeviceList in finish-list mode with the range and the vendor code as intent extras.
 * Tapping either date field runs getDate, which starts the picker at the field's current date or
 * today and writes the chosen date back in a long Chinese-style format with the weekday. The
 * search button parses that same format, so the two patterns must stay identical. Every lifecycle
 * method uses cf, and calling setGoToNextPage(true) before leaving the page stops onPause and
 * onStop from sending message 1001.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Vendor;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class VendorFinishSearch extends CommonFunctionCallBackActivity {
	final Context context = this;
	private final String TAG = this.getClass().getSimpleName();
	private CommonFunction cf;
	
	/**
	 * Read from the launching intent and forwarded unchanged; it is null if the extra was not
	 * supplied.
	 */
	private String vendorCode;
	private ProgressDialog progressDialog;
	
	/**
	 * Intent extra key with the same string as VendorFuncMenu.VendorCode, so the value that screen
	 * writes is found here.
	 */
	public static final String VendorCode = "Vendor Code";
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vendor_finish_search);
		// Created first because every lifecycle method and callback below dereferences cf.
		cf = new CommonFunction(getClass().getSimpleName(),this,true,5021,1100);
		cf.startLog(CommandList.FlurryID);
		cf.checkService();

		ImageButton retButton = (ImageButton) findViewById(R.id.ret);
        retButton.setOnClickListener(returnToLastPage);
        Intent SourceIntent = this.getIntent();
		vendorCode = SourceIntent.getStringExtra(VendorCode);
		
		ImageButton finishSearchIB	= (ImageButton)findViewById(R.id.finishSearchIB);
	    finishSearchIB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int    showDataType = VendorDeviceList.VendorDeviceListDataTypeFinishList;
				TextView beginTimeTV = (TextView)findViewById(R.id.beginTimeInputTV);
				TextView endTimeTV = (TextView)findViewById(R.id.endTimeInputTV);
				// Must match the pattern getDate writes; the EEEE weekday part is parsed back
				// under the Taiwan locale.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日EEEE", Locale.TAIWAN);
				try {
					String beginDateStr = beginTimeTV.getText().toString();
					String endDateStr = endTimeTV.getText().toString();
					// The fields only get text from getDate, so an empty field means no date was
					// picked; the alert shows and no intent is sent.
					if ((beginDateStr.length() == 0 || endDateStr.length() == 0)) {
						cf.ShowAlertDialog(getString(R.string.vendor_dialog_title), "請選擇起始時間和結束時間",
								   0);
					} else {
						Date beginDate = sdf.parse(beginDateStr);
						Date endDate = sdf.parse(endDateStr);
						// before() is strict, so equal begin and end dates pass and a single-day
						// search is allowed.
						if (endDate.before(beginDate)) {
							cf.ShowAlertDialog(getString(R.string.vendor_dialog_title), "結束時間不可小於起始時間",
									   0);
						} else {
							// Reformats both dates as eight-digit zero-padded yyyyMMdd strings
							// with the weekday dropped, which is the form sent as the extras.
							sdf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
							beginDateStr = sdf.format(beginDate);
							endDateStr = sdf.format(endDate);
							Intent intent = new Intent();
							intent.putExtra(VendorCode, vendorCode);
							intent.putExtra("Show Data Type", showDataType);
							intent.putExtra("Begin Date", beginDateStr);
							intent.putExtra("End Date", endDateStr);
							intent.setClass(context, VendorDeviceList.class);
							// Set before startActivityForResult so that the onPause and onStop
							// caused by leaving skip message 1001.
							cf.setGoToNextPage(true);
							VendorFinishSearch.this.startActivityForResult(intent,5021);
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				
					
			    }
			});
        
        // One listener serves both fields; the clicked view passed to getDate decides which field
        // is filled.
        View.OnClickListener getDate = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDate(v);
			    }
			};
		TextView tv = (TextView) findViewById(R.id.beginTimeInputTV);
		tv.setOnClickListener(getDate);
		tv = (TextView) findViewById(R.id.endTimeInputTV);
		tv.setOnClickListener(getDate);
	}
    
    /**
     * Opens a DatePickerDialog for the clicked TextView, starting at the date already in the field
     * or at today, and writes the chosen date back into that view.
     */
    protected void getDate(View v) {
		Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
		Date nowDate = new Date();
		calendar.setTime(nowDate);
		final TextView dateTitleTV = (TextView) v;
		String date = dateTitleTV.getText().toString();
		// An empty field keeps today; if the text fails to parse, the calendar also stays at
		// today.
		if (!date.equals("")) {
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日EEEE",
					Locale.TAIWAN);
			try {
				Date d1 = sdf1.parse(date);
				calendar.setTime(d1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int mYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, which DatePickerDialog also expects, so it is passed
		// without adjustment.
		int mMonth = calendar.get(Calendar.MONTH);
		int mDay = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog datePickerDialog = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar calendar = Calendar.getInstance();
						// Only year, month and day are set, and the time of day left in the
						// calendar does not appear in the formatted text.
						calendar.set(year, monthOfYear, dayOfMonth);
						Date date = new Date(calendar.getTimeInMillis());
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy年MM月dd日EEEE", Locale.TAIWAN);
						String dateStr = sdf.format(date);
						dateTitleTV.setTextColor(Color.BLACK);
						dateTitleTV.setText(dateStr);
					    }
				}, mYear, mMonth, mDay);
		// The positive button is relabelled; the dialog itself is passed as the click listener so
		// its own handling still fires onDateSet.
		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "確定",
				datePickerDialog);
		DatePicker datePicker = datePickerDialog.getDatePicker();
		// No date after today can be chosen, which caps both the begin and the end date.
		datePicker.setMaxDate(nowDate.getTime());
		datePickerDialog.show();
		}
    private 	 View.OnClickListener returnToLastPage=new View.OnClickListener(){
   		public void onClick(View v){
   			returnSelectPage();
   	        }
   		};
    private void returnSelectPage(){
			 this.finish();
	}
	protected void cancel(boolean isCancel){
        progressDialog.dismiss();
        returnSelectPage();
		
	}

	@Override
	protected void onResume() {
		cf.checkService();
		super.onResume();
	}

	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		// Returns to MainMenu, setting the flag so the pause and stop that follow skip message
		// 1001, then closes this page.
		Intent intent= new Intent();
		intent.setClass(this, MainMenu.class);
		startActivity(intent);
		if(cf!=null){
			cf.setGoToNextPage(true);
			}
	     this.finish();

	}
	@Override
    protected void onPause() {
        // onPause and onStop both run on one exit, so without the flag the message is sent from
        // each.
        if(!cf.isGoToNextPage()){
        	cf.sendMessageToService(1001);
      	}
	    super.onPause();
	}
	@Override
    protected void onStop() {
        if(!cf.isGoToNextPage()){
        	cf.sendMessageToService(1001);
      	}
	    super.onStop();
	}
	@Override
    protected void onDestroy() {
       cf.stopIntent();
       super.onDestroy();
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back or Home closes the page, and the key code is changed to KEYCODE_0 so the superclass
		// does not handle it as Back again.
		if(keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME){
			returnSelectPage();
			keyCode=KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Closes the page after the superclass handles the return callback.
     */
    public void callBackFunctionReturn() {
		super.callBackFunctionReturn();
		returnSelectPage();
	}

}
