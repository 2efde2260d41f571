/*
 * Shows one user's case-management diary records in a list and lets the user open, add or delete
 * them. The list is loaded through CaseMGTRecordHelper, which reports back through
 * getMessageFromSubClass or getMessageFromSubClassByBundle; those callbacks refresh the adapter,
 * which reads recordDataItems directly. Tapping a row, or picking a date from the title, opens
 * CaseMGTRecord with request code 5008. A return with result 5007 reloads the list and scrolls to
 * the saved record's date. progressDialog is shared: each load or delete shows it and the
 * callbacks dismiss it, while cf's go-to-next-page flag decides whether onPause and onStop send
 * 1001 to the service.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.CaseMGT;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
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
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.CaseMGTRecordDataItem;
import com.dradetor.mobile.register.common.libary.data.CaseMGTRecordDataMemoItem;
import com.dradetor.mobile.register.common.libary.data.CheckupUserInfo;
import com.dradetor.mobile.register.common.libary.subfunction.CaseMGTRecordHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CaseMGTRecordList extends CommonFunctionCallBackActivity implements
		GetInternetDataCallBack {

	/**
	 * Anonymous listeners below use this field, because inside them "this" would be the listener
	 * rather than the activity.
	 */
	final Context context = this;
	private static final String TAG = "CaseMGTRecordList";

	private CheckupUserInfo userInfo;
	private ApplicationShare share;
	private ProgressDialog progressDialog;
	private CommonFunction cf;

	private ListView listView;
	private CaseMGTReportListAdapter adapter;

	private CaseMGTRecordHelper recordHelper;
	/**
	 * Backing list of the adapter. A load replaces the whole list, while a delete removes a single
	 * element from it.
	 */
	private ArrayList<CaseMGTRecordDataItem> recordDataItems = new ArrayList<CaseMGTRecordDataItem>();
	String userIDNo;
	/**
	 * Record returned by CaseMGTRecord, kept only until the next full-load callback so the list
	 * can scroll to it.
	 */
	private CaseMGTRecordDataItem newRecordDataItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.casemgt_record_list);

		// Indexed by the selected zone, so a zone value outside 0..1 would throw
		// ArrayIndexOutOfBoundsException.
		int picResources[] = { R.mipmap.insidepages020000, R.mipmap.insidepages020001 };

		RelativeLayout waterBackground = (RelativeLayout) findViewById(R.id.top);
		waterBackground
				.setBackgroundResource(picResources[ApplicationShare
						.getCommonList().getSelectZone()]);

		// The extra must be present, because userInfo is dereferenced below to get the user ID.
		userInfo = (CheckupUserInfo) getIntent().getParcelableExtra(
				"checkup list user info");

		// The loading dialog stays up until the helper's load callback dismisses it; touching
		// outside it does not close it.
		progressDialog = ProgressDialog.show(context,
				"自我健康管理", "資料加載中，請稍後", true);
		progressDialog.setCanceledOnTouchOutside(false);

		cf = new CommonFunction(getClass().getSimpleName(), this, true,
				5008, 1100);
		cf.startLog(CommandList.FlurryID);
		cf.checkService();
		share = (ApplicationShare) getApplication();

		userIDNo = userInfo.getUserID();

		ImageButton backBtn = (ImageButton) findViewById(R.id.ret);
		backBtn.setOnClickListener(returnToLastPage);

		TextView dateText = (TextView) findViewById(R.id.dateTitle);
		dateText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDate(v);
			}
		});

		recordHelper = new CaseMGTRecordHelper(this);
		// Starts the asynchronous load; the records arrive through getMessageFromSubClass with the
		// get-all-finished code.
		recordHelper.getAllRecordData(userIDNo);

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				CaseMGTRecordDataItem selectedItem = (CaseMGTRecordDataItem) parent
						.getItemAtPosition(position);

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The row's item travels inside a bundle under string-resource keys. The
				// go-to-next-page flag is set so onPause and onStop skip notifying the service.
				bundle.putParcelable(getString(R.string.casemgt_record_list_data), selectedItem);
				intent.putExtra(getString(R.string.casemgt_record_list_bundle), bundle);
				intent.setClass(context, CaseMGTRecord.class);
				cf.setGoToNextPage(true);
				startActivityForResult(intent, 5008);
			}
		});
		adapter = new CaseMGTReportListAdapter();
		listView.setAdapter(adapter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only this request and result pair triggers a reload; any other return leaves the list as
		// it was.
		if (requestCode == 5008
				&& resultCode == 5007) {

			progressDialog = ProgressDialog.show(context,
					"自我健康管理", "資料加載中，請稍後", true);
			progressDialog.setCanceledOnTouchOutside(false);

			Bundle bundle = data
					.getBundleExtra(getString(R.string.casemgt_record_bundle));

			// Kept so the reload callback can locate the row with the same diary date.
			newRecordDataItem = bundle
					.getParcelable(getString(R.string.casemgt_record_data));
			recordHelper.getAllRecordData(userIDNo);
		}

	}

	/**
	 * Opens a date picker on the date shown in the title, or on today if the title still shows its
	 * prompt or cannot be parsed. Future dates are blocked. Choosing a date builds a new record
	 * for that day and opens CaseMGTRecord for it.
	 */
	protected void getDate(View v) {

		final Calendar dateAndTime = Calendar.getInstance(Locale.TAIWAN);
		final Date nowDate = new Date();

		dateAndTime.setTime(nowDate);

		final TextView dateTitleTV = (TextView) v;
		String nowDateString = dateTitleTV.getText().toString();
		// The prompt text means no date has been chosen yet, so parsing is skipped.
		if (!nowDateString.equals("請選擇紀錄日期")) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy年MM月dd日EEEE", Locale.TAIWAN);
			try {
				// Uses the same pattern that onDateSet writes into the title, so a previously
				// chosen date parses back; on failure the picker falls back to today.
				Date shownDate = sdf.parse(nowDateString);
				dateAndTime.setTime(shownDate);

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		int y = dateAndTime.get(Calendar.YEAR);
		int m = dateAndTime.get(Calendar.MONTH);
		int d = dateAndTime.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog datePickerDialog = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker dp, int year,
							int monthOfYear, int dayOfMonth) {
						CaseMGTRecordDataItem item = new CaseMGTRecordDataItem();
						item.setUserID(userIDNo);
						Calendar calendar = Calendar.getInstance();
						// Only the year, month and day matter here; the time of day left in the
						// calendar does not appear in either formatted string.
						calendar.set(year, monthOfYear, dayOfMonth);
						Date daySelected = new Date(calendar.getTimeInMillis());

						SimpleDateFormat sdf;
						sdf = new SimpleDateFormat("yyyy年MM月dd日EEEE", Locale.TAIWAN);
						String selectedDay = sdf.format(daySelected);
						dateTitleTV.setTextColor(Color.WHITE);
						dateTitleTV.setText(selectedDay);
						item.setDiaryDateCH(selectedDay);

						// The compact yyyyMMdd form is the key that the reload callback compares
						// to find the saved record's row.
						sdf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
						selectedDay = sdf.format(daySelected);
						item.setDiaryDate(selectedDay);

						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putParcelable(
								getString(R.string.casemgt_record_list_data),
								item);
						intent.putExtra(
								getString(R.string.casemgt_record_list_bundle),
								bundle);
						intent.setClass(context, CaseMGTRecord.class);
						cf.setGoToNextPage(true);
						startActivityForResult(intent,
								5008);
					}
				}, y, m, d);
		// DatePickerDialog is itself a DialogInterface.OnClickListener, so passing it keeps the
		// default handling while relabelling the button.
		datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "確定",
				datePickerDialog);
		DatePicker datePicker = datePickerDialog.getDatePicker();
		// Caps the picker at today's date, so no future record can be started.
		datePicker.setMaxDate(nowDate.getTime());
		datePickerDialog.show();
	}

	@Override
	public void getMessageFromSubClass(int what) {

		switch (what) {
		case CaseMGTRecordHelper.CaseMGTRecordHelperGetRecordDataFinish: {
			Log.d(TAG, "getMessageFromSubClassByBundle: "
					+ "CaseMGTRecordHelperGetRecordDataFinish");
			break;
		}
		case CaseMGTRecordHelper.CaseMGTRecordHelperInsertDataFinish: {
			Log.d(TAG, "getMessageFromSubClassByBundle: "
					+ "CaseMGTRecordHelperInsertDataFinish");
			break;
		}
		case CaseMGTRecordHelper.CaseMGTRecordHelperGetAllRecordDataFinish: {
			Log.d(TAG, "getMessageFromSubClass: "
					+ "CaseMGTRecordHelperGetAllRecordDataFinish");

			// The adapter and ListView must be updated on the UI thread, so the result handling is
			// posted there.
			runOnUiThread(new Runnable() {
				public void run() {
					recordDataItems = recordHelper.getDataItems();

					int focusIndex = -1;

					// Finds the first row whose diaryDate equals the returned record's. For
					// example, a match on the third row gives focusIndex 2, and the list then
					// scrolls to it.
					if (newRecordDataItem != null) {
						for (CaseMGTRecordDataItem item : recordDataItems) {
							if (newRecordDataItem.getDiaryDate().equals(
									item.getDiaryDate())) {
								focusIndex = recordDataItems.indexOf(item);
								break;
							}
						}
						// Cleared so that later reloads do not jump back to this record.
						newRecordDataItem = null;
					}

					adapter.notifyDataSetChanged();

					if (focusIndex != -1) {
						listView.setSelection(focusIndex);
					}
				}
			});
			break;
		}
		case CaseMGTRecordHelper.CaseMGTRecordHelperGetRecordDataCountFinish: {
			Log.d(TAG, "getMessageFromSubClassByBundle: "
					+ "CaseMGTRecordHelperGetRecordDataCountFinish");
			break;
		}
		// failure results from the helper
		case CaseMGTRecordHelper.CaseMGTRecordHelper_Fail_Unknown:
		case CaseMGTRecordHelper.CaseMGTRecordHelper_Fail_NetworkError:
		case CaseMGTRecordHelper.CaseMGTRecordHelperGetRecordDataCountFail:
		// All four failure codes share one alert and leave the current list unchanged.
		case CaseMGTRecordHelper.CaseMGTRecordHelperGetAllRecordDataFail: {
			runOnUiThread(new Runnable() {
				public void run() {
					cf.ShowAlertDialog("傳輸錯誤", "目前無法完成預定程序，可能是網路問題，請檢查網路設定或是稍候再試。",
							0);
				}
			});
			break;
		}
		}
		// Runs for every code, including those that are only logged, so a pending loading dialog
		// always closes.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void getMessageFromSubClassByBundle(Bundle bundle) {

		// The kind of result is carried in the bundle under this key rather than as a separate
		// argument.
		int _type = bundle.getInt("Intent.Flag");

		switch (_type) {
		case CaseMGTRecordHelper.CaseMGTRecordHelperDeleteDataFinish: {
			Log.d(TAG, "getMessageFromSubClassByBundle: "
					+ "CaseMGTRecordHelperDeleteDataFinish");

			CaseMGTRecordDataItem item = (CaseMGTRecordDataItem) bundle
					.getParcelable("delete data");

			// ArrayList.remove(Object) deletes the first element equal to the returned item; if
			// none is equal, the list stays as it is.
			recordDataItems.remove(item);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});

			break;
		}
		// On failure nothing is removed; the user sees an alert and the row stays.
		case CaseMGTRecordHelper.CaseMGTRecordHelperDeleteDataFail: {
			Log.d(TAG, "getMessageFromSubClassByBundle: "
					+ "CaseMGTRecordHelperDeleteDataFail");

			cf.ShowAlertDialog("傳輸錯誤", "目前無法完成刪除資料程序，可能是網路問題，請檢查網路設定或是稍候再試。",
					0);
		}
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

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
	 * Closes the progress dialog, then finishes the activity.
	 */
	protected void cancel(boolean result) {
		progressDialog.dismiss();
		returnSelectPage();
	}

	@Override
	protected void onResume() {
		// Checks the service before the superclass resume logic runs.
		cf.checkService();
		super.onResume();
	}

	/**
	 * Sends the user back to MainMenu. The go-to-next-page flag stops the following pause and stop
	 * from sending 1001.
	 */
	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		Intent intent = new Intent();
		intent.setClass(this, MainMenu.class);
		startActivity(intent);
		if (cf != null)
			cf.setGoToNextPage(true);
		CaseMGTRecordList.this.finish();
	}

	@Override
	protected void onPause() {
		// 1001 is sent only when the activity is not leaving for a page it started itself.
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
		// Back or Home finishes the activity. The key code is then swapped for KEYCODE_0 so the
		// superclass does not handle Back a second time.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			returnSelectPage();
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
	 * Reads the outer recordDataItems field on every call, so replacing that list and calling
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	public class CaseMGTReportListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return recordDataItems.size();
		}

		@Override
		public Object getItem(int position) {
			return recordDataItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so row ids cannot tell records apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call and convertView is never reused.
			LayoutInflater inflater = getLayoutInflater();
			CaseMGTRecordDataItem item = recordDataItems.get(position);
			View view = inflater.inflate(R.layout.casemgt_record_list_item,
					parent, false);

			ImageButton deleteBtn = (ImageButton) view
					.findViewById(R.id.deleteIB);
			// The tag carries the row's record, so the click handler deletes the record that is
			// bound to that button.
			deleteBtn.setTag(item);
			deleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final CaseMGTRecordDataItem dataItem = (CaseMGTRecordDataItem) v.getTag();
					String message = String.format("是否確定要刪除%s的紀錄",
							dataItem.getDiaryDateCH());

					AlertDialog alertDialog = new AlertDialog.Builder(context)
							.setTitle("刪除紀錄")
							.setMessage(message)
							.setPositiveButton(
									"確定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Replaces the shared progress dialog; the delete
											// callback in getMessageFromSubClassByBundle dismisses
											// it.
											progressDialog = ProgressDialog
													.show(context, "自我健康管理",
															"刪除紀錄中，請稍後", true);
											progressDialog
													.setCanceledOnTouchOutside(false);
											// The result arrives as a bundle through
											// getMessageFromSubClassByBundle, which then updates
											// the list.
											recordHelper.deleteData(dataItem);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
					alertDialog.setCanceledOnTouchOutside(false);

				}
			});

			TextView dateTV = (TextView) view.findViewById(R.id.dateTV);
			TextView traininglevelTV = (TextView) view
					.findViewById(R.id.traininglevelTV);
			TextView moodTV = (TextView) view.findViewById(R.id.moodTV);
			TextView chemotherapyTV = (TextView) view
					.findViewById(R.id.chemotherapyTV);
			TextView sideeffectTV = (TextView) view
					.findViewById(R.id.sideeffectTV);

			dateTV.setText(item.getDiaryDateCH());

			// Each list in the memo is joined with "、" after its label. For example, entries A and
			// B give "A、B", and an empty list leaves only the label.
			CaseMGTRecordDataMemoItem memoItem = item.getMemo();

			traininglevelTV.setText("運動狀況 : " + memoItem.getTraininglevel());
			moodTV.setText("心情 : " + memoItem.getMood());

			StringBuilder chemotherapyMemo = new StringBuilder();
			chemotherapyMemo.append("治療(化療)種類 : ");
			for (int i = 0; i < memoItem.getChemotherapy().size(); i++) {
				chemotherapyMemo.append(memoItem.getChemotherapy().get(i));
				if (i < memoItem.getChemotherapy().size() - 1) {
					chemotherapyMemo.append("、");
				}
			}
			chemotherapyTV.setText(chemotherapyMemo.toString());

			StringBuilder sideeffectMemo = new StringBuilder();
			sideeffectMemo.append("副作用 : ");
			for (int i = 0; i < memoItem.getSideeffect().size(); i++) {
				sideeffectMemo.append(memoItem.getSideeffect().get(i));
				if (i < memoItem.getSideeffect().size() - 1) {
					sideeffectMemo.append("、");
				}
			}
			sideeffectTV.setText(sideeffectMemo.toString());

			return view;
		}
	}
}
