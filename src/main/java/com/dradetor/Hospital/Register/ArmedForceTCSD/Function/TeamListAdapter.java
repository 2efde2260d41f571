/*
 * Builds each row of the team list: a doctor photo, title, name and a memo area that shows
 * education, experience or speciality text. Photos come from a local file when one exists;
 * otherwise a placeholder is shown and a background thread downloads the image, saves it under the
 * same path and posts it to the view if the view still shows that photo. Tapping the name passes
 * the doctor's name to the host's bookingClick; the three filter buttons change the row's TeamItem
 * flags and ask the host to reloadData. The context given to the constructor must be an Activity
 * that implements Callback, since it is cast to both.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Function;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.data.TeamItem;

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

public class TeamListAdapter extends ArrayAdapter<TeamItem> {
	/**
	 * The host activity, obtained by casting the context; a context that does not implement
	 * Callback makes the constructor throw ClassCastException.
	 */
	private Callback callback;
	private Context context;
	/**
	 * Needed by downloadFile to post the bitmap back to the UI thread.
	 */
	private Activity parentActivity;
	/**
	 * Intrinsic width and height of the placeholder image; every photo view is forced to this size
	 * so downloaded photos and the placeholder take the same space.
	 */
	private int width;
	private int height;

	/**
	 * The same list handed to super; click handlers index into it by position, so changes to its
	 * items show on the next redraw.
	 */
	private ArrayList<TeamItem> objects;

	public TeamListAdapter(Context context, int textViewResourceId,
			ArrayList<TeamItem> objects) {
		super(context, textViewResourceId, objects);
		this.parentActivity = (Activity) context;
		this.context = context;
		callback = (Callback) context;
		BitmapDrawable drawable = (BitmapDrawable) context.getResources()
				.getDrawable(R.mipmap.lived00);
		height = drawable.getIntrinsicHeight();
		width = drawable.getIntrinsicWidth();

		this.objects = objects;
	}

	/**
	 * The inflated view is reused when the list supplies convertView, so every field, tag and
	 * listener is set again on each call to clear the previous row's state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.teamitem, null);
		}
		TeamItem team = objects.get(position);
		if (team != null) {
			int filter = 0;
			File f;
			ImageView pic = (ImageView) v.findViewById(R.id.picture);

			pic.getLayoutParams().height = height;
			pic.getLayoutParams().width = width;
			// The photo's file name marks whose photo this view shows now; a download finished
			// after the view was reused for another row leaves it alone.
			pic.setTag(team.getPictureID() + ".jpg");

			// The cache path is the files directory, then the doctor directory string, then the
			// picture ID plus ".jpg"; downloadFile builds the same path from saveFileName, so a
			// saved download is found on the next bind.
			final String fullPath = context.getFilesDir()
					+ ApplicationShare.getCommonList().getDocDirString()
					+ team.getPictureID() + ".jpg";
			f = new File(fullPath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// With no file, each bind shows the placeholder and starts a new download thread; the
			// file appears only after a download succeeds.
			if (!f.exists()) {
				pic.setImageResource(R.mipmap.lived00);
				final TeamItem item = team;
				final ImageView picture = pic;
				new Thread(new Runnable() {

					public void run() {
						Log.d("sam", "DOWNLOAD FILE");
						String fullUrlString = ApplicationShare.getCommonList()
								.getDocPicBaseUrl() + item.getPictureID()
								+ ".jpg";
						downloadFile(fullUrlString, picture, null,
								item.getPictureID() + ".jpg");
					}
				}).start();
			} else {
				// BitmapFactory returns null for a file it cannot decode, and setImageBitmap(null)
				// then leaves the view empty.
				Bitmap bitmap = decodeFile(fullPath);
				pic.setImageBitmap(bitmap);
			}
			TextView title = (TextView) v.findViewById(R.id.title);
			title.setText(team.getTitle());

			TextView name = (TextView) v.findViewById(R.id.name);
			name.setText(team.getDocName());
			// The name is stored as a tag, and the listener reads it from the clicked view, so it
			// always passes the name of the row that view currently shows.
			name.setTag(team.getDocName());
			name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null) {
						callback.bookingClick((String) v.getTag());
					}
				}
			});

			TextView memo = (TextView) v.findViewById(R.id.memo);

			// The three checks run in order and each one overwrites the memo text. Because the
			// filter clicks keep at most one flag true, only one section is shown. The literal
			// text "null" is shown as empty, and each '#' becomes a line break.
			if (team.isShowEducation()) {
				if (team.getEducation().equals("null"))
					memo.setText("");
				else
					memo.setText(team.getEducation().replaceAll("#", "\n"));
				memo.setVisibility(View.VISIBLE);
			}
			if (team.isShowExperience()) {
				if (team.getExperience().equals("null"))
					memo.setText("");
				else
					memo.setText(team.getExperience().replaceAll("#", "\n"));
				memo.setVisibility(View.VISIBLE);
			}
			if (team.isShowSpeciality()) {
				if (team.getSpeciality().equals("null"))
					memo.setText("");
				else
					memo.setText(team.getSpeciality().replaceAll("#", "\n"));
				memo.setVisibility(View.VISIBLE);
			}

			// 沒有選取任何項目時隱藏說明
			if (!team.isShowEducation() && !team.isShowExperience() && !team.isShowSpeciality())
				memo.setVisibility(View.GONE);

			// Filter buttons are found by the tags "331", "332" and "333", which map to education,
			// experience and speciality. If the layout lacks a tag, b is null.
			for (filter = 0; filter < 3; filter++) {
				int filterIndex = filter + 331;
				ImageButton b = (ImageButton) v.findViewWithTag(String
						.valueOf(filterIndex));
				if (filterIndex == 331)
					b.setSelected(team.isShowEducation());
				if (filterIndex == 332)
					b.setSelected(team.isShowExperience());
				if (filterIndex == 333)
					b.setSelected(team.isShowSpeciality());
				// Each bind attaches a new listener that captures this row's position, replacing
				// the one from the view's previous row.
				b.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// The tag string is parsed back to 331, 332 or 333; any value other than
						// 331 and 332 falls to the speciality branch.
						int tag = Integer.parseInt(v.getTag().toString());
						TeamItem sourceRow = objects.get(position);

						// Tapping the selected filter clears all three; tapping another selects
						// only that one. So at most one of the three is ever true.
						if (tag == 331) {
							if (sourceRow.isShowEducation()) {
								sourceRow.setShowEducation(false);
								sourceRow.setShowExperience(false);
								sourceRow.setShowSpeciality(false);
							} else {
								sourceRow.setShowEducation(true);
								sourceRow.setShowExperience(false);
								sourceRow.setShowSpeciality(false);
							}
						} else if (tag == 332) {
							if (sourceRow.isShowExperience()) {
								sourceRow.setShowEducation(false);
								sourceRow.setShowExperience(false);
								sourceRow.setShowSpeciality(false);
							} else {
								sourceRow.setShowEducation(false);
								sourceRow.setShowExperience(true);
								sourceRow.setShowSpeciality(false);
							}
						} else {
							if (sourceRow.isShowSpeciality()) {
								sourceRow.setShowEducation(false);
								sourceRow.setShowExperience(false);
								sourceRow.setShowSpeciality(false);
							} else {
								sourceRow.setShowEducation(false);
								sourceRow.setShowExperience(false);
								sourceRow.setShowSpeciality(true);
							}
						}

						// Redraw through the host, which calls notifyDataSetChanged, so getView
						// runs again and shows the new memo and button states.
						if (callback != null) {
							callback.reloadData();
						}

					}
				});
			}
		}
		return v;
	}

	/**
	 * Runs off the UI thread. It fetches the image, decodes it, re-encodes it as JPEG at quality
	 * 90 into the cache path, then posts the bitmap on the UI thread to the view if it still
	 * shows this photo. Any failure is only printed, and the placeholder stays.
	 */
	public void downloadFile(String urlString, final ImageView imageview,
			final FrameLayout fl, final String saveFileName) {
		// Stays null when the URL string is malformed; the exception is only printed.
		URL url = null;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.connect();
			InputStream in = urlConnection.getInputStream();
			// The whole response body is read into memory before decoding.
			byte[] targetByteArray = getBytes(in);
			in.close();
			urlConnection.disconnect();
			final Bitmap bmImg = BitmapFactory.decodeByteArray(targetByteArray,
					0, targetByteArray.length);
			// A body that is no image leaves no file, so a later bind downloads it again.
			if (bmImg == null)
				return;

			try {
				// Same path that getView checks, so once this file exists getView stops
				// downloading and decodes it locally.
				String fullPath = context.getFilesDir()
						+ ApplicationShare.getCommonList().getDocDirString()
						+ saveFileName;
				File f = new File(fullPath);
				FileOutputStream stream = new FileOutputStream(f);
				// The saved file holds the decoded image compressed again as JPEG at quality 90,
				// not the downloaded bytes.
				bmImg.compress(Bitmap.CompressFormat.JPEG, 90, stream);
				stream.flush();
				stream.close();
				// View changes must happen on the UI thread, while this method runs on the
				// download thread.
				this.parentActivity.runOnUiThread(new Runnable() {

					public void run() {
						// Matches the tag set in getView; if the view was rebound to another
						// doctor, the tag differs and the bitmap is not shown.
						if (saveFileName.equals(imageview.getTag()))
							imageview.setImageBitmap(bmImg);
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
	 * Copies the stream in 1024-byte chunks until read returns -1. An empty stream gives a
	 * zero-length array, which decodeByteArray turns into null, so downloadFile returns without
	 * saving.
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

	/**
	 * Decodes a cached photo with purgeable options. inNativeAlloc is set through reflection only
	 * where the field exists, and any reflection failure just leaves that option unset. A null
	 * path returns null without decoding.
	 */
	public Bitmap decodeFile(String imgPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;

		try {
			Field nativeAllocField = BitmapFactory.Options.class
					.getField("inNativeAlloc");
			nativeAllocField.setBoolean(options, true);
		} catch (IllegalArgumentException e) {
			// do nothing, the option will be ignored
		} catch (SecurityException e) {
			// do nothing, the option will be ignored
		} catch (IllegalAccessException e) {
			// do nothing, the option will be ignored
		} catch (NoSuchFieldException e) {
			// do nothing, the option will be ignored
		}

		if (imgPath != null) {
			return BitmapFactory.decodeFile(imgPath, options);
		}

		return null;
	}

	/**
	 * Implemented by the host activity: bookingClick receives the tapped doctor's name, and
	 * reloadData asks for the list to be redrawn.
	 */
	public interface Callback {
		void bookingClick(String doctorName);

		void reloadData();

	}
}
