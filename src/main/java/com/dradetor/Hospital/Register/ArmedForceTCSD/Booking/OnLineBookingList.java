/*
 * Shows the patient's online outpatient bookings as a list and lets the user cancel one. The
 * intent supplies the patient and the first booking list as JSON; every later list comes from the
 * booking service. Picking a row goes through a same-day check and then a confirmation dialog
 * before the cancel request. A successful cancel removes the booking's reminder, then queries the
 * bookings again and redraws the list. If that query returns nothing, a dialog ends the screen.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Booking;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Remind.RemindHelper;
import com.dradetor.mobile.register.common.libary.AboutTimeClass;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.his.data.RegCancelBookingItem;
import com.dradetor.mobile.register.common.libary.his.data.RegPatientItem;
import com.dradetor.mobile.register.common.libary.his.data.RegQueryBookingItem;
import com.dradetor.mobile.register.common.libary.his.request.BookingTool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OnLineBookingList extends CommonFunctionCallBackActivity {
    private ListView base;
    private CommonFunction cf;
    private RegPatientItem regPatientItem;
    /**
     * Row index of the current selection, or -1 after each redraw. The 1014 button re-opens the
     * cancel flow for this row.
     */
    private int nowSelectIndex;
    /**
     * Data behind the list. The adapter holds only a placeholder array of the same length, so
     * getView reads rows from here by position. Replace this field only together with a call to
     * showData, so the two lengths stay equal.
     */
    private List<BookingItem> bookingList;
    private RemindHelper remindHelper;
    /**
     * Intent extra key whose value is a JSON array of BookingItem, read in onCreate.
     */
    public static final String  BOOKING_LIST           = "booking list";
    public static final String  REG_PATIENT_ITEM       = "reg patient item";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.onlinebookingreaderlist);
        // Built before anything below uses it, because the lifecycle callbacks and onPause all
        // call into cf.
        cf          = new CommonFunction(this.getClass().getSimpleName(), this, false, 2011, 1100);
        cf.sendMessageToService(1002);

        // Indexed by getSelectZone(), so that zone value must be 0 or 1 or the lookup throws.
        int                 backImage[] = {R.mipmap.insidepages020000,R.mipmap.insidepages020001};
        RelativeLayout bg = findViewById(R.id.top);
        bg.setBackgroundResource(backImage[ApplicationShare.getCommonList().getSelectZone()]);

        boolean             isFromCaseMgt = getIntent().getBooleanExtra("is from case mgt", false);

        if (isFromCaseMgt) {
            ImageView imageView = findViewById(R.id.bg);
            imageView.setBackgroundResource(R.mipmap.login00);
        }

        Gson                gson = new Gson();
        // Both extras must hold valid JSON. A missing patient extra leaves regPatientItem null,
        // and the ID text below then fails.
        regPatientItem = gson.fromJson(getIntent().getStringExtra(REG_PATIENT_ITEM), RegPatientItem.class);
        bookingList    = gson.fromJson(getIntent().getStringExtra(BOOKING_LIST),
                                    new TypeToken<List<BookingItem>>() {}.getType());
        // If no token was saved, the literal string "null" is passed on, not a Java null.
        String              token = context.getSharedPreferences("RemindPlst",
                                                                    MODE_PRIVATE).getString("token", "null");
        remindHelper   = new RemindHelper(token, context, "RemindPlst");

        TextView userInfoTextView = findViewById(R.id.userInfoTextView);
        // Masks the ID number as its first three characters, then "xxx", then the three characters
        // before the last one. For example, "ABCDEFGHIJ" becomes "ABCxxxGHI". IDs shorter than
        // four characters throw.
        userInfoTextView.setText(
                String.format("掛號資訊 ： %sxxx%s", regPatientItem.getIDno().substring(0, 3),
                        regPatientItem.getIDno().substring(regPatientItem.getIDno().length() - 4, regPatientItem.getIDno().length() - 1)));
        base = findViewById(R.id.base);

        // ListView Item Click Listener
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Records the row so the 1014 button can act on it later, then starts the cancel
                // flow at once.
                nowSelectIndex = position;
                view.setSelected(true);
                BookingItem item = bookingList.get(position);
                makeSureCancelBooking(item);
            }
        });

        showData();
    }

    @Override protected void onStart() {
        super.onStart();
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }

    @Override protected void onStop() {
        super.onStop();
    }

    @Override protected void onResume() {
        super.onResume();
        cf.checkService();
    }

    @Override protected void onPause() {
        // Runs before super.onPause(), so the service message goes out while the activity is still
        // active.
        cf.sendMessageToService(1001);
        super.onPause();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }

    /**
     * Marks the move as intentional on cf (when it exists) before finishing the screen.
     */
    @Override public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        if (cf != null) {
            cf.setGoToNextPage(true);
        }

        returnSelectPage();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
            returnSelectPage();

            // Back and Home finish the screen themselves. The key code is then swapped for
            // KEYCODE_0, so super.onKeyDown does not treat it as Back a second time.
            keyCode = KeyEvent.KEYCODE_0;
            break;
        }

        case KeyEvent.KEYCODE_HOME: {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
            break;
        }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void returnSelectPage() {
        finish();
    }

    public void allFunctionkButtonlistener(View v) {
        // The view tag must be an integer string, or parseInt throws.
        int                 nowButtonTag = Integer.parseInt(v.getTag().toString());

        switch (nowButtonTag) {
        case 1014:
            // Does nothing while no row is selected (-1 after showData) or when the list is empty.
            if (nowSelectIndex > -1) {
                if (bookingList.size() == 0) {
                    return;
                }

                BookingItem item = bookingList.get(nowSelectIndex);
                makeSureCancelBooking(item);
            }

            break;

        default:
            returnSelectPage();
            break;
        }
    }

    private void makeSureCancelBooking(final BookingItem item) {
        // Bookings dated today cannot be cancelled, so the user only gets a notice. Any other date
        // goes on to the confirmation dialog.
        boolean isToday = AboutTimeClass.isToday(item.getYear(), item.getMonth(),
                item.getDay());

        if (isToday) {
            CommonFunction.showAlertDialog(context, "取消掛號確認", "當日掛號不可取消。");
        } else {
            confirmCancelBooking(item);
        }
    }

    private void confirmCancelBooking(final BookingItem bookingItem) {
        String              str = String.format(Locale.TAIWAN, "確定要取消 %d月%d日 %s%s醫師 的門診預約掛號?",
                bookingItem.getMonth(), bookingItem.getDay(), bookingItem.getDeptName(),
                bookingItem.getDocName());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("取消掛號確認");
        builder.setMessage(str);
        // Only the neutral "確定取消" button sends the cancel. The positive "離開" button has a null
        // listener and just closes the dialog. Because the dialog is not cancelable, one of these
        // two buttons must be pressed.
        builder.setNeutralButton("確定取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelBooking(bookingItem);
            }
        });
        builder.setPositiveButton("離開", null);
        builder.setCancelable(false);
        builder.show();
    }

    private void cancelBooking(final BookingItem bookingItem){
        showCover("", getString(R.string.data_loading_msg));
        // The loading cover stays up until the callback runs; hideCover is called on every branch
        // there.
        BookingTool.cancelBooking(regPatientItem, bookingItem.getRegQueryBookingItem(), new BookingTool.BookingToolCallback() {
            @Override
            public void cancelBookingResult(boolean isSuccess, RegCancelBookingItem regCancelBookingItem) {
                if (isSuccess) {
                    // A msgId of "0" means the service accepted the cancel. Any other id shows the
                    // service's own message, and the list stays as it was.
                    if (regCancelBookingItem.getMsgId().equals("0")) {
                        cancelBookingSuccessFlow(bookingItem);
                    } else {
                        CommonFunction.showAlertDialog(context, "", regCancelBookingItem.getCmsg());
                    }
                } else {
                    CommonFunction.showAlertDialog(context, "", "網路錯誤，請稍後再試。");
                }
                hideCover();
            }
        });
    }

    private void cancelBookingSuccessFlow(BookingItem bookingItem) {
        // Removes the reminder first, so it goes even if the user never taps the dialog button.
        remindHelper.remindListRemove(bookingItem);

        // 成功
        new AlertDialog.Builder(context)
                .setTitle("")
                .setMessage("您〔成功〕的取消了本次的網路預約掛號")
                .setNeutralButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing the button re-queries the bookings, so the list shows the
                        // server's state rather than a locally edited copy.
                        queryBooking();
                    }
                }).setCancelable(false).show();


    }

    private void queryBooking() {
        showCover("", getString(R.string.data_loading_msg));
        BookingTool.queryBooking(regPatientItem, new BookingTool.BookingToolCallback() {
            @Override
            public void queryBookingResult(boolean isSuccess, List<RegQueryBookingItem> regQueryBookingItemList) {
                if (isSuccess) {
                    queryBookingSuccessFlow(regQueryBookingItemList);
                } else {
                    CommonFunction.showAlertDialog(context, "", "網路錯誤，請稍後再試。");
                }
                hideCover();
            }
        });
    }

    private void queryBookingSuccessFlow(List<RegQueryBookingItem> regQueryBookingItemList) {
        if (regQueryBookingItemList.size() != 0) {
            List<BookingItem> newBookingList = new ArrayList<>();
            for (RegQueryBookingItem regQueryBookingItem : regQueryBookingItemList) {
                // Each server record is turned into a BookingItem with the shared booking hospital
                // area, which must parse as an int.
                newBookingList.add(new BookingItem(regQueryBookingItem, Integer.parseInt(ApplicationShare.getCommonList().getBookingHospArea())));
            }

            // The old list is replaced as a whole; showData then resets the selection and rebuilds
            // the adapter to the new length.
            bookingList = newBookingList;

            showData();
        } else {
            // With no bookings left, the dialog's button closes this screen instead of showing an
            // empty list.
            showAlertDialogReturn("", "查無掛號資訊\n這裡僅會列出經由網路掛號處理的資料，\n您如不是透過網路掛號處理的掛號(如:語音掛號,人工掛號)，請以電話查詢。");
        }
    }

    /**
     * Pressing the button finishes the activity. This dialog keeps the default cancelable setting,
     * so closing it any other way leaves the screen open.
     */
    private void showAlertDialogReturn(String title, String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);
        builder.setMessage(str);
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                returnSelectPage();
            }
        });
        builder.show();
    }

    private void showData() {
        // Clears the selection, because row positions from the old list may not match the new one.
        nowSelectIndex = -1;

        // The elements stay null. Only the length matters, since it gives the adapter its row
        // count.
        String[] items = new String[bookingList.size()];

        MyCustomAdapter adapter = new MyCustomAdapter(this, R.layout.bookingreaderitem, items);
        base.setAdapter(adapter);
    }

    /**
     * As an inner class, the adapter reads the enclosing activity's bookingList directly, so it
     * always shows the list that was current when getView runs.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {
        public MyCustomAdapter(Context context, int textViewResourceId,
                String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and does not reuse convertView, so each row is
            // built from scratch.
            View                row = getLayoutInflater().inflate(R.layout.bookingreaderitem,
                                          parent, false);
            BookingItem         item = bookingList.get(position);
            TextView            textView;

            if (true) {
                // Each field is found by the string tag set in the row layout, from "2001" to
                // "2006". A missing tag would give a null TextView.
                textView = (TextView) row.findViewWithTag("2001");
                textView.setText(String.format(Locale.TAIWAN, "%d", item.getRegisterNo()));
            }

            if (true) {
                textView = (TextView) row.findViewWithTag("2002");
                textView.setText(String.format(Locale.TAIWAN, "%d年%d月%d日", item.getYear(),
                        item.getMonth(), item.getDay()));
            }

            if (true) {
                textView = (TextView) row.findViewWithTag("2003");
                // getTime() is used as an index into CommandPool.timeList, so it must be inside
                // that array's range.
                textView.setText(CommandPool.timeList[item.getTime()]);
            }

            if (true) {
                textView = (TextView) row.findViewWithTag("2004");
                textView.setText(item.getDeptName());
            }

            if (true) {
                textView = (TextView) row.findViewWithTag("2005");
                textView.setText(item.getRoomID());
            }

            if (true) {
                textView = (TextView) row.findViewWithTag("2006");
                textView.setText(item.getDocName());
            }

            return row;
        }
    }
}
