/*
 * Thin static wrappers that build a notification channel and pass a receiver registration to a
 * HospitalServices instance, returning its result unchanged.
 */
package com.dradetor.mobile.register.common.libary;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.dradetor.mobile.register.common.libary.AFTCServices.HospitalServices;

public final class ApiModelHelper {
    /**
     * NotificationChannel exists only from API 26, so callers must check the SDK level first, as
     * FCMHelper does.
     */
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    public static Intent registerReceiver(HospitalServices service, BroadcastReceiver receiver, IntentFilter filter, int flag) {
        return service.registerReceiver(receiver, filter, flag);
    }
}
