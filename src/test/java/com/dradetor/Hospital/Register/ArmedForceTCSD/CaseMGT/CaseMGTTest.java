/*
 * Drives the case-management pages through Robolectric from the CaseMGT launcher entry, against
 * the running DBHServer and HIS servers. The first tests are whole user jobs; the later ones each
 * check a single rule. Most jobs start with caseMGT, which opens the app once, picks the main site
 * and passes the privacy page, and then log in through verify with the SMS code read from sms.log.
 * Pages are driven through their own dialogs. type fills an input button through its entry dialog,
 * open waits for the next started activity and builds it from that intent, and save passes a diary
 * page's result back to its list.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.CaseMGT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.Booking.OnLineBookingList;
import com.dradetor.Hospital.Register.ArmedForceTCSD.CaseMGT.Checkup.CheckupDateList;
import com.dradetor.Hospital.Register.ArmedForceTCSD.CaseMGT.Checkup.CheckupList;
import com.dradetor.Hospital.Register.ArmedForceTCSD.MainActivity;
import com.dradetor.Hospital.Register.ArmedForceTCSD.PrivacyPage;
import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.Hospital.Register.ArmedForceTCSD.ServiceHost;

import com.dradetor.mobile.register.common.libary.AFTCServices.HospitalServices;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.data.CheckupDateInfo;
import com.dradetor.mobile.register.common.libary.data.CheckupUserInfo;
import com.dradetor.mobile.register.common.libary.his.data.RegBookingItem;
import com.dradetor.mobile.register.common.libary.his.data.RegPatientItem;
import com.dradetor.mobile.register.common.libary.his.data.ScheduleItem;
import com.dradetor.mobile.register.common.libary.his.request.BookingTool;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/** J21-J27: the case-management module from its launcher entry, against the DBHServer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CaseMGTTest {
    /**
     * The seed user's phone: the send dialog must show it, and smsCode finds the code by it.
     */
    private static final String PHONE = "0912345678";
    /**
     * Action of the broadcasts the service sends to the pages; flag 100021 carries the SMS time
     * limit.
     */
    private static final String TO_PAGES = "com.dradetor.Hospital.Register.ArmedForceTCSD.send.to.userinterface";

    @Test
    public void educationListOpensPdf() throws Exception {
        CaseMGT page = caseMGT();
        ListView list = page.findViewById(R.id.listView);
        // The list fills asynchronously, hence the wait for its three rows.
        ServiceHost.await(() -> list.getAdapter().getCount() == 3);
        assertEquals("乳癌衛教手冊", text(list, 0, R.id.titleTextView));
        Button second = list.getAdapter().getView(1, null, list).findViewById(R.id.titleTextView);
        assertEquals("化學治療注意事項", second.getText().toString());
        second.performClick();
        Intent pdf = shadowOf(page).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        // The intent's URL is actually fetched and must start with the PDF signature.
        try (InputStream in = new URL(pdf.getDataString()).openStream()) {
            assertEquals("%PDF", new String(in.readNBytes(4)));
        }
    }

    @Test
    public void smsVerificationThenPasswordLogin() throws Exception {
        CaseMGT page = caseMGT();
        // The first login goes through SMS and sets the password ab12cd on this device.
        CheckupList login = verify(page, "ab12cd");
        open(login, CaseMGTFuncList.class);
        page.findViewById(R.id.authImgBtn).performClick();
        CheckupList again = open(page, CheckupList.class);
        type(again, R.id.idNO2, "A123456789");
        // ab12ce differs from the saved password by one character and must be refused with the
        // mismatch message.
        type(again, R.id.pwd, "ab12ce");
        again.findViewById(R.id.getInspectionDate).performClick();
        assertTrue(message().startsWith("您的查詢密碼與本機所記錄的不同"));
        type(again, R.id.pwd, "ab12cd");
        again.findViewById(R.id.getInspectionDate).performClick();
        CaseMGTFuncList menu = open(again, CaseMGTFuncList.class);
        // With the right password the function menu opens with nine rows.
        assertEquals(9, ((ListView) menu.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void ihc4ScoreAndPage() throws Exception {
        // Menu row 0 is IHC4; these inputs must give 123.11, which is above 30, hence the third
        // band image.
        CaseMGTIHC4 form = open(menu(), 0, CaseMGTIHC4.class);
        CaseMGTIHC4Score page = score(form, "50", "20", "1", "30");
        assertEquals("123.11", ((TextView) page.findViewById(R.id.ihc4ScoreTV)).getText().toString());
        assertEquals(R.mipmap.ihc40603, band(page));
    }

    @Test
    public void predictLoadsItsPage() throws Exception {
        // Row 1 opens the predict page in a WebView with JavaScript on.
        CaseMGTPredict page = open(menu(), 1, CaseMGTPredict.class);
        WebView web = page.findViewById(R.id.base);
        assertEquals("https://www.predict.nhs.uk/tool", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The wait dialog shows while the page loads and must be gone once onPageFinished runs.
        Dialog wait = ShadowDialog.getLatestDialog();
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.predict.nhs.uk/tool");
        assertFalse(wait.isShowing());
    }

    @Test
    public void checkupDatesAndReport() throws Exception {
        // Row 2 lists checkup dates; tapping the first one loads its report in place of the dates.
        CheckupDateList page = open(menu(), 2, CheckupDateList.class);
        ListView dates = page.findViewById(R.id.dateList), report = page.findViewById(R.id.reportList);
        assertEquals("20250310", text(dates, 0, R.id.nameTV));
        assertEquals(2, dates.getAdapter().getCount());
        dates.performItemClick(null, 0, 0);
        ServiceHost.await(() -> report.getVisibility() == View.VISIBLE);
        // group 1 first: the abnormal rows (收縮壓 138, GPT 45), their values in red
        assertEquals("收縮壓", text(report, 0, R.id.valueTV));
        TextView value = report.getAdapter().getView(1, null, report).findViewById(R.id.valueTV);
        assertEquals("138", value.getText().toString());
        assertEquals(Color.RED, value.getCurrentTextColor());
        // Each report item takes six rows, so row 6 starts the second item; the total is the two
        // abnormal items plus seven others.
        assertEquals("GPT", text(report, 6, R.id.valueTV));
        assertEquals(7 * 6 + 2 * 6, report.getAdapter().getCount());
        // ret switches back to the date list on the same page.
        page.findViewById(R.id.ret).performClick();
        assertEquals(View.VISIBLE, dates.getVisibility());
    }

    @Test
    public void diaryListAddEditDelete() throws Exception {
        // Row 4 opens the diary list, which loads its two records asynchronously.
        CaseMGTRecordList list = open(menu(), 4, CaseMGTRecordList.class);
        ListView rows = list.findViewById(R.id.listView);
        ServiceHost.await(() -> rows.getAdapter().getCount() == 2);
        assertEquals("運動狀況 : 中度運動", text(rows, 0, R.id.traininglevelTV));
        assertEquals("治療(化療)種類 : 化學治療", text(rows, 1, R.id.chemotherapyTV));
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("CaseMGTRecordHelper")) {
            assertFalse(l.msg, l.msg.contains("中度運動")); // the records stay out of the log
        }

        list.findViewById(R.id.dateTitle).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March.
        picker.updateDate(2025, 2, 10);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        CaseMGTRecord day = open(list, CaseMGTRecord.class);
        LinearLayout area = day.findViewById(R.id.recordArea);
        // Clicking waits until the option buttons of the first two groups have their selector
        // backgrounds.
        ServiceHost.await(() -> area.findViewWithTag(1000).getBackground() instanceof StateListDrawable
                && area.findViewWithTag(2001).getBackground() instanceof StateListDrawable);
        // One option is picked in each of the four tag thousands; the new day then sorts to row 0,
        // and its side effect reads 噁心.
        for (int tag : new int[]{1001, 2000, 3001, 4000}) area.findViewWithTag(tag).performClick();
        save(list, day);
        ServiceHost.await(() -> rows.getAdapter().getCount() == 3);
        assertEquals("2025年03月10日星期一", text(rows, 0, R.id.dateTV));
        assertEquals("副作用 : 噁心", text(rows, 0, R.id.sideeffectTV));

        rows.performItemClick(null, 0, 0);
        CaseMGTRecord edit = open(list, CaseMGTRecord.class);
        LinearLayout chosen = edit.findViewById(R.id.recordArea);
        // The edit page reopens with the saved choices selected; 2001 changes the mood and 4001
        // adds a second side effect.
        assertTrue(chosen.findViewWithTag(1001).isSelected() && chosen.findViewWithTag(3001).isSelected());
        chosen.findViewWithTag(2001).performClick();
        chosen.findViewWithTag(4001).performClick();
        // the page edits the row's own item here (no parcel): wait for the reload's new items
        Object edited = rows.getAdapter().getItem(0);
        save(list, edit);
        ServiceHost.await(() -> rows.getAdapter().getItem(0) != edited);
        assertEquals("心情 : 難過", text(rows, 0, R.id.moodTV));
        assertEquals("副作用 : 噁心、掉髮", text(rows, 0, R.id.sideeffectTV));

        // Deleting asks first; confirming reloads the list back to the two earlier rows, with the
        // other dated row on top.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.deleteIB).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ServiceHost.await(() -> rows.getAdapter().getCount() == 2);
        assertEquals("2025年03月05日星期三", text(rows, 0, R.id.dateTV));
    }

    @Test
    public void bookingQueryOpensBookingList() throws Exception {
        CaseMGTFuncList menu = menu();
        // A booking is made at the HIS first, so the query from row 3 has a row to show; the
        // patient passed on carries the birthday as yyyy-MM-dd.
        book("A123456789", "1980-05-20");
        OnLineBookingList bookings = open(menu, 3, OnLineBookingList.class);
        Intent started = bookings.getIntent();
        assertTrue(started.getStringExtra("reg patient item").contains("\"Birth\":\"1980-05-20\""));
        assertTrue(((ListView) bookings.findViewById(R.id.base)).getAdapter().getCount() > 0);
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    public void ihc4FormulaLimitsAndBands() {
        running();
        CaseMGTIHC4 form = Robolectric.buildActivity(CaseMGTIHC4.class).setup().get();
        // ER 101 lies outside 0 to 100, so no score page opens and the limit message shows.
        type(form, R.id.erBtn, "101");
        type(form, R.id.prBtn, "100");
        type(form, R.id.her2Btn, "0");
        type(form, R.id.ki67Btn, "0");
        form.findViewById(R.id.getScoreImgBtn).performClick();
        assertEquals("ER欄位請輸入0~100的值", message());
        CaseMGTIHC4Score low = score(form, "100", "100", "0", "0");
        // Full ER and PR with zero HER2 and Ki67 give -169.51.
        assertEquals("-169.51", ((TextView) low.findViewById(R.id.ihc4ScoreTV)).getText().toString());
        // Band edges: -30 and 30 still get the middle image, while values 0.01 beyond them get the
        // outer images.
        String[][] bands = {{"-30.01", "" + R.mipmap.ihc40601}, {"-30", "" + R.mipmap.ihc40602},
                {"30", "" + R.mipmap.ihc40602}, {"30.01", "" + R.mipmap.ihc40603}};
        for (String[] b : bands) {
            // The score page reads its score as a string from the "score" extra, so each band is
            // checked without the form; b[0] names any failing case.
            Intent i = new Intent(form, CaseMGTIHC4Score.class).putExtra("score", b[0]);
            assertEquals(b[0], Integer.parseInt(b[1]), band(Robolectric.buildActivity(CaseMGTIHC4Score.class, i).setup().get()));
        }
    }

    @Test
    public void smsCodeMustMatchWithinFiveMinutes() throws Exception {
        running();
        Application app = RuntimeEnvironment.getApplication();
        Bundle[] sent = new Bundle[1];
        // Catches the service's time-limit broadcast so the test can read it and later resend it.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                if (i.getIntExtra("Intent.Flag", 0) == 100021) sent[0] = i.getExtras();
            }
        }, new IntentFilter(TO_PAGES), Context.RECEIVER_NOT_EXPORTED);
        CheckupList login = Robolectric.buildActivity(CheckupList.class).setup().get();
        type(login, R.id.idNO, "A123456789");
        login.findViewById(R.id.getSMSBtm).performClick();
        awaitDialog("我們即將傳送").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        awaitDialog("您很快就會");
        // The limit is in epoch seconds; 300 s is five minutes, and the lower bound allows for the
        // time spent before the check.
        long left = sent[0].getInt("time for sms check limited") - System.currentTimeMillis() / 1000;
        assertTrue("limit " + left + " s ahead", left > 240 && left <= 300);

        String code = smsCode();
        // another number, and a code with a stray point
        for (String wrong : new String[]{String.valueOf((Integer.parseInt(code) + 1) % 1000000), code.substring(0, 5) + "."}) {
            type(login, R.id.conformCode, wrong);
            type(login, R.id.pwd1, "123456");
            login.findViewById(R.id.inputCheckCode).performClick();
            assertEquals("您所輸入的驗證碼不正確，請檢查後再輸入一次", message());
        }

        // the same reply as if the code had been sent more than 5 minutes ago
        sent[0].putInt("time for sms check limited", (int) (System.currentTimeMillis() / 1000) - 1);
        app.sendBroadcast(new Intent(TO_PAGES).putExtras(sent[0]).setPackage(app.getPackageName()));
        ServiceHost.idle();
        type(login, R.id.conformCode, code);
        type(login, R.id.pwd1, "123456");
        login.findViewById(R.id.inputCheckCode).performClick();
        assertEquals("您所收到的驗證簡訊已經過期，請重新開始", message());
        // The expired code saves no user, so the lookup returns its default " ".
        assertEquals(" ", app.getSharedPreferences("UserCheckupInfo", Context.MODE_PRIVATE).getString("user", " "));
    }

    @Test
    public void rocBirthdayAndEmptyDateList() throws Exception {
        running();
        // The case user's ROC birthday 1000101 is year 100 + 1911 = 2011, so the booking query
        // must send it as 2011-01-01, the birthday booked here.
        book("C223456789", "2011-01-01");
        CheckupUserInfo user = new CheckupUserInfo();
        user.setUserID("C223456789");
        user.setBirthday("1000101");
        Intent i = new Intent().putExtra("the data that return from sever", new ArrayList<CheckupDateInfo>())
                .putExtra("checkup list user info", user);
        // An empty date list makes row 2 show a message instead of opening a page.
        CaseMGTFuncList menu = Robolectric.buildActivity(CaseMGTFuncList.class, i).setup().get();
        click(menu, 2);
        assertEquals("查無身分證字號為C223456789的有效體檢資料。", message());
        OnLineBookingList bookings = open(menu, 3, OnLineBookingList.class);
        assertTrue(bookings.getIntent().getStringExtra("reg patient item").contains("\"Birth\":\"2011-01-01\""));
    }

    // ---------------------------------------------------------------- the app's own paths

    /** A verified user's menu: CaseMGT, SMS verification, CaseMGTFuncList. */
    private static CaseMGTFuncList menu() throws Exception {
        CaseMGT page = caseMGT();
        return open(verify(page, "ab12cd"), CaseMGTFuncList.class);
    }

    /** The app as its pages find it in use: main site chosen, service running. */
    private static void running() {
        // Zone 0 picks the main site; the service is started and the looper run so pages built
        // directly find it in place.
        ApplicationShare.setZone(0);
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, HospitalServices.class));
        ServiceHost.idle();
    }

    private static void click(Activity menu, int row) {
        ListView list = menu.findViewById(R.id.listView);
        // The row's own view is passed, as a real tap on the list would pass it.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
    }

    private static <T extends Activity> T open(Activity menu, int row, Class<T> c) {
        click(menu, row);
        return open(menu, c);
    }

    private static CaseMGTIHC4Score score(CaseMGTIHC4 form, String er, String pr, String her2, String ki67) {
        type(form, R.id.erBtn, er);
        type(form, R.id.prBtn, pr);
        type(form, R.id.her2Btn, her2);
        type(form, R.id.ki67Btn, ki67);
        form.findViewById(R.id.getScoreImgBtn).performClick();
        return open(form, CaseMGTIHC4Score.class);
    }

    private static int band(CaseMGTIHC4Score page) {
        // The band is identified by the resource that the background image was built from.
        return shadowOf(((ImageView) page.findViewById(R.id.ihc4ScoreBgIV)).getBackground()).getCreatedFromResId();
    }

    /** Saves the diary day and hands its result to the list, as Android does when it closes. */
    private static void save(CaseMGTRecordList list, CaseMGTRecord day) {
        day.findViewById(R.id.recordDataIB).performClick();
        // The page finishes after the save, so once isFinishing is true its result code and data
        // are set.
        ServiceHost.await(day::isFinishing);
        shadowOf(list).receiveResult(day.getIntent(), shadowOf(day).getResultCode(), shadowOf(day).getResultIntent());
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** A booking at the HIS stand-in, a few days ahead (a Tuesday or Thursday afternoon with T002). */
    private static void book(String id, String birth) {
        // Starts two days ahead and steps to the next Tuesday (2) or Thursday (4) by ISO day
        // number.
        LocalDate d = LocalDate.now(ZoneId.of("Asia/Taipei")).plusDays(2);
        while (d.getDayOfWeek().getValue() != 2 && d.getDayOfWeek().getValue() != 4) d = d.plusDays(1);
        RegPatientItem p = new RegPatientItem();
        p.setIDno(id);
        p.setBirth(birth);
        p.setPtName("個案");
        // Only the keys the booking sends are filled: site, date, shift 2, department, room and
        // doctor.
        ScheduleItem s = new Gson().fromJson("{sHcode:TC,sDate:'" + d + "',sShift:'2',sDcode:'0100',sRoomCode:'0102',sDocCode:T002}", ScheduleItem.class);
        boolean[] done = new boolean[1];
        BookingTool.booking(p, s, new BookingTool.BookingToolCallback() {
            @Override
            public void bookingResult(boolean ok, RegBookingItem r) {
                // done is set for a failed booking too, so a refused booking shows up only in
                // later assertions.
                done[0] = true;
            }
        });
        ServiceHost.await(() -> done[0]);
    }

    private static String message() {
        // The looper runs first so a dialog posted by a reply is already shown; String.valueOf
        // gives "null" for a dialog without a message.
        ServiceHost.idle();
        return String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The app opened once (site chosen, privacy page: assets and service), then its 健康管理 entry. */
    private static CaseMGT caseMGT() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher(MainActivity.class)).setup().get();
        // Tag "9001" is the site choice, and it starts the privacy page.
        main.getWindow().getDecorView().findViewWithTag("9001").performClick();
        Robolectric.buildActivity(PrivacyPage.class, shadowOf(main).getNextStartedActivity()).setup();
        ServiceHost.idle();
        return Robolectric.buildActivity(CaseMGT.class, launcher(CaseMGT.class)).setup().get();
    }

    private static Intent launcher(Class<?> c) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), c);
    }

    /** CheckupList from CaseMGT's log-in button, through the SMS code to the menu request. */
    private static CheckupList verify(CaseMGT page, String password) throws Exception {
        page.findViewById(R.id.authImgBtn).performClick();
        CheckupList login = open(page, CheckupList.class);
        type(login, R.id.idNO, "a123456789");
        login.findViewById(R.id.getSMSBtm).performClick();
        AlertDialog phone = awaitDialog("我們即將傳送");
        assertTrue(shadowOf(phone).getMessage().toString().contains(PHONE));
        // The neutral button confirms the send; the next dialog tells the user the code is on its
        // way.
        phone.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        awaitDialog("您很快就會");
        type(login, R.id.conformCode, smsCode());
        type(login, R.id.pwd1, password);
        login.findViewById(R.id.inputCheckCode).performClick();
        return login;
    }

    /** The last code the stand-in "sent" to the seed user's phone. */
    private static String smsCode() throws Exception {
        // The server runs in the folder named by stubserver.run and logs each sent code as the
        // phone, a space and the code.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("stubserver.run"), "sms.log"));
        // Scanning from the end picks the newest code; with no line for PHONE the index runs below
        // 0 and get throws.
        for (int i = lines.size() - 1; ; i--) {
            if (lines.get(i).startsWith(PHONE + " ")) return lines.get(i).split(" ")[1];
        }
    }

    /** Types into an input Button through the page's own entry dialog. */
    private static void type(Activity page, int id, String text) {
        page.findViewById(id).performClick();
        // The click opens the page's entry dialog as the latest alert; its EditText takes the text
        // before OK is pressed.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.editTextDialogUserInput)).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ServiceHost.idle();
    }

    private static AlertDialog awaitDialog(String text) {
        // Polls until the newest alert shows the given text, since replies arrive from another
        // thread.
        ServiceHost.await(() -> {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
        });
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for the page to start the given activity and builds it from that intent. */
    private static <T extends Activity> T open(Activity from, Class<T> c) {
        Intent[] next = new Intent[1];
        ServiceHost.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails at once when the page started a different activity.
        assertEquals(c.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(c, next[0]).setup().get();
    }
}
