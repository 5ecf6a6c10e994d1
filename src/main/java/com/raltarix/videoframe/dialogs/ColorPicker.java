package com.raltarix.videoframe.dialogs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A strip of all hues from left to right. Touching it picks the hue under the finger; a bar
 * marks the colour picked, which starts on the hue of the colour it is given.
 */
public class ColorPicker extends View {
	private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
			Color.BLUE, Color.MAGENTA, Color.RED};
	private final Paint paint = new Paint();
	private float hue = 0;

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getColor() {
		return Color.HSVToColor(new float[]{hue, 1f, 1f});
	}

	public void setColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hue = hsv[0];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setShader(new LinearGradient(0, 0, getWidth(), 0, HUES, null, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setShader(null);
		paint.setColor(Color.BLACK);
		float x = hue / 360f * getWidth();
		canvas.drawRect(x - 2, 0, x + 2, getHeight(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = Math.max(0, Math.min(event.getX(), getWidth()));
		// the right end is red again, as at the left end
		hue = x / getWidth() * 360f % 360f;
		invalidate();
		return true;
	}
}
