/*
 * Firebase messaging service that obtains the device push token, sends it to a push server, and
 * turns incoming data messages into local notifications. The Context constructor fetches the token
 * asynchronously; on success it stores it in the RemindPlst preferences and calls register, while
 * onNewToken calls register without storing it. register hands a form map to PostTokenToServer,
 * which posts it off the main thread and only logs the outcome. onMessageReceived may record the
 * message in UserInfo.ini, then passes text to sendNotification.
 */
package com.dradetor.mobile.register.common.libary;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dradetor.Hospital.Register.ArmedForceTCSD.MainActivity;
import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FCMHelper extends FirebaseMessagingService {

	private static final String TAG = "FCMHelper";
	/**
	 * Last token set by logToken, onNewToken or setDeviceToken; null until one of them runs.
	 */
	private String deviceToken;

	/**
	 * Android creates services through a no-arg constructor; this one fetches no token.
	 */
	public FCMHelper() {
	}
	public FCMHelper(Context context) {
		this.logToken(context);
	}
	private void logToken(final Context context) {
		//Get FCM token
		FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
			@Override
			public void onSuccess(String token) {
				deviceToken = token;
				// Preferences are written only when a context was given, but the token is
				// registered either way.
				if (deviceToken != null) {
					if (context != null) {
						context.getSharedPreferences("RemindPlst", MODE_PRIVATE)
								.edit()
								.putString("token", deviceToken)
								.apply();
					}
					register(deviceToken);
					Log.d("token", deviceToken);
				}
			}
		});
	}

	@Override
	public void onNewToken(String token){
		super.onNewToken(token);
		Log.d(TAG, "Refreshed token: " + token);
		deviceToken = token;
		register(deviceToken);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Only data payloads are handled; a message with an empty data map shows nothing.
		if (remoteMessage.getData().size() > 0) {
			Log.d(TAG, "Message data payload: " + remoteMessage.getData());
			SharedPerferenceHelper spHelper = new SharedPerferenceHelper(this,"UserInfo.ini");
			String date = new SimpleDateFormat("yyyy/MM/dd hh:mm", Locale.TAIWAN).format(new Date());
			String message = remoteMessage.getData().get("message");
			String title = remoteMessage.getData().get("title");
			// With a title, date#message#title is saved under notification and the title becomes
			// the text; without one only message is shown and nothing is saved.
			if(title!=null){
				spHelper.saveItTo("notification", date+"#"+message+"#"+title);
				sendNotification(title);
			}else{
				sendNotification(message);
			}
		}
	}

	private void sendNotification(String messageBody) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pendingIntent;

		// From Android 12 a PendingIntent must declare its mutability, so the flags differ by SDK
		// level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_MUTABLE);
		}else{
			pendingIntent = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		}

		String channelId = "default_notification_channel_id";
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(this, channelId)
						.setSmallIcon(R.drawable.ic_stat_name)
						.setContentTitle("提醒您")
						.setContentText(messageBody)
						.setAutoCancel(true)
						.setVibrate(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L})
						.setSound(defaultSoundUri)
						.setDefaults(Notification.DEFAULT_ALL)
						.setContentIntent(pendingIntent);
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 判斷設備android系統有沒有超過 8.0 ，通道
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = ApiModelHelper.createNotificationChannel(channelId, "提醒訊息", NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableVibration(true);
			channel.enableLights(true);
			notificationManager.createNotificationChannel(channel);
		}
		// The fixed id 0 makes each new notification replace the previous one.
		notificationManager.notify(0, notificationBuilder.build());
	}

	/**
	 * Sends the token with fixed name and type fields; the post runs as a background task, so this
	 * returns before the server answers.
	 */
	public void register(String token) {
		Log.d("a", "register");
		HashMap<String, String> post = new HashMap<>();
		post.put("token", token);
		post.put("name", "aftc");
		post.put("type", "3");
		new PostTokenToServer().execute(post);
	}

	private class PostTokenToServer extends AsyncTask<HashMap<String, String>, Void, Void> {
		protected Void doInBackground(HashMap<String, String>... params) {
			HashMap<String, String> data = params[0];
			TaskParams taskParam = new TaskParams();
			taskParam.setUrlString("http://push.pushserver.example:11905/APNSupporter/GetToken");
			taskParam.setTag(101);
			taskParam.setParams(data);
			TaskReturn tr = null;
			// Any exception, including one from a null result, is caught and logged, so failures
			// never reach the caller.
			try {
				tr = NetworkHelper.post(taskParam);
				if (tr.getResponseCode() == HttpURLConnection.HTTP_OK) {
					nslog(tr.getResponseMessage());
				} else {
					nslog("token register false");
				}
			} catch (Exception e) {
				nslog("token register false "+e.getLocalizedMessage());
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	public void nslog(String write){
		// Null messages are skipped; the log tag is the runtime class's simple name.
		if(write!=null)
			Log.d(getClass().getSimpleName(), write);
	}
	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
}
