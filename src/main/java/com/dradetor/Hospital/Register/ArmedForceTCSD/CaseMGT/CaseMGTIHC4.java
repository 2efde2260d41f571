/*
 * Collects ER, PR, Her2 and Ki67 values through a one-field dialog per value, checks them,
 * computes an IHC4 score and passes it to CaseMGTIHC4Score. Each field's Button label is the only
 * storage: inputDataDialog writes the typed text onto the tapped button, and the score button's
 * handler reads all four labels back and parses them. The handler then either shows an alert or
 * starts the score page with request code 5004. The CommonFunction helper built in onCreate is
 * used by every lifecycle callback. Its goToNextPage flag decides whether onPause and onStop send
 * message 1001, and it is set before each move to another page.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.CaseMGT;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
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
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

import java.text.DecimalFormat;
import java.util.Locale;

public class CaseMGTIHC4 extends CommonFunctionCallBackActivity {
	private ProgressDialog progressDialog;
	private CommonFunction cf;
	final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.casemgt_ihc4);
		int[] topID = { R.mipmap.insidepages020000,
				R.mipmap.insidepages020001 };
		RelativeLayout topRL = (RelativeLayout) findViewById(R.id.top);
		// getSelectZone must return 0 or 1 to index this two-element array of header backgrounds.
		topRL.setBackgroundResource(topID[ApplicationShare.getCommonList()
				.getSelectZone()]);
		cf = new CommonFunction(getClass().getSimpleName(), this, true,
				5004, 1100);
		cf.startLog(CommandList.FlurryID);
		cf.checkService();

		ImageButton ret = (ImageButton) findViewById(R.id.ret);
		ret.setOnClickListener(returnToLastPage);
		ImageButton getScoreImgBtn = (ImageButton) findViewById(R.id.getScoreImgBtn);
		getScoreImgBtn.setOnClickListener(allButtonFunction);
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
		intent.setClass(CaseMGTIHC4.this, MainMenu.class);
		startActivity(intent);
		if (cf != null) {
			// Setting the flag before finish keeps onPause and onStop from sending 1001 as this
			// page closes for MainMenu.
			cf.setGoToNextPage(true);
		}
		finish();
	}

	@Override
	protected void onPause() {
		// Message 1001 goes out only while goToNextPage is unset, so leaving for the score page or
		// MainMenu, which set it first, sends nothing.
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

	// 按取消鍵離開此頁面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按BACK或HOME鍵
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			returnSelectPage();
			// Handing KEYCODE_0 to the superclass keeps it from treating this event as back or
			// home after the page has already been finished.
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
	private View.OnClickListener allButtonFunction = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int allButtonID = v.getId();
			switch (allButtonID) {
			case R.id.getScoreImgBtn:
				
		    	Button erBtn = (Button) findViewById(R.id.erBtn);
		    	Button prBtn = (Button) findViewById(R.id.prBtn);
		    	Button her2Btn = (Button) findViewById(R.id.her2Btn);
		    	Button ki67Btn = (Button) findViewById(R.id.ki67Btn);
		    	
		    	String checkStr="";
		    	String erStr = erBtn.getText().toString();
		    	String prStr = prBtn.getText().toString();
		    	String her2Str = her2Btn.getText().toString();				
		    	String ki67Str = ki67Btn.getText().toString();
		    	
		    	// Empty fields are checked in the order ER, PR, Her2, Ki67, so only the first
		    	// missing one is reported.
		    	if(erStr.length() == 0 )
		    		checkStr ="請輸入ER值";	    	
		    	else if (prStr.length() ==0 )
		    		checkStr ="請輸入PR值";
		    	else if (her2Str.length() ==0 )
		    		checkStr ="請輸入Her2";
		    	else if (ki67Str.length() ==0 )
		    		checkStr ="請輸入Ki67";

		    	int er =0;
		    	int pr =0;
		    	int her2 =0;				
		    	int ki67 =0;
		    	// Parsing runs only when all four labels have text. Otherwise the values stay 0,
		    	// which passes every range test below, so the missing-field message is not
		    	// overwritten.
		    	if(checkStr.length()==0)
		    	{
		    		 er =Integer.parseInt(erStr);
		    		 pr =Integer.parseInt(prStr);
		    		 her2 =Integer.parseInt(her2Str);			
		    		 ki67 =Integer.parseInt(ki67Str);
		    	}
		    	// Only upper bounds are tested. The digit listener set in inputDataDialog accepts
		    	// no minus sign.
		    	if(er>100)
		    		checkStr ="ER欄位請輸入0~100的值";
		    	else if (pr >100)
		    		checkStr ="PR欄位請輸入0~100的值";
		    	else if (her2 >1)
		    		checkStr ="Her2欄位請輸入0或1";				    	
		    	else if (ki67 >100)
		    		checkStr ="Ki67欄位請輸入0~100的值";			
		    	
		    	if(checkStr.length()!=0)
		    	{
		    		cf.ShowAlertDialog("IHC4", checkStr, 0);
		    		return;
		    	}
		    	
		    	// Example: ER 50, PR 20, Her2 1 and Ki67 30 give -0.5 - 0.158 + 0.586 +
		    	// ln(301)*0.24, about 1.2977, which rounds to 1.30 and becomes 123.11 after the
		    	// factor below. The +1 inside the log keeps Ki67 0 at ln(1) = 0.
		    	double IHC4Score_Before = er * -0.1 / 10.0 - pr * 0.079 / 10.0 + her2 * 0.586 + Math.log(ki67 * 10 + 1) * 0.24;
		    	// 四捨五入至小數第二位後乘上94.7
		    	double IHC4Score = Math.round(IHC4Score_Before * 100.0) / 100.0 * 94.7;
		    	
		    	// "#.##" prints at most two decimals and drops trailing zeros, so 123.11 stays
		    	// 123.11 and 0 prints as 0. CaseMGTIHC4Score parses this text back into a number.
		    	DecimalFormat df = new DecimalFormat("#.##");				
		    			
		    	Intent intent_IHC4Score = new Intent();
				intent_IHC4Score.setClass(CaseMGTIHC4.this, CaseMGTIHC4Score.class);
				intent_IHC4Score.putExtra("score", df.format(IHC4Score));
		    	
		    	// Set before leaving so that this page's onPause and onStop skip message 1001
		    	// while the score page covers it.
		    	cf.setGoToNextPage(true);
		    	startActivityForResult(intent_IHC4Score, 5004);

				break;
			default:
				break;
			}
		}
	};
	
    /**
     * Configures the dialog's prompt for the tapped field button, with a limit of three digits for
     * the percentages and one digit for Her2.
     */
    public void inputDataDialog(View v) {
    	LayoutInflater li = LayoutInflater.from(context);
        View datainputView = li.inflate(R.layout.datainputdialog, null);
        final AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setView(datainputView);
        final TextView mTextView1 = (TextView) datainputView.findViewById(R.id.textView1);
        final EditText mEditTextDialogUserInput = (EditText) datainputView.findViewById(R.id.editTextDialogUserInput);

		// Neither a sign nor a decimal point: the score reads each field as a whole percentage.
		DigitsKeyListener numericOnlyKeyListener = new DigitsKeyListener(false, false);
		// Any other view id shows the dialog with the layout's own prompt and input settings.
		switch (v.getId()) {
		case R.id.erBtn:
			mTextView1.setText("   請輸入ER(%)   ");
        	mEditTextDialogUserInput.setKeyListener(numericOnlyKeyListener);
        	mEditTextDialogUserInput.setRawInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        	mEditTextDialogUserInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});			
			break;
		case R.id.prBtn:
			mTextView1.setText("   請輸入PR(%)   ");
        	mEditTextDialogUserInput.setKeyListener(numericOnlyKeyListener);
        	mEditTextDialogUserInput.setRawInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        	mEditTextDialogUserInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});
			break;
		case R.id.her2Btn:
			mTextView1.setText("   請輸入Her2 (Negative=0; Positive=1)   ");
        	mEditTextDialogUserInput.setKeyListener(numericOnlyKeyListener);
        	mEditTextDialogUserInput.setRawInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        	mEditTextDialogUserInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1)});
			break;
		case R.id.ki67Btn:
			mTextView1.setText("   請輸入Ki67(%)   ");
        	mEditTextDialogUserInput.setKeyListener(numericOnlyKeyListener);
        	mEditTextDialogUserInput.setRawInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        	mEditTextDialogUserInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});
			break;
		default:
			break;
		}
        // The dialog cannot be cancelled, so it closes only through its buttons. OK copies the
        // typed text onto the tapped button, where the score handler reads it, and Cancel leaves
        // the label unchanged.
        adb.setCancelable(false)
            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int id) {
    				Button fieldBtn = (Button) v;                	
    				fieldBtn.setText( mEditTextDialogUserInput.getText().toString().toUpperCase(Locale.getDefault())  );
                }
              })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int id) {                    						
					dialog.cancel();
                }
              });

		final AlertDialog userDataInputDialog = adb.create();
		userDataInputDialog.show();
	}

}
