/*
 * Drives the video editor under Robolectric from end to end: each test opens it on a new 2-second
 * blue 320x240 clip made by ffmpeg, with Host delivering the player's prepared callback. It then
 * presses buttons, picks from dialogs and sends hand-built touch events. Results are checked on
 * view state and on pixels drawn from the sticker layer with Host.draw, which relies on the layers
 * having been sized to the video first.
 */
package com.raltarix.videoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.raltarix.videoframe.dialogs.ColorPicker;
import com.raltarix.videoframe.dialogs.ColorPickerDialog;
import com.raltarix.videoframe.dialogs.DialogFrames;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OverlayPhotoOnTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * TemporaryFolder.newFile fails if "clip.mp4" already exists, so each test may call this only
     * once.
     */
    private OverlayPhotoOn open() throws Exception {
        return Host.openEditor(Host.makeClip(folder.newFile("clip.mp4"), "blue", 2));
    }

    /** A touch with a pointer at each x, y pair. */
    private static MotionEvent touch(int action, float... xy) {
        // Values pair up in order, so touch(a, x0, y0, x1, y1) makes two pointers with ids 0 and
        // 1; an odd trailing value is dropped by the integer division.
        PointerProperties[] properties = new PointerProperties[xy.length / 2];
        PointerCoords[] coords = new PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new PointerProperties();
            properties[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void playsPausesSeeksAndSizesTheLayersToTheVideo() throws Exception {
        OverlayPhotoOn editor = open();
        // Cross-multiplying checks the clip's 4:3 ratio without fixing the scaled size: realW 640
        // with realH 480 passes, since 320*480 = 240*640.
        assertEquals(320 * editor.videoView.realH, 240 * editor.videoView.realW);
        assertTrue(editor.videoView.realW > 0);
        assertEquals(editor.videoView.realW, editor.layoutFrame.getWidth());
        assertEquals(editor.videoView.realH, editor.layoutFrame.getHeight());
        assertEquals(editor.videoView.realW, editor.photoSorter.getWidth());
        assertEquals(editor.videoView.realH, editor.photoSorter.getHeight());

        assertTrue(editor.videoView.isPlaying());
        // Icons are compared by constant state because each getDrawable call returns a new
        // Drawable object.
        assertSame(editor.getDrawable(R.drawable.pause).getConstantState(), editor.btnPlay.getBackground().getConstantState());
        editor.btnPlay.performClick();
        assertFalse(editor.videoView.isPlaying());
        assertSame(editor.getDrawable(R.drawable.play).getConstantState(), editor.btnPlay.getBackground().getConstantState());
        editor.btnPlay.performClick();
        assertTrue(editor.videoView.isPlaying());

        assertEquals(2000, editor.seekBar.getMax());
        // With fromUser true the player seeks to 700 ms; the maximum of 2000 above is the clip's 2
        // s in milliseconds.
        shadowOf(editor.seekBar).getOnSeekBarChangeListener().onProgressChanged(editor.seekBar, 700, true);
        assertEquals(700, editor.videoView.getCurrentPosition());
        // the timer's own progress updates do not seek
        shadowOf(editor.seekBar).getOnSeekBarChangeListener().onProgressChanged(editor.seekBar, 1500, false);
        assertEquals(700, editor.videoView.getCurrentPosition());
    }

    @Test
    public void aStickerIsDrawnDraggedPinchedAndRemoved() throws Exception {
        OverlayPhotoOn editor = open();
        PhotoSortrView sorter = editor.photoSorter;
        int x = sorter.getWidth() / 2, y = sorter.getHeight() / 2;
        int red = Color.rgb(230, 40, 40);
        editor.btnSticker.performClick();
        Host.pick(0);
        // A sticker pick puts a disc of this red at the layer's centre.
        assertEquals(red, Host.draw(sorter).getPixel(x, y));

        sorter.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        sorter.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 60, y));
        sorter.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 60, y));
        Bitmap moved = Host.draw(sorter);
        // A 60 px one-finger drag moves the disc by 60 px: the new centre is red, while the old
        // centre and a point 45 px above the new centre are transparent, so the radius is under 45
        // px.
        assertEquals(red, moved.getPixel(x + 60, y));
        assertEquals(0, moved.getPixel(x, y));
        assertEquals(0, moved.getPixel(x + 60, y - 45));

        // two fingers moving apart to twice their distance double the disc's size
        sorter.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x + 60, y));
        // The second pointer goes down at index 1, packed into the action's pointer-index bits;
        // the fingers start 20 px apart and the move spreads them to 40 px, a factor of 2.
        sorter.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x + 60, y, x + 60, y + 20));
        sorter.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 60, y, x + 60, y + 40));
        // After doubling, the point 45 px above the centre now lies inside the disc.
        assertEquals(red, Host.draw(sorter).getPixel(x + 60, y - 45));

        editor.findViewById(R.id.btnRemove).performClick();
        assertEquals(0, Host.draw(sorter).getPixel(x + 60, y));
    }

    @Test
    public void textIsAddedBoldInThePickedColourButNotWhenEmpty() throws Exception {
        OverlayPhotoOn editor = open();
        editor.btnText.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnOK).performClick();
        // OK with no text entered leaves the dialog open.
        assertTrue(dialog.isShowing());

        EditText text = dialog.findViewById(R.id.output_autofit);
        text.setText("Hi");
        ((CheckBox) dialog.findViewById(R.id.checkBold)).performClick();
        assertTrue(text.getTypeface().isBold());
        dialog.findViewById(R.id.btnColor).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ColorPicker colors = picker.findViewById(R.id.colorPicker);
        // a third of the way along the hues is green
        colors.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, colors.getWidth() / 3f, 10));
        picker.findViewById(R.id.buttonOKPK).performClick();
        assertEquals(Color.GREEN, text.getCurrentTextColor());
        dialog.findViewById(R.id.btnOK).performClick();
        assertFalse(dialog.isShowing());

        // Counts exact-green pixels across the whole render, so the check holds wherever the text
        // sits; more than 20 shows it was drawn.
        Bitmap shown = Host.draw(editor.photoSorter);
        int green = 0;
        for (int i = 0; i < shown.getWidth(); i++)
            for (int j = 0; j < shown.getHeight(); j++)
                if (shown.getPixel(i, j) == Color.GREEN)
                    green++;
        assertTrue(green > 20);
    }

    @Test
    public void noBorderInFrameModeHandsOnTheTransparentColour() throws Exception {
        OverlayPhotoOn editor = open();
        int[] picked = {Color.RED};
        // With true the picker opens in frame mode; red is stored first so that the transparent
        // value can only come from the callback.
        ColorPickerDialog picker = new ColorPickerDialog(editor, Color.GREEN, color -> picked[0] = color, true);
        picker.show();
        Button noBorder = picker.findViewById(R.id.buttonCancelPK);
        assertEquals("No border", noBorder.getText().toString());
        noBorder.performClick();
        assertEquals(Color.TRANSPARENT, picked[0]);
        assertFalse(picker.isShowing());
    }

    @Test
    public void aFrameTapSetsTheFrameOfTheSameIndex() throws Exception {
        OverlayPhotoOn editor = open();
        editor.btnFrame.performClick();
        Host.pick(5);
        assertSame(editor.getDrawable(DialogFrames.bg[5]).getConstantState(),
                editor.layoutFrame.getBackground().getConstantState());
    }
}
