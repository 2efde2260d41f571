/*
 * Shows a fixed external web page in a WebView below the app's shared top bar, with a loading
 * dialog until a page finishes. onCreate sets up the bar and the dialog, then starts the load.
 * MyWebViewClient dismisses the dialog when a page finishes. Cancelling the dialog, pressing back
 * or Home, or tapping the return button finishes the activity. Unlike DrugsList, onPause and
 * onStop send nothing to the service.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

public class FansClub extends CommonFunctionCallBackActivity {

    private CommonFunction cf;
    private ProgressDialog progressDialog;
    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // cf handles the logging start, the service checks in onCreate and onResume, and
        // stopIntent in onDestroy.
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 9007, 1100);

        // Must run before setContentView, or the platform rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);
        
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        TextView topLayoutText = (TextView) findViewById(R.id.toptext1);
        // The shared top bar gets the same label as its spoken description and as its visible
        // title.
        topLayout.setContentDescription("粉絲專頁");
        topLayoutText.setText("粉絲專頁");

        int BackgroundArray[] = {R.mipmap.insidepages020000,R.mipmap.insidepages020001};
        RelativeLayout topMenu = (RelativeLayout) findViewById(R.id.top);
        // getSelectZone must return 0 or 1, the two indexes of BackgroundArray.
        topMenu.setBackgroundResource(BackgroundArray[ApplicationShare.getCommonList().getSelectZone()]);
        ImageButton b = (ImageButton) findViewById(R.id.ret);
        b.setOnClickListener(returnToLastPage);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();

        // Cancelling the dialog through back finishes the screen before the page has loaded.
        progressDialog = ProgressDialog.show(context, "", "載入中...", true,true,new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);

        WebView base = (WebView) findViewById(R.id.base);
        // JavaScript is enabled before loadUrl, so the first page can run its scripts.
        base.getSettings().setJavaScriptEnabled(true);
        // The client is installed before loadUrl, so the first page's finish callback reaches the
        // dialog.
        base.setWebViewClient(new MyWebViewClient());
        String page = "https://www.facebook.com/example.page";
        base.loadUrl(page);
    }
    private class MyWebViewClient extends  WebViewClient{

        @Override
        public void onPageStarted(WebView view , String url , Bitmap favicon) {
            super.onPageStarted(view , url , favicon);

        }

        @Override
        public void onPageFinished(WebView view , String url) {
            super.onPageFinished(view , url);
            // onPageFinished can fire for more than one page, for example after redirects or link
            // taps; this check makes the later calls harmless.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url ) {

            // Returning false lets the WebView load each link itself instead of handing it to
            // another app.
            return false;
        }
    }
    /**
     * The parameter is unused; the method dismisses the dialog and finishes the activity.
     */
    protected void cancel(boolean cancel){
        progressDialog.dismiss();
        returnSelectPage();
    }

    @Override
    protected void onResume() {
        cf.checkService();
        super.onResume();
    } //onResume

    @Override
    public void callBackFunctionRestart() {
        finish();
    }

    private View.OnClickListener returnToLastPage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    private void returnSelectPage() {
        finish();
    }

    @Override
    protected void onPause() {
        // Unlike DrugsList, nothing is sent to the service on pause.
        super.onPause();
    } //onPause

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        cf.stopIntent();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://back鍵
            case KeyEvent.KEYCODE_HOME://HOME鍵

                returnSelectPage();
                // A different key code goes to the superclass, so its own back handling does not
                // run after finish.
                keyCode = KeyEvent.KEYCODE_0;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


}
