/*
 * Covers visit reminders (J15) and refill reminders (J16): lists are opened from MainMenu,
 * reminders are created through the set-up screens, and the tests check the rows, the AlarmManager
 * alarms sent to AlarmReceiver, and the reminders.txt file read back by stub. Bookings are made
 * through BookingTool as if at the hospital, the refill form is filled in three steps, and alarm
 * trigger times are compared in epoch seconds from at. Screen driving comes from Screens and
 * patient entry from BookingTest. RemindHelper and RefillRemindItem are also called directly to
 * check which days are kept and which refill days are worked out.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD;

import static com.dradetor.Hospital.Register.ArmedForceTCSD.BookingTest.offline;
import static com.dradetor.Hospital.Register.ArmedForceTCSD.BookingTest.patient;
import static com.dradetor.Hospital.Register.ArmedForceTCSD.BookingTest.remindKey;
import static com.dradetor.Hospital.Register.ArmedForceTCSD.BookingTest.remindList;
import static com.dradetor.Hospital.Register.ArmedForceTCSD.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.Booking.OnLineBookingReaderDataInput;
import com.dradetor.Hospital.Register.ArmedForceTCSD.RefillRemind.RefillRemindDataList;
import com.dradetor.Hospital.Register.ArmedForceTCSD.RefillRemind.RefillRemindDataSetup;
import com.dradetor.Hospital.Register.ArmedForceTCSD.RefillRemind.SelectTimeAndDayDialog;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Remind.AlarmReceiver;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Remind.RemindDataList;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Remind.RemindDataSetup;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Remind.RemindHelper;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Remind.RemindNotification;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Remind.SelectNoDialog;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.data.RefillRemindItem;
import com.dradetor.mobile.register.common.libary.data.RefillTimesItem;
import com.dradetor.mobile.register.common.libary.his.data.RegBookingItem;
import com.dradetor.mobile.register.common.libary.his.data.RegPatientItem;
import com.dradetor.mobile.register.common.libary.his.data.RegQueryBookingItem;
import com.dradetor.mobile.register.common.libary.his.request.BookingTool;
import com.dradetor.mobile.register.common.libary.subfunction.GetClinicHourTable;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** J15 visit reminders and J16 refill reminders: lists, alarms, the remind stand-in, the notification. */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {
    /**
     * The birth date used for every HIS booking and for the patient entered on the reader.
     */
    static final LocalDate BIRTH = LocalDate.of(1988, 8, 8);

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** Trigger times (s) of the alarms that go to AlarmReceiver as broadcasts. */
    static List<Long> alarmTimes() {
        // Each scheduled alarm must be a broadcast to AlarmReceiver, or the test fails;
        // milliseconds are divided by 1000 to match at.
        List<Long> times = new ArrayList<>();
        for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
            assertTrue(shadowOf(a.operation).isBroadcast());
            assertEquals(AlarmReceiver.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
            times.add(a.triggerAtTime / 1000);
        }
        return times;
    }

    static long at(LocalDate day, int hour) {
        // Epoch seconds of that hour in the TPE zone; at(day, 12) is noon of day there.
        return day.atTime(hour, 0).atZone(TPE).toEpochSecond();
    }

    static void loaded() {
        // The set-up screens show a ProgressDialog while the clinic table loads, so they are ready
        // once no such dialog is on top.
        ServiceHost.await(() -> top(ProgressDialog.class) == null);
    }

    static void clickDescribed(Activity screen, String description) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views by content description and clicks the first match.
        screen.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        ServiceHost.idle();
    }

    /** A booking made at the HIS elsewhere (not on this phone), through the app's BookingTool. */
    static void bookAtHis(String id, String name, LocalDate day, String doctor) {
        GetClinicHourTable table = new GetClinicHourTable();
        boolean[] loaded = {false};
        // The table loads with the memo's booking stop time; the slot is the first for that doctor
        // on that month and day, and get() fails the test if there is none.
        table.getData(app().getMemoItem().getBookingStopTime(), ok -> loaded[0] = ok);
        ServiceHost.await(() -> loaded[0]);
        BookingItem slot = table.getBookingItemListForRemind().stream().filter(b -> b.getDocName().equals(doctor)
                && b.getMonth() == day.getMonthValue() && b.getDay() == day.getDayOfMonth()).findFirst().get();
        RegPatientItem p = new RegPatientItem();
        p.setIDno(id);
        p.setBirth(BIRTH.toString());
        p.setPtName(name);
        String[] msgId = {null};
        // The callback stores the message id on success and "failed" otherwise; the test requires
        // "0".
        BookingTool.booking(p, slot.getScheduleItem(), new BookingTool.BookingToolCallback() {
            @Override
            public void bookingResult(boolean ok, RegBookingItem r) {
                msgId[0] = ok ? r.getMsgId() : "failed";
            }
        });
        ServiceHost.await(() -> msgId[0] != null);
        assertEquals("0", msgId[0]);
    }

    /** Fills the refill form: visit day, 內科, the dialog's 28 days and 3 times; then creates it. */
    static void refill(RefillRemindDataSetup setup, LocalDate visit) {
        // The clinic table must have loaded before the step buttons are used.
        loaded();
        clickDescribed(setup, "步驟一 看診日期");
        pickDate(visit);
        clickDescribed(setup, "步驟二 科別");
        choose("內科");
        clickDescribed(setup, "步驟三 開藥天數與次數");
        top(SelectTimeAndDayDialog.class).findViewById(R.id.selectdoctorOK).performClick();
        clickDescribed(setup, "建立提醒");
    }

    @Test
    public void j15RemindersAddedFromMyBookingsThenOneDeleted() {
        MainMenu menu = menu(0);
        LocalDate tue = nextDay(2), thu = tue.plusDays(2);
        bookAtHis("D300000003", "趙一", tue, "李小華");
        bookAtHis("D300000003", "趙一", thu, "陳志強");

        click(menu, 1002);
        RemindDataList list = next(RemindDataList.class);
        ListView rows = list.findViewById(R.id.base);
        touch(rows.getChildAt(0).findViewById(R.id.remindMemo)); // the word on the from-booking button
        OnLineBookingReaderDataInput reader = next(OnLineBookingReaderDataInput.class);
        patient(reader, "D300000003", BIRTH, "1");
        // The reader finishes after the patient has been checked and the bookings taken as
        // reminders.
        ServiceHost.await(reader::isFinishing);
        back(list, reader);

        // Two reminders plus the add row.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals(List.of(at(tue, 12), at(thu, 12)), alarmTimes()); // the afternoon shift: at noon
        ServiceHost.await(() -> stub("reminders.txt").contains("tc|" + remindKey(tue, 1) + "|3,")
                && stub("reminders.txt").contains("tc|" + remindKey(thu, 1) + "|3,"));

        // Tapping the first reminder asks for confirmation; confirming removes its row, cancels
        // only that day's alarm and removes its entry from the file.
        tap(rows, 0);
        answer("本功能僅為取消提醒", "確定");
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(List.of(at(thu, 12)), alarmTimes());
        ServiceHost.await(() -> !stub("reminders.txt").contains("tc|" + remindKey(tue, 1) + "|"));
    }

    @Test
    public void j15HandSetReminderFiresItsNotification() {
        MainMenu menu = menu(0);
        LocalDate sat = nextDay(6);
        click(menu, 1002);
        RemindDataList list = next(RemindDataList.class);
        ListView rows = list.findViewById(R.id.base);
        touch(rows.getChildAt(0).findViewById(R.id.remindByHand)); // the add row's by-hand word
        RemindDataSetup setup = next(RemindDataSetup.class);
        loaded();
        // Tags 0 to 2 open the date, doctor and number pickers, and tag 4 saves the reminder.
        click(setup, "0");
        pickDate(sat);
        click(setup, "1");
        choose("李小華");
        click(setup, "2");
        SelectNoDialog numbers = top(SelectNoDialog.class);
        // Both numbers start at 1, so nine presses give a registration number of 10 and four give
        // a remind number of 5, as the stored line shows.
        for (int i = 0; i < 9; i++) numbers.findViewById(R.id.registNoUP).performClick();
        for (int i = 0; i < 4; i++) numbers.findViewById(R.id.remindNoUP).performClick();
        numbers.findViewById(R.id.selectdoctorOK).performClick();
        click(setup, "4");
        back(list, setup);

        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(remindList(), remindList().contains("李小華#null#10#5#"));
        assertEquals(List.of(at(sat, 8)), alarmTimes());
        ServiceHost.await(() -> stub("reminders.txt").contains("tc|" + remindKey(sat, 0) + "|3,"));

        // Firing the alarm starts RemindNotification, which posts a notification on a registered
        // channel.
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        next(RemindNotification.class);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertNotNull(posted.getChannelId());
        assertNotNull(manager.getNotificationChannel(posted.getChannelId()));
        assertTrue(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .contains("提醒您今日(" + sat.getMonthValue() + "/" + sat.getDayOfMonth() + ")預約掛號的資訊為內科李小華醫生，就診號為10"));
    }

    @Test
    public void j16RefillReminderDaysAlarmsListedAndDeleted() {
        MainMenu menu = menu(0);
        // A visit 10 days ago leaves both refill rounds in the future.
        LocalDate visit = LocalDate.now(TPE).minusDays(10);
        click(menu, 1007);
        RefillRemindDataList list = next(RefillRemindDataList.class);
        ListView rows = list.findViewById(R.id.base);
        tap(rows, 0); // the add row itself: no reminder to cancel
        // The add button sits on the add row.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.addNewRemind).performClick();
        RefillRemindDataSetup setup = next(RefillRemindDataSetup.class);
        refill(setup, visit);
        back(list, setup);

        assertEquals(3, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        int[] ids = {R.id.startDateString, R.id.stopDateString, R.id.startDateString2, R.id.stopDateString2};
        // With 28 days and 3 times there are two later rounds; round n ends at visit + 28n - 1 and
        // starts 6 days earlier, so round 1 covers days 21 to 27 and round 2 days 49 to 55.
        int[] days = {21, 27, 49, 55};
        for (int i = 0; i < 4; i++) {
            LocalDate d = visit.plusDays(days[i]);
            assertTrue(((TextView) row.findViewById(ids[i])).getText().toString()
                    .startsWith(d.getYear() + "年" + d.getMonthValue() + "月" + d.getDayOfMonth() + "日"));
        }
        List<Long> expected = new ArrayList<>();
        // Each round rings at 07:00 on its start day, on its end day and on the day 3 days before
        // the end.
        for (int d : new int[]{21, 24, 27, 49, 52, 55}) expected.add(at(visit.plusDays(d), 7));
        assertEquals(expected, alarmTimes());

        // Deleting the reminder cancels all six alarms.
        tap(rows, 0);
        answer("內科 的慢箋領藥提醒", "確定");
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    /** J15/J16 set-up pages with the network down: the clinic table's failure is told and the page stays in use. */
    @Test
    public void setupPagesOffline() {
        menu(0);
        // With the network down, each set-up page shows the error dialog and drops its progress
        // dialog, and the final click shows the page still responds.
        offline(() -> {
            Robolectric.buildActivity(RemindDataSetup.class).setup();
            answer("網路錯誤，請稍後再試。", "確定");
            assertNull(top(ProgressDialog.class));
            RefillRemindDataSetup refill = Robolectric.buildActivity(RefillRemindDataSetup.class).setup().get();
            answer("網路錯誤，請稍後再試。", "確定");
            assertNull(top(ProgressDialog.class));
            clickDescribed(refill, "步驟二 科別");
        });
    }

    /** Past visit reminders are dropped, alarms by shift; refill days per round; an expired refill set is refused, and a create after it stores its own rounds. */
    @Test
    public void reminderDaysAndRefillDays() {
        menu(0);
        Gson gson = new Gson();
        LocalDate today = LocalDate.now(TPE);
        StringBuilder stored = new StringBuilder();
        // Two stored visit reminders with token t: one dated yesterday, one tomorrow.
        for (String json : new String[]{"{dDate:'" + today.minusDays(1) + "',dShift:'1',dCsub:'內科',dDocCname:'王大明',dNo:8}",
                "{dDate:'" + today.plusDays(1) + "',dShift:'3',dCsub:'外科',dDocCname:'陳志強',dNo:8}"}) {
            BookingItem item = new BookingItem(gson.fromJson(json, RegQueryBookingItem.class), 1);
            item.setTokenString("t");
            stored.append(item.toRemindString()).append('\n');
        }
        app().getSharedPreferences("RemindPlst", Context.MODE_PRIVATE).edit().putString("remindList", stored.toString()).commit();
        // Reading RemindPlst keeps only the future reminder, removes the past one from storage and
        // schedules only the kept one; its remind number is 3.
        RemindHelper helper = new RemindHelper("t", app(), "RemindPlst");
        assertEquals(1, helper.getAllremind().size());
        assertEquals(3, helper.getAllremind().get(0).getRemindNo());
        assertFalse(remindList().contains("王大明"));
        assertEquals(List.of(at(today.plusDays(1), 17)), alarmTimes()); // the evening shift: at 17:00

        // Worked case: visit 1 Jan 2030, 30 days, 4 times gives three rounds; round n ends 30n - 1
        // days after the visit, with the start 6 days and the warning 3 days before it, so the
        // last end is 31 Mar.
        RefillRemindItem refill = new RefillRemindItem();
        refill.getClinicDay().setYear(2030);
        refill.getClinicDay().setMonth(1);
        refill.getClinicDay().setDay(1);
        refill.setRefillDays(30);
        refill.setRefillTimes(4);
        refill.count(0);
        StringBuilder dates = new StringBuilder();
        for (RefillTimesItem t : refill.getRefillRemindDay())
            dates.append(t.getStartDay().toIndex()).append(' ').append(t.getWarnDay().toIndex()).append(' ').append(t.getEndDay().toIndex()).append(' ');
        assertEquals("20300124 20300127 20300130 20300223 20300226 20300301 20300325 20300328 20300331 ", dates.toString());
        assertEquals(20300331, refill.getDayIndex());

        RefillRemindDataSetup setup = Robolectric.buildActivity(RefillRemindDataSetup.class).setup().get();
        // 85 days back puts both end days, visit + 27 and visit + 55, in the past.
        LocalDate expired = today.minusDays(85);
        refill(setup, expired); // refills end 58 and 30 days ago
        // The refusal keeps the page open and stores nothing, so refillList stays at its default.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("所有的領藥次數都已過期"));
        assertFalse(setup.isFinishing());
        assertEquals("null", setup.getSharedPreferences("RefillRemindPlst", Context.MODE_PRIVATE).getString("refillList", "null"));

        LocalDate visit = today.minusDays(10); // the date corrected: the rounds of this visit alone
        // The date step is found by the text of the expired date it now shows.
        clickDescribed(setup, expired.getYear() + "年" + expired.getMonthValue() + "月" + expired.getDayOfMonth() + "日");
        pickDate(visit);
        clickDescribed(setup, "建立提醒");
        RefillRemindItem saved = new RefillRemindItem(setup.getSharedPreferences("RefillRemindPlst", Context.MODE_PRIVATE)
                .getString("refillList", "null").trim());
        // Only the two rounds of the corrected visit are saved, the first starting 21 days after
        // it.
        assertEquals(2, saved.getRefillRemindDay().size());
        assertEquals(visit.plusDays(21).getDayOfMonth(), saved.getRefillRemindDay().get(0).getStartDay().getDay());
    }
}
