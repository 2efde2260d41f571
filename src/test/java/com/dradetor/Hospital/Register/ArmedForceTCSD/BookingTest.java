/*
 * Drives the booking pages through Robolectric against the HIS server the tests run, and reads its
 * state back through stub. It covers booking from the timetable, date-first and doctor-first
 * online booking, the booking query with a cancel, a schedule failure offline, and the slot and
 * reminder rules. The book helper walks a whole date-first booking and returns the number shown.
 * Later checks look that number up in his-bookings.txt, in the RemindPlst preferences and in
 * reminders.txt. Pages are driven by view tag through the statically imported Screens helpers.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD;

import static com.dradetor.Hospital.Register.ArmedForceTCSD.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.Hospital.Register.ArmedForceTCSD.Booking.OnLineBookingList;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Booking.OnLineBookingReaderDataInput;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Booking.OnLineBookingSetup;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Booking.OnLineBookingSetupDataInput;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Function.OnLineClinicHourList;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Remind.AlarmReceiver;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.his.data.RegQueryBookingItem;
import com.dradetor.mobile.register.common.libary.his.data.ScheduleItem;
import com.dradetor.mobile.register.common.libary.subfunction.GetClinicHourTable;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.util.List;

/** J12-J14: booking from the timetable, online booking, the bookings' query and cancel, against the HIS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    /**
     * Birthdays of the two test patients, paired with IDs A123456789 and B234567890.
     */
    static final LocalDate A_BIRTH = LocalDate.of(1980, 5, 20), B_BIRTH = LocalDate.of(1975, 11, 2);

    /** Fills a data input page with an ID and birthday and confirms (tag 1011 books, tag 1 queries). */
    static void patient(android.app.Activity page, String id, LocalDate birth, String confirm) {
        // The ID (tag "1001") and the birthday (tag "1002") are both filled before the confirm
        // click, so the confirm sees both values.
        click(page, "1001");
        type(id);
        click(page, "1002");
        pickDate(birth);
        click(page, confirm);
    }

    /** J13 date-first from the menu tile up to "預約成功"; returns the number booked. */
    static String book(MainMenu menu, LocalDate day, String doctor, String id, LocalDate birth) {
        // Tile 1004 on the zone 0 menu opens online booking, which shows the booking notice first.
        click(menu, 1004);
        OnLineBookingSetup setup = next(OnLineBookingSetup.class);
        answer("網路掛號須知", "確定");
        // Tag "0" picks the date, "1" the doctor offered on it, and "4" asks to book that session.
        click(setup, "0");
        pickDate(day);
        click(setup, "1");
        choose(doctor);
        click(setup, "4");
        answer(doctor + "醫師門診", "確定");
        OnLineBookingSetupDataInput input = next(OnLineBookingSetupDataInput.class);
        // The latest number is read before confirming, and the success dialog must name the same
        // number, so the booking is expected to get exactly that number.
        String no = ((TextView) input.findViewById(R.id.registerNOTextView)).getText().toString();
        patient(input, id, birth, "1011");
        ServiceHost.await(() -> top(ProgressDialog.class) == null); // covered until the booking's reply, not only the check's
        AlertDialog done = top(AlertDialog.class);
        assertTrue(done != null && text(done).contains("預約成功"));
        answer("預約成功，您所預約的號碼為" + no, "確定");
        // The input page returns RESULT_OK; back() delivers it to the setup page, which must then
        // finish.
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        back(setup, input);
        assertTrue(setup.isFinishing());
        return no;
    }

    /** Runs the steps with the network down: no connection is kept, and new ones go to a proxy that nobody runs. */
    static void offline(Runnable steps) {
        try {
            // The static OkHttp client is reached by reflection so its pool can be emptied; a
            // connection kept alive from an earlier step would otherwise bypass the proxy.
            java.lang.reflect.Field client = NetworkHelper.class.getDeclaredField("client");
            client.setAccessible(true);
            ((OkHttpClient) client.get(null)).connectionPool().evictAll();
            // OkHttp's default ProxySelector reads these properties for each new HTTPS connection;
            // nothing listens on port 9 here, so every request fails to connect.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "9");
            steps.run();
        } catch (ReflectiveOperationException e) {
            // A renamed field fails the test here instead of letting the steps run online.
            throw new AssertionError(e);
        } finally {
            // Cleared in finally so later tests are online again, even when the steps throw.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    static String remindList() {
        // Returns "" when no reminder has been saved, so the contains checks fail rather than
        // throw.
        return app().getSharedPreferences("RemindPlst", Context.MODE_PRIVATE).getString("remindList", "");
    }

    static String remindKey(LocalDate day, int shift) {
        // Eight date digits followed by the zero-based shift, so a session with HIS shift "1" gets
        // its date digits followed by "0".
        return String.format("%04d%02d%02d%d", day.getYear(), day.getMonthValue(), day.getDayOfMonth(), shift);
    }

    @Test
    public void j12CregNoticeThenBookingFromATimetableSlot() {
        MainMenu menu = menu(0);
        // Tile 1003 opens the timetable after the notice; then the button of the department row
        // reading 外科 is clicked.
        click(menu, 1003);
        answer("網路掛號須知", "確定");
        ListView depts = menu.findViewById(R.id.secondListView);
        for (int i = 0; i < depts.getAdapter().getCount(); i++) {
            android.view.View row = depts.getAdapter().getView(i, null, depts);
            if (((TextView) row.findViewById(R.id.btmText)).getText().toString().equals("外科"))
                row.findViewById(R.id.btm).performClick();
        }
        OnLineClinicHourList week = next(OnLineClinicHourList.class);
        click(week, 1001); // the second date: not today
        ListView slots = week.findViewById(R.id.base);
        tap(slots, 1); // row 0 is the shift's header
        answer("陳志強醫師門診", "確定");
        // The confirmation holds getBookingMsg's text. The "\n" in the check below stops number 1
        // from matching a line that reads 12.
        String reply = text(alert("目前最新診號："));
        answer("目前最新診號：", "確定掛號");
        OnLineBookingSetupDataInput input = next(OnLineBookingSetupDataInput.class);
        String no = ((TextView) input.findViewById(R.id.registerNOTextView)).getText().toString();
        assertTrue(reply, reply.contains("科別：外科") && reply.contains("目前最新診號：" + no + "\n"));
    }

    @Test
    public void j13DateFirstBookingIsKeptAndReminded() {
        MainMenu menu = menu(0);
        LocalDate day = nextDay(1);
        String no = book(menu, day, "王大明", "A123456789", A_BIRTH);

        // The server writes one line per booking: site, date, HIS shift, doctor code and number.
        assertTrue(stub("his-bookings.txt").contains("TC|" + day + "|1|T001|" + no + "|"));
        int n = Integer.parseInt(no);
        // The reminder keeps the number from which to call, five before the booked one but never
        // below 1: number 3 gives 1 and number 9 gives 4.
        assertTrue(remindList(), remindList().contains("王大明#null#" + no + "#" + (n < 6 ? 1 : n - 5) + "#"));
        // The first scheduled alarm must be a broadcast aimed at AlarmReceiver.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) menu.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The reminder reaches the server asynchronously, so the file is polled; its key uses
        // shift 0 for HIS shift "1".
        ServiceHost.await(() -> stub("reminders.txt").contains("tc|" + remindKey(day, 0) + "|3,"));
    }

    @Test
    public void j13DoctorFirstFirstVisitAtTheBranch() {
        // Zone 1 selects the branch, whose bookings carry site code ZQ.
        MainMenu menu = menu(1);
        LocalDate day = nextDay(2);
        click(menu, 2004);
        OnLineBookingSetup setup = next(OnLineBookingSetup.class);
        answer("網路掛號須知", "確定");
        // Tag "7" switches to doctor first, so tag "0" now lists doctors and tag "1" lists that
        // doctor's ROC dates.
        click(setup, "7");
        click(setup, "0");
        choose("骨科 黃淑芬");
        click(setup, "1");
        // The ROC year is the Gregorian year minus 1911; the trailing space ends the text right
        // after the day.
        choose(String.format("%d/%d/%d ", day.getYear() - 1911, day.getMonthValue(), day.getDayOfMonth()));
        click(setup, "4");
        answer("黃淑芬醫師門診", "確定");
        OnLineBookingSetupDataInput input = next(OnLineBookingSetupDataInput.class);
        patient(input, "C200000001", LocalDate.of(1990, 1, 1), "1011");
        // An ID the HIS does not know leads to the first-visit choice; the name typed next is the
        // patient's name.
        answer("在本院查無資料", "我要初診掛號");
        type("林小美");
        answer("預約成功", "確定");
        // Two digit groups follow the doctor code, then the ID and the birthday that the booking
        // sent.
        assertTrue(stub("his-bookings.txt").matches("(?s).*ZQ\\|" + day + "\\|2\\|Z002\\|\\d+\\|\\d+\\|C200000001\\|1990-01-01.*"));
        assertTrue(remindList().startsWith("2#"));
        ServiceHost.await(() -> stub("reminders.txt").contains("zq|" + remindKey(day, 1) + "|3,"));
    }

    @Test
    public void j14BookingsListedAndOneCancelledWithItsReminder() {
        MainMenu menu = menu(0);
        // Two bookings two days apart for one patient, so the query lists both and the cancel must
        // leave the other in place.
        LocalDate wed = nextDay(3), fri = wed.plusDays(2);
        book(menu, wed, "王大明", "B234567890", B_BIRTH);
        book(menu, fri, "林美玲", "B234567890", B_BIRTH);
        // Waiting until the first reminder reaches the server means its later absence proves that
        // the cancel removed it.
        ServiceHost.await(() -> stub("reminders.txt").contains("|" + remindKey(wed, 0) + "|"));

        click(menu, 1006);
        // Tile 1006 opens the query, and tag "1" confirms it.
        patient(next(OnLineBookingReaderDataInput.class), "B234567890", B_BIRTH, "1");
        OnLineBookingList list = next(OnLineBookingList.class);
        ListView rows = list.findViewById(R.id.base);
        assertEquals(2, rows.getAdapter().getCount());
        // Row 0 is the earlier booking; the cancel question names it by month, day, department and
        // doctor.
        tap(rows, 0);
        answer(wed.getMonthValue() + "月" + wed.getDayOfMonth() + "日 內科王大明醫師", "確定取消");
        answer("您〔成功〕的取消了本次的網路預約掛號", "確定");
        ServiceHost.await(() -> rows.getAdapter().getCount() == 1);

        // After the cancel, only the later booking remains at the server, in the local reminder
        // list and in reminders.txt.
        assertFalse(stub("his-bookings.txt").contains("TC|" + wed + "|"));
        assertTrue(stub("his-bookings.txt").contains("TC|" + fri + "|"));
        assertFalse(remindList().contains("#" + wed.getDayOfMonth() + "#內科#"));
        assertTrue(remindList().contains("林美玲"));
        ServiceHost.await(() -> !stub("reminders.txt").contains("|" + remindKey(wed, 0) + "|"));
    }

    /** J13 with the network down: the failed schedule is told and the page stays in use. */
    @Test
    public void j13ScheduleFailsOffline() {
        MainMenu menu = menu(0);
        // The whole flow runs offline, so the schedule request fails as the page opens. No
        // progress dialog may remain, and picking a date still answers that no timetable is
        // loaded.
        offline(() -> {
            click(menu, 1004);
            OnLineBookingSetup setup = next(OnLineBookingSetup.class);
            answer("網路錯誤，請稍後再試。", "確定");
            assertNull(top(ProgressDialog.class));
            click(setup, "0");
            pickDate(nextDay(1));
            alert("目前尚未取得門診表");
        });
    }

    /** The online-booking list keeps slots with quota left before the shift's stop time; same-day bookings are not cancelled; reminder numbers. */
    @Test
    public void slotFilterSameDayCancelAndReminderNumbers() {
        menu(0);
        Gson gson = new Gson();
        LocalDate today = LocalDate.now(TPE); // the device's day too (pom.xml: a phone in Taiwan)
        // The day index in ROC form is the ROC year times 10000, plus the month times 100, plus
        // the day; ROC year 100, month 1, day 2 gives 1000102.
        int todayIndex = (today.getYear() - 1911) * 10000 + today.getMonthValue() * 100 + today.getDayOfMonth();
        // A stop time of 00:00 puts every shift of today past its stop, so today's slots must drop
        // out; 24:00 keeps all of them.
        for (String stop : new String[]{"00:00", "24:00"}) {
            GetClinicHourTable table = new GetClinicHourTable();
            boolean[] done = {false};
            table.getData(new String[]{stop, stop, stop}, ok -> done[0] = ok);
            ServiceHost.await(() -> done[0]);
            List<BookingItem> all = table.getBookingItemListForRemind();
            long open = stop.equals("24:00") ? all.size() : all.stream().filter(b -> b.getDayIndex() != todayIndex).count();
            // Ensures the 00:00 run really removes slots, which needs today to have at least one.
            assertTrue(open < all.size() || stop.equals("24:00"));
            assertEquals(open, table.getBookingItemListForOnlineBooking().size());
        }
        // sQuota 0 counts as full, and the memo ends with the (額滿) mark.
        BookingItem full = new BookingItem(gson.fromJson("{sDate:'2030-01-02',sShift:'1',sRoomCname:'101診',sQuota:0}", ScheduleItem.class));
        assertTrue(full.isFull() && full.getMemo().endsWith("(額滿)"));

        RegQueryBookingItem three = gson.fromJson("{dDate:'" + LocalDate.now(TPE) + "',dShift:'1',dCsub:'內科',dDocCname:'王大明',dNo:3,dSeq:'1'}", RegQueryBookingItem.class);
        // Query bookings follow the same reminder rule: 3 gives 1 and 12 gives 7.
        assertEquals(1, new BookingItem(three).getRemindNo());
        assertEquals(7, new BookingItem(gson.fromJson("{dDate:'2030-01-02',dShift:'2',dNo:12}", RegQueryBookingItem.class)).getRemindNo());

        // The list is launched directly with a patient and one booking dated today, so tapping
        // that booking must refuse the cancel.
        Intent intent = new Intent(app(), OnLineBookingList.class)
                .putExtra("reg patient item", "{IDno:'A123456789',Birth:'1980-05-20'}")
                .putExtra("booking list", gson.toJson(List.of(new BookingItem(three, 1))));
        OnLineBookingList list = Robolectric.buildActivity(OnLineBookingList.class, intent).setup().get();
        tap(list.findViewById(R.id.base), 0);
        alert("當日掛號不可取消。");
    }
}
