/*
 * Starts MainActivity from a launcher intent and clicks the site view tagged 9002. It then checks
 * that PrivacyPage is the next started activity and that the common preferences now hold "1" under
 * Select Zone.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher shows the site choice; a chosen site is stored and the disclaimer opens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStoresChosenSiteAndOpensPrivacyPage() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        // Site choices are found by their String tags; this tag is the one expected to store zone
        // 1.
        View branch = main.getWindow().getDecorView().findViewWithTag("9002");
        branch.performClick();

        // Robolectric only records the start and does not create PrivacyPage, so only the intent's
        // class is checked.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyPage.class.getName(), next.getComponent().getClassName());
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("1", app.getSharedPreferences("common", Context.MODE_PRIVATE).getString("Select Zone", null));
    }
}
