/*
 * Lists team members from a TeamItem list passed in the intent and, when a doctor's name is
 * tapped, looks up that doctor's clinic hours. TeamListAdapter calls back into bookingClick and
 * reloadData. bookingClick loads the clinic-hour table asynchronously and keeps only the booking
 * items whose doctor name matches, grouped by date. It searches first within the department named
 * in the intent, then across all departments if that finds nothing. A non-empty result is sent as
 * JSON to OnLineClinicHourList; otherwise an alert is shown.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Function;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.data.TeamItem;
import com.dradetor.mobile.register.common.libary.subfunction.GetClinicHourTable;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Team extends CommonFunctionCallBackActivity implements TeamListAdapter.Callback {

	private CommonFunction cf;
	/**
	 * Department key compared with the keys of the clinic-hour table. If the intent carries no
	 * such extra it is null, no key equals it, and bookingClick goes straight to the
	 * all-department search.
	 */
	private String deptName;
	/**
	 * Kept so reloadData can redraw the rows after the adapter's filter buttons change a TeamItem.
	 */
	private TeamListAdapter teamAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.commonview);
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		TextView top_text = (TextView) findViewById(R.id.toptext1);
		headerLayout.setContentDescription("醫療團隊");
		top_text.setText("醫療團隊");
		
		cf = new CommonFunction(getClass().getSimpleName(), this, false, 2022,
				1100);
		cf.startLog(CommandList.FlurryID);
		cf.checkService();

		int topImgArray[] = { R.mipmap.insidepages020000,
				R.mipmap.insidepages020001 };
		RelativeLayout topLay = (RelativeLayout) findViewById(R.id.top);
		// getSelectZone indexes a two-element array, so it must return 0 or 1 or this line throws.
		topLay.setBackgroundResource(topImgArray[ApplicationShare
				.getCommonList().getSelectZone()]);

		ImageButton img_ret = (ImageButton) findViewById(R.id.ret);
		img_ret.setOnClickListener(returnToLastPage);

		deptName = getIntent().getStringExtra("Dept List Group by Index");

		ListView listView = (ListView) findViewById(R.id.base);
		// The adapter works on this same list; filter taps change its items in place, and
		// reloadData then redraws them.
		teamAdapter = new TeamListAdapter(context, R.layout.teamitem,
				getIntent().<TeamItem>getParcelableArrayListExtra("type"));
		listView.setAdapter(teamAdapter);

	}

	@Override
	protected void onResume() {
		cf.checkService();
		super.onResume();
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
		cf.stopIntent();
		super.onDestroy();
	}

	/**
	 * Back or home finishes the page, then the key code is swapped for KEYCODE_0 so the superclass
	 * does not run its own back handling as well.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ifInterruptKey = false;
		// Handle the back and home buttons
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_HOME)) {
			ifInterruptKey = true;
			returnSelectPage();
		}
		if (ifInterruptKey) {
			keyCode = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * EventHandle
	 */
	private final View.OnClickListener returnToLastPage = new View.OnClickListener() {

		public void onClick(View arg0) {
			returnSelectPage();
		}
	};

	/*
	 * CallBack
	 */
	public void callBackFunctionRestart() {
		// The base restart handling runs first, then the page closes.
		super.callBackFunctionRestart();
		returnSelectPage();
	}

	/*
	 * SubFunction
	 */
	private void returnSelectPage() {
		finish();
	}

	/**
	 * notifyDataSetChanged makes the list call getView again for visible rows, so memo text and
	 * filter-button states follow the updated flags.
	 */
	@Override
	public void reloadData() {
		teamAdapter.notifyDataSetChanged();
	}

	/**
	 * The cover is shown before the asynchronous load, and hideCover at the end of the callback
	 * removes it on the success, empty and failure paths.
	 */
	@Override
	public void bookingClick(final String doctorName) {
		showCover("", getString(R.string.data_loading_msg));
		final GetClinicHourTable getClinicHourTable = new GetClinicHourTable();
		getClinicHourTable.getData(share.getMemoItem().getBookingStopTime(),
				new GetClinicHourTable.Callback() {
					@Override
					public void result(boolean result) {
						if (result == true) {
							// Date to matching items for the tapped doctor; only dates with at
							// least one match are stored, so an empty map means no match.
							Map<String, List<BookingItem>> bookingItemListByDept = new HashMap<String, List<BookingItem>>();
							String[] deptNameArray = getClinicHourTable
									.getBookingItemListByDateByDept().keySet()
									.toArray(new String[] {});
							// First pass: only the department equal to deptName is searched.
							for (String dName : deptNameArray) {
								if (dName.equals(deptName)) {
									Map<String, List<BookingItem>> bookingItemListBydate = getClinicHourTable
											.getBookingItemListByDateByDept()
											.get(dName);
									String[] bookingItemDateArray = bookingItemListBydate
											.keySet().toArray(new String[] {});
									for (String bookingItemDate : bookingItemDateArray) {
										List<BookingItem> bookingItems = bookingItemListBydate
												.get(bookingItemDate);
										// An existing list for the same date is reused, so matches
										// from several departments on one date end up in one list.
										List<BookingItem> newItemList = null;
										if (bookingItemListByDept
												.get(bookingItemDate) == null)
											newItemList = new ArrayList<BookingItem>();
										else
											newItemList = bookingItemListByDept
													.get(bookingItemDate);
										Iterator<BookingItem> iter = bookingItems
												.iterator();
										while (iter.hasNext()) {
											BookingItem item = iter.next();
											// Exact, case-sensitive match of the item's doctor
											// name against the name taken from the tapped row.
											if (item.getDocName().equals(
													doctorName)) {
												newItemList.add(item);
											}
										}
										// Empty lists are not stored, which keeps size() == 0
										// meaning the doctor was found nowhere.
										if (newItemList.size() != 0)
											bookingItemListByDept.put(
													bookingItemDate,
													newItemList);
									}
								}
							}
							// Nothing found in the selected department: search every department
							if (bookingItemListByDept.size() == 0) {
								// Fallback pass over every department. For example, if the doctor
								// only has hours in department A while deptName is B, the first
								// pass stores nothing and this pass collects A's dates.
								for (String dName : deptNameArray) {
									Map<String, List<BookingItem>> bookingItemListBydate = getClinicHourTable
											.getBookingItemListByDateByDept()
											.get(dName);
									String[] bookingItemDateArray = bookingItemListBydate
											.keySet().toArray(new String[] {});
									for (String bookingItemDate : bookingItemDateArray) {
										List<BookingItem> bookingItems = bookingItemListBydate
												.get(bookingItemDate);
										List<BookingItem> newItemList = null;
										if (bookingItemListByDept
												.get(bookingItemDate) == null)
											newItemList = new ArrayList<BookingItem>();
										else
											newItemList = bookingItemListByDept
													.get(bookingItemDate);
										Iterator<BookingItem> iter = bookingItems
												.iterator();
										while (iter.hasNext()) {
											BookingItem item = iter.next();
											if (item.getDocName().equals(
													doctorName)) {
												newItemList.add(item);
											}
										}
										if (newItemList.size() != 0)
											bookingItemListByDept.put(
													bookingItemDate,
													newItemList);
									}
								}
							}
							// Gson turns the map into a JSON object keyed by date, passed as a
							// string extra; request code 0 is used for the result.
							if (bookingItemListByDept.size() != 0) {
								Intent intent = new Intent();
								Gson gson = new Gson();
								intent.setClass(context,
										OnLineClinicHourList.class);
								intent.putExtra("Clinic Data From Team",
										gson.toJson(bookingItemListByDept));
								cf.setGoToNextPage(true);
								startActivityForResult(intent, 0);
							} else {
								CommonFunction.showAlertDialog(context, "",
										"沒有門診資訊");
							}
						} else {
							CommonFunction.showAlertDialog(context, "", "沒有門診資訊");
						}
						// Runs after every branch, so the cover never stays up after the load
						// returns.
						hideCover();
					}
				});

	}
}
