/*
 * Helpers for naming, checking, deleting and rendering image files. Views are drawn onto an
 * ARGB_8888 Bitmap through a Canvas. createImageFromFrags keeps the view's current measurement,
 * while createBitmapFromView first forces a full-display layout. saveImageToLocalfile also scales
 * the image and writes it as PNG into the folder StorageUtility gives for the app.
 */
package org.welnorel.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.raltarix.videoframe.utils.StorageUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {
    private static final String TAG = "ImageUtils";
    /**
     * The timestamp has one-second precision, so two calls in the same second return the same
     * name.
     */
    public static String createFileName(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
        return dateFormat.format(new Date(System.currentTimeMillis()))+".png";
    }

    /**
     * A null path or a missing file is ignored, and the result of the delete is not reported.
     */
    public static void  deleteFile(String url) {
        if (url != null) {
            File fi = new File(url);
            if (fi.exists())
                fi.delete();
        }
    }

    /**
     * Looks in the fixed VideoFrames_MVS folder at the external storage root, which need not be
     * the folder saveImageToLocalfile writes to.
     */
    public static boolean isExistFile(String fileName){
        String folder = Environment.getExternalStorageDirectory() + File.separator + "VideoFrames_MVS";
        return new File(folder +File.separator+fileName).exists();
    }
    /**
     * Date-only stamp: with folderName abc, flg 0 gives img_<yyyyMMdd>_abc.png and any other flg
     * gives romantic_page_<yyyyMMdd>_z_abc.png.
     */
    public static String createFileName(String folderName, int flg){
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        if(flg==0){
            return "img_"+df.format(new Date(System.currentTimeMillis()))+"_"+folderName+".png";
        }else{
            return "romantic_page_"+df.format(new Date(System.currentTimeMillis()))+"_z"+"_"+folderName+".png";
        }
    }
    public static int getPxFromDip(float dip, Context ctt){
        DisplayMetrics metrics = ctt.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds positive values: 10 dip at density 2.625 is 26.25,
        // plus 0.5 is 26.75, which gives 26.
        return (int)(dip*metrics.density+0.5f);
    }

    /**
     * Relies on the view already being measured; a zero width or height makes createBitmap throw,
     * which is caught, so null is returned.
     */
    public static Bitmap createImageFromFrags(View view) {
        Bitmap returnedBitmap=null;
        if (view != null){
            try {
                returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(returnedBitmap);
                view.draw(canvas);
                return returnedBitmap;
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return returnedBitmap;
    }

    public static Bitmap createBitmapFromView(Activity activity, View view){
        Bitmap returnedBitmap = null;
        try {
            if (view != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Forces the size to exactly the display's pixels, so the bitmap matches the
                // screen whatever the earlier layout was.
                view.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
                Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);
                returnedBitmap = bitmap;
            }
        }catch (Exception e){
            Log.e(TAG,"Save file error");
        }
        return returnedBitmap;
    }
    /**
     * Returns the written file's full path, or null when the view is null, cannot be rendered or
     * the write fails.
     */
    public static String saveImageToLocalfile(String fileName, View view, int widthFrame, int heightFrame, Context cont){
        String dir = StorageUtility.getFolderApp(cont);
        File folder = new File(dir);
        if (!folder.exists())
            folder.mkdirs();
        FileOutputStream fOut = null;
        Bitmap returnedBitmap =null;
        try {
            if (view != null){
                try {
                    returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(returnedBitmap);
                    view.draw(canvas);
                    // Stretches to the frame size without filtering, whatever the view's aspect
                    // ratio.
                    returnedBitmap = Bitmap.createScaledBitmap(returnedBitmap, widthFrame, heightFrame, false);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            // Nothing to write when the view could not be rendered
            if (returnedBitmap == null)
                return null;

            fOut = new FileOutputStream(dir +File.separator+ fileName);
            returnedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
            return dir +File.separator+ fileName;
        }catch (IOException io){
            return null;
        }finally {
            // Recycled on every exit, so only the path outlives this call.
            if (returnedBitmap != null)
                returnedBitmap.recycle();
        }
    }
}
