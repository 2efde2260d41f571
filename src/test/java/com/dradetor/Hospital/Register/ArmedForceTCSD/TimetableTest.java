package com.dradetor.Hospital.Register.ArmedForceTCSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.Hospital.Register.ArmedForceTCSD.Function.OnLineClinicHourList;
import com.dradetor.mobile.register.common.libary.ApplicationShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J12: the timetable's departments and a department's sessions come from the HIS schedulesAPI. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

    @Test
    public void timetableListsDepartmentsAndTheChosenDepartmentsSessions() {
        ApplicationShare.setZone(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("common", 0).edit().putString("privacy", "1").commit();
        Robolectric.buildActivity(PrivacyPage.class).setup(); // unpacks the memo and starts the service
        ApplicationShare share = (ApplicationShare) RuntimeEnvironment.getApplication();
        ServiceHost.await(() -> share.getMemoItem() != null);

        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ServiceHost.await(() -> share.hospitalInfoItemByCode != null); // no reply left for the next test
        tile(menu, 1003).performClick();
        // The latest dialog is only used once it is an AlertDialog that is showing; a progress
        // cover or an earlier dialog would not pass this check.
        ServiceHost.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ServiceHost.idle();

        ListView depts = menu.findViewById(R.id.secondListView);
        // populateItems makes the ListView create its row views, so their texts and tags can be
        // searched.
        shadowOf(depts).populateItems();
        assertEquals(List.of("內科", "外科", "小兒科", "眼科", "回功能頁"), texts(depts));
        depts.findViewWithTag("2000").performClick();

        // The department row tagged 2000 must pass its name on as the type extra of the started
        // intent.
        Intent hours = shadowOf(menu).getNextStartedActivity();
        assertEquals("內科", hours.getStringExtra("type"));
        OnLineClinicHourList list = Robolectric.buildActivity(OnLineClinicHourList.class, hours).setup().get();
        ServiceHost.idle();
        String shown = String.join(" ", texts(list.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("王大明") || shown.contains("李小華"));
    }

    /**
     * Populates the hub's function list so the tile views exist, then finds one by its tag;
     * findViewWithTag compares with equals, so an int tag matches only an Integer tag, never the
     * same digits as text.
     */
    static View tile(MainMenu menu, int tag) {
        ListView grid = menu.findViewById(R.id.functionList);
        shadowOf(grid).populateItems();
        return grid.findViewWithTag(tag);
    }

    /**
     * Collects non-empty texts of visible TextViews depth-first in child order; a hidden ViewGroup
     * hides its whole subtree, and the second check only recurses into containers.
     */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty()) {
                found.add(text);
            }
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
