/*
 * Drives a barcode scan from a single screen. Tapping the auth button opens VendorBarcodeCapture
 * for a result, with autofocus and flash requested. onActivityResult then shows the returned
 * barcode's display value, or a status message, in two text views. A CommonFunction helper built
 * in onCreate is shared by the lifecycle methods: it is checked on create and resume, sent 1001 on
 * pause and stop unless the go-to-next-page flag was set before leaving, and stopped on destroy.
 * Back, Home, the return button and the helper's return callback all finish the screen, while its
 * restart callback opens MainMenu first.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Vendor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

public class Vendor extends CommonFunctionCallBackActivity {

    final Context context = this;
    private ProgressDialog progressDialog;
    private static final String TAG = "Vendor";
    private TextView statusMessage,barcodeValue;
    private CommonFunction cf;
    private View.OnClickListener returnToLastPage =
            new View.OnClickListener() {
                public void onClick(View v) {
                    returnSelectPage();
                }
            };

    private View.OnClickListener authImgBtnClick =
            new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("AutoFocus",true);
                    intent.putExtra("UseFlash",true);
                    intent.setClass(Vendor.this,VendorBarcodeCapture.class);
                    // Setting the flag before leaving keeps onPause and onStop from sending 1001
                    // to the service while the scanner screen is in front.
                    cf.setGoToNextPage(true);
                    // Request code 5012 matches the code given to CommonFunction and the one
                    // onActivityResult checks; results with any other code go to the superclass.
                    startActivityForResult(intent,5012);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vendor);
        // The helper receives this class's simple name, this activity and the codes 5012 and 1100;
        // it must exist before onResume, onPause, onStop and onDestroy run, since they call it
        // without a null check.
        cf = new CommonFunction(this.getClass().getSimpleName(),this,true,
                5012,
                1100);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
        ((ImageButton) findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
        ((ImageButton) findViewById(R.id.authImgBtn)).setOnClickListener(authImgBtnClick);
        statusMessage = (TextView)findViewById(R.id.showError);
        barcodeValue = (TextView)findViewById(R.id.showText);
    }

    private void returnSelectPage() {
        finish();
    }

    protected void cancel(boolean result) {
        progressDialog.dismiss();
        returnSelectPage();
    }
    @Override
    protected void onResume() {
        cf.checkService();
        super.onResume();
    }
    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        // Opens MainMenu and marks the helper as moving to the next page, so this screen's own
        // onPause and onStop skip message 1001 as it finishes.
        Intent intent = new Intent();
        intent.setClass(Vendor.this, MainMenu.class);
        startActivity(intent);
        if (null!=cf) {
            cf.setGoToNextPage(true);
        }
        finish();
    }
    @Override
    protected void onPause() {
        if (!cf.isGoToNextPage())
            cf.sendMessageToService(1001);
        super.onPause();
    }
    @Override
    protected void onStop() {
        if (!cf.isGoToNextPage())
            cf.sendMessageToService(1001);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        cf.stopIntent();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            returnSelectPage();
            // Replacing the key code passes KEYCODE_0 to the superclass, so its default Back
            // handling does not run again after finish().
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void callBackFunctionReturn() {
        super.callBackFunctionReturn();
        returnSelectPage();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5012) {
            // There are three outcomes: success with data shows the barcode text under the success
            // message; success without data shows only the failure message; any other result code
            // is formatted into the error message by its status code name.
            if (resultCode==CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    statusMessage.setText(R.string.barcode_success);
                    barcodeValue.setText(barcode.displayValue);
                    Log.d(TAG, "Barcode read: " + barcode.displayValue);
                } else {
                    statusMessage.setText(R.string.barcode_failure);
                    Log.d(TAG, "No barcode captured, intent data is null");
                }
            } else {
                statusMessage.setText(String.format(getString(R.string.barcode_error),
                        CommonStatusCodes.getStatusCodeString(resultCode)));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
