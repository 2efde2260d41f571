package com.dradetor.Hospital.Register.ArmedForceTCSD.Remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Turns a reminder alarm broadcast into the RemindNotification screen, passing on the
 * "notification content" extra.
 */
public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// 設定要啟動 RemindNotification 這個 Activity
		 Intent in = new Intent(context, RemindNotification.class);
		 
		 // 取得 AlarmReceiver 這個廣播收到的額外資料
		 Bundle extras = intent.getExtras();
		 
		 // 加到 in 這個即將啟動的 RemindNotification Activity intent
		 in.putExtra("notification content", extras.getString("notification content"));
		 // Required because a receiver's context is not an Activity, and starting an Activity from
		 // it needs a new task.
		 in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 // 啟動 RemindNotification Activity
		 context.startActivity(in);
	}
}
