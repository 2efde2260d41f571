/*
 * Shows one department's register entries as a scrolling list, with one row per entry and a
 * trailing notice row. onCreate reads the department index from the "type" extra and calls
 * cf.sendMessageToService(4002). When callBackFunction later receives a bundle, it picks that
 * department's list out of a map, and showRegister installs MyCustomAdapter. The adapter's getView
 * renders each entry from allDocList by position. Doctor pictures come from a file cache under the
 * app's files directory, or are fetched on a worker thread by downloadFile, which stores the image
 * and sets it on the UI thread.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Register;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.RegisterItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class DepartmentRegisterReader extends CommonFunctionCallBackActivity  {
	private Context context;
	private ListView base;
	private CommonFunction cf;
	/**
	 * Department index taken from the "type" extra; used as a position in the department name list
	 * that arrives in callBackFunction.
	 */
	int type = 0;	
	/**
	 * Number of adapter rows, which is always the entry count plus one so the last position is the
	 * notice row; set in showRegister and read in getView.
	 */
	private int totalCount = 0;
	private ArrayList<RegisterItem> allDocList = new ArrayList<RegisterItem>();
	private int showType = 0;
	private ApplicationShare share;
	/**
	 * Intrinsic size of the lived00 placeholder, measured once in onCreate and applied to every
	 * picture view so downloaded and cached images occupy the same box.
	 */
	private int height,width;
    /** Called when the activity is first created. */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.registerlist);
        int[] imgs = {R.mipmap.insidepages020000, R.mipmap.insidepages020001};
        RelativeLayout top = (RelativeLayout) findViewById(R.id.top);
        // The selected zone is used directly as an index into imgs, so it must be 0 or 1.
        top.setBackgroundResource(imgs[ApplicationShare.getCommonList().getSelectZone()]);
        context = this;
        
        BitmapDrawable d = (BitmapDrawable)getResources().getDrawable(R.mipmap.lived00);
        height = d.getIntrinsicHeight();
        width = d.getIntrinsicWidth();
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        cf = new CommonFunction(this.getClass().getSimpleName(), this, 
        		false, 5001, 1100);
        this.base = (ListView) findViewById(R.id.base);
        cf.sendMessageToService(4002);
        
        
        ImageButton ret = (ImageButton) findViewById(R.id.ret);
        ret.setOnClickListener(returnToLastPage);
        
        // As an activity and it have to start service at creator.
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
        
        share = (ApplicationShare) this.getApplication();
    }
    protected void onResume() {
    	cf.checkService();
    	super.onResume();
    	cf.nslog("on resume");
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			returnSelectPage();
			// Replacing the code with KEYCODE_0 keeps the superclass from also handling this as a
			// Back key after returnSelectPage has already finished the activity.
			keyCode = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}
    private void returnSelectPage() {
		Intent seletePage = new Intent();
		seletePage.setClass(this, MainMenu.class);	
		cf.setGoToNextPage(true);
		finish();
		cf.nslog("on return select page");
	}
    public void callBackFunctionRestart() { 
		super.callBackFunctionRestart();
		Intent seletePage = new Intent();
		seletePage.setClass(this, MainMenu.class);	
		startActivity(seletePage);
		// The cf calls here are guarded for null, while startActivity and finish run regardless.
		if (cf != null) cf.setGoToNextPage(true); 
		finish();		
		if (cf != null) cf.nslog("on restart");
	}
    protected void onPause() {
    	cf.sendMessageToService(1001);
    	super.onPause();
    	cf.nslog("on onPause");
    }
 // is called when the activity stops
    protected void onStop() {  	
    		super.onStop();
    		cf.nslog("on stop");
    }
    
 // is called when the activity is destroyed
    protected void onDestroy() {
    		cf.nslog("on destory");
    		cf.stopIntent();
    		
    		super.onDestroy();
    }
    
    public void callBackFunction(Bundle bdl) {
    	super.callBackFunction(bdl);
    	// The map is keyed by department name, and the separate name list gives the order that
    	// type indexes into.
    	HashMap<String, ArrayList<RegisterItem>> allData =
    		(HashMap<String, ArrayList<RegisterItem>>) 
    		bdl.getSerializable(CommandPool.newRegisterList);
    	ArrayList<String> deptList = bdl.getStringArrayList(CommandPool.newRegisterDeptList);
		// type comes from the "type" extra (default 0) and must be a valid index into deptList.
		// A department with no entry gets an empty list, which shows only the footer.
		allDocList = allData.getOrDefault(deptList.get(type), new ArrayList<RegisterItem>());
			cf.nslog(deptList.get(type) + " " + allDocList.size());
			showRegister();
    }
    /**
     * Click listener for the ret button; it leaves the page the same way the Back key does.
     */
    private final View.OnClickListener returnToLastPage = 
    	new View.OnClickListener() {
			public void onClick(View v) {			
				returnSelectPage();
			}
		};
	/**
	 * The String array passed in only sets how many rows the list has; its elements are never
	 * read, and every row's content comes from allDocList at the same position.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {	    
	    public MyCustomAdapter(Context context, int textViewResourceId, String [] objects) {
	         super(context, textViewResourceId, objects);
	    }
	     
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        LayoutInflater inflater = getLayoutInflater();
	         View row = null;
	         // A new row is inflated on every call, so no state is carried over from a recycled
	         // view.
	         row = inflater.inflate(R.layout.registerlistitem, parent, false);
	         // Example: with 3 entries totalCount is 4, so positions 0 to 2 show entries and
	         // position 3 shows this notice row.
	         if (position == (totalCount - 1)) {	        	 	     	        	 
	        	 final LinearLayout part1 = (LinearLayout) row.findViewById(R.id.part1);
	        	 part1.setVisibility(View.GONE);

	        	 final LinearLayout part2 = (LinearLayout) row.findViewById(R.id.part2);
	        	 part2.setVisibility(View.VISIBLE);
				 TextView part2Text = (TextView) row.findViewById(R.id.part2Text);
				 part2Text.setVisibility(View.VISIBLE);
				 
				 BitmapDrawable b = (BitmapDrawable)context.getResources().
					getDrawable(R.mipmap.live01);
				 int live01Width = b.getIntrinsicWidth();
				 // The notice text is made as wide as the live01 image.
				 part2Text.setWidth(live01Width);			 
				 // An empty list shows the register-off memo. Otherwise the text depends on
				 // showType, which rows that have a doctor reset to 0.
				 if (allDocList.size() > 0) {
					 if (showType == 0) 
						 part2Text.setText(share.getMemoItem().getRegisterOn());
					 else if (showType == 1) part2Text.setText("• 本資訊僅供參考之用，實際領藥順序以現場燈號為準。");
					 	else part2Text.setText("• 本資訊僅供參考之用，實際檢驗順序以現場燈號為準。");
				 } else part2Text.setText(share.getMemoItem().getRegisterOff());
				 cf.nslog("Get it");
	         } else {
	        	 final RegisterItem item = allDocList.get(position);
	        	 // An entry with an overpass value switches to the registerlistitem2 layout and a
	        	 // fixed live0606 badge. Otherwise the badge is picked by status.
	        	 if (item.getOverPass() != null) {
	        		 LayoutInflater inflater1 = getLayoutInflater();
	        		 row = inflater1.inflate(R.layout.registerlistitem2, parent, false);
	        		 TextView overNoLabel = (TextView) row.findViewById(R.id.overNoLabel);
	        		 overNoLabel.setText(item.getOverPass());
	        		 TextView registerNo = (TextView) row.findViewById(R.id.registerNo);
	        		 registerNo.setBackgroundResource(R.mipmap.live0606);
	        	 } else {
		        		 // Builds the image name from the status with two digits. Status 3 gives
		        		 // "live0603", which is looked up by name among the mipmap resources of
		        		 // this package.
		        		 String resName = String.format("live06%02d", item.getStatus());
		        		 int resID = DepartmentRegisterReader.this.getResources().getIdentifier(resName, "mipmap", 
		        				 				context.getPackageName());
		        		 TextView registerNo = (TextView)row.findViewById(R.id.registerNo);
		        		 registerNo.setBackgroundResource(resID);
	        	 }
	        	 TextView dept = (TextView)row.findViewById(R.id.dept);
	        	 dept.setText(item.getDeptName());
	        	 // Entries whose doctor ID string is "9999" skip the picture step entirely.
	        	 if (!item.getDoctorIDString().equals("9999")) {        	 
		        	 final ImageView picture = (ImageView)row.findViewById(R.id.picture);
		        	 picture.getLayoutParams().height = height;
		        	 picture.getLayoutParams().width = width;
					 // The cache path is the files directory, then the configured doctor
					 // subdirectory, then the doctor ID plus ".jpg". downloadFile writes to this
					 // same path, so the next bind finds the file.
					 final String picPathString = context.getFilesDir() + ApplicationShare.getCommonList().getDocDirString()+
				 			item.getDoctorIDString() + ".jpg";
					 final File file = new File(picPathString);
					 final BitmapFactory.Options opts = new BitmapFactory.Options();
					 opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
					 if (!file.exists()) {
						 // The placeholder shows until the worker thread posts the downloaded
						 // bitmap. A thread is started each time this row is bound while the file
						 // is still missing.
						 picture.setImageResource(R.mipmap.lived00);
						 final Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								Log.d("sam", "DOWNLOAD FILE");
								String urlString = ApplicationShare.getCommonList().getDocPicBaseUrl() + item.getDoctorIDString() + ".jpg";
								downloadFile(urlString, picture, null, item.getDoctorIDString() + ".jpg");						
							}
							});
						 thread.start();
					 } else {
						 picture.setImageBitmap(decodeFile(picPathString));
					 }		 
	        	 }		 
	        	 TextView time = (TextView)row.findViewById(R.id.dayTime);

	        	 // The time name is preferred. A null name or one that is a single space falls
	        	 // back to the time string, and both forms are prefixed with a space.
	        	 if (item.getTimeName() == null) {
	        		 time.setText(" " + item.getTimeString());
	        	 } else if (!item.getTimeName().equals(" ")) time.setText(" " + item.getTimeName());
	        		else time.setText( " " + item.getTimeString() );
		        
	        	 TextView title = (TextView)row.findViewById(R.id.titleName);
	        	 title.setText(item.getTitle());
	        	 // Room codes longer than five characters shrink the title to size 10 and the room
	        	 // to size 12 to fit the row.
	        	 if (item.getRoom().length() > 5) title.setTextSize((float) 10.0);

	        	 TextView room = (TextView)row.findViewById(R.id.roomNO);
	        	 if (item.getRoom().length() > 0) {
	        		 room.setText(String.format(" %s", item.getRoom()));
		        	 if (item.getRoom().length() > 5) room.setTextSize((float) 12.0);
	        	 } else room.setText("");
	        	 TextView rgNo = (TextView)row.findViewById(R.id.registerNo);
	        	 rgNo.setText(item.getNo());
	        
	        	 TextView doctor = (TextView)row.findViewById(R.id.doctorName);
	        	 if (item.getDoctor() != null) {
	        		 doctor.setText(item.getDoctor());	        		 
	        		 showType = 0;
	        	 } else doctor.setText("");
	         }
	         return row;
	     }
	}
    /**
     * Decodes a cached picture with inPurgeable set. inNativeAlloc is set by reflection only where
     * the field exists, and any reflection failure is printed and ignored. A null path returns
     * null without decoding.
     */
    public Bitmap decodeFile(String path) {
		BitmapFactory.Options bmpOpt=new BitmapFactory.Options();
		bmpOpt.inPurgeable = true;
		try {
			BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(bmpOpt, true);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		}
		 Bitmap bitmap = null;
		if(path != null)
			bitmap = BitmapFactory.decodeFile(path, bmpOpt);
		return bitmap;
	}
	/**
	 * Runs on the worker thread started in getView. It fetches the URL, decodes the body into a
	 * bitmap, and re-encodes it as JPEG at quality 90 into the doctor cache directory under
	 * fileName. It then hands the bitmap to iv on the UI thread, because views may only be touched
	 * there.
	 */
	public void downloadFile(String urlString, final ImageView iv,
			final FrameLayout fl, String fileName) { 
		URL url = null;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream inputStream = connection.getInputStream();
			byte[] temData = getBytes(inputStream);
			// The whole reply is buffered in memory before decoding, so the stream can be closed
			// right away.
			inputStream.close();
			final Bitmap bmImg;
			bmImg = BitmapFactory.decodeByteArray(temData, 0, temData.length);
			// A reply that is no picture is not cached, so a later bind downloads it again.
			if (bmImg == null) return;
			try {
				String cacheString = context.getFilesDir()
						+ ApplicationShare.getCommonList().getDocDirString() + fileName;
				File file = new File(cacheString);
				FileOutputStream foutput = null;
				foutput = new FileOutputStream(file);
				bmImg.compress(Bitmap.CompressFormat.JPEG, 90, foutput);
				foutput.flush();
				foutput.close();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						iv.setImageBitmap(bmImg);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (IOException e) { 
			e.printStackTrace();
		} finally {
			// The connection is released on every exit path, including the early return for
			// undecodable data.
			if (connection != null) connection.disconnect();
		}

	}
	/**
	 * Copies the stream into a growing buffer in 1024-byte reads until read returns -1, then
	 * returns every byte read. An empty stream gives an empty array.
	 */
	private byte[] getBytes(InputStream is) throws IOException {
		int len;
		int size = 1024;
		byte[] buf;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		buf = new byte[size];
		while ((len = is.read(buf, 0, size)) != -1) {
			bos.write(buf, 0, len);
			bos.flush();
		}
		buf = bos.toByteArray();
		return buf;
	}
	
	
	private void showRegister() {
		if (allDocList == null) return;
		// The extra slot is the notice row, so even an empty department shows one row.
		totalCount = allDocList.size() + 1;
		String[] name = new String[totalCount];
		MyCustomAdapter adapter = new MyCustomAdapter(context, R.layout.registerlistitem, name);
		base.setAdapter(adapter);
	} 
	
}
