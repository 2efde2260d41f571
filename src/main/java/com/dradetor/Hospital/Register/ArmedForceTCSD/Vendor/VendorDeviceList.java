/*
 * Lists vendor maintenance work orders in one of four modes chosen by the launching intent:
 * locally saved pending orders, one-time orders, finished orders in a date range, or orders found
 * by scanning a barcode. onCreate reads the mode and the query values. prepareData then either
 * builds the list at once from the pending store or asks VendorHelper to fetch it, showing a
 * progress dialog that closes when the helper answers through getMessageFromSubClass. The shared
 * dataItems list feeds ListAdapter, whose row buttons either start a repair status change (barcode
 * mode) or open VendorReportForm, whose result can trigger a reload. In pending mode, rows can
 * also be deleted together with their photo files.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Vendor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.VendorMaintainDataItem;
import com.dradetor.mobile.register.common.libary.data.VendorPendingItem;
import com.dradetor.mobile.register.common.libary.data.VendorReportFormItem;
import com.dradetor.mobile.register.common.libary.subfunction.VendorHelper;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts both as the screen and as the receiver of VendorHelper's numbered result codes, which
 * arrive in getMessageFromSubClass.
 */
public class VendorDeviceList extends CommonFunctionCallBackActivity implements GetInternetDataCallBack {
    private CommonFunction cf;

    final Context context = this;
    /**
     * Intent extra keys read in onCreate; IsNeedReload is read back from the result intent of the
     * report form.
     */
    public static final String ShowDataType = "Show Data Type";
    public static final String VendorCode = "Vendor Code";
    public static final String BeginDate = "Begin Date";
    public static final String EndDate = "End Date";
    public static final String IsNeedReload = "Is Need Reload";

    /**
     * Display modes passed under ShowDataType. If the extra is missing, onCreate gets -1, which
     * matches no case in prepareData or showUI, so no data is requested. The scan value is also
     * used as the request code for the scanner activity.
     */
    public static final int VendorDeviceListDataTypeScanBarCode = 1000;
    public static final int VendorDeviceListDataTypeOneTime = 1001;
    public static final int VendorDeviceListDataTypePending = 1003;
    public static final int VendorDeviceListDataTypeFinishList = 1004;

    /**
     * Rows shown by the list. The field is replaced as a whole by the pending conversion or by
     * helper results, and the adapter reads it on every call, so each replacement appears after
     * notifyDataSetChanged.
     */
    private ArrayList<VendorMaintainDataItem> dataItems = new ArrayList<>();
    private ListAdapter listAdapter;
    /**
     * Stays empty until a scan succeeds. prepareData uses this emptiness to choose between
     * launching the scanner and querying the stored value, so a reload after a scan queries again
     * without rescanning.
     */
    private String scanBarcodeVal = "";
    private String beginDateStr = "";
    private String endDateStr = "";
    private ProgressDialog progressDialog;
    private int dataType;
    private String vendorCode;
    private VendorHelper vendorHelper;
    /**
     * Row chosen for "start repair", kept until the update-status callback so it can be passed on
     * to changeFormStatus.
     */
    private VendorMaintainDataItem updateStatusMaintainDataItem;
    /**
     * Saved pending orders, read again from storage on every prepareData; in pending mode their
     * indexes match dataItems one to one.
     */
    private ArrayList<VendorPendingItem> pendingItems;

    private final String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vendor_device_list);

        // 5018 is the same request code used to start VendorReportForm and matched in
        // onActivityResult.
        cf = new CommonFunction(this.getClass().getSimpleName(), this, true, 5018, 1100);

        cf.startLog(CommandList.FlurryID);
        cf.checkService();

        ((ImageButton)findViewById(R.id.ret)).setOnClickListener(returnToLastPage);

        ((ListView)findViewById(R.id.deviceList)).setAdapter(listAdapter = new ListAdapter());

        vendorHelper = new VendorHelper(context);

        // getIntExtra falls back to -1 and getStringExtra gives null for absent extras, so
        // vendorCode and the date strings may be null and are passed to VendorHelper unchanged.
        dataType = getIntent().getIntExtra(ShowDataType, -1);
        vendorCode = getIntent().getStringExtra(VendorCode);
        beginDateStr = getIntent().getStringExtra(BeginDate);
        endDateStr = getIntent().getStringExtra(EndDate);

        prepareData();
    }

    private void prepareData() {
        // The dialog can be cancelled only by the back key, because touching outside is disabled
        // below; cancelling runs cancel, which closes this screen rather than only hiding the
        // dialog.
        progressDialog = ProgressDialog.show(context, this.getString(R.string.vendor_dialog_title), "資料加載中，請稍後", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);

        // Read in every mode, not only pending, because the edit button in the other modes looks
        // up a saved report form by its form number.
        pendingItems = VendorPendingItem.readData(context);

        switch (dataType) {
            // Pending data is local, so the list is shown and the dialog closed right away. The
            // other modes leave the dialog open until getMessageFromSubClass or onActivityResult
            // closes it.
            case VendorDeviceListDataTypePending:
                pendingDataToShowData();
                showUI();

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                break;

            case VendorDeviceListDataTypeOneTime:
                vendorHelper.getOneTimeList(vendorCode);
                break;

            case VendorDeviceListDataTypeFinishList:
                vendorHelper.getFinishList(vendorCode, beginDateStr, endDateStr);
                break;

            case VendorDeviceListDataTypeScanBarCode:
                // On the first pass the scanner is launched and the value is filled in
                // onActivityResult. Later calls, such as a reload after the report form, skip the
                // scanner and query the stored barcode.
                if (scanBarcodeVal.length() == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("AutoFocus", true);
                    intent.putExtra("UseFlash", true);
                    intent.setClass(this, VendorBarcodeCapture.class);

                    // Marks the move to the scanner as in-app navigation, so onPause and onStop
                    // skip sending 1001 to the service.
                    cf.setGoToNextPage(true);
                    startActivityForResult(intent, VendorDeviceListDataTypeScanBarCode);
                } else {
                    vendorHelper.getListByBarcode(vendorCode, scanBarcodeVal);
                }
                break;
        }
    }

    /**
     * Maps each pending item to its maintain data in the same order, which lets the row delete
     * handler use one position for both lists.
     */
    private void pendingDataToShowData() {
        ArrayList<VendorMaintainDataItem> maintainDataItems = new ArrayList<>();

        for(VendorPendingItem pendingItem : pendingItems) {
            maintainDataItems.add(pendingItem.getMaintainDataItem());
        }
        
        dataItems = maintainDataItems;
    }

    /**
     * Sets the mode title and refreshes the list. Only one-time mode also fills the progress area;
     * in the other modes that area keeps its layout visibility.
     */
    private void showUI() {
        String title = "";
        Boolean showProgress = false;
        switch (dataType) {
            case VendorDeviceListDataTypePending:
                title = "暫存工單列表";
                break;

            case VendorDeviceListDataTypeOneTime:
                showProgress = true;
                title = "一般維修 - 待維修工單列表";
                break;

            case VendorDeviceListDataTypeFinishList:
                title = "結案工單列表";
                break;

            case VendorDeviceListDataTypeScanBarCode:
                title = "工單列表";
                break;
        }
        ((TextView)findViewById(R.id.titleTV)).setText(title);

        // Counts rows whose status is 維修完成. Example: 10 rows with 4 finished show 10 in total, 6
        // remaining and 40.00%.
        if (showProgress) {
            ((LinearLayout)findViewById(R.id.progressArea)).setVisibility(View.VISIBLE);
            TextView totalTV = (TextView) findViewById(R.id.totalTV);
            TextView remainTV = (TextView) findViewById(R.id.remainTV);
            TextView percentTV = (TextView) findViewById(R.id.percentTV);

            int finishCount = 0;
            for(VendorMaintainDataItem dataItem : dataItems) {
                if (dataItem.getStatus().equals("維修完成")) {
                    finishCount++;
                }
            }

            // The 100.0 factor makes the division floating point, so the ratio keeps its fraction
            // instead of truncating to a whole percent.
            double finishRat = 100.0 * finishCount / dataItems.size();

            totalTV.setText(String.format(Locale.TAIWAN,"原有 : %d筆", dataItems.size()));
            remainTV.setText(String.format(Locale.TAIWAN,"尚有 : %d筆", dataItems.size() - finishCount));
            percentTV.setText(String.format(Locale.TAIWAN, "完成率 : %.2f%%", finishRat));
        }

        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes any open dialog first, since the loading dialog from prepareData is still showing
        // when the scanner returns.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (requestCode == VendorDeviceListDataTypeScanBarCode) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    // A new dialog covers the barcode query and is closed in
                    // getMessageFromSubClass when the helper answers.
                    progressDialog = ProgressDialog.show(context, this.getString(R.string.vendor_dialog_title), "資料加載中，請悄候", true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancel(true);
                        }
                    });
                    progressDialog.setCanceledOnTouchOutside(false);

                    Barcode barcode = data.getParcelableExtra("Barcode");
                    Log.d(TAG, "Barcode read: " + barcode.displayValue);
                    // Stored so that later reloads and the status-change chain query the same
                    // barcode.
                    scanBarcodeVal = barcode.displayValue;
                    vendorHelper.getListByBarcode(vendorCode, scanBarcodeVal);
                }
                else {
                    cf.ShowAlertDialog("掃描", this.getString(R.string.barcode_failure), 0);
                    Log.d(TAG, "No barcode captured, intent data is null");
                }
            }
            else {
                // A non-success result code is turned into its status name and inserted into the
                // barcode_error message.
                cf.ShowAlertDialog("掃描", String.format(this.getString(R.string.barcode_error),
                        CommonStatusCodes.getStatusCodeString(resultCode)), 0);
            }
        }
        else if (requestCode == 5018) {
            // Result from VendorReportForm: the list reloads only when IsNeedReload is true, and a
            // null result intent counts as false.
            Boolean isNeedReload = false;
            if (data != null) {
                isNeedReload = data.getBooleanExtra(IsNeedReload, false);
            }

            if (isNeedReload) {
                prepareData();
            }
        }
        else {
            // Request codes other than the scanner and the report form are handled by the base
            // activity.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void getMessageFromSubClass(int callBackFrom) {
        // In barcode mode, starting a repair runs as a chain: updateStatus, then changeFormStatus,
        // then getListByBarcode. Each finish code starts the next step and returns early, so the
        // progress dialog stays open until the list arrives or a step fails.
        switch (callBackFrom){
            case VendorHelper.VendorHelperUpdateStatusFinish:
                // the progress dialog stays open while the follow-up request runs
                vendorHelper.changeFormStatus(vendorCode, updateStatusMaintainDataItem, "維修中");
                return;

            case VendorHelper.VendorHelperChangeFormStatusFinish:
                // Reloads the list for the stored barcode so the row shows its new status.
                vendorHelper.getListByBarcode(vendorCode, scanBarcodeVal);
                return;

            case VendorHelper.VendorHelperGetListByBarcodeFinish:
            case VendorHelper.VendorHelperGetOneTimeListFinish:
            case VendorHelper.VendorHelperGetFinishListFinish:
                // The list and views are updated inside runOnUiThread, so this code runs on the
                // main thread whatever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dataItems = vendorHelper.getDataItems();
                        showUI();
                    }
                });
                break;

            case VendorHelper.VendorHelper_Fail_NetworkError:
            case VendorHelper.VendorHelperGetListByBarcodeFail:
            case VendorHelper.VendorHelperGetOneTimeListFail:
            case VendorHelper.VendorHelperGetFinishListFail:
            case VendorHelper.VendorHelperUpdateStatusFail:
            case VendorHelper.VendorHelperChangeFormStatusFail:
                // Every network and step failure shares one message; only unknown errors and
                // missing data get their own text.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cf.ShowAlertDialog(getString(R.string.vendor_dialog_title), "抱歉，取得資料時發生錯誤，可能是網路問題，請檢查網路設定或是稍候再試。", 0);
                    }
                });
                break;

            case VendorHelper.VendorHelper_Fail_Unknown:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cf.ShowAlertDialog(getString(R.string.vendor_dialog_title), "抱歉，取得資料時發生錯誤。", 0);
                    }
                });
                break;

            case VendorHelper.VendorHelper_Fail_DataNotFound:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cf.ShowAlertDialog(getString(R.string.vendor_dialog_title), "目前本設備下沒有可維修的工單資訊", 0);
                    }
                });
                break;
        }

        // Reached by all codes except the two chain steps that return above, so the dialog closes
        // on any final result, including codes that match no case.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void getMessageFromSubClassByBundle(Bundle arg0) {

    }

    /**
     * Return button handler; it only closes this screen.
     */
    private View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    private void returnSelectPage() {
        this.finish();
    }

    /**
     * Used by every progress dialog's cancel listener: it dismisses the dialog and finishes the
     * activity.
     */
    protected void cancel(boolean result) {
        progressDialog.dismiss();
        returnSelectPage();
    }

    @Override
    protected void onResume() {
        // Checks the service on every return to the foreground, not only at creation.
        cf.checkService();
        super.onResume();
    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        Intent intent = new Intent();
        intent.setClass(this, MainMenu.class);
        startActivity(intent);
        if (cf != null)
            cf.setGoToNextPage(true);
        finish();
    }

    @Override
    protected void onPause() {
        // 1001 goes to the service only when the screen is left without in-app navigation, for
        // example when the scanner was not launched through prepareData.
        if (!cf.isGoToNextPage()) {
            cf.sendMessageToService(1001);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (!cf.isGoToNextPage()) {
            cf.sendMessageToService(1001);
        }
        super.onStop();
    }

    protected void onDestroy(){
        // The intent held by cf is stopped before the base class tears the activity down.
        cf.stopIntent();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                returnSelectPage();
                // After finishing, the key code is replaced, so the base class handles an ordinary
                // digit key instead of acting on back or home a second time.
                keyCode = KeyEvent.KEYCODE_0;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void callBackFunctionReturn() {
        // A return request from the base class closes this screen as well.
        super.callBackFunctionReturn();
        returnSelectPage();
    }

    /**
     * Reads dataItems directly, so it always shows the current contents of the field.
     */
    public class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataItems.size();
        }

        @Override
        public Object getItem(int position) {
            return dataItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are identified by the position tags on their buttons
            // instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so no listener or visibility carries over
            // from a recycled view.
            View view = getLayoutInflater().inflate(R.layout.vendor_device_list_item, parent, false);

            VendorMaintainDataItem dataItem = dataItems.get(position);

            TextView dateTV = (TextView) view.findViewById(R.id.dateTV);
            TextView noTV = (TextView) view.findViewById(R.id.noTV);
            TextView deptTV = (TextView) view.findViewById(R.id.deptTV);
            TextView nameTV = (TextView) view.findViewById(R.id.deviceNameTV);
            TextView statusTV = (TextView) view.findViewById(R.id.deviceStatusTV);
            TextView formStatusTV = (TextView) view.findViewById(R.id.statusTV);
            ImageButton editButton = (ImageButton) view.findViewById(R.id.editIB);
            ImageButton deleteButton = (ImageButton) view.findViewById(R.id.deleteIB);

            // The position is stored in the tag and read back in the click handler, so each
            // listener acts on its own row.
            deleteButton.setTag(position);
            if (dataType == VendorDeviceListDataTypePending) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int pos = (int)v.getTag();

                        // Uses pendingItems by position, which is valid because pending mode built
                        // dataItems from pendingItems in the same order.
                        VendorMaintainDataItem maintainDataItem = pendingItems.get(pos).getMaintainDataItem();

                        String msg = String.format("是否確定要刪除這筆資料？" +
                                "\n工單日期%s" +
                                "\n工單編號%s", maintainDataItem.getCreateOn(), maintainDataItem.getFormNo());

                        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        dialog.setTitle(VendorDeviceList.this.getString(R.string.vendor_dialog_title))
                                .setMessage(msg)
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        /*** 刪除照片 ***/
                                        ArrayList<String> photoList = pendingItems.get(pos).getReportFormItem().getPhotoList();
                                        // Photo files of the saved report form are deleted first;
                                        // files that are already gone are skipped.
                                        for(String photoPath : photoList) {
                                            File f = new File(photoPath);
                                            if (f.exists()) {
                                                f.delete();
                                            }
                                        }

                                        // The pending entry is removed and the store rewritten,
                                        // then the same index is removed from dataItems so both
                                        // lists stay aligned.
                                        pendingItems.remove(pos);
                                        VendorPendingItem.writeData(context, pendingItems);
                                        dataItems.remove(pos);
                                        listAdapter.notifyDataSetChanged();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show().setCanceledOnTouchOutside(false);
                    }
                });
            }
            else {
                deleteButton.setVisibility(View.GONE);
            }

            editButton.setTag(position);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    int pos = (int)v.getTag();
                    // The row is taken from dataItems at the tagged position, so later
                    // replacements of the field are seen.
                    final VendorMaintainDataItem maintainData = dataItems.get(pos);

                    // In barcode mode, editing means confirming "start repair", which begins the
                    // status chain handled in getMessageFromSubClass.
                    if (dataType == VendorDeviceListDataTypeScanBarCode) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        dialog.setTitle(VendorDeviceList.this.getString(R.string.vendor_dialog_title))
                                .setMessage("開始維修？")
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        progressDialog = ProgressDialog.show(context, VendorDeviceList.this.getString(R.string.vendor_dialog_title), "資料處理中，請稍後", true, true, new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                cancel(true);
                                            }
                                        });
                                        progressDialog.setCanceledOnTouchOutside(false);

                                        // Kept for the UpdateStatusFinish callback, which passes
                                        // it to changeFormStatus.
                                        updateStatusMaintainDataItem = maintainData;
                                        vendorHelper.updateStatus(maintainData, "維修中");
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show().setCanceledOnTouchOutside(false);
                    }
                    else {

                        // A new form carries only the form number and object id. If a pending item
                        // has the same form number, its saved form replaces it, so earlier
                        // unsubmitted input is restored.
                        VendorReportFormItem reportFormItem = new VendorReportFormItem();
                        reportFormItem.setFormNo(maintainData.getFormNo());
                        reportFormItem.setObjid(maintainData.getObjid());
                        for(VendorPendingItem pendingItem : pendingItems) {
                            if (pendingItem.getReportFormItem().getFormNo().equals(reportFormItem.getFormNo())) {
                                reportFormItem = pendingItem.getReportFormItem();
                                break;
                            }
                        }

                        intent.putExtra("Vendor Code", vendorCode);
                        intent.putExtra("Maintain Data", maintainData);
                        intent.putExtra("Report Form Data", reportFormItem);
                        intent.setClass(context, VendorReportForm.class);
                        // Request code 5018 routes the result to the reload check in
                        // onActivityResult.
                        startActivityForResult(intent, 5018);
                    }
                }
            });

            // Only orders that are submitted, under repair or repaired get the editable icon and
            // the edit button.
            if (dataItem.getStatus().equals("已送件") ||
                    dataItem.getStatus().equals("維修中") ||
                    dataItem.getStatus().equals("維修完成")) {
                formStatusTV.setBackgroundResource(R.mipmap.vendorscan03);
                editButton.setVisibility(View.VISIBLE);
            }
            else {
                formStatusTV.setBackgroundResource(R.mipmap.vendorsearch0202);
                // INVISIBLE keeps the button's space, so rows stay aligned whether or not editing
                // is allowed.
                editButton.setVisibility(View.INVISIBLE);
            }

            dateTV.setText("工單日期 : " + dataItem.getCreateOn());
            noTV.setText("工單編號 : " + dataItem.getFormNo());
            deptTV.setText("送單部門 : " + dataItem.getDepartment());
            nameTV.setText("設備名稱 : " + dataItem.getDeviceName());
            statusTV.setText("設備狀況 : " + dataItem.getServiceOther());
            formStatusTV.setText("工單狀態 : " + dataItem.getStatus());

            return view;
        }
    }
}
