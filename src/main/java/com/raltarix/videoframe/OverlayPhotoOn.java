/*
 * Plays a chosen video, lets the user place stickers and text on an overlay view and pick a frame
 * background, and exports the result by rendering the layout to an image that FFmpegProcessor
 * blends over the video. onCreate starts playback through playVideo, whose onPrepared records the
 * duration and the video's pixel size, while a one-second timer mirrors the play position onto the
 * seek bar. Dialog callbacks feed photoSorter and layoutFrame. Save runs SaveTask, which snapshots
 * layoutRoot, blends, copies the result into MediaStore on Android Q and later, then opens the
 * edited-videos screen. The static fileIn and videoUri are read when onCreate starts playback, and
 * the volatile isCancelled flag, set from the confirmation dialog, decides whether an export
 * publishes anything.
 */
package com.raltarix.videoframe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.raltarix.videoframe.dialogs.DialogFrames;
import com.raltarix.videoframe.dialogs.DialogInputText;
import com.raltarix.videoframe.dialogs.DialogSticker;
import com.raltarix.videoframe.outputvideos.EditedVideosActivity;
import com.raltarix.videoframe.utils.FileNameUtils;
import com.raltarix.videoframe.utils.StorageUtility;
import com.raltarix.videoframe.utils.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.welnorel.android.FFmpegProcessor;
import org.welnorel.android.ImageUtils;

public class OverlayPhotoOn extends Activity implements View.OnClickListener, DialogSticker.IStickerSelect, DialogFrames.IFrameSelect, DialogInputText.ISelectText {
    /**
     * FullScreenVideoView is used here for its realW/realH fields, which give the size of the
     * video as displayed on screen.
     */
    FullScreenVideoView videoView;
    String photoIn;

    RelativeLayout layoutRoot, layoutFrame;
    /**
     * Source file path: it is the input to blendWithFrame, and below Android Q it is also what
     * gets played.
     */
    public static String fileIn;
    /**
     * This is used only for playback on Android Q and later; the export still reads fileIn.
     */
    public static Uri videoUri;
    /**
     * The output path is fixed when onCreate runs. OK in the cancel dialog deletes this path, the
     * Q and later branch copies it into MediaStore, and the pre-Q branch passes it to the media
     * scanner.
     */
    String fileOut;

    RelativeLayout btnSave, btnSticker, btnText, btnFrame;

    SeekBar seekBar;

    ImageButton btnPlay;
    RelativeLayout btnRemove;

    /**
     * The UI thread writes this and the timer thread reads it; it decides what the play button
     * does next.
     */
    boolean isPlaying = false;


    /**
     * Duration in milliseconds, the same unit as the seek bar's progress.
     */
    int duration;
    Timer timer;
    AlertDialog dialog;

    // Made at once, so that a cancel before the export reaches ffmpeg still finds it.
    FFmpegProcessor control = new FFmpegProcessor();
    /**
     * This is volatile because the dialog's OK button writes it on the UI thread and SaveTask
     * reads it on its background thread.
     */
    volatile boolean isCancelled = false;

    /**
     * The video's own pixel size, used as the size of the overlay snapshot at export; both stay 0
     * until onPrepared runs.
     */
    int videoWidth, videoHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overlay_photo);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        photoSorter = findViewById(R.id.textView1);
        videoView = findViewById(R.id.vdv);
        // This is the initial temp-image path; SaveTask replaces it with whatever path
        // saveImageToLocalfile returns, so later deletes target that file.
        photoIn = StorageUtility.getFolderApp(getApplicationContext()) + "/tmp.png";
        fileOut = StorageUtility.getFolderApp(getApplicationContext()) + File.separator + FileNameUtils.genFileName();
        layoutRoot = findViewById(R.id.rlRoot);
        layoutFrame = findViewById(R.id.rlFrame);
        btnSave = findViewById(R.id.btnSave);
        btnSticker = findViewById(R.id.btnSticker);

        btnText = findViewById(R.id.btnText);
        btnFrame = findViewById(R.id.btnFrame);

        seekBar = findViewById(R.id.seekBar);
        btnPlay = findViewById(R.id.btnPlay);
        btnRemove = findViewById(R.id.btnRemove);


        // Only drags by the user seek the video. The timer's setProgress also triggers
        // onProgressChanged, with fromUser false, so without this check every tick would seek the
        // video to its own position.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // This runs every 1000 ms on the timer thread until onDestroy cancels it. Only the icon
        // change is posted to the UI thread, and any exception in a tick is dropped.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (isPlaying) {
                        seekBar.setProgress(videoView.getCurrentPosition());

                        // duration stays 0 until onPrepared runs, and a tick before preparation
                        // must not count as reaching the end.
                        if (duration > 0 && videoView.getCurrentPosition() >= duration) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btnPlay.setBackgroundResource(R.drawable.play);
                                }
                            });
                            // Clearing the flag at the end makes the next play click call start
                            // rather than pause.
                            isPlaying = false;
                        }
                    }
                } catch (Exception ex) {

                }

            }
        }, 0, 1000);


        btnSave.setOnClickListener(this);
        btnSticker.setOnClickListener(this);


        btnText.setOnClickListener(this);
        btnFrame.setOnClickListener(this);

        btnPlay.setOnClickListener(this);
        btnRemove.setOnClickListener(this);

        // A playback setup failure is swallowed, and the editor stays open with an empty player.
        try {
            playVideo(fileIn);
        } catch (Exception e) {

        }

        // This waits 1500 ms so videoView has worked out realW/realH. The frame layer and the
        // sticker layer are both sized to that rectangle and centered, so they cover exactly the
        // displayed video.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams reLp = (RelativeLayout.LayoutParams) layoutFrame.getLayoutParams();
                reLp.width = videoView.realW;
                reLp.height = videoView.realH;
                reLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                layoutFrame.setLayoutParams(reLp);


                reLp = (RelativeLayout.LayoutParams) photoSorter.getLayoutParams();
                reLp.width = videoView.realW;
                reLp.height = videoView.realH;
                reLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                photoSorter.setLayoutParams(reLp);
            }
        }, 1500);

    }

    /**
     * On Q and later the path argument is ignored and videoUri is played. start is called before
     * preparation finishes; VideoView defers the actual start until it is prepared, so the pause
     * icon is shown straight away.
     */
    private void playVideo(String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            videoView.setVideoURI(videoUri);
        } else {
            Uri video = Uri.fromFile(new File(path));
            videoView.setVideoURI(video);
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.setVideoWidth(mp.getVideoWidth());
                videoView.setVideoHeight(mp.getVideoHeight());

                // For a 12-second clip this gives 12000, so the seek bar runs from 0 to 12000 and
                // each timer tick moves it by about 1000.
                duration = videoView.getDuration();
                seekBar.setMax(duration);

                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
            }
        });

        isPlaying = true;
        videoView.start();
        btnPlay.setBackgroundResource(R.drawable.pause);
    }

    PhotoSortrView photoSorter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPlay:
                try {
                    if (isPlaying) {
                        videoView.pause();
                        btnPlay.setBackgroundResource(R.drawable.play);
                        isPlaying = false;
                    } else {
                        videoView.start();
                        btnPlay.setBackgroundResource(R.drawable.pause);
                        isPlaying = true;
                    }


                } catch (Exception ex) {

                }
                break;
            case R.id.btnRemove:
                try {
                    photoSorter.unloadOne();
                    photoSorter.invalidate();
                } catch (Exception ex) {

                }
                break;
            // Playback is paused and the icon reset before the export starts, so the video is not
            // left running behind the save dialog.
            case R.id.btnSave:
                try {
                    videoView.pause();
                    isPlaying = false;
                    btnPlay.setBackgroundResource(R.drawable.play);
                    new SaveTask().execute();
                } catch (Exception ex) {

                }
                break;

            case R.id.btnSticker:
                try {
                    DialogSticker dialogSticker = new DialogSticker(this);
                    dialogSticker.setTitle("Select Sticker");
                    dialogSticker.show();
                } catch (Exception ex) {

                }
                break;

            case R.id.btnText:
                // Unlike the sticker and frame dialogs, this one receives its callback target
                // through the observer field, and it is not wrapped in a try block.
                DialogInputText dialogText = new DialogInputText(this);
                dialogText.observer = this;
                dialogText.show();
                break;


            case R.id.btnFrame:
                try {
                    DialogFrames dialogFrames = new DialogFrames(this);
                    dialogFrames.setTitle("Select Frame");
                    dialogFrames.show();
                } catch (Exception ex) {

                }
                break;
        }
    }

    /**
     * Sets MyVideoPlayer.wathCounter to 2, opens EditedVideosActivity, then finishes this activity
     * and releases its view tree.
     */
    void goNext() {
        MyVideoPlayer.wathCounter = 2;
        Intent intent = new Intent();
        intent.setClass(OverlayPhotoOn.this, EditedVideosActivity.class);
        startActivity(intent);
        finish();
        ViewUtils.cleanupView(this, R.id.idRoot);
    }

    //Dealing with dialogSticker
    @Override
    public void onStickerSelected(int sticker) {
        // The sticker resource id is turned into a drawable and added to the overlay. The last
        // argument is false here, while text images from onSelectText pass true.
        photoSorter.loadOne(ContextCompat.getDrawable(this, sticker), this, 0, false);
    }

    @Override
    public void onFrameSelected(int frame) {
        // The frame drawable becomes the background of layoutFrame, which the delayed runnable in
        // onCreate sized to the displayed video.
        layoutFrame.setBackgroundResource(frame);
    }

    /**
     * Temp images are deleted, the home screen is launched and may show an interstitial ad, then
     * the default back handling closes this activity. A cancelled export also ends here.
     */
    @Override
    public void onBackPressed() {
        deleteTmpPhoto();
        Intent intent = new Intent();
        intent.setClass(OverlayPhotoOn.this, HomActivity.class);
        startActivity(intent);
        ViewUtils.cleanupView(this, R.id.idRoot);
        HomActivity.showInterAds(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer thread; without it, ticks would keep touching the views after
        // the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Clears every file in the cache directory and the current photoIn file; any failure is only
     * logged.
     */
    private void deleteTmpPhoto() {
        try {
            StorageUtility.deleteFilesInFolder(getCacheDir().getPath());
            new File(photoIn).delete();
        } catch (Exception e) {
            Log.e("xxx", "Delete file error");
        }
    }

    /**
     * This asks before abandoning an export. OK stops the FFmpeg job and deletes the partial
     * output and the temporary images; the export then publishes nothing and the editor closes.
     */
    private void cancelTask() {
        // The dialog is stored in a field so the key listener below can dismiss it.
        dialog = new AlertDialog.Builder(OverlayPhotoOn.this)
                .setTitle("Are you sure to close?")
                .setMessage("Any change will be lost!")
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        // Back dismisses the question and leaves the export running; returning
                        // false means the key event is not consumed here.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                            dialog.dismiss();
                        }
                        return false;
                    }
                })
                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            // The flag is set before the FFmpeg job is stopped, so when
                            // blendWithFrame returns, doInBackground already sees the cancel and
                            // skips the MediaStore copy.
                            isCancelled = true;
                            control.cancelTask();
                            new File(fileOut).delete();
                            new File(photoIn).delete();
                            deleteTmpPhoto();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setCancelable(false)
                .show();

        dialog.show();

    }


    @Override
    public void onSelectText(Drawable image) {
        photoSorter.loadOne(image, this, 0, true);
    }


    /**
     * Runs only on Android Q and later and does nothing on older versions. It inserts a pending
     * video entry under Movies/VideoFrames_MVS in the primary external volume, streams the file
     * into it and deletes the source.
     */
    public void copyToMediaStore(String in, Context context, String displayName) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES+File.separator+"VideoFrames_MVS");
            values.put(MediaStore.Images.Media.TITLE, "VideoFrames_MVS");
            values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
            values.put(MediaStore.Images.Media.ALBUM, "VideoFrames_MVS");
            values.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            // A pending entry stays hidden from other apps while its bytes are written.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);

            ContentResolver resolver = context.getContentResolver();
            Uri collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            Uri uriSaveMedia = resolver.insert(collection, values);


            try {
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uriSaveMedia, "w");

                FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
                File inputFile = new File(in);
                FileInputStream fis = new FileInputStream(inputFile);

                // The file is copied in 8192-byte chunks; a 20 MB file takes 2560 full reads.
                byte[] buf = new byte[8192];
                int len;
                while ((len = fis.read(buf)) > 0) {
                    fileOutputStream.write(buf, 0, len);
                }

                fileOutputStream.close();
                fis.close();

                pfd.close();
                // After this, the only copy of the export on Q and later is the MediaStore entry;
                // fileOut no longer exists in the app folder.
                inputFile.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
                // A failed copy is removed rather than published.
                resolver.delete(uriSaveMedia, null, null);
                return;
            }

            // IS_PENDING is cleared only after a full copy, which makes the entry visible.
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            context.getContentResolver().update(uriSaveMedia, values, null, null);
        }
    }

    /**
     * Shows SaveDialog on the UI thread, renders, blends and publishes on a background thread,
     * then dismisses the dialog and routes to the next screen or back home.
     */
    class SaveTask extends AsyncTask<Void, Void, Void> {

        SaveDialog dialog;

        @Override
        protected void onPreExecute() {

            dialog = new SaveDialog(OverlayPhotoOn.this);
            dialog.setTitle("Export Video");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // layoutRoot is rendered to temp_photo.png at the video's pixel size, giving ffmpeg a
            // single image to blend over every frame.
            photoIn = ImageUtils.saveImageToLocalfile("temp_photo.png",
                    layoutRoot,
                    videoWidth, videoHeight, getApplicationContext());
            try {

                control = new FFmpegProcessor();
                // A cancel before this point starts no ffmpeg, and one during its run publishes
                // nothing.
                if (!isCancelled) {
                    // blendWithFrame runs on this background thread and returns when ffmpeg
                    // finishes or is cancelled.
                    control.blendWithFrame(fileIn, photoIn, fileOut);
                }
                // Below Q the file stays at fileOut, and onPostExecute registers it with the media
                // scanner instead.
                if (!isCancelled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    copyToMediaStore(fileOut, getApplicationContext(), new File(fileOut).getName());
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed only while it is showing and the activity is not finishing,
            // because dismissing a dialog whose window is gone throws.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    if (!OverlayPhotoOn.this.isFinishing()) {
                        dialog.dismiss();
                    }
                }
            }
            // Temp images are removed whether the export succeeded, failed or was cancelled.
            deleteTmpPhoto();

            // A cancelled export has nothing to show. As its question warns, the changes are lost,
            // and the editor closes as back closes it.
            if (isCancelled) {
                onBackPressed();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                goNext();
            } else {
                // Below Q, navigation waits for the scan callback, so the new file is indexed
                // before the edited-videos screen opens.
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{fileOut}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                goNext();
                            }
                        });
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Export progress dialog with an ad banner and a Cancel button. Both Cancel and back go
     * through cancelTask, so stopping an export always needs confirmation.
     */
    class SaveDialog extends Dialog implements View.OnClickListener {
        public SaveDialog(Context context) {
            super(context);
        }

        @Override
        public void onBackPressed() {
            cancelTask();
        }

        private Button btnCancel;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The fullscreen flag is set before super.onCreate so that it applies when the dialog
            // window is created.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_save);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mAdView = findViewById(R.id.adView);

            // HomActivity.isNonePA chooses between a non-personalized ad request and a default
            // one.
            if (HomActivity.isNonePA) {
                adRequest = Npa_RequestMaker.createNPA_Request();
            } else {
                adRequest = new AdRequest.Builder().build();
            }

            mAdView.loadAd(adRequest);

            btnCancel = findViewById(R.id.buttonCancel);
            btnCancel.setOnClickListener(this);
        }

        private com.google.android.gms.ads.AdView mAdView;
        private AdRequest adRequest;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonCancel:
                    try {
                        cancelTask();
                    } catch (Exception ex) {

                    }
                    break;
            }
        }
    }
}
