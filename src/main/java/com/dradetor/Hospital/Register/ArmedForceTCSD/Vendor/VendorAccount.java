/*
 * Shows one vendor's details and staff accounts, and lets the user delete an account. Opened with
 * a vendor ID extra, it asks VendorHelper for the supplier's details and its user accounts, then
 * shows the details in a text view and the accounts in a ListView through the inner ListAdapter.
 * Replies arrive as command codes in getMessageFromSubClass, which dismisses the progress dialog
 * and posts each view update or error alert through runOnUiThread. A row's delete button asks for
 * confirmation and calls deleteUser, and a successful delete re-requests the account list so it is
 * rebuilt from fresh data. The CommonFunction helper is checked on create and resume, sent 1001 on
 * pause and stop unless leaving for another page, and stopped on destroy.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Vendor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.VendorAccountDataItem;
import com.dradetor.mobile.register.common.libary.data.VendorInfoDataItem;
import com.dradetor.mobile.register.common.libary.subfunction.VendorHelper;

import java.util.ArrayList;

public class VendorAccount extends CommonFunctionCallBackActivity implements GetInternetDataCallBack {

    /**
     * Intent extra key that the caller must fill with the vendor ID; onCreate reads it and passes
     * the value to every VendorHelper request.
     */
    public static final String VendorID = "Vendor ID";
    private final String TAG = this.getClass().getSimpleName();

    final Context context = this;
    private VendorHelper vendorHelper;
    private String vendorID = "";
    private ProgressDialog progressDialog;
    private CommonFunction cf;
    /**
     * Rows shown by ListAdapter; the field stays null until a GetAllUser reply or DataNotFound
     * sets it, and the adapter is attached only after one of those.
     */
    private ArrayList<VendorAccountDataItem> dataItems;

    private View.OnClickListener returnToLastPage =
            new View.OnClickListener() {
                public void onClick(View v) {
                    returnSelectPage();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vendor_account);
        // Shown before the two requests start; because of setCanceledOnTouchOutside(false), taps
        // outside do not close it, and the first reply of either request dismisses it.
        progressDialog = ProgressDialog.show(this.context, getString(R.string.vendor_dialog_title), "資料處理中，請稍後", true);
        progressDialog.setCanceledOnTouchOutside(false);
        cf = new CommonFunction(this.getClass().getSimpleName(), this, true, 5020,
                1100);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
        ((ImageButton) findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
        vendorHelper = new VendorHelper(this.context);
        vendorID = getIntent().getStringExtra(VendorID);
        // Each request answers through getMessageFromSubClass with its own finish or failure code,
        // handled by separate cases below.
        vendorHelper.getSupplier(vendorID);
        vendorHelper.getAllUser(vendorID);
    }

    @Override
    public void getMessageFromSubClass(int Command) {
        // Every command, including ones the switch does not list, dismisses the dialog first;
        // unlisted commands then do nothing else.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        switch (Command) {
            case VendorHelper.VendorHelper_Fail_DataNotFound: {
                // no accounts: show an empty list
                this.dataItems = new ArrayList<>();
                // View work is posted with runOnUiThread so that it runs on the UI thread
                // whichever thread delivers the command.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ListView listView = (ListView) findViewById(R.id.accountList);
                        listView.setAdapter(new ListAdapter());
                    }
                });
            }
            return;
            case VendorHelper.VendorHelper_Fail_Unknown: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cf.ShowAlertDialog(getString(R.string.vendor_dialog_title),
                                "抱歉，取得資料時發生錯誤。",
                                0);
                    }
                });
                return;
            }
            case VendorHelper.VendorHelper_Fail_NetworkError:
            // A network failure and a failed supplier request share one alert that suggests
            // checking the network settings.
            case VendorHelper.VendorHelperGetSupplierFail: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cf.ShowAlertDialog(getString(R.string.vendor_dialog_title),
                                "抱歉，取得資料時發生錯誤，可能是網路問題，請檢查網路設定或是稍候再試。",
                                0);
                    }
                });
                return;
            }
            case VendorHelper.VendorHelperGetSupplierFinish:{
                // vendor info loaded
                final VendorInfoDataItem infoDataItem = this.vendorHelper.getInfoDataItem();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView textView = (TextView)findViewById(R.id.vendorInfo);
                        textView.setText(infoDataItem.toShowString());
                    }
                });
            }
            return;
            case VendorHelper.VendorHelperGetAllUserFinish: {
                // account list loaded
                this.dataItems = this.vendorHelper.getAccountDataItems();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ListView listView = (ListView) findViewById(R.id.accountList);
                        listView.setAdapter(new ListAdapter());
                    }
                });
            }
            return;
            case VendorHelper.VendorHelperDeleteUserFail: {
                // deleting the account failed
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cf.ShowAlertDialog(getString(R.string.vendor_dialog_title),
                                "抱歉，刪除帳號資料時發生錯誤，可能是網路問題，請檢查網路設定或是稍候再試。",
                                0);
                    }
                });
            }
            return;
            case VendorHelper.VendorHelperDeleteUserFinish: {
                // account deleted: reload the list
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new dialog covers the reload; the GetAllUser reply dismisses it and
                        // rebuilds the list through the case above.
                        progressDialog = ProgressDialog.show(context, getString(R.string.vendor_dialog_title), "資料處理中，請稍後", true);
                        progressDialog.setCanceledOnTouchOutside(false);
                        vendorHelper.getAllUser(vendorID);
                    }
                });
            }
            return;
        }
    }

    private void returnSelectPage() {
        finish();
    }

    /**
     * Dismisses the dialog and closes the screen; progressDialog has already been set in onCreate
     * by then.
     */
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
    public void getMessageFromSubClassByBundle(Bundle data) {
    }

    @Override
    public void callBackFunctionRestart() {
        // Opens MainMenu, then sets the go-to-next-page flag so that onPause and onStop skip
        // message 1001 while this screen finishes.
        super.callBackFunctionRestart();
        Intent intent = new Intent();
        intent.setClass(VendorAccount.this, MainMenu.class);
        startActivity(intent);
        if (null != cf) {
            cf.setGoToNextPage(true);
        }
        finish();
    }

    @Override
    protected void onPause() {
        // Message 1001 goes to the service only when the screen is not being left for another
        // page, as marked by the flag set in callBackFunctionRestart.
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
            // KEYCODE_0 is passed on so that the superclass does not run its own Back handling
            // after finish().
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void callBackFunctionReturn() {
        super.callBackFunctionReturn();
        returnSelectPage();
    }

    /**
     * The adapter reads VendorAccount.this.dataItems on each call, so it reflects whichever list
     * the activity currently holds.
     */
    public class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return VendorAccount.this.dataItems.size();
        }

        @Override
        public Object getItem(int i) {
            return VendorAccount.this.dataItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; rows are identified by position instead, through the delete
            // button's tag.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on each call and filled with the staff name and phone number
            // labels.
            View rowView = getLayoutInflater().inflate(R.layout.vendor_account_item,viewGroup,false);
            final VendorAccountDataItem item = VendorAccount.this.dataItems.get(i);
            TextView nameTV = (TextView) rowView.findViewById(R.id.staffNameTV);
            TextView userIDTV = (TextView) rowView.findViewById(R.id.staffPhoneTV);
            nameTV.setText(String.format("員工姓名 : %s", item.getName()));
            userIDTV.setText(String.format("手機號碼 : %s", item.getUserID()));
            ImageButton delIB = (ImageButton) rowView.findViewById(R.id.deleteIB);
            // The position is stored on the button so the click handler can find the item by
            // index; the lookup happens at click time, against the current dataItems.
            delIB.setTag(i);
            delIB.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            int tag = (int) v.getTag();
                            final VendorAccountDataItem dataItem = VendorAccount.this.dataItems.get(tag);
                            String mess = String.format("是否確定要刪除這個帳號？\n員工姓名 : %s\n手機號碼 : %s",
                                    dataItem.getName(), dataItem.getUserID());
                            // The confirmation repeats the name and phone number. OK shows a
                            // progress dialog and asks the helper to delete that user ID, and the
                            // reply arrives as DeleteUserFinish or DeleteUserFail; Cancel only
                            // closes the dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                                    .setTitle(getString(R.string.vendor_dialog_title)).setMessage(mess)
                                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            progressDialog = ProgressDialog.show(context,
                                                    getString(R.string.vendor_dialog_title),
                                                    "資料處理中，請稍後", true);
                                            progressDialog.setCanceledOnTouchOutside(false);
                                            vendorHelper.deleteUser(vendorID, dataItem.getUserID());
                                        }
                                    }
                            ).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    }
                            );
                            AlertDialog dialog = builder.show();
                            // Taps outside the dialog are ignored, so only the two buttons close
                            // it.
                            dialog.setCanceledOnTouchOutside(false);
                        }
                    }
            );
            return rowView;
        }
    }
}
