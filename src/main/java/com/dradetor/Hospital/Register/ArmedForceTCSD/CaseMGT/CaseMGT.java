/*
 * Shows a list of downloaded health-education documents and opens a chosen one in an external PDF
 * viewer. onCreate puts up a progress dialog and asks the background service, through
 * CommonFunction, for command 10005. The reply comes back through one of the callBackFunction
 * overloads. Each overload dismisses the dialog, then either hands the parsed JSON to the list
 * adapter or shows an alert. bcData, filled in that callback, maps each title to a link, and
 * sendPDFIntent looks up the tapped button's tag in it. The go-to-next-page flag, set before
 * another page is started, stops onPause and onStop from sending command 1001.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.CaseMGT;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dradetor.Hospital.Register.ArmedForceTCSD.CaseMGT.Checkup.CheckupList;
import com.dradetor.Hospital.Register.ArmedForceTCSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CaseMGT extends CommonFunctionCallBackActivity {
    private static final String TAG = "CaseMGT";
    final Context context = this;
    private CommonFunction cf;
    /**
     * Maps each title to a document link; stays null until the 100051 callback parses the service
     * reply.
     */
    private JSONObject bcData;
    private ProgressDialog progressDialog;
    private CaseMGTHealthEduAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//清除標題
        setContentView(R.layout.casemgt);

        // The selected zone is used directly as an index here, so it must be 0 or 1 or the lookup
        // throws.
        int[] bgResource = new int[2];
        bgResource[0] = R.mipmap.insidepages020000;
        bgResource[1] = R.mipmap.insidepages020001;

        RelativeLayout top = this.findViewById(R.id.top);
        top.setBackgroundResource(bgResource[ApplicationShare.getCommonList().getSelectZone()]);

        // 5002 is also the request code used when CheckupList is opened from the login button.
        int cmdBase = 5002;
        int defaultReturnCode = 1100;
        this.cf = new CommonFunction(this.getClass().getSimpleName(), this, true, cmdBase, defaultReturnCode);

        this.cf.startLog(CommandList.FlurryID);
        this.cf.checkService();

        //start progress dialog
        this.progressDialog = android.app.ProgressDialog.show(this, null, "等待最新乳癌衛教資源", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Back-key cancel dismisses the wait and closes the page, since there is nothing
                // to show without the data.
                cancel(true);
            }
        });
        // After this, only the back key cancels; otherwise the dialog stays until a service
        // callback dismisses it.
        this.progressDialog.setCanceledOnTouchOutside(false);

        //下載乳癌衛教資源
        this.cf.sendMessageToService(10005);

        ImageButton ret = this.findViewById(R.id.ret);//回上頁
        ret.setOnClickListener(returnToLastPage);

        ImageButton authImgBtn = this.findViewById(R.id.authImgBtn);//登入鈕
        authImgBtn.setOnClickListener(authImgBtnClick);

        //初始化lisview
        ListView listView = this.findViewById(R.id.listView);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // The adapter starts with zero rows and is filled when the download callback arrives.
        this.adapter = new CaseMGTHealthEduAdapter(this, inflater);

        listView.setAdapter(this.adapter);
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

    private View.OnClickListener authImgBtnClick = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(CaseMGT.this, CheckupList.class);
            // Flagging a page change stops onPause and onStop from sending 1001 while CheckupList
            // is opening.
            cf.setGoToNextPage(true);
            startActivityForResult(intent, 5002);
        }
    };

    /**
     * Serves as the progress dialog's cancel handler; the argument is ignored.
     */
    protected void cancel(boolean arg) {
        this.progressDialog.dismiss();
        this.returnSelectPage();
    }

    @Override
    protected void onResume() {//找尋服務
        this.cf.checkService();
        super.
                onResume();
    }

    @Override
    public void callBackFunctionRestart() {//回起始頁
        super.callBackFunctionRestart();//重新啟動
        Intent intent = new Intent();
        intent.setClass(this, MainMenu.class);
        this.startActivity(intent);
        // cf is null-checked because a restart callback could arrive before onCreate has built it.
        if (null != this.cf) {
            this.cf.setGoToNextPage(true);
        }
        this.finish();
    }

    @Override
    public void callBackFunction(Bundle b) {
        super.callBackFunction(b);
        // Any reply from the service ends the wait, whatever its flag, before the flag is
        // examined.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        // Only flag 100051 is handled here; its bundle carries the JSON text under "new Info
        // list".
        int intentFlag = b.getInt("Intent.Flag");

        switch (intentFlag) {
            case 100051: // 衛教資源下載成功
                try {
                    String data = b.getString("new Info list");

                    JSONTokener jsonTokener = new JSONTokener(data);
                    this.bcData = new JSONObject(jsonTokener);

                    // setData rebuilds the title list from the object's keys, then
                    // notifyDataSetChanged redraws the rows.
                    this.adapter.setData(this.bcData);
                    this.adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    // On malformed JSON the list keeps its previous content, which is empty on the
                    // first load.
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void callBackFunction(int intentFlag) {
        super.callBackFunction(intentFlag);

        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        switch (intentFlag) {
            // Flags 100052 and 100053 both raise alert 9002; any other flag only closes the
            // dialog.
            case 100052:
            case 100053:
                this.cf.ShowAlertDialog(9002, 0);
                break;
        }
    }

    @Override
    protected void onPause() {
        // 1001 is sent only when the page is left without a flagged page change.
        if (!this.cf.isGoToNextPage()) {// 如果不是要執行轉頁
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
                // HOME and BACK finish the page and are then passed on as KEYCODE_0, so the
                // superclass never treats them as back or home.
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

    public void sendPDFIntent(View view) {
        try {
            // The adapter sets each row button's tag to its title, which is also the key of its
            // link in bcData.
            String tag = view.getTag().toString();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(this.bcData.getString(tag)), "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException anError) {
            // Reached when no installed app can view PDFs; the toast suggests installing a PDF
            // viewer.
            Toast.makeText(context, "如果要順利顯示您所下載的衛教資訊，請下載如Google PDF Viewer之類的軟體才可以順利顯示。", Toast.LENGTH_SHORT).show();
        }
    }
}
