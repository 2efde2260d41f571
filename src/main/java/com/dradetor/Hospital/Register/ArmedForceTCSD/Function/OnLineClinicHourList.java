/*
 * Shows one clinic's bookable time slots as a horizontal strip of date buttons above a list of
 * doctor rows for the selected date, and walks the user through booking one. The date-keyed slot
 * map comes either as JSON in an intent extra or from the shared clinic timetable, and its sorted
 * keys give each date an index that is also its button tag minus 1000. Clicking a date button or
 * the left and right arrows changes nowSelect and calls showItemDetail, which rebuilds the row
 * list with period header rows for the adapter. Tapping a slot row runs askForBooking,
 * checkBooking, confirmBooking and gotoDataInputPage in that order, sharing the chosen slot and
 * queue number through two fields.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Function;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.Hospital.Register.ArmedForceTCSD.Booking.OnLineBookingSetupDataInput;
import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.his.data.HospitalInfoItem;
import com.dradetor.mobile.register.common.libary.his.data.RegNoItem;
import com.dradetor.mobile.register.common.libary.his.data.ScheduleItem;
import com.dradetor.mobile.register.common.libary.his.request.BookingTool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class OnLineClinicHourList extends CommonFunctionCallBackActivity {

    /**
     * Intent extra key whose value, when present, is a JSON map from date key to that date's
     * BookingItem list; it takes priority over the "type" extra.
     */
    public static final String CLINIC_DATA_FROM_TEAM = "Clinic Data From Team";
    private ListView base;
    /**
     * Date key to the slots on that date; every list must hold at least one item, because
     * showDateSelectItem reads element 0 of each list for its labels.
     */
    private java.util.Map<String, List<BookingItem>> nowShowClinicList;
    /**
     * The map's keys in sorted order, so a date's position here is the index that nowSelect, the
     * button tags and showItemDetail all use.
     */
    private ArrayList<String> itemKeys;
    /**
     * Rows currently shown in the list: the selected date's slots with a header item, time 41 to
     * 43, placed before the first slot of each period.
     */
    private List<BookingItem> nowShowListItemByType;
    private BookingItem targetBookingItem;
    private RegNoItem targetRegNoItem;

    private CommonFunction cf;
    /**
     * Index into itemKeys of the highlighted date; the matching button carries tag 1000 +
     * nowSelect.
     */
    private int nowSelect;
    /**
     * Generated view id given only to the first date button, used to anchor the accessibility
     * traversal order set up in onCreate.
     */
    private int selectBtnID;
    /**
     * HTML note from the "Cinfo" preferences shown in the list's last row; left empty, that row
     * falls back to the timetable memo from shared data.
     */
    private String memoString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.onlinebookinglist);

        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2011, 1100);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();

        nowShowListItemByType = new ArrayList<>();
        itemKeys = new ArrayList<>();

        ImageButton ret = (ImageButton) findViewById(R.id.ret);
        ret.setOnClickListener(returnToLastPage);

        base = (ListView) findViewById(R.id.base);
        base.setOnItemClickListener(baseOnItemClickListener);


        int[] drableID = {R.mipmap.insidepages020000, R.mipmap.insidepages020001};
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.top);

        // getSelectZone() indexes a two-entry array, so it has to return 0 or 1 to pick a header
        // background.
        rl.setBackgroundResource(drableID[ApplicationShare.getCommonList().getSelectZone()]);

        /**
         * 如果從其他的系統傳遞進來的資料放倒clinicDataFromTeam，自動轉成Map
         */
        String clinicDataFromTeam = getIntent().getStringExtra(CLINIC_DATA_FROM_TEAM);
        if (clinicDataFromTeam != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<java.util.Map<String, List<BookingItem>>>() {
            }.getType();
            // Gson builds the generic Map<String, List<BookingItem>> from the TypeToken; this
            // replaces the table lookup in the else branch.
            nowShowClinicList = gson.fromJson(clinicDataFromTeam, type);
        } else {
            /**
             * 直接把ShareData存放的時段表拿過來顯示
             */
            String type = this.getIntent().getStringExtra("type");
            // The "type" extra chooses which of the shared table's date-keyed maps to show.
            nowShowClinicList = share.getClinicHourTable.getBookingItemListByDateByDept().get(type);
        }

        SharedPreferences se = this.getSharedPreferences("Cinfo", MODE_PRIVATE);
        if (se.contains("Cinfo")) {
            memoString = se.getString("Cinfo", "");
        }

        if (memoString == null) memoString = "";

        final TextView titleName = (TextView) findViewById(R.id.titleName);
        final LinearLayout functionLayout = (LinearLayout) findViewById(R.id.functionLayout);

        // Must run before the lines below, because it generates selectBtnID, which findViewById
        // and the traversal settings need.
        showDateSelectItem();
        findViewById(selectBtnID).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        final Button leftbtn = (Button) findViewById(R.id.leftButton);
        final Button rightbtn = (Button) findViewById(R.id.rightButton);
        final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.functionArea);

        // Both listeners wait for the scroll strip's first layout so its measured height can be
        // copied onto the arrow buttons, then remove themselves so later layouts do not resize
        // them again.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        int height = scrollView.getHeight();

                        ViewGroup.LayoutParams params = leftbtn.getLayoutParams();
                        params.height = height;
                        leftbtn.setLayoutParams(params);

                        // Only needed once
                        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    }

                });


        // Same as the listener above but also sizes the right arrow, so the left arrow is given
        // the same height twice on the first layout pass.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        int height = scrollView.getHeight();

                        ViewGroup.LayoutParams params = leftbtn.getLayoutParams();
                        params.height = height;
                        leftbtn.setLayoutParams(params);

                        params = rightbtn.getLayoutParams();
                        params.height = height;
                        rightbtn.setLayoutParams(params);

                        // Only needed once
                        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    }

                });
        rightbtn.setAccessibilityTraversalBefore(R.id.titleName);

        // Screen-reader order built by these calls: back button, title, selected date button, slot
        // list, right arrow, then left arrow.
        titleName.setAccessibilityTraversalAfter(R.id.ret);
        titleName.setAccessibilityTraversalBefore(selectBtnID);

        findViewById(selectBtnID).setAccessibilityTraversalAfter(R.id.titleName);
        findViewById(selectBtnID).setAccessibilityTraversalBefore(R.id.base);

        base.setAccessibilityTraversalAfter(selectBtnID);
        base.setAccessibilityTraversalBefore(R.id.rightButton);

        rightbtn.setAccessibilityTraversalAfter(R.id.base);
        rightbtn.setAccessibilityTraversalBefore(R.id.leftButton);

        leftbtn.setAccessibilityTraversalAfter(R.id.rightButton);

        leftbtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Each arrow press hides the strip as a group from accessibility, so only the
                // newly selected date button, set to important below, is announced.
                functionLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                // Index 0 is the earliest date; there the press only shows a dialog saying this is
                // the nearest clinic date.
                if (nowSelect >= 1) {
                    final int totalCount = functionLayout.getChildCount();
                    // Buttons are found by tag, not by id, because only the first date button has
                    // a distinct generated id.
                    ImageButton previure = functionLayout.findViewWithTag(1000 + nowSelect);
                    previure.setBackgroundResource(R.mipmap.timetable02);
                    previure.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                    nowSelect--;
                    ImageButton selectButton = functionLayout.findViewWithTag(1000 + nowSelect);
                    selectButton.setBackgroundResource(R.mipmap.timetable020001);
                    int width = selectButton.getWidth();

                    showItemDetail(nowSelect);
                    // Each cell has a right margin of 10, which is why 10 is added to the width.
                    // With width 100 and nowSelect 3 the strip scrolls to 330, which keeps the
                    // previous date partly in view.
                    int scrollX = (width + 10) * nowSelect - width;
                    Log.d("ButtonSize", "cba : " + nowSelect + "cba--:" + scrollX);
                    scrollView.smoothScrollTo(scrollX, 0);
                    selectButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    selectButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    selectButton.setAccessibilityTraversalBefore(R.id.base);
                    base.setAccessibilityTraversalBefore(R.id.rightButton);
                    rightbtn.setAccessibilityTraversalBefore(R.id.leftButton);

                } else {
                    HorizontalScrollView functionArea = (HorizontalScrollView) findViewById(R.id.functionArea);


                    Log.d("ButtonSize", "Width: " + functionArea.getWidth() + ", Height: " + functionArea.getHeight());

                    new AlertDialog.Builder(v.getContext())
                            .setMessage("這是最近門診")
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();

                }


            }
        });
        rightbtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                functionLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                // Each date adds two children in showDateSelectItem, a cell and a spacer. If those
                // are the only children, N dates give a count of 2N and endSelect N - 2, so
                // advancing is allowed up to index N - 1 and a press at N - 1 shows the last-day
                // dialog.
                int endSelect = functionLayout.getChildCount();
                endSelect = (endSelect - 4) / 2;
                if (nowSelect > endSelect) {
                    new AlertDialog.Builder(v.getContext())
                            .setMessage("這是最後一天")
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    if (nowSelect > endSelect - 1) {
                        ImageButton previus = functionLayout.findViewWithTag(1000 + nowSelect);
                        previus.setBackgroundResource(R.mipmap.timetable02);
                        previus.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        nowSelect++;
                        showItemDetail(nowSelect);
                        ImageButton selectButton = functionLayout.findViewWithTag(1000 + nowSelect);
                        selectButton.setBackgroundResource(R.mipmap.timetable020001);
                        int buttonWidth = selectButton.getWidth();
                        // Scrolls so the new cell sits at the left edge: with width 100 and
                        // nowSelect 2 the target is 220.
                        int scrollX = (selectButton.getWidth() + 10) * nowSelect;
                        Log.d("ButtonSize", " abc: " + buttonWidth + " abc111: " + scrollX);
                        scrollView.smoothScrollTo(scrollX, 0);
                        selectButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                        selectButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        selectButton.setAccessibilityTraversalBefore(R.id.base);
                        base.setAccessibilityTraversalBefore(R.id.rightButton);
                        rightbtn.setAccessibilityTraversalBefore(R.id.leftButton);
                    } else {
                        ImageButton previus = functionLayout.findViewWithTag(1000 + nowSelect);
                        previus.setBackgroundResource(R.mipmap.timetable02);
                        previus.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        nowSelect++;
                        showItemDetail(nowSelect);
                        ImageButton selectButton = functionLayout.findViewWithTag(1000 + nowSelect);
                        selectButton.setBackgroundResource(R.mipmap.timetable020001);
                        int buttonWidth = selectButton.getWidth();
                        int scrollX = (selectButton.getWidth() + 10) * nowSelect;
                        Log.d("ButtonSize", " abc: " + buttonWidth + " abc111: " + scrollX);
                        scrollView.smoothScrollTo(scrollX, 0);
                        selectButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                        selectButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        selectButton.setAccessibilityTraversalBefore(R.id.base);
                        base.setAccessibilityTraversalBefore(R.id.rightButton);
                        rightbtn.setAccessibilityTraversalBefore(R.id.leftButton);
                    }
                }
            }
        });
    }

    protected void onResume() {
        // Re-checks the background service every time the page comes back to the foreground,
        // matching the call made in onCreate.
        cf.checkService();
        super.onResume();
    }

    protected void onPause() {
        cf.sendMessageToService(1001);
        super.onPause();
    }

    protected void onStop() {
        // onPause has already sent 1001; onStop sends it again only when the page is being left
        // without goToNextPage set, which returnSelectPage and gotoDataInputPage both set.
        if (!cf.isGoToNextPage()) cf.sendMessageToService(1001);
        super.onStop();
    }

    protected void onDestroy() {
        cf.stopIntent();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_HOME:
            // Home and back both leave through returnSelectPage, and the key code is swapped for
            // KEYCODE_0 so the superclass does not also run its own back handling.
            case KeyEvent.KEYCODE_BACK:
                returnSelectPage();
                keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void callBackFunctionRestart() {
        // A restart callback from the shared base class closes this page the same way the back
        // button does.
        super.callBackFunctionRestart();
        returnSelectPage();
    }

    private void returnSelectPage() {
        // Marks the exit as intended navigation before finishing, so onStop skips its service
        // message.
        cf.setGoToNextPage(true);
        finish();
    }

    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    /**
     * Builds one cell per sorted date key in functionLayout. Each cell is an image button overlaid
     * with year, month-day and weekday labels, followed by a 4-pixel spacer, so every date adds
     * two children. Buttons are tagged 1000, 1001, and so on in key order; the first is
     * highlighted and selected, and its list is shown at the end.
     */
    private void showDateSelectItem() {//主要顯示日期
        // 設置外容器layout
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER;
        params1.setMargins(0, 0, 10, 0);

        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                4, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER;

        BitmapDrawable bmd = (BitmapDrawable) getResources().getDrawable(R.mipmap.timetable02);
        // Cell width comes from the unselected background image, so the labels line up with the
        // button art.
        int cellWidth = bmd.getIntrinsicWidth();
        int cellHeight = bmd.getIntrinsicHeight();
        // 設置Layout
        LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params11.topMargin = 2;
        params11.bottomMargin = 2;
        params11.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams params22 = new LinearLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params22.gravity = Gravity.CENTER;

        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        LinearLayout _function = (LinearLayout) findViewById(R.id.functionLayout);

        itemKeys = new ArrayList<>(nowShowClinicList.keySet());
        // Sorting is plain string order of the keys, so dates only appear in calendar order if the
        // key format sorts that way.
        Collections.sort(itemKeys);

        boolean isFirst = true;
        int buttonTag = 1000;
        for (String dateKey : itemKeys) {
            /* Find the first item */
            BookingItem item = nowShowClinicList.get(dateKey).get(0);

            // 動態區塊---------------------------------------------------------------------------------------------
            RelativeLayout ll = new RelativeLayout(this);
            ll.setLayoutParams(params1);
            _function.addView(ll);
            ImageButton btm = new ImageButton(this);
            final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.functionArea);
            final Button rightbtn = (Button) findViewById(R.id.rightButton);

            // One listener per cell sets that button's height to the strip's height after the
            // first layout, then removes itself.
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            final int width = scrollView.getWidth();
                            int height = scrollView.getHeight();

                            ViewGroup.LayoutParams params = btm.getLayoutParams();
                            params.height = height;
                            btm.setLayoutParams(params);

                            // Only needed once
                            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        }

                    });

            btm.setId(123);
            if (isFirst) {
                btm.setBackgroundResource(R.mipmap.timetable020001);
                // Only the first button gets a unique id here; the others keep id 123, which is
                // why selection logic throughout uses tags.
                selectBtnID = View.generateViewId();
                btm.setId(selectBtnID);
                nowSelect = 0;
                isFirst = false;
            } else {
                btm.setBackgroundResource(R.mipmap.timetable02);
            }
            // Spoken label such as "2024年3月5日" followed by the weekday name. The button is hidden
            // from accessibility until an arrow press makes it the current date.
            String speakString = String.format(Locale.TAIWAN, "%d年%d月%d日%s ", item.getYear(), item.getMonth(), item.getDay(), item.getWeekDayName());
            btm.setContentDescription(speakString);
            btm.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            ll.addView(btm);
            btm.setTag(buttonTag);
            buttonTag++;


            // A direct tap swaps the highlight and reloads the list, recovering the index from the
            // tag, for example tag 1004 gives nowSelect 4. Unlike the arrows, it does not scroll
            // or change accessibility settings.
            btm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    LinearLayout functionLayout = (LinearLayout) findViewById(R.id.functionLayout);
                    ImageButton previure = functionLayout.findViewWithTag(1000 + nowSelect);
                    previure.setBackgroundResource(R.mipmap.timetable02);

                    nowSelect = Integer.parseInt(v.getTag().toString()) - 1000;
                    ImageButton selectButton = functionLayout.findViewWithTag(1000 + nowSelect);
                    selectButton.setBackgroundResource(R.mipmap.timetable020001);
                    showItemDetail(nowSelect);
                }

            });
            LinearLayout dateTimeLayout = new LinearLayout(this);
            dateTimeLayout.setLayoutParams(textParam);
            dateTimeLayout.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(0, 0, 0, 0);
            ll.addView(dateTimeLayout);

            // 設置[年] TextView-------------------------------------------------------------
            TextView txYear = new TextView(this);
            txYear.setLayoutParams(params22);
            txYear.setText(String.format(Locale.TAIWAN,"%d年", item.getYear()));
            txYear.setTextColor(Color.WHITE);
            txYear.setGravity(Gravity.CENTER);
            txYear.setTextSize(14);
            txYear.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            dateTimeLayout.addView(txYear);
            // 設置[月][日] TextView
            TextView txDate = new TextView(this);
            txDate.setLayoutParams(params11);
            txDate.setText(String.format(Locale.TAIWAN,"%d月%d日", item.getMonth(), item.getDay()));
            txDate.setTextColor(Color.WHITE);
            txDate.setGravity(Gravity.CENTER);
            txDate.setTextSize(14);
            txDate.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            dateTimeLayout.addView(txDate);
            // 設置星期 TextView
            TextView txWeek = new TextView(this);
            txWeek.setLayoutParams(params22);
            txWeek.setText(item.getWeekDayName());
            txWeek.setTextColor(Color.WHITE);
            txWeek.setGravity(Gravity.CENTER);
            txWeek.setTextSize(14);
            txWeek.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            dateTimeLayout.addView(txWeek);
            FrameLayout spacer = new FrameLayout(this);
            spacer.setLayoutParams(params2);
            _function.addView(spacer);
        }
        showItemDetail(nowSelect);
    }

    /**
     * Rebuilds the row list for the date at index in two passes. The first pass records where each
     * period (time 0, 1 or 2) first occurs. The second pass copies the items and inserts a header
     * just before each recorded position. Example: times [0,0,1,2] give first positions {0,2,3}
     * and rows H41, a, b, H42, c, H43, d.
     */
    private void showItemDetail(int index) {
        List<BookingItem> dayItems = nowShowClinicList.get(itemKeys.get(index));
        nowShowListItemByType.clear();

        int itemIndex = 0;
        int nextPeriod = 0;
        int[] tt = new int[3];
        tt[0] = 999;
        tt[1] = 999;
        tt[2] = 999;

        // first position of each time period (999 = none)
        for (BookingItem a : dayItems) {
            // getTime() is used directly as an array index, so any value outside 0 to 2 throws
            // here.
            if (itemIndex < tt[a.getTime()])
                tt[a.getTime()] = itemIndex;
            itemIndex++;
        }
        itemIndex = 0;
        // nextPeriod is the next period still waiting for its header, and it only moves forward.
        // Headers therefore land correctly only when the items are grouped by period in ascending
        // order.
        for (BookingItem a : dayItems) {
            if (nextPeriod < 3) {
                // Skips periods with no items. For times [1,1], positions are {999,0,999}: the
                // first item advances nextPeriod to 1 and gets header 42, and at the second item
                // the loop runs past period 2 and stops at 3.
                if (tt[nextPeriod] == 999) {
                    while (tt[nextPeriod] == 999) {
                        nextPeriod++;
                        if (nextPeriod == 3) break;
                    }
                }
                if (nextPeriod < 3) {
                    if (tt[nextPeriod] == itemIndex) {
                        // header row for the time period
                        BookingItem header = new BookingItem();
                        // Header time is period plus 41, which puts it above 40; the click
                        // listener and the adapter both test for that to tell headers from slots.
                        header.setTime(nextPeriod + 40 + 1);
                        nowShowListItemByType.add(header);
                        nextPeriod++;
                    }
                }
            }
            nowShowListItemByType.add(a);
            itemIndex++;
        }
        // An empty day leaves whatever adapter was set earlier in place.
        if (nowShowListItemByType.size() > 0) {
            // The String array only sets the row count, list size plus one; its elements stay
            // null, and getView reads the real data from nowShowListItemByType, using the extra
            // last position for the memo row.
            MyCustomAdapter adapter = new MyCustomAdapter(this, R.layout.onlineclinichourlistitem1, new String[nowShowListItemByType.size() + 1]);
            base.setAdapter(adapter);
        }
    }

    /**
     * 挂号確認
     */
    private void askForBooking(BookingItem target) {
        // First of three dialogs: confirming here queries a queue number for the slot stored in
        // targetBookingItem.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("掛號確認");
        builder.setMessage(target.toAskBookingString());
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                checkBooking();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();

    }

    private void checkBooking() {
        // The cover stays up until the query callback runs; hideCover is reached on success, on a
        // refused booking and on a network failure alike.
        showCover("讀取中","等待該門診掛號資訊");
        final ScheduleItem scheduleItem = targetBookingItem.getScheduleItem();
        BookingTool.queryRegNo(scheduleItem, new BookingTool.BookingToolCallback() {
            @Override
            public void queryRegNoResult(boolean isSuccess, RegNoItem regNoItem) {
                if (isSuccess) {
                    // A message id of "0" means the number was granted. Any other id shows the
                    // server's own message, and a failed request shows a generic network error.
                    if (regNoItem.getMsgId().equals("0")) {
                        targetRegNoItem = regNoItem;
                        // The hospital's display name is looked up by the schedule's hospital code
                        // to build the confirmation text along with the granted number.
                        HospitalInfoItem hospitalInfoItem = share.hospitalInfoItemByCode.get(scheduleItem.getsHcode());
                        String msg = scheduleItem.getBookingMsg(hospitalInfoItem.gethCname(), regNoItem.getdNo());
                        confirmBooking(msg);
                    } else {
                        CommonFunction.showAlertDialog(context, "", regNoItem.getCmsg());
                    }
                } else {
                    CommonFunction.showAlertDialog(context, "", "網路錯誤，請稍後再試。");
                }
                hideCover();
            }
        });
    }

    /**
     * 挂号回覆
     */
    private void confirmBooking(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("掛號回覆");
        builder.setMessage(msg);
        // Only the neutral button continues to data entry; choosing to give up just closes the
        // dialog and leaves both target fields set.
        builder.setNeutralButton("確定掛號", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                gotoDataInputPage();
            }
        });
        builder.setNegativeButton("放棄掛號", null);
        builder.show();

    }

    /**
     * 填入挂号資料頁面
     */
    private void gotoDataInputPage() {
        Intent intent = new Intent();
        Gson gson = new Gson();
        intent.setClass(this, OnLineBookingSetupDataInput.class);
        // Both chosen objects go to the next page as JSON strings under fixed extra keys, with
        // type "timetable".
        intent.putExtra("booking item", gson.toJson(targetBookingItem));
        intent.putExtra("reg no item",gson.toJson(targetRegNoItem));
        intent.putExtra("type", "timetable");
        cf.setGoToNextPage(true);
        // Request code 2011 matches the value given to CommonFunction in onCreate.
        startActivityForResult(intent,2011);
    }

    private final AdapterView.OnItemClickListener baseOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // the last row is the memo row; period header rows carry a time above 40
            if (i >= nowShowListItemByType.size() || nowShowListItemByType.get(i).getTime() > 40) {
                return;
            }
            final BookingItem target = nowShowListItemByType.get(i);

            // Slots past the booking stop time from the shared memo item get an error dialog.
            // Slots that are still open but full do nothing at all.
            if (target.canBooking(share.getMemoItem().getBookingStopTime())) {
                if (!target.isFull()) {
                    targetBookingItem = target;
                    askForBooking(target);
                }
            } else {
                CommonFunction.showAlertDialog(context, "日期錯誤", "此門診時段已超過可預約時間，請重新選擇其他時段");
            }
        }
    };

    /**
     * Renders three row kinds from the activity's current row list: period headers, slot rows with
     * doctor and department, and a final memo row. It inflates a new view on every call without
     * reusing convertView.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {



        public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();

            int onSize = OnLineClinicHourList.this.nowShowListItemByType.size();

            if (position == onSize) {//最後一列顯示備註
                View l = inflater.inflate(R.layout.onlineclinichourlistitem, parent, false);
                TextView memo = l.findViewById(R.id.memo);
                // The memo text box is given the intrinsic width of the morning header image so it
                // lines up with the header rows.
                BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(R.mipmap.timetable0401);
                int memoWidth = bd.getIntrinsicWidth();
                memo.setWidth(memoWidth);
                if (memoString.length() != 0) {

                    // The two-argument fromHtml exists from Android N on; older versions use the
                    // single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        memo.setText(Html.fromHtml(memoString, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        memo.setText(Html.fromHtml(memoString));
                    }
                } else
                    memo.setText(share.getMemoItem().getTimetable());

                return l;
            } else {

                BookingItem item = OnLineClinicHourList.this.nowShowListItemByType.get(position);
                int timeCode = item.getTime();

                if (timeCode > 40) {//顯示上午、下午、晚上的時段標題
                    View listItem = inflater.inflate(R.layout.onlineclinichourlistitem1, parent, false);
                    ImageView time = listItem.findViewById(R.id.weekday);
                    // Header time 41 to 43 becomes image name timetable0401 to timetable0403; if
                    // no mipmap by that name exists, the image and its spoken label are left
                    // unset.
                    String imageName = String.format(Locale.getDefault(), "timetable04%02d", timeCode - 40);
                    int resID = getResources().getIdentifier(imageName, "mipmap", getPackageName());
                    if (resID > 0) {
                        time.setImageResource(resID);
                        switch (imageName) {
                            case "timetable0401":
                                time.setContentDescription("上午");
                                break;
                            case "timetable0402":
                                time.setContentDescription("下午");
                                break;
                            case "timetable0403":
                                time.setContentDescription("晚上");
                                break;
                            default:
                                time.setContentDescription("時間未定");
                                break;
                        }
                    }
                    return listItem;
                } else {//顯示醫師和科別
                    View listItem = inflater.inflate(R.layout.onlineclinichourlistitem2, parent, false);
                    TextView doctorName = listItem.findViewById(R.id.docName);
                    String doctor = item.getDocName();
                    // Names longer than 4 characters drop to 16sp, and names longer than 5 are
                    // split after the third character: "ABCDEF" shows as "ABC" over "DEF".
                    if (doctor.length() > 4) {
                        doctorName.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 16);
                    }
                    if (doctor.length() > 5) {
                        doctorName.setText(doctor.substring(0, 3) + "\n" + doctor.substring(3));
                    } else {
                        doctorName.setText(doctor);
                    }

                    TextView description = listItem.findViewById(R.id.memo);
                    // Department name on the first line and the slot memo on the second;
                    // department names longer than 7 characters shrink the whole block to 16sp.
                    String depName = String.format("%s\n%s", item.getDeptName(), item.getMemo());
                    if (item.getDeptName().length() > 7) {
                        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 16);
                    }
                    description.setText(depName);
                    return listItem;
                }
            }
        }

    }
}
