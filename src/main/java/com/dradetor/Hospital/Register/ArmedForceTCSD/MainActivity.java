/*
 * Picks a hospital zone at launch and then hands control to PrivacyPage. On create it first stops
 * any HospitalServices instance already running, then reads "Select Zone" from the "common"
 * preferences. A stored zone skips the picker; otherwise the main layout is shown and a tapped
 * zone button supplies the zone. Both paths put the zone into ApplicationShare before starting
 * PrivacyPage and finishing.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dradetor.mobile.register.common.libary.AFTCServices.HospitalServices;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

public class MainActivity extends CommonFunctionCallBackActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Stop a HospitalServices instance left running from an earlier start
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if(activityManager!=null && activityManager.getRunningServices(Integer.MAX_VALUE)!=null && !activityManager.getRunningServices(Integer.MAX_VALUE).isEmpty()){
			for(ActivityManager.RunningServiceInfo serviceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)){
				String servicename = serviceInfo.service.getClassName();
				if(HospitalServices.class.getName().equals(servicename)){
					Intent intent = new Intent(this, HospitalServices.class);
					stopService(intent);
					continue;
				}
			}
		}
		SharedPreferences common = context.getSharedPreferences("common", Context.MODE_PRIVATE);
		int iZone = Integer.parseInt(common.getString("Select Zone", "-1"));
		// The default "-1" comes back when nothing has been saved, so -1 means no remembered zone
		// and the picker layout is shown.
		if(iZone!=-1){
			ApplicationShare.setZone(iZone);
			gotoNextPage();
		}else{
			setContentView(R.layout.main);
		}

	}

	private void gotoNextPage(){
		Intent intent = new Intent();
		intent.setClass(this, PrivacyPage.class);
		startActivity(intent);
		// Finishing keeps the zone picker off the back stack, so Back from the next page does not
		// return here.
		finish();
	}
	/**
	 * Converts the tapped button's tag into a zone index, for example tag "9003" gives zone 2.
	 */
	public void zoneSelectClick(View view){
		// Zone buttons are tagged from 9001 upwards; the offset is the zone index
		int iZone = Integer.parseInt(view.getTag().toString())-9001;
		ApplicationShare.setZone(iZone);
		gotoNextPage();
	}
}
