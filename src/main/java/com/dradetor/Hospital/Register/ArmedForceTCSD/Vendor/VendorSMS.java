/*
 * An Android screen where a vendor enters a name, phone number, password and SMS check code, then
 * submits them. The deadline, expected code and vendor data arrive as Intent extras in onCreate.
 * checkTimeAndCode validates the entries against those extras and passes a VendorUserInfo to
 * vendorHelper.createAccount. The helper's result comes back through getMessageFromSubClass, which
 * either stores the data and moves to VendorFuncMenu, shows an error, or offers a password update
 * when the phone already exists. The lifecycle hooks keep the CommonFunction service link in step:
 * it is checked on create and resume, sent 1001 on pause and stop unless the next-page flag is
 * set, and stopped on destroy.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Vendor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.VendorInfoDataItem;
import com.dradetor.mobile.register.common.libary.data.VendorUserInfo;
import com.dradetor.mobile.register.common.libary.subfunction.VendorHelper;

import java.util.Date;
import java.util.HashMap;

public class VendorSMS extends CommonFunctionCallBackActivity implements GetInternetDataCallBack {
    /**
     * These are Intent extra keys. TimeLimited carries a deadline in whole seconds since the
     * epoch, the same unit as the now value in checkTimeAndCode.
     */
    public static final String TimeLimited = "Time Limited";
    public static final String SmsCheckCode = "Sms Check Code";
    public static final String VendroInfoData = "Vendor Info Data";

    final Context context = this;
    private RelativeLayout viewBase;
    /**
     * Rebuilt on each accepted submit with a single entry keyed by the phone number, then passed
     * to cf.writeVendorUserInfo after a successful create or update.
     */
    private HashMap<String, VendorUserInfo> UserInfoHashMap;
    /**
     * Set in checkTimeAndCode before any helper call, and read again when the helper reports back
     * or the user accepts the duplicate-phone update.
     */
    private VendorUserInfo userInfo;
    private VendorInfoDataItem infoDataItem;
    private int timeLimited;
    private int smsCheckCode;
    private VendorHelper vendorHelper;
    private ProgressDialog progressDialog;
    private CommonFunction cf;
    private final String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // 隱藏標題列
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vendor_sms);
        // 開始和Service介接
        cf = new CommonFunction(getClass().getSimpleName(), this, true, 5016, 1100);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();

        // Both numeric extras default to -1 when absent. Any real current time is greater than -1,
        // so a missing deadline makes every submit count as expired.
        timeLimited = getIntent().getIntExtra(VendorSMS.TimeLimited, -1);
        smsCheckCode = getIntent().getIntExtra(VendorSMS.SmsCheckCode, -1);
        // Read only on the success path of checkTimeAndCode, to copy the vendor ID and code into
        // the new VendorUserInfo.
        infoDataItem = getIntent().getParcelableExtra(VendorSMS.VendroInfoData);

        viewBase = (RelativeLayout)this.findViewById(R.id.viewBase);

        ImageButton ret = (ImageButton)findViewById(R.id.ret);
        ret.setOnClickListener(returnToLastPage);
        //Init Helper
        vendorHelper = new VendorHelper(context);

        ImageButton confirmBtn = (ImageButton)findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(allButtonFunction);//check
    }

    /**
     * Opens a prompt whose label and input limits depend on which button v is. On confirm, the
     * typed text becomes that button's label, which is the only place the entered value is kept
     * until checkTimeAndCode reads it back.
     */
    public void inputDataDialog(View v){
        LayoutInflater li = LayoutInflater.from(this.context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);

        alertDialogBuilder.setView(promptsView);

        final TextView textView1 = (TextView) promptsView .findViewById(R.id.textView1);
        final EditText userInput = (EditText) promptsView .findViewById(R.id.editTextDialogUserInput);
        DigitsKeyListener dkListener = new DigitsKeyListener(false, true);

        int id = v.getId();
        if (id == R.id.nameBtn) {
            textView1.setText("   請輸入姓名   ");
        } else if (id == R.id.phoneBtn) {
            textView1.setText("   請輸入電話號碼   ");
            userInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            // Phone input is numeric and capped at 10 characters. The password branch only caps
            // length at 6 and leaves the input type unchanged. The SMS branch is numeric and
            // capped at 6.
            userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        } else if (id == R.id.pwdBtn) {
            textView1.setText("   請設定密碼   ");
            userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        } else if (id == R.id.smsBtn) {
            textView1.setText("   請輸入簡訊驗證碼   ");
            userInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        }

        // With the dialog not cancelable, only the two buttons close it, so a value is written
        // only when the user confirms.
        alertDialogBuilder.setCancelable(false).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int arg1) {
                        ((Button)v).setText(userInput.getText().toString());
                    }})
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /* 檢查所有參數，這邊是真實的傳送部分 */
    protected void checkTimeAndCode() {
        // Seconds since the epoch, truncated to int to compare with timeLimited. For example, with
        // timeLimited 1000 and now 1001 the code counts as expired.
        int now = (int)(new Date().getTime()/1000);

        Button nameBtn = (Button)viewBase.findViewWithTag("1001");
        Button phoneBtn = (Button)viewBase.findViewWithTag("1002");
        Button pwdBtn = (Button)viewBase.findViewWithTag("1003");
        Button smsBtn = (Button)viewBase.findViewWithTag("1004");

        // Fields are checked in screen order, and only the first empty one is reported before
        // returning.
        if (nameBtn.getText().length() == 0) {
            cf.ShowAlertDialog( "驗證錯誤","姓名不可空白，請重新輸入",0);
            return;
        } else if (phoneBtn.getText().length() == 0) {
            cf.ShowAlertDialog( "驗證錯誤","電話號碼不可空白，請重新輸入",0);
            return;
        } else if (pwdBtn.getText().length() == 0) {
            cf.ShowAlertDialog( "驗證錯誤","密碼不可空白，請重新輸入",0);
            return;
        } else if (smsBtn.getText().length() == 0) {
            cf.ShowAlertDialog( "驗證錯誤","驗證碼不可空白，請重新輸入",0);
            return;
        }

        int CheckCode;
        // The code is compared as a number, not as text. "001234" parses to 1234 and matches a
        // smsCheckCode of 1234. Non-digit text raises NumberFormatException and gets the same
        // wrong-code alert as a mismatch.
        try {
            CheckCode = Integer.parseInt(smsBtn.getText().toString());
        } catch (NumberFormatException e) {
            cf.ShowAlertDialog( "驗證錯誤","您所輸入的驗證碼不正確，請檢查後再輸入一次",0);
            return;
        }
        // Expiry is tested before the code comparison, so an expired code sends the user back to
        // VendorVerify even if it is correct. finish() removes this screen so the flow restarts
        // there.
        if(now > timeLimited){
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("驗證錯誤");
            dialog.setMessage("您所收到的驗證簡訊已經過期，請重新開始");
            dialog.setNeutralButton("我瞭解了",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            startActivity(new Intent().setClass(context, VendorVerify.class));
                            finish();
                        }});
            dialog.show();
            return;
        } else if (CheckCode != smsCheckCode){
            cf.ShowAlertDialog( "驗證錯誤","您所輸入的驗證碼不正確，請檢查後再輸入一次",0);
            return;
        } else{
            String vendorID = infoDataItem.getVendorID();
            String code = infoDataItem.getCode();
            String phone = phoneBtn.getText().toString();
            String name = nameBtn.getText().toString();
            String pwd = pwdBtn.getText().toString();

            userInfo = new VendorUserInfo();
            userInfo.setVendorID(vendorID);
            userInfo.setVendorCode(code);
            userInfo.setPhone(phone);
            userInfo.setName(name);
            userInfo.setPwd(pwd);

            // This dialog is cancelable. Cancelling it runs cancel(true), which dismisses it and
            // closes the activity.
            progressDialog = ProgressDialog.show(context, getString(R.string.vendor_dialog_title), "資料處理中，請稍後", true, true, new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            progressDialog.setCanceledOnTouchOutside(false);
            UserInfoHashMap = new HashMap<String, VendorUserInfo>();
            UserInfoHashMap.put(phone, userInfo);

            //call Helper to create the account
            vendorHelper.createAccount(userInfo);
        }
    }

    @Override
    public void getMessageFromSubClassByBundle(final Bundle bundle) {

    }

    @Override
    public void getMessageFromSubClass(final int msg) {
        // Dismisses whichever progress dialog is showing, from the first submit or from the update
        // path, before any result branch runs.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        switch(msg)
        {
            // A finished create and a finished update take the same path: save the one-entry map
            // locally, then open VendorFuncMenu with the vendor ID and code taken from userInfo.
            case VendorHelper.VendorHelperCreateAccountFinish:
            case VendorHelper.VendorHelperUpdatePasswordFinish:
                //Write Data To Client.
                cf.writeVendorUserInfo(UserInfoHashMap);
                //創建帳號成功 Go Next Page.
                Intent intent = new Intent();
                intent.putExtra("Vendor ID",userInfo.getVendorID());
                intent.putExtra("Vendor Code",userInfo.getVendorCode());
                intent.setClass(context, VendorFuncMenu.class);
                startActivityForResult(intent,5016);
                finish();
                break;
            case VendorHelper.VendorHelper_Fail_NetworkError:
            case VendorHelper.VendorHelperCreateAccountFail:
            case VendorHelper.VendorHelperUpdatePasswordFail:
                // The alert is posted with runOnUiThread, so it is shown on the UI thread
                // whichever thread delivered the message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cf.ShowAlertDialog(getString(R.string.vendor_dialog_title), "抱歉，創建資料時發生錯誤，可能是網路問題，請檢查網路設定" +
                                "或是稍候再試。", 0);
                    }
                });
                break;
            case VendorHelper.VendorHelper_Fail_Unknown:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cf.ShowAlertDialog(getString(R.string.vendor_dialog_title), "抱歉，創建資料時發生錯誤。", 0);
                    }
                });
                break;
            // The phone already exists, so the user is asked whether to update. Only the positive
            // button acts. It shows a non-cancelable progress dialog and calls updatePassword,
            // whose result returns here as the update-finish or update-fail case.
            case VendorHelper.VendorHelperCreateAccountDuplicate:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(VendorSMS.this.context);
                        dialog.setTitle(getString(R.string.vendor_dialog_title));
                        dialog.setMessage("已有相同的電話號碼存在，是否要更新資料？");
                        // 加入一個確定鍵，當按下後才更新資料
                        dialog.setPositiveButton("確定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        progressDialog = ProgressDialog.show(context, getString(R.string.vendor_dialog_title), "資料處理中，請稍後", true);
                                        progressDialog.setCanceledOnTouchOutside(false);
                                        vendorHelper.updatePassword(userInfo.getName(), userInfo.getVendorID(),
                                                userInfo.getPhone(), userInfo.getPwd());
                                    }});
                        dialog.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                });
                        // 將阻斷框設定為顯示狀態
                        dialog.show().setCanceledOnTouchOutside(false);
                    }
                });
                break;

        }
    }

    /**
     * Only confirmBtn is wired to this listener in onCreate, and a click on it starts the
     * validation and submit in checkTimeAndCode.
     */
    private View.OnClickListener allButtonFunction = new View.OnClickListener(){
        public void onClick(View v){
            if (v.getId() == R.id.confirmBtn) {
                checkTimeAndCode();
            }
        }
    };

    private View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            returnSelectPage();
        }
    };

    private void returnSelectPage(){
        finish();
    }

    /**
     * Dismisses the progress dialog and finishes the screen. Only the cancel listener of the
     * first-submit progress dialog calls it, and that dialog is set just before.
     */
    protected void cancel(boolean result){
        progressDialog.dismiss();
        returnSelectPage();
    }

    @Override
    protected void onResume() {
        // The service link is checked again each time the screen returns to the foreground, not
        // only in onCreate.
        cf.checkService();
        super.onResume();
    }

    /**
     * Goes to MainMenu and sets the next-page flag before finishing, so onPause and onStop skip
     * the 1001 message.
     */
    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        Intent intent = new Intent();
        intent.setClass(this, MainMenu.class);
        startActivity(intent);
        if(cf!=null){
            cf.setGoToNextPage(true);
        }
        finish();
    }

    @Override
    public void callBackFunctionReturn() {
        super.callBackFunctionReturn();
        returnSelectPage();
    }

    @Override
    protected void onPause() {
        // Message 1001 is sent on both pause and stop unless a page change was flagged through cf.
        if(!cf.isGoToNextPage()){
            cf.sendMessageToService(1001);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if(!cf.isGoToNextPage()){
            cf.sendMessageToService(1001);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        cf.stopIntent();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home both finish the screen. keyCode is then replaced with KEYCODE_0, so the
        // super call does not also apply its default Back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME) ) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }
}
