/*
 * Shows the full details of one drug passed in with the launching intent, as a list made of one
 * picture row and seventeen labelled text rows. onCreate reads the DrugsItem, sizes the picture
 * slot from the placeholder image and gives the list a fixed 18-slot adapter whose getView builds
 * each row from its position alone. The picture comes from a local copy under the app's files
 * folder when one exists. Otherwise downloadFile fetches it on a worker thread, stores it as JPEG
 * for later visits and posts it to the ImageView on the UI thread. Back, home, the return button
 * and the shared callbacks all close the activity.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Function;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.DrugsItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DrugsDetail extends CommonFunctionCallBackActivity {
	ListView base;
	MyCustomAdapter listBaseAdapter;
	DrugsItem drugsItem;
	private CommonFunction cf;
	private CommonFunctionCallBackActivity parentFuction;
	
	/**
	 * Kept so the adapter, the download thread and downloadFile can reach the activity as a
	 * Context.
	 */
	final Context context = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cf = new CommonFunction(getClass().getSimpleName(),this,false,2031,1100);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commonview);
		
		
		RelativeLayout toplayer = (RelativeLayout)this.findViewById(R.id.relativeLayout);
		TextView titleBtn=(TextView)this.findViewById(R.id.toptext1);
		toplayer.setContentDescription("藥品詳細資訊");
		titleBtn.setText("藥品" + "\n" + "詳細資訊");
		int bgArray[]={R.mipmap.insidepages020000,R.mipmap.insidepages020001};
		RelativeLayout topLayer=(RelativeLayout) findViewById(R.id.top);
		// getSelectZone picks the header background by index, so it must return 0 or 1, the only
		// two entries of bgArray.
		topLayer.setBackgroundResource(bgArray[ApplicationShare.getCommonList().getSelectZone()]);

		Bundle bundle = getIntent().getExtras();
		// The drug must arrive as a parcelable under this exact key; with no extras, getExtras
		// returns null and the activity fails here.
		drugsItem = (DrugsItem) bundle.getParcelable("new drugs list");
		BitmapDrawable  bd=(BitmapDrawable) context.getResources().getDrawable(R.mipmap.nophoto);
		// The placeholder's intrinsic size becomes the fixed size of the picture slot, so
		// downloaded or stored images show at that size whatever their own dimensions.
		height=bd.getIntrinsicHeight();
		width=bd.getIntrinsicWidth();


		ImageButton returnBtn=(ImageButton)findViewById(R.id.ret);
		returnBtn.setOnClickListener(returnToLastPage);
		
		
		cf.startLog(CommandList.FlurryID);
		cf.checkService();
		parentFuction = this;
		
		base = (ListView) findViewById(R.id.base);
        // The array stays full of nulls; only its length of 18 matters, giving position 0 for the
        // picture and positions 1 to 17 for the data rows.
        String listItems[] = new String[18];
        base.setAdapter(new MyCustomAdapter(DrugsDetail.this, R.layout.commonimageitem, listItems));
	}
	
	private View.OnClickListener returnToLastPage= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			returnSelectPage();
		}
	};
	private ProgressDialog progressDialog;

	private int height;

	private int width;
	
	protected void cancel(boolean arg0) {
		progressDialog.dismiss();
		returnSelectPage();
	}
	@Override
	protected void onResume() {
		// Runs the shared service check each time the screen returns to the foreground, before the
		// base class resumes.
		cf.checkService();
		super.onResume();
	}
	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		finish();
	}
	@Override
	public void callBackFunctionReturn() {
		super.callBackFunctionReturn();
		returnSelectPage();
	}
	private void returnSelectPage() {
		finish();
	}
	@Override
	protected void onPause() {

		super.onPause();
	}
	@Override
	protected void onStop() {

		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// Stops the shared helper's intent before the base class tears the activity down.
		cf.stopIntent();
		super.onDestroy();
	}
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){ 
			returnSelectPage();
			// hand a neutral key code on to the default handling
			keyCode = KeyEvent.KEYCODE_0;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Ignores its string items and convertView, so every call inflates a fresh row and fills it
	 * from drugsItem according to position.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {
		
		public MyCustomAdapter(Context context, int textViewResourceId,
                String[] listItems) {
			super(context, textViewResourceId, listItems);
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			
			if(position == 0){
				View rowView = inflater.inflate(R.layout.drugs_detail_image_item, parent, false);
				final ImageView picture = (ImageView) rowView.findViewById(R.id.imageMemo);
				picture.getLayoutParams().height = height;
			    picture.getLayoutParams().width = width;
				// The literal text "null" marks a drug with no picture; the slot then keeps
				// whatever the layout shows.
				if(!drugsItem.getImageName().equals("null")){
					String fileFolder = context.getFilesDir() + "/drugs/";
					String filename = drugsItem.getImageName();
					String absoluteName =  fileFolder + filename;
					File file = new File(absoluteName);
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					
					if(file.exists()){
						picture.setImageBitmap(decodeFile(absoluteName));
					}else{
						// The network call runs off the UI thread; downloadFile posts the bitmap
						// back itself when done.
						new Thread(new Runnable() {
							@Override
							public void run() {
								Log.d("sam","DOWNLOAD FILE");
								downloadFile("https://images.example/drugs/" + drugsItem.getImageName(),picture ,null,drugsItem.getImageName());
							}
						}).start();
					}
				}
				return rowView;
				
			}else{
				View rowView = inflater.inflate(R.layout.drugs_detail_data_item, parent, false);
				ImageView titleImage = (ImageView) rowView.findViewById(R.id.title);
				// Title images are numbered from position plus 7, for example position 1 gives
				// drugs08 and position 17 gives drugs24.
				String imageName = String.format("drugs%02d", position + 7);
				// getIdentifier returns 0 when no such mipmap exists, and the row then keeps the
				// layout's own title image and description.
				int id = getResources().getIdentifier(imageName, "mipmap", getPackageName());
				if ( id > 0 ) {
					titleImage.setImageResource(id);
					// Each case gives the title image a spoken label that matches the value set
					// for the same position below.
					switch (imageName){
						case "drugs08":
							titleImage.setContentDescription("商品英文名");
                            break;
						case "drugs09":
							titleImage.setContentDescription("商品中文名");
                            break;
						case "drugs10":
							titleImage.setContentDescription("成分名");
                            break;
						case "drugs11":
							titleImage.setContentDescription("適應症");
                            break;
						case "drugs12":
							titleImage.setContentDescription("藥理分類");
                            break;
						case "drugs13":
							titleImage.setContentDescription("常見副作用");
                            break;
						case "drugs14":
							titleImage.setContentDescription("禁忌");
                            break;
						case "drugs15":
							titleImage.setContentDescription("常用劑量");
                            break;
						case "drugs16":
							titleImage.setContentDescription("懷孕分類");
                            break;
						case "drugs17":
							titleImage.setContentDescription("注意事項");
                            break;
						case "drugs18":
							titleImage.setContentDescription("形狀");
                            break;
						case "drugs19":
							titleImage.setContentDescription("顏色");
                            break;
						case "drugs20":
							titleImage.setContentDescription("劑型");
                            break;
						case "drugs21":
							titleImage.setContentDescription("特徵字元");
                            break;
						case "drugs22":
							titleImage.setContentDescription("含量");
                            break;
						case "drugs23":
							titleImage.setContentDescription("廠牌");
                            break;
						case "drugs24":
							titleImage.setContentDescription("證號");
                            break;
					}

				}
				TextView valueText =(TextView) rowView.findViewById(R.id.drugsString);
				switch(position){
				case 1:
					valueText.setText(drugsItem.getDA_EGNAME());
					break;
				case 2:
					valueText.setText(drugsItem.getDA_CNAME());
					break;
				case 3:
					// In this field and in the indications and notes fields, '#' separates
					// entries, and each one is shown on its own line.
					valueText.setText(drugsItem.getDA_CHNAME().replaceAll("#", "\n"));
					break;
				case 4:
					valueText.setText(drugsItem.getUse_to().replaceAll("#", "\n"));
					break;
				case 5:
					valueText.setText(drugsItem.getMedType());
					break;
				case 6:
					valueText.setText(drugsItem.getSideEffect());
					break;
				case 7:
					valueText.setText(drugsItem.getContraindication());
					break;
				case 8:
					valueText.setText(drugsItem.getTimes());
					break;
				case 9:
					valueText.setText(drugsItem.getGrade());
					break;
				case 10:
					valueText.setText(drugsItem.getAttitent().replaceAll("#", "\n"));
					break;
				case 11:
					valueText.setText(drugsItem.getSharp_no());
					break;
				case 12:
					valueText.setText(drugsItem.getColor());
					break;
				case 13:
					valueText.setText(drugsItem.getStatusType());
					break;
				case 14:
					valueText.setText(drugsItem.getTag());
					break;
				case 15:
					valueText.setText(drugsItem.getComponent_content());
					break;
				case 16:
					valueText.setText(drugsItem.getFactorName());
					break;
				case 17:
					valueText.setText(drugsItem.getCef_no());
					break;
				}
				return rowView;
			}
		}
	}

	

	/**
	 * Runs on a worker thread; the whole response is read into memory, decoded, saved and only
	 * then shown. The arl argument is not read.
	 */
	public void downloadFile(String fileURL,final ImageView iv,FrameLayout arl,String imageName) {
		URL u = null;
		try {
			u = new URL(fileURL);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try{
			HttpURLConnection c = (HttpURLConnection)u.openConnection();
			c.setDoInput(true);
			c.connect();

			InputStream is = c.getInputStream();
			final byte[] raw= getBytes(is);
			is.close();
			c.disconnect();
			// decodeByteArray returns null when the bytes are not a decodable image.
			final Bitmap bmImg = BitmapFactory.decodeByteArray(raw, 0, raw.length);
			// A body that is no image leaves no file, so the next visit downloads it again.
			if(bmImg == null) return;
			try {
				String fileFolder = context.getFilesDir() + "/drugs/";
				String filename = imageName;
				String absoluteName =  fileFolder + filename;
				File file = new File(absoluteName);
	            FileOutputStream stream = new FileOutputStream(file);
	            // Re-encoded as JPEG at quality 90, whatever the format that was downloaded, and
	            // saved under the name getView checks before downloading.
	            bmImg.compress(Bitmap.CompressFormat.JPEG, 90, stream);
	            stream.flush();
	            stream.close();
	            // ImageView may only be changed on the UI thread, so the bitmap is handed there
	            // after the file is written.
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
		}
	}
	
	/**
	 * Reads the stream to its end in chunks of up to 1024 bytes; for example a 2500-byte body is
	 * read as 1024, 1024 and 452 bytes before read returns -1.
	 */
	private byte[] getBytes(InputStream is) throws IOException { 

		int len; 
		int size = 1024; 
		byte[] buf; 

		ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
		buf = new byte[size]; 
		while ((len = is.read(buf, 0, size)) != -1) 
		  bos.write(buf, 0, len); 
		buf = bos.toByteArray(); 

		return buf; 

		} 
	
	/**
	 * Returns null for a null path, and BitmapFactory also returns null when the file cannot be
	 * decoded.
	 */
	@SuppressWarnings("deprecation")
	public Bitmap decodeFile(String path){//you can provide file path here
	    Bitmap bm = null;
	    BitmapFactory.Options opts = new BitmapFactory.Options();
	    // inPurgeable is deprecated and may be ignored on newer platforms.
	    opts.inPurgeable = true;
	    
	    try {
	        // inNativeAlloc is set by reflection because BitmapFactory.Options has no public field
	        // of that name to set; where the field does not exist the exception is only printed
	        // and decoding goes on with the other options.
	        opts.getClass().getField("inNativeAlloc").setBoolean(opts, true);
	    } catch (IllegalArgumentException e) {
	        e.printStackTrace();
	    } catch (SecurityException e) {
	        e.printStackTrace();
	    } catch (IllegalAccessException e) {
	        e.printStackTrace();
	    } catch (NoSuchFieldException e) {
	        e.printStackTrace();
	    }
	    
	    if (path != null){
	        bm = BitmapFactory.decodeFile(path, opts);
	    }
	    return bm;
	}
}
