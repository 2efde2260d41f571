/*
 * Shows bus arrival information. It asks a background service for data through CommonFunction
 * (message 1021) and receives the replies in callBackFunction(Bundle). Flag 10213 carries a
 * MapList, which is shown in a ListView; the first such reply also builds a row of bus buttons.
 * Flag 10223 carries HTML, which is shown in a WebView. Each bus button reopens the progress
 * dialog and requests fresh data. Error codes arriving in callBackFunction(int) close the dialog
 * and show alerts. Back, home, the return button, cancelling the dialog and the restart or return
 * callbacks all lead to returnSelectPage, which finishes the activity.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.MapDetailItem;
import com.dradetor.mobile.register.common.libary.data.MapList;

public class Bus extends CommonFunctionCallBackActivity {

	/**
	 * Holds this activity so the anonymous listeners can pass it to ProgressDialog.show.
	 */
	final Context context			= this;
	private CommonFunction			cf;
	private ListView				base;
	private ProgressDialog			progressDialog;
	private MapList					mapList;
	private WebView					webView;
	/**
	 * Set true in onCreate and cleared after the first 10213 reply, so the button row is added to
	 * functionLayout only once; later list replies only refresh the ListView.
	 */
	private boolean					isFirstTime;
	private String					webString;

	@Override
	protected void onStart( ) {
		super.onStart( );
		cf.startLog( CommandList.FlurryID );// 讀取 Flurry 註冊的ID
	}

	@Override
	protected void onStop( ) {
		super.onStop( );
		// Message 1001 is sent here only when cf reports a move to the next page, whereas onPause
		// always sends it.
		if ( cf.isGoToNextPage( ) ) cf.sendMessageToService( 1001 );
		cf.stopLog( );
	}

	@Override
	protected void onResume( ) {
		super.onResume( );
		cf.checkService( );
	}

	@Override
	protected void onPause( ) {
		cf.sendMessageToService( 1001 );
		super.onPause( );
	}

	@Override
	protected void onDestroy( ) {
		// The dialog is dismissed before the window goes away so it is not left attached to a
		// finished activity.
		if ( progressDialog != null && progressDialog.isShowing( ) ) progressDialog.dismiss( );
		super.onDestroy( );
		cf.stopIntent( );
	}

	/**
	 * isForce is not read; any cancel of the loading dialog closes the dialog and leaves the
	 * screen.
	 */
	protected void cancel( boolean isForce ) {
		progressDialog.dismiss( );
		returnSelectPage( );
	}

	@Override
	public boolean onKeyDown( int keyCode , KeyEvent event ) {

		// Back or home finishes the activity. The key code is then replaced with KEYCODE_0 before
		// reaching super, so the default back handling does not run on top of finish().
		if ( keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME ) {

			returnSelectPage( );

			keyCode = KeyEvent.KEYCODE_0;

		}

		return super.onKeyDown( keyCode , event );
	}

	public void getDataFromcf( ) {
		cf.nslog( "Get it" );
	}

	private final View.OnClickListener returnToLastPage = new View.OnClickListener( ) {

		@Override
		public void onClick( View V ) {
			returnSelectPage( );
		}
	};

	private void returnSelectPage( ) {
		finish( );
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate( savedInstanceState );
		setContentView( R.layout.bus );

		/* 設定背景圖片 */
		int[ ] bk = { R.mipmap.insidepages020000 , R.mipmap.insidepages020001 } ;
		RelativeLayout top = ( RelativeLayout ) findViewById( R.id.top );
		// The selected zone indexes a two-entry array, so it must be 0 or 1 or this throws.
		top.setBackgroundResource( bk[ ApplicationShare.getCommonList( ).getSelectZone( ) ] );

		// cf exists only from here on, which is why the callbacks below check it for null. onStart
		// runs after onCreate, so cf is set by then.
		cf = new CommonFunction( getClass( ).getSimpleName( ) , this , false , 2021 , 1100 );
		( ( ImageButton ) findViewById( R.id.ret ) ).setOnClickListener( returnToLastPage );

		cf.startLog( CommandList.FlurryID );
		cf.checkService( );

		// The dialog can be cancelled with back, and cancel() then finishes the activity; touches
		// outside it are ignored.
		progressDialog = ProgressDialog.show( context , "" , "最新公車到站資訊載入中..." , true , true ,
				new DialogInterface.OnCancelListener( ) {
					@Override
					public void onCancel( DialogInterface dialog ) {
						 cancel( true );
					}

				} );
		progressDialog.setCanceledOnTouchOutside( false );

		base = ( ListView ) findViewById( R.id.base );

		webView = ( WebView ) findViewById( R.id.webBase );

		webView.setBackgroundColor( Color.TRANSPARENT );// 背景色
		WebSettings webSettings = webView.getSettings( );// 屬性
		webSettings.setUseWideViewPort( true );
		webSettings.setLoadWithOverviewMode( true );
		webSettings.setBuiltInZoomControls( true );
		webSettings.setSupportZoom( true ); // 允許縮放
		webSettings.setLayoutAlgorithm( WebSettings.LayoutAlgorithm.NARROW_COLUMNS );
		webSettings.setDefaultTextEncodingName( "utf-8" );
		webSettings.setCacheMode( WebSettings.LOAD_DEFAULT );// 預設載入方式
		// The client routes links out of the WebView and closes the loading dialog once HTML has
		// rendered.
		webView.setWebViewClient( new MyWebViewClient( ) );

		isFirstTime = true;

		// Starts the flow; the arrival list comes back as a 10213 bundle.
		cf.sendMessageToService( 1021 );
	}

	@Override
	public void callBackFunctionRestart( ) {
		if ( cf != null ) cf.nslog( "Get restart message" );
		returnSelectPage( );

	}

	@Override
	public void callBackFunction( int what ) {
		super.callBackFunction( what );

		// Codes 10212 and 102121 show alert 9002, and 102122 shows alert 9005; any other code is
		// ignored.
		if ( cf != null ) switch ( what ) {

			case 10212:
			case 102121:
				if ( progressDialog.isShowing( ) ) progressDialog.dismiss( );
				cf.ShowAlertDialog( 9002 , 999 );
				break;

			case 102122:
				if ( progressDialog.isShowing( ) ) progressDialog.dismiss( );
				cf.ShowAlertDialog( 9005 , 999 );
				break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void callBackFunction( Bundle myBundleC ) {
		super.callBackFunction( myBundleC );

		System.gc( );

		// The flag decides which view is shown; each branch hides the other view.
		int state = myBundleC.getInt( "Intent.Flag" );

		// 顯示到站列表
		if ( state == 10213 ) {
			if ( progressDialog != null && progressDialog.isShowing( ) ) progressDialog.dismiss( );

			// Both branches read the key "new Map list": here it holds a MapList, and under 10223
			// it holds an HTML string.
			mapList = myBundleC.getParcelable( "new Map list" );

			base.setVisibility( View.VISIBLE );
			webView.setVisibility( View.GONE );

			showAllData( );

			if ( isFirstTime ) {
				showAllBusData( );
				isFirstTime = false;
			}

		}

		// 顯示網頁資料
		if ( state == 10223 ) {
			webString = myBundleC.getString( "new Map list" );

			webView.setVisibility( View.VISIBLE );
			base.setVisibility( View.GONE );

			// The base URL lets relative links and resources in the HTML resolve against that
			// site; about:blank is recorded as the history URL.
			webView.loadDataWithBaseURL( "https://803.mnd.gov.tw/bus/" , webString , "text/html" , "UTF-8" ,
					"about:blank" );
		}

	}

	public void showAllData( ) {
		// 總共筆數
		int totalData = 0;
		// Adds two fixed rows: position 0 is the header and position 1 the reminder image. For
		// example, 3 line items give 5 rows.
		totalData = mapList.getLineItems( ).size( ) + 2;

		// The array entries stay null; only its length matters, because getView reads mapList
		// directly.
		String[ ] rows = new String[ totalData ];
		MyCustomAdapter adapter = new MyCustomAdapter( this , R.layout.newsitem , rows );
		base.setAdapter( adapter );
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading( WebView view , String url ) {
			// tel: links open the dialer and http(s) links open an external viewer. Returning true
			// stops the WebView from loading them, while other schemes return false and load in
			// place.
			if ( url.startsWith( "tel:" ) ) { // 電話啟動撥號器
				Intent intent = new Intent( Intent.ACTION_DIAL , Uri.parse( url ) );
				startActivity( intent );
				return true;
			} else if ( url.startsWith( "http:" ) || url.startsWith( "https:" ) ) {
				Intent intent = new Intent( Intent.ACTION_VIEW , Uri.parse( url ) );
				startActivity( intent );
				return true;
			}

			return false;// 其他
		}

		@Override
		public void onPageStarted( WebView view , String url , Bitmap favicon ) {
			super.onPageStarted( view , url , favicon );

		}

		@Override
		public void onPageFinished( WebView view , String url ) {
			super.onPageFinished( view , url );
			// In the HTML flow the dialog opened by a bus button is closed here, since the 10223
			// branch does not dismiss it.
			if ( progressDialog.isShowing( ) ) progressDialog.dismiss( );

		}
	}

	private void showAllBusData( ) {

		// These parameter objects are shared by every cell and spacer created in the loop below.
		FrameLayout.LayoutParams cellParams = new LayoutParams( LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT , 0 );
		cellParams.gravity = android.view.Gravity.CENTER;

		FrameLayout.LayoutParams spacerParams = new LayoutParams( 4 , LayoutParams.WRAP_CONTENT );
		spacerParams.gravity = android.view.Gravity.CENTER;

		BitmapDrawable bmpDrawable = ( BitmapDrawable ) getResources( ).getDrawable( R.mipmap.map030001 );
		int iconWidth = bmpDrawable.getIntrinsicWidth( );
		int iconHeight = bmpDrawable.getIntrinsicHeight( );
 
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT ,
				LayoutParams.WRAP_CONTENT );
		buttonParams.topMargin = 2;
		buttonParams.bottomMargin = 2;
		buttonParams.gravity = android.view.Gravity.CENTER;
		buttonParams.weight = 1;

		LinearLayout.LayoutParams topRight4 = new LinearLayout.LayoutParams( iconWidth , LayoutParams.WRAP_CONTENT );
		topRight4.gravity = android.view.Gravity.CENTER;

		RelativeLayout.LayoutParams topRight5 = new RelativeLayout.LayoutParams( iconWidth ,
				LayoutParams.WRAP_CONTENT );
		topRight5.addRule( RelativeLayout.CENTER_IN_PARENT , RelativeLayout.TRUE );

		// ------------------------------------------------------------------------

		LinearLayout functionLayout = ( LinearLayout ) findViewById( R.id.functionLayout );

		// Runs one more time than there are bus items, because button 0 fetches arrivals and the
		// rest are named after bus items i-1.
		for ( int i = 0 ; i < mapList.getBusItems( ).size( ) + 1 ; i++ ) {

			RelativeLayout iconContainer = new RelativeLayout( this );
			iconContainer.setLayoutParams( cellParams );
			functionLayout.addView( iconContainer );

			// 灰色的底圖........................................................................................................

			Button bus = new Button( this );
			bus.setLayoutParams( buttonParams );
			bus.setBackgroundResource( R.drawable.map030000 );
			iconContainer.addView( bus );

			bus.setTextSize( 12 );
			if ( i == 0 ) bus.setText( "即將到站" );
			else bus.setText( mapList.getBusItems( ).get( i - 1 ).getName( ) );

			bus.setTextColor( Color.YELLOW );
 			// The tag encodes the position. For example, i=3 gives tag 1003, which the click
 			// handler turns into bus index 1003-1000-1 = 2, the same item whose name labels the
 			// button.
 			bus.setTag( i + 1000 );

			bus.setOnClickListener( new View.OnClickListener( ) {
				public void onClick( View v ) {
					// Each click replaces progressDialog with a new dialog, so the field always
					// refers to the latest one.
					progressDialog = ProgressDialog.show( context , "" , "最新公車到站資訊載入中..." , true , true ,
							new DialogInterface.OnCancelListener( ) {
								@Override
								public void onCancel( DialogInterface dialog ) {
									cancel( true );
								}

							} );
					progressDialog.setCanceledOnTouchOutside( false );

					int busIndex = Integer.parseInt( v.getTag( ).toString( ) );

					// 第一個按鈕重新取得即將到站資料
					if ( busIndex == 1000 ) {

						// The arrivals button repeats the initial 1021 request, and its reply
						// rebuilds only the list.
						cf.sendMessageToService( 1021 );
						return;

					}
					Bundle myBundle = new Bundle( );
					// A bus request goes out as a bundle with flag 1022 and a zero-based bus
					// index; its HTML reply returns as 10223.
					myBundle.putInt( "Intent.Flag" , 1022 );
					myBundle.putInt( "new Bus Index" , busIndex - 1000 - 1 );
					cf.sendMessageToService( myBundle );

				}
			} );

			// 分隔框........................................................................................................
			FrameLayout fream = new FrameLayout( this );
			// A 4-pixel-wide spacer follows every button.
			fream.setLayoutParams( spacerParams );
			functionLayout.addView( fream );

		}

	}

	/**
	 * Ignores its String items and builds each row from mapList by position.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter( Context context , int textViewResourceId , String[ ] objects ) {
			super( context , textViewResourceId , objects );
		}

		@Override
		public View getView( int position , View convertView , ViewGroup parent ) {
			// 立即到站資料
			LayoutInflater inflater = getLayoutInflater( );

			if ( position == 0 ) {
				// The header row shows the list title and times.
				View view = inflater.inflate( R.layout.bus_arrival , parent , false );

				TextView busNameText = ( TextView ) view.findViewById( R.id.busName );
				busNameText.setText( mapList.getTitle( ) );

				TextView timeText = ( TextView ) view.findViewById( R.id.time );
				timeText.setText( mapList.getTimes( ) );

				return view;
			}
			// 提醒訊息
			if ( position == 1 ) {
				View view = inflater.inflate( R.layout.commonimageitem , parent , false );
				ImageView icon = ( ImageView ) view.findViewById( R.id.imageMemo );
				icon.setImageResource( R.mipmap.map030102 );

				return view;
			}
			// 行車資訊
			View view = inflater.inflate( R.layout.bus_arrival_bus , parent , false );
			// Rows from position 2 onward map to line items, so position 2 shows
			// getLineItems().get(0).
			MapDetailItem item = mapList.getLineItems( ).get( position - 2 );
			TextView nameText = ( TextView ) view.findViewById( R.id.name );
			nameText.setText( item.getName( ) );

			TextView lineText = ( TextView ) view.findViewById( R.id.title );
			lineText.setText( item.getLine( ) );

			TextView carNoText = ( TextView ) view.findViewById( R.id.carNo );
			carNoText.setText( item.getCarNo( ) );

			TextView timeText = ( TextView ) view.findViewById( R.id.time );
			timeText.setText( item.getTime( ) );

			return view;

		}
	}

	/**
	 * A return message from the service also closes the screen.
	 */
	@Override
	public void callBackFunctionReturn( ) {
		super.callBackFunctionReturn( );
		returnSelectPage( );
	}

}
