/*
 * Lets the user pick a clinic session to book, in one of two orders, and then passes that choice
 * to the data-entry page. On creation a cover is shown while the clinic hour table loads; on
 * success the table's slots and doctor names fill bookingList and doctorList, and loadInformation
 * fetches notices before hiding the cover. In time-first mode (nowType 0) the user picks a date,
 * which filters bookingList into clinicHourLists, and then a department, session and doctor from
 * that list. In doctor-first mode (nowType 1) a doctor filters the list, and then a date and
 * session are picked. isReady tracks the two steps, and only when both are set can the confirm
 * button query a registration number and open the next page.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Booking;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.his.data.InformationItem;
import com.dradetor.mobile.register.common.libary.his.data.RegNoItem;
import com.dradetor.mobile.register.common.libary.his.request.BookingTool;
import com.dradetor.mobile.register.common.libary.his.request.GetInformation;
import com.dradetor.mobile.register.common.libary.subfunction.GetClinicHourTable;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

// 這是用於即時掛號的選項頁面
public class OnLineBookingSetup extends CommonFunctionCallBackActivity {
    /**
     * Labels of the pick dialog now open, rebuilt each time a dialog opens; each label's index is
     * the index of its entry in the list the dialog picks from.
     */
    private String[] items;
    /**
     * Date chosen in time-first mode, as year, zero-based month, day and a weekday index; a year
     * of 0 means no date yet, so getDate opens the picker on today.
     */
    private final int[] step1 = new int[]{0, 0, 0, 0};
    private final int[] step2 = new int[]{0, 0, 0};
    /**
     * Done flags for step one and step two, each 0 or 1; confirming needs their sum to be 2.
     */
    private final int[] isReady = new int[]{0, 0};
    private int nowType; // 0:時間優先; 1:醫師優先
    private TextView bookingMemo;
    private String bookingMemoString;
    /**
     * Slot chosen in step two; askForBooking shows it and gotoDataInputPage sends it on.
     */
    private BookingItem targetBookingItem;
    /**
     * Set only when the registration number query answers with message id "0".
     */
    private RegNoItem targetRegNoItem;
    /**
     * bookingList holds every bookable slot from the table; clinicHourLists holds the subset that
     * matches the current step-one pick, in the order its dialog lists them.
     */
    private List<BookingItem> bookingList, clinicHourLists;
    /**
     * getDoctorType2 splits each entry on a space into department and doctor name, so each entry
     * must contain at least one space.
     */
    private List<String> doctorList;

    private CommonFunction cf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since a window feature can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinebookingsetup);
        // Created before anything else here, because onStart, onResume, onStop and onDestroy all
        // call it.
        cf = new CommonFunction(this.getClass().getSimpleName(),this, false, 2013, 1100);
        // Time-first is the starting mode, which is why about01 is shown selected below.
        nowType = 0;

        // Indexed by the selected zone, so getSelectZone must return 0 or 1.
        int[] backgroundArray = new int[]{
                R.mipmap.insidepages020000,
                R.mipmap.insidepages020001,};
        ((RelativeLayout) this.findViewById(R.id.top)).setBackgroundResource(backgroundArray[ApplicationShare.getCommonList().getSelectZone()]);
        // Created here so later calls never meet a null list. bookingList and doctorList stay
        // empty until the table has loaded.
        clinicHourLists = new ArrayList<BookingItem>();
        bookingList = new ArrayList<BookingItem>();
        doctorList = new ArrayList<String>();
        // Every button goes to functionButtom, which branches on the view's tag rather than its
        // id.
        int[] buttonToBeRegister = new int[]{R.id.step1, R.id.step2, R.id.ret};
        for (int im : buttonToBeRegister) {
            ((ImageButton) this.findViewById(im)).setOnClickListener(functionButtom);
        }

        int[] buttonIDNeedSelected = new int[]{
                R.id.sure, R.id.cancel, R.id.about01, R.id.about02
        };

        for (int i = 0; i < buttonIDNeedSelected.length; i++) {
            ImageButton imageButton = (ImageButton) this.findViewById(buttonIDNeedSelected[i]);
            imageButton.setOnClickListener(functionButtom);
            // Index 2 is about01, the time-first toggle, selected here to match nowType 0.
            if (i == 2)
                imageButton.setSelected(true);
        }

        bookingMemo = (TextView) this.findViewById(R.id.bookingMemo);
        // The memo takes this image's width, so its text wraps to the same width as the picture.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.booking030001, null);
        if (bitmapDrawable != null) {
            bookingMemo.setWidth(bitmapDrawable.getIntrinsicWidth());
        }
        bookingMemoString = "";
        bookingMemo.setText(bookingMemoString);

        // The cover stays up until the table load fails or loadInformation finishes.
        showCover("門診資訊", "等待最新門診掛號資訊");

        final GetClinicHourTable getClinicHourTable = new GetClinicHourTable();
        // bookingList and doctorList are set only on success, and loadInformation, which hides the
        // cover, runs only after the table has loaded; a failed load hides it and says so.
        getClinicHourTable.getData(share.getMemoItem().getBookingStopTime(), new GetClinicHourTable.Callback() {
            @Override
            public void result(boolean success) {
                if (success) {
                    // These replace the empty lists made above; until this runs, the date picker
                    // refuses to search and the doctor dialog is empty.
                    bookingList = getClinicHourTable.getBookingItemListForOnlineBooking();
                    doctorList = getClinicHourTable.getDoctorList();
                    loadInformation();
                } else {
                    CommonFunction.showAlertDialog(context, "", "網路錯誤，請稍後再試。");
                    hideCover();
                }
            }
        });
    }

    /**
     * Fetches notice items once the table is ready and shows the two keyed ones; on a successful
     * load this is the step that removes the first cover.
     */
    private void loadInformation() {
        GetInformation.getData(new GetInformation.Callback() {
            @Override
            public void result(boolean success,
                               HashMap<String, InformationItem> resultMap) {
                // The memo is reset to the empty string first, so a failed fetch or a missing
                // "Cinfo" leaves it blank.
                bookingMemo.setText(bookingMemoString);
                if (success) {
                    // "Creg" becomes a pop-up dialog, shown only when its status is "Y".
                    InformationItem regMemoItem = resultMap.get("Creg");
                    if (regMemoItem != null && regMemoItem.getApiStatus().equals("Y")) {
                        showBookingMemo(regMemoItem);
                    }

                    InformationItem infoItem = resultMap.get("Cinfo");
                    if (infoItem != null && infoItem.getApiStatus().equals("Y")) {
                        String iContent = infoItem.getiContent();
                        // FROM_HTML_MODE_COMPACT exists only from API 24; older devices use the
                        // one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            bookingMemo.setText(Html.fromHtml(iContent, Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            bookingMemo.setText(Html.fromHtml(iContent));
                        }
                    }
                }
                // Runs whether or not the fetch succeeded, so the page does not stay covered.
                hideCover();
            }
        });
    }

    private void showBookingMemo(InformationItem memo) {
        // Not cancelable, so the user can close it only with its button.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setTitle("")
                .setMessage(Html.fromHtml(memo.getiContent()))
                .setNegativeButton("確定", null)
                .setCancelable(false)
                .show();
    }

    /**
     * start log
     */
    @Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    /**
     * stop log
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Leaving by any path other than gotoDataInputPage sends message 1001 to the service;
        // gotoDataInputPage sets the flag first, so that move skips the message.
        if (!cf.isGoToNextPage())
            cf.sendMessageToService(1001);

        cf.stopLog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logging starts again here, so after returning from another page it resumes, since onStop
        // stopped it.
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        cf.stopIntent();
    }

    @Override
    public void callBackFunctionRestart() {
        // Runs when the restart message arrives; this page simply closes.
        super.callBackFunctionRestart();

        if (cf != null)
            cf.nslog("Get restart message");
        returnSelectPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1904 (left) or RESULT_OK (booked) from the next page closes this page too.
        if (resultCode == 1904 || resultCode == RESULT_OK)
            returnSelectPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home both close the page; keyCode is then changed to KEYCODE_0, so the
        // superclass does not also run its own Back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK ||
                keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    // -------------- for button functions --------------------------
    private void returnSelectPage() {
        finish();
    }

    // get date data
    protected void getDate(final ImageButton imageButton) {
        // limit sets where the picker opens: the earlier choice if step1 holds one, otherwise now.
        // today keeps the present moment so past dates can be refused.
        Calendar limit = Calendar.getInstance(Locale.TAIWAN);
        Calendar today = Calendar.getInstance(Locale.TAIWAN);
        Date date = new Date();
        today.setTime(date);
        if (step1[0] > 0) {
            // Rebuilds the earlier choice as text, adding 1 back to the zero-based month, so 2024,
            // 4, 9 becomes "2024-5-9"; if parsing fails, limit stays at now.
            String dateString = step1[0] + "-" + (step1[1] + 1) + "-" + step1[2];
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
            try {
                date = simpleDateFormat.parse(dateString);
                if (date != null)
                    limit.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            limit.setTime(date);
        }
        int year = limit.get(Calendar.YEAR);
        int month = limit.get(Calendar.MONTH);
        int day = limit.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(OnLineBookingSetup.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // A fresh instance keeps the present time of day, so picking today gives a
                        // moment just after today and passes the check; only earlier days are
                        // refused.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, monthOfYear, dayOfMonth);
                        if (today.after(calendar))
                            CommonFunction.showAlertDialog(context, "日期錯誤", "選擇時間已過，請重新選擇");
                        else {
                        /*
                         * 計算從今天到下次看診天的天數
                         */
                            long diff = calendar.getTimeInMillis() - today.getTimeInMillis();
                            long days = diff / (1000 * 60 * 60 * 24);
                            imageButton
                                    .setBackgroundResource(R.drawable.booking0302);
                            TextView step1Text = (TextView) OnLineBookingSetup.this
                                    .findViewById(R.id.step1Text);

                            step1Text.setTextColor(Color.WHITE);
                            // CommandPool.weekday is indexed with DAY_OF_WEEK as it stands, 1 for
                            // Sunday through 7 for Saturday.
                            step1Text.setText(year + "年" + (monthOfYear + 1) + "月"
                                    + dayOfMonth + "日" + CommandPool.weekday[calendar.get(Calendar.DAY_OF_WEEK)]);
                            // Stored before the slot search, which may still clear isReady[0] if
                            // that day has no slots.
                            step1[0] = year;
                            step1[1] = monthOfYear;
                            step1[2] = dayOfMonth;
                            step1[3] = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                            if (step1[3] < 0)
                                step1[3] = 7;
                            imageButton.setContentDescription(step1Text.getText());
                            isReady[0] = 1;
                            int weekday = calendar.get(Calendar.DAY_OF_WEEK);

                            // Shows a wait message instead of searching an empty list; the date
                            // stays unset, as no slots were found for it.
                            if (bookingList.isEmpty()) {
                                isReady[0] = 0;
                                CommonFunction.showAlertDialog(context, "請稍候", "目前尚未取得門診表，請稍候再試");
                            } else
                                getDayClinicHour(year, monthOfYear + 1, dayOfMonth);
                        }
                    }
                }, year, month, day);
        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "確定", datePickerDialog);
        datePickerDialog.show();
    }

    // 手動按下選日期的按鈕後會執行的函式，用意是取得所選日期的門診時段。
    private void getDayClinicHour(final int yearSelect,
                                  final int monthSelect,
                                  final int day) {
        // The previous day's slots are cleared first, so clinicHourLists holds only the new date's
        // matches, or nothing.
        clinicHourLists.clear();
        boolean found = false;

        for (int i = 0; i < bookingList.size(); i++) {
            BookingItem clinicHourDetail = bookingList.get(i);
            // The picker's year must equal the stored year plus 1911; for example, a stored 113
            // matches 2024. monthSelect arrives one-based because getDate adds 1.
            if (clinicHourDetail.getYear() + 1911 == yearSelect
                    && clinicHourDetail.getMonth() == monthSelect
                    && clinicHourDetail.getDay() == day) {
                found = true;
                clinicHourLists.add(clinicHourDetail);
            }
        }

        if (found) {
            // Sorts by the joined text of department, session number and doctor name, so the
            // dialog groups slots by department, then session, then doctor.
            Collections.sort(clinicHourLists, new Comparator<BookingItem>() {
                @Override
                public int compare(BookingItem o1, BookingItem o2) {
                    return String.format(Locale.TAIWAN, "%s%d%s", o1.getDeptName(), o1.getTime(), o1.getDocName())
                            .compareTo(String.format(Locale.TAIWAN, "%s%d%s", o2.getDeptName(), o2.getTime(), o2.getDocName()));

                }
            });
            // A new date voids any step-two choice, so step two's picture, text and flag are
            // reset.
            ImageButton step2 = (ImageButton) findViewById(R.id.step2);
            if (nowType == 0)
                step2.setBackgroundResource(R.drawable.abooking0400);
            else
                step2.setBackgroundResource(R.drawable.bbooking0400);
            TextView step2text = (TextView) findViewById(R.id.step2Text);
            step2text.setTextColor(Color.WHITE);
            step2text.setText("");
            isReady[1] = 0;
        } else {
            // With no slots that day, the date flag that getDate set is undone.
            isReady[0] = 0;
            CommonFunction.showAlertDialog(context, "門診時間錯誤", "該時段無醫生門診資訊，請重新填寫");
        }
    }

    protected void getDoctorType1(final ImageButton imageButton) {
        // Labels follow clinicHourLists index for index, which is how the click maps which back to
        // a slot.
        items = new String[clinicHourLists.size()];
        for (int i = 0; i < clinicHourLists.size(); i++) {
            BookingItem clinicHourDetail = clinicHourLists.get(i);
            // getTime is used as an index into CommandPool.timeList, so it must be in range there.
            String time = CommandPool.timeList[clinicHourDetail.getTime()];
            items[i] = String.format("%s %s %s %s 醫師", clinicHourDetail.getDeptName(), time, clinicHourDetail.getMemo(), clinicHourDetail.getDocName());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(OnLineBookingSetup.this);
        builder.setTitle("請選擇看診科別、時段與醫生");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // This slot is what the confirm button will book.
                targetBookingItem = clinicHourLists.get(which);

                TextView selectConfirm = (TextView) findViewById(R.id.step2Text);
                selectConfirm.setText(String.format("%s %s 醫師", CommandPool.timeList[targetBookingItem.getTime()], targetBookingItem.getDocName()));
                selectConfirm.setTextSize(18);
                ImageButton step2 = (ImageButton) findViewById(R.id.step2);
                step2.setBackgroundResource(R.drawable.booking0402);
                step2.setContentDescription(selectConfirm.getText());

                isReady[1] = 1;
            }

        });
        builder.create().show();
    }

    protected void getDoctorType2(final ImageButton imageButton) {
        // Lists every doctor entry from the table, whatever the date.
        items = new String[doctorList.size()];

        for (int i = 0; i < doctorList.size(); i++) {
            items[i] = doctorList.get(i);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(OnLineBookingSetup.this);
        builder.setTitle("請選擇看診醫師");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cf.nslog(String.valueOf(which));
                String item = doctorList.get(which);
                // For example, "DeptA DrB" gives department "DeptA" and doctor "DrB"; only the
                // first two space-separated parts are used.
                String[] splitedString = item.split(" ");
                clinicHourLists.clear();
                final String deptName = splitedString[0];
                final String docName = splitedString[1];

                // Matches both names across all dates, so step two offers every date this doctor
                // works.
                for (int i = 0; i < bookingList.size(); i++) {
                    BookingItem clinicHourDetail = bookingList.get(i);
                    if (clinicHourDetail.getDeptName().equals(deptName)
                            && clinicHourDetail.getDocName().equals(docName)) {
                        clinicHourLists.add(clinicHourDetail);
                    }
                }
                // Step one counts as done only if the doctor has at least one slot; the list is
                // then sorted for getDateType2.
                if (clinicHourLists.size() > 0) {
                    Collections.sort(clinicHourLists, new Comparator<BookingItem>() {
                        @Override
                        public int compare(BookingItem o1, BookingItem o2) {
                            // Packs each slot into one number so slots sort by date and then
                            // session; for example, year 113, month 5, day 20 and time 1 give
                            // 11300000 + 5000 + 200 + 1 = 11305201.
                            return (o1.getYear() * 100000 + o1.getMonth() * 1000 + o1.getDay() * 10 + o1.getTime())
                                    - (o2.getYear() * 100000 + o2.getMonth() * 1000 + o2.getDay() * 10 + o2.getTime());
                        }
                    });
                    TextView step1text = (TextView) findViewById(R.id.step1Text);
                    step1text.setText(doctorList.get(which));
                    step1text.setTextColor(Color.WHITE);
                    ImageButton step1 = (ImageButton) findViewById(R.id.step1);
                    step1.setBackgroundResource(R.drawable.booking0302);
                    step1.setContentDescription(step1text.getText());

                    isReady[0] = 1;
                } else {
                    isReady[0] = 0;
                    CommonFunction.showAlertDialog(context, "門診時間錯誤", "該時段無醫生門診資訊，請重新填寫");
                }

                // Runs in both branches, so any new doctor pick clears step two.
                ImageButton step2 = (ImageButton) findViewById(R.id.step2);
                step2.setBackgroundResource(R.drawable.bbooking0400);
                TextView step2text = (TextView) findViewById(R.id.step2Text);
                step2text.setTextColor(Color.WHITE);
                step2text.setText("");
                isReady[1] = 0;
            }
        });
        builder.create().show();
    }

    protected void getDateType2(final ImageButton imageButton) {
        // Lists the dates and sessions of the doctor picked in step one, in the sorted order of
        // clinicHourLists.
        items = new String[clinicHourLists.size()];
        for (int i = 0; i < clinicHourLists.size(); i++) {
            BookingItem clinicHourDetail = clinicHourLists.get(i);
            String time = CommandPool.timeList[clinicHourDetail.getTime()];
            // Prints the stored year as it is, without the 1911 that getDayClinicHour adds to
            // match the picker.
            items[i] = String.format(Locale.TAIWAN, "%d/%d/%d %s %s %s",
                    clinicHourDetail.getYear(),
                    clinicHourDetail.getMonth(),
                    clinicHourDetail.getDay(), clinicHourDetail.getWeekDayName(), time, clinicHourDetail.getMemo());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(OnLineBookingSetup.this);
        builder.setTitle("請選擇看診時間與時段");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                targetBookingItem = clinicHourLists.get(which);

                TextView selectConfirm = (TextView) findViewById(R.id.step2Text);
                String time = CommandPool.timeList[targetBookingItem.getTime()];
                selectConfirm.setText(String.format(Locale.TAIWAN, "%d年%d月%d日%s%s診",
                        targetBookingItem.getYear(), targetBookingItem.getMonth(), targetBookingItem.getDay(), targetBookingItem.getWeekDayName(), time));
                selectConfirm.setTextSize(16);
                ImageButton step2 = (ImageButton) findViewById(R.id.step2);
                step2.setBackgroundResource(R.drawable.booking0402);
                step2.setContentDescription(selectConfirm.getText());
                // Along with the doctor flag from getDoctorType2, this makes the pair needed to
                // confirm.
                isReady[1] = 1;
            }

        });
        builder.create().show();
    }

    // selection button click work
    private final View.OnClickListener functionButtom = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every registered view must carry a tag that parses as an integer, or parseInt
            // throws; the layout sets which button has which tag.
            int tag = Integer.parseInt(v.getTag().toString());
            switch (tag) {
                // Step one opens the date picker in time-first mode and the doctor list in
                // doctor-first mode.
                case 0:
                    // ===========================================================
                    // 看診科別時段選擇
                    // ===========================================================
                    if (nowType == 0)
                        getDate((ImageButton) v);
                    else
                        getDoctorType2((ImageButton) v);


                    break;
                case 1:
                    // ===========================================================
                    // 醫師姓名時間選擇
                    // ===========================================================
                    if (isReady[0] == 1) {
                        // Step two depends on step one: time-first lists that day's slots, and
                        // doctor-first lists that doctor's dates.
                        if (nowType == 0)
                            getDoctorType1((ImageButton) v);
                        else
                            getDateType2((ImageButton) v);
                    } else {
                        CommonFunction.showAlertDialog(context, "順序錯誤", "請先選擇看診日期");
                    }

                    break;
                // Switching mode drops every pick, because changeFunctionArea zeroes all flags.
                case 7:
                    // ===========================================================
                    // 醫師優先
                    // ===========================================================
                    nowType = 1;
                    changeFunctionArea();
                    break;
                case 6:
                    // ===========================================================
                    // 時間優先
                    // ===========================================================
                    nowType = 0;
                    changeFunctionArea();
                    break;
                //check
                case 4:
                    // Each flag is 0 or 1, so a sum of 2 means both steps are done.
                    int readyCount = 0;
                    for (int i = 0; i < isReady.length; i++)
                        readyCount += isReady[i];
                    if (readyCount == 2) {
                        askForBooking(targetBookingItem);
                    } else {
                        CommonFunction.showAlertDialog(context, "輸入錯誤", "各選項都不可空白，不便之處還請見諒，謝謝");
                    }
                    break;
                // Clears the current mode's picks without switching mode.
                case 5:
                    changeFunctionArea();
                    break;
                // Any other tag closes the page.
                default:
                    returnSelectPage();
                    break;
            }
        }
    };

    /**
     * Shows the current mode's pictures and descriptions and clears both steps; both mode toggles
     * call it after setting nowType.
     */
    private void changeFunctionArea(){
        ImageButton about01 = (ImageButton) findViewById(R.id.about01);
        ImageButton about02 = (ImageButton) findViewById(R.id.about02);
        ImageButton step1Button = (ImageButton) findViewById(R.id.step1);
        ImageButton step2Button = (ImageButton) findViewById(R.id.step2);
        TextView step1Text = (TextView) findViewById(R.id.step1Text);
        TextView step2Text = (TextView) findViewById(R.id.step2Text);

        if (nowType == 0) {
            about01.setSelected(true);
            about02.setSelected(false);
            step1Button.setBackgroundResource(R.drawable.abooking0300);
            step2Button.setBackgroundResource(R.drawable.abooking0400);
            step1Button.setContentDescription("選擇看診日期");
            step2Button.setContentDescription("選擇看診時段與醫師");
        } else {
            about01.setSelected(false);
            about02.setSelected(true);
            step1Button.setBackgroundResource(R.drawable.bbooking0300);
            step2Button.setBackgroundResource(R.drawable.bbooking0400);
            step1Button.setContentDescription("選擇看診醫師");
            step2Button.setContentDescription("選擇看診日期與時段");
        }
        step1Text.setText("");
        step2Text.setText("");

        // Zeroing step1 makes the next date picker open on today. targetBookingItem keeps its last
        // value, but it can't be confirmed until both flags are set again.
        Arrays.fill(step1, 0);
        Arrays.fill(step2, 0);
        Arrays.fill(isReady, 0);
    }

    private void askForBooking(BookingItem bookingItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("掛號確認");
        builder.setMessage(bookingItem.toAskBookingString());
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button goes on to the registration number query; cancel just
                // closes the dialog.
                checkBooking();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    // -------------- end of button functions --------------------------------
    private void checkBooking() {
        // This second cover is removed after every outcome of the query below.
        showCover("讀取中", "等待該門診掛號資訊");

        BookingTool.queryRegNo(targetBookingItem.getScheduleItem(),
                new BookingTool.BookingToolCallback() {

                    @Override
                    public void queryRegNoResult(boolean success,
                                                 RegNoItem resultItem) {
                        if (success) {
                            // Message id "0" is the only answer that moves on; any other shows the
                            // message text that came back with it.
                            if (resultItem.getMsgId().equals("0")) {
                                targetRegNoItem = resultItem;
                                gotoDataInputPage();
                            } else {
                                CommonFunction.showAlertDialog(context, "", resultItem.getCmsg());
                            }
                        } else {
                            CommonFunction.showAlertDialog(context, "", "網路錯誤，請稍後再試。");
                        }

                        hideCover();
                    }

                });
    }

    /**
     * The neutral button goes to the data-entry page, and the negative button only closes the
     * dialog.
     */
    private void confirmBooking(String booking) {
        AlertDialog.Builder builder = new AlertDialog.Builder(OnLineBookingSetup.this);
        builder.setTitle("掛號回覆");
        builder.setMessage(booking);
        builder.setNeutralButton("確定掛號", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoDataInputPage();
            }
        });
        builder.setNegativeButton("放棄掛號", null);
        builder.show();
    }

    // --------------page control ---------------------------
    private void gotoDataInputPage() {
        Intent intent = new Intent();
        // Both items travel as JSON text under the keys "booking item" and "reg no item".
        Gson gson = new Gson();
        intent.setClass(this, OnLineBookingSetupDataInput.class);
        intent.putExtra("booking item", gson.toJson(targetBookingItem));
        intent.putExtra("reg no item", gson.toJson(targetRegNoItem));
        // Set before starting, so the onStop that follows skips its 1001 message.
        cf.setGoToNextPage(true);
        // A result code of 1904 or RESULT_OK from the started page reaches onActivityResult and
        // closes this page too.
        startActivityForResult(intent, 2013);
    }

}
