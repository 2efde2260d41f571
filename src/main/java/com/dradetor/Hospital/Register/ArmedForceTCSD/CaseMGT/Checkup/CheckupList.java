/*
 * Lets a user look up their checkup report list, either by entering an ID number and a password
 * already verified on this device or by first proving ownership of the ID through an SMS code. One
 * of three sub-screens is shown at a time, chosen by nowInspectionView and applied by
 * switchToView. Requests go to a background service through cf.sendMessageToService with an
 * "Intent.Flag" code, and replies come back through the two callBackFunction overloads. Verified
 * IDs and their passwords are kept in userInfo, which is loaded from cf at creation and written
 * back after each successful verification. A successful report request opens CaseMGTFuncList with
 * the returned data.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.CaseMGT.Checkup;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.CaseMGT.CaseMGTFuncList;
import com.dradetor.Hospital.Register.ArmedForceTCSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.CheckupUserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class CheckupList extends CommonFunctionCallBackActivity {
    /**
     * The three sub-screens: 0 is ID plus saved password, 1 is first-time SMS request, 2 is SMS
     * code entry plus new password.
     */
    private RelativeLayout[] subViews;
    final Context context = this;
    private static final String TAG=CheckupList.class.getSimpleName();
    /**
     * Verified users keyed by the ID text as entered. A new verification for the same ID replaces
     * the earlier entry and its password.
     */
    private HashMap<String,CheckupUserInfo> userInfo;
    /**
     * Record being verified or queried. It is replaced by the stored record when a saved-password
     * lookup succeeds.
     */
    private CheckupUserInfo nowUserInfo;
    /**
     * Deadline from the service reply, compared against the current time in whole seconds since
     * the epoch, so both must use that unit.
     */
    private int timeLimited;
    /**
     * Expected SMS code from the same reply, compared numerically with what the user types.
     */
    private int smsCheckCode;
    /**
     * Index into subViews. It must stay within 0 to 2, because switchToView uses it directly as
     * the array index.
     */
    private int nowInspectionView;
    private RelativeLayout viewBase;
    private ArrayList<String[]> nowShowList;
    private ArrayList<String[]> inspectionList;
    private int nowShowIndex;
    private ListView base;
    private ProgressDialog progressDialog;
    private boolean showTitle;
    private int[] allItems;
    private CommonFunction cf;
    /**
     * Waiting dialog for the current service request. Every callback dismisses it before handling
     * the reply.
     */
    public ProgressDialog statusShower=null;
	/**
	 * Cancelling any of the waiting dialogs ends up here, so backing out of a pending request
	 * closes the whole activity rather than just the dialog.
	 */
	protected void cancel(boolean cancel) {
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        returnSelectPage();
    }
    /**
     * Re-checks the service connection on every return to the foreground, not just at creation.
     */
    @Override
	protected void onResume() {
        cf.checkService();
        super.onResume();
    }
    /**
     * The header background is picked by the selected zone, which must be 0 or 1 to index topRes.
     * With no verified users stored, the screen opens on the SMS request view; otherwise it opens
     * on the saved-password view. The six action buttons are found by tags 1003 through 1008, and
     * each must exist in the layout or the listener assignment fails.
     */
    @SuppressWarnings("unchecked")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cf=new CommonFunction(this.getClass().getSimpleName(),this,true,5009,1100);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.checkuplist);
        int [] topRes=new int[]{
                R.mipmap.insidepages020000
                ,R.mipmap.insidepages020001
        };
        int style=ApplicationShare.getCommonList().getSelectZone();
        RelativeLayout top=(RelativeLayout)findViewById(R.id.top);
        top.setBackgroundResource(topRes[style]);
        inspectionList=new ArrayList<String[]>();
        nowShowList=new ArrayList<String[]>();
        viewBase=(RelativeLayout) findViewById(R.id.viewBase);
        subViews=new RelativeLayout[3];
        subViews[0]=(RelativeLayout)findViewById(R.id.inspectionReportAndreadyCef);
        subViews[1]=(RelativeLayout)findViewById(R.id.inspectionReportNoneCef);
        subViews[2]=(RelativeLayout)findViewById(R.id.inspectionReportPasswordArea);
        ImageButton ret=(ImageButton) findViewById(R.id.ret);
        ret.setOnClickListener(returnToLastPage);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
        nowUserInfo=new CheckupUserInfo();
        userInfo=cf.reloadUserCheckupInfo();
        if(userInfo.size()==0){
            nowInspectionView=1;
        }else{
            nowInspectionView=0;
        }
        switchToView();
        nowShowIndex=1;
        for(int i=0;i<6;i++){
            ImageButton imageButton=((ImageButton)viewBase.findViewWithTag(String.valueOf(1003+i)));
            imageButton.setOnClickListener(allButtonFunction);
        }
    }
    /**
     * Sets the go-to-next-page flag before finishing so that onPause and onStop skip the 1001
     * message while MainMenu takes over.
     */
    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        Intent intent=new Intent();
        intent.setClass(this,MainMenu.class);
        startActivity(intent);
        if(cf!=null){
            cf.setGoToNextPage(true);
        }
        this.finish();
    }
    /**
     * Back, Home, the header return button and a cancelled request all close this screen through
     * here.
     */
    private void returnSelectPage() {
        finish();
    }
    /**
     * Message 1001 goes to the service only when leaving is not a forward navigation flagged
     * through cf. onStop repeats the same check.
     */
    @Override
    protected void onPause() {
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
    /**
     * Lets cf release whatever it started for this activity before teardown.
     */
    @Override
    protected void onDestroy() {
        cf.stopIntent();
        super.onDestroy();
    }
    /**
     * Back and Home are handled here by finishing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnSelectPage();
            // The key code is swapped to KEYCODE_0 so the superclass does not also process the key
            // as Back.
            keyCode=KeyEvent.KEYCODE_0;
        }
        if(keyCode==KeyEvent.KEYCODE_HOME){
            returnSelectPage();
            keyCode=KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * One listener serves all six buttons and dispatches on view id. The input fields are Buttons
     * found by string tags 2001 to 2005, filled through inputDataDialog.
     */
    private View.OnClickListener allButtonFunction=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // First-time request from view 1. An empty ID and a badly formed ID get separate
                // messages. A valid one is stored as the user ID, and flag 10001 asks the service
                // for the registered phone number.
                case R.id.getSMSBtm:
                    Button view=(Button) viewBase.findViewWithTag("2001");
                    if(view.getText().toString().length()==0){
                        cf.ShowAlertDialog("簡訊驗證","請輸入身份證字號",0);
                    }else if(cf.isValidTWPID(view.getText().toString())){
                        nowUserInfo.setUserID(view.getText().toString());
                                    statusShower= ProgressDialog.show(context, "簡訊驗證", "取得登記行動電話號碼程序進行中，請稍候", true,true,
                                            new DialogInterface.OnCancelListener() {
                                                public void onCancel(DialogInterface dialog) {
                                                    cancel(true);
                                                }
                                            });
                        // Only the Back key or the dialog's cancel can dismiss the wait, and
                        // either one triggers cancel.
                        statusShower.setCanceledOnTouchOutside(false);
                                    Bundle myBundle=new Bundle();
                                    myBundle.putInt("Intent.Flag",10001);
                                    myBundle.putSerializable("id for persion",view.getText().toString());
                                    cf.sendMessageToService(myBundle);

                    }else{
                        cf.ShowAlertDialog("簡訊驗證","身分證格式有誤，請重新輸入",0);
                    }
                    break;
                case R.id.getInspectionDate:
                    prepairGetInspectionDateList();
                    break;
                // Same phone lookup as getSMSBtm, but it takes the ID from the view-0 field (tag
                // 2002), so a user with a saved entry can verify again, for example after
                // forgetting the password.
                case R.id.getSMSAgain:
                    view=(Button) viewBase.findViewWithTag("2002");
                    if(cf.isValidTWPID(view.getText().toString())){
                        nowUserInfo.setUserID(view.getText().toString());
                                    statusShower=ProgressDialog.show(context, "簡訊驗證", "取得登記行動電話號碼程序進行中，請稍候", true,true,
                                            new DialogInterface.OnCancelListener() {
                                                public void onCancel(DialogInterface dialog) {
                                                    cancel(true);
                                                }
                                            });
                        statusShower.setCanceledOnTouchOutside(false);
                                    Bundle myBundle=new Bundle();
                                    myBundle.putInt("Intent.Flag",10001);
                                    myBundle.putSerializable("id for persion",view.getText().toString());
                                    cf.sendMessageToService(myBundle);

                    }else{
                        cf.ShowAlertDialog("再度取得簡訊驗證","身分證格式有誤，請重新輸入",0);
                    }
                    break;
                // Clears the view-0 ID and password fields (tags 2002 and 2003).
                case R.id.reFill:
                    for(int i=0;i<2;i++) {
                        Button item = (Button) viewBase.findViewWithTag(String.valueOf(2002+i));
                        item.setText("");
                    }
                    break;
                case R.id.inputCheckCode:
                    checkTimeAndCode();
                    break;
                // Clears the SMS code and new-password fields (tags 2004 and 2005).
                case R.id.clearCheckCode:
                    for(int i=0;i<2;i++) {
                        Button item = (Button) viewBase.findViewWithTag(String.valueOf(2004+i));
                        item.setText("");
                    }
                    break;
            }
        }
    };
    /**
     * On the code-entry view, the header button steps back to view 1 or 0 depending on whether any
     * verified user exists. On the other views it closes the screen.
     */
    private View.OnClickListener returnToLastPage=new View.OnClickListener(){
        @Override
        public void onClick(View view){
            if(nowInspectionView==2){
                if(userInfo.size()==0){
                    nowInspectionView=1;
                }else{
                    nowInspectionView=0;
                }
                switchToView();
            }else{
                returnSelectPage();
            }
        }
    };
    /**
     * The service's return signal closes this screen just like a cancel.
     */
    @Override
    public void callBackFunctionReturn() {
        super.callBackFunctionReturn();
        returnSelectPage();
    }
    /**
     * The tapped view must be a Button, since the confirmed text is written back into it. IDs are
     * limited to 10 characters; passwords and the SMS code to 6. The entry is upper-cased with the
     * default locale, so an ID typed as "a123" is stored as "A123", and userInfo keys end up in
     * that form.
     */
    public void inputDataDialog(View view){
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setView(v);
        final TextView textView= (TextView) v.findViewById(R.id.textView1);
        final EditText editText = (EditText)v.findViewById(R.id.editTextDialogUserInput);
        // Unsigned but decimal-enabled, so digits and a dot are accepted. A code such as "12.5"
        // passes here and is rejected later when checkTimeAndCode parses it.
        final DigitsKeyListener digitsKeyListener=new DigitsKeyListener(false,true);
        switch(view.getId()){
            case R.id.idNO2:
            case R.id.idNO:
                textView.setText("   請輸入身分證號   ");
                //設定可輸入字數
                editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
                break;
            case R.id.pwd:
                textView.setText("   請輸入您所設定的查詢密碼   ");
                //設定可輸入字數
                editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
                break;
            case R.id.conformCode:
                editText.setRawInputType(InputType.TYPE_CLASS_PHONE);
                textView.setText("   請輸入簡訊驗證碼   ");
                editText.setKeyListener(digitsKeyListener);
                editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
                break;
            case R.id.pwd1:
                textView.setText("   請設定查詢密碼   ");
                //設定可輸入字數
                editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
                break;
        }
        // Not cancelable, so only OK or Cancel closes the dialog. Cancel leaves the button text
        // unchanged.
        alertBuilder
                .setCancelable(false)
                .setPositiveButton("確定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ((Button)view).setText(editText.getText().toString().toUpperCase(Locale.getDefault()));
                    }
                })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }
    /**
     * Handles replies that carry data. The Intent.Flag selects the step that finished.
     */
    @Override
    public void callBackFunction(Bundle myBundle) {
        super.callBackFunction(myBundle);
        // Dismissing first means a reply never leaves the spinner covering the result dialog.
        if(statusShower!=null&&statusShower.isShowing())statusShower.dismiss();
        int intentFlag=myBundle.getInt("Intent.Flag");
        switch (intentFlag){
            case 100011: // patient data found, confirm the registered phone
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                nowUserInfo.setEmh_idno(myBundle.getString("id for persion"));
                nowUserInfo.setBirthday(myBundle.getString("birthday for Patient"));
                String phone=myBundle.getString("phone for Patient");
                // A missing phone becomes an empty string, so the validity check below runs on it
                // without failing.
                if(phone==null){
                    nowUserInfo.setTelephone("");
                }else{
                    // Dashes are removed before validation and display, so "0912-345-678" becomes
                    // "0912345678".
                    nowUserInfo.setTelephone(phone.replaceAll("-", ""));
                }
                // Only a valid number gets the confirm-and-send dialog. An invalid one ends the
                // flow with advice to update the number at the hospital.
                if (cf.isValidMSISDN(nowUserInfo.getTelephone())) {
                    String message=String.format("我們即將傳送內含六位數字的驗證簡訊到您所登記的手機 %s 。\n若電話不正確,請您致電醫院服務台更改登記電話後再進行認證，造成不便之處還請見諒。",nowUserInfo.getTelephone(),nowUserInfo.getTelephone());
                    builder.setTitle("驗證回覆");
                    builder.setMessage(message);
                    // Confirming sends flag 10002 with the cleaned number, asking the service to
                    // send the code.
                    builder.setNeutralButton("號碼正確，請繼續",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            statusShower= ProgressDialog.show(context, "",
                                    "驗證簡訊傳送中...", true,true,
                                    new DialogInterface.OnCancelListener() {
                                        public void onCancel(DialogInterface dialog) {
                                            cancel(true);
                                        }
                                    });
                            statusShower.setCanceledOnTouchOutside(false);
                            Bundle fBundle=new Bundle();
                            fBundle.putInt("Intent.Flag", 10002);
                            fBundle.putSerializable("phone for Patient", nowUserInfo.getTelephone());
                            cf.sendMessageToService(fBundle);
                        }
                    });
                    // Choosing to cancel just closes the dialog and stays on the current view.
                    builder.setNegativeButton("我要取消", null);
                    builder.show();
                } else {
                    String message=String.format("您所登記的手機 %s 格式不正確,為確保您個人隱私的安全，請您致電醫院服務台更改登記電話後再進行認證，造成不便之處還請見諒。",nowUserInfo.getTelephone());
                    cf.ShowAlertDialog("驗證回覆", message, 0);
                }
                break;
            case 100021: // verification SMS sent
                // Moving to view 2 also clears the code and password fields through switchToView.
                nowInspectionView=2;
                switchToView();
                String message=String.format("您很快就會在門號為 %s 的手機上收到驗證簡訊，請輸入驗證簡訊與您所制定的密碼以保護您的個人隱私",nowUserInfo.getTelephone());
                cf.ShowAlertDialog("驗證回覆", message, 0);
                // Deadline and expected code are kept for checkTimeAndCode. The user cannot pass
                // verification until this reply has arrived.
                timeLimited=myBundle.getInt("time for sms check limited");
                smsCheckCode=myBundle.getInt("code for sms check");
                break;
            case 100031: // checkup report list received
                // The received list is passed through unchanged together with the user record. The
                // forward flag stops onPause and onStop from sending 1001 as the next screen
                // starts.
                ArrayList insList=myBundle.getParcelableArrayList("the data that return from sever");
                Intent intent=new Intent();
                intent.setClass(this,CaseMGTFuncList.class);
                intent.putExtra("the data that return from sever",insList);
                intent.putExtra("checkup list user info",nowUserInfo);
                cf.setGoToNextPage(true);
                startActivityForResult(intent,5009);
                break;
            case 10000: // error message from server
                cf.ShowAlertDialog("資料錯誤",myBundle.getString("message from dbserver"),0);
                break;
        }
    }
    /**
     * Handles replies without data, mostly failures, and shows a matching alert. The codes belong
     * to the same 10001x, 10002x and 10003x groups whose successes arrive in the Bundle overload;
     * unknown codes only dismiss the spinner.
     */
    @Override
    public void callBackFunction(int intentFlag) {
        super.callBackFunction(intentFlag);
        if(statusShower!=null&&statusShower.isShowing())statusShower.dismiss();
        switch (intentFlag){
            case 100032:
                cf.ShowAlertDialog("讀取錯誤","目前無法讀取體檢列表，請稍候再試。",0);
                break;
            case 100033:
                cf.ShowAlertDialog("讀取錯誤","目前無法完成驗證，稍候再試。",0);
                break;
            case 100023:
                cf.ShowAlertDialog("驗證錯誤","目前無法完成驗證，稍候再試。",0);
                break;
            case 100022:
                cf.ShowAlertDialog("驗證錯誤","目前無法發送驗證簡訊，請稍候再試。",0);
                break;
            case 100012:
                cf.ShowAlertDialog("傳輸錯誤","目前無法完成驗證，請檢查網路設定或是稍候再試。",0);
                break;
            case 100013:
                cf.ShowAlertDialog("傳輸錯誤","目前無法完成驗證，稍候再試。",0);
                break;
        }
    }
    /**
     * Every view change wipes the fields tagged 2003 to 2006, which include the password and code
     * inputs. The ID fields tagged 2001 and 2002 are kept.
     */
    private void switchToView(){
        for(RelativeLayout item:subViews){
            item.setVisibility(View.GONE);
        }//先將畫面隱藏
        for(int i=0;i<4;i++){
            Button clean=(Button) viewBase.findViewWithTag(String.valueOf(2003+i));
            clean.setText("");
        }
        subViews[nowInspectionView].setVisibility(View.VISIBLE);  //將指定畫面設為可視;
    }
    /**
     * Verifies the typed SMS code and, on success, saves the new password and fetches the report
     * list.
     */
    protected void checkTimeAndCode() {
        // Current time in whole seconds, so it can be compared directly with timeLimited.
        int nowTimeAt=(int)(new Date().getTime()/1000);
        Button code=(Button) viewBase.findViewWithTag("2004");
        Button pwd=(Button) viewBase.findViewWithTag("2005");
        if(code.getText().toString()==null){
            cf.ShowAlertDialog("驗證錯誤", "驗證碼不可空白，請重新輸入",0);
            return;
        }else{
            if(code.getText().length()==0){
                cf.ShowAlertDialog("驗證錯誤", "驗證碼不可空白，請重新輸入",0);
                return;
            }
        }
        if(pwd.getText().toString()==null){
            cf.ShowAlertDialog("驗證錯誤", "查詢密碼不可空白，請重新輸入",0);
            return;
        }else{
            if(pwd.getText().length()==0){
                cf.ShowAlertDialog("驗證錯誤", "查詢密碼不可空白，請重新輸入",0);
                return;
            }
        }
        int codeNumber;
        try{
            // Trimmed and parsed as an integer, so "012345" becomes 12345 and matches a stored
            // code of 12345. Non-numeric input falls into the wrong-code message.
            codeNumber=Integer.parseInt(code.getText().toString().trim());
        }catch(NumberFormatException e){
            cf.ShowAlertDialog("驗證錯誤","您所輸入的驗證碼不正確，請檢查後再輸入一次",0);
            return;
        }
        // Expiry is checked before the code itself, so a correct code after the deadline still
        // forces a restart.
        if(nowTimeAt>timeLimited){
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setTitle("驗證錯誤");
            builder.setMessage("您所收到的驗證簡訊已經過期，請重新開始");
            builder.setNeutralButton("我瞭解了",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    // After the expiry notice, the user returns to view 1 or view 0 depending on
                    // whether any verified users exist.
                    if(userInfo.size()==0){
                        nowInspectionView=1;
                    }else{
                        nowInspectionView=0;
                    }
                    switchToView();
                }
            });
            builder.show();
        }else{
            // The code only counts once the time check has passed. A mismatch leaves the fields as
            // typed so the user can correct them.
            if(codeNumber!=smsCheckCode){
                cf.ShowAlertDialog("驗證錯誤","您所輸入的驗證碼不正確，請檢查後再輸入一次",0);
            }else{
                if(pwd.getText().length()==0){
                    cf.ShowAlertDialog("驗證錯誤","查詢密碼不可空白，請先輸入查詢密碼後繼續",0);
                    return;
                }
                nowUserInfo.setPassword(pwd.getText().toString());
                // Stored under the ID used to request the SMS, then persisted. Later
                // saved-password lookups on view 0 find it by that key.
                userInfo.put(nowUserInfo.getUserID(), nowUserInfo);
                cf.writeUserCheckupInfo(userInfo);
                nowInspectionView=0;
                switchToView();
                // Runs after switchToView, so the new password field is already cleared when the
                // spinner appears.
                readInspeceReportList();
            }
        }

    }
    /**
     * Saved-password path from view 0. The ID must be non-empty and well formed and the password
     * non-empty, each with its own message, before anything is looked up.
     */
    protected void prepairGetInspectionDateList() {
        long nowTimeAt=new Date().getTime()/1000;
        Button id=(Button) viewBase.findViewWithTag("2002");
        Button pwd=(Button) viewBase.findViewWithTag("2003");
        if(id.getText().toString()==null){
            cf.ShowAlertDialog("輸入錯誤", "身分證字號不可空白，請重新輸入",0);
            return;
        }else{
            if(id.getText().length()==0){
                cf.ShowAlertDialog("輸入錯誤", "身分證字號不可空白，請重新輸入",0);
                return;
            }
        }
        if(!cf.isValidTWPID(id.getText().toString())){
            cf.ShowAlertDialog("輸入錯誤", "身分證字號格式不正確，請重新輸入",0);
            return;
        }
        if(pwd.getText().toString()==null){
            cf.ShowAlertDialog("輸入錯誤", "查詢密碼不可空白，請重新輸入",0);
            return;
        }else{
            if(pwd.getText().length()==0){
                cf.ShowAlertDialog("輸入錯誤", "查詢密碼不可空白，請重新輸入",0);
                return;
            }
        }
        // Lookup uses the exact ID text, which inputDataDialog has upper-cased to match how
        // entries were stored.
        CheckupUserInfo verifiedUser=userInfo.get(id.getText().toString());
        if(verifiedUser==null){
            cf.ShowAlertDialog("驗證錯誤","此身分證字號未曾在本機驗證過，請按 \"啟動驗證\" 進行驗證程序",0);
        }else{
            // The stored record replaces nowUserInfo, so the request uses the identifiers saved
            // during its verification.
            if(verifiedUser.getPassword().equals(pwd.getText().toString())){
                nowUserInfo=verifiedUser;
                readInspeceReportList();
            }else{
                cf.ShowAlertDialog("查詢密碼錯誤","您的查詢密碼與本機所記錄的不同，請檢查所輸入的密碼是否錯誤。若是您已經忘記您查詢密碼，請按 \"啟動驗證\" 重新開始驗證程序",0);
            }
        }
    }
    /**
     * Requests the report list with flag 10003. The answer arrives as 100031 in the Bundle
     * callback or as 100032 or 100033 in the int callback.
     */
    private void readInspeceReportList() {
        statusShower= ProgressDialog.show(context, "資料讀取中", "正在讀取您的檢驗報告資訊，請稍候", true,true, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        statusShower.setCanceledOnTouchOutside(false);
        // Clears the password and code fields while the request is pending.
        for(int i=0;i<4;i++){
            Button clean=(Button) viewBase.findViewWithTag(String.valueOf(2003+i));
            clean.setText("");
        }
        Bundle fBundle=new Bundle();
        fBundle.putInt("Intent.Flag", 10003);
        // Sends both the identifier returned by the phone lookup and the ID the user typed.
        fBundle.putString("id for patient", nowUserInfo.getEmh_idno());
        fBundle.putString("id for persion", nowUserInfo.getUserID());
        cf.sendMessageToService(fBundle);
    }
}
