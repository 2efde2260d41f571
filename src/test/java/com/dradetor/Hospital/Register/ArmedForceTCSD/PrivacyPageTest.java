/*
 * Opens PrivacyPage for zone 0 and agrees to the disclaimer before each test. The ID, birthday and
 * password are then entered through the page's dialogs and sent for checking to the server run by
 * ServiceHost. One test expects a welcome dialog, the saved user and MainMenu with the privacy
 * flag stored; the other expects the server's error message and no legal user. Controls are found
 * by their string tags on the window's decor view.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.data.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J2: the disclaimer is agreed and the identity is checked by the HIS stand-in's hisauthAPI. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPageTest {
    private PrivacyPage page;

    @Before
    public void openPage() {
        // The zone is set before the page is built, so the page reads zone 0.
        ApplicationShare.setZone(0);
        page = Robolectric.buildActivity(PrivacyPage.class).setup().get();
        ServiceHost.idle();
        click("1006"); // agree
    }

    @Test
    public void knownPatientIsAcceptedAndSavedThenMainMenuOpens() {
        enterIdentity("a123456789", 1980, 4, 20);
        // Once set, the password button shows a masked form instead of the digits.
        assertEquals("已設定密碼為:xxxx", ((Button) page.getWindow().getDecorView().findViewWithTag("1005")).getText().toString());
        click("1011");
        ServiceHost.await(() -> latestDialogMessage().contains("歡迎使用本系統"));
        // The welcome greets the patient by a name with its middle character masked.
        assertTrue(latestDialogMessage().startsWith("王◎明 您好"));

        UserInfo saved = new CommonFunction("test", page).reloadUserInfo();
        // The ID typed in lower case is saved in upper case.
        assertEquals("A123456789", saved.getUserID());
        assertEquals("1234", saved.getPassword());
        assertTrue(saved.isLegal());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ServiceHost.idle();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
        assertEquals("1", page.getSharedPreferences("common", 0).getString("privacy", null));
    }

    @Test
    public void wrongBirthdayShowsTheServersMessage() {
        // The birthday is one day after the known patient's, so the server refuses it and nothing
        // legal is saved.
        enterIdentity("A123456789", 1980, 4, 21);
        click("1011");
        ServiceHost.await(() -> latestDialogMessage().equals("查無此病患資料或生日錯誤"));
        assertTrue(!new CommonFunction("test", page).reloadUserInfo().isLegal());
    }

    private void enterIdentity(String id, int year, int month, int day) {
        click("1001");
        AlertDialog idDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) idDialog.findViewById(R.id.editTextDialogUserInput)).setText(id);
        idDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        click("1002");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog.updateDate takes a zero-based month, so 1980, 4, 20 selects 20 May
        // 1980.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        click("1005");
        AlertDialog pwDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) pwDialog.findViewById(R.id.editTextDialogUserInput)).setText("1234");
        pwDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServiceHost.idle();
    }

    private void click(String tag) {
        View view = page.getWindow().getDecorView().findViewWithTag(tag);
        // Each click is followed by idle, so posted work and any reply finish before the next
        // step.
        view.performClick();
        ServiceHost.idle();
    }

    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        // Empty when there is no dialog or no standard message view, so await conditions can call
        // contains or equals on the result.
        return message == null ? "" : message.getText().toString();
    }
}
