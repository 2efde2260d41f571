/*
 * Shows a menu of image rows for one checkup user and routes each tap to a follow-up page or a
 * booking query. onCreate reads the checkup date list and user info from the launching intent. The
 * adapter draws one ImageView per drawable in funcList, and the item listener picks an action by
 * comparing the tapped drawable id. The booking row builds a RegPatientItem from the user's ID and
 * birthday and calls BookingTool.queryBooking. Its callback either opens OnLineBookingList with
 * the results encoded as Gson JSON or shows an alert. Setting cf's go-to-next-page flag before
 * each launch stops onPause and onStop from sending command 1001.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.CaseMGT;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dradetor.Hospital.Register.ArmedForceTCSD.Booking.OnLineBookingList;
import com.dradetor.Hospital.Register.ArmedForceTCSD.CaseMGT.Checkup.CheckupDateList;
import com.dradetor.Hospital.Register.ArmedForceTCSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.data.CheckupDateInfo;
import com.dradetor.mobile.register.common.libary.data.CheckupUserInfo;
import com.dradetor.mobile.register.common.libary.his.data.RegPatientItem;
import com.dradetor.mobile.register.common.libary.his.data.RegQueryBookingItem;
import com.dradetor.mobile.register.common.libary.his.request.BookingTool;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CaseMGTFuncList extends CommonFunctionCallBackActivity {

    private CommonFunction cf;

    /**
     * Menu drawable ids in display order; a row position indexes this array, and the click handler
     * dispatches on the id found there, not on the position itself.
     */
    private int[] funcList = {};


    /**
     * Checkup dates supplied by the launching page; forwarded unchanged to CheckupDateList under
     * the same extra key.
     */
    private ArrayList<CheckupDateInfo> checkupDateList;
    private CheckupUserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 清除標題
        this.setContentView(R.layout.casemgt_func_list);

        int[] bgResource = new int[2];
        bgResource[0] = R.mipmap.insidepages020000;
        bgResource[1] = R.mipmap.insidepages020001;

        RelativeLayout top = this.findViewById(R.id.top);
        top.setBackgroundResource(bgResource[ApplicationShare.getCommonList().getSelectZone()]);

        int cmdBase = 5003;
        int defaultReturnCode = 1100;
        this.cf = new CommonFunction(this.getClass().getSimpleName(), this, true, cmdBase, defaultReturnCode);

        this.cf.startLog(CommandList.FlurryID);
        this.cf.checkService();

        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // Both values come from the launching intent; a missing extras bundle throws here, and a
        // missing date list fails later at size().
        this.checkupDateList = bundle.getParcelableArrayList("the data that return from sever");
        this.userInfo = intent.getParcelableExtra("checkup list user info");

        this.funcList = new int[]{
                R.drawable.menu0100,
                R.drawable.menu0200,
                R.drawable.menu0300,
                R.drawable.menu0400,
                R.drawable.menu0500,
                R.drawable.menu0600,
                R.drawable.menu0700,
                R.drawable.menu0800,
                R.drawable.menu0900
        };

        ImageButton ret = this.findViewById(R.id.ret);//回上頁
        ret.setOnClickListener(returnToLastPage);

        ListView listView = this.findViewById(R.id.listView);
        CaseMGTFuncListAdapter adapter = new CaseMGTFuncListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Class activity = null;
                Intent activityIntent = new Intent();

                // Only menu0100, menu0200, menu0300 (when dates exist) and menu0500 set a target
                // page. menu0400 starts an asynchronous query instead, and menu0600 to menu0900 do
                // nothing.
                if (funcList[position] == R.drawable.menu0100) {
                    activity = CaseMGTIHC4.class;
                } else if (funcList[position] == R.drawable.menu0200) {
                    activity = CaseMGTPredict.class;
                } else if (funcList[position] == R.drawable.menu0300) {
                    // With no checkup dates, an alert names the user's ID instead of opening an
                    // empty list.
                    if (checkupDateList.size() != 0) {
                        activityIntent.putExtra("the data that return from sever", checkupDateList);
                        activity = CheckupDateList.class;
                    } else {
                        // 喚起提示窗
                        String title = "讀取回覆";
                        String msgContext = String.format("查無身分證字號為%s的有效體檢資料。", userInfo.getUserID());
                        cf.ShowAlertDialog(title, msgContext, 0);
                    }
                } else if (funcList[position] == R.drawable.menu0400) {// 查詢掛號
                    RegPatientItem regPatientItem = new RegPatientItem();
                    regPatientItem.setIDno(userInfo.getUserID());

                    // 100+1911=2011
                    String strBirthDate = userInfo.getBirthday();
                    // The birthday is read as a three-digit ROC year followed by a two-digit month
                    // and a two-digit day. Adding 1911 gives the Gregorian year, so 0750312
                    // becomes 1986-03-12. A string shorter than seven characters throws
                    // StringIndexOutOfBoundsException, and a non-numeric year throws
                    // NumberFormatException.
                    int year = Integer.parseInt(strBirthDate.substring(0, 3)) + 1911;
                    String month = strBirthDate.substring(3, 5);
                    String day = strBirthDate.substring(5, 7);

                    // Produces the yyyy-MM-dd birth date that the booking query receives, with the
                    // month and day kept as given.
                    regPatientItem.setBirth(String.format(Locale.TAIWAN, "%d-%s-%s", year, month, day));
                    queryBooking(regPatientItem);
                } else if (funcList[position] == R.drawable.menu0500) {
                    activityIntent.putExtra("checkup list user info", userInfo);
                    activity = CaseMGTRecordList.class;
                } else if (funcList[position] == R.drawable.menu0600) {
                } else if (funcList[position] == R.drawable.menu0700) {
                } else if (funcList[position] == R.drawable.menu0800) {
                } else if (funcList[position] == R.drawable.menu0900) {
                }

                // The flag is set before the launch so that leaving this page counts as a page
                // change; 5003 matches cmdBase.
                if (activity != null) {
                    activityIntent.setClass(CaseMGTFuncList.this, activity);
                    cf.setGoToNextPage(true);
                    startActivityForResult(activityIntent, 5003);
                }
            }
        });
    }

    //回上頁
    private View.OnClickListener returnToLastPage = new View.OnClickListener() {
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    private void returnSelectPage() {
        this.finish();
    }

    @Override
    protected void onResume() {//找尋服務
        this.cf.checkService();
        super.
                onResume();
    }

    @Override
    public void callBackFunctionRestart() {//回起始頁
        // Returns to MainMenu and closes this page; the flag is set first so onPause and onStop do
        // not send 1001.
        super.callBackFunctionRestart();//重新啟動
        Intent intent = new Intent();
        intent.setClass(this, MainMenu.class);
        this.startActivity(intent);
        if (null != this.cf) {
            this.cf.setGoToNextPage(true);
        }
        this.finish();
    }

    @Override
    protected void onPause() {
        if (!this.cf.isGoToNextPage()) {// 如果不是要執行轉頁
            // 1001 is sent only when the page is left without a flagged page change.
            this.cf.sendMessageToService(1001);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (!this.cf.isGoToNextPage()) {// 如果不是要執行轉頁
            this.cf.sendMessageToService(1001);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        this.cf.stopIntent();
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 實體按鍵
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                // HOME and BACK finish the page and reach the superclass as KEYCODE_0 instead.
                keyCode = KeyEvent.KEYCODE_0;
                this.returnSelectPage();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void callBackFunctionReturn() {
        super.callBackFunctionReturn();
        this.returnSelectPage();
    }

    private void queryBooking(RegPatientItem regPatientItem) {
        // 喚起進度窗
        this.showCover("查詢掛號", "掛號查詢進行中，請稍候。");

        // The cover shown just before this call is hidden in the callback after either outcome, so
        // it never outlives the query.
        BookingTool.queryBooking(regPatientItem, new BookingTool.BookingToolCallback() {
            @Override
            public void queryBookingResult(boolean result, List<RegQueryBookingItem> list) {
                // false is reported to the user as a network error; a successful query with an
                // empty list is handled in successFlow.
                if (result) {
                    successFlow(regPatientItem, list);
                } else {
                    // 失敗回應
                    CommonFunction.showAlertDialog(context, "", "網路錯誤，請稍後再試。");
                }

                // 隱藏進度窗
                hideCover();
            }
        });
    }

    /**
     * Each result becomes a BookingItem tagged with the hospital area parsed from the shared
     * setting; parseInt throws if that setting is not numeric. The patient and the list travel as
     * Gson JSON strings, together with a flag marking case management as the caller. An empty
     * result shows an alert explaining that only bookings made online are listed.
     */
    private void successFlow(RegPatientItem regPatientItem, List<RegQueryBookingItem> resultList) {
        if (resultList.size() != 0) {
            List<BookingItem> bookingList = new ArrayList<BookingItem>();
            for (RegQueryBookingItem item : resultList) {
                bookingList.add(
                        new BookingItem(item, Integer.parseInt(ApplicationShare.getCommonList().getBookingHospArea())));
            }

            Intent intent = new Intent();
            Gson gson = new Gson();

            intent.setClass(CaseMGTFuncList.this, OnLineBookingList.class);
            intent.putExtra("reg patient item", gson.toJson(regPatientItem));
            intent.putExtra("booking list", gson.toJson(bookingList));
            intent.putExtra("is from case mgt", true);

            cf.setGoToNextPage(true);
            startActivityForResult(intent, 5003);
        } else {
            // 喚起提示窗
            CommonFunction.showAlertDialog(context, "查詢掛號回覆",
                    "查無掛號資訊\n" +
                            "這裡僅會列出經由網路掛號處理的資料，\n" +
                            "您如不是透過網路掛號處理的掛號(如:語音掛號,人工掛號)，請以電話查詢。");
        }
    }

    /**
     * Each row is a new ImageView; convertView is never reused. Every item id is 0, and getItem
     * returns the boxed drawable id.
     */
    public class CaseMGTFuncListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return funcList.length;
        }

        @Override
        public Object getItem(int i) {
            return funcList[i];
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(funcList[i]);
            return imageView;
        }
    }
}
