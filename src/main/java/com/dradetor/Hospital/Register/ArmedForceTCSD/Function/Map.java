/*
 * Shows a clinic map with one zone-specific marker and, through two tabs, a list of travel-guide
 * images downloaded and cached like floor images. getSelectZone decides the header background,
 * whether the second map fragment and the tab area show, and the marker's place, text and icon.
 * Both map fragments register this activity, so onMapReady runs for each, stores the map it gets
 * in mMap and adds the marker to it. getView either shows a stored file or starts a thread running
 * downloadFile, which saves the image and makes the adapter rebind. Leaving through the return
 * button, back, home, cancel or the restart callback marks cf as going to the next page before
 * finishing, which onStop checks.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Function;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dradetor.Hospital.Register.ArmedForceTCSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackMapActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Map extends CommonFunctionCallBackMapActivity implements OnMapReadyCallback{
 
    private CommonFunction cf;
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    /**
     * The activity itself, passed to the adapter and used in getView for getFilesDir.
     */
    protected final Context context=this;
    /**
     * Set from getApplication in onCreate; supplies the list of map image names.
     */
    protected ApplicationShare share;
    private MyCustomAdapter myCustomAdapter;
    /**
     * The image list shown by tab 2; its width sets each row's image width.
     */
    private ListView trafficeGuide;
    /**
     * Ids of the two tab buttons, indexed by nowShowIndex minus one.
     */
    private int[] allItems;
    /**
     * One-based number of the selected tab; 1 shows the map and 2 shows the image list.
     */
    private int nowShowIndex;
    private final android.view.View.OnClickListener returnToLastPage=new android.view.View.OnClickListener() {
        
        @Override
        public void onClick(View v) {            
            returnSelectPage();
        }
    };
    //交通資訊與院區切換
    private final View.OnClickListener showPage=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Each tab's tag must parse as an int from 1 to allItems.length, because it becomes
            // nowShowIndex and later indexes allItems after subtracting one.
            int nextShowIndex=Integer.parseInt(v.getTag().toString());
            // Tapping the selected tab does nothing. Example: with nowShowIndex 1, a tap on a tab
            // tagged 2 deselects allItems[0], selects the tapped button, hides the map and shows
            // the list.
            if(nowShowIndex != nextShowIndex){
                ((ImageButton)findViewById(allItems[nowShowIndex-1])).setSelected(false);
               
                nowShowIndex=Integer.parseInt(v.getTag().toString());
                ((ImageButton)v).setSelected(true);

                // Only tag 2 shows the list; any other tag shows the map.
                if(Integer.parseInt(v.getTag().toString())==2){
                    mapFragment.getView().setVisibility(View.INVISIBLE);//地圖隱藏
                    trafficeGuide.setVisibility(View.VISIBLE);
                }else {
                    mapFragment.getView().setVisibility(View.VISIBLE);//地圖顯示
                    trafficeGuide.setVisibility(View.INVISIBLE);
                }
                
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first, so every later step and lifecycle method can use it.
        cf=new CommonFunction(this.getClass().getSimpleName(),this,false,2021,1100);

        // Requested after super.onCreate but before setContentView, the order Android requires for
        // window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.map);
        share=(ApplicationShare)this.getApplication();
        
        /*由目前定位院區去決定顯示的背景圖片為何*/
        int[] BackgroundID={R.mipmap.insidepages020000,R.mipmap.insidepages020001};
        ((RelativeLayout)this.findViewById(R.id.top)).setBackgroundResource(BackgroundID[ApplicationShare.getCommonList().getSelectZone()]);
        
        /*按下返回按鈕, 返回上一頁*/
        ((ImageButton)this.findViewById(R.id.ret)).setOnClickListener(this.returnToLastPage);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();

        /*建立google map*/
        LinearLayout buttomArea=(LinearLayout)this.findViewById(R.id.buttomArea);
        mapFragment = (SupportMapFragment)  getSupportFragmentManager().findFragmentById(R.id.map);
        SupportMapFragment ownMapFragment=(SupportMapFragment)  getSupportFragmentManager().findFragmentById(R.id.mapZQ);
        // Both fragments get this activity as their callback, so onMapReady runs once per
        // fragment, in whichever order they become ready.
        mapFragment.getMapAsync(this);
        ownMapFragment.getMapAsync(this);
        int selectZone=ApplicationShare.getCommonList().getSelectZone();
        // Zone 0 hides the second map and shows the tab area; any other zone shows the second map
        // and makes the tab area invisible, though it still takes its space.
        if(selectZone==0){
            ownMapFragment.getView().setVisibility(View.GONE);
            buttomArea.setVisibility(View.VISIBLE);
        }
        else {
            ownMapFragment.getView().setVisibility(View.VISIBLE);
            buttomArea.setVisibility(View.INVISIBLE);
        }
        /*交通指引*/
        trafficeGuide=(ListView)this.findViewById(R.id.trafficGuide);
        // Hidden at first because tab 1, the map, starts selected.
        trafficeGuide.setVisibility(View.INVISIBLE);
        
        /*交通指引與院區的連結*/
        nowShowIndex=1;
        allItems=new int[]{R.id.about01,R.id.about02};
        // Attaches the tab handler to both buttons and marks the one matching nowShowIndex as
        // selected.
        for(int iCount=0;iCount< allItems.length;iCount++){
            ImageButton temp=(ImageButton)this.findViewById(allItems[iCount]);
            temp.setOnClickListener(showPage);
            if(iCount==(nowShowIndex-1))temp.setSelected(true);
        }
        
        /*建立清單*/
        String[] strFilename=share.getMemoItem().getMap();
        myCustomAdapter=new MyCustomAdapter(context,R.layout.commonimageitem,strFilename);
        trafficeGuide.setAdapter(myCustomAdapter);       
    }
    
    /**
     * The flag is ignored; any cancel leaves the page.
     */
    protected void cancel(boolean type) {
        this.returnSelectPage();
    }

    @Override
    protected void onResume() {
        cf.checkService();
        super.onResume();
    }
    
    @Override
    public void callBackFunctionRestart(){
        super.callBackFunctionRestart();
        // Opens MainMenu and marks the move as a page change before finishing, so onStop skips its
        // 1001 message.
        Intent intent=new Intent();
        intent.setClass(this,MainMenu.class);
        this.startActivity(intent);
        if(cf!=null)cf.setGoToNextPage(true);
        this.finish();
    }
    
    private void  returnSelectPage(){
        if(cf!=null){
            // Set before finishing so that onStop, which runs afterwards, sees the page as left on
            // purpose; onPause still sends 1001 either way.
            cf.setGoToNextPage(true);
        }
        this.finish();
    }

    @Override
    protected void onPause() {
       cf.sendMessageToService(1001); 
       super.onPause();
    }

    @Override
    protected void onStop() {
       // Sends 1001 only when neither returnSelectPage nor callBackFunctionRestart has set the
       // flag, for example when the app is sent to the background.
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
        // Back and home both leave the page; replacing the key with KEYCODE_0 keeps super from
        // running its own back handling too.
        if(keyCode==KeyEvent.KEYCODE_BACK ||keyCode==KeyEvent.KEYCODE_HOME) { 
            this.returnSelectPage();
            keyCode=KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void addMarker(LatLng LatLngPoint, String title, String snippet) {
        // Both icons are loaded on each call, but only the one for the current zone is used: map01
        // for zone 0 and map02 for any other zone.
        BitmapDescriptor TC = BitmapDescriptorFactory.fromResource(R.mipmap.map01);
        BitmapDescriptor ZQ = BitmapDescriptorFactory.fromResource(R.mipmap.map02);
        
        MarkerOptions options = new MarkerOptions();
        options.position(LatLngPoint);
        options.title(title);
        options.snippet(snippet);
        options.icon(ApplicationShare.getCommonList().getSelectZone()!=0?ZQ: TC);
        
        // Needs mMap, which onMapReady sets just before it calls this method.
        mMap.addMarker(options);
    }
    @Override
    public void onMapReady(GoogleMap googleMap){
        // With two fragments, mMap ends up holding whichever map was ready last; each call adds
        // its marker before the next one replaces mMap.
        mMap=googleMap;
        // Zone 0 places the first clinic's marker, and any other zone places the second clinic's
        // marker at its own fixed coordinates.
        if(ApplicationShare.getCommonList().getSelectZone()==0){
            LatLng latLng = new LatLng(24.151604, 120.729860);
            addMarker(latLng,"範例診所","範例市範例路1號 電話:00-00000000#00");
            // Zoom level 15 centred on the marker, with an animated move rather than a jump.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 15);
            mMap.animateCamera(update);
        }else{
            LatLng latLng = new LatLng(24.1640556, 120.669987);
            String _sTitle="範例診所二部";
            String _sSnippet="範例市範例路2號 電話:00-00000000#00";
            addMarker(latLng,_sTitle,_sSnippet);
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 15);
            // Each branch animates its own map to its own marker at the same zoom.
            mMap.animateCamera(update);
        }
    }
    //==============================================================================================  
    //圖片清單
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
            LayoutInflater inflater = Map.this.getLayoutInflater();
            // A new row is inflated on every call and convertView is not reused, so each bind has
            // its own ImageView.
            View row = inflater.inflate(R.layout.commonimageitem, parent, false);
            // A finished download is shown through the rebind notifyDataSetChanged causes, not by
            // writing to this view.
            final ImageView picture = (ImageView)row.findViewById(R.id.imageMemo);
            // Path is the files dir, then getDocDirString, then the entry name. Whether this file
            // exists and decodes decides between showing it and downloading it.
            final String Path=context.getFilesDir()+ApplicationShare.getCommonList().getDocDirString()+list[position];
            final File downloadFile=new File(Path);
            // A missing file, or one that does not decode (such as an empty one), starts a new
            // download thread on every bind, so repeated binds can fetch the same name more than
            // once.
            Bitmap bmap=downloadFile.exists()?decodeFile(Path):null;
            if(bmap==null){
                // Runs on a separate thread because downloadFile blocks on the network.
                Runnable downloadTask =new Runnable(){
                    @Override
                    public void run() {
                        Log.d("sam","DOWNLOAD FILE");
                        // The remote name ends with the same entry name as the local Path, so a
                        // saved image is found on the next bind.
                        String url="https://storage.example/team"+ApplicationShare.getCommonList().getAzureDirString()+"doctor/"+list[position];
                        downloadFile(url,picture,null,Path);
                    }
                };
                Thread downloadThread=new Thread(downloadTask);
                downloadThread.start();
            }else{
                /*調整圖片的大小, 以便符合螢幕的長與寬*/
                // Scales the image to the list width minus 20 px and keeps its aspect ratio. For
                // example, a 1080 px list and an 800x600 bitmap give ratio 1.325, so the view
                // becomes 1060x795.
                float ratio=(float)(trafficeGuide.getWidth()-20)/(float)bmap.getWidth();
                float Height=(float)bmap.getHeight()*ratio;
                // The params are changed in place before the row is returned, so the list lays the
                // row out at these sizes.
                ViewGroup.LayoutParams _ImageParams=picture.getLayoutParams();
                _ImageParams.height=(int)Height;
                _ImageParams.width=trafficeGuide.getWidth()-20;
                picture.setImageBitmap(bmap);
            }
            return row;
        }
    }
    
    //===========================圖片下載========================================
    /*
     *圖片下載，注意要在UI執行緒外才能執行
     */
    public void downloadFile(final String url ,final ImageView picture,final FrameLayout Maincoverback,final String Dest){
        // Buffers and decodes the whole body before writing anything; a failed connect or read is
        // caught at the end, logged, and leaves no file.
        URL myFileUrl =null;
        try {
            myFileUrl= new URL(url);
            HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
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
                // Any Dest containing jpg, such as a.jpg, is written as JPEG at quality 90; other
                // names, such as a.png, are written as PNG, which ignores the quality value.
                if (Dest.indexOf("jpg")>-1) bmImg.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                else bmImg.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                // After the rename Dest holds the image, so the rebind below decodes it instead of
                // starting another download.
                file.renameTo(new File(Dest));
                // Adapter updates must happen on the UI thread, while this method runs on the
                // worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myCustomAdapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
               // Errors while writing or renaming, such as a missing parent directory, are only
               // logged.
               e.printStackTrace();
            }
        } catch (IOException e){
            e.printStackTrace();
        }                            
    }
    
    /**
     * 讀取網路串流數據，並轉成字節陣列
     * @param inputStream
     * @return 圖片的的位元資料
     * @throws IOException
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        // Loops until read returns -1 and keeps the whole body in memory; the caller closes the stream.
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
        // reclaimed when memory runs low.
        option.inPurgeable=true;
        try {
            // Set through reflection so the method still works where inNativeAlloc does not exist;
            // each listed exception is logged and decoding goes on.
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
        // Returns null for a null Path or an undecodable file, which getView takes as the signal
        // to download.
        if(Path!=null)  temp=BitmapFactory.decodeFile(Path,option);
        return temp;
    }        
}
