package com.dradetor.Hospital.Register.ArmedForceTCSD.Vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.Hospital.Register.ArmedForceTCSD.ServiceHost;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.data.VendorInfoDataItem;
import com.dradetor.mobile.register.common.libary.data.VendorMaintainDataItem;
import com.dradetor.mobile.register.common.libary.data.VendorPendingItem;
import com.dradetor.mobile.register.common.libary.data.VendorReportFormItem;
import com.dradetor.mobile.register.common.libary.data.VendorUserInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** J28-J34: the vendor module from VendorLogin against the DBHServer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VendorTest {
    private static final Path RUN = Paths.get(System.getProperty("stubserver.run", "target/stubs/run"));
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startApp() throws Exception {
        // The first vendor screen starts HospitalServices; as it was not running, the app restarts at its hub.
        Robolectric.buildActivity(VendorLogin.class, launcher()).setup();
        ServiceHost.idle();
        // The host: the camera permission is granted and a camera app answers ACTION_IMAGE_CAPTURE.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A camera activity with the default category is registered for ACTION_IMAGE_CAPTURE, so a
        // package-manager query for that action finds a match; photograph later answers in its
        // place.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filter);
        // FileProvider keeps its roots in a static cache; each test has new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void j28VerifyCompanyBySmsAndCreateAccount() throws Exception {
        VendorLogin login = launch(VendorLogin.class, launcher());
        login.findViewById(R.id.reVerifyIB).performClick();
        press(dialog("重新驗證"), DialogInterface.BUTTON_POSITIVE);
        VendorVerify verify = launch(VendorVerify.class, started(VendorVerify.class.getName()));
        type(verify.findViewById(R.id.vendorID), "12345678");
        verify.findViewById(R.id.getSMSBtm).performClick();
        // The SMS alert is found by the company phone it shows; pressing its neutral button must
        // lead to VendorSMS being started.
        press(dialog("0922333444"), DialogInterface.BUTTON_NEUTRAL);

        VendorSMS sms = launch(VendorSMS.class, started(VendorSMS.class.getName()));
        // smsCode reads the log after the request, and it takes the newest line for that phone, so
        // it returns the code just sent.
        fillSms(sms, "王技師", "0955666777", "pw5566", smsCode("0922333444"));
        Intent menu = started(VendorFuncMenu.class.getName());
        assertEquals("12345678", menu.getStringExtra("Vendor ID"));
        assertEquals("S0001", menu.getStringExtra("Vendor Code"));
        assertEquals("王技師", new CommonFunction("test", app).reloadVendorUserInfo().get("0955666777").getName());
    }

    @Test
    public void verifyRejectsMissingOrUnknownTaxIdAndBadPhone() {
        // With an empty intent, three inputs each stop at their own alert: no tax ID, a tax ID the
        // server does not know, and one whose company phone is malformed.
        VendorVerify verify = launch(VendorVerify.class, new Intent());
        verify.findViewById(R.id.getSMSBtm).performClick();
        press(dialog("請輸入統一編號"), DialogInterface.BUTTON_NEUTRAL);
        type(verify.findViewById(R.id.vendorID), "99999999");
        verify.findViewById(R.id.getSMSBtm).performClick();
        press(dialog("沒有找到相關資料"), DialogInterface.BUTTON_NEUTRAL);
        type(verify.findViewById(R.id.vendorID), "11223344");
        verify.findViewById(R.id.getSMSBtm).performClick();
        // This last alert is only waited for and not answered, since the test ends here.
        dialog("0922-33344 格式不正確");
    }

    @Test
    public void smsCodeMustMatchAndBeInTimeAndKnownPhoneUpdates() {
        // The extras VendorSMS reads are built by hand: a fixed code of 123456 and the vendor
        // record, with Time Limited added per screen.
        VendorInfoDataItem info = new VendorInfoDataItem();
        info.setVendorID("12345678");
        info.setCode("S0001");
        // Epoch seconds, the unit of Time Limited: now + 300 is five minutes ahead, and now - 1
        // has already passed.
        int now = (int) (System.currentTimeMillis() / 1000);
        Intent fromVerify = new Intent().putExtra("Sms Check Code", 123456).putExtra("Vendor Info Data", info);

        VendorSMS sms = launch(VendorSMS.class, new Intent(fromVerify).putExtra("Time Limited", now + 300));
        // Code 654321 against the expected 123456 must be refused; the test then retypes only the
        // code, relying on the other fields keeping their text.
        fillSms(sms, "林工程師", "0911222333", "abc123", "654321");
        press(dialog("驗證碼不正確"), DialogInterface.BUTTON_NEUTRAL);
        type(sms.findViewById(R.id.smsBtn), "123456");
        sms.findViewById(R.id.confirmBtn).performClick();
        // With a correct code for a phone the server already knows, a confirm alert appears;
        // accepting it still opens the menu with the same vendor code.
        press(dialog("已有相同的電話號碼存在"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("S0001", started(VendorFuncMenu.class.getName()).getStringExtra("Vendor Code"));

        // Time Limited one second in the past makes even the correct code expire, and the app must
        // go back to VendorVerify.
        VendorSMS late = launch(VendorSMS.class, new Intent(fromVerify).putExtra("Time Limited", now - 1));
        fillSms(late, "林工程師", "0911222333", "abc123", "123456");
        press(dialog("已經過期"), DialogInterface.BUTTON_NEUTRAL);
        started(VendorVerify.class.getName());
    }

    @Test
    public void j29LoginOpensMenuAndReverifyWipesLocalData() {
        // login() stores a user and signs in, so the menu gets its vendor ID from the stored
        // account.
        VendorFuncMenu menu = login();
        assertEquals("12345678", menu.getIntent().getStringExtra("Vendor ID"));

        VendorPendingItem draft = new VendorPendingItem();
        draft.setMaintainDataItem(new VendorMaintainDataItem());
        draft.setReportFormItem(new VendorReportFormItem());
        // A pending draft is written first so the wipe can be seen; re-verifying must empty both
        // the stored users and the drafts.
        VendorPendingItem.writeData(app, new ArrayList<>(Collections.singletonList(draft)));
        VendorLogin login = launch(VendorLogin.class, launcher());
        login.findViewById(R.id.reVerifyIB).performClick();
        press(dialog("重新驗證"), DialogInterface.BUTTON_POSITIVE);
        started(VendorVerify.class.getName());
        assertTrue(new CommonFunction("test", app).reloadVendorUserInfo().isEmpty());
        assertTrue(VendorPendingItem.readData(app).isEmpty());
    }

    @Test
    public void loginRejectsWrongPasswordAndUnknownPhone() {
        // A wrong password for a stored phone, then a phone that is not stored, each give their
        // own alert; the second alert is only waited for.
        storeUser();
        VendorLogin login = launch(VendorLogin.class, launcher());
        type(login.findViewById(R.id.phoneBtn), "0911222333");
        type(login.findViewById(R.id.pwdBtn), "abc999");
        login.findViewById(R.id.loginIB).performClick();
        press(dialog("帳號或密碼有誤"), DialogInterface.BUTTON_NEUTRAL);
        type(login.findViewById(R.id.phoneBtn), "0912000111");
        login.findViewById(R.id.loginIB).performClick();
        dialog("無法取得廠商相關資料");
    }

    @Test
    public void j30ScanDeviceListsOrdersAndMarksOneUnderRepair() throws Exception {
        // Tile 1001 opens the device list; scan plays the capture screen and hands DEV-0001 back
        // to the list, whose orders then load.
        VendorDeviceList list = open(login(), 1001, VendorDeviceList.class);
        scan(list, "DEV-0001");
        // row waits until a row shows the text, since the orders arrive from the server in the
        // background.
        View order = row(list, R.id.deviceList, "F20250301001");
        assertTrue(has(order, "工單狀態 : 已送件"));
        order.findViewById(R.id.editIB).performClick();
        // Confirming the start of repair must change the row's status text, which row waits for
        // again.
        press(dialog("開始維修"), DialogInterface.BUTTON_POSITIVE);
        row(list, R.id.deviceList, "工單狀態 : 維修中");
        assertEquals("工單列表", text(list, R.id.titleTV));
    }

    @Test
    public void scannerTestPageShowsValueOrFailure() throws Exception {
        // Each press of the image button starts VendorBarcodeCapture; the page then shows the
        // success string with the value, or the failure string for a blank card.
        Vendor page = launch(Vendor.class, new Intent());
        page.findViewById(R.id.authImgBtn).performClick();
        scan(page, "DEV-0003");
        assertEquals(app.getString(R.string.barcode_success), text(page, R.id.showError));
        assertEquals("DEV-0003", text(page, R.id.showText));
        page.findViewById(R.id.authImgBtn).performClick();
        // null makes photograph write an all-white picture with no barcode to read.
        scan(page, null);
        assertEquals(app.getString(R.string.barcode_failure), text(page, R.id.showError));
    }

    @Test
    public void j31OneTimeListCountsAndDrafts() {
        VendorFuncMenu menu = login();
        VendorDeviceList list = open(menu, 1002, VendorDeviceList.class);
        row(list, R.id.deviceList, "F20250210003");
        // Three orders with two left means one is done: 1 / 3 is shown as 33.33%, with two
        // decimals.
        assertEquals("原有 : 3筆", text(list, R.id.totalTV));
        assertEquals("尚有 : 2筆", text(list, R.id.remainTV));
        assertEquals("完成率 : 33.33%", text(list, R.id.percentTV));

        VendorReportForm form = edit(list, "F20250301001");
        type(head(form).findViewById(R.id.maintainDescInputTV), "更換電源板");
        // Keeping the form as a draft finishes it with Is Need Reload set; the draft must then
        // show under tile 1003 with the typed description.
        form.findViewById(R.id.pendingIB).performClick();
        assertTrue(shadowOf(form).getResultIntent().getBooleanExtra("Is Need Reload", false));

        VendorDeviceList drafts = open(menu, 1003, VendorDeviceList.class);
        assertEquals("暫存工單列表", text(drafts, R.id.titleTV));
        VendorReportForm reopened = edit(drafts, "F20250301001");
        assertEquals("更換電源板", text(head(reopened), R.id.maintainDescInputTV));
        row(drafts, R.id.deviceList, "F20250301001").findViewById(R.id.deleteIB).performClick();
        // Deleting the draft must empty both the shown list and the stored pending items.
        press(dialog("是否確定要刪除這筆資料"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows(drafts, R.id.deviceList).size());
        assertTrue(VendorPendingItem.readData(app).isEmpty());
    }

    @Test
    public void j32ReportWithPhotoIsSentUploadedAndClosed() throws Exception {
        VendorDeviceList list = open(login(), 1002, VendorDeviceList.class);
        // Fills every field and takes one photo, whose path the form keeps as the first entry of
        // photoList.
        VendorReportForm form = edit(list, "F20250210003");
        fillReport(form);
        head(form).findViewById(R.id.takePhotoIB).performClick();
        photograph(form, "photo");
        // the photo gone from the phone: zip and upload fail, which is shown, and the order stays open
        File shot = new File(form.photoList.get(0));
        // The bytes are kept so the same photo can be put back after the failed send.
        byte[] taken = Files.readAllBytes(shot.toPath());
        assertTrue(shot.delete());
        form.findViewById(R.id.sendIB).performClick();
        press(dialog("維修完成？"), DialogInterface.BUTTON_POSITIVE);
        dialog("抱歉，處理資料時發生錯誤。");
        assertFalse(form.isFinishing());
        Files.write(shot.toPath(), taken);
        // The upload folder is listed before the second send so the one new file can be picked out
        // after it.
        List<Path> before = uploads();
        form.findViewById(R.id.sendIB).performClick();
        press(dialog("維修完成？"), DialogInterface.BUTTON_POSITIVE);
        // Sending completes in the background; the form finishing is the sign that the report went
        // through.
        ServiceHost.await(form::isFinishing);
        assertTrue(shadowOf(form).getResultIntent().getBooleanExtra("Is Need Reload", false));

        List<Path> kept = uploads();
        kept.removeAll(before);
        assertEquals(1, kept.size());
        // The name must be the form number, then eight digits, six digits and .fzr.
        assertTrue(kept.get(0).getFileName().toString().matches("F20250210003_\\d{8}_\\d{6}\\.fzr"));
        byte[] file = Files.readAllBytes(kept.get(0));
        String header = "S0001|F20250210003#PK"; // "<vendorCode>|<formNo>#" and the zip of the photo
        assertEquals(header, new String(file, 0, header.length(), StandardCharsets.UTF_8));
    }

    @Test
    public void reportNeedsEveryFieldAndAPhoto() {
        // The order and an empty report are passed directly, so no server list is needed; sending
        // with nothing filled in must ask for the description first, then for a photo.
        VendorMaintainDataItem order = new VendorMaintainDataItem();
        order.setFormNo("F20250305002");
        order.setObjid("1002");
        VendorReportFormItem report = new VendorReportFormItem();
        report.setFormNo("F20250305002");
        VendorReportForm form = launch(VendorReportForm.class, new Intent().putExtra("Vendor Code", "S0001")
                .putExtra("Maintain Data", order).putExtra("Report Form Data", report));
        form.findViewById(R.id.sendIB).performClick();
        press(dialog("維修完成？"), DialogInterface.BUTTON_POSITIVE);
        press(dialog("請輸入保養及維修狀況"), DialogInterface.BUTTON_POSITIVE);
        fillReport(form);
        form.findViewById(R.id.sendIB).performClick();
        press(dialog("維修完成？"), DialogInterface.BUTTON_POSITIVE);
        dialog("請使用拍照或是相簿按鈕加入圖片附件");
        assertFalse(form.isFinishing());
        // an album pick the app cannot read (from a provider it does not know, or a file it may not read) adds no photo
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two album picks are tried, a content Uri of an unknown provider and a file Uri; each
        // must leave only the failure toast.
        for (Uri picked : new Uri[]{Uri.parse("content://com.example.photos/picture/7"), Uri.fromFile(new File("/sdcard/DCIM/IMG_0001.jpg"))}) {
            head(form).findViewById(R.id.albumIB).performClick();
            // The GET_CONTENT request is answered with the picked Uri as its data, as the host
            // does after the user chooses.
            shadowOf(form).receiveResult(started(Intent.ACTION_GET_CONTENT), Activity.RESULT_OK, new Intent().setData(picked));
            assertEquals("failed to get image", ShadowToast.getTextOfLatestToast());
        }
        // Only the first row, which holds the fields, is left, so neither pick added a row.
        assertEquals(1, rows(form, R.id.listView).size());
    }

    @Test
    public void j33FinishedOrdersOfDateRange() {
        // Tile 1004 opens the finished-order search; months are given from 1, and pickDate turns
        // them into the picker's 0-based month.
        VendorFinishSearch search = open(login(), 1004, VendorFinishSearch.class);
        pickDate(search.findViewById(R.id.beginTimeInputTV), 2024, 12, 1);
        pickDate(search.findViewById(R.id.endTimeInputTV), 2025, 1, 31);
        search.findViewById(R.id.finishSearchIB).performClick();
        // The search only starts the list, with both dates as yyyyMMdd extras; the list is then
        // launched from that intent.
        Intent found = started(VendorDeviceList.class.getName());
        assertEquals("20241201", found.getStringExtra("Begin Date"));
        assertEquals("20250131", found.getStringExtra("End Date"));
        VendorDeviceList list = launch(VendorDeviceList.class, found);
        // A row is waited for before counting, since finished orders load in the background; two
        // orders must fall in the range, and the first must show as closed.
        row(list, R.id.deviceList, "F20241220005");
        List<View> rows = rows(list, R.id.deviceList);
        assertEquals(2, rows.size());
        assertTrue(has(rows.get(0), "F20250115004") && has(rows.get(0), "工單狀態 : 結案"));
        assertEquals("結案工單列表", text(list, R.id.titleTV));
    }

    @Test
    public void finishSearchNeedsBothDatesInOrder() {
        // A begin date alone is refused, an end before the begin is refused, and an end equal to
        // the begin is accepted; each pickDate reopens the picker of that field.
        VendorFinishSearch search = launch(VendorFinishSearch.class, new Intent().putExtra("Vendor Code", "S0001"));
        pickDate(search.findViewById(R.id.beginTimeInputTV), 2025, 2, 14);
        search.findViewById(R.id.finishSearchIB).performClick();
        press(dialog("請選擇起始時間和結束時間"), DialogInterface.BUTTON_NEUTRAL);
        pickDate(search.findViewById(R.id.endTimeInputTV), 2025, 2, 13);
        search.findViewById(R.id.finishSearchIB).performClick();
        press(dialog("結束時間不可小於起始時間"), DialogInterface.BUTTON_NEUTRAL);
        pickDate(search.findViewById(R.id.endTimeInputTV), 2025, 2, 14);
        search.findViewById(R.id.finishSearchIB).performClick();
        assertEquals("20250214", started(VendorDeviceList.class.getName()).getStringExtra("End Date"));
    }

    @Test
    public void j34ListsCompanyUsersAndDeletesOne() {
        // Tile 1005 opens the account list; the rows and the company name arrive separately, so
        // each is waited for.
        VendorAccount account = open(login(), 1005, VendorAccount.class);
        row(account, R.id.accountList, "手機號碼 : 0911222333");
        ServiceHost.await(() -> text(account, R.id.vendorInfo).contains("宏安醫療器材有限公司"));
        View staff = row(account, R.id.accountList, "員工姓名 : 陳技師");
        ListView accounts = account.findViewById(R.id.accountList);
        Object shown = accounts.getAdapter();
        staff.findViewById(R.id.deleteIB).performClick();
        // The delete confirmation is found by the staff phone it shows.
        press(dialog("手機號碼 : 0912000111"), DialogInterface.BUTTON_POSITIVE);
        // the reload swaps the list on its worker thread, then sets a new adapter: rows are read after that
        ServiceHost.await(() -> accounts.getAdapter() != shown);
        assertTrue(rows(account, R.id.accountList).stream().noneMatch(r -> has(r, "0912000111")));
        row(account, R.id.accountList, "手機號碼 : 0911222333");
    }

    // ---- the app's screens and the host's answers

    private Intent launcher() {
        // A launcher intent aimed at VendorLogin, used both by startApp and for every login
        // screen.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, VendorLogin.class);
    }

    /** The staff account this device verified earlier (as VendorSMS stores it). */
    private void storeUser() {
        VendorUserInfo user = new VendorUserInfo();
        user.setVendorID("12345678");
        user.setVendorCode("S0001");
        user.setPhone("0911222333");
        user.setName("林工程師");
        user.setPwd("abc123");
        HashMap<String, VendorUserInfo> users = new HashMap<>();
        // Users are keyed by phone, the same key the tests look stored users up by.
        users.put(user.getPhone(), user);
        new CommonFunction("test", app).writeVendorUserInfo(users);
    }

    /**
     * Stores the user, types its phone and password, and returns the menu the login starts; every
     * test that needs the menu goes through here.
     */
    private VendorFuncMenu login() {
        storeUser();
        VendorLogin login = launch(VendorLogin.class, launcher());
        type(login.findViewById(R.id.phoneBtn), "0911222333");
        type(login.findViewById(R.id.pwdBtn), "abc123");
        login.findViewById(R.id.loginIB).performClick();
        return launch(VendorFuncMenu.class, started(VendorFuncMenu.class.getName()));
    }

    private <T extends Activity> T open(VendorFuncMenu menu, int tile, Class<T> screen) {
        ListView grid = menu.findViewById(R.id.functionList);
        // Tiles sit three to a grid row, so 1001 to 1003 are in row 0 and 1004 and 1005 in row 1:
        // (1004 - 1001) / 3 = 1. The row view is built from the adapter, and the tile is found in
        // it by its Integer tag.
        grid.getAdapter().getView((tile - 1001) / 3, null, grid).findViewWithTag(tile).performClick();
        return launch(screen, started(screen.getName()));
    }

    private VendorReportForm edit(VendorDeviceList list, String formNo) {
        // Presses the edit button of the row with that form number and launches the report form
        // the app starts for it.
        row(list, R.id.deviceList, formNo).findViewById(R.id.editIB).performClick();
        return launch(VendorReportForm.class, started(VendorReportForm.class.getName()));
    }

    private static View head(VendorReportForm form) {
        // The first row of the form's list holds the input fields and the photo buttons the tests
        // use.
        return rows(form, R.id.listView).get(0);
    }

    private static void fillSms(VendorSMS sms, String name, String phone, String pwd, String code) {
        // Fills all four fields and confirms once; checking the outcome is left to the caller.
        type(sms.findViewById(R.id.nameBtn), name);
        type(sms.findViewById(R.id.phoneBtn), phone);
        type(sms.findViewById(R.id.pwdBtn), pwd);
        type(sms.findViewById(R.id.smsBtn), code);
        sms.findViewById(R.id.confirmBtn).performClick();
    }

    private static void fillReport(VendorReportForm form) {
        // Fills every field the report needs except a photo, with the charges typed as plain
        // numbers.
        View head = head(form);
        type(head.findViewById(R.id.maintainDescInputTV), "更換壓脈帶");
        type(head.findViewById(R.id.hourInputTV), "1.5");
        type(head.findViewById(R.id.materialChargeInputTV), "1200");
        type(head.findViewById(R.id.humanChargeInputTV), "800");
        type(head.findViewById(R.id.countChargeInputTV), "2000");
    }

    /** The code the stand-in "sent" to the phone: the newest line for it in the SMS log. */
    private static String smsCode(String phone) throws Exception {
        String code = null;
        // Every matching line overwrites the code, so the newest wins; the code is the second
        // space-separated token, and the result is null when the phone has no line.
        for (String line : Files.readAllLines(RUN.resolve("sms.log"))) {
            if (line.startsWith(phone + " ")) code = line.split(" ")[1];
        }
        return code;
    }

    private static List<Path> uploads() throws Exception {
        List<Path> l = new ArrayList<>();
        // listFiles gives null when the folder does not exist yet, which counts as no uploads.
        File[] files = RUN.resolve("dbh-upload").toFile().listFiles();
        for (File f : files == null ? new File[0] : files) l.add(f.toPath());
        return l;
    }

    /** VendorBarcodeCapture, started by the caller, photographs the value (or a blank card) and answers. */
    private void scan(Activity caller, String value) throws Exception {
        Intent request = started(VendorBarcodeCapture.class.getName());
        VendorBarcodeCapture capture = launch(VendorBarcodeCapture.class, request);
        photograph(capture, value);
        // The capture screen must finish by itself after the picture; its result is then handed to
        // the caller.
        assertTrue(capture.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        ServiceHost.idle();
    }

    /** The camera app writes a picture of a Code 128 barcode of the text (blank for null) into the file it was given. */
    private void photograph(Activity caller, String text) throws Exception {
        Intent shot = started(MediaStore.ACTION_IMAGE_CAPTURE);
        // For null, x is encoded only to get a size, and every pixel is drawn white; the requested
        // size is 400 by 120.
        BitMatrix bars = new MultiFormatWriter().encode(text == null ? "x" : text, BarcodeFormat.CODE_128, 400, 120);
        Bitmap picture = Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < bars.getWidth(); x++) {
            for (int y = 0; y < bars.getHeight(); y++) {
                picture.setPixel(x, y, text != null && bars.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        Uri uri = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // content://<fileprovider>/pictures/<name>
        // The picture is written under the external Pictures folder, using the name the output Uri
        // ends with.
        try (OutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment()))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data, since with EXTRA_OUTPUT the picture reaches the app only through
        // the file.
        shadowOf(caller).receiveResult(shot, Activity.RESULT_OK, null);
        ServiceHost.idle();
    }

    // ---- small helpers

    private static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // Builds, starts and resumes the screen, then idles so any service start or dialog it
        // causes is handled before the test goes on.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ServiceHost.idle();
        return activity;
    }

    /** The next activity the app starts whose class or action is the given name. */
    private Intent started(String name) {
        AtomicReference<Intent> found = new AtomicReference<>();
        ServiceHost.await(() -> {
            Intent i;
            // Intents with other names are taken off the queue and dropped, so no later lookup
            // sees them; the loop stops at the first match and leaves later starts queued.
            while (found.get() == null && (i = shadowOf(app).getNextStartedActivity()) != null) {
                if (name.equals(i.getAction()) || i.getComponent() != null && name.equals(i.getComponent().getClassName())) {
                    found.set(i);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Taps a field wired to inputDataDialog and enters the text. */
    private static void type(View field, String text) {
        field.performClick();
        // The input dialog is taken as the latest dialog, so the field's click must have shown it
        // before returning.
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.editTextDialogUserInput)).setText(text);
        press(input, DialogInterface.BUTTON_POSITIVE);
    }

    private static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month is given from 1 and the picker counts from 0, so February becomes 1.
        picker.updateDate(year, month - 1, day);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ServiceHost.idle();
    }

    /** Waits for a shown message dialog (not a progress dialog) holding the text. */
    private static AlertDialog dialog(String text) {
        AtomicReference<AlertDialog> found = new AtomicReference<>();
        ServiceHost.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // ProgressDialog extends AlertDialog, so it has to be left out by name; when
                // several dialogs match, the last one shown is kept.
                if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                    CharSequence message = shadowOf((AlertDialog) d).getMessage();
                    if (message != null && message.toString().contains(text)) found.set((AlertDialog) d);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    private static List<View> rows(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        List<View> rows = new ArrayList<>();
        // Each row is built fresh with no convertView, so it reflects the adapter's current data;
        // a list with no adapter yields no rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** Waits for a row of the list that shows the text. */
    private static View row(Activity screen, int listId, String text) {
        AtomicReference<View> found = new AtomicReference<>();
        ServiceHost.await(() -> {
            rows(screen, listId).stream().filter(r -> has(r, text)).findFirst().ifPresent(found::set);
            return found.get() != null;
        });
        return found.get();
    }

    private static boolean has(View view, String text) {
        // A visible TextView matches by contains and a hidden one never matches; a hidden
        // ViewGroup is still searched, because the loop checks no visibility.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            return ((TextView) view).getText().toString().contains(text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (has(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static String text(Activity screen, int id) {
        // Both text helpers cast, so an id that is missing or is not a TextView fails the test
        // with an exception.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
