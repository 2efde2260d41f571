/*
 * Drives the app from the launcher to its hub under Robolectric. Each test seeds the "common"
 * preferences, launches MainActivity and walks the started-activity queue through PrivacyPage to
 * MainMenu. It then clicks grid tiles by their integer tag and checks the dialogs, intents, web
 * pages or preferences that result. The static helpers pop intents off the application shadow's
 * started-activity queue and drop any that don't match, so screens must be followed in the order
 * the app started them. Most helpers run ServiceHost.idle before reading state, and dialog helpers
 * act on the latest dialog shown.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.Function.FansClub;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Function.WebBooking;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Function.info;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Register.DepartmentRegisterReader;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.data.RegisterItem;
import com.dradetor.mobile.register.common.libary.data.UserInfo;
import com.dradetor.mobile.register.common.libary.his.HISConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J2 (disclaimer, skip), J3-J9: the hub from the launcher, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {

    @Test
    public void disclaimerAgreeAndSkipLeadToHub() {
        // Zone "0" with no "privacy" value, so PrivacyPage shows its disclaimer instead of passing
        // straight through as it does in open.
        prefs("common").edit().putString("Select Zone", "0").commit();
        launch();
        PrivacyPage page = follow(PrivacyPage.class);
        assertTrue(ServiceHost.isRunning());
        // Tag "1007" must raise a message dialog, which is dismissed before the next click so it
        // doesn't linger over the page.
        page.getWindow().getDecorView().findViewWithTag("1007").performClick();
        assertTrue(message(lastDialog()).contains("不同意本院的免責聲明"));
        lastDialog().dismiss();
        // Tag "1006" swaps the first panel, privaceView, out for the second, privaceView02.
        page.getWindow().getDecorView().findViewWithTag("1006").performClick();
        assertEquals(View.GONE, page.findViewById(R.id.privaceView).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.privaceView02).getVisibility());

        // Tag "1012" asks once more; its neutral button stores privacy "1" and finishes the page,
        // which starts MainMenu.
        page.getWindow().getDecorView().findViewWithTag("1012").performClick();
        press(DialogInterface.BUTTON_NEUTRAL); // 不再顯示
        assertEquals("1", prefs("common").getString("privacy", null));
        assertTrue(page.isFinishing());
        follow(MainMenu.class);
        ServiceHost.await(() -> share().hospitalInfoItemByCode != null); // no reply left for the next test
    }

    @Test
    public void hubShowsZoneGridHospitalListAndAsksBeforeLeaving() {
        MainMenu menu = open(0);
        List<View> tiles = tiles(menu);
        // The zone 0 grid holds 18 tiles tagged 1001 through 1018 in order, so index i carries
        // 1001 + i; index 14 is tag 1015, the fan page tile.
        assertEquals(18, tiles.size());
        for (int i = 0; i < 18; i++) {
            assertEquals(1001 + i, tiles.get(i).getTag());
        }
        assertEquals("粉絲專頁", tiles.get(14).getContentDescription());
        assertEquals("範例醫療中心", share().hospitalInfoItemByCode.get("TC").gethCname());

        // Back only raises a confirm dialog, and the menu finishes only once its neutral button is
        // pressed.
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(menu.isFinishing());
        press(DialogInterface.BUTTON_NEUTRAL); // 確定
        assertTrue(menu.isFinishing());
    }

    @Test
    public void clinicProgressShowsTheProgressPage() throws Exception {
        MainMenu menu = open(0);
        // Tile 1001 either lists departments over the grid or starts DepartmentRegisterReader
        // directly, and the wait accepts either outcome.
        click(menu, 1001);
        ListView depts = menu.findViewById(R.id.secondListView);
        ServiceHost.await(() -> depts.getVisibility() == View.VISIBLE || hasStarted(DepartmentRegisterReader.class));
        if (depts.getVisibility() == View.VISIBLE) { // more than one department today
            // Row 0 leads on to the reader with every department.
            row(menu, 0).performClick(); // 所有科別
        }
        DepartmentRegisterReader reader = follow(DepartmentRegisterReader.class);
        ListView rows = reader.findViewById(R.id.base);
        // The adapter is set only after the progress reply arrives.
        ServiceHost.await(() -> rows.getAdapter() != null);

        // room|doctor|number of each open clinic on the stand-in's page
        String page;
        // Expected rows are read from the same page the app loads, so the test holds no clinic
        // data of its own.
        try (InputStream in = new URL("https://reg-server.example/main/webreg/doctor_progress_main").openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The first group's text is a prefix of the second's, and the remainder is what the app
        // shows as the room: for example "A" and "A101" give "101", which is joined with the third
        // and fourth groups.
        Matcher m = Pattern.compile("area2\">([^<]*)</div><div class=\"area1\">([^<]*)</div>"
                + "<div class=\"area3\">([^<]*)</div><div class=\"area4\">([^<]*)<").matcher(page);
        // Sorted sets make the comparison independent of row order and fold duplicate rows
        // together.
        TreeSet<String> expected = new TreeSet<>(), shown = new TreeSet<>();
        while (m.find()) {
            expected.add(m.group(2).substring(m.group(1).length()) + "|" + m.group(3) + "|" + m.group(4));
        }
        // The last adapter row is the footer, not a clinic, so it is left out.
        for (int i = 0; i < rows.getAdapter().getCount() - 1; i++) {
            View r = rows.getAdapter().getView(i, null, rows);
            shown.add(text(r, R.id.roomNO).trim() + "|" + text(r, R.id.doctorName) + "|" + text(r, R.id.registerNo));
        }
        assertFalse(expected.isEmpty());
        assertEquals(expected, shown);

        // a department's page, then a refresh without that department (its clinics closed): only the footer is left
        Intent second = new Intent(share(), DepartmentRegisterReader.class).putExtra("type", 1);
        DepartmentRegisterReader dept = Robolectric.buildActivity(DepartmentRegisterReader.class, second).setup().get();
        Bundle refresh = new Bundle();
        refresh.putSerializable(CommandPool.newRegisterList, new HashMap<>(Map.of("所有科別", new ArrayList<RegisterItem>())));
        refresh.putStringArrayList(CommandPool.newRegisterDeptList, new ArrayList<>(List.of("所有科別", "回功能頁")));
        dept.callBackFunction(refresh);
        // With no register items left, the adapter holds only the footer, so its count is 1.
        assertEquals(1, ((ListView) dept.findViewById(R.id.base)).getAdapter().getCount());
    }

    @Test
    public void phoneTilesCallTheSiteOrAskForThePermission() {
        MainMenu menu = open(0);
        // Without CALL_PHONE granted, tile 1005 shows a permission message instead of dialing.
        click(menu, 1005);
        assertTrue(message(lastDialog()).contains("尚未賦予本App撥打電話的權限"));
        lastDialog().dismiss();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(menu, 1005);
        // Once granted, the positive button of the confirm dialog starts ACTION_CALL with the site
        // number.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("tel:0400000010", next(Intent.ACTION_CALL).getDataString());

        // Tile 1010 lists extensions. Row 1 dials the switchboard, a comma and then the extension,
        // and in a tel dial string the comma is a pause.
        click(menu, 1010);
        row(menu, 1).performClick(); // 志工組
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("tel:0400000001,500002", next(Intent.ACTION_CALL).getDataString());
    }

    @Test
    public void stopClinicAndNewsOpenTheSitePages() {
        MainMenu menu = open(0);
        // Both tiles open WebBooking, and loadedUrl reads the last URL loaded into its WebView.
        click(menu, 1008);
        assertEquals("https://webreg.hospital.example/main/webreg/book_noreg/", loadedUrl(follow(WebBooking.class)));
        click(menu, 1011);
        assertEquals("https://news.hospital.example/category/cate1/news1/", loadedUrl(follow(WebBooking.class)));
    }

    @Test
    public void fanPageOpensInBrowserAndFansClub() {
        MainMenu menu = open(0);
        // Tile 1015 hands the fan page to an outside viewer through ACTION_VIEW, while FansClub
        // loads its own page in a WebView.
        click(menu, 1015);
        assertEquals("https://www.facebook.com/examplehospital", next(Intent.ACTION_VIEW).getDataString());
        FansClub club = Robolectric.buildActivity(FansClub.class).setup().get();
        assertEquals("https://www.facebook.com/example.page", loadedUrl(club));
    }

    @Test
    public void resetClearsPrivacyAndLegalAndInfoShowsVersion() {
        // The legal flag is set before open so that the reset has something to clear.
        CommonFunction cf = new CommonFunction("test", RuntimeEnvironment.getApplication());
        UserInfo user = cf.reloadUserInfo();
        user.setLegal(true);
        cf.writeUserInfo(user);
        MainMenu menu = open(0);

        click(menu, 1016);
        // Confirming the reset puts privacy back to "0" and the legal flag back to false.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("0", prefs("common").getString("privacy", null));
        assertFalse(cf.reloadUserInfo().isLegal());

        click(menu, 1017);
        assertEquals("Ver:6.1", text(follow(info.class).getWindow().getDecorView(), R.id.verText));
    }

    @Test
    public void siteSwitchRestartsOnTheBranch() {
        MainMenu menu = open(0);
        // The positive button confirms the site switch. After two seconds of ServiceHost time the
        // service has stopped and the menu is finishing, and the launcher chain starts again.
        click(menu, 1018);
        press(DialogInterface.BUTTON_POSITIVE);
        ServiceHost.advance(Duration.ofSeconds(2));
        assertFalse(ServiceHost.isRunning());
        assertTrue(menu.isFinishing());

        follow(MainActivity.class);
        follow(PrivacyPage.class);
        // Privacy is still "1", so PrivacyPage passes straight through to the branch's menu.
        MainMenu branch = follow(MainMenu.class);
        // Waiting for the "ZQ" key, not just a non-null map, because the map from zone 0 may still
        // be set.
        ServiceHost.await(() -> share().hospitalInfoItemByCode != null && share().hospitalInfoItemByCode.containsKey("ZQ"));
        List<View> tiles = tiles(branch);
        // The branch grid has 15 tiles tagged from 2001, and the last one, 2015, switches sites
        // again.
        assertEquals(15, tiles.size());
        assertEquals(2015, tiles.get(14).getTag());
        assertEquals("院區切換", tiles.get(14).getContentDescription());
        // The HISConst singleton now points at the branch's booking host.
        assertEquals("https://booking-server.hospital.example/zone-b/api", HISConst.getInstance().getBookingHostUrl());
        assertTrue(ServiceHost.isRunning());
    }

    // ---------------------------------------------------------------- shared with ServiceLifeTest

    static SharedPreferences prefs(String name) {
        // Opens the same named preference file the app reads, in MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static ApplicationShare share() {
        // The cast holds only while the test application is an ApplicationShare; otherwise it
        // throws ClassCastException.
        return (ApplicationShare) RuntimeEnvironment.getApplication();
    }

    static void launch() {
        // Builds the same intent as the launcher icon, and setup runs the activity through create,
        // start and resume.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** A returning user of the site: the launcher goes through PrivacyPage to MainMenu, which loads the hospital list. */
    static MainMenu open(int zone) {
        // Uses commit rather than apply so both values are written before MainActivity reads them.
        prefs("common").edit().putString("Select Zone", String.valueOf(zone)).putString("privacy", "1").commit();
        launch();
        follow(PrivacyPage.class);
        MainMenu menu = follow(MainMenu.class);
        ServiceHost.await(() -> share().hospitalInfoItemByCode != null);
        // Draining every queued intent leaves next and hasStarted to see only what the test's own
        // clicks start.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the permission requests of the first start
        }
        return menu;
    }

    /** Builds the next screen of this class the app started, as the host would. */
    static <T extends Activity> T follow(Class<T> screen) {
        // Passing the started intent carries its extras into the built screen, and next throws if
        // the screen was never started.
        T activity = Robolectric.buildActivity(screen, next(screen.getName())).setup().get();
        // Idling after setup lets the work the screen posted run before the test inspects it.
        ServiceHost.idle();
        return activity;
    }

    /** The next started intent whose component class or action is the given name; others are skipped. */
    static Intent next(String name) {
        // Idling first queues intents that posted tasks start.
        ServiceHost.idle();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Matching on the action covers implicit intents such as ACTION_CALL and ACTION_VIEW,
            // and on the class name covers screens. Any intent that doesn't match is popped and
            // lost.
            if (name.equals(i.getAction()) || i.getComponent() != null && name.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + name);
    }

    static boolean hasStarted(Class<?> screen) {
        // Peeking leaves the intent queued, so a later follow can still pop it.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName());
    }

    /** The grid's tiles, in order, as MainMenuListAdapter makes them. */
    static List<View> tiles(MainMenu menu) {
        ListView list = menu.findViewById(R.id.functionList);
        List<View> tiles = new ArrayList<>();
        // Each adapter row is a ViewGroup, and only children tagged with an Integer count as
        // tiles.
        for (int r = 0; r < list.getAdapter().getCount(); r++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(r, null, list);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (row.getChildAt(c).getTag() instanceof Integer) {
                    tiles.add(row.getChildAt(c));
                }
            }
        }
        return tiles;
    }

    static void click(MainMenu menu, int tag) {
        for (View t : tiles(menu)) {
            // The int tag is boxed and compared by value. The first match is clicked, and the
            // helper throws if no tile has the tag.
            if (t.getTag().equals(tag)) {
                t.performClick();
                ServiceHost.idle();
                return;
            }
        }
        throw new AssertionError("no tile " + tag);
    }

    /** The button of row i of the list MainMenu shows over the grid. */
    static View row(MainMenu menu, int i) {
        ListView list = menu.findViewById(R.id.secondListView);
        // The row view is built fresh from the adapter, and its btm child is the part that takes
        // the click.
        return list.getAdapter().getView(i, null, list).findViewById(R.id.btm);
    }

    static Dialog lastDialog() {
        ServiceHost.idle();
        // Fails the test if no dialog has been shown yet.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return d;
    }

    static String message(Dialog d) {
        return text(d.getWindow().getDecorView(), android.R.id.message);
    }

    /** Presses a button of the dialog shown last. */
    static void press(int which) {
        Dialog d = lastDialog();
        (d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(which)).performClick();
        ServiceHost.idle();
    }

    static String text(View root, int id) {
        // Throws if no view has that id or the view found is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String loadedUrl(Activity screen) {
        // WebBooking and FansClub both keep their WebView under R.id.base, and the shadow reports
        // the last URL loaded.
        return shadowOf((WebView) screen.findViewById(R.id.base)).getLastLoadedUrl();
    }
}
