/*
 * Shows an external prediction tool in a full-screen WebView, with a loading dialog the user can
 * cancel. onCreate builds the CommonFunction helper, opens the progress dialog and starts the page
 * load. MyWebViewClient dismisses the dialog when a page finishes, and cancelling the dialog first
 * finishes the activity through cancel. As in the score page, onPause and onStop send message 1001
 * only once goToNextPage is set, which callBackFunctionRestart does before finishing.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.CaseMGT;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

public class CaseMGTPredict extends CommonFunctionCallBackActivity {

    private ProgressDialog progressDialog;
    private CommonFunction cf;
    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cf = new CommonFunction(getClass().getSimpleName(), this, false,
                5006, 1100);
        // requestWindowFeature must run before setContentView, so the title bar is removed before
        // the layout is attached.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.webview);

        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.relativeLayout);
        TextView topText = (TextView)findViewById(R.id.toptext1);
        int[] topID = { R.mipmap.insidepages020000,
                R.mipmap.insidepages020001 };
        RelativeLayout topRL = (RelativeLayout) findViewById(R.id.top);
        // getSelectZone must be 0 or 1 to index the two header backgrounds.
        topRL.setBackgroundResource(topID[ApplicationShare.getCommonList()
                .getSelectZone()]);

        ImageButton ret = (ImageButton) findViewById(R.id.ret);
        ret.setOnClickListener(returnToLastPage);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();


        // The dialog is indeterminate and cancelable. Backing out of it calls cancel(true), which
        // dismisses it and finishes the activity, so the user can leave before the page loads.
        progressDialog = ProgressDialog.show(context, "", "載入中...", true,
                true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
        // A tap outside the dialog does not cancel it.
        progressDialog.setCanceledOnTouchOutside(false);

        WebView wv = (WebView) findViewById(R.id.base);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);

        // Without its own client, a WebView hands link navigation to an outside app. This client
        // keeps loads in the view and reports when a page has finished.
        wv.setWebViewClient(new MyWebViewClient());
        wv.loadUrl("https://www.predict.nhs.uk/tool");
    }

    private void returnSelectPage() {
        finish();
    }

    /**
     * Called from the progress dialog's cancel listener. It dismisses the dialog and then finishes
     * the page.
     */
    protected void cancel(boolean status) {
        progressDialog.dismiss();
        returnSelectPage();
    }

    @Override
    protected void onResume() {
        cf.checkService();
        super.onResume();
    }

    // 強制重新啟動時會呼叫此function
    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        Intent intent = new Intent();
        intent.setClass(CaseMGTPredict.this, MainMenu.class);
        startActivity(intent);
        if (cf != null) {
            // Setting the flag before finish makes onPause and onStop send message 1001 as this
            // page closes for MainMenu.
            cf.setGoToNextPage(true);
        }
        finish();
    }

    @Override
    protected void onPause() {
        if (cf.isGoToNextPage())
            cf.sendMessageToService(1001);
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (cf.isGoToNextPage())
            cf.sendMessageToService(1001);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        cf.stopIntent();
        super.onDestroy();
    }

    // 按取消鍵離開此頁面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按BACK或HOME鍵
        if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            // Passing KEYCODE_0 on keeps the superclass from treating this event as back or home
            // after finish has been requested.
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 返回cancelCallBack function
    @Override
    public void callBackFunctionReturn() {
        super.callBackFunctionReturn();
        returnSelectPage();

    }

    private View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // 網頁開始讀取時進入
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // 網頁讀取完畢後進入
            super.onPageFinished(view, url);

            // onPageFinished also fires for later navigation inside the view. The isShowing check
            // skips the dismiss once the dialog is already gone.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 如果WebView要再次讀取其他網站並不跳到外瀏覽器中開啟
            return false;
        }

    }
}
