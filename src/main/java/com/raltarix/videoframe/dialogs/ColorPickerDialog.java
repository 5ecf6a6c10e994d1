package com.raltarix.videoframe.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;

import com.raltarix.videoframe.R;

/**
 * A dialog that lets the user pick a color and passes it to a listener.
 */
public class ColorPickerDialog extends Dialog implements View.OnClickListener {

	public OnColorSelectedListener getOnColorSelectedListener() {
		return onColorSelectedListener;
	}

	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}
	private ColorPicker colorPickerView;
	private boolean isFrame = false;
	private final OnColorSelectedListener onColorSelectedListener;
	public ColorPickerDialog(Context context, int color, OnColorSelectedListener listener, boolean isFrame) {
		super(context);
		this.isFrame = isFrame;
		onColorSelectedListener = listener;
		// A transparent window background, so the window draws no default background behind the
		// layout.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.color_pick);
		colorPickerView = findViewById(R.id.colorPicker);
		colorPickerView.setColor(color);

		Button buttonOk = findViewById(R.id.buttonOKPK);
		Button buttoncancel = findViewById(R.id.buttonCancelPK);
		buttonOk.setOnClickListener(this);
		buttoncancel.setOnClickListener(this);
		// in frame mode the cancel button removes the border
		if (isFrame) {
			buttoncancel.setText("No border");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel only dismisses, except in frame mode, where "No border" hands the listener the
		// transparent color.
		case R.id.buttonCancelPK:
			if (isFrame) {
				onColorSelectedListener.onColorSelected(Color.TRANSPARENT);
			}
			dismiss();
			break;
		case R.id.buttonOKPK:
			// The listener is called without a null check, so it must be non-null when OK is
			// tapped.
			onColorSelectedListener.onColorSelected(colorPickerView.getColor());
			dismiss();
			break;
		default:
			break;
		}
	}
}
