/*
 * Fills a grid with one cell per entry of stickers, each cell showing that drawable. A tap calls
 * back the owning activity with the tapped sticker's id and then closes the dialog.
 */
package com.raltarix.videoframe.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.raltarix.videoframe.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker twin of DialogFrames: a grid of stickers, and a tap hands the sticker's drawable
 * id to the activity, which must implement IStickerSelect.
 */
public class DialogSticker extends Dialog {
	public static interface IStickerSelect {
		public void onStickerSelected(int sticker);
	}

	/**
	 * A cell's position is its index here, which onItemClick uses to map a tap back to the id.
	 */
	public static int[] stickers = {R.drawable.sticker1, R.drawable.sticker2, R.drawable.sticker3};

	Activity activity;

	public DialogSticker(Context context) {
		super(context);
		// The context must be an Activity, or this cast throws.
		activity = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must hold a GridView with the id android.R.id.list.
		setContentView(R.layout.dialog_frames);
		List<ItemSticcker> arrayOfList = new ArrayList<ItemSticcker>();
		for (int sticker : stickers) {
			arrayOfList.add(new ItemSticcker(sticker));
		}
		GridView gridView = findViewById(android.R.id.list);
		gridView.setAdapter(new ArrayAdapter<ItemSticcker>(activity, R.layout.frames_item, arrayOfList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A row is inflated only when there is no recycled view to reuse.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.frames_item, parent, false);
				}
				((ImageView) convertView.findViewById(R.id.imageView)).setImageResource(getItem(position).getId());
				return convertView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				((IStickerSelect) activity).onStickerSelected(stickers[pos]);
				dismiss();
			}
		});
	}
}
