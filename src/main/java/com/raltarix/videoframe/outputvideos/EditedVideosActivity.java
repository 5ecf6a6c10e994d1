/*
 * Queries the media store for videos whose location starts with the export folder and turns each
 * row into a VideoItem with its id, path, duration text and content Uri. The items are shown in a
 * grid through AllVideos_Adapter. A tap passes the item's Uri to MyVideoPlayer. Back opens
 * HomActivity, clears the views and closes this screen.
 */
package com.raltarix.videoframe.outputvideos;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.raltarix.videoframe.HomActivity;
import com.raltarix.videoframe.MyVideoPlayer;
import com.raltarix.videoframe.R;
import com.raltarix.videoframe.selectvideos.AllVideos_Adapter;
import com.raltarix.videoframe.selectvideos.VideoItem;
import com.raltarix.videoframe.utils.StorageUtility;
import com.raltarix.videoframe.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the exported videos, newest first. A tap plays one in MyVideoPlayer.
 */
public class EditedVideosActivity extends Activity {
	/**
	 * Kept as a field so the click listener can read the tapped item.
	 */
	private AllVideos_Adapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_mvs_activity);
		((TextView) findViewById(R.id.tvHeader)).setText("Edited Videos");
		adapter = new AllVideos_Adapter(getApplicationContext());
		adapter.addDatas(getEditedVideos());
		GridView gridData = findViewById(R.id.gridGallery);
		gridData.setAdapter(adapter);
		gridData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(EditedVideosActivity.this, MyVideoPlayer.class);
				intent.setData(adapter.getItem(position).uri);
				startActivity(intent);
			}
		});
		// The no-media image shows only when the query found no rows.
		findViewById(R.id.imgNoMedia).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * From Q on, the exports are the media store rows under Movies/VideoFrames_MVS. Before Q
	 * they stay in the app folder, where the media scan of each export found them.
	 */
	private ArrayList<VideoItem> getEditedVideos() {
		ArrayList<VideoItem> list = new ArrayList<>();
		String selection, folder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// LIKE with the folder followed by "%" matches each path that begins with the folder,
			// such as "Movies/VideoFrames_MVS/".
			selection = MediaStore.Video.Media.RELATIVE_PATH + " LIKE ?";
			folder = Environment.DIRECTORY_MOVIES + File.separator + "VideoFrames_MVS";
		} else {
			selection = MediaStore.Video.Media.DATA + " LIKE ?";
			// DATA holds the absolute file path, so here the prefix is the absolute app folder.
			folder = StorageUtility.getFolderApp(getApplicationContext());
		}
		String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DURATION};
		// The try closes the cursor, and a null cursor from the query ends the loop at once.
		// Sorting by _ID descending puts the rows added last first.
		try (Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				projection, selection, new String[]{folder + "%"}, MediaStore.Video.Media._ID + " DESC")) {
			while (cursor != null && cursor.moveToNext()) {
				VideoItem item = new VideoItem();
				// Column indexes follow the order of projection: id, path, duration.
				item.id = cursor.getString(0);
				item.sdcardPath = cursor.getString(1);
				// The duration comes in milliseconds, so 65000 becomes "Duration:01:05".
				item.duration = "Duration:" + StorageUtility.longToTime(cursor.getLong(2));
				item.uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
				list.add(item);
			}
		}
		return list;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(EditedVideosActivity.this, HomActivity.class);
		startActivity(intent);
		// Releases the images under the root view before the screen finishes.
		ViewUtils.cleanupView(EditedVideosActivity.this, R.id.idRoot);
		super.onBackPressed();
	}
}
