/*
 * Shows a searchable list of drugs read from a comma-separated text file in the app's private
 * files directory, and opens a detail screen for the tapped drug. onCreate builds the screen and
 * calls reloadData, which parses each file line into drugsList and nowShowList and then calls
 * showData to sort the entries and bind the ListView. Typing in the name field runs the text
 * watcher, which refills nowShowList with matches and calls showData again. The showTitle flag is
 * shared by the click listener, showData and the adapter. When it is true, row 0 is a description
 * and the other rows map to drugsList shifted by one; when it is false, rows map straight to
 * nowShowList.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.DrugsItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class DrugsList extends CommonFunctionCallBackActivity {

    /**
     * Every parsed record, sorted by English name; backs the rows while showTitle is true.
     */
    private ArrayList<DrugsItem> drugsList;
    /**
     * Records matching the current search; backs the rows while showTitle is false.
     */
    private ArrayList<DrugsItem> nowShowList;
    private CommonFunction cf;
    private CheckDrugsNameTextWathcer checkDrugsNameTextWathcer;
    private ProgressDialog progressDialog;
    private ListView base;
    final Context context = this;
    /**
     * True while the search box is empty; selects which list and row offset the click listener and
     * getView use.
     */
    private boolean showTitle;

    private MyCustomAdapter listBaseAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Created first because the logging start, the service checks, the lifecycle methods and
        // the click listener all go through it.
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2030, 1100);
        
        // Must run before setContentView; the platform rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.drugslist);

        int BackgroundArray[] = {R.mipmap.insidepages020000,R.mipmap.insidepages020001};
        RelativeLayout topMenu = (RelativeLayout) findViewById(R.id.top);
        // getSelectZone must return 0 or 1, the two indexes of BackgroundArray; any other value
        // throws.
        topMenu.setBackgroundResource(BackgroundArray[ApplicationShare.getCommonList().getSelectZone()]);

        drugsList = new ArrayList<DrugsItem>();
        nowShowList = new ArrayList<DrugsItem>();
        
        ImageButton b = (ImageButton) findViewById(R.id.ret);
        b.setOnClickListener(returnToLastPage);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
        
        // The dialog is indeterminate and cancelable, and cancelling it closes this screen.
        // reloadData runs on the UI thread below and dismisses it in showData.
        progressDialog = ProgressDialog.show(context, "", "藥品資訊載入中...",true,true,new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);
        showTitle = true;
        base = (ListView) findViewById(R.id.base);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent , View v , int position , long id) {
                // Cleared before leaving for the detail screen, so onStop does not send its extra
                // service message.
                cf.setGoToNextPage(false);
                
                Intent intent = new Intent();
                
                DrugsItem item;
                if(showTitle)
                {
                    // row 0 is the description text, drugs start at row 1
                    if(position < 1 ) return;
                    // In title mode row n is drugsList entry n-1, so row 3 opens the third drug.
                    item = drugsList.get(position-1);
                }
                else
                {
                    item = nowShowList.get(position);
                }
                
                cf.nslog(item.toString());
                
                intent.setClass(DrugsList.this, DrugsDetail.class);
                // The item goes into an Intent extra, so DrugsItem must be Serializable or
                // Parcelable.
                intent.putExtra("new drugs list", item);
                startActivityForResult(intent, 2030);
            }
        });

        checkDrugsNameTextWathcer = new CheckDrugsNameTextWathcer();
        EditText textField = (EditText) findViewById(R.id.drugsName);
        textField.addTextChangedListener(checkDrugsNameTextWathcer);
        textField.setContentDescription("");

        reloadData();
    }
    
    /**
     * The flag is ignored; the method dismisses the dialog and finishes the activity.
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
        // Sent on every pause, wherever the user is going.
        cf.sendMessageToService(1001);
        super.onPause();
    } //onPause

    @Override
    protected void onStop() {
        // A second 1001 message is sent only while the flag is set; a drug tap clears it before
        // the detail screen opens.
        if (cf.isGoToNextPage()) {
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
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://back鍵
            case KeyEvent.KEYCODE_HOME://HOME鍵

                returnSelectPage();
                // Back and Home finish the screen first. A different key code is then passed up so
                // the superclass does not run its own back handling as well.
                keyCode = KeyEvent.KEYCODE_0;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void callBackFunctionReturn() {
        super.callBackFunctionReturn();

        returnSelectPage();
    }

    public void reloadData(){
        // The file is read from the app's private files directory. If it is missing, the builder
        // stays empty, the split yields one empty line with a single field, and both lists end up
        // empty.
        String filePath = getFilesDir()+"/drugs/drugs.txt";
        File f = new File(filePath);


        StringBuilder builder = new StringBuilder();
        if( f.exists()){

            try{
                BufferedReader reader = new BufferedReader(new FileReader(f));
                String line = null;
                while((line = reader.readLine()) != null){
                    builder.append(line);
                    builder.append('\n');
                }

                reader.close();
            }
            catch(IOException e){

            }
        }

        // nowShowList is not cleared here, so this method expects it to be empty on entry, as it
        // is when onCreate calls it.
        drugsList.clear();
        String lines[] = builder.toString().split("\n");
        for(String line : lines)
        {
            // Comma-separated record; trailing empty fields are kept. Lines with 12 or fewer fields
            // are skipped. Fields 0 to 12 are read directly, and fields 13 to 17 only when present.
            // A comma inside a value shifts every later field.
            String s[] = line.split(",", -1);
            if( s.length > 12){
                DrugsItem item = new DrugsItem();

                // A field holding the literal text null leaves that property unset.
                if(!s[0].equals("null"))
                    item.setDA_EGNAME(s[0]);

                if(!s[1].equals("null"))
                    item.setDA_CHNAME(s[1]);

                // The search key is built from the raw fields, even when they read null. For
                // example, Aspirin plus its Chinese name gives aspirin:<chinese name>, and a typed
                // asp then matches by substring.
                item.setIndexName(s[0].toLowerCase() +":"+ s[1].toLowerCase());

                if(!s[2].equals("null"))
                    item.setFactorName(s[2]);

                if(!s[3].equals("null"))
                    item.setTimes(s[3]);

                if(!s[4].equals("null"))
                    item.setDA_CNAME(s[4]);

                // Unlike the fields around it, the image field is stored even when it reads null.
                item.setImageName(s[5]);

                if(!s[6].equals("null"))
                    item.setCef_no(s[6]);

                if(!s[7].equals("null"))
                    item.setSharp_no(s[7]);

                if(!s[8].equals("null"))
                    item.setTag(s[8]);

                if(!s[9].equals("null"))
                    item.setUse_to(s[9]);

                if(!s[10].equals("null"))
                    item.setSideEffect(s[10]);

                if(!s[11].equals("null"))
                    item.setAttitent(s[11]);

                if(!s[12].equals("null"))
                    item.setMedType(s[12]);

                // Optional trailing fields are stored as they are, with no check for the text
                // null.
                if(s.length > 13)
                    item.setStatusType(s[13]);

                if(s.length > 14)
                    item.setComponent_content(s[14]);

                if(s.length > 15)
                    item.setColor(s[15]);

                if(s.length > 16)
                    item.setContraindication(s[16]);

                if(s.length > 17)
                    item.setGrade(s[17]);

                drugsList.add(item);
                nowShowList.add(item);
            }
        }

        // Orders records by English name; the comparator only reduces compareTo to -1, 0 or 1.
        // Collections.sort is stable, so equal names keep their file order.
        Collections.sort(drugsList , new Comparator<DrugsItem>() {

            @Override
            public int compare(DrugsItem lhs , DrugsItem rhs) {

                if (lhs.getDA_EGNAME().compareTo(rhs.getDA_EGNAME()) > 0) { return 1; }

                if (lhs.getDA_EGNAME().compareTo(rhs.getDA_EGNAME()) < 0) { return -1; }

                return 0;
            }

        });

        showData();
    }


    public void showData(){
        // reloadData fills nowShowList in file order, so it is sorted here before display. Search
        // results come from the already sorted drugsList and are unchanged by this sort.
        Collections.sort(nowShowList , new Comparator<DrugsItem>() {

            @Override
            public int compare(DrugsItem lhs , DrugsItem rhs) {

                if (lhs.getDA_EGNAME().compareTo(rhs.getDA_EGNAME()) > 0) { return 1; }

                if (lhs.getDA_EGNAME().compareTo(rhs.getDA_EGNAME()) < 0) { return -1; }

                return 0;
            }

        });
        // The array holds only nulls. It fixes the row count, and getView reads the real items
        // from the two lists by position. In title mode the count is drugsList.size()+1 for the
        // description row, so 40 drugs give 41 rows.
        String[] list = new String[nowShowList.size()];
        //add the first string!!

        if(showTitle) list = new String[drugsList.size()+1];
        listBaseAdapter = new MyCustomAdapter(this, R.layout.commonimageitem, list);
        base.setAdapter(listBaseAdapter);

        // Dismisses whichever dialog is current, either the loading one from onCreate or the
        // search one from the text watcher.
        if(progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Runs a search after every edit of the name field, synchronously on the UI thread.
     */
    private class CheckDrugsNameTextWathcer implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            cf.nslog(s.toString());

            progressDialog = ProgressDialog.show(context, "", "藥品資訊搜尋中...",true,true,new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            // Back cannot cancel the search dialog; showData dismisses it before afterTextChanged
            // returns.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            nowShowList.clear();
            // Lower-cased so the match ignores case against the lower-cased indexName.
            String str = s.toString().toLowerCase(Locale.getDefault());
            // Empty text returns to title mode, which shows all of drugsList, so nowShowList stays
            // empty.
            if(str.length() == 0)
            {
                showTitle = true;
            }
            else
            {
                for(DrugsItem item:drugsList)
                {
                    // Substring match on the English or Chinese name. Because the key joins them
                    // with a colon, a query that spans the colon can match too.
                    if(item.getIndexName().indexOf(str)>-1)nowShowList.add(item);
                }
                showTitle= false;
            }


            showData();
        }

        @Override
        public void beforeTextChanged(CharSequence s , int start , int count , int after) {}

        @Override
        public void onTextChanged(CharSequence s , int start , int before , int count) {}
    }



    /**
     * Builds every row by position and inflates a new view on each call, without reusing the
     * recycled view.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView( final int position , View view , final ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            if(showTitle)
            {
                if(position==0)
                {
                    // In title mode, row 0 is a padded description text block built in code rather
                    // than from a layout.
                    LinearLayout l = new LinearLayout(parent.getContext());
                    l.setOrientation(LinearLayout.VERTICAL);
                    l.setPadding(16, 16, 16, 16);
                    l.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

                    TextView t= new TextView(parent.getContext());
                    t.setText("範例綜合醫療中心的藥品資料庫和外觀辨識系統旨在方便醫療人員查詢本院常備藥品的詳細資訊，包括成分、適應症、副作用等，以支持正確用藥和安全治療。使用者需知資料僅供參考，如有疑問或錯誤，請聯絡醫院進行溝通或諮詢醫療專業人員。");
                    t.setLayoutParams(new LinearLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT,ListView.LayoutParams.WRAP_CONTENT));
                    l.addView(t);
                    return l;
                }
                else
                {
                    view = inflater.inflate(R.layout.drugslistitem, parent, false);
                    DrugsItem item = drugsList.get(position-1);

                    TextView t = (TextView) view.findViewById(R.id.drugsString);
                    // The row text is the English name, a slash, then DA_CNAME.
                    String s=item.getDA_EGNAME()+"/"+item.getDA_CNAME();
                    t.setText(s);
                }

                return view;
            }
            else
            {
                view = inflater.inflate(R.layout.drugslistitem, parent, false);
                // In filtered mode, row n is nowShowList entry n with no offset.
                DrugsItem item = nowShowList.get(position);

                TextView t = (TextView) view.findViewById(R.id.drugsString);
                String s=item.getDA_EGNAME()+"/"+item.getDA_CNAME();
                t.setText(s);
            }

            return view;
        }

    }


}
