package com.raltarix.videoframe.selectvideos;

import android.net.Uri;

/**
 * Row data from MediaStore. duration holds the duration text, and isSelected starts false.
 */
public class VideoItem {
	public String id;
	public String sdcardPath;
	public String duration;
	public Uri uri;
	public boolean isSelected=false;
}
