/*
 * Takes a line of text with bold, italic and color choices and turns the styled text field into a
 * bitmap drawable for observer. onCreate wires the buttons and checkboxes, the color button runs
 * ColorPickerDialog and repaints the field, and OK snapshots the field's drawing cache and passes
 * it on. observer must be set before OK is pressed with text.
 */
package com.raltarix.videoframe.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.raltarix.videoframe.R;

public class DialogInputText extends Dialog implements View.OnClickListener {
	private EditText edtMessage;
	private Button buttonOK;
	private Button btnCancel;
	private Button btnColor;
    private CheckBox cbItalic,cbBold;
    /**
     * Initial value handed to the color picker; each pick replaces it, so the next picker opens on
     * the last chosen color.
     */
    private int textColor = -16735533;
   
    public static interface ISelectText{
	   public void onSelectText(Drawable dr);
   }
   /**
    * Never assigned in this class, and OK with non-empty text calls it without a null check, so it
    * has to be set before then.
    */
   public ISelectText observer;
    
	private Activity ctx;

	public DialogInputText(Context context) {
		super(context);
		// Must be an Activity; it supplies the picker's context and the resources for the bitmap
		// drawable.
		ctx = (Activity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setContentView(R.layout.dialog_input_mess);
		btnCancel = this.findViewById(R.id.buttonCancel);
		buttonOK = this.findViewById(R.id.btnOK);
		btnColor = this.findViewById(R.id.btnColor);
		edtMessage = this.findViewById(R.id.output_autofit);
		buttonOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnColor.setOnClickListener(this);
        cbItalic = this.findViewById(R.id.checkItalic);
        cbBold = this.findViewById(R.id.checkBold);
        // Each checkbox listener also reads the other box, so the style reflects both: checking
        // bold then italic gives BOLD_ITALIC, and unchecking bold afterwards drops to ITALIC. A
        // null typeface keeps the default family with the chosen style.
        cbItalic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if(cbBold.isChecked()){
                        edtMessage.setTypeface(null,Typeface.BOLD_ITALIC);
                    }else{
                        edtMessage.setTypeface(null,Typeface.ITALIC);      
                    }
                }else if(cbBold.isChecked()){
                    edtMessage.setTypeface(null,Typeface.BOLD);
                }else{
                    edtMessage.setTypeface(null, Typeface.NORMAL); 
                }
            }
        });
        
        cbBold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if(cbItalic.isChecked()){
                        edtMessage.setTypeface(null,Typeface.BOLD_ITALIC);
                    }else{
                        edtMessage.setTypeface(null,Typeface.BOLD);      
                    }
                }else if(cbItalic.isChecked()){
                    edtMessage.setTypeface(null,Typeface.ITALIC);
                }else{
                    edtMessage.setTypeface(null, Typeface.NORMAL); 
                }
            }
        });
	}

	@Override
	public void onBackPressed() {
		dismiss();
	}
	
	@Override
	public void dismiss() {
		// Drops the references to the OK and Cancel buttons before the normal dismiss; back
		// presses come through here too.
		if (buttonOK != null) {
			buttonOK = null;
		}
		if (btnCancel != null) {
			btnCancel = null;
		}
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonCancel:
			dismiss();
			break;
		case R.id.btnOK:
			String m = edtMessage.getText().toString();
			// Empty text does nothing and the dialog stays open.
			if (m.length() > 0) {
                // render the styled text field into a bitmap
                edtMessage.buildDrawingCache();
                // The drawing cache can be null, in which case nothing is sent but the dialog
                // still closes.
                if (edtMessage.getDrawingCache() != null) {
                    Bitmap bitmap = Bitmap.createBitmap(edtMessage.getDrawingCache());
                    if(bitmap!=null){
                    // Wrapping with the activity's resources gives the drawable the display's
                    // density.
                    observer.onSelectText(new BitmapDrawable(ctx.getResources(), bitmap));
                    }
                }
				this.dismiss();
			}
			break;
		case R.id.btnColor:
		    // Non-frame mode, so the picker's Cancel only closes it and keeps textColor; OK stores
		    // the color and repaints the field, which also colors the bitmap made later.
		    new ColorPickerDialog(this.ctx, textColor, new ColorPickerDialog.OnColorSelectedListener() {
                @Override
                public void onColorSelected(int color) {
                    DialogInputText.this.textColor = color;
                    edtMessage.setTextColor(textColor);
                }
            }, false).show();
			break;
		}

	}
}
