/*
 * Collects the three inputs of a new refill reminder, a clinic date, a department, and the refill
 * days and times, then saves it through RefillRemindHelper. Each input handler fills nowSelectItem
 * and sets one slot of isReady. createNewItem saves only when all three slots are 1 and the item's
 * day index is later than today. Departments arrive asynchronously from GetClinicHourTable while a
 * cover blocks the screen, and a single returned department is chosen automatically. Saving or
 * leaving finishes the screen with goToNextPage set, after which the list screen's
 * onActivityResult reloads the stored reminders.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.RefillRemind;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.RefillRemindItem;
import com.dradetor.mobile.register.common.libary.subfunction.GetClinicHourTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RefillRemindDataSetup extends CommonFunctionCallBackActivity {
	
	/**
	 * One flag per step: index 0 date, 1 department, 2 days and times; each is set to 1 when its
	 * step is done and never reset.
	 */
	private final int[] isReady = new int[] {0, 0, 0};	
	
	private List<String> deptList = new ArrayList<String>();
	
	private CommonFunction cf;
	private RefillRemindHelper remindHelper;
	private RefillRemindItem nowSelectItem;
	
	/**
	 * Whole days from the moment the date dialog opened to the picked date; negative for past
	 * dates.
	 */
	private long days;
	private int clinicID;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.refillremindsetup);
        
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2036, 1100);

        int[] zoneImageID = new int[] {R.mipmap.insidepages020000, R.mipmap.insidepages020001};
        RelativeLayout top = (RelativeLayout)findViewById(R.id.top);
        top.setBackgroundResource(zoneImageID[ApplicationShare.getCommonList().getSelectZone()]);
        
        // The days dialog opens on these defaults of 28 days and 3 refill times until the user
        // changes them.
        nowSelectItem = new RefillRemindItem();
        nowSelectItem.setRefillDays(28);
        nowSelectItem.setRefillTimes(3);
        
        remindHelper = new RefillRemindHelper("tempPushID", context, "RefillRemindPlst");
        remindHelper.refillRemindListReader();
     
        // The cover stays up until the department callback runs, whether it reports success or
        // failure.
        showCover("", getString(R.string.data_loading_msg));
        final GetClinicHourTable getClinicHourTable = new GetClinicHourTable();
        getClinicHourTable.getData(share.getMemoItem().getBookingStopTime(), new GetClinicHourTable.Callback() {

			@Override
			public void result(boolean result) {
				// deptList stays empty until this callback reports success, so getDept offers no
				// department before the load has finished.
				if(result == true) {
					// 準備科別資料
					deptList = getClinicHourTable.getDeptList();
					
					// With one department there is nothing to choose, so it is selected and step 2
					// is marked done as if the user had picked it.
					if(deptList.size() == 1) {
						nowSelectItem.setDeptName(deptList.get(0));

						TextView text1 = (TextView)findViewById(R.id.step2Text);
						text1.setText(nowSelectItem.getDeptName());
						text1.setTextSize(18);
				
						ImageButton step2 = (ImageButton)findViewById(R.id.step2);
						step2.setBackgroundResource(R.drawable.refillreportset030200);
						
						isReady[1] = 1;
					}
					hideCover();
				} else {
					CommonFunction.showAlertDialog(context, "", "網路錯誤，請稍後再試。");
					hideCover();
				}
			}
        	
        });
    }
    
    @Override
    protected void onStart() {
    	super.onStart();

		cf.startLog(CommandList.FlurryID);
    }
	
    @Override
	protected void onStop(){
		super.onStop();
		// Skips 1001 when returnSelectPage has set goToNextPage; onPause still sends it on every
		// pause.
		if(!cf.isGoToNextPage())
			cf.sendMessageToService(1001);
		cf.stopLog();
	}
    
	@Override
	protected void onResume(){
		super.onResume();

		cf.checkService();
		cf.startLog(CommandList.FlurryID);
	}
	
	@Override
	protected void onPause(){
		cf.sendMessageToService(1001);
		super.onPause();
	}
    
	@Override
    protected void onDestroy(){
		super.onDestroy();
    	cf.stopIntent();
	}
	
    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        
        if(cf != null)
        	cf.nslog("Get restart message");

        this.returnSelectPage();
    }
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
        // Back and Home finish through returnSelectPage; swapping in KEYCODE_0 keeps the
        // superclass from also handling Back.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)  
        {  
            returnSelectPage();  
            keyCode = KeyEvent.KEYCODE_0;
        }  
        
        return super.onKeyDown(keyCode, event);  
    } 
	
	public void returnSelectPage() {
		// Sets the flag that makes onStop skip sending 1001.
		cf.setGoToNextPage(true);
		this.finish();
	}
	
	public void createNewItem(View createButton) {
		int count = 0;
		cf.nslog("count");
		for(int counter = 0; counter < isReady.length; counter++){
			count += isReady[counter];
		}
		// All three isReady slots must be 1; any step left undone shows the incomplete-data alert
		// instead.
		if(count == 3) {
			// count runs on the item before its day index is compared with today below.
			nowSelectItem.count(clinicID);
			
			Calendar calendar = GregorianCalendar.getInstance(Locale.TAIWAN);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			
			// Today as a yyyymmdd integer with a 1-based month, so a later day always compares
			// larger; an item whose day index is not later than today is rejected as fully
			// expired.
			int nowDayValue = year * 10000 + month * 100 + day;
			
			if(nowSelectItem.getDayIndex() <= nowDayValue)
			{
				cf.ShowAlertDialog("慢簽領藥", "目前所輸入的慢簽領藥資訊內，所有的領藥次數都已過期，請再次檢查資料是否正確", 0);
				return;
			}
			
			// Saves and finishes; returnSelectPage sets goToNextPage, so onStop skips 1001.
			remindHelper.remindListAdd(nowSelectItem);
			this.returnSelectPage();
		}
		else {			
			cf.ShowAlertDialog("慢簽領藥", "所有資料都需要輸入，請再次檢查資料是否完整", 0);		
		}
	}
	
	public void returnMainMenu(View returnButton) {
		this.returnSelectPage();
	}

	
    public void getDate(View dateButton) {
    	Calendar datePickerCalendar = GregorianCalendar.getInstance(Locale.TAIWAN);
    	final Calendar now = GregorianCalendar.getInstance(Locale.TAIWAN);
    	Date nowDate = new Date();
    	now.setTime(nowDate);
    	
    	// A year above 0 means a date was picked before, so the picker reopens on it; otherwise it
    	// opens on today.
    	if(nowSelectItem.getClinicDay().getYear() > 0)
    	{
	    	String data = nowSelectItem.getClinicDay().getYear() + "-" + nowSelectItem.getClinicDay().getMonth()
	    			+ "-" + nowSelectItem.getClinicDay().getDay();
	    	
	    	// The stored month is 1-based, so the date goes through a yyyy-MM-dd string; if
	    	// parsing fails, the calendar keeps the current time it was created with.
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
	    	sdf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
	    	Date date = null;
	        try {
	                date = sdf.parse(data);
	        } catch (ParseException e) {
	                e.printStackTrace();
	        }
	        
	        if(date != null)
	        	datePickerCalendar.setTime(date);
    	}
    	else
    	{
    		datePickerCalendar.setTime(now.getTime());
    	}
    	
    	int chooseYear, chooseMonth, chooseDay;
    	
        chooseYear = datePickerCalendar.get(Calendar.YEAR);
        chooseMonth = datePickerCalendar.get(Calendar.MONTH);
        chooseDay = datePickerCalendar.get(Calendar.DAY_OF_MONTH);
    	
        DatePickerDialog dialog = new DatePickerDialog(
                RefillRemindDataSetup.this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                    	// tempCalendar keeps the current time of day, so its gap to now is nearly
                    	// a whole number of days plus the milliseconds since the dialog opened.
                    	Calendar tempCalendar = GregorianCalendar.getInstance();
                    	tempCalendar.set(year, month, dayOfMonth);
                    	
                    	final long timeInMillis = tempCalendar.getTimeInMillis();
                    	final long nowTimeInMillis = now.getTimeInMillis();
                    	        	
                    	// Division truncates toward zero: tomorrow gives about 1.0, so 1, and is
                    	// rejected; today gives 0; 91 days back gives about -90.99, so -90, and
                    	// passes; 92 days back gives -91 and is rejected.
                    	long gapTime = timeInMillis - nowTimeInMillis;
                    	gapTime /= 1000;		//Unit: second
                    	gapTime /= 86400;		//Unit: day
                    	
                    	days = gapTime;
                    	
                    	if(days > 0L) {
                    		cf.ShowAlertDialog("日期錯誤", "您所設定的看診日期尚未來臨，請重新選擇", 0);
                    		return;
                    	}
                    	else if(days < -90L) {
                    		cf.ShowAlertDialog("日期錯誤", "您所設定的看診日期距今已經超於90天，這次的慢簽領藥期限已經結束，請重新選擇", 0);
                    		return;
                    	}
                    	                    	                    	
                		// The picker's 0-based month is stored 1-based, and the weekday is
                		// Calendar.DAY_OF_WEEK, where Sunday is 1.
                		nowSelectItem.getClinicDay().setYear(year);
                		nowSelectItem.getClinicDay().setMonth(month + 1);
                		nowSelectItem.getClinicDay().setDay(dayOfMonth);
                		nowSelectItem.getClinicDay().setWeekday(tempCalendar.get(Calendar.DAY_OF_WEEK));
                		
                		ImageButton dateButtonObj = (ImageButton)dateButton;
                    	dateButtonObj.setBackgroundResource(R.drawable.refillreportset020200);
                		dateButtonObj.setContentDescription(nowSelectItem.getClinicDay().toFullDateString());
                		
    					TextView text1 = (TextView)findViewById(R.id.step1Text);
    					
    					text1.setTextColor(Color.WHITE);
    					
    					text1.setText(nowSelectItem.getClinicDay().toFullDateString());
    					

    					// Step 1 counts as done only after both range checks pass.
    					RefillRemindDataSetup.this.isReady[0] = 1;
                    }
                }, chooseYear,
                chooseMonth, chooseDay);
        dialog.show();
    }
    
    public void getDept(View deptButton) {
    	
    	// Copies deptList into the array that setItems needs, keeping the same order so a tapped
    	// index maps back into deptList.
    	String[] array = new String[deptList.size()];
    	
    	for(int counter = 0; counter < deptList.size(); counter++)
    		array[counter] = deptList.get(counter);
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("請選擇慢簽領藥科別");
    	builder.setItems(array, new DialogInterface.OnClickListener() {
        	@Override
    	    public void onClick(DialogInterface dialog, int which) {
        		
        		// which is the tapped index, valid for deptList because the array was copied from
        		// it in order.
        		nowSelectItem.setDeptName(deptList.get(which));

				TextView text1 = (TextView)findViewById(R.id.step2Text);
				text1.setText(nowSelectItem.getDeptName());
				text1.setTextSize(18);
				
				ImageButton step2 = (ImageButton)findViewById(R.id.step2);
				step2.setBackgroundResource(R.drawable.refillreportset030200);
				step2.setContentDescription(nowSelectItem.getDeptName());
    		    								
        		RefillRemindDataSetup.this.isReady[1] = 1;
        	}
    	});
    	
    	AlertDialog dialog = builder.create();
    	dialog.show();
    }
    
    public void getDay(View dayButton) {
    	SelectTimeAndDayDialog.OnSelectTimeAndDayDialogListener listener = new SelectTimeAndDayDialog.OnSelectTimeAndDayDialogListener() {
			
			@Override
			public void backValue(int refillDays, int refillTimes) {
				
				ImageButton dayButtonObj = (ImageButton)dayButton;
    			dayButtonObj.setBackgroundResource(R.drawable.refillreportset040200);
    			nowSelectItem.setRefillDays(refillDays);
    			nowSelectItem.setRefillTimes(refillTimes);
    			
    			TextView text = (TextView)RefillRemindDataSetup.this.findViewById(R.id.step3text);
    			text.setTextColor(Color.WHITE);
    			text.setTextSize(16);
    			
    			String str = String.format(Locale.getDefault(), "開藥天數為%d天，可領藥%d次", nowSelectItem.getRefillDays(), nowSelectItem.getRefillTimes());

    			
    			text.setText(str);
    			dayButtonObj.setContentDescription(str);
    			
    			RefillRemindDataSetup.this.isReady[2] = 1;
			}
		};
    	
    	// Opens on the current days and times, 28 and 3 until changed; backValue stores the chosen
    	// pair, updates the step 3 text and marks step 3 done.
    	SelectTimeAndDayDialog selectTimeDIA = new SelectTimeAndDayDialog(this, listener, nowSelectItem.getRefillDays(), 
    			nowSelectItem.getRefillTimes());

    	selectTimeDIA.show();

    	return;
    }
}
