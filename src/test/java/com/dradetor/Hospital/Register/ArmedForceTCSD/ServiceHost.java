package com.dradetor.Hospital.Register.ArmedForceTCSD;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dradetor.mobile.register.common.libary.AFTCServices.HospitalServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves out: creates HospitalServices when the app starts it,
 * lists it as running while it runs, and runs the main looper and the clock so that its
 * broadcasts, timers and the replies of background threads arrive.
 */
public final class ServiceHost {
    private static ServiceController<HospitalServices> service;
    private static int startId;

    private ServiceHost() {
    }

    /** Starts or stops the service as the app asked, then runs what the main looper has due. */
    public static void idle() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        if (service != null && service.get().getApplication() != app) {
            service = null; // left from an earlier test's application
        }
        Intent intent;
        while ((intent = host.getNextStartedService()) != null) {
            if (isHospitalServices(intent)) {
                if (service == null) {
                    service = Robolectric.buildService(HospitalServices.class, intent).create();
                    listRunning(true);
                    receiveAsService();
                }
                service.startCommand(0, ++startId);
            }
        }
        while ((intent = host.getNextStoppedService()) != null) {
            if (isHospitalServices(intent)) {
                stop();
            }
        }
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            stop();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's clock run for the given time, a second at a time. */
    public static void advance(Duration time) {
        for (long ms = time.toMillis(); ms > 0; ms -= 1000) {
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ms, 1000)));
        }
        idle();
    }

    /** Runs the host until the condition holds, waiting up to 20 s for background replies. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static boolean isRunning() {
        return service != null;
    }

    private static boolean isHospitalServices(Intent intent) {
        return intent.getComponent() != null
                && HospitalServices.class.getName().equals(intent.getComponent().getClassName());
    }

    private static void stop() {
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof AsService) {
                RuntimeEnvironment.getApplication().unregisterReceiver(w.broadcastReceiver);
            }
        }
        if (service != null) {
            service.destroy();
            service = null;
            listRunning(false);
        }
    }

    /**
     * Android hands a receiver the context that registered it (for the service's own receiver,
     * the service); Robolectric hands it the sender's. The service's receiver gets the service.
     */
    private static void receiveAsService() {
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof HospitalServices.GetMessageFromUserInterface) {
                w.broadcastReceiver = new AsService(w.broadcastReceiver, service.get());
            }
        }
    }

    private static final class AsService extends BroadcastReceiver {
        private final BroadcastReceiver receiver;
        private final Context context;

        AsService(BroadcastReceiver receiver, Context context) {
            this.receiver = receiver;
            this.context = context;
        }

        @Override
        public void onReceive(Context ignored, Intent intent) {
            receiver.onReceive(context, intent);
        }
    }

    private static void listRunning(boolean running) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, HospitalServices.class);
        shadowOf(manager).setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }
}
