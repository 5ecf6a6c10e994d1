package com.raltarix.videoframe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws the stickers and text images laid over the video, each with its own place, scale and
 * angle. One finger drags the item under it, two fingers scale and rotate it.
 */
public class PhotoSortrView extends View {

    private static class Item {
        Drawable drawable;
        float centerX, centerY, scale, angle;

        /** True when the point lies on the item once its scale and angle are undone. */
        boolean contains(float x, float y) {
            double rad = Math.toRadians(-angle);
            float dx = x - centerX, dy = y - centerY;
            double localX = (dx * Math.cos(rad) - dy * Math.sin(rad)) / scale;
            double localY = (dx * Math.sin(rad) + dy * Math.cos(rad)) / scale;
            return Math.abs(localX) <= drawable.getIntrinsicWidth() / 2f
                    && Math.abs(localY) <= drawable.getIntrinsicHeight() / 2f;
        }
    }

    private final ArrayList<Item> items = new ArrayList<>();
    private Item touched;
    private float lastX, lastY, startSpan, startAngle, startScale, startItemAngle;

    public PhotoSortrView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the drawable in the middle of the view, turned by angle degrees and shrunk to fit
     * inside the view. isText tells a text image from a sticker; both are placed alike.
     */
    public void loadOne(Drawable drawable, Context context, int angle, boolean isText) {
        Item item = new Item();
        item.drawable = drawable;
        item.centerX = getWidth() / 2f;
        item.centerY = getHeight() / 2f;
        item.scale = Math.min(1f, Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight()));
        item.angle = angle;
        items.add(item);
        invalidate();
    }

    /** Removes the item added last. */
    public void unloadOne() {
        if (!items.isEmpty())
            items.remove(items.size() - 1);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Item item : items) {
            int w = item.drawable.getIntrinsicWidth(), h = item.drawable.getIntrinsicHeight();
            canvas.save();
            canvas.translate(item.centerX, item.centerY);
            canvas.rotate(item.angle);
            canvas.scale(item.scale, item.scale);
            item.drawable.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
            item.drawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = null;
                // the item drawn last lies on top
                for (int i = items.size() - 1; i >= 0 && touched == null; i--) {
                    if (items.get(i).contains(event.getX(), event.getY()))
                        touched = items.get(i);
                }
                lastX = event.getX();
                lastY = event.getY();
                return touched != null;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (touched != null && event.getPointerCount() == 2) {
                    startSpan = span(event);
                    startAngle = angle(event);
                    startScale = touched.scale;
                    startItemAngle = touched.angle;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touched == null)
                    break;
                if (event.getPointerCount() >= 2) {
                    if (startSpan > 0)
                        touched.scale = startScale * span(event) / startSpan;
                    touched.angle = startItemAngle + angle(event) - startAngle;
                } else {
                    touched.centerX += event.getX() - lastX;
                    touched.centerY += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left on the item goes on dragging from where it is now
                int left = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(left);
                lastY = event.getY(left);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = null;
                break;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
