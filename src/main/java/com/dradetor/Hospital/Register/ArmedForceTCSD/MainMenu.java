/*
 * Runs the app's main menu: a grid of image buttons whose rows come from one of two zone layouts,
 * picked by the shared selected-zone value. Every grid tap goes through allFunction by the integer
 * tag the adapter gave the button. A tap either starts another activity, dials a number, shows a
 * dialog, or fills the single second ListView with a phone, department, team or timetable panel.
 * Some panels appear only later, when the background service or a network request calls back.
 * lastFocusID links each tap to its late reply, and hideAllBoardClick or the back key resets it.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dradetor.Hospital.Register.ArmedForceTCSD.Booking.OnLineBookingReaderDataInput;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Booking.OnLineBookingSetup;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Function.DrugsList;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Function.FloorGuide;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Function.OnLineClinicHourList;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Function.Team;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Function.WebBooking;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Function.info;
import com.dradetor.Hospital.Register.ArmedForceTCSD.RefillRemind.RefillRemindDataList;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Register.DepartmentRegisterReader;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Remind.RemindDataList;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.DeptItem;
import com.dradetor.mobile.register.common.libary.data.TeamItem;
import com.dradetor.mobile.register.common.libary.data.UserInfo;
import com.dradetor.mobile.register.common.libary.his.data.HospitalInfoItem;
import com.dradetor.mobile.register.common.libary.his.data.InformationItem;
import com.dradetor.mobile.register.common.libary.his.request.GetHospitalInfo;
import com.dradetor.mobile.register.common.libary.his.request.GetInformation;
import com.dradetor.mobile.register.common.libary.subfunction.GetClinicHourTable;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * The base class supplies the callBackFunction hooks through which service replies arrive, and
 * also the share, context, showCover and hideCover members used below. Several fields are written
 * by one step and read by a later callback, so the order of those steps matters.
 */
public class MainMenu extends CommonFunctionCallBackActivity implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "MainMenu";
    /**
     * One request code for every permission prompt here; EasyPermissions hands it back to
     * onPermissionsGranted and onPermissionsDenied.
     */
    private static final int REQUEST_PERMISSION_CALL_PHONE = 123;
    /**
     * The list index is the zone number (0 or 1); each element is a grid of drawable ids with one
     * row per menu row and three columns.
     */
    private ArrayList<int[][]> menuResItemsList;
    /**
     * Tag of the grid button last tapped, or -1 when nothing is pending. callBackFunction(Bundle)
     * checks it for 1001/2001 and showTimetableMenu checks it for 1003/2003, so a reply that
     * arrives after the user closed the panel finds -1 and is dropped.
     */
    private int lastFocusID;
    private RelativeLayout baseView;
    /**
     * One ListView is shared by every second-level panel; each opening swaps in a new adapter.
     */
    private ListView secondFunctionArea;
    private ImageView secondListViewTitleIV;
    private ImageButton cancelSecondListViewBtn;
    /**
     * Created in onCreate; every service message, log line and dialog below goes through it, so no
     * handler may run before onCreate.
     */
    private CommonFunction cf;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this order is fixed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mainmenu);
        // Opaque (alpha 255) status bar colour built from red 107, green 17, blue 18.
        getWindow().setStatusBarColor(Color.argb(255, 107, 17, 18));
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2001, 1100);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
        // With no network the alert is shown, but the menu still builds; the later requests report
        // their own failures.
        if (cf.isNetworkON() == false) {
            cf.ShowAlertDialog(9002, 0);
        }

        baseView = (RelativeLayout) findViewById(R.id.base);

        secondFunctionArea = (ListView) findViewById(R.id.secondListView);
        // Starts with no pending panel, so early service replies cannot open one.
        lastFocusID = -1;
        // Read once; ShowTelTable labels and callTelPhone both index this array, and callTelPhone
        // pairs each index with the same index in the phone-number list.
        telPhoneDept = ApplicationShare.getCommonList().getPhoneNameList();

        SharedPreferences phonePermission = getSharedPreferences("common", MODE_PRIVATE);
        // "-1" is only the default for a key never written, so this one-time prompt runs only on
        // the first launch.
        if (phonePermission.getString("phone", "-1").equals("-1")) {
            methodRequiresPermission();
        }
        // Written whether or not the user grants the permission, which keeps the prompt above from
        // repeating; later reminders come from checkPermission instead.
        phonePermission.edit().putString("phone", "0").apply();

        secondListViewTitleIV = (ImageView) findViewById(R.id.secondListViewTitleIV);
        cancelSecondListViewBtn = (ImageButton) findViewById(R.id.cancelSecondListViewBtn);
        // Zone 0 grid: 6 rows of 3, so the adapter tags its buttons 1001 to 1018.
        int[][] zone803 = new int[][]{
                {R.drawable.home0100, R.drawable.home0200, R.drawable.home0300},
                {R.drawable.home0400, R.drawable.home0500, R.drawable.home0600},
                {R.drawable.home0700, R.drawable.home0800, R.drawable.home0900},
                {R.drawable.home1000, R.drawable.home1100, R.drawable.home1200},

                {R.drawable.home1300, R.drawable.home1700, R.drawable.home1800},
                {R.drawable.home1900, R.drawable.home2000, R.drawable.home2400},
        };

        // Zone 1 grid: 5 rows of 3, so its buttons are tagged 2001 to 2015.
        int[][] zoneZHAANTE = new int[][]{
                {R.drawable.home0100, R.drawable.home0200, R.drawable.home0300},
                {R.drawable.home0400, R.drawable.home0500, R.drawable.home0600},

                {R.drawable.home0800, R.drawable.home0900, R.drawable.home1000},
                {R.drawable.home1100, R.drawable.home1200, R.drawable.home1700},


                {R.drawable.home1900, R.drawable.home2000, R.drawable.home2400},
        };
        String[] zone0Header = new String[]{"看診進度", "看診提醒", "門診表"};
        String[] zone0header2 = new String[]{"線上掛號", "電話掛號", "查詢掛號"};
        String[] zone0header3 = new String[]{"慢籤提醒", "查停代診", "醫療團隊"};

        String[] zone0header4 = new String[]{"電話直撥", "新聞中心", "樓層介紹"};

        String[] zone0header5 = new String[]{"藥品查詢", "交通資訊", "粉絲專頁"};

        String[] zone0header6 = new String[]{"系統設定", "系統資訊", "院區切換"};


        String[] zone1Header = new String[]{"看診進度", "看診提醒", "門診表"};
        String[] zone1header2 = new String[]{"線上掛號", "電話掛號", "查詢掛號"};

        String[] zone1header3 = new String[]{"查停代診", "醫療團隊", "電話直撥"};

        String[] zone1header4 = new String[]{"新聞中心", "樓層介紹", "交通資訊"};

        String[] zone1header5 = new String[]{"系統設定", "系統資訊", "院區切換"};


        // The order of these adds is what makes zone number 0 or 1 select the matching grid.
        menuResItemsList = new ArrayList<int[][]>();
        menuResItemsList.add(zone803);
        menuResItemsList.add(zoneZHAANTE);
        ListView mainMenuList = (ListView) findViewById(R.id.functionList);
        // The adapter reads the selected zone on every call, so setting it before the theme is
        // applied has no effect on which grid shows.
        mainMenuList.setAdapter(new MainMenuListAdapter());

        setupZoneTheme();

        /**
         * 读取医院表格
         */

        showCover("", getString(R.string.data_loading_msg));
        // The cover shown just before stays up until this callback runs. The map is stored only on
        // success, but checkPermission runs either way, so the permission prompt appears only
        // after the loading cover is gone.
        GetHospitalInfo.getData(new GetHospitalInfo.Callback() {
            @Override
            public void result(boolean isFinish, Map<String, HospitalInfoItem> hospitalInfoItemByCode) {
                hideCover();
                if (isFinish) {
                    share.hospitalInfoItemByCode = hospitalInfoItemByCode;
                }
                checkPermission();
            }
        });
    }

    /**
     * Zone 0 gets one set of backgrounds and title description; any other zone value gets the
     * second set.
     */
    private void setupZoneTheme() {
        RelativeLayout titleImage = (RelativeLayout) findViewById(R.id.titleImage);
        if (ApplicationShare.getCommonList().getSelectZone() == 0) {
            baseView.setBackgroundResource(R.mipmap.home000000);
            titleImage.setBackgroundResource(R.mipmap.home000300);
            titleImage.setContentDescription("範例總醫院");
        } else {
            baseView.setBackgroundResource(R.mipmap.home000001);
            titleImage.setBackgroundResource(R.mipmap.home000301);
            titleImage.setContentDescription("範例總醫院分院");
        }

    }

    @Override
    protected void onResume() {
        // Re-checked on every return to this screen, since the service may have stopped while
        // another page was in front.
        cf.checkService();
        super.onResume();
    }

    protected void onPause() {
        // Sent on every pause, including when another page of this app is opening.
        cf.sendMessageToService(1001);
        super.onPause();
    }

    protected void onStop() {
        // goToNextPage is set just before this activity starts one of its own pages; only when it
        // is unset, meaning the user left the app, is message 1001 sent again here.
        if (cf.isGoToNextPage() == false) {
            cf.sendMessageToService(1001);
        }
        super.onStop();

    }

    @Override
    protected void onStart() {
        super.onStart();
        String fileName = "UserInfo.ini";
        final SharedPerferenceHelper sharedPerferenceHelper = new SharedPerferenceHelper(this, fileName);
        cf.nslog(sharedPerferenceHelper.getData("notification"));
        //#發布日期#備註#主旨
        String notificationDetail = sharedPerferenceHelper.getData("notification");

        // The dismiss handlers below store the literal string "null" as the cleared marker, so
        // both a missing value and that marker skip the dialog.
        if (notificationDetail != null && notificationDetail.equals("null") == false) {
            // String.split drops trailing empty parts: "A#B#C" gives three parts and shows the
            // dialog. "A#B" and "A#B#" give two, so nothing is shown and the stored value stays,
            // to be tried again on the next onStart.
            String[] notificationParts = notificationDetail.split("#");
            if (notificationParts.length == 3) {
                // Only the first part gets the date label; the other two are shown as stored.
                notificationParts[0] = "發佈日期:" + notificationParts[0];
                final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);

                dialog.setContentView(R.layout.notification_view);
                // A fully transparent color leaves only the layout's own background showing.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The ids follow the stored order (date, memo, title), so part i goes to ids[i].
                int[] ids = {R.id.date, R.id.memo, R.id.title};
                for (int i = 0; i < 3; i++) {
                    TextView text = (TextView) dialog.findViewById(ids[i]);
                    text.setText(notificationParts[i]);
                }

                Button button = (Button) dialog.findViewById(R.id.dissmiss);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing also happens in the dismiss listener, which catches the back
                        // key as well; the button path writes "null" twice with the same result,
                        // so the notice is shown only once either way.
                        sharedPerferenceHelper.saveItTo("notification", "null");
                        dialog.dismiss();
                    }
                });

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        sharedPerferenceHelper.saveItTo("notification", "null");
                    }
                });
                dialog.show();
            }


        }

    }

    @Override
    protected void onDestroy() {
        // Stops whatever the helper started for this screen before the activity goes away.
        cf.stopIntent();
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) // Deprecate the BACK Button
    {
        int keyCodeN = keyCode;
        if (keyCodeN == KeyEvent.KEYCODE_BACK || keyCodeN == KeyEvent.KEYCODE_HOME) {
            // The title image being visible marks an open second-level panel, so back closes the
            // panel rather than the app.
            if (secondListViewTitleIV.getVisibility() == View.VISIBLE) {
                ((ListView) findViewById(R.id.functionList)).setVisibility(View.VISIBLE);
                secondListViewTitleIV.setVisibility(View.INVISIBLE);
                secondFunctionArea.setVisibility(View.INVISIBLE);
                secondListViewTitleIV.setVisibility(View.INVISIBLE);
                cancelSecondListViewBtn.setVisibility(View.INVISIBLE);
                // As the close button does: the title back in focus order, late replies ignored.
                RelativeLayout titleImage = (RelativeLayout) findViewById(R.id.titleImage);
                titleImage.setFocusable(true);
                titleImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                lastFocusID = -1;
            } else {
                // With no panel open, leaving needs confirmation; the confirm path sends the same
                // 1001 message as onPause before finishing.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("離開？");
                dialog.setMessage("請問是否離開範例總醫院?");
                dialog.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                        cf.sendMessageToService(1001);
                        finish();
                    }
                });
                dialog.setNegativeButton("取消", null);
                dialog.show();
            }
            // The superclass receives KEYCODE_0 instead of BACK or HOME, so whatever it does for
            // those keys is skipped and the panel close or dialog is the only effect.
            keyCodeN = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCodeN, event);
    }

    public void allFunction(View view) {
        cf.nslog("Get tag " + view.getTag());
        cf.checkService();
        Intent intent = new Intent();
        // Grid tags are integers set by MainMenuListAdapter. For example, zone 0 row 3 column 1
        // gives 1001 + 3*3 + 1 = 1011, the news case.
        int taskIndex = Integer.parseInt(view.getTag().toString());
        // Recorded before dispatch so that late service replies can check which button they
        // answer.
        lastFocusID = taskIndex;
        switch (taskIndex) {
            case 1001: {
                // Nothing opens here; the department panel is built later in
                // callBackFunction(Bundle) when a 4002 reply arrives while lastFocusID is still
                // 1001.
                cf.sendMessageToService(1003);
                secondListViewTitleIV.requestFocus();
                return;
            }
            case 2001: {
                // The zone 1 twin of 1001; the later 4002 reply is accepted for 2001 as well.
                cf.sendMessageToService(1003);
                secondListViewTitleIV.requestFocus();
                return;
            }
            case 1018:
            case 2015: {
                // Both zones' switch buttons share this confirmation; its message text comes from
                // the common list.
                new AlertDialog.Builder(context).setTitle("切換院區").setMessage(ApplicationShare.getCommonList().getChangeZoneMessage()).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        // Switching is done only while the service runs; otherwise the service is
                        // checked or started and the user has to tap again.
                        if (cf.isMyServiceRunning(manager)) {
                            showCover("院區轉換", "院區轉換進行中，請稍候");
                            // (zone + 1) % 2 toggles 0 to 1 and 1 to 0; the cover stays until some
                            // later step hides it, since nothing here calls hideCover.
                            ApplicationShare.setZone((ApplicationShare.getCommonList().getSelectZone() + 1) % 2);
                            cf.sendMessageToService(10012);
                        } else {
                            cf.checkService();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show().setCanceledOnTouchOutside(false);

                return;
            }
            case 1009: {
                // Like 1001, no screen opens here; the team department panel is built in
                // callBackFunction(Bundle) when task 10194 arrives.
                cf.sendMessageToService(1019);
                secondListViewTitleIV.requestFocus();
                return;
            }
            case 2008: {
                // Zone 1 twin of 1009.
                cf.sendMessageToService(1019);
                secondListViewTitleIV.requestFocus();
                return;
            }
            // The table object is kept in share because showTimetableMenu reads its department
            // list later. On success loadInformation hides the cover; on failure it is hidden
            // right here after the error alert.
            case 1003: {
                //门诊表
                secondListViewTitleIV.requestFocus();
                showCover("門診資訊", "等待最新門診表資訊");
                share.getClinicHourTable = new GetClinicHourTable();
                share.getClinicHourTable.getData(share.getMemoItem().getBookingStopTime(), new GetClinicHourTable.Callback() {
                    @Override
                    public void result(boolean isFinish) {
                        if (isFinish) {
                            loadInformation();
                        } else {
                            CommonFunction.showAlertDialog(context, "", "網路錯誤，請稍後再試。");
                            hideCover();
                        }
                    }
                });
                return;
            }
            // Opens the phone directory panel in place of the grid. The title image leaves focus
            // order and accessibility so screen readers land on the list, and the list's last row
            // closes the panel (see callTelPhone).
            case 2009: {
                ListView mainMenuList = (ListView) findViewById(R.id.functionList);
                RelativeLayout titleImage = (RelativeLayout) findViewById(R.id.titleImage);
                // 設定相反效果，內容在前
                titleImage.setFocusable(false);   // 禁止取得焦點，輔助閱後自動移至下一個無障礙元件
                titleImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);  // 禁止被無障礙服務枚舉
                secondListViewTitleIV.requestFocus();
                mainMenuList.setVisibility(View.GONE);
                secondFunctionArea.setAdapter(new ShowTelTable(this, R.layout.mainmenu_select_item, telPhoneDept));
                secondFunctionArea.setVisibility(View.VISIBLE);
                cancelSecondListViewBtn.setVisibility(View.VISIBLE);
                secondListViewTitleIV.setBackgroundResource(R.mipmap.home2101);
                // 無障礙標題描述
                secondListViewTitleIV.setContentDescription("請選擇單位");
                secondListViewTitleIV.setVisibility(View.VISIBLE);

                return;
            }

            // Zone 1 twin of the 1003 timetable path.
            case 2003: {
                //门诊表
                secondListViewTitleIV.requestFocus();
                showCover("門診資訊", "等待最新門診表資訊");
                share.getClinicHourTable = new GetClinicHourTable();
                share.getClinicHourTable.getData(share.getMemoItem().getBookingStopTime(), new GetClinicHourTable.Callback() {
                    @Override
                    public void result(boolean isFinish) {
                        if (isFinish) {
                            loadInformation();
                        } else {
                            CommonFunction.showAlertDialog(context, "", "網路錯誤，請稍後再試。");
                            hideCover();
                        }
                    }
                });
                return;
            }
            // Zone 0 twin of the 2009 phone directory path.
            case 1010: {
                ListView mainMenuList = (ListView) findViewById(R.id.functionList);
                RelativeLayout titleImage = (RelativeLayout) findViewById(R.id.titleImage);
                // 設定相反效果，內容在前
                titleImage.setFocusable(false);   // 禁止取得焦點，輔助閱後自動移至下一個無障礙元件
                titleImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);  // 禁止被無障礙服務枚舉
                secondListViewTitleIV.requestFocus();
                mainMenuList.setVisibility(View.GONE);
                secondFunctionArea.setAdapter(new ShowTelTable(this, R.layout.mainmenu_select_item, telPhoneDept));
                secondFunctionArea.setVisibility(View.VISIBLE);
                cancelSecondListViewBtn.setVisibility(View.VISIBLE);
                secondListViewTitleIV.setBackgroundResource(R.mipmap.home2101);
                // 無障礙標題描述
                secondListViewTitleIV.setContentDescription("請選擇單位");
                secondListViewTitleIV.setVisibility(View.VISIBLE);

                return;
            }

            // Both zones' reminder buttons fall through to the same activity and then to the
            // common launch at the end.
            case 1002:
                //提醒看病
            case 2002:
                //提醒看病
                intent.setClass(this, RemindDataList.class);
                break;

            // Only zone 0's grid has a tag for this refill reminder.
            case 1007:
                //慢籤提醒
                intent.setClass(this, RefillRemindDataList.class);
                break;

            // Both zones' reset buttons only show the confirmation; nothing launches.
            case 1016: //清除設定
            case 2013: {
                showResetMessage();
                return;
            }
            // This empty block has no break, so 1017 falls into 2014 and both open the same info
            // page.
            case 1017: {
                //系統資訊
            }
            case 2014: {
                //系統資訊
                intent.setClass(this, info.class);
                break;
            }

            // News opens in the in-app web page with a zone-specific address; each branch's break
            // leaves the switch and reaches the common launch below.
            case 1011:
            case 2010: {
                //新聞中心
                intent.setClass(this, WebBooking.class);
                if (ApplicationShare.getCommonList().getSelectZone() == 0) {
                    intent.putExtra("Target Url String", "https://news.hospital.example/category/cate1/news1/");
                    intent.putExtra("extra_param", "bb");
                    break;
                } else {
                    intent.putExtra("Target Url String", "https://news.hospital.example/branch/category/news/");
                    intent.putExtra("extra_param", "bb");
                    break;
                }
            }
            // Opens an outside page through a VIEW intent instead of an activity for result.
            // goToNextPage is set first so onStop does not send 1001 while that app is in front.
            case 1015:
                this.cf.setGoToNextPage(true);
                intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/examplehospital"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;

            // Both zones open the same map screen.
            case 1014:
                intent.setClass(this, com.dradetor.Hospital.Register.ArmedForceTCSD.Function.Map.class);
                break;
            case 2012:
                intent.setClass(this, com.dradetor.Hospital.Register.ArmedForceTCSD.Function.Map.class);
                break;
            case 1012:
                //楼层介绍
                intent.setClass(this, FloorGuide.class);
                break;
            case 2011:
                //楼层介绍
                intent.setClass(this, FloorGuide.class);
                break;
            case 1013:
                //药品查询
                intent.setClass(this, DrugsList.class);
                break;

            case 1004:
                //線上掛號
                intent.setClass(this, OnLineBookingSetup.class);
                break;
            case 2004:
                //線上掛號
                intent.setClass(this, OnLineBookingSetup.class);
                break;
            // Same web page pattern as news, with its own address pair and extra_param value "aa".
            case 1008:
            case 2007: {
                //查停代診
                intent.setClass(this, WebBooking.class);
                if (ApplicationShare.getCommonList().getSelectZone() == 0) {
                    intent.putExtra("Target Url String", "https://webreg.hospital.example/main/webreg/book_noreg/");
                    intent.putExtra("extra_param", "aa");
                    break;
                } else {
                    intent.putExtra("Target Url String", "https://webreg.hospital.example/branch/webreg/book_noreg/");
                    intent.putExtra("extra_param", "aa");
                    break;
                }
            }

            // Dials the booking number from the common list through the helper; no page opens, so
            // goToNextPage is not set.
            case 1005:
            case 2005: {
                //電話掛號
                cf.callThePhone(ApplicationShare.getCommonList().getBookingPhone(), "預約掛號專線");

                return;
            }
            case 1006:
            case 2006: {
                //查詢掛號

                intent.setClass(this, OnLineBookingReaderDataInput.class);
                break;
            }
            // Every tag the grid assigns (1001–1018 and 2001–2015) has a case above, so this only
            // catches tags outside those ranges.
            default:
                return;

        }
        // Common tail for every case that ends in break. Request code 2001 matches the other
        // launches in this class, and goToNextPage is set first so onStop stays quiet.
        intent.putExtra("type", Integer.parseInt(view.getTag().toString()) - 10000);
        cf.setGoToNextPage(true);
        startActivityForResult(intent, 2001);
    }

    /**
     * commit writes the "privacy" flag synchronously before the user info is reloaded, changed and
     * written back. The dialog text describes what those stored flags are for; this method itself
     * opens nothing.
     */
    private void showResetMessage() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("刪除設定值");
        dialog.setMessage("請問是否需要重設預設使用者資訊，並且在下次開啟本App時顯示宣告頁與設定頁?");
        dialog.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                SharedPreferences sp = getSharedPreferences("common", MODE_PRIVATE);
                sp.edit().putString("privacy", "0").commit();
                UserInfo userInfo = cf.reloadUserInfo();
                userInfo.setLegal(false);
                cf.writeUserInfo(userInfo);
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    /**
     * Called by the close button and by the last row of each panel, so b may be either one. It
     * restores the grid and title focus and resets lastFocusID, so a 4002 reply or timetable load
     * that arrives afterwards opens nothing.
     */
    public void hideAllBoardClick(View b) {
        b.setVisibility(View.INVISIBLE);
        ListView mainMenuList = (ListView) findViewById(R.id.functionList);

        mainMenuList.setVisibility(View.VISIBLE);
        secondListViewTitleIV.setVisibility(View.INVISIBLE);
        secondFunctionArea.setVisibility(View.INVISIBLE);
        secondListViewTitleIV.setVisibility(View.INVISIBLE);

        cancelSecondListViewBtn.setVisibility(View.GONE);
        RelativeLayout titleImage = (RelativeLayout) findViewById(R.id.titleImage);
        // 重設、恢復原本效果，標題在前，內容在後
        titleImage.setFocusable(true);
        titleImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        lastFocusID = -1;
    }

    /**
     * Handles service replies that carry only a task code; the superclass handler runs first.
     */
    public void callBackFunction(int taskIndex) {
        super.callBackFunction(taskIndex);
        switch (taskIndex) {
            case 1902: {
                cf.nslog("Get 1902");
                // A HOME category intent brings the launcher to the front while this activity
                // stays alive.
                Intent it = new Intent(Intent.ACTION_MAIN);
                it.addCategory(Intent.CATEGORY_HOME);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
                return;
            }
            case 1903: {
                // CLEAR_TOP returns to an existing MainActivity and drops the activities above it;
                // finish also removes this menu.
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            }
            // Shows the cover only; hiding it is left to a later reply.
            case 10032: {
                showCover("資訊更新", "看診進度與門診時刻表更新中....");
                return;
            }
            case 10031: {
                // Forwards to the service as message 4002; a Bundle reply with task 4002 is what
                // builds the department panel below.
                cf.sendMessageToService(4002);
                break;
            }
            case 10042: {
                // Shows the cover, asks the service for 4001 and also shows alert 9003.
                showCover("資訊更新", "門診表資訊更新中....");
                cf.sendMessageToService(4001);
                cf.ShowAlertDialog(9003, 0);

                return;
            }
            case 10191:
                // Forwards to the service as message 10193.
                cf.sendMessageToService(10193);
                break;

            case 10192: {
                showCover("資訊更新", "醫療團隊資訊更新中....");
                break;
            }
        }

    }

    /**
     * Handles service replies that carry data; the task code is read from the "Intent.Flag" key.
     */
    public void callBackFunction(Bundle bd) {
        super.callBackFunction(bd);
        int taskID = bd.getInt("Intent.Flag");
        if (taskID == 4002) {
            // Accepted only while the last tap was a 1001/2001 button; after a panel is closed
            // lastFocusID is -1 and this reply is dropped, cover included.
            if (lastFocusID == 1001 || lastFocusID == 2001) {
                hideCover();
                deptList = bd.getStringArrayList(CommandPool.newRegisterDeptList);

                // An empty list shows an error, and its confirm button writes the same privacy and
                // legal flags as showResetMessage.
                if (deptList.size() == 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(null);
                    dialog.setMessage("無法取得目前的診燈資訊，請檢查網路後稍後再試，謝謝。");
                    dialog.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                            SharedPreferences sp = getSharedPreferences("common", MODE_PRIVATE);
                            sp.edit().putString("privacy", "0").commit();
                            UserInfo userInfo = cf.reloadUserInfo();
                            userInfo.setLegal(false);
                            cf.writeUserInfo(userInfo);
                        }
                    });
                    dialog.show();
                    return;
                }

                // With three or fewer entries the list is skipped and the first department (index
                // 0) opens directly; lastFocusID is reset so a repeated reply does not open it
                // again.
                if (deptList.size() <= 3) {
                    cf.nslog("直接跳進去");
                    lastFocusID = -1;
                    showDeptList(0);
                    return;
                }
                ListView mainMenuList = (ListView) findViewById(R.id.functionList);
                RelativeLayout titleImage = (RelativeLayout) findViewById(R.id.titleImage);
                titleImage.setFocusable(false);   // 禁止取得焦點
                titleImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                mainMenuList.setVisibility(View.GONE);
                // The array only gives the adapter its row count; ShowDeptTable takes each label
                // from deptList, so the array's entries can stay null.
                String[] deptName = new String[deptList.size()];
                secondFunctionArea.setAdapter(new ShowDeptTable(this, R.layout.register_select_item, deptName));
                secondFunctionArea.setVisibility(View.VISIBLE);
                cancelSecondListViewBtn.setVisibility(View.VISIBLE);

                secondListViewTitleIV.setBackgroundResource(R.mipmap.home21);
                // 無障礙標題描述
                secondListViewTitleIV.setContentDescription("請選擇科別");
                secondListViewTitleIV.setVisibility(View.VISIBLE);
                secondListViewTitleIV.requestFocus();
                return;
            }
        }
        if (taskID == 10194) {
            //處理接到資料後的動作
            hideCover();
            // The raw ArrayList cast is needed because the parcelable list type cannot be cast
            // straight to ArrayList<DeptItem>; the check is unchecked.
            ArrayList<DeptItem> deptGroupByIndexList = (ArrayList<DeptItem>) (ArrayList) bd.getParcelableArrayList("Dept List Group by Index");
            docListByDept = (HashMap<String, ArrayList<TeamItem>>) bd.getSerializable("New team list Group by dept");

            // One extra slot holds the back row. For 4 departments the length is 5: indices 0–3
            // hold names and index 4 holds "回功能頁", which ShowTeamDepartmentTable treats as close.
            String[] deptName = new String[deptGroupByIndexList.size() + 1];
            int index = 0;
            for (DeptItem deptItem : deptGroupByIndexList) {
                cf.nslog(String.format("%d,%s", deptItem.getIndex(), deptItem.getName()));
                deptName[index] = deptItem.getName();
                index++;
            }

            deptName[index] = "回功能頁";
            // Kept as a field because the team adapter and showTeamList both read it after this
            // method returns.
            teamDeptList = deptName;
            ListView mainMenuList = (ListView) findViewById(R.id.functionList);
            RelativeLayout titleImage = (RelativeLayout) findViewById(R.id.titleImage);
            titleImage.setFocusable(false);   // 禁止取得焦點
            titleImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            mainMenuList.setVisibility(View.GONE);
            secondFunctionArea.setAdapter(new ShowTeamDepartmentTable(this, R.layout.team_select_item, teamDeptList));
            secondFunctionArea.setVisibility(View.VISIBLE);
            cancelSecondListViewBtn.setVisibility(View.VISIBLE);
            secondListViewTitleIV.setBackgroundResource(R.mipmap.home21);
            // 無障礙標題描述
            secondListViewTitleIV.setContentDescription("請選擇科別");
            secondListViewTitleIV.setVisibility(View.VISIBLE);

            secondListViewTitleIV.requestFocus();

        }
    }

    /**
     * Supplies one row per grid row of the selected zone; each row holds three image buttons.
     */
    public class MainMenuListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count follows the zone: 6 rows for zone 0 and 5 for zone 1.
            return menuResItemsList.get(ApplicationShare.getCommonList().getSelectZone()).length;
        }

        @Override
        public Object getItem(int position) {
            return menuResItemsList.get(ApplicationShare.getCommonList().getSelectZone())[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, ignoring convertView. The lookup below finds
            // buttons by the layout's string tags; a recycled row would already carry integer tags
            // and fail that lookup.
            View v = getLayoutInflater().inflate(R.layout.mainmenu_item, parent, false);
            int[] resIDList = menuResItemsList.get(ApplicationShare.getCommonList().getSelectZone())[position];

            String[][] header1Text;
            int header1ButtonID = 1001;

            int column;


            // These labels mirror the grid row by row, so each button's accessibility text matches
            // the task its tag selects.
            if (ApplicationShare.getCommonList().getSelectZone() == 1) {
                header1Text = new String[][]{
                        {"看診進度", "看診提醒", "門診表"},
                        {"線上掛號", "電話掛號", "查詢掛號"},
                        {"查停代診", "醫療團隊", "電話直撥"},
                        {"新聞中心", "樓層介紹", "交通資訊"},
                        {"系統設定", "系統資訊", "院區切換"}
                };
                header1ButtonID = 2001;
            } else {
                header1Text = new String[][]{
                        {"看診進度", "看診提醒", "門診表"},
                        {"線上掛號", "電話掛號", "查詢掛號"},
                        {"慢籤提醒", "查停代診", "醫療團隊"},
                        {"電話直撥", "新聞中心", "樓層介紹"},
                        {"藥品查詢", "交通資訊", "粉絲專頁"},
                        {"系統設定", "系統資訊", "院區切換"}
                };
                header1ButtonID = 1001;
            }

            for (column = 0; column < resIDList.length; column++) {
                int resID = resIDList[column]; // Get every ImageButton
                // The layout tags its three buttons with the strings "1001", "1002" and "1003",
                // and findViewWithTag compares with equals, so the key must be a String.
                ImageButton imageButton = (ImageButton) v.findViewWithTag(String.valueOf(column + 1001));
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setBackgroundResource(resID);
                // Replaces the layout tag with the task number: for example, zone 1 row 2 column 2
                // gives 2001 + 6 + 2 = 2009, the phone directory.
                imageButton.setTag(header1ButtonID + position * 3 + column);
                // 設定無障礙描述
                if ((position < header1Text.length) && (column < header1Text[position].length)) {

                    imageButton.setContentDescription(header1Text[position][column]);
                }else {
                    imageButton.setContentDescription("按鈕" + String.valueOf(position*3 + column + 1));
                }
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        allFunction(view);
                    }
                });
            }

            return v;
        }
    }

    /**
     * Rows are tagged 2000 plus their position. With 5 names, indices 0–3 dial the number at the
     * same index in the phone list and index 4, the last entry, closes the panel instead.
     */
    private final View.OnClickListener callTelPhone = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cf.nslog(v.getTag().toString());
            int callIndex = Integer.parseInt(v.getTag().toString()) - 2000;
            if (callIndex < telPhoneDept.length - 1) {
                cf.callThePhone(ApplicationShare.getCommonList().getPhoneList()[callIndex], telPhoneDept[callIndex]);
            } else {
                hideAllBoardClick(v);
            }
        }
    };

    /**
     * Department names for the phone panel, filled in onCreate.
     */
    private String[] telPhoneDept;

    /**
     * Builds each phone directory row as a button with a bold label; the click handler is the
     * shared callTelPhone.
     */
    public class ShowTelTable extends ArrayAdapter<String> {
        public ShowTelTable(Context context, int tvRes, String[] strings) {
            super(context, tvRes, strings);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = getLayoutInflater().inflate(R.layout.telephone_select_item, parent, false);
            ImageButton callPhoneBTM = (ImageButton) v.findViewById(R.id.btm);
            callPhoneBTM.setOnClickListener(callTelPhone);
            callPhoneBTM.setTag(String.valueOf(position + 2000));
            TextView callPhoneTV = (TextView) v.findViewById(R.id.btmText);
            // Longer names get smaller text: over 7 characters is 12sp, 6–7 is 16sp, and 5 or
            // fewer is 18sp.
            if (telPhoneDept[position].length() > 7) {
                callPhoneTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else if (telPhoneDept[position].length() > 5) {
                callPhoneTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                callPhoneTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            }
            callPhoneTV.setTypeface(null, Typeface.BOLD);
            SpannableString text = SpannableString.valueOf(telPhoneDept[position]);
            // A bold span over the whole text, added to the bold typeface; the same span text also
            // becomes the button's spoken description.
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
            callPhoneTV.setText(text);
            callPhoneBTM.setContentDescription(text);
            return v;
        }
    }

    /**
     * Department names from the 4002 reply; ShowDeptTable reads labels here, and a tap's index is
     * passed to showDeptList.
     */
    private ArrayList<String> deptList;

    /**
     * Builds each department row. Any row but the last opens DepartmentRegisterReader for that
     * index, and the last row closes the panel.
     */
    public class ShowDeptTable extends ArrayAdapter<String> {
        public ShowDeptTable(Context context, int tvRes, String[] strings) {
            super(context, tvRes, strings);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = getLayoutInflater().inflate(R.layout.register_select_item, parent, false);
            ImageButton deptBTM = (ImageButton) v.findViewById(R.id.btm);
            deptBTM.setTag(String.valueOf(position + 2000));
            deptBTM.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int callIndex = Integer.parseInt(view.getTag().toString()) - 2000;
                    if (callIndex < deptList.size() - 1) {
                        showDeptList(callIndex);
                    } else {
                        hideAllBoardClick(view);
                    }
                }
            });
            TextView deptTV = (TextView) v.findViewById(R.id.btmText);
            deptTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            deptTV.setTypeface(null, Typeface.BOLD);
            SpannableString text = SpannableString.valueOf(deptList.get(position));
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
            deptTV.setText(text);
            deptBTM.setContentDescription(text);
            return v;
        }
    }

    /**
     * Team department names plus the trailing back row, built on task 10194.
     */
    private String[] teamDeptList;

    /**
     * Like ShowDeptTable, but a tap opens the team list for that department name, and the last row
     * (the back entry) closes the panel.
     */
    public class ShowTeamDepartmentTable extends ArrayAdapter<String> {
        public ShowTeamDepartmentTable(Context context, int tvRes, String[] strings) {
            super(context, tvRes, strings);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = getLayoutInflater().inflate(R.layout.team_select_item, parent, false);
            ImageButton teamBTM = (ImageButton) v.findViewById(R.id.btm);
            teamBTM.setTag(String.valueOf(position + 2000));
            teamBTM.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int callIndex = Integer.parseInt(view.getTag().toString()) - 2000;
                    if (callIndex < teamDeptList.length - 1) {
                        cf.nslog(String.valueOf(callIndex));
                        showTeamList(callIndex);
                    } else {
                        hideAllBoardClick(view);
                    }
                }
            });
            TextView deptTV = (TextView) v.findViewById(R.id.btmText);
            deptTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            deptTV.setTypeface(null, Typeface.BOLD);
            SpannableString text = SpannableString.valueOf(teamDeptList[position]);
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
            deptTV.setText(text);
            teamBTM.setContentDescription(text);
            return v;
        }
    }

    /**
     * Timetable department rows. Labels come from timeTableDeptList, a tap passes the department
     * name rather than its index, and the last entry closes the panel.
     */
    public class ShowTdeptTable extends ArrayAdapter<String> {
        public ShowTdeptTable(Context context, int tvRes, String[] strings) {
            super(context, tvRes, strings);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = getLayoutInflater().inflate(R.layout.time_table_select_item, parent, false);
            ImageButton deptBTM = (ImageButton) v.findViewById(R.id.btm);
            deptBTM.setTag(String.valueOf(position + 2000));
            deptBTM.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int callIndex = Integer.parseInt(view.getTag().toString()) - 2000;
                    if (callIndex < timeTableDeptList.size() - 1) {
                        cf.nslog(timeTableDeptList.get(callIndex));
                        showTDeptList(timeTableDeptList.get(callIndex));
                    } else {
                        hideAllBoardClick(view);
                    }
                }
            });
            TextView deptTV = (TextView) v.findViewById(R.id.btmText);
            deptTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            deptTV.setTypeface(null, Typeface.BOLD);
            SpannableString text = SpannableString.valueOf(timeTableDeptList.get(position));
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
            deptTV.setText(text);
            deptBTM.setContentDescription(text);
            return v;
        }
    }


    /**
     * Copied from the clinic hour table in showTimetableMenu.
     */
    private ArrayList<String> timeTableDeptList;
    /**
     * Team lists keyed by department name from the 10194 reply; showTeamList looks entries up by
     * the names stored in teamDeptList.
     */
    private HashMap<String, ArrayList<TeamItem>> docListByDept;


    /**
     * The index goes to the next page as its "type" extra; request code 2001 matches the other
     * launches.
     */
    public void showDeptList(int index) {
        Intent intent = new Intent();
        intent.setClass(this, DepartmentRegisterReader.class);
        intent.putExtra("type", index);
        cf.setGoToNextPage(true);
        startActivityForResult(intent, 2001);
    }

    /**
     * The selected name is also the key into docListByDept; a name with no entry gives a null list
     * in the extra.
     */
    public void showTeamList(int index) {
        String deptName = teamDeptList[index];
        Intent intent = new Intent();
        intent.setClass(this, Team.class);
        intent.putExtra("type", docListByDept.get(deptName));
        intent.putExtra("Dept List Group by Index", deptName);
        cf.setGoToNextPage(true);
        startActivityForResult(intent, 2001);
    }

    /**
     * The Cinfo text travels through the "Cinfo" preferences file; the intent extra of the same
     * name carries only an empty string. apply saves asynchronously.
     */
    public void showTDeptList(String objectName) {
        Intent intent = new Intent();
        intent.setClass(this, OnLineClinicHourList.class);
        intent.putExtra("type", objectName);
        intent.putExtra("Cinfo", "");
        SharedPreferences cinfoPrefs = getSharedPreferences("Cinfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = cinfoPrefs.edit();
        editor.putString("Cinfo", Cinfo);
        editor.apply();
        cf.setGoToNextPage(true);
        startActivityForResult(intent, 2001);
    }

    /**
     * Used only for the first-launch prompt in onCreate; when permission is already held it just
     * logs.
     */
    private void methodRequiresPermission() {
        String[] perms = {Manifest.permission.CALL_PHONE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            Log.d(TAG, "已獲取權限");
        } else {
            EasyPermissions.requestPermissions(this, "本App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效",
                    REQUEST_PERMISSION_CALL_PHONE, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * No action on grant; the phone features simply work from then on.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * No action on denial; checkPermission asks again a day later at the earliest.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * Set in loadInformation from the "Cinfo" item and read only when a timetable row is tapped,
     * which comes after that load has finished.
     */
    private String Cinfo = "";

    /**
     * Runs after the clinic table loads and picks what the user sees next. The cover is hidden
     * once the decision is made, in every branch.
     */
    private void loadInformation() {
        GetInformation.getData(new GetInformation.Callback() {
            @Override
            public void result(boolean isFinish, HashMap<String, InformationItem> infoItemByCode) {
                if (isFinish) {
                    // A "Creg" item with status "Y" shows its memo first and opens the timetable
                    // menu after it is confirmed; a missing item or any other status opens the
                    // menu straight away.
                    InformationItem item = infoItemByCode.get("Creg");
                    if (item != null) {
                        if (item.getApiStatus().equals("Y")) {
                            showBookingMemo(item);
                        } else {
                            showTimetableMenu();
                        }
                    } else {
                        showTimetableMenu();
                    }
                    // Reset on each load so that text from an earlier load is not carried over
                    // when the item is now missing or off.
                    Cinfo = "";
                    InformationItem cinfoItem = infoItemByCode.get("Cinfo");
                    if (cinfoItem != null) {
                        if (cinfoItem.getApiStatus().equals("Y")) {
                            Cinfo = cinfoItem.getiContent();
                        }
                    }
                } else {
                    // A failed load still opens the menu from the table that did load.
                    showTimetableMenu();
                }
                hideCover();
            }
        });
    }

    /**
     * The memo is rendered as HTML. Because the dialog cannot be cancelled, its one button is the
     * only way on to the timetable menu.
     */
    private void showBookingMemo(InformationItem item) {
        new AlertDialog.Builder(context)
                .setTitle("")
                .setMessage(Html.fromHtml(item.getiContent()))
                .setNegativeButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showTimetableMenu();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void showTimetableMenu() {
        // Acts only when the last tap was a timetable button. If the panel was closed while
        // loading, lastFocusID is -1 and nothing opens.
        switch (lastFocusID) {
            case 1003:
            case 2003:

                //门诊表
                timeTableDeptList = new ArrayList<String>(share.getClinicHourTable.getDeptList());
                // Sized only for the row count; ShowTdeptTable takes each label from
                // timeTableDeptList.
                String[] deptName = new String[timeTableDeptList.size()];
                ListView mainMenuList = (ListView) findViewById(R.id.functionList);
                RelativeLayout titleImage = (RelativeLayout) findViewById(R.id.titleImage);
                titleImage.setFocusable(false);   // 禁止取得焦點
                titleImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                mainMenuList.setVisibility(View.GONE);
                secondFunctionArea.setAdapter(new ShowTdeptTable(this, R.layout.time_table_select_item, deptName));
                secondFunctionArea.setVisibility(View.VISIBLE);
                cancelSecondListViewBtn.setVisibility(View.VISIBLE);
                secondListViewTitleIV.setBackgroundResource(R.mipmap.home21);
                // 無障礙標題描述
                secondListViewTitleIV.setContentDescription("請選擇科別");
                secondListViewTitleIV.setVisibility(View.VISIBLE);

                secondListViewTitleIV.requestFocus();

                return;
        }
    }

    // 檢查權限
    private void checkPermission() {
        // 24小時更新一次
        SharedPreferences spTimer = context.getSharedPreferences("Timer", MODE_PRIVATE);
        // The default of 0 makes the first check always run.
        long oldTime = spTimer.getLong("CheckPermission", 0);
        long timeNow = System.currentTimeMillis();
        // 1000 * 60 * 60 * 24 = 86,400,000 ms, so the prompt appears at most once a day. The new
        // time is saved before asking, so a refusal also waits a full day.
        if (timeNow - oldTime > 1000 * 60 * 60 * 24) {
            // 更新檢查時間
            spTimer.edit().putLong("CheckPermission", System.currentTimeMillis()).apply();
            // From API 33 (TIRAMISU) notifications need a runtime permission, so they are asked
            // for together with the phone permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                String[] perms = {Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS};
                // 未授權
                if (!EasyPermissions.hasPermissions(this, perms)) {
                    // The rationale matches what is missing, and when only one permission is
                    // missing the request is narrowed to just that one.
                    String text = "";
                    if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE) && !EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)) {
                        // 都未開啟
                        text = "請授權App使用電話的權限以提供撥打電話功能使用與授權推播權限提供院內傳送最新訊息，" +
                                "若您選擇不予授權，撥打電話功能與訊息功能將會失效。";
                    } else if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
                        // 電話
                        perms = new String[]{Manifest.permission.CALL_PHONE};
                        text = "請授權App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。";
                    } else if (!EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)) {
                        // 推播
                        perms = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                        text = "請授權推播權限提供院內最新訊息使用，若您選擇不予授權，將收不到院內的通知訊息。";
                    }

                    // The rationale dialog uses the app theme and custom button texts; the
                    // negative button ends the request until the next daily check.
                    EasyPermissions.requestPermissions(new PermissionRequest
                            .Builder(this, REQUEST_PERMISSION_CALL_PHONE, perms)
                            .setRationale(text)
                            .setTheme(R.style.ThemePermission)
                            .setNegativeButtonText("現在不授權使用，下次再決定")
                            .setPositiveButtonText("我再選擇一次")
                            .build());
                }
            } else {
                // 未授權
                if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
                    // Below API 33 only the phone permission is requested.
                    EasyPermissions.requestPermissions(new PermissionRequest
                            .Builder(this, REQUEST_PERMISSION_CALL_PHONE, Manifest.permission.CALL_PHONE)
                            .setRationale("App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。")
                            .setTheme(R.style.ThemePermission)
                            .setNegativeButtonText("現在不授權使用，下次再決定")
                            .setPositiveButtonText("我再選擇一次")
                            .build());
                }
            }
        }
    }

    /**
     * Returning false from shouldOverrideUrlLoading lets the WebView load each link itself; the
     * page start and finish overrides only pass on to the base class.
     */
    private class MyWebViewClient extends android.webkit.WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }



}
