/*
 * Shows the vendor function menu as a ListView whose rows each hold several image buttons drawn
 * from menuResItems. Each tap goes through allFunction, which opens the device list, the finish
 * search or the account screen. The adapter tags each button with a number computed from its row
 * and column, and allFunction switches on that number, so the grid shape and the switch cases must
 * agree. The vendor ID and code come in as intent extras and are passed on. Lifecycle handling
 * matches VendorFinishSearch: setGoToNextPage(true) before navigating stops onPause and onStop
 * from sending message 1001.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Vendor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

public class VendorFuncMenu extends CommonFunctionCallBackActivity {
	
	final Context context = this;
	private final String TAG = this.getClass().getSimpleName();
	private CommonFunction cf;
	private String vendorID = "";
	private String vendorCode = "";
	/**
	 * One inner array per list row, holding drawable IDs. A row must not have more entries than
	 * vendormenu_item has buttons with string tags counting up from "1001", or findViewWithTag
	 * returns null.
	 */
	private int[][] menuResItems;
	private ProgressDialog progressDialog;
	
	public static final String VendorCode = "Vendor Code";
	/**
	 * Extra keys. VendorCode uses the same string as in VendorFinishSearch.
	 */
	public static final String VendorID	  = "Vendor ID";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vendor_func_menu);
		cf = new CommonFunction(getClass().getSimpleName(),this,true,5014,1100);
		cf.startLog(CommandList.FlurryID);
		cf.checkService();
		
		ImageButton retButton = (ImageButton) findViewById(R.id.ret);
        retButton.setOnClickListener(returnToLastPage);
        Intent SourceIntent = this.getIntent();
		// These overwrite the "" defaults with whatever the intent holds, including null when an
		// extra is absent.
		vendorID = SourceIntent.getStringExtra(VendorID);
		vendorCode = SourceIntent.getStringExtra(VendorCode);

		

		// Two rows, giving button tags 1001 to 1003 on the first row and 1004 to 1005 on the
		// second.
		menuResItems = new int[][] {
				{ R.drawable.vendorlogin1000, R.drawable.vendorlogin1100, R.drawable.vendorlogin1300 },
				{ R.drawable.vendorlogin1400, R.drawable.vendorlogin1700 } 
		};
		
		ListView listView = (ListView) findViewById(R.id.functionList);
        BaseAdapter listadapter = new VendorFuncMenuListAdapter();
        listView.setAdapter(listadapter);
		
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
		if(keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME){
			returnSelectPage();
			keyCode=KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    public void callBackFunctionReturn() {
		super.callBackFunctionReturn();
		returnSelectPage();
	}
    public class VendorFuncMenuListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Counts rows, not buttons: two here.
            return menuResItems.length;
        }

        @Override
        public Object getItem(int index) {
            return menuResItems[index];
        }

        @Override
        public long getItemId(int index) {
            // Every id is 0; nothing in this screen reads them.
            return 0;
        }

        @Override
        /**
         * 方法功能描述：顯示vendormenu_item.xml中的按鈕，與每項的內容
         */
        public View getView(int index, View convertView, ViewGroup parent) {
            //取得一個已經設計好的面版
            View view = getLayoutInflater().inflate(R.layout.vendormenu_item, parent, false);
            //取得每項要顯示的實體
            int image[] = (int[]) getItem(index);
            ImageButton imagebutton = null;

            // Only the buttons this row uses are made visible; any others keep the layout's
            // default visibility.
            for (int i = 0; i < image.length; i++) {

                // 在面板上尋找元件ImageButton
                imagebutton = (ImageButton) view.findViewWithTag(String.valueOf(1001+i));
                //指定要顯示的元件
                imagebutton.setVisibility(View.VISIBLE);
                //指定圖片
                imagebutton.setBackgroundResource(image[i]);
                // The tag is index*3+1001+i. For example, row 1, column 1 gives 3+1001+1 = 1005,
                // the account settings case. The factor 3 assumes at most three buttons per row.
                imagebutton.setTag(index * 3 + 1001 + i);
                imagebutton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        allFunction(v);
                    }
                });
            }

            return view;
        }
    }
    
    public void allFunction(View v){
		Intent intent= new Intent();
		// The Integer tag is read back through its string form.
		int ViewID = Integer.parseInt(v.getTag().toString());
		int ShowDataType = 0;
		// Tags 1001 to 1003 open VendorDeviceList with different data types, 1004 opens the finish
		// search with the code, and 1005 opens the account screen with the ID.
		switch(ViewID){
		  case 1001: 	//所有設備
			  	ShowDataType = VendorDeviceList.VendorDeviceListDataTypeScanBarCode;
				intent.putExtra(VendorCode, vendorCode);
				intent.putExtra("Show Data Type", ShowDataType);
				intent.setClass(this, VendorDeviceList.class);
			    break;
		  case 1002: 	//未完成設備
			  	ShowDataType = VendorDeviceList.VendorDeviceListDataTypeOneTime;
				intent.putExtra(VendorCode, vendorCode);
				intent.putExtra("Show Data Type", ShowDataType);
				intent.setClass(this, VendorDeviceList.class);
			    break;
		  case 1003:    //已完成設備
			  	ShowDataType = VendorDeviceList.VendorDeviceListDataTypePending;
				intent.putExtra(VendorCode, vendorCode);
				intent.putExtra("Show Data Type", ShowDataType);
				intent.setClass(this, VendorDeviceList.class);
			    break;
		  case 1004: 	//已完成設備查詢
			    intent.putExtra(VendorCode, vendorCode);
				intent.setClass(this, VendorFinishSearch.class);
			    break;
		  case 1005: 	//參數設定
			    intent.putExtra(VendorID, vendorID);
				intent.setClass(this, VendorAccount.class);
			    break;
		  default:
			// An unknown tag returns before the flag is set, so nothing navigates.
			return;
		}
		// Set before starting so the pause and stop that follow skip message 1001.
		cf.setGoToNextPage(true);
		// Uses the same request code, 5014, that was given to the CommonFunction constructor.
		this.startActivityForResult(intent,5014);
				
		
	    }
}
