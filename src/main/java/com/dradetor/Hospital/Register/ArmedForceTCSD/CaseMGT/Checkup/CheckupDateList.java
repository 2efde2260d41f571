/*
 * Lists the checkup dates handed in by the calling screen and, when one is tapped, shows that
 * date's report in a second list on the same page. Only one of the two ListViews is visible at a
 * time. switchToView swaps them and records the visible one in nowView, which the return button
 * reads to step back from the report to the dates. A tapped date is first looked up in stored
 * report data. Only if that is missing does the page ask the service for it, and then it waits for
 * callBackFunction to reopen the stored data.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.CaseMGT.Checkup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.CheckupDataItem;
import com.dradetor.mobile.register.common.libary.data.CheckupDateInfo;
import com.dradetor.mobile.register.common.libary.data.CheckupReportData;

import java.util.ArrayList;

/**
 * Checkup dates of the verified user (from CaseMGTFuncList); the chosen date's report is fetched
 * by the service (10004) and shown by group, abnormal values in red.
 */
public class CheckupDateList extends CommonFunctionCallBackActivity {
    /**
     * The activity itself, kept as a field so the anonymous listeners can pass it to dialogs and
     * to CheckupReportData.
     */
    final Context context = this;
    private ArrayList<CheckupDateInfo> dateList;
    /**
     * Date whose report was last requested. callBackFunction reads it to reopen the same report
     * once the service answers, so it must be set before message 10004 is sent.
     */
    private CheckupDateInfo nowDate;
    /**
     * Rows shown by ReportAdapter. showReport refills this list in place, so the adapter keeps
     * reading the same list object.
     */
    private ArrayList<CheckupDataItem> reportItems=new ArrayList<>();
    /**
     * Index 0 is the date list and index 1 the report list; switchToView relies on exactly these
     * two entries.
     */
    private ListView[] subViews;
    private int nowView;
    private ReportAdapter reportAdapter;
    private CommonFunction cf;
    /**
     * Progress dialog of the pending report request. It stays null until the first request, and
     * each callback checks that it is still showing before dismissing it.
     */
    public ProgressDialog statusShower=null;
    @Override
    protected void onResume() {
        // cf is created in onCreate, which runs before the first onResume, so it is not null here.
        cf.checkService();
        super.onResume();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cf=new CommonFunction(this.getClass().getSimpleName(),this,true,5010,1100);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.checkupdatelist);
        int [] topRes=new int[]{
                R.mipmap.insidepages020000
                ,R.mipmap.insidepages020001
        };
        RelativeLayout top=(RelativeLayout)findViewById(R.id.top);
        // getSelectZone() must return 0 or 1 here; any other value throws
        // ArrayIndexOutOfBoundsException from topRes.
        top.setBackgroundResource(topRes[ApplicationShare.getCommonList().getSelectZone()]);
        ImageButton ret=(ImageButton) findViewById(R.id.ret);
        ret.setOnClickListener(returnToLastPage);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
        // The extra must be present, because the loop below iterates it at once. dateClick later
        // indexes dateList by list position, so both lists must keep the same order.
        dateList=getIntent().getParcelableArrayListExtra("the data that return from sever");
        ArrayList<String> dates=new ArrayList<>();
        for(CheckupDateInfo item:dateList){
            dates.add(item.getErg_CheckinDate());
        }
        subViews=new ListView[]{(ListView)findViewById(R.id.dateList),(ListView)findViewById(R.id.reportList)};
        // The date list shows only the date strings, position for position with dateList.
        subViews[0].setAdapter(new ArrayAdapter<>(this,R.layout.checkupdatelist_item,R.id.nameTV,dates));
        subViews[0].setOnItemClickListener(dateClick);
        reportAdapter=new ReportAdapter();
        subViews[1].setAdapter(reportAdapter);
        // The page starts on the date list with the report list hidden.
        switchToView(0);
    }
    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        Intent intent=new Intent();
        intent.setClass(this,MainMenu.class);
        startActivity(intent);
        // Marking the move to the next page before finish keeps onPause and onStop from sending
        // message 1001 on the way to MainMenu.
        if(cf!=null){
            cf.setGoToNextPage(true);
        }
        this.finish();
    }
    private void returnSelectPage() {
        finish();
    }
    @Override
    protected void onPause() {
        // Message 1001 is sent on both pause and stop unless cf has been told that a next page is
        // opening.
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
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            // The base class receives KEYCODE_0 instead of the back or home code, so only
            // returnSelectPage acts on that key.
            keyCode=KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void callBackFunctionReturn() {
        super.callBackFunctionReturn();
        returnSelectPage();
    }
    private View.OnClickListener returnToLastPage=new View.OnClickListener(){
        @Override
        public void onClick(View view){
            // From the report list the button goes back to the dates; from the date list it leaves
            // the page.
            if(nowView==1){
                switchToView(0);
            }else{
                returnSelectPage();
            }
        }
    };
    private AdapterView.OnItemClickListener dateClick=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            nowDate=dateList.get(position);
            CheckupReportData report=new CheckupReportData(context,nowDate.getErg_Exmcode(),nowDate.getErg_CheckinDate());
            // A report already stored for this code and date is shown at once, without asking the
            // service.
            if(report.isAvailable()&&report.isDataAvailable()){
                showReport(report);
                return;
            }
            // The two true arguments make the dialog indeterminate and cancellable; the next line
            // stops outside touches from cancelling it.
            statusShower=ProgressDialog.show(context,"資料讀取中","正在讀取您的檢驗報告，請稍候",true,true);
            statusShower.setCanceledOnTouchOutside(false);
            Bundle fBundle=new Bundle();
            fBundle.putInt("Intent.Flag",10004);
            fBundle.putString("ldb emdno",nowDate.getErg_Exmcode());
            fBundle.putString("ldb repdate",nowDate.getErg_CheckinDate());
            cf.sendMessageToService(fBundle);
        }
    };
    @Override
    public void callBackFunction(Bundle myBundle) {
        super.callBackFunction(myBundle);
        // Flags other than 100041 and 10000 get no handling here beyond the base class call.
        switch (myBundle.getInt("Intent.Flag")){
            case 100041: // report saved by the service
                if(statusShower!=null&&statusShower.isShowing())statusShower.dismiss();
                // The report is read back from storage rather than from the bundle, using the code
                // and date held in nowDate.
                CheckupReportData report=new CheckupReportData(context,nowDate.getErg_Exmcode(),nowDate.getErg_CheckinDate());
                if(report.isDataAvailable()){
                    showReport(report);
                }else{
                    // The alert names the requested date so the user sees which report came back
                    // empty.
                    cf.ShowAlertDialog("讀取回覆",String.format("查無%s的體檢報告資料。",nowDate.getErg_CheckinDate()),0);
                }
                break;
            case 10000: // error message from server
                if(statusShower!=null&&statusShower.isShowing())statusShower.dismiss();
                cf.ShowAlertDialog("資料錯誤",myBundle.getString("message from dbserver"),0);
                break;
        }
    }
    @Override
    public void callBackFunction(int intentFlag) {
        super.callBackFunction(intentFlag);
        switch (intentFlag){
            // Both failure flags share one alert.
            case 100042:
            case 100043:
                if(statusShower!=null&&statusShower.isShowing())statusShower.dismiss();
                cf.ShowAlertDialog("讀取錯誤","目前無法讀取體檢報告，請稍候再試。",0);
                break;
        }
    }
    private void showReport(CheckupReportData report){
        reportItems.clear();
        // Groups are keyed "1" to "6" and appended in that order; a missing group is skipped, and
        // any other key is never shown. For example, group "1" with 3 items and group "3" with 2
        // give 5 rows, with group 1's rows first.
        for(int i=1;i<=6;i++){
            ArrayList<CheckupDataItem> group=report.getDataByGroup().get(String.valueOf(i));
            if(group!=null)reportItems.addAll(group);
        }
        reportAdapter.notifyDataSetChanged();
        switchToView(1);
    }
    private void switchToView(int view){
        nowView=view;
        // view must be 0 or 1, since 1-view picks the other list to hide.
        subViews[1-view].setVisibility(View.GONE);
        subViews[view].setVisibility(View.VISIBLE);
    }
    /** One row per report column (name, value); the empty item between records gives an empty row. */
    public class ReportAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return reportItems.size();
        }
        @Override
        public Object getItem(int i) {
            return reportItems.get(i);
        }
        @Override
        public long getItemId(int i) {
            return 0;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused as is; both text views are rewritten below, so no old text
            // remains.
            if(view==null)view=getLayoutInflater().inflate(R.layout.checkupdatelist_item,viewGroup,false);
            CheckupDataItem item=reportItems.get(i);
            ((TextView)view.findViewById(R.id.nameTV)).setText(item.getName());
            TextView value=(TextView)view.findViewById(R.id.valueTV);
            value.setText(item.getValue());
            // The colour is set on every call, not only for abnormal rows, because a recycled row
            // may still be red from an earlier item.
            value.setTextColor(item.getIndex()==999?Color.RED:Color.BLACK);
            return view;
        }
    }
}
