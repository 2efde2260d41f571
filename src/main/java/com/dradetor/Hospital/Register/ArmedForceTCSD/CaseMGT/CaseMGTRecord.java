/*
 * Builds a daily health-record form for one diary entry, restores the choices already stored for
 * it, and saves the edited choices. genRecordUI creates a title and a row of buttons for each
 * format item in the shared memo settings; each button gets a numeric view tag made of a group
 * base plus its position, and recordTagGroup lists those tags per group. setCheckBox then selects
 * the stored values by looking buttons up by tag. The confirm button reads the selected buttons
 * back into a memo item and hands the record to the helper, whose outcome arrives in
 * getMessageFromSubClass. Button images missing from local storage are downloaded on a background
 * thread and applied on the UI thread.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.CaseMGT;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.CaseMGTRecordDataItem;
import com.dradetor.mobile.register.common.libary.data.CaseMGTRecordDataMemoItem;
import com.dradetor.mobile.register.common.libary.data.CaseMGTRecordFormatImgItem;
import com.dradetor.mobile.register.common.libary.data.CaseMGTRecordFormatItem;
import com.dradetor.mobile.register.common.libary.subfunction.CaseMGTRecordHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the helper callback so the save result and failures come back through
 * getMessageFromSubClass and the CommonFunction dialog callbacks.
 */
public class CaseMGTRecord extends CommonFunctionCallBackActivity implements GetInternetDataCallBack{

    private final static String TAG = "CaseMGTRecord";
    private CommonFunction cf;
    private ApplicationShare share;
    /**
     * Alias of this activity, used from the anonymous listeners and from the download thread's
     * UI-thread runnable.
     */
    final Context context = this;
    private CaseMGTRecordDataItem mRecordDataItem;
    private CaseMGTRecordHelper recordHelper;
    /**
     * Stays null until the confirm button is first tapped; getMessageFromSubClass dismisses it
     * when the save result arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * Maps each group base tag as a decimal string, such as "2000", to the view tags of that
     * group's buttons, such as 2000, 2001 and 2002. genRecordUI fills it; the confirm handler and
     * image-button clicks read it.
     */
    private HashMap<String,ArrayList<Integer>> recordTagGroup = new HashMap<String,ArrayList<Integer>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.casemgt_record);

        // The selected zone indexes this two-entry array, so it must be 0 or 1.
        int[] array = {R.mipmap.insidepages020000,R.mipmap.insidepages020001};
        RelativeLayout top = (RelativeLayout)findViewById(R.id.top);
        top.setBackgroundResource(array[ApplicationShare.getCommonList().getSelectZone()]);

        cf = new CommonFunction(this.getClass().getSimpleName(),this,true,5007,1100);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
        share = (ApplicationShare) this.getApplication();
        recordHelper = new CaseMGTRecordHelper(this);
        Intent intent = this.getIntent();
        // The starting intent must carry this bundle with a parcelable record; otherwise the lines
        // below fail on null.
        Bundle bundle = intent.getBundleExtra(this.getString(R.string.casemgt_record_list_bundle));
        mRecordDataItem = bundle.getParcelable(this.getString(R.string.casemgt_record_list_data));

        TextView title = (TextView)findViewById(R.id.dateTitle);
        title.setText(mRecordDataItem.getDiaryDateCH());

        ImageButton returnLastPageBtn = (ImageButton)this.findViewById(R.id.ret);
        returnLastPageBtn.setOnClickListener(returnToLastPage);

        ImageButton confimBtn = (ImageButton)findViewById(R.id.recordDataIB);
        // Collects the chosen values from every button group and saves them; the dialog stays up
        // until getMessageFromSubClass dismisses it.
        confimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog = ProgressDialog.show(context,"自我健康管理","資料處理中，請稍後",true);
                progressDialog.setCanceledOnTouchOutside(false);
                CaseMGTRecordDataMemoItem memoItem = new CaseMGTRecordDataMemoItem();
                ArrayList<CaseMGTRecordFormatItem> formatItems = share.getMemoItem().getRecordFormatItems();
                // HashMap keys have no fixed order, but each group writes to a different memo
                // field, so the visiting order only affects which group is read first.
                for (String key: recordTagGroup.keySet()){
                    // Turns the group base back into a list position, for example "3000" gives
                    // 3000 / 1000 - 1 = 2. This relies on the format item at position 2 being the
                    // one whose getIndex of 2 built that base.
                    int index = Integer.valueOf(key)/1000 -1;
                    for (int tag: recordTagGroup.get(key)){
                        // Every tag in the group was set on a button in genRecordUI, so the lookup
                        // finds one.
                        ImageButton button = (ImageButton) ((LinearLayout)findViewById(R.id.recordArea)).findViewWithTag(tag);
                        if (button.isSelected()){
                            CaseMGTRecordFormatItem formatItem = formatItems.get(index);
                            String type = formatItem.getField_name();
                            CaseMGTRecordFormatImgItem imgItem = new CaseMGTRecordFormatImgItem();

                            String labelName = "";
                            // Position inside the group, for example tag 3002 under key "3000"
                            // gives 2.
                            int itemIndex = tag - Integer.valueOf(key);
                            // If no image item has this index, imgItem stays the new empty item
                            // created above.
                            if (formatItem.getType() == 0){//圖示提取imgItem
                                for (CaseMGTRecordFormatImgItem imgItem1 : formatItem.getImgItems()){
                                    if(imgItem1.getIndex() == itemIndex){
                                        imgItem = imgItem1;
                                        break;
                                    }
                                }
                            }else if (formatItem.getType() == 1){//文字提取list
                                labelName = formatItem.getTextList().get(itemIndex);
                            }
                            // Image fields keep a single picture value, because the image buttons
                            // allow one selection per group. Text fields add every selected label
                            // to a list.
                            if (type.equals("traininglevel")){//設定鍛煉的強度
                                memoItem.setTraininglevel(imgItem.getPicValue());
                            }else if(type.equals("mood")){//設定鍛煉後的心情
                                memoItem.setMood(imgItem.getPicValue());
                            }else if(type.equals("chemotherapy")){//設定化療日
                                ArrayList<String> chemotherapy = memoItem.getChemotherapy();
                                chemotherapy.add(labelName);
                                memoItem.setChemotherapy(chemotherapy);
                            }else if (type.equals("sideeffect")){//設定化療副作用
                                ArrayList<String> sideeffect = memoItem.getSideeffect();
                                sideeffect.add(labelName);
                                memoItem.setSideeffect(sideeffect);
                            }
                        }
                    }
                }
                // The memo is replaced as a whole by the values read from the screen. insertData
                // reports back through getMessageFromSubClass.
                mRecordDataItem.setMemo(memoItem);
                recordHelper.insertData(mRecordDataItem);//儲存更改
            }
        });
        // setCheckBox must run after genRecordUI, because it finds the buttons by the tags
        // genRecordUI assigns.
        genRecordUI();
        setCheckBox();
    }

    /**
     * Selects the buttons that match a stored memo and does nothing for a record without one. An
     * image group selects only the first image whose picture value equals the stored value. A text
     * group selects every stored label found in its text list.
     */
    private void setCheckBox(){
        if (mRecordDataItem.getMemo()!=null){
            CaseMGTRecordDataMemoItem memoItem = mRecordDataItem.getMemo();
            String trainingLevel = memoItem.getTraininglevel();
            String mood = memoItem.getMood();
            ArrayList<CaseMGTRecordFormatItem> formatItems = share.getMemoItem().getRecordFormatItems();
            LinearLayout recordArea = (LinearLayout)findViewById(R.id.recordArea);
            for (CaseMGTRecordFormatItem formatItem : formatItems){
                // Same base-tag rule as genRecordUI: format index 1 gives 2000, and its third
                // image, index 2, is tag 2002.
                int tag = (formatItem.getIndex() + 1) * 1000;
                String type = formatItem.getField_name();
                if (formatItem.getType() == 0){
                    // Any image field other than "mood" is compared with the stored training
                    // level.
                    String value = trainingLevel;
                    if (type.equals("mood"))value = mood;
                    for (CaseMGTRecordFormatImgItem imgItem : formatItem.getImgItems()) {
                        if (imgItem.getPicValue() != null){
                            if (imgItem.getPicValue().equals(value)){
                                ImageButton btn = (ImageButton) recordArea.findViewWithTag(tag + imgItem.getIndex());
                                btn.setSelected(true);
                                break;
                            }
                        }
                    }
                }else{
                    // Any text field other than "sideeffect" is matched against the chemotherapy
                    // labels.
                    ArrayList<String> storedLabels = memoItem.getChemotherapy();
                    if (type.equals("sideeffect")) storedLabels = memoItem.getSideeffect();
                    for (String s: storedLabels){
                        // A stored label that is no longer in the text list gives -1 and is
                        // skipped.
                        int itemIndex = formatItem.getTextList().indexOf(s);
                        if (itemIndex != -1){
                            ImageButton btn = (ImageButton)recordArea.findViewWithTag(itemIndex + tag);
                            btn.setSelected(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the two images from storage, scales them and combines them into a state drawable.
     * Returns null if either file is missing or cannot be decoded, so callers leave the background
     * unchanged.
     */
    private Drawable genDrawable(String normalPath,String selectPath){
        final BitmapDrawable picDrawable = (BitmapDrawable)context.getResources().getDrawable(R.mipmap.record01);
        // Scale factor from the width of the record01 resource against 640 pixels. For example, a
        // 960-pixel resource gives 1.5, so a 100x80 image becomes 150x120.
        double times = picDrawable.getIntrinsicWidth() / 640.0;
        Bitmap normalBitmap = decodeFile(normalPath);
        Bitmap selectBitmap = decodeFile(selectPath);
        if (normalBitmap !=null && selectBitmap != null){
            Bitmap newNormalBitmap = Bitmap.createScaledBitmap(normalBitmap, (int)(normalBitmap.getWidth() * times), (int)(normalBitmap.getHeight() * times), false);
            Bitmap newSelectBitmap = Bitmap.createScaledBitmap(selectBitmap, (int)(selectBitmap.getWidth() * times), (int)(selectBitmap.getHeight() * times), false);
            Drawable normalDrawable = new BitmapDrawable(getResources(), newNormalBitmap);
            Drawable selectDrawable = new BitmapDrawable(getResources(), newSelectBitmap);
            StateListDrawable stateListDrawable = new StateListDrawable();
            // The normal image shows only when the button is neither focused, selected nor
            // pressed. The select image shows when exactly one of those three states is on.
            stateListDrawable.addState(new int[]{-android.R.attr.state_focused,-android.R.attr.state_selected,-android.R.attr.state_pressed}, normalDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused,-android.R.attr.state_selected,-android.R.attr.state_pressed}, selectDrawable);
            stateListDrawable.addState(new int[]{-android.R.attr.state_focused,android.R.attr.state_selected,-android.R.attr.state_pressed}, selectDrawable);
            stateListDrawable.addState(new int[]{-android.R.attr.state_focused,-android.R.attr.state_selected,android.R.attr.state_pressed}, selectDrawable);
            return stateListDrawable;
        }
        return null;
    }

    /**
     * Appends, for each format item in list order, a white title and then its buttons to
     * recordArea. It also records every button's tag in recordTagGroup.
     */
    private void genRecordUI(){
        float density = context.getResources().getDisplayMetrics().density;
        ArrayList<CaseMGTRecordFormatItem> items = share.getMemoItem().getRecordFormatItems();
        for (CaseMGTRecordFormatItem item: items){
            final LinearLayout recordArea = (LinearLayout)findViewById(R.id.recordArea);
            // Group base tags are multiples of 1000, so item indexes within a group must stay
            // below 1000 to keep groups apart. Format index 0 gives 1000.
            int tag = (item.getIndex() + 1) * 1000;
            String tagKey = String.valueOf(tag);
            ArrayList<Integer> tagGroup = recordTagGroup.get(tagKey);//某一組的tagItem
            if (tagGroup == null)tagGroup = new ArrayList<Integer>();
            //標題
            TextView titleView = new TextView(context);
            LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleParam.setMargins(0,(int)(15 * density),0,0);
            titleView.setLayoutParams(titleParam);
            titleView.setGravity(Gravity.CENTER);
            titleView.setBackgroundResource(R.mipmap.record0401);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(20);
            titleView.setText(item.getTitle());

            recordArea.addView(titleView);

            //按鈕列表
            LinearLayout linearLayout = new LinearLayout(context);
            if (item.getType() == 0){//類型是圖片
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams linearLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(linearLP);
                for (final CaseMGTRecordFormatImgItem imgItem : item.getImgItems()){
                    // Button images are read from the "bc" folder under the app's files directory.
                    String normalPath = context.getFilesDir()+"/bc/"+ imgItem.getImage_normal();
                    String selectPath = context.getFilesDir()+"/bc/"+ imgItem.getImage_select();
                    final File fileNormal = new File(normalPath);
                    final File fileSelect = new File(selectPath);
                    // Null here when either image is not stored yet; the download below sets the
                    // background later.
                    Drawable newDrawable = genDrawable(normalPath,selectPath);

                    final ImageButton imgBtn = new ImageButton(this);
                    // The download runs off the main thread because it uses a blocking HTTP
                    // connection. Each missing file gets its own request.
                    if (!fileNormal.exists() || !fileSelect.exists()){
                        Thread th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG,"DOWNLOAD FILE");
                                if (!fileNormal.exists()){//原始圖片遺失直接連網下載
                                    String url = "https://storage.example/assets/bc/";
                                    // Both file names are passed so that either download can
                                    // rebuild the full two-state drawable once both files exist.
                                    downloadFile(url, imgItem.getImage_normal(),imgItem.getImage_normal(),imgItem.getImage_select(),imgBtn);
                                }
                                if (!fileSelect.exists()){
                                    String url = "https://storage.example/assets/bc/";
                                    downloadFile(url, imgItem.getImage_select(),imgItem.getImage_normal(),imgItem.getImage_select(),imgBtn);
                                }
                            }
                        });
                        th.start();
                    }
                    LinearLayout.LayoutParams imgBtnParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imgBtn.setLayoutParams(imgBtnParam);
                    if (newDrawable != null){
                        imgBtn.setBackground(newDrawable);
                    }
                    // The image item's own index, not its list position, sets the tag, and
                    // setCheckBox and the confirm handler use it the same way.
                    int viewTag = tag + imgItem.getIndex();
                    tagGroup.add(viewTag);
                    imgBtn.setTag(viewTag);
                    imgBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int tag = (Integer)view.getTag();
                            // Recovers the group base by integer division, for example 2003 / 1000
                            // * 1000 = 2000.
                            String tagKey = String.valueOf((tag / 1000) * 1000);
                            ArrayList<Integer> tagArray = CaseMGTRecord.this.recordTagGroup.get(tagKey);
                            if (tagArray != null){
                                for (int buttonTag : tagArray){
                                    ImageButton button = (ImageButton)recordArea.findViewWithTag(buttonTag);
                                    // Clears every button in the group and then selects the tapped
                                    // one, so at most one image per group is selected.
                                    if (button != null)button.setSelected(false);
                                }
                                view.setSelected(true);
                            }
                        }
                    });
                    linearLayout.addView(imgBtn);
                }
                recordTagGroup.put(tagKey,tagGroup);
                recordArea.addView(linearLayout);
            }else{
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams linearLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(linearLP);

                for (String labelName : item.getTextList()){
                    FrameLayout frameLayout = new FrameLayout(context);

                    frameLayout.setBackgroundResource(R.mipmap.record0402);

                    FrameLayout.LayoutParams fLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    frameLayout.setLayoutParams(fLp);
                    ImageButton imageButton = new ImageButton(context);
                    FrameLayout.LayoutParams imageBtnFParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    imageBtnFParam.setMarginStart((int)(20 * density));
                    imageBtnFParam.gravity = Gravity.CENTER_VERTICAL;
                    imageButton.setLayoutParams(imageBtnFParam);
                    imageButton.setBackgroundResource(R.drawable.record0500);
                    // The tag comes from indexOf, so two equal labels would both get the first
                    // label's position and share one tag.
                    int viewTag = tag + item.getTextList().indexOf(labelName);
                    tagGroup.add(viewTag);
                    imageButton.setTag(viewTag);
                    imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Text buttons toggle independently, so a text group can hold several
                            // selections.
                            view.setSelected(!view.isSelected());
                        }
                    });

                    frameLayout.addView(imageButton);

                    TextView textView = new TextView(context);
                    FrameLayout.LayoutParams textViewFParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    textViewFParam.gravity = Gravity.CENTER_VERTICAL;
                    textViewFParam.setMarginStart((int)(55 * density));
                    textView.setLayoutParams(textViewFParam);
                    textView.setTextColor(Color.WHITE);
                    textView.setText(labelName);
                    textView.setTextSize(20);
                    frameLayout.addView(textView);
                    linearLayout.addView(frameLayout);
                }
                recordTagGroup.put(tagKey,tagGroup);
                recordArea.addView(linearLayout);
            }
        }
    }

    /**
     * Fetches one image, stores it under the same name in the "bc" folder, and on the UI thread
     * rebuilds the button background from both file paths. Errors are printed and leave the button
     * unchanged. Runs on the background thread started in genRecordUI.
     */
    public void downloadFile(final String url, final String fileName,final String normalSave,final String selectSave,final ImageButton btn) {
        URL myFileUrl = null;
        final String urlString = url + fileName;
        try {
            myFileUrl = new URL(urlString);}
        catch (MalformedURLException e) {
            e.printStackTrace();}
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // Reads the whole response body into memory before decoding.
            byte [] bytes = getBytes(is);
            is.close();
            conn.disconnect();
            // An empty or non-image body decodes to null.
            Bitmap bitmap= BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // A body that is no image leaves no file, so the next visit downloads it again.
            if (bitmap == null) return;
            try{
                String dbSavePath = context.getFilesDir()+"/bc/";
                final String dbNormalFilePath = dbSavePath+normalSave;
                final String dbSelectFilePath = dbSavePath+selectSave;

                // The file is saved under its original name but re-encoded as PNG, which keeps
                // the transparent areas, whatever the extension.
                String saveFileName = dbSavePath + fileName;
                // Written beside the final name and renamed when complete, so the other image's
                // download never decodes a partly written file.
                File file = File.createTempFile("download", null, new File(dbSavePath));
                FileOutputStream outStream = new FileOutputStream(file);
                try {
                    // For PNG the quality value is ignored, since PNG compression is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
                    outStream.flush();
                } finally {
                    outStream.close();
                }
                // The rename happens before the UI update is posted, so genDrawable can see the
                // finished file.
                file.renameTo(new File(saveFileName));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Returns null while the other image is still missing. The other download,
                        // which carries the same two paths, then applies the drawable.
                        Drawable drawable = genDrawable(dbNormalFilePath,dbSelectFilePath);
                        if (drawable != null)btn.setBackground(drawable);
                    }
                });
            }catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();}}

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; an empty stream gives an empty
     * array.
     */
    private byte[] getBytes(InputStream is) throws IOException {
        int len;
        int size = 1024;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[size];
        while ((len = is.read(buf, 0, size)) != -1) {
            bos.write(buf, 0, len);
            bos.flush();
        }
        return bos.toByteArray();
    }

    /**
     * Returns null for a null path, and also when the file is missing or cannot be decoded.
     */
    public Bitmap decodeFile(String filePath){
        Bitmap b = null;
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inPurgeable = true;
        try {
            // inNativeAlloc is set by reflection only when this platform's Options has that public
            // field. Every failure is ignored and decoding goes on without it.
            Field field = BitmapFactory.Options.class.getField("inNativeAlloc");
            field.setBoolean(options, true);
        } catch (IllegalArgumentException e) {
        } catch (SecurityException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {}
        if(filePath != null)
            b = BitmapFactory.decodeFile(filePath,options);
        return b;
    }

    @Override
    public void getMessageFromSubClassByBundle(Bundle messageBundle) {

    }

    /**
     * Dismisses the progress dialog first, so it closes whatever the result code is. Codes not
     * listed below do nothing more.
     */
    @Override
    public void getMessageFromSubClass(int resultCode) {
        if (this.progressDialog != null && this.progressDialog.isShowing())progressDialog.dismiss();
        switch (resultCode){
            case CaseMGTRecordHelper.CaseMGTRecordHelperInsertDataFinish:
                Log.d(TAG,"getMessageFromSubClassByBundle: CaseMGTRecordHelperInsertDataFinish");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Returns the edited record to the calling screen under result code 5007 and
                // closes this screen.
                bundle.putParcelable(this.getString(R.string.casemgt_record_data),mRecordDataItem);
                intent.putExtra(this.getString(R.string.casemgt_record_bundle),bundle);
                this.setResult(5007,intent);
                finish();
                break;
            case CaseMGTRecordHelper.CaseMGTRecordHelper_Fail_Unknown:
            case CaseMGTRecordHelper.CaseMGTRecordHelper_Fail_NetworkError:
            case CaseMGTRecordHelper.CaseMGTRecordHelperInsertDataFail:
                // The screen and the user's selections stay in place, so the user can tap confirm
                // again.
                cf.ShowAlertDialog("傳輸錯誤", "目前無法完成預定程序，可能是網路問題，請檢查網路設定或是稍候再試。", 0);
                break;
        }
    }

    private View.OnClickListener returnToLastPage =  new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            returnSelectPage();
            return;
        }
    };

    private void returnSelectPage(){
        finish();
    }

    /**
     * Closes the progress dialog, then leaves the screen.
     */
    protected void cancel(boolean cancelEvent) {
        progressDialog.dismiss();
        returnSelectPage();
    }

    @Override
    protected void onResume() {
        // Runs checkService on every return to the foreground, not only in onCreate.
        cf.checkService();
        super.onResume();
    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        Intent intent = new Intent();
        intent.setClass(this, MainMenu.class);
        this.startActivity(intent);
        if(cf != null)
            cf.setGoToNextPage(true);
        finish();
    }

    @Override
    protected void onPause() {
        // Message 1001 is sent only when leaving is not a move to another page of the app. onStop
        // checks the same flag, so both may send it.
        if(!cf.isGoToNextPage())
            cf.sendMessageToService(1001);
        super.onPause();
    }

    @Override
    protected void onStop() {
        if(!cf.isGoToNextPage())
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
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                returnSelectPage();
                //改以一般按鍵交給父類別處理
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
}
