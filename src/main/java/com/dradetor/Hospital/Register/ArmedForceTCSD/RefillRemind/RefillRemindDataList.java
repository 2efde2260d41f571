/*
 * Lists the saved refill reminders read through RefillRemindHelper, and lets the user cancel one
 * or add a new one. onCreate reads the stored list, then addNewItem builds an adapter with the
 * reminder count plus two rows: one row per reminder, then an add-button row, then a memo row.
 * Tapping a reminder stores its index in nowSelectIndex and opens a dialog whose confirm button
 * removes that reminder. The add button starts RefillRemindDataSetup for a result, and
 * onActivityResult reads the list again and rebuilds the adapter. totalItmeCount is shared by the
 * click listener and getView, and both use it to tell reminder rows from the two trailing rows.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.RefillRemind;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.RefillRemindItem;
import com.dradetor.mobile.register.common.libary.data.RefillTimesItem;

import java.util.Locale;

public class RefillRemindDataList extends CommonFunctionCallBackActivity {
	
	private ListView base;
	private RefillRemindHelper remindHelper;
	/**
	 * Number of reminders when the adapter was last built; rows at or past this index are the add
	 * and memo rows, not reminders.
	 */
	private int totalItmeCount;
	/**
	 * Index of the reminder row tapped last, read by the dialog's confirm button; it stays -1
	 * until a row is tapped.
	 */
	private int nowSelectIndex;
	private CommonFunction cf;
	
	private int clinicID;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.commonview);
        
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        mainLayout.setContentDescription("慢箋提醒");
        
        TextView mainTitle = (TextView) findViewById(R.id.toptext1);
        mainTitle.setText("慢箋提醒");
        
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2035, 1100);
        cf.sendMessageToService(1002);
        
        int[] zoneImageID = new int[] {R.mipmap.insidepages020000, R.mipmap.insidepages020001};
        RelativeLayout top = (RelativeLayout)findViewById(R.id.top);
        // The selected zone picks one of two header backgrounds, so getSelectZone must return 0 or
        // 1 or the array lookup throws.
        top.setBackgroundResource(zoneImageID[ApplicationShare.getCommonList().getSelectZone()]);
        
        base = (ListView) findViewById(R.id.base);
        
        ImageButton returnButton = (ImageButton) findViewById(R.id.ret);
        returnButton.setOnClickListener(returnToLastPage);
        
        // The list must be read before the count is taken and before addNewItem builds rows from
        // it.
        remindHelper = new RefillRemindHelper("tempPushID", this, "RefillRemindPlst");
        remindHelper.refillRemindListReader();
        
        totalItmeCount = remindHelper.getAllremind().size();
        nowSelectIndex = -1;
        
        base = (ListView) findViewById(R.id.base);
        
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        		// Rows at totalItmeCount (add button) and beyond (memo) have no list entry to
        		// cancel; with 3 reminders, positions 3 and 4 are ignored.
        		if(position >= totalItmeCount)
        			return;
        		
        		nowSelectIndex = position;
        		RefillRemindItem nowItem = remindHelper.getAllremind().get(position);
				
        		String alertMessage = String.format("確定要取消 %s%s 的慢箋領藥提醒", 
        				RefillRemindDataList.this.context.getString(R.string.app_name), nowItem.getDeptName());
        		          		
        		showCancelRemindDialog("取消提醒", alertMessage);
        	}
		});
        
        // Builds the first adapter, after the helper has read the list.
        this.addNewItem();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	cf.checkService();
		cf.startLog(CommandList.FlurryID);
    }
	
    @Override
	protected void onStop(){
		super.onStop();
	    
		// Sends 1001 only when goToNextPage is set, which callBackFunctionRestart does before
		// finishing; onPause sends it anyway on every pause.
		if(cf.isGoToNextPage())
			cf.sendMessageToService(1001);
	}
    
	@Override
	protected void onResume(){
		super.onResume();

		cf.checkService();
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
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
        // Back and Home both just finish this screen; swapping the code for KEYCODE_0 keeps the
        // superclass from also running its own Back handling.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)  
        {  
            returnSelectPage();  
            keyCode = KeyEvent.KEYCODE_0;
        }  
        
        return super.onKeyDown(keyCode, event);  
    }    
	
	private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	        returnSelectPage();
		}
	};	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Any result, including a setup screen left without saving, reads the stored list again
		// and rebuilds the adapter so a new reminder shows up.
		remindHelper.refillRemindListReader();
		this.addNewItem();
	}
	
	private void returnSelectPage() {
		this.finish();
	}
	
    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        
    	// Sets the flag that onStop checks before sending 1001.
    	if(cf != null)
    		cf.setGoToNextPage(true);

        finish();
    }
    
	/**
	 * The backing String array holds only nulls and only sets the row count; getView builds every
	 * row from remindHelper and totalItmeCount, not from the array.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context,  int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            LayoutInflater inflater = getLayoutInflater();
            
            // The row just after the last reminder reuses the one-window layout, with its memo
            // area hidden and its add button shown.
            if(position == totalItmeCount) {
            	row = inflater.inflate(R.layout.refillremind1timeitem, parent, false);            	
            	
        		LinearLayout memo = (LinearLayout)row.findViewById(R.id.memoArea);
        		memo.setVisibility(View.GONE);
        		
            	ImageButton newItem = (ImageButton)row.findViewById(R.id.addNewRemind);
            	newItem.setVisibility(View.VISIBLE);
            	
            	newItem.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View view) {
    					goToNextPage();
    					return;
    				}
    			});
            	
            	return(row);
            }
            else if(position > totalItmeCount) {
            	
            	// Any position past the add row shows the shared refill memo text, with its width
            	// matched to the intrinsic width of the refillreport00 image.
            	row = inflater.inflate(R.layout.refillremind4timeitem, parent, false);
            	
                TextView memoText = (TextView)row.findViewById(R.id.memo);
                
                BitmapDrawable bmpDraw = (BitmapDrawable)context.getResources().getDrawable(R.mipmap.refillreport00);
            	              
                memoText.setWidth(bmpDraw.getIntrinsicWidth());
                memoText.setText(share.getMemoItem().getRefillMemo());
                //this is memo
            	
            	return(row);
            }
            
            // Reminder rows pick a layout by refill times, one date window per refill after the
            // first: 2 uses the one-window layout, 3 the two-window layout, and any other value
            // the three-window layout.
            RefillRemindItem nowItem = remindHelper.getAllremind().get(position);
            
            if(nowItem.getRefillTimes() ==  2) 
            {
            	row = inflater.inflate(R.layout.refillremind1timeitem, parent, false);
            }
            else if(nowItem.getRefillTimes() == 3)
            {
            	row = inflater.inflate(R.layout.refillremind2timeitem, parent, false);
            }
            else
            {
            	row = inflater.inflate(R.layout.refillremind3timeitem, parent, false);
            	
            }
            
            TextView title1 = (TextView)row.findViewById(R.id.remindTitle);
            title1.setText(String.format(Locale.TAIWAN, "%s%n看診日期:%s 天數:%d", 
            		context.getString(R.string.app_name), nowItem.getClinicDay().toDateString(), nowItem.getRefillDays()));
            
            // Entry 0 of the remind days is the window for the second refill; entries 1 and 2 fill
            // the later windows when the times count allows.
            RefillTimesItem timeItem = nowItem.getRefillRemindDay().get(0);
            TextView remindTitleID = (TextView)row.findViewById(R.id.remindIndex);
            remindTitleID.setText(nowItem.getDeptName() + " / 第二次建議領藥日");
            
            TextView remindDateStartID = (TextView)row.findViewById(R.id.startDateString);
            remindDateStartID.setText(timeItem.getStartDay().toFullDateString());
            
            TextView remindDateStopID = (TextView)row.findViewById(R.id.stopDateString);
            remindDateStopID.setText(timeItem.getEndDay().toFullDateString());
            
            int timeCount = nowItem.getRefillTimes();
            // With 3 refill times, entries 0 and 1 fill the second- and third-refill windows;
            // entry 2 is read only when the count is exactly 4.
            if(timeCount >= 3)
            {
            	timeItem = nowItem.getRefillRemindDay().get(1);
                remindTitleID = (TextView)row.findViewById(R.id.remindIndex2);
                remindTitleID.setText(nowItem.getDeptName() + " / 第三次建議領藥日");
                
                remindDateStartID = (TextView)row.findViewById(R.id.startDateString2);
                remindDateStartID.setText(timeItem.getStartDay().toFullDateString());
                
                remindDateStopID = (TextView)row.findViewById(R.id.stopDateString2);
                remindDateStopID.setText(timeItem.getEndDay().toFullDateString());
            }
            if(timeCount == 4) 
            {
            	timeItem = nowItem.getRefillRemindDay().get(2);
                remindTitleID = (TextView)row.findViewById(R.id.remindIndex3);
                remindTitleID.setText(nowItem.getDeptName() + " / 第四次建議領藥日");
                
                remindDateStartID = (TextView)row.findViewById(R.id.startDateString3);
                remindDateStartID.setText(timeItem.getStartDay().toFullDateString());
                
                remindDateStopID = (TextView)row.findViewById(R.id.stopDateString3);
                remindDateStopID.setText(timeItem.getEndDay().toFullDateString());
            }
            
            return(row);
        }
        
	}
    
    // Create our new array
    public void addNewItem() {

    	// Takes the size again so the click guard and getView match the rows of the new adapter;
    	// the two extra slots are the add row and the memo row.
    	totalItmeCount = remindHelper.getAllremind().size();
    	String strs[] = new String[totalItmeCount+2];

    	MyCustomAdapter adapter	= new MyCustomAdapter(this, R.layout.registerlistitem, strs);
    	base.setAdapter(adapter);
    }
       
	private void goToNextPage() {
		Intent intent = new Intent();
		intent.setClass(RefillRemindDataList.this, RefillRemindDataSetup.class);
		// Request code 2016; onActivityResult does not check it and refreshes on any result.
		startActivityForResult(intent, 2016);

		return;
	}
	
	/**
	 * The positive button, labelled as cancel, does nothing; the neutral button is the confirm
	 * action that removes the reminder at nowSelectIndex.
	 */
	private void showCancelRemindDialog(String title, String Msg)
	{ 
		AlertDialog.Builder builte = new AlertDialog.Builder(this);
	        builte.setTitle(title);
	        builte.setMessage(Msg);
	        
	        DialogInterface.OnClickListener okListen = new DialogInterface.OnClickListener(){
	        	    public void onClick(DialogInterface dialog, int which){
		        	RefillRemindItem nowItem = remindHelper.getAllremind().get(
		        			RefillRemindDataList.this.nowSelectIndex);
		        		
		        	RefillRemindDataList.this.cancalRemindItem(nowItem); 
	        }
	      };
	      
	      builte.setPositiveButton("取消", new DialogInterface.OnClickListener() {
	        
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        }
	    });
	        
	    builte.setNeutralButton("確定", okListen);
	    builte.show();
	}	
	
    private void cancalRemindItem(RefillRemindItem removeItem) {
    	// A blocking cover stays up while the helper removes the reminder, and is hidden once
    	// remindListRemove returns.
    	showCover("刪除提醒", "刪除提醒作業進行中，請稍候");

    	remindHelper.remindListRemove(this, removeItem);

    	hideCover();
	}
}
