/*
 * Builds one reminder entry in three ordered steps and saves it: pick a date, pick a clinic slot
 * (department, time, doctor) from that day's booking table, then enter a register number and a
 * remind number. onCreate fetches the clinic hour table in the background into bookingList behind
 * a loading cover. The step1, step2 and step3 arrays hold the choices, and the isReady flags gate
 * both step 2 and the save. Every button shares one click listener that dispatches on the view's
 * numeric tag. Leaving through returnSelectPage sets the go-to-next-page flag, so onStop skips its
 * service message 1001; onPause sends that message every time.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Remind;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.AboutTimeClass;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.subfunction.GetClinicHourTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RemindDataSetup extends CommonFunctionCallBackActivity
{
    private CommonFunction cf;
    /**
     * Assigned only in the step-2 dialog and stored by the save branch. It is not cleared when a
     * new date is picked; isReady[1] is reset instead.
     */
    private BookingItem nowSelectItem;
    private RemindHelper remindHelper;
    /**
     * The bookingList entries for the chosen date, sorted. The step-2 dialog rows are built from
     * it in the same order, so a row index is a list index.
     */
    private List<BookingItem> clinicHourLists;
    private List<BookingItem> bookingList;
    /**
     * Chooses which step-2 button background is restored when a new date is picked; onCreate sets
     * it to 0.
     */
    private int nowType;

    /**
     * step1[1] keeps the zero-based month as the DatePicker reports it; step1[3] is DAY_OF_WEEK
     * minus one, so Sunday is 0.
     */
    private final int[] step1 = {0,0,0,0};  // 0: 年  1：月  2：日  3: 星期幾
    private final int[] step2 = {0,0,0};    // 0: 看診科別  1. 時段  2. 醫生姓名
    private final int[] step3 = {0,0};    // 0: 掛號序  1. 提醒號序

    /**
     * One flag per step, each 0 or 1. The save branch needs their sum to be 3, which means every
     * step is done.
     */
    private final int[] isReady ={0,0,0}; // 依據順序輸入

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.remindsetup);

        // 建構物件
        cf = new CommonFunction(getClass().getSimpleName(),this,false,2017,1100);

        nowType = 0;

        int[] drawList = {R.mipmap.insidepages020000,R.mipmap.insidepages020001};
        RelativeLayout top = (RelativeLayout)findViewById( R.id.top);
        // getSelectZone indexes a two-entry array, so it must return 0 or 1.
        top.setBackgroundResource(drawList[ApplicationShare.getCommonList().getSelectZone()]);

        clinicHourLists = new ArrayList<>();
        bookingList = new ArrayList<>();

        // 設定 RemindPlst SharePreference 存檔位置
        SharedPreferences pref = context.getSharedPreferences("RemindPlst", Context.MODE_PRIVATE);
        // When no token is stored, the four-letter string "null" is passed on, not a null
        // reference. The helper gets the same preference name, so it works on this same file.
        String token = pref.getString("token","null");
        remindHelper = new RemindHelper(token,context,"RemindPlst");

        // 設定按鍵
        int[] idList = {R.id.step1,R.id.step2,R.id.step3,R.id.ret};
        int[] buttonIDs = {R.id.sure,R.id.cancel};
        // Both groups share one listener that dispatches on the view's tag. Tags 0, 1, 2 and 4 run
        // the steps and the save; any other numeric tag leaves the page.
        for (int id : idList)
        {
            ImageButton button = (ImageButton) findViewById(id);
            button.setOnClickListener(functionButtom);
        }
        for (int id : buttonIDs)
        {
            ImageButton button = (ImageButton) findViewById(id);
            button.setOnClickListener(functionButtom);
        }

        // The cover stays up until the fetch callback hides it on success or failure.
        showCover("", getString(R.string.data_loading_msg));

        final GetClinicHourTable getClinicHourTable = new GetClinicHourTable();
        // The fetch is bounded by the booking stop time held in the shared memo item.
        getClinicHourTable.getData(share.getMemoItem().getBookingStopTime(), new GetClinicHourTable.Callback() {
            @Override
            public void result(boolean result) {
                // bookingList is replaced only when the table was fetched; on failure it stays
                // empty and the failure is told. The cover is hidden either way.
                if(result) {
                    bookingList = getClinicHourTable.getBookingItemListForRemind();
                    hideCover();
                } else {
                    CommonFunction.showAlertDialog(context, "", "網路錯誤，請稍後再試。");
                    hideCover();
                }
            }
        });
    }

    /**
     * onStart()
     */
    @Override
    protected void onStart ()
    {
        super.onStart();
        // 進行 Flurry Agent
        cf.startLog(CommandList.FlurryID);
    }

    /**
     * onStop()
     */
    @Override
    protected void onStop ()
    {
        super.onStop();
        // 設定Service提醒重置 ( 如果因為由本程式產生的事件則不予理會 )
        if (!cf.isGoToNextPage())
        {
            cf.sendMessageToService(1001);
        }
        cf.stopLog();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        cf.checkService();
        // 執行流量Key紀錄Code
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onPause()
    {
        // 設定 service reset 的時間
        cf.sendMessageToService(1001);
        super.onPause();
    }


    /**
     * onDestroy()
     */
    @Override
    protected void onDestroy ()
    {
        super.onDestroy();
        cf.stopIntent();
    }

    /**
     * 當從Share memo裡面收到要執行Restart的訊息時所要執行的功能
     */
    @Override
    public void callBackFunctionRestart()
    {
        super.callBackFunctionRestart();
        if (cf != null)
        {
            cf.nslog("Get restart message");
        }
        // 退回掛號查詢
        returnSelectPage();
    }

    /**
     * 攔截隨身機鍵
     */
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                // 回到選單畫面
                returnSelectPage();
                // The key code is swapped so the superclass does not run its own back handling;
                // returnSelectPage has already finished the activity.
                keyCode = KeyEvent.KEYCODE_0;
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /******************************************************************************************************/
    public void returnSelectPage ()
    {
        // 設定identity讓機器可以準備要設定下次的提醒時間
        cf.setGoToNextPage(true);
        // The flag is set before finish so that onStop sees it and skips the service reset.
        finish();
    }

    /******************************************************************************************************/
    private final View.OnClickListener functionButtom = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Each clickable view needs a numeric tag; parseInt throws on anything else.
            int i = Integer.parseInt(v.getTag().toString());
            switch (i)
            {
                case 0:
                    getDate((ImageButton) v);
                    break;
                case 1:
                    // Step 2 is locked until a date has produced slots. Step 3 (tag 2) has no such
                    // check and can be filled in any order.
                    if(isReady[0] == 1)
                        getDoctorType1((ImageButton) v);
                    else
                        CommonFunction.showAlertDialog(context,"順序錯誤","請先選擇看診日期");
                    break;
                case 2:
                    getNO((ImageButton) v);
                    break;
                case 4:
                    int value = 0;
                    for(int n = 0;n<isReady.length;n++)
                        value += isReady[n];
                    // A sum of 3 needs all three flags set. isReady[1] is set only after
                    // nowSelectItem is assigned, so it is non-null here.
                    if(value == 3)
                    {
                        // 新增一筆提醒資料
                        nowSelectItem.setRegisterNo(step3[0]);
                        nowSelectItem.setRemindNo(step3[1]);
                        remindHelper.remindListAdd(nowSelectItem);
                        // 離開頁面
                        returnSelectPage();
                    }
                    else
                    {
                        CommonFunction.showAlertDialog(context,"輸入錯誤","各選項都不可空白，不便之處還請見諒，謝謝");
                    }
                    break;
                default:
                    returnSelectPage();
                    break;
            }
        }
    };
    /******************************************************************************************************/
    /**
     * Step 1：看診日期設定
     * @param selectButton : 設定View
     */
    protected void getDate(final ImageButton selectButton)
    {
        // 取出現在的時間
        Calendar candidate = Calendar.getInstance(Locale.TAIWAN);
        // now is fixed when the dialog opens, not when a date is picked. The listener below
        // compares against this moment.
        final Calendar now = Calendar.getInstance(Locale.TAIWAN);
        Date date = new Date();
        now.setTime(date);
        // 取出先前紀錄
        if(step1[0] > 0)
        {
            StringBuilder builder = new StringBuilder();
            builder.append(step1[0]);
            builder.append("-");
            builder.append((step1[1]+1));
            builder.append("-");
            builder.append(step1[2]);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
            Date value = null;
            try {
                value = simpleDateFormat.parse(builder.toString());
                if(value != null)
                {
                    candidate.setTime(value);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        else
        {
            candidate.setTime(date);
        }

        int year = candidate.get(Calendar.YEAR);
        int month = candidate.get(Calendar.MONTH);
        int day = candidate.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int selected_year, int selected_month, int selected_day)
            {
                // set changes only year, month and day, and keeps the time of day of this later
                // moment. Picking today therefore passes the check below, and earlier days fail
                // it.
                Calendar select = Calendar.getInstance();
                select.set(selected_year,selected_month,selected_day);
                // 判斷使否是時間已經過的
                if(now.after(select))
                {
                    CommonFunction.showAlertDialog(context,"日期錯誤","選擇時間已過，請重新選擇");
                    return;
                }

                //　判斷選擇的時間是否過久
                long diff = select.getTimeInMillis() - now.getTimeInMillis();
                // The division cuts milliseconds down to whole days. A date 61 days ahead gives 61
                // and is refused; one 60 days ahead gives 60 and is accepted.
                if (diff/1000/86400 > 60)
                {
                    CommonFunction.showAlertDialog(context,"日期錯誤","選擇提示時間過久，請重新選擇");
                    return;
                }

                selectButton.setBackgroundResource(R.drawable.booking0302);
                TextView date = (TextView)findViewById(R.id.step1Text);
                date.setTextColor(Color.WHITE);    // 設定顏色為白色
                // This one-based month is used for the label and also for matching item.getMonth()
                // in getDayClinicHour.
                int displayMonth = selected_month + 1;
                // The weekday label is indexed by DAY_OF_WEEK, which runs from 1 (Sunday) to 7
                // (Saturday).
                date.setText(selected_year+"年"+displayMonth+"月"+selected_day+"日"+ CommandPool.weekday[select.get(Calendar.DAY_OF_WEEK)]);

                // 記入選擇的時間資訊
                step1[0] = selected_year;
                step1[1] = selected_month;
                step1[2] = selected_day;
                step1[3] = select.get(Calendar.DAY_OF_WEEK)-1;

                if(step1[3] <0)
                {
                    step1[3] = 7;
                }
                // The flag is raised before the table check so the lines below can lower it again.
                isReady[0] = 1;

                // bookingList is filled only by the callback in onCreate. Until it arrives, the
                // day's slots are not listed and the date stays unset.
                if(bookingList.isEmpty())
                {
                    isReady[0] = 0;
                    CommonFunction.showAlertDialog(context, "請稍候", "目前尚未取得門診表，請稍候再試");
                    return;
                }

                // Slots for the chosen day are listed here, and step 2 is reset only if any are
                // found.
                getDayClinicHour(selected_year, displayMonth,selected_day);

            }
        },year,month,day).show();
    }


    /**
     * 得到某一天的看診時段資訊
     * @param year : 年
     * @param month : 月
     * @param day : 日
     */
    private void getDayClinicHour(int year,int month,int day)
    {
        // Items whose time value is below this value are left out.
        int nowDayTime = AboutTimeClass.getRemindNowDayTime(year,month,day);
        clinicHourLists.clear();

        boolean found = false;

        for(int i =0;i<bookingList.size();i++)
        {
            BookingItem item = bookingList.get(i);

            // Item years are stored as an offset that needs 1911 added to match the picker's year;
            // a stored 100 matches 2011.
            if(   (item.getYear()+1911) == year
               && item.getMonth() == month
               && item.getDay() == day
               && item.getTime() >= nowDayTime
            )
            {
                clinicHourLists.add(item);
                found = true;
            }
        }

        // 進行看診時段排序

        if (found)
        {
            // The sort key is the text of department, time number and doctor joined together,
            // compared as strings. Within one department, time 10 sorts before time 2 because "10"
            // < "2".
            Collections.sort(clinicHourLists, new Comparator<BookingItem>()
            {
                @Override
                public int compare(BookingItem o1, BookingItem o2)
                {
                    String a = String.format(Locale.TAIWAN,"%s%d%s", o1.getDeptName()
                            ,o1.getTime()
                            ,o1.getDocName());
                    String b = String.format(Locale.TAIWAN,"%s%d%s", o2.getDeptName()
                            ,o2.getTime()
                            ,o2.getDocName());
                    return a.compareTo(b);
                }
            });


            // A new date makes any earlier slot choice invalid, so the step-2 button, text and
            // flag go back to their empty state.
            ImageButton button = (ImageButton) findViewById(R.id.step2);
            if(nowType == 0)
            {
                button.setBackgroundResource(R.drawable.abooking0400);
            }
            else
            {
                button.setBackgroundResource(R.drawable.bbooking0400);
            }
            // 重置第二步資料
            TextView data = (TextView) findViewById(R.id.step2Text);
            data.setTextColor(Color.WHITE);    // 設定顏色為白色
            data.setText("");

            // 重置第二步資料
            isReady[1] = 0;
        }
        else
        {
            // With no slot for that day, step 2 stays locked. The step-1 label and the step1
            // values still show the rejected date.
            isReady[0] = 0;
            CommonFunction.showAlertDialog(context, "門診時間錯誤", "該日期已經沒有可以設定提醒的門診資訊，請重新填寫");
        }
    }

    /**
     * 設定看診時段
     */
    protected void getDoctorType1(final ImageButton b)
    {
        // 進行資料轉換
        final String  items[] = new String[clinicHourLists.size() ];
        for(int i =0;i<clinicHourLists.size();i++)
        {
            BookingItem item = clinicHourLists.get(i);
            // timeList is indexed directly by the item's time value to get the slot label.
            String region = CommandPool.timeList[item.getTime()];
            items[i] = String.format("%s %s %s 醫師",item.getDeptName(),region,item.getDocName());
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("請選擇看診科別、時段與醫生");
        dialog.setItems(items,new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // which indexes clinicHourLists directly because items were built from it in the
                // same order.
                nowSelectItem = clinicHourLists.get(which);
                TextView text = (TextView) findViewById(R.id.step2Text);
                String slotText = String.format("%s %s 醫師", CommandPool.timeList[nowSelectItem.getTime()], nowSelectItem.getDocName());
                text.setText(slotText);
                text.setTextSize(18);
                ImageButton button = (ImageButton) findViewById(R.id.step2);
                button.setBackgroundResource(R.drawable.booking0402);
                isReady[1] = 1;
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * 輸入看診號碼
     */
    protected void getNO(final ImageButton button)
    {
        // The callback stores both numbers in step3, shows them in the two step-3 text views, and
        // marks step 3 done.
        SelectNoDialog.OnSelectNoDialogListener onSelectNoDialogListener = new SelectNoDialog.OnSelectNoDialogListener() {
            @Override
            public void backValue(int registNo, int remindNo) {
                button.setBackgroundResource(R.drawable.set040200);
                int[] noList = {R.id.step3regist, R.id.step3remind};
                step3[0] = registNo;
                step3[1] = remindNo;
                for (int i = 0; i < noList.length; i++) {
                    TextView text = (TextView) findViewById(noList[i]);
                    text.setTextColor(Color.WHITE);    // 設定顏色為白色
                    text.setText(String.valueOf(step3[i]));
                }
                isReady[2] = 1;
            }

        };

        // The dialog opens with the current step3 values, which are 0 until the first entry.
        SelectNoDialog dialog = new SelectNoDialog(RemindDataSetup.this,onSelectNoDialogListener,step3[0],step3[1]);
        dialog.show();
    }

}
