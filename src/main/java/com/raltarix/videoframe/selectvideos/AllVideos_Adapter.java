/*
 * Backs a grid of video rows from an in-memory list of VideoItem objects, binding each row's file
 * name, duration text and a Glide thumbnail loaded from the item's content uri into recycled
 * views. Selection state lives on the items themselves through isSelected, so toggling, select-all
 * and the selection queries all read and write the same shared objects. getView shows the
 * selection marker only when multiple pick is on. addDatas replaces the whole list and refreshes
 * the grid.
 */
package com.raltarix.videoframe.selectvideos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raltarix.videoframe.R;

import java.io.File;
import java.util.ArrayList;

public class AllVideos_Adapter extends BaseAdapter {

	private ArrayList<VideoItem> listData = new ArrayList<>();
	private LayoutInflater layoutInflate;
	private Context ctx;
	private boolean isMultipleSelect;
	
	public AllVideos_Adapter( Context ctx) {
		this.layoutInflate = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ctx = ctx;
	}

	public int getCount() {
		return listData.size();
	}

	public VideoItem getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item when addDatas swaps the list.
		return position;
	}
	
	public void setMultiplePick(boolean isMultipleSelect) {
		this.isMultipleSelect = isMultipleSelect;
	}
	
	/**
	 * An empty list has no unselected item, so this returns true.
	 */
	public boolean isAllSelected() {
        for (int j = 0; j < listData.size(); ++j) {
            if (listData.get(j).isSelected)
                continue;
            return false;
        }
        return true;
    }
	
	/**
	 * An empty list returns false.
	 */
	public boolean isAnySelected() {
        for (int j = 0; j < listData.size(); ++j) {
            if (!listData.get(j).isSelected)
                continue;
            return true;
        }
        return false;
    }
	

	public void selectAll(final boolean isSelected) {
        for (int j = 0; j < listData.size(); ++j) {
            listData.get(j).isSelected = isSelected;
        }
        notifyDataSetChanged();
    }
	
	/**
	 * Builds a new list in adapter order, but it holds the same item objects, so changing
	 * isSelected on them changes this adapter's state.
	 */
	public ArrayList<VideoItem> getSelected() {
		ArrayList<VideoItem> dataT = new ArrayList<>();

		for (int i = 0; i < listData.size(); i++) {
			if (listData.get(i).isSelected) {
				dataT.add(listData.get(i));
			}
		}

		return dataT;
	}
	
	/**
	 * If gm is null, addAll throws after clear has run, so the list is left empty and the grid is
	 * still refreshed.
	 */
	public void addDatas(final ArrayList<VideoItem> gm) {
		try{
			this.listData.clear();
			this.listData.addAll(gm);
		}catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Flips the item's flag and repaints only the marker on the given view, without
	 * notifyDataSetChanged. The view must be one built by getView, because its tag must be a
	 * ViewHolder.
	 */
	public void changeSelection(View v, int position) {
		
		if (listData.get(position).isSelected) {
			listData.get(position).isSelected=false;
		} else {
			listData.get(position).isSelected=true;
		}
		
		ViewHolder holder = (ViewHolder) v.getTag();
		holder.imgQueueMultiSelected.setSelected(listData.get(position).isSelected);
		
	}
	
	public View getView(final int position,  View v, ViewGroup pa) {
		try{
			ViewHolder holder;
			if (v == null) 
			{

				v = layoutInflate.inflate(R.layout.item_video, null);
				holder = new ViewHolder();
			
				holder.imgQueue = v.findViewById(R.id.imgQueue);
				holder.fileName = v.findViewById(R.id.fileNanme);
				holder.imgQueueMultiSelected = v.findViewById(R.id.imgQueueMultiSelected);
				holder.fileSize= v.findViewById(R.id.fileSize);
				// Marker visibility is set only when a row is first inflated, so a later
				// setMultiplePick call changes only rows inflated after it.
				if (isMultipleSelect) {
					holder.imgQueueMultiSelected.setVisibility(View.VISIBLE);
				} else {
					holder.imgQueueMultiSelected.setVisibility(View.GONE);
				}
				
				v.setTag(holder);
			}
			else{
				holder = (ViewHolder) v.getTag();
			}
			// Records the row's position on the thumbnail view, since recycled views move between
			// positions.
			holder.imgQueue.setTag(position);
			
			File file = new File(listData.get(position).sdcardPath);
			String fileName = file.getName();
			holder.fileName.setText(fileName);
			holder.fileSize.setText(listData.get(position).duration);
            Glide.with(ctx).load(listData.get(position).uri).into(holder.imgQueue);
			if (isMultipleSelect) {
				holder.imgQueueMultiSelected.setSelected(listData.get(position).isSelected);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}


	public class ViewHolder {
		ImageView imgQueue;
		TextView fileName;
		TextView fileSize;
		ImageView imgQueueMultiSelected;
	}
	public void clear() {
        this.listData.clear();
        this.notifyDataSetChanged();
    }
}
