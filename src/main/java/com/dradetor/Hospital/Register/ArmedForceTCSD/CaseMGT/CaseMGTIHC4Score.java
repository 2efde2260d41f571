/*
 * Shows the IHC4 score received in the "score" extra and picks one of three background images by
 * its range. onCreate does all the work once. The other methods only handle leaving the page, and
 * the shared CommonFunction's goToNextPage flag decides whether onPause and onStop send message
 * 1001.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.CaseMGT;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

public class CaseMGTIHC4Score extends CommonFunctionCallBackActivity {

    private ProgressDialog progressDialog;
    private CommonFunction cf;
    final Context context = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.casemgt_ihc4_score);
        int[] topID = {R.mipmap.insidepages020000, R.mipmap.insidepages020001};
        RelativeLayout topRL = (RelativeLayout) findViewById(R.id.top);
        // getSelectZone must be 0 or 1 to index the two header backgrounds.
        topRL.setBackgroundResource(topID[ApplicationShare.getCommonList().getSelectZone()]);
        cf = new CommonFunction(getClass().getSimpleName(), this, false, 5005, 1100);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();

        ImageButton ret = (ImageButton) findViewById(R.id.ret);
        ret.setOnClickListener(returnToLastPage);

        Intent intent = getIntent();
        String score = intent.getStringExtra("score");
        // The extra must be numeric text. CaseMGTIHC4 sends its DecimalFormat output, such as
        // 123.11 or 0.
        float scoreFloat = Float.parseFloat(score);

        TextView ihc4ScoreTV = (TextView) findViewById(R.id.ihc4ScoreTV);
        ihc4ScoreTV.setText(score);

        ImageView ihcIV = (ImageView) findViewById(R.id.ihc4ScoreBgIV);
        // Scores below -30 use the first image, -30 through 30 inclusive use the second, and
        // scores above 30 use the third. For example, 123.11 gets the third, while 0 and exactly
        // -30 get the second.
        if (scoreFloat < -30) {
            ihcIV.setBackgroundResource(R.mipmap.ihc40601);
        } else if ((scoreFloat >= -30) && (scoreFloat <= 30)) {
            ihcIV.setBackgroundResource(R.mipmap.ihc40602);
        } else {
            ihcIV.setBackgroundResource(R.mipmap.ihc40603);
        }

    }

    private void returnSelectPage() {
        finish();
    }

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
        intent.setClass(CaseMGTIHC4Score.this, MainMenu.class);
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
        // Unlike in CaseMGTIHC4, message 1001 goes out here only when goToNextPage is set.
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
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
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

}
