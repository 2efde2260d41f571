/*
 * Shows the stored appointment reminders as a list with one extra row at the end for adding more,
 * and lets the user cancel a reminder after a confirmation dialog. RemindHelper, built from a
 * token kept in the "RemindPlst" preferences, supplies the items, and showData rebuilds the
 * adapter whenever that list changes. The position equal to totalItemCount marks the add row, so
 * that count must match the helper's list size; showData keeps the two in step. Pages opened from
 * here return through onActivityResult, which reloads the list.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Remind;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.Hospital.Register.ArmedForceTCSD.Booking.OnLineBookingReaderDataInput;
import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;

import java.util.Locale;

public class RemindDataList extends CommonFunctionCallBackActivity {

    private RemindHelper remindHelper;
    private CommonFunction cf;
    private ListView base;
    /**
     * Number of reminders at the last rebuild, which is also the position of the add row, since
     * reminders fill positions 0 to n-1.
     */
    private int totalItemCount;
    /**
     * Stays -1 until a reminder row is tapped; the dialog's confirm button reads it later, after
     * onItemClick has returned.
     */
    private int nowSelectIndex;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonview);
        RelativeLayout rLayout = findViewById(R.id.relativeLayout);
        rLayout.setContentDescription("看診提醒");
        ((TextView) findViewById(R.id.toptext1)).setText("看診提醒");
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2011, 1100);
        cf.sendMessageToService(1002);
        int[] topList = new int[]{R.mipmap.insidepages020000,
                R.mipmap.insidepages020001
        };
        RelativeLayout top = findViewById(R.id.top);
        // getSelectZone is used as an index into the two-entry topList, so it must be 0 or 1 or
        // this line throws ArrayIndexOutOfBoundsException.
        top.setBackgroundResource(topList[ApplicationShare.getCommonList().getSelectZone()]);
        ImageButton ret = findViewById(R.id.ret);
        ret.setOnClickListener(returnToLastPage);
        SharedPreferences settings = context.getSharedPreferences("RemindPlst", Context.MODE_PRIVATE);
        // When no token is stored, the literal string "null" is passed on, not a null reference.
        String encryptedToken = settings.getString("token", "null");
        remindHelper = new RemindHelper(encryptedToken, context, "RemindPlst");
        totalItemCount = remindHelper.getAllremind().size();
        nowSelectIndex = -1;
        base = (ListView) findViewById(R.id.base);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the add row sets a reminder by hand
                if (position == totalItemCount) {
                    goToNextPage();
                    return;
                }
                // Kept in a field because the dialog's click handler runs later and cannot see
                // this position.
                nowSelectIndex = position;
                BookingItem bItem = remindHelper.getAllremind().get(position);
                String message = String.format(Locale.TAIWAN, "確定要取消 %d月%d日 %s%s醫師 的門診預約掛號?\n請注意，本功能僅為取消提醒，並不會取消門診，若是要取消門診掛號，請至\"查詢掛號\"功能取消。", bItem.getMonth(), bItem.getDay(), bItem.getDeptName(), bItem.getDocName());
                showCancelRemindDialog("取消提醒", message);
            }
        });
        showData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
    }

    @Override
    protected void onPause() {
        cf.sendMessageToService(1001);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the request or result code, so coming back from either RemindDataSetup
        // or the booking reader refreshes the list.
        remindHelper.remindListReader();
        showData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            // After finish has been called, the key code is swapped so the superclass does not
            // also handle this press as a back key.
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void returnSelectPage() {
        finish();
    }

    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        // The flag is set on cf before the page finishes.
        if (cf != null)
            cf.setGoToNextPage(true);
        returnSelectPage();
    }

    public void showData() {
        int size = remindHelper.getAllremind().size();
        totalItemCount = size;
        // one extra row for the "add from booking" button
        String[] name = new String[size + 1];
        // The array entries stay null; the adapter only uses its length as the row count, and
        // getView reads each row's data from remindHelper. For example, 3 reminders give 4 rows:
        // positions 0–2 are reminders and position 3 is the add row.
        MyCustomAdapter adapter = new MyCustomAdapter(this, R.layout.reminditem, name);
        base.setAdapter(adapter);
    }

    private void goToNextPage() {
        Intent intent = new Intent();
        intent.setClass(this, RemindDataSetup.class);
        this.startActivityForResult(intent, 2011);
    }

    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // A fresh row is inflated on every call instead of reusing convertView, so the
            // visibility changes made for the add row never carry over into a reminder row.
            View row = inflater.inflate(R.layout.reminditem, parent, false);
            if (position == totalItemCount) {
                LinearLayout memoArea = row.findViewById(R.id.memoArea);
                memoArea.setVisibility(View.GONE);
                ImageButton newButton = row.findViewById(R.id.addNewRemindFromBooking);
                newButton.setVisibility(View.VISIBLE);
                newButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        getBookingList();
                    }
                });
                BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(R.mipmap.report0901);
                TextView text = row.findViewById(R.id.remindMemo);
                // Caps the memo text at the width of the report0901 drawable.
                text.setMaxWidth(bd.getIntrinsicWidth());
                text.setVisibility(View.VISIBLE);
                row.findViewById(R.id.remindByHand).setVisibility(View.VISIBLE);
                return row;
            }
            BookingItem bItem = remindHelper.getAllremind().get(position);
            TextView unitText = row.findViewById(R.id.remindIndex);
            int unit = bItem.getUnit();
            // The unit number starts at 1, so it is shifted to a zero-based list index; 0 or
            // negative values fall back to index 0. For example, unit 2 maps to index 1.
            unit = unit > 0 ? unit - 1 : 0;
            String unitName = ApplicationShare.getCommonList().getUnitNameList().get(unit);
            // The shown reminder number starts at 1, so position 0 is labelled "提醒 1".
            int remindNid = position + 1;
            String remindName = String.format(Locale.TAIWAN, "提醒 %d", remindNid);
            unitText.setText(String.format(Locale.TAIWAN, "%s %s", unitName, remindName));
            TextView dateText = row.findViewById(R.id.dateString);
            int dateYear = bItem.getYear();
            // ROC years are converted to the Gregorian calendar
            dateYear = dateYear < 1000 ? dateYear + 1911 : dateYear;
            // For example, a stored year of 113 passes the < 1000 test and is shown as 2024, while
            // 2024 is shown unchanged.
            dateText.setText(String.format(Locale.TAIWAN, "%d年%d月%d日 %s", dateYear, bItem.getMonth(), bItem.getDay(), bItem.getWeekDayName()));
            int time = bItem.getTime();
            TextView timeText = row.findViewById(R.id.timeString);
            // The time value is used directly as an index into CommandPool.timeList, so it must
            // lie within that array.
            timeText.setText(CommandPool.timeList[time]);
            TextView deptName = row.findViewById(R.id.deptName);
            deptName.setText(bItem.getDeptName());
            TextView docName = row.findViewById(R.id.docName);
            docName.setText(String.format("%s 醫師", bItem.getDocName()));
            TextView registerNo = row.findViewById(R.id.registerNo);
            registerNo.setText(String.format(Locale.TAIWAN, "看診號碼: %d", bItem.getRegisterNo()));
            return row;
        }
    }

    private void getBookingList() {
        Intent intent = new Intent();
        intent.setClass(this, OnLineBookingReaderDataInput.class);
        // The extra tells the booking reader it was opened from the reminder page. The request
        // code matches the one used for RemindDataSetup, and onActivityResult refreshes the list
        // for both.
        intent.putExtra("is from remind", true);
        this.startActivityForResult(intent, 2011);
    }

    private void showCancelRemindDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Setting Dialog Title
        builder.setTitle(title);
        // Setting Dialog Message
        builder.setMessage(message);
        DialogInterface.OnClickListener clickOk = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The item is looked up again by the saved index when the button is pressed.
                BookingItem bItem = remindHelper.getAllremind().get(nowSelectIndex);
                cancelRemindItem(bItem);
            }
        };
        // The positive button, labelled 取消 ("cancel"), only closes the dialog; the removal is on
        // the neutral button labelled 確定 ("confirm").
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNeutralButton("確定", clickOk);
        builder.show();
    }

    private void cancelRemindItem(BookingItem bItem) {
        showCover("刪除提醒", "刪除提醒作業進行中，請稍候");
        // The item is removed first so that the rebuild in showData picks up the new size and
        // moves the add row to the new last position.
        remindHelper.remindListRemove(bItem);
        showData();
        hideCover();
    }
}
