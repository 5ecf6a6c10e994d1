/*
 * Shows frame thumbnails in a grid and reports the matching full-size frame to the host activity.
 * onCreate wraps each sbg entry in an ItemSticcker for MyAdapter, a tap looks up bg at the same
 * position, hands it to the activity through IFrameSelect and dismisses, and every dismissal runs
 * the ViewUtils cleanup.
 */
package com.raltarix.videoframe.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.raltarix.videoframe.R;
import com.raltarix.videoframe.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class DialogFrames extends Dialog implements DialogInterface.OnDismissListener {
	private static final String TAG = "DialogFrames";
	public static interface IFrameSelect {
		public void onFrameSelected(int bg);
	}
	Activity activity;

    /**
     * Both arrays hold 33 entries and must change together in the same order, because the grid
     * size comes from sbg while a tap indexes bg; a longer sbg would make a tap throw
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] bg = {
            R.drawable.fr,
            R.drawable.fr2, R.drawable.fr3, R.drawable.fr4, R.drawable.fr5,
            R.drawable.fr6, R.drawable.fr7, R.drawable.fr8, R.drawable.fr9,
            R.drawable.fr10, R.drawable.fr11, 
            R.drawable.fr15,
            R.drawable.fr16, R.drawable.fr17, R.drawable.fr18, R.drawable.fr19,
            R.drawable.fr20, R.drawable.fr21, R.drawable.fr22, R.drawable.fr23,
            R.drawable.fr24, R.drawable.fr25, R.drawable.fr26, R.drawable.fr27,
            R.drawable.fr28,
            R.drawable.frlove1, R.drawable.frlove2, R.drawable.frlove3,
            R.drawable.frlove4, R.drawable.frlove5,
            R.drawable.frtv1, R.drawable.frtv2, R.drawable.frtv3,
            };
    // thumbnails, index-aligned with bg
    public static int[] sbg = {
            R.drawable.sfr, R.drawable.sfr2,
            R.drawable.sfr3, R.drawable.sfr4, R.drawable.sfr5,
            R.drawable.sfr6, R.drawable.sfr7, R.drawable.sfr8, R.drawable.sfr9,
            R.drawable.sfr10, R.drawable.sfr11, 
            R.drawable.sfr15,
            R.drawable.sfr16, R.drawable.sfr17, R.drawable.sfr18,
            R.drawable.sfr19, R.drawable.sfr20, R.drawable.sfr21,
            R.drawable.sfr22, R.drawable.sfr23, R.drawable.sfr24,
            R.drawable.sfr25, R.drawable.sfr26, R.drawable.sfr27, R.drawable.sfr28,
            R.drawable.sfrlove1, R.drawable.sfrlove2, R.drawable.sfrlove3,
            R.drawable.sfrlove4, R.drawable.sfrlove5, R.drawable.sfrtv1, R.drawable.sfrtv2,
			R.drawable.sfrtv3};

	public DialogFrames(Context context) {
		super(context);
		// The context must be an Activity, since it is cast here and cast again to IFrameSelect on
		// a tap; otherwise a ClassCastException follows.
		activity = (Activity) context;
		// Registers itself so onDismiss runs whether the dialog closes after a tap or is
		// cancelled.
		setOnDismissListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_frames);
		List<ItemSticcker> arrayOfList = new ArrayList<ItemSticcker>();
		// One item per thumbnail in sbg order, so adapter position equals array index.
		for (int i = 0; i < sbg.length; i++) {
			
			arrayOfList.add(new ItemSticcker(sbg[i]));
		}
		MyAdapter adapter = new MyAdapter(activity, R.layout.frames_item,
				arrayOfList);
		GridView gridView = findViewById(android.R.id.list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(listener);
	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			((IFrameSelect)activity).onFrameSelected(bg[pos]);
			dismiss();
		}
	};

	private class MyAdapter extends ArrayAdapter<ItemSticcker> {
		public MyAdapter(Context context, int viewResourceId,
				List<ItemSticcker> objects) {
			super(context, viewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a fresh cell is inflated and given a ViewHolder; a recycled convertView already
			// carries its holder in the tag, so the lookup below works for both.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.frames_item, parent,
						false);
				ViewHolder holder = new ViewHolder();
				holder.imgView = convertView
						.findViewById(R.id.imageView);
				convertView.setTag(holder);
			}
			ItemSticcker item = getItem(position);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Rebinds on every call, because a recycled cell still shows its previous thumbnail.
			holder.imgView.setImageResource(item.getId());
			return convertView;
		}

		private class ViewHolder {
			private ImageView imgView;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Passes the dialog and its root view id to ViewUtils on every dismissal, including the
		// one after a frame is chosen.
		ViewUtils.cleanupViewDialog(this, R.id.idRoot);
	}
}
