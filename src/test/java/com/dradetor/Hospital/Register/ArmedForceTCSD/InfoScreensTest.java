/*
 * Drives the information screens under Robolectric. Each test goes from MainActivity through
 * PrivacyPage to MainMenu with start, clicks a menu tile by its tag, and builds each started
 * activity from the intent the previous screen recorded, using next. The data comes from the
 * servers run by ServiceHost, so checks on rewritten files, downloads and adapters first wait
 * through ServiceHost.await or ServiceHost.idle. Images are read from laid-out list children
 * rather than from freshly bound rows. The After hook waits for the hospital list so that no late
 * reply reaches the next test.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.Function.Bus;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Function.DrugsDetail;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Function.DrugsList;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Function.FloorGuide;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Function.Map;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Function.OnLineClinicHourList;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Function.Team;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J17-J20: the information screens, opened from the menu's tiles against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    /**
     * The Robolectric application; its files directory holds the drug list and the cached images
     * that the tests delete, append to and measure.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** J17: the shipped, then the refreshed drug list, sorted and searched; a drug's rows and cached picture. */
    @Test
    public void drugsListedSortedSearchedAndPictureCached() throws Exception {
        // Zone 0 is the branch whose tiles carry tags in the 1000s; the floor-guide test uses zone
        // 1, whose tags are in the 2000s.
        MainMenu menu = start(0);
        // opened before the host has run the service, so its refresh of drugs.txt cannot have come yet
        DrugsList list = tile(menu, 1013, DrugsList.class);
        ListView rows = list.findViewById(R.id.base);
        assertEquals(1 + 8, rows.getAdapter().getCount()); // disclaimer + the shipped drugs.txt

        // drugs.txt under the files directory is what DrugsList reads, so the wait below shows the
        // service has rewritten it.
        File drugs = new File(app.getFilesDir(), "drugs/drugs.txt");
        ServiceHost.await(() -> read(drugs).contains("Famotidine 20mg")); // the service's refresh
        // a drug whose later fields are all empty is listed too
        Files.write(drugs.toPath(), "\nAspirin 100mg,Aspirin,範例藥廠,每次1錠,範例阿斯匹靈,null,,,,,,,,,,,,\n"
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        // Reopening the tile rereads the file: 11 rows after the disclaimer, which shows the
        // appended line with its empty trailing fields is counted as a drug.
        list = tile(menu, 1013, DrugsList.class);
        ListView all = list.findViewById(R.id.base);
        assertEquals(1 + 11, all.getAdapter().getCount());
        // Row 0 is the disclaimer, so the names start at index 1; comparing them with a copy
        // sorted by Collections.sort checks that the adapter keeps that same string order.
        List<String> names = new ArrayList<>();
        for (int i = 1; i < all.getAdapter().getCount(); i++) names.add(text(row(all, i), R.id.drugsString));
        List<String> sorted = new ArrayList<>(names);
        Collections.sort(sorted);
        assertEquals(sorted, names);
        assertTrue(names.contains("Ibuprofen 400mg/範例消炎錠"));

        EditText query = list.findViewById(R.id.drugsName);
        query.setText("zzz");
        assertEquals(0, all.getAdapter().getCount()); // no match, and no disclaimer row
        // The filter ignores case: the upper-case query still finds the single Ibuprofen row,
        // which is row 0 because a filtered list carries no disclaimer.
        query.setText("IBU");
        assertEquals(1, all.getAdapter().getCount());
        // Clicking row 0 starts DrugsDetail, and next builds it from that intent.
        all.performItemClick(row(all, 0), 0, 0);
        ListView fields = next(list, DrugsDetail.class).findViewById(R.id.base);
        assertEquals(18, fields.getAdapter().getCount());
        assertEquals("範例消炎錠", text(row(fields, 2), R.id.drugsString));
        assertEquals("商品中文名", row(fields, 2).findViewById(R.id.title).getContentDescription()); // its title art
        assertEquals("發炎\n疼痛", text(row(fields, 4), R.id.drugsString));
        ServiceHost.await(() -> image(fields, 0) != null); // downloaded
        // The download is written under drugs/, so a later open of the same drug can read it from
        // disk.
        assertTrue(new File(app.getFilesDir(), "drugs/drug09.jpg").length() > 0);

        all.performItemClick(row(all, 0), 0, 0);
        ListView again = next(list, DrugsDetail.class).findViewById(R.id.base);
        assertNotNull(image(again, 0)); // from the cache, at once
    }

    /** J18: the branch's floor guide shows the memo's floor images, a missing one downloaded and cached. */
    @Test
    public void floorGuideShowsMemoImagesDownloadingMissingOne() {
        // Zone 1 keeps its doctor and floor files under zqdoctor/.
        MainMenu menu = start(1);
        // Letting start-up work finish puts the floor images on disk, so deleting one of them
        // succeeds and forces exactly that one to be downloaded.
        ServiceHost.idle();
        File missing = new File(app.getFilesDir(), "zqdoctor/zqfloor2.jpg");
        assertTrue(missing.delete());
        FloorGuide guide = tile(menu, 2011, FloorGuide.class);
        ListView rows = guide.findViewById(R.id.base);
        // The first image is read from disk at once; the second appears only after its download
        // has rewritten the deleted file.
        assertEquals(2, rows.getAdapter().getCount());
        assertNotNull(image(rows, 0));
        ServiceHost.await(() -> image(rows, 1) != null);
        assertTrue(missing.length() > 0);
    }

    /** J19: the map's marker and the traffic guide; the bus screen's arrivals and one route (1021, 1022). */
    @Test
    public void mapMarkerTrafficGuideAndBusArrivalsAndRoute() {
        MainMenu menu = start(0);
        ServiceHost.idle();
        Map map = tile(menu, 1014, Map.class);
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
        List<GoogleMap> ready = new ArrayList<>();
        // The callback adds the map to ready, so ready.get(0) exists only after idle has let the
        // callback run.
        fragment.getMapAsync(ready::add);
        ServiceHost.idle();
        MarkerOptions marker = ready.get(0).markers.get(0);
        assertEquals("範例診所", marker.title);
        // The latitude is compared within 1e-6.
        assertEquals(24.151604, marker.position.latitude, 1e-6);
        ListView guide = map.findViewById(R.id.trafficGuide);
        // The traffic guide is shown only after about02 is clicked, so visibility and rows are
        // checked after the click.
        map.findViewById(R.id.about02).performClick();
        ServiceHost.idle();
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(2, guide.getAdapter().getCount());
        assertNotNull(image(guide, 1));

        // Bus is started directly with an explicit intent rather than through a tile; its adapter
        // is set only when the arrivals reply comes, hence the wait.
        Bus bus = Robolectric.buildActivity(Bus.class, new Intent(app, Bus.class)).setup().get();
        ListView arrivals = bus.findViewById(R.id.base);
        ServiceHost.await(() -> arrivals.getAdapter() != null);
        assertEquals("範例醫療中心 接駁公車動態", text(row(arrivals, 0), R.id.busName));
        // The header's time is 10:00, and the first departure below is also at 10:00, so it shows
        // a wait of zero minutes.
        assertTrue(text(row(arrivals, 0), R.id.time).endsWith(" 10:00"));
        assertEquals(2 + 6, arrivals.getAdapter().getCount()); // two departures of each of three routes
        // Rows 0 and 1 are the 2 rows counted beside the departures, so row 2 is the first
        // departure.
        View first = row(arrivals, 2);
        assertEquals("1號線 本院往火車站 軍-1201 10:00（0分後）", text(first, R.id.name) + " "
                + text(first, R.id.title) + " " + text(first, R.id.carNo) + " " + text(first, R.id.time));

        LinearLayout buttons = bus.findViewById(R.id.functionLayout);
        // Eight children for one arrivals button and three routes; tag 1000 is the arrivals button
        // and 1001 is the first route.
        assertEquals(2 * (1 + 3), buttons.getChildCount());
        View route = buttons.findViewWithTag(1001);
        assertEquals("1號線", ((TextView) route).getText().toString());
        route.performClick();
        WebView web = bus.findViewById(R.id.webBase);
        // The timetable is rendered as HTML into webBase with loadDataWithBaseURL, and the shadow
        // keeps the last data so its heading and a stop time can be checked.
        ServiceHost.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<h4>1號線 本院往火車站</h4>") && page.contains("火車站</td><td>10:25"));
        buttons.findViewWithTag(1000).performClick(); // back to the arrivals, buttons built once
        ServiceHost.await(() -> arrivals.getVisibility() == View.VISIBLE);
        assertEquals(2 * (1 + 3), buttons.getChildCount());
    }

    /** J20: team tile -> departments -> a department's doctors, photos and toggles -> a doctor's sessions. */
    @Test
    public void teamByDepartmentTogglesAndDoctorSessions() {
        MainMenu menu = start(0);
        ServiceHost.idle();
        // Deleting T002.jpg makes the second doctor's row show the lived00 placeholder until the
        // photo has been downloaded again.
        File photo = new File(app.getFilesDir(), "doctor/T002.jpg");
        assertTrue(photo.delete());
        // Tile 1009 starts no activity; it fills secondListView on the menu itself, so null is
        // passed and nothing is built.
        tile(menu, 1009, null);
        ListView depts = menu.findViewById(R.id.secondListView);
        ServiceHost.await(() -> depts.getVisibility() == View.VISIBLE && depts.getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < depts.getAdapter().getCount(); i++) names.add(text(row(depts, i), R.id.btmText));
        // The four departments are followed by the entry that returns to the menu.
        assertEquals(List.of("內科", "外科", "小兒科", "眼科", "回功能頁"), names);
        depts.getChildAt(0).findViewById(R.id.btm).performClick();
        Team team = next(menu, Team.class);
        // The chosen department travels to Team as the extra named "Dept List Group by Index".
        assertEquals("內科", team.getIntent().getStringExtra("Dept List Group by Index"));

        ListView doctors = team.findViewById(R.id.base);
        assertEquals(2, doctors.getAdapter().getCount());
        assertEquals("王大明", text(doctors.getChildAt(0), R.id.name));
        assertNotEquals(R.mipmap.lived00, photoRes(doctors, 0)); // the shipped photo
        ServiceHost.await(() -> photoRes(doctors, 1) != R.mipmap.lived00 && photo.length() > 0); // downloaded
        // a row reused for the other doctor while this photo downloads again keeps that doctor's photo
        long size = photo.length();
        assertTrue(photo.delete());
        // getView(1) binds a view to doctor 1, and getView(0) then rebinds that same view to
        // doctor 0, the way ListView recycles rows.
        View reused = doctors.getAdapter().getView(1, null, doctors);
        ImageView picture = doctors.getAdapter().getView(0, reused, doctors).findViewById(R.id.picture);
        Object own = picture.getDrawable();
        // The wait runs at least 500 ms and until the file is back at its old size, so a late
        // download callback has had time to overwrite the recycled row's picture.
        long until = System.currentTimeMillis() + 500;
        ServiceHost.await(() -> photo.length() == size && System.currentTimeMillis() > until);
        assertSame(own, picture.getDrawable());
        // Tags 331 to 333 toggle the memo: the three tags show three different texts, and a second
        // click on 333 hides it, recorded as null.
        String[] shown = new String[4];
        String[] tags = {"331", "332", "333", "333"};
        for (int i = 0; i < 4; i++) {
            doctors.getChildAt(0).findViewWithTag(tags[i]).performClick();
            ServiceHost.idle();
            TextView memo = doctors.getChildAt(0).findViewById(R.id.memo);
            shown[i] = memo.getVisibility() == View.VISIBLE ? memo.getText().toString() : null;
        }
        assertEquals("範例大學醫學系", shown[0]);
        assertEquals("範例醫院內科主治醫師\n範例醫院內科主任", shown[1]);
        assertEquals("高血壓\n糖尿病", shown[2]);
        assertEquals(null, shown[3]);

        // Clicking the name starts OnLineClinicHourList asynchronously, hence the wait for a
        // started activity before next reads it.
        doctors.getChildAt(0).findViewById(R.id.name).performClick();
        ServiceHost.await(() -> shadowOf(team).peekNextStartedActivity() != null);
        OnLineClinicHourList hours = next(team, OnLineClinicHourList.class);
        assertTrue(((LinearLayout) hours.findViewById(R.id.functionLayout)).getChildCount() >= 2);
        ListView sessions = hours.findViewById(R.id.base);
        assertEquals(3, sessions.getAdapter().getCount()); // 上午 header, the session, the memo row
        View session = row(sessions, 1);
        assertEquals("王大明", text(session, R.id.docName));
        assertEquals("內科\n101診", text(session, R.id.memo));
        assertTrue(text(row(sessions, 2), R.id.memo).endsWith("資料來源:伺服器更新版")); // the served memo
        // A header row must not open the booking dialog: the latest dialog is the same object
        // before and after the click.
        Object shownBefore = ShadowDialog.getLatestDialog();
        sessions.performItemClick(row(sessions, 0), 0, 0); // the 上午 header is no session to book
        ServiceHost.idle();
        assertSame(shownBefore, ShadowDialog.getLatestDialog());
    }

    /** The hub's hospital list has come, so no reply of the app's start is left for the next test. */
    @After
    public void hubLoaded() {
        // ApplicationShare.hospitalInfoItemByCode is set once the list has arrived, so the test
        // waits for it to be non-null.
        ServiceHost.await(() -> ((ApplicationShare) app).hospitalInfoItemByCode != null);
    }

    /** The app's start with the site chosen, the disclaimer accepted and permissions granted before. */
    private MainMenu start(int zone) {
        // Select Zone picks the branch and privacy 1 marks the disclaimer as accepted; commit
        // writes them at once, before MainActivity reads them.
        app.getSharedPreferences("common", 0).edit().putString("Select Zone", String.valueOf(zone))
                .putString("privacy", "1").putString("phone", "0").commit();
        // Granting the permissions beforehand keeps the permission prompts from appearing.
        shadowOf((Application) app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // MainActivity starts PrivacyPage, which starts MainMenu; each hop is built from the
        // intent the screen before it started.
        return next(next(main, PrivacyPage.class), MainMenu.class);
    }

    /** Clicks the menu tile with the given tag, as the menu's adapter binds it, and opens what it starts. */
    private static <T extends Activity> T tile(MainMenu menu, int tag, Class<T> screen) {
        ListView tiles = menu.findViewById(R.id.functionList);
        // Tiles sit three per row with tags counted from 1 within the zone's thousand, so (tag %
        // 1000 - 1) / 3 gives the row: 1013 gives 12 / 3 = row 4, and 2011 gives 10 / 3 = row 3.
        row(tiles, (tag % 1000 - 1) / 3).findViewWithTag(tag).performClick();
        return screen == null ? null : next(menu, screen);
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the recorded intent, so each start can be taken once;
        // the class check fails the test if another screen was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View row(ListView list, int position) {
        // Binds a fresh view with no recycled view, so text can be read even for rows that are not
        // laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The image shown in a laid-out image row (rebinding an uncached row would start another download). */
    private static Object image(ListView list, int position) {
        View row = list.getChildAt(position);
        // Null when the position has no laid-out child, which keeps an await condition polling
        // instead of throwing.
        return row == null ? null : ((ImageView) row.findViewById(R.id.imageMemo)).getDrawable();
    }

    private static int photoRes(ListView doctors, int position) {
        ImageView photo = doctors.getChildAt(position).findViewById(R.id.picture);
        // The resource the drawable was created from, which tells the lived00 placeholder apart
        // from a photo loaded from a file.
        return shadowOf(photo.getDrawable()).getCreatedFromResId();
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // A missing or unreadable file gives an empty string, so a polling condition stays
            // false instead of failing.
            return "";
        }
    }
}
