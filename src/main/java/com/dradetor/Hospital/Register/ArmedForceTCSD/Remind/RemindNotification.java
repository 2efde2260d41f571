/*
 * Posts one notification showing the text passed in the "notification content" extra, then closes
 * without showing a screen. Tapping the notification opens MainActivity in a new task.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Remind;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dradetor.Hospital.Register.ArmedForceTCSD.MainActivity;
import com.dradetor.Hospital.Register.ArmedForceTCSD.R;

public class RemindNotification extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /* Get the notification content from Intent */
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the launching Intent carries no extras, so the activity must
        // be started with this extra set.
        String notificationContent = bundle.getString("notification content");

        /** 點選通知後要顯示的Activity */
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The current time cast to int serves as the request code, so each PendingIntent is
        // distinct rather than reusing an earlier one.
        PendingIntent pendingIntent;

        //Set flags to pendingIntent
        pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_MUTABLE);

        /** 產生通知的Builder */
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second one, so calling this on
        // every reminder still leaves a single channel.
        manager.createNotificationChannel(new NotificationChannel("default_notification_channel_id", "提醒訊息", NotificationManager.IMPORTANCE_DEFAULT));
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this, "default_notification_channel_id");

        // The custom layout's text view is filled with the same reminder text.
        RemoteViews customNotificationView = new RemoteViews(getPackageName(), R.layout.ustom_notification);
        customNotificationView.setTextViewText(R.id.text, notificationContent);

        /** 設定通知的時間點 */
        notifyBuilder.setSmallIcon(R.mipmap.ic_launcher_round)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round))
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setContentText(notificationContent)
                .setContent(customNotificationView)
                .setContentIntent(pendingIntent);
        // The expanded view shows the full text under the app name, which a single collapsed
        // content line may cut short.
        notifyBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationContent).setBigContentTitle(getString(R.string.app_name)));

        /** 發動通知 */
        // A time-based id means a new reminder does not replace one still on screen.
        manager.notify((int) System.currentTimeMillis(), notifyBuilder.build());

        // finish runs as soon as the notification is posted, so the activity never stays on
        // screen.
        finish();
        super.onCreate(savedInstanceState);
    }
}
