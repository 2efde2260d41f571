package com.dradetor.Hospital.Register.ArmedForceTCSD;

import static com.dradetor.Hospital.Register.ArmedForceTCSD.HubTest.next;
import static com.dradetor.Hospital.Register.ArmedForceTCSD.HubTest.open;
import static com.dradetor.Hospital.Register.ArmedForceTCSD.HubTest.prefs;
import static com.dradetor.Hospital.Register.ArmedForceTCSD.HubTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.dradetor.Hospital.Register.ArmedForceTCSD.Function.info;
import com.dradetor.mobile.register.common.libary.FCMHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J10 push notices and J11 the service's life, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ServiceLifeTest {

    @Test
    public void pushTokenIsRegisteredAndTitledMessageShowsOnceOnHub() {
        Path tokens = Paths.get(System.getProperty("stubserver.run"), "push-tokens.txt");
        ServiceHost.await(() -> {
            String token = prefs("RemindPlst").getString("token", null);
            try {
                return token != null && Files.readString(tokens).contains(token + "|aftc|3");
            } catch (java.io.IOException e) {
                return false;
            }
        });

        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "停診通知").putExtra("message", "明日內科停診");
        // FCMHelper is built and given one start command directly, with the title and message as
        // extras; exactly one notification must follow, and its content text must be the title.
        Robolectric.buildService(FCMHelper.class, push).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("停診通知", shadowOf(posted.get(0)).getContentText());

        open(0);
        List<Dialog> notices = notices();
        assertEquals(1, notices.size());
        assertEquals("停診通知", text(notices.get(0).getWindow().getDecorView(), R.id.title));
        assertEquals("明日內科停診", text(notices.get(0).getWindow().getDecorView(), R.id.memo));
        notices.get(0).findViewById(R.id.dissmiss).performClick();
        ServiceHost.idle();
        // notices() counts every dialog ever shown that has a dismiss view, whether dismissed or
        // not, so a count still at one means this second hub did not show the message again.
        Robolectric.buildActivity(MainMenu.class).setup();
        loaded();
        assertEquals(1, notices().size());
    }

    @Test
    public void idleServiceStopsWith1902AndScreensRestart() {
        MainMenu menu = open(0);
        HubTest.click(menu, 1017);
        ActivityController<info> screen = Robolectric.buildActivity(info.class, next(info.class.getName())).setup();
        screen.pause(); // the user leaves the app: 1001, then no 1002
        // The service must still run after 9 s and be gone after 12 s, so its idle stop has to
        // fall between those two marks.
        ServiceHost.advance(Duration.ofSeconds(9));
        assertTrue(ServiceHost.isRunning());
        ServiceHost.advance(Duration.ofSeconds(3));
        assertFalse(ServiceHost.isRunning());

        List<Intent> started = new ArrayList<>();
        // Drains every recorded activity start, so both the home-screen intent and the new hub's
        // intent can be found whatever order they were sent in.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(i);
        }
        assertTrue(started.stream().anyMatch(i -> i.hasCategory(Intent.CATEGORY_HOME))); // MainMenu: home screen
        assertTrue(screen.get().isFinishing()); // info: back to a new hub, which starts the service again
        Intent hub = started.stream().filter(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(MainMenu.class.getName())).findFirst().orElseThrow();
        Path memo = RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("doctor/memo.txt");
        try { // the stored memo with a blank line among its settings (the served one has one among its team records)
            Files.writeString(memo, Files.readString(memo).replace("\ntimetable@", "\n\ntimetable@"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // The new hub is built from the intent the app itself sent, after the stored memo was
        // altered, and it must start the service again.
        Robolectric.buildActivity(MainMenu.class, hub).setup();
        loaded();
        assertTrue(ServiceHost.isRunning());
    }

    /** The new hub's hospital list has come (its cover is gone), so no reply of it is left for the next test. */
    private static void loaded() {
        ServiceHost.await(() -> Screens.top(ProgressDialog.class) == null);
    }

    /**
     * Runs pending work first so a notice posted while the hub starts is on screen before
     * filtering; a dialog counts as a notice when it holds the dissmiss view.
     */
    private static List<Dialog> notices() {
        ServiceHost.idle();
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.dissmiss) != null).toList();
    }
}
