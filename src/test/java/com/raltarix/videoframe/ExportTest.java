/*
 * Runs the editor OverlayPhotoOn end to end under Robolectric on real clips made with ffmpeg. One
 * test exports a clip with a sticker and a frame, then checks the published file, its pixels and
 * its playback from the edited list. Two tests check that cancelling an export stops ffmpeg and
 * publishes nothing, whether or not ffmpeg has started. One test checks that back clears the cache
 * and the snapshot.
 */
package com.raltarix.videoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.VideoView;

import com.raltarix.videoframe.dialogs.DialogFrames;
import com.raltarix.videoframe.outputvideos.EditedVideosActivity;
import com.raltarix.videoframe.selectvideos.VideoItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import host.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Compares the blue, green and red bytes (shifts 0, 8 and 16) and ignores alpha; each must
     * differ by less than 30. So expected 0xFF0000FF passes against 0xFF0A05F0, with differences
     * of 15, 5 and 10.
     */
    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 255) - (actual >> shift & 255)) < 30);
        }
    }

    /**
     * Looks for a child process of this JVM whose command ends in "ffmpeg"; that is how the tests
     * see that an export is still running.
     */
    private static boolean ffmpegRunning() {
        return ProcessHandle.current().descendants()
                .anyMatch(process -> process.info().command().orElse("").endsWith("ffmpeg"));
    }

    @Test
    public void anExportShowsTheOverlaysOnTheVideoAndTheEditedListPlaysIt() throws Exception {
        Host.mediaStore();
        // The clip is blue and 2 s long, which the checks below expect as 2000 ms and as the
        // colour beside the sticker.
        OverlayPhotoOn editor = Host.openEditor(Host.makeClip(folder.newFile("clip.mp4"), "blue", 2));
        editor.btnSticker.performClick();
        Host.pick(0);
        editor.btnFrame.performClick();
        Host.pick(1);
        // Read before saving, so the check after the export can show that the temporary output is
        // gone.
        File out = new File(editor.fileOut);
        editor.btnSave.performClick();
        // The saving dialog shows its cancel button while the export runs.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).isShown());

        // The export finishes in the background, so the looper is idled until the next screen has
        // been started.
        Host.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(EditedVideosActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(out.exists());
        assertFalse(new File(editor.photoIn).exists());

        EditedVideosActivity edited = Robolectric.buildActivity(EditedVideosActivity.class, next).setup().get();
        GridView grid = edited.findViewById(R.id.gridGallery);
        assertEquals(1, grid.getCount());
        VideoItem item = (VideoItem) grid.getAdapter().getItem(0);
        File exported = new File(item.sdcardPath);
        // The export is published under Movies/VideoFrames_MVS with the file name of the temporary
        // output.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Movies/VideoFrames_MVS/" + out.getName()), exported);
        int[] info = MediaStoreProvider.probe(exported);
        assertEquals(320, info[0]);
        assertEquals(240, info[1]);
        // probe returns the width, the height and the duration in ms; the duration may be off by
        // up to 100 ms.
        assertEquals(2000, info[2], 100);

        File png = new File(folder.getRoot(), "frame.png");
        Host.ffmpeg("-i", exported.getPath(), "-frames:v", "1", png.getPath());
        Bitmap frame = BitmapFactory.decodeFile(png.getPath());
        // The corner pixel must match the top-left pixel of frame 1, the centre pixel the red
        // sticker, and a point between them the blue video.
        assertColor(BitmapFactory.decodeResource(editor.getResources(), DialogFrames.bg[1]).getPixel(0, 0), frame.getPixel(4, 4));
        assertColor(Color.rgb(230, 40, 40), frame.getPixel(160, 120));
        assertColor(Color.BLUE, frame.getPixel(80, 120));

        grid.performItemClick(null, 0, 0);
        Intent play = shadowOf(edited).getNextStartedActivity();
        assertEquals(MyVideoPlayer.class.getName(), play.getComponent().getClassName());
        MyVideoPlayer player = Robolectric.buildActivity(MyVideoPlayer.class, play).setup().get();
        // MyVideoPlayer's only content view is its VideoView.
        VideoView view = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(item.uri.toString(), shadowOf(view).getVideoURIString());
        assertTrue(view.isPlaying());
    }

    /**
     * Checks that a cancelled export went back home and left no output, no snapshot and no media
     * store row.
     */
    private static void assertClosedWithNothingPublished(OverlayPhotoOn editor) {
        assertEquals(HomActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new File(editor.fileOut).exists());
        assertFalse(new File(editor.photoIn).exists());
        assertEquals(0, editor.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null).getCount());
    }

    @Test
    public void okInTheQuestionEndsFfmpegAndLeavesNoOutputWhileCancelOnlyClosesIt() throws Exception {
        Host.mediaStore();
        File clip = Host.makeClip(folder.newFile("clip.mp4"), "blue", 2);
        // 299 extra loops make 300 plays of the 2 s clip, about 600 s.
        File longClip = new File(folder.getRoot(), "long.mp4");
        // a long copy of the clip, so that its export is still running when it is cancelled
        Host.ffmpeg("-stream_loop", "299", "-i", clip.getPath(), "-c", "copy", longClip.getPath());
        OverlayPhotoOn editor = Host.openEditor(longClip);
        editor.btnSave.performClick();
        Dialog saving = ShadowDialog.getLatestDialog();
        Host.idleUntil(ExportTest::ffmpegRunning);

        // Back on the saving dialog asks whether to close instead of closing it.
        saving.onBackPressed();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to close?", shadowOf(question).getTitle().toString());
        // The neutral answer only closes the question; the dialog and ffmpeg carry on.
        question.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(question.isShowing());
        assertTrue(saving.isShowing());
        assertTrue(ffmpegRunning());

        saving.findViewById(R.id.buttonCancel).performClick();
        // The negative answer confirms the close.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idleUntil(() -> !ffmpegRunning() && shadowOf(editor).peekNextStartedActivity() != null);
        assertClosedWithNothingPublished(editor);
    }

    @Test
    public void okBeforeTheExportReachesFfmpegAlsoStopsIt() throws Exception {
        Host.mediaStore();
        OverlayPhotoOn editor = Host.openEditor(Host.makeClip(folder.newFile("clip.mp4"), "blue", 1));
        List<Runnable> held = new ArrayList<>();
        // Background tasks are held instead of run, so the export is cancelled before it can start
        // ffmpeg.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        editor.btnSave.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The held export runs only after the cancel, and must then publish nothing.
        held.get(0).run();
        shadowOf(getMainLooper()).idle();
        assertClosedWithNothingPublished(editor);
    }

    @Test
    public void backEmptiesTheCacheAndGoesHome() throws Exception {
        File clip = Host.makeClip(folder.newFile("clip.mp4"), "blue", 1);
        File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tmp.mp4");
        Files.copy(clip.toPath(), copy.toPath());
        // Records the threads alive before the editor starts, so threads it adds can be told
        // apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<OverlayPhotoOn> controller = Host.startEditor(copy);
        OverlayPhotoOn editor = controller.get();
        File snapshot = new File(editor.photoIn);
        // Creates the snapshot file so that its deletion on back can be seen.
        snapshot.getParentFile().mkdirs();
        assertTrue(snapshot.createNewFile());

        editor.onBackPressed();
        // The copied clip in the cache must be deleted too.
        assertEquals(0, editor.getCacheDir().list().length);
        assertFalse(snapshot.exists());
        assertEquals(HomActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
        // the editor's timer ends with it
        Host.assertEnded(before, thread -> thread.getName().startsWith("Timer-"));
    }
}
