/*
 * Shows a scrolling list of floor images named by the shared memo item's floor entries. Each image
 * is read from the app's files directory, or fetched over HTTP on a new thread when it is missing
 * or does not decode. getView either scales a decoded bitmap to the list width or starts a thread
 * that runs downloadFile. downloadFile reads the body with getBytes, writes it into Dest through a
 * temp file and asks the adapter to rebind on the UI thread, and on that rebind decodeFile finds
 * the file. The return button, back or home keys, dialog cancel, cancel and the restart callback
 * all finish the activity, while lifecycle methods report to the service through cf.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Function;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class FloorGuide extends CommonFunctionCallBackActivity{
    
    private final ArrayList<HashMap<String,Object>> mList=new ArrayList<HashMap<String,Object>>();
    /**
     * Created in onCreate, which Android always runs before onStart, onResume and the other
     * lifecycle methods that dereference it.
     */
    private CommonFunction cf;
    /**
     * Held as a field so downloadFile, running on a worker thread, can ask it to rebind once a
     * file has been saved.
     */
    private MyCustomAdapter myCustomAdapter;
    /**
     * Its width sets the width and, through the aspect ratio, the height of every image row.
     */
    private ListView base;
    private ProgressDialog statusShower;
    /**
     * Click handler for the header return button; it finishes the activity.
     */
    private final android.view.View.OnClickListener returnToLastPage=new android.view.View.OnClickListener() {
        
        @Override
        public void onClick(View v) {            
            returnSelectPage();
        }
    };
    @Override
    protected void onStart() {
        // Logging starts on every start, so the first start follows the startLog call already made
        // in onCreate.
        cf.startLog(CommandList.FlurryID);
        super.onStart();
    }
    
    @Override
    @SuppressLint("CutPasteId")
    public void onCreate(Bundle savedInstanceState){
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.commonview);
        /**表頭設定*/
        ((RelativeLayout)this.findViewById(R.id.top)).setContentDescription("樓層介紹");
        ((TextView)this.findViewById(R.id.toptext1)).setText("樓層介紹");
        // Indexed by getSelectZone, so the zone must be 0 or 1; any other value throws
        // ArrayIndexOutOfBoundsException.
        int[] BackgroundID={R.mipmap.insidepages020000,R.mipmap.insidepages020001};            
        ((RelativeLayout)this.findViewById(R.id.top)).setBackgroundResource(BackgroundID[ApplicationShare.getCommonList().getSelectZone()]);
        cf=new CommonFunction(this.getClass().getSimpleName(),this,false,2032,1100);
        ((ImageButton)this.findViewById(R.id.ret)).setOnClickListener(this.returnToLastPage);
        base=(ListView)findViewById(R.id.base);
        cf.startLog(CommandList.FlurryID);
            cf.checkService();
            // The dialog can be cancelled, for example with back, and cancelling it closes the
            // activity; touching outside it is disabled just below.
            statusShower=ProgressDialog.show(this,"","樓層資訊載入中...",true,true, 
                                             new DialogInterface.OnCancelListener() {
                                                 
                                                 @Override
                                                 public void onCancel(DialogInterface arg0) {                                                     
                                                     returnSelectPage();
                                                 }
                                             });
            statusShower.setCanceledOnTouchOutside(false);
            /*建立清單*/
            String[] strFilename=share.getMemoItem().getFloor();
            myCustomAdapter=new MyCustomAdapter(context,R.layout.commonimageitem,strFilename);
            base.setAdapter(myCustomAdapter);
            // Dismissed as soon as the adapter is attached; rows bind, and downloads start, later
            // during layout, so the dialog does not wait for them.
            if(statusShower.isShowing())statusShower.dismiss();
    }
    @Override
    protected void onResume(){        
        super.onResume();
        cf.checkService(); 
    }
    @Override
    protected void onPause(){
        // Message 1001 goes to the service on every pause, whatever the reason for leaving.
        cf.sendMessageToService(1001);
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        cf.stopIntent();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {        
        // Back and home both finish the activity; replacing the key with KEYCODE_0 keeps super
        // from running its own back handling as well.
        if(keyCode==KeyEvent.KEYCODE_BACK ||keyCode==KeyEvent.KEYCODE_HOME) { 
            returnSelectPage();
            keyCode=KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The flag is ignored; any cancel finishes the activity.
     */
    protected void cancel(boolean type) {
        this.returnSelectPage();
    }

    @Override
    public void callBackFunctionRestart(){
        // The base class handles the restart first, then this page closes.
        super.callBackFunctionRestart();
        this.returnSelectPage();
    }
    
    private void  returnSelectPage(){
        this.finish();
    }
    
    @Override
    protected void onStop(){
        super.onStop();
        // Sends 1001 only when isGoToNextPage is true; onPause has already sent it once by this
        // point, so in that case it goes out twice.
        if(cf.isGoToNextPage()){
            cf.sendMessageToService(1001);
        }
    }

    public class MyCustomAdapter extends ArrayAdapter<String> {
        /**
         * The same array given to super, kept so getView and the download task can look names up
         * by position.
         */
        String[] list;
        public MyCustomAdapter(Context context, int textViewResourceId,final String[] list) {
            super(context, textViewResourceId, list);
            this.list=list;
        }
        
        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = FloorGuide.this.getLayoutInflater();
            // A fresh row is inflated on every call and convertView is not reused, so each bind
            // gets a new ImageView.
            View row = inflater.inflate(R.layout.commonimageitem, parent, false);
            // After a download the image appears through the rebind that notifyDataSetChanged
            // causes, not through this view.
            final ImageView picture = (ImageView)row.findViewById(R.id.imageMemo);
            // Path is the files dir, then getDocDirString, then the entry name. Whether this file
            // exists and decodes decides between showing it and downloading it.
            final String Path=context.getFilesDir()+ApplicationShare.getCommonList().getDocDirString()+list[position];
            final File downloadFile=new File(Path);
            // A missing file, or one that does not decode (such as an empty one), starts a new
            // download thread on every bind, so a row bound twice before its file is written
            // downloads the same name twice.
            Bitmap bmap=downloadFile.exists()?decodeFile(Path):null;
            if(bmap==null){
                // Runs on its own thread because downloadFile does blocking network I/O.
                Runnable downloadTask =new Runnable(){
                    @Override
                    public void run() {
                        Log.d("sam","DOWNLOAD FILE");
                        // The remote name ends with the same entry name as the local path, so a
                        // saved download is found by later binds.
                        String url="https://storage.example/team"+ApplicationShare.getCommonList().getAzureDirString()+"doctor/"+list[position];
                        downloadFile(url,picture,null,Path);
                    }
                };
                Thread downloadThread=new Thread(downloadTask);
                downloadThread.start();
            }else{
                /*調整圖片的大小, 以便符合螢幕的長與寬*/
                // Scales the image to the list width minus 20 px and keeps its aspect ratio. For
                // example, a 1080 px list and an 800x600 bitmap give ratio 1060/800 = 1.325, so
                // the view becomes 1060x795.
                float ratio=(float)(base.getWidth()-20)/(float)bmap.getWidth();
                float Height=(float)bmap.getHeight()*ratio;
                // The params are changed in place before the row is returned, so the list lays the
                // row out at these sizes.
                ViewGroup.LayoutParams _ImageParams=picture.getLayoutParams();
                _ImageParams.height=(int)Height;
                _ImageParams.width=base.getWidth()-20;
                picture.setImageBitmap(bmap);
            }
            return row;
        }
    }

    /**
     * 此處是使用於取得檔案資訊之後, 便將該檔案的資訊作存檔指令, 以避免多次下載
     * @param url :下載連結
     */
    public void downloadFile(final String url ,final ImageView picture,final FrameLayout Maincoverback,final String Dest){
        // Runs on the worker thread started in getView; the whole body is buffered in memory
        // before it is decoded.
        URL myFileUrl =null;
        try {
            myFileUrl= new URL(url);
            HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            // An IOException from connecting or reading is caught at the end and leaves no file
            // behind.
            InputStream is = conn.getInputStream();
            byte[] buffer=getBytes(is);
            is.close();
            conn.disconnect();
            Bitmap bmImg = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            // A body that is no image leaves no file, so a later bind downloads it again.
            if(bmImg==null)return;
            try {
                // Written beside Dest and renamed when complete, so a bind never finds a partly
                // written file under Dest.
                File file=File.createTempFile("download",null,new File(Dest).getParentFile());
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // A Dest containing jpg anywhere, such as a.jpg, is written as JPEG at quality 90;
                // any other name, such as a.png, is written as PNG, where the quality value has no
                // effect.
                if (Dest.indexOf("jpg")>-1) bmImg.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                else bmImg.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                file.renameTo(new File(Dest));
                // notifyDataSetChanged must run on the UI thread; the rebind it causes decodes the
                // new file and shows it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myCustomAdapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
               // A failure after decoding, such as a missing parent directory for the temp file,
               // is only logged.
               e.printStackTrace();
            }
        } catch (IOException e){
            e.printStackTrace();
        }                            
    }
    
    /**
     * Reads 1024 bytes at a time until read returns -1; the caller closes the stream.
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
            byteBuffer.write(buffer, 0, len);
            byteBuffer.flush();
        }
        return byteBuffer.toByteArray();
    }
    
    /*解碼縮圖的Filtter*/
    public Bitmap decodeFile(String Path){
        BitmapFactory.Options option=new BitmapFactory.Options();
        // inPurgeable is a decode hint that older Android releases use to let decoded pixels be
        // reclaimed under memory pressure.
        option.inPurgeable=true;
        try {
            // inNativeAlloc is set by reflection so the code still runs where the field does not
            // exist; the exception is logged and decoding goes on without it.
            BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(option, true);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        }
        Bitmap temp=null;
        // Returns null for a null Path or for a file BitmapFactory cannot decode, and getView
        // treats that null as a reason to download.
        if(Path!=null)  temp=BitmapFactory.decodeFile(Path,option);
        return temp;
    }

}
