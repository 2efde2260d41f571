/*
 * Collects a patient's ID number and birthday, checks the patient against the hospital with a
 * remote auth call, and then books the schedule slot passed in through the intent. onCreate
 * decodes the chosen BookingItem and latest RegNoItem from Gson JSON extras and may offer to reuse
 * the saved user profile, which fills the two input buttons through askUserName, askForPassword
 * and initUserInfo. Pressing the submit button (tag 1011) validates the inputs, builds
 * targetRegPatientItem and calls authPatient. A known patient goes straight to bookingFlow; an
 * unknown one passes through showCreateNewAccount and askForNewUserName, which add a name first. A
 * successful booking stores a reminder, then finishes with RESULT_OK; the shared birthday Calendar
 * links the date pickers to the submit step.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Booking;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.Hospital.Register.ArmedForceTCSD.Remind.RemindHelper;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.data.UserInfo;
import com.dradetor.mobile.register.common.libary.his.data.AuthPatientItem;
import com.dradetor.mobile.register.common.libary.his.data.RegBookingItem;
import com.dradetor.mobile.register.common.libary.his.data.RegNoItem;
import com.dradetor.mobile.register.common.libary.his.data.RegPatientItem;
import com.dradetor.mobile.register.common.libary.his.request.AuthPatient;
import com.dradetor.mobile.register.common.libary.his.request.BookingTool;
import com.dradetor.mobile.register.common.libary.subfunction.InputHelper;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Uses the context field and the showCover/hideCover methods of its parent class; the two input
 * buttons are found under base by tag, "1001" for the ID and "1002" for the birthday, not by view
 * id.
 */
public class OnLineBookingSetupDataInput extends CommonFunctionCallBackActivity {
    private RelativeLayout base;
    /**
     * Set only when submit (tag 1011) passes validation; authPatient, bookingFlow and
     * askForNewUserName all work on this same object, so they rely on that step having run first.
     */
    private RegPatientItem targetRegPatientItem;//預約時必填病患資料
    /**
     * Decoded from the BOOKING_ITEM extra; its schedule item is what gets booked, and on success
     * it also receives the register and remind numbers before going into the reminder list.
     */
    private BookingItem nowSelectItem;
    private CommonFunction cf;
    /**
     * Keys for intent extras holding Gson JSON strings; onCreate reads the RegNoItem without a
     * null check, so callers must supply both extras.
     */
    public final static String REG_NO_ITEM = "reg no item";
    public final static String BOOKING_ITEM = "booking item";
    /**
     * Saved user profile reloaded through cf; its birthday year is kept in ROC years (Gregorian
     * year minus 1911), and submit writes the entered ID and birthday into it.
     */
    private UserInfo newUserInfo;
    /**
     * Gregorian birthday read on submit; onCreate sets it to 40 years before today, and the date
     * picker or initUserInfo overwrite it.
     */
    private Calendar birthday;
    private RemindHelper remindHelper;
    /**
     * Token from the "RemindPlst" preferences, or the literal string "null" when none is stored;
     * the same value goes to RemindHelper and onto each booked item.
     */
    private String pushID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.onlinebookingsetupdatainput);
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2016, 1100);
        int[] idAry = {R.mipmap.insidepages020000, R.mipmap.insidepages020001};
        RelativeLayout top = (RelativeLayout) findViewById(R.id.top);
        // getSelectZone is used as an index into a two-element array, so it has to return 0 or 1.
        top.setBackgroundResource(idAry[ApplicationShare.getCommonList().getSelectZone()]);
        Intent intent = getIntent();
        Gson gson = new Gson();
        nowSelectItem = gson.fromJson(intent.getStringExtra(BOOKING_ITEM), BookingItem.class);
        RegNoItem regNoItem = gson.fromJson(intent.getStringExtra(REG_NO_ITEM), RegNoItem.class);
        base = (RelativeLayout) findViewById(R.id.base);
        newUserInfo = cf.reloadUserInfo();
        // The token is read before RemindHelper is built so the helper and later booked items
        // carry the same value.
        SharedPreferences pushSchedule = context.getSharedPreferences("RemindPlst", MODE_PRIVATE);
        pushID = pushSchedule.getString("token", "null");
        remindHelper = new RemindHelper(pushID, context, "RemindPlst");
        TextView registerNoTextView = (TextView) findViewById(R.id.registerNOTextView);
        // The content description gives screen readers a spoken sentence instead of the bare
        // number.
        registerNoTextView.setText(String.valueOf(regNoItem.getdNo()));
        registerNoTextView.setContentDescription("目前最新診號為" + regNoItem.getdNo());
        // Only a legal saved profile triggers the reuse prompt; otherwise the user fills both
        // fields by hand.
        if (newUserInfo.isLegal()) {
            askUserName(newUserInfo.getUserName());
        }
        // Running after askUserName is harmless: the dialog only shows here, and its button
        // callback (initUserInfo) runs after onCreate returns, so it overwrites this default.
        birthday = Calendar.getInstance();
        birthday.setTime(new Date());
        birthday.add(Calendar.YEAR, -40);
    }


    @Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Message 1001 is sent here only when cf reports a move to the next page, while onPause
        // sends it every time.
        if (cf.isGoToNextPage()) {
            cf.sendMessageToService(1001);
        }
        cf.stopLog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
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

    /**
     * Back and Home both leave through returnSelectPage with result code 1904.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                returnSelectPage();
                // pass a neutral key on so the default back/home handling does not run
                keyCode = KeyEvent.KEYCODE_0;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void returnSelectPage() {
        // RESULT_OK is used only after a booking succeeds, so 1904 lets the caller tell a plain
        // return apart from a booking.
        setResult(1904);
        finish();
    }

    /**
     * Layout click handler shared by input buttons; the tag of v decides whether the entered text
     * is checked as an ID.
     */
    public void inputDataDialog(final View v) {
        LayoutInflater li = LayoutInflater.from(context);
        View userInputDialog = li.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        alertDialogBuilder.setView(userInputDialog);
        TextView tv = (TextView) userInputDialog.findViewById(R.id.textView1);
        final EditText userInput = (EditText) userInputDialog.findViewById(R.id.editTextDialogUserInput);
        tv.setText("請輸入身分證號");
        // Two filters: at most 10 characters, and a second one that drops a whole insertion if any
        // of its characters is not a letter or digit (returning "" discards the chunk, null keeps
        // it), so pasting "A12-3" inserts nothing.
        userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }});
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Button myButton = (Button) v;
                                String tempSSID = userInput.getText().toString();
                                // Tag minus 1001 picks the branch: tag "1001" gives case 0, the ID
                                // check; any other tag, such as "1002", stores the upper-cased
                                // text without checking.
                                switch (Integer.parseInt(v.getTag().toString()) - 1001) {
                                    case 0:
                                        // A failed check clears the button, so the submit step
                                        // later fails its length-10 test instead of using a bad
                                        // ID.
                                        if (cf.isValidIDorRCNumber(tempSSID)) {
                                            // Upper-casing makes "a123456789" show as
                                            // "A123456789"; submit upper-cases again before
                                            // storing.
                                            myButton.setText(userInput.getText().toString().toUpperCase());
                                            myButton.setTextColor(Color.BLACK);
                                            myButton.setContentDescription("");
                                        } else {
                                            myButton.setText("");
                                            myButton.setContentDescription("");
                                            Toast.makeText(context, "必須輸入身分證字號或是居留證號", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    default:
                                        myButton.setText(userInput.getText().toString().toUpperCase());
                                        myButton.setContentDescription("");
                                }
                            }

                        }
                )
                .setNegativeButton(
                        "取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // alertDialog is created before this listener so the listener can reach its window and
        // force the soft keyboard open when the field gains focus.
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        alertDialog.show();
    }

    /**
     * InputHelper shows the picker and calls back with a yyyyMMdd dateString and a display string
     * for the button.
     */
    public void getBirthday(final View v) {
        InputHelper.getBirthdayTW(context, (Button) v, new InputHelper.BirthdayTWCallback() {
            @Override
            public void inputCompletion(String dateString, String yearString, String monthString, String chineseBirthday) {
                ((Button) v).setText(chineseBirthday);
                ((Button) v).setContentDescription("");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
                try {
                    // The parsed date goes into the shared birthday Calendar; if parsing throws,
                    // the Calendar keeps its earlier value while the button already shows the new
                    // text.
                    birthday.setTime(simpleDateFormat.parse(dateString));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Dispatches on the pressed button's tag: 1011 submits, 1012 clears both fields, 1013 goes
     * back, any other tag does nothing.
     */
    public void allFunctionkButtonlistener(View source) {
        String targetButtonTag = source.getTag().toString();
        String errorMsg = "";
        switch (Integer.parseInt(targetButtonTag)) {
            case 1011:
                Button ssidButtonTemp;
                ssidButtonTemp = base.findViewWithTag("1001");
                // Only the length is checked here; a typed ID was already validated in
                // inputDataDialog, and initUserInfo fills it from the saved profile.
                if (ssidButtonTemp.getText().length() != 10) {
                    errorMsg = "身分證不正確，請再確認一次";
                } else {
                    newUserInfo.setUserID(ssidButtonTemp.getText().toString().toUpperCase());
                    Button birthdayButtonTemp = base.findViewWithTag("1002");
                    if (TextUtils.isEmpty(birthdayButtonTemp.getText().toString())) {
                        errorMsg = "請選擇生日";
                    } else {
                        // Converts to ROC year and one-based month, since Calendar.MONTH starts at
                        // 0: 5 March 1990 becomes year 79, month 3, day 5.
                        newUserInfo.setBirthday_Year(birthday.get(Calendar.YEAR) - 1911);
                        newUserInfo.setBirthday_Month(birthday.get(Calendar.MONTH) + 1);
                        newUserInfo.setBirthday_Day(birthday.get(Calendar.DAY_OF_MONTH));
                    }
                }
                // The birthday check is nested under the ID check, so only the first failing check
                // is reported.
                if (errorMsg.length() > 0) {
                    CommonFunction.showAlertDialog(context, "驗證錯誤", errorMsg);
                } else {
                    RegPatientItem regPatientItem = new RegPatientItem();
                    regPatientItem.setIDno(newUserInfo.getUserID());
                    // Converts back to Gregorian for the request: year 79 plus 1911 with month 3
                    // and day 5 gives "1990-03-05".
                    regPatientItem.setBirth(String.format(Locale.TAIWAN, "%04d-%02d-%02d", newUserInfo.getBirthday_Year() + 1911,
                            newUserInfo.getBirthday_Month(), newUserInfo.getBirthday_Day()));
                    // Kept in the field because askForNewUserName later adds a name to this same
                    // item before booking.
                    targetRegPatientItem = regPatientItem;
                    authPatient(regPatientItem);
                }
                break;
            case 1012:
                // Clears only the button texts for tags 1001 and 1002; newUserInfo and birthday
                // keep their values, but an empty ID button makes the next submit fail its length
                // check.
                for (int index = 0; index < 2; index++) {
                    ((Button) base.findViewWithTag(String.valueOf(index + 1001))).setText("");
                }
                break;
            case 1013:
                returnSelectPage();
                break;
            default:
                break;
        }
    }

    private void authPatient(RegPatientItem regPatientItem) {
        showCover("",getString(R.string.data_loading_msg));
        AuthPatient.auth(regPatientItem, new AuthPatient.Callback() {
            @Override
            public void result(boolean isSuccessful, AuthPatientItem authPatientItem) {
                // The cover is hidden before the next dialog or booking request starts, so the
                // booking keeps its own cover until its reply.
                hideCover();
                if (isSuccessful) {
                    // A msgId of "0" means the patient is known and booking goes ahead; any other
                    // id leads to the first-visit prompt.
                    if (authPatientItem.getMsgId().equals("0")) {
                        bookingFlow();
                    } else {
                        showCreateNewAccount();
                    }
                } else {
                    CommonFunction.showAlertDialog(context, "", "網路錯誤，請稍後再試。");
                }
            }
        });
    }

    private void bookingFlow() {
        showCover("",getString(R.string.data_loading_msg));
        // Books targetRegPatientItem on the chosen schedule slot; for a first visit the item also
        // carries the name from askForNewUserName.
        BookingTool.booking(targetRegPatientItem, nowSelectItem.getScheduleItem(), new BookingTool.BookingToolCallback() {
            @Override
            public void bookingResult(boolean isSuccessful, RegBookingItem item) {
                if (isSuccessful) {
                    if (item.getMsgId().equals("0")) {
                        bookingSuccessFlow(item);
                    } else {
                        CommonFunction.showAlertDialog(context, "", item.getCmsg());
                    }
                } else {
                    CommonFunction.showAlertDialog(context, "", "網路錯誤，請稍後再試。");
                }
                // Hiding the cover after the branch runs means every outcome, including a network
                // failure, removes it.
                hideCover();
            }
        });
    }

    private void bookingSuccessFlow(RegBookingItem bookingResultItem) {
        //將掛號完成的bookingItem寫入
        nowSelectItem.setRegisterNo(bookingResultItem.getdNo());
        // The remind number is five before the register number but never below 1: number 3 gives
        // 1, number 12 gives 7.
        if (nowSelectItem.getRegisterNo() < 6) {
            nowSelectItem.setRemindNo(1);
        } else {
            nowSelectItem.setRemindNo(nowSelectItem.getRegisterNo() - 5);
        }
        // The push token goes onto the item so the stored reminder matches this device's token.
        nowSelectItem.setTokenString(pushID);
        remindHelper.remindListAdd(nowSelectItem);
        showBookingResult("預約成功，您所預約的號碼為" + bookingResultItem.getdNo());
    }

    private void showBookingResult(String bookingResult) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("掛號回覆");
        alertDialog.setMessage(bookingResult);
        alertDialog.setNeutralButton("確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Ending with RESULT_OK tells the caller the booking succeeded.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
        alertDialog.show();
    }


    private void askUserName(String userName) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("訊息提示");
        alertDialog.setMessage("請問是否以預設 " + userName + " 身份掛號?");
        alertDialog.setNeutralButton("確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The password prompt appears only when the profile has a password;
                        // otherwise the saved data is filled in at once.
                        if (newUserInfo.isHavePassword()) {
                            askForPassword();
                        } else {
                            initUserInfo();
                        }
                    }
                });
        // Cancelling just closes the dialog and leaves both fields for manual input.
        alertDialog.setNegativeButton("取消", null);
        alertDialog.show();
    }

    public void askForPassword() {
        LayoutInflater li = LayoutInflater.from(context);
        View userInputDialog = li.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        alertDialogBuilder.setView(userInputDialog);
        // 設定自訂View內的內容
        TextView tv = (TextView) userInputDialog.findViewById(R.id.textView1);
        final EditText userInput = (EditText) userInputDialog
                .findViewById(R.id.editTextDialogUserInput);
        // The password is limited to 6 characters; a wrong entry closes the dialog with nothing
        // filled in.
        userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        tv.setText("請輸入預設密碼");
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (userInput.getText().toString().equals(newUserInfo.getPassword())) {
                                    initUserInfo();
                                }
                            }
                        }
                )
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
        final AlertDialog alertDialog = alertDialogBuilder.create();
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    /* 輸入框取得焦點時顯示軟鍵盤 */
                    alertDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        // show it
        alertDialog.show();
    }

    /**
     * Fills both input buttons from the saved profile and sets the birthday Calendar to the saved
     * date so submit reads it correctly.
     */
    private void initUserInfo() {
        Button ssidButtonTemp = base.findViewWithTag("1001");
        ssidButtonTemp.setText(newUserInfo.getUserID());
        ssidButtonTemp.setContentDescription("");
        // Builds a Gregorian date without zero padding, e.g. ROC 79/3/5 becomes "1990/3/5"; when
        // parsing, the "yyyy/MM/dd" pattern still accepts one-digit months and days.
        StringBuilder birthdayString = new StringBuilder().
                append((newUserInfo.getBirthday_Year() + 1911)).append("/").
                append(newUserInfo.getBirthday_Month()).append("/").
                append(newUserInfo.getBirthday_Day());
        Button birthdayButtonTemp = base.findViewWithTag("1002");
        // Submit only checks that this text is non-empty; the date it uses comes from the birthday
        // Calendar set below.
        birthdayButtonTemp.setText("民國" + newUserInfo.getBirthday_Year() + "年" +
                newUserInfo.getBirthday_Month() + "月" + newUserInfo.getBirthday_Day() + "日");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        // The parse uses birthday's own time zone, so the day read back from it is the stored one.
        simpleDateFormat.setTimeZone(birthday.getTimeZone());
        try {
            birthday.setTime(simpleDateFormat.parse(birthdayString.toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void showCreateNewAccount() {
        // The ID is read back from its button so the message shows exactly what was sent in the
        // auth request.
        Button ssidButtonTemp = base.findViewWithTag("1001");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("掛號回覆");
        alertDialog.setMessage(String.format(Locale.getDefault(),
                "您輸入的身份證字號(%s)在本院查無資料，請問是否為初診掛號？", ssidButtonTemp.getText()));
        alertDialog.setNeutralButton("我要初診掛號",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        askForNewUserName();
                    }
                });
        // The negative button only closes the dialog so the user can correct the ID and submit
        // again.
        alertDialog.setNegativeButton("我的身分證號碼錯了", null);
        alertDialog.show();
    }

    public void askForNewUserName() {
        LayoutInflater li = LayoutInflater.from(context);
        View userInputDialog = li.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        alertDialogBuilder.setView(userInputDialog);
        // 設定自訂View內的內容
        TextView tv = (TextView) userInputDialog.findViewById(R.id.textView1);
        final EditText userInput = (EditText) userInputDialog
                .findViewById(R.id.editTextDialogUserInput);
        tv.setText("請輸入姓名");
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // An empty name shows an error and the dialog closes, so the user
                                // must submit again from the start to retry.
                                if (!userInput.getText().toString().equals("")) {
                                    // The name is added to the item already checked by auth, and
                                    // booking then runs on that item.
                                    targetRegPatientItem.setPtName(userInput.getText().toString());
                                    bookingFlow();
                                } else {
                                    CommonFunction.showAlertDialog(context, "輸入錯誤", "姓名不可空白");
                                }
                            }
                        }
                )
                .setNegativeButton("取消", null);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    /* 輸入框取得焦點時顯示軟鍵盤 */
                    alertDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        alertDialog.show();
    }
}
