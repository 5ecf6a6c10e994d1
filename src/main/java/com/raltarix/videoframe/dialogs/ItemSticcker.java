/*
 * Holds one drawable resource id, fixed at construction.
 */
package com.raltarix.videoframe.dialogs;

public class ItemSticcker {

	private int id;
	
	
	public ItemSticcker(int id) {
		super();
		this.id = id;
	}


	public int getId() {
		return id;
	}

}
