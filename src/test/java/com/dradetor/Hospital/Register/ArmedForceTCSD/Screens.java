package com.dradetor.Hospital.Register.ArmedForceTCSD;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.UnzipAssets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

/** What a user does on the screens: tiles, dialogs, pickers, the next page; and the stand-ins' state files. */
final class Screens {
    static final ZoneId TPE = ZoneId.of("Asia/Taipei");

    private Screens() {
    }

    static ApplicationShare app() {
        return (ApplicationShare) RuntimeEnvironment.getApplication();
    }

    /** MainMenu of a site after the first run's set-up (PrivacyPage unzips the doctor files), once the service has loaded the memo. */
    static MainMenu menu(int zone) {
        try {
            UnzipAssets.unZip(app(), zone == 0 ? "doctor.zip" : "zqdoctor.zip", app().getFilesDir().toString(), true);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        ApplicationShare.setZone(zone);
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ServiceHost.await(() -> app().getMemoItem() != null && app().hospitalInfoItemByCode != null);
        return menu;
    }

    static void click(Activity screen, Object tag) {
        View view = screen.getWindow().getDecorView().findViewWithTag(tag);
        if (view == null) fail("no view tagged " + tag);
        view.performClick();
        ServiceHost.idle();
    }

    /** The next screen of that class the app starts, created and shown. */
    static <T extends Activity> T next(Class<T> type) {
        Intent[] found = new Intent[1];
        ServiceHost.await(() -> {
            Intent i;
            while ((i = shadowOf(app()).getNextStartedActivity()) != null)
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            return false;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** Hands a finished child's result to its parent, as the host does. */
    static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ServiceHost.idle();
    }

    /** Taps a list's row. */
    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ServiceHost.idle();
    }

    /** A finger's tap at the centre of the view as laid out: the window decides which view takes it. */
    static void touch(View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        target.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        target.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ServiceHost.advance(Duration.ofSeconds(1));
    }

    static <T extends Dialog> T top(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) return type.cast(shown.get(i));
        return null;
    }

    static String text(AlertDialog d) {
        StringBuilder s = new StringBuilder();
        TextView m = d.findViewById(android.R.id.message);
        if (m != null) s.append(m.getText());
        ListView list = d.getListView();
        if (list != null)
            for (int i = 0; i < list.getAdapter().getCount(); i++) s.append('\n').append(list.getAdapter().getItem(i));
        return s.toString();
    }

    /** Waits for a shown alert whose message or items contain the text. */
    static AlertDialog alert(String contains) {
        AlertDialog[] found = new AlertDialog[1];
        ServiceHost.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && d.isShowing() && text((AlertDialog) d).contains(contains))
                    found[0] = (AlertDialog) d;
            return found[0] != null;
        });
        return found[0];
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        ServiceHost.idle();
    }

    /** Answers an alert: its button of that label. */
    static void answer(String contains, String label) {
        AlertDialog d = alert(contains);
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE})
            if (d.getButton(which) != null && label.contentEquals(d.getButton(which).getText())) {
                press(d, which);
                return;
            }
        fail("no button " + label + " in " + text(d));
    }

    /** Picks the first item of a shown list dialog that contains the text; returns the item. */
    static String choose(String contains) {
        AlertDialog d = alert(contains);
        ListView list = d.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (String.valueOf(list.getAdapter().getItem(i)).contains(contains)) {
                String item = String.valueOf(list.getAdapter().getItem(i));
                list.performItemClick(null, i, i);
                ServiceHost.idle();
                return item;
            }
        throw new AssertionError();
    }

    static void pickDate(LocalDate date) {
        DatePickerDialog picker = top(DatePickerDialog.class);
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServiceHost.idle();
    }

    /** Types into the app's one-field input dialog (datainputdialog) and confirms. */
    static void type(String value) {
        AlertDialog d = top(AlertDialog.class);
        ((EditText) d.findViewById(R.id.editTextDialogUserInput)).setText(value);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    /** A state file of the stand-in servers. */
    static String stub(String name) {
        try {
            Path f = Paths.get(System.getProperty("stubserver.run"), name);
            return Files.exists(f) ? new String(Files.readAllBytes(f), "UTF-8") : "";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The next date from the day after tomorrow on that falls on the weekday (1 = Monday): still ahead if midnight passes. */
    static LocalDate nextDay(int weekday) {
        LocalDate d = LocalDate.now(TPE).plusDays(2);
        while (d.getDayOfWeek().getValue() != weekday) d = d.plusDays(1);
        return d;
    }
}
