/*
 * Lists the device's videos from MediaStore in a single-pick grid, highest ID first, and hands the
 * chosen video to OverlayPhotoOn through its static fields fileIn and videoUri. On Android Q and
 * later, CopyFileTask first copies the picked item from its content uri into a cache file named
 * tmp plus the extension, behind a dialog, and that cache path is handed over instead. Earlier
 * versions pass the MediaStore data path directly. The MediaStore query runs in a runnable posted
 * to a handler on the main thread. Pressing back opens HomActivity.
 */
package com.raltarix.videoframe.selectvideos;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltarix.videoframe.HomActivity;
import com.raltarix.videoframe.OverlayPhotoOn;
import com.raltarix.videoframe.R;
import com.raltarix.videoframe.utils.StorageUtility;
import com.raltarix.videoframe.utils.ViewUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;

public class MyAllVideosActivity extends Activity {
	
	private GridView gridData;
	private AllVideos_Adapter adapter;
	private ImageView imgNoMedia;
	private Handler handler;
	private TextView  tvHeader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_mvs_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		init();
		
		try{
			// Creates the app folder if it is missing. Any failure is ignored.
			new File(StorageUtility.getFolderApp(getApplicationContext())).mkdirs();
		}catch (Exception e) {
		}
		tvHeader = findViewById(R.id.tvHeader);
		tvHeader.setText("Select Video to Edit");
	}

	private void init() {

		// A Handler built with no arguments binds to the looper of the calling thread, here the
		// main thread running onCreate.
		handler = new Handler();

		gridData = findViewById(R.id.gridGallery);
		gridData.setFastScrollEnabled(true);
		
		        adapter = new AllVideos_Adapter(getApplicationContext());

		
		findViewById(R.id.llBottomContainer).setVisibility(View.VISIBLE);
		gridData.setOnItemClickListener(mItemSingleClickListener);
		
		// Single pick, so the selection markers stay hidden and a tap opens the video at once.
		adapter.setMultiplePick(false);

		gridData.setAdapter(adapter);

		imgNoMedia = findViewById(R.id.imgNoMedia);

		// handler was created on the main thread in init, so the posted query and the adapter
		// update run on the UI thread, not on this worker.
		Thread thread = new Thread() {

			@Override
			public void run() {
				Looper.prepare();

				handler.post(new Runnable() {

					@Override
					public void run() {

						adapter.addDatas(getGalleryMovies());
						checkImageStatus();

						// Queries again. An empty result shows this toast, and checkImageStatus
						// has already shown the no-media image.
						if (getGalleryMovies() == null
								|| getGalleryMovies().size() <= 0) {
							Toast.makeText(
									getApplicationContext(),
									"You don't have any file",
									Toast.LENGTH_LONG).show();

						}

					}
				});

				// Nothing is posted to this thread's own looper, so it quits at once: loop()
				// returns and the thread ends instead of waiting forever.
				Looper.myLooper().quitSafely();
				Looper.loop();
			};

		};

		thread.start();

	}

	private void checkImageStatus() {
		// BaseAdapter's isEmpty is true when getCount is zero, that is, when the query found no
		// rows.
		if (adapter.isEmpty()) {
			imgNoMedia.setVisibility(View.VISIBLE);
		} else {
			imgNoMedia.setVisibility(View.GONE);
		}

	}

	AdapterView.OnItemClickListener mItemSingleClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

			final VideoItem item = adapter.getItem(position);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				String path = item.sdcardPath;
				// Takes the text after the last dot. For example, "/storage/v/clip.mp4" gives
				// "mp4". With no dot, lastIndexOf returns -1, so the whole path is used.
				String extension = path.substring(path.lastIndexOf(".") + 1, path.length());
				new CopyFileTask(item.uri, extension).execute();
			} else {
				// The next activity reads these static fields, so they must be set before
				// startActivity.
				OverlayPhotoOn.fileIn = item.sdcardPath;
				OverlayPhotoOn.videoUri=item.uri;
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), OverlayPhotoOn.class);
				startActivity(intent);
				finish();
				// Runs after finish to release this screen's views.
				ViewUtils.cleanupView(MyAllVideosActivity.this, R.id.idRoot);
			}
		}
	};

	private ArrayList<VideoItem> getGalleryMovies() {
		ArrayList<VideoItem> videos = new ArrayList<>();
		Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = null;
		try {
			// Asks only for the file path, the row id and the duration.
			String[] projection = { MediaStore.Video.Media.DATA,
					MediaStore.Video.Media._ID ,MediaStore.Video.Media.DURATION,
					};
			// Sorts ascending by _ID. The reverse at the end turns this into highest ID first.
			String orderBy = MediaStore.Video.Media._ID;
			cursor = getContentResolver().query(contentUri, projection,
					null, null, orderBy);
			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0) {
				    while (cursor.moveToNext()) {
				        VideoItem item = new VideoItem();
				        int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
				        item.id = cursor.getString(idColumn);
				        // DURATION is in milliseconds. The duration field carries it as text.
				        item.duration = "Duration:"+StorageUtility.longToTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
				        int fileColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
				        // Builds the item's content uri by appending its id. For example, id 42
				        // gives EXTERNAL_CONTENT_URI/42, which Glide and the Q-and-later copy
				        // read.
				        item.uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(idColumn));
				        item.sdcardPath = cursor.getString(fileColumn);
				        videos.add(item);
				    }
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// If the query threw before returning, cursor is still null, and the exception
				// from this call is swallowed.
				cursor.close();
			} catch (Exception e) {
			}

		}
		// For example, IDs 3, 7, 9 become 9, 7, 3.
		Collections.reverse(videos);
		return videos;
	}

	@Override
	public void onBackPressed() {

		// Starts HomActivity. super.onBackPressed then finishes this activity.
		Intent intent = new Intent();
		intent.setClass(MyAllVideosActivity.this, HomActivity.class);
		startActivity(intent);
        ViewUtils. cleanupView(MyAllVideosActivity.this, R.id.idRoot);
		super.onBackPressed();

	
	}
	/**
	 * Copies a content uri to a private cache file off the UI thread while a non-dismissable
	 * dialog is shown, then opens OverlayPhotoOn on the copy.
	 */
	class CopyFileTask extends AsyncTask<Void, Void, Boolean> {
        private Dialog copyProgress;
        Uri uri;
        String extension;
        String destinationFilename;
        public CopyFileTask(Uri uri, String extension) {
            this.uri = uri;
            this.extension = extension;
        }
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();

            copyProgress = new Dialog(MyAllVideosActivity.this);
            copyProgress.setContentView(R.layout.dialog_copy);
            copyProgress.setTitle(getString(R.string.app_name));
            copyProgress.setCanceledOnTouchOutside(false);
            copyProgress.show();
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            // The name is fixed per extension, so each copy overwrites the previous temp file of
            // that type.
            destinationFilename = MyAllVideosActivity.this.getCacheDir().getPath() + File.separatorChar + "tmp." + extension;
            try {
            	ParcelFileDescriptor parcelFileDescriptor =
                        MyAllVideosActivity.this.getContentResolver().openFileDescriptor(this.uri, "r");
   
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                FileInputStream fileInputStream = new FileInputStream(fileDescriptor);
                FileOutputStream out = new FileOutputStream(destinationFilename);
                FileChannel inChannel = fileInputStream.getChannel();
                FileChannel outChannel = out.getChannel();
                // Copies from offset zero for the source's full size in one channel transfer.
                inChannel.transferTo(0, inChannel.size(), outChannel);
                fileInputStream.close();
                out.close();
                parcelFileDescriptor.close();
            }
            catch (Exception ignored) {
                // A failed copy leaves no whole file at destinationFilename to open.
                return false;
            }
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
        	try {
                // Dismisses the dialog only while it is showing and the activity is not finishing.
                // onPostExecute already runs on the UI thread.
                if (copyProgress != null && copyProgress.isShowing() && !isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                copyProgress.dismiss();
                            } catch (final Exception ignored) {
                            }
                        }
                    });
                }
            } catch (Exception ignored) {

            }
            if (result) {
            	OverlayPhotoOn.fileIn = destinationFilename;
            	// fromFile turns the absolute cache path into a file scheme uri for the next
            	// activity.
            	try {OverlayPhotoOn.videoUri=Uri.fromFile(new File(destinationFilename));
				} catch (Exception e) {
					try {
						OverlayPhotoOn.videoUri=Uri.parse(destinationFilename);
					} catch (Exception e2) {
						runOnUiThread(new Runnable() {
			     				@Override
			     				public void run() {
			     					Toast t = Toast.makeText(MyAllVideosActivity.this,
			     			                    "File error! Please select another file",
			     			                    Toast.LENGTH_LONG);
			     			            t.show();
			     				}
						 });
			            
			             return;
					} 
				}
            	
				Intent intent = new Intent();
				intent.setClass(MyAllVideosActivity.this, OverlayPhotoOn.class);
				startActivity(intent);
				// Finishes so that back from the editor does not return to this list.
				finish();
            } else {
                // Reached when the copy threw. The temp file may be partial or missing.
                Toast.makeText(MyAllVideosActivity.this, "File error! Please select another file",
                        Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }
}
