package com.raltarix.videoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import host.MediaStoreProvider;

/**
 * The host's side under Robolectric, for the start and the tests: the media store stand-in, clips
 * made by ffmpeg, and the prepared callback that a device's video player would deliver.
 */
public class Host {

    public static MediaStoreProvider mediaStore() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Runs ffmpeg with the arguments and checks that it succeeds. */
    public static void ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-y", "-v", "error"));
        command.addAll(List.of(args));
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /** A clip of one colour, 320x240, made by ffmpeg. */
    public static File makeClip(File file, String color, int seconds) throws Exception {
        ffmpeg("-f", "lavfi", "-i", "color=c=" + color + ":s=320x240:d=" + seconds,
                "-preset", "ultrafast", "-pix_fmt", "yuv420p", file.getPath());
        return file;
    }

    /** Delivers the player's prepared callback with the clip's real size and duration. */
    public static void prepare(VideoView view, File clip) {
        int[] info = MediaStoreProvider.probe(clip);
        MediaPlayer player = new MediaPlayer();
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", info[0]);
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", info[1]);
        shadowOf(view).setDuration(info[2]);
        shadowOf(view).getOnPreparedListener().onPrepared(player);
    }

    /** Opens the editor on the clip as the picker does, and lets the player prepare. */
    public static ActivityController<OverlayPhotoOn> startEditor(File clip) {
        OverlayPhotoOn.fileIn = clip.getPath();
        OverlayPhotoOn.videoUri = Uri.fromFile(clip);
        ActivityController<OverlayPhotoOn> editor = Robolectric.buildActivity(OverlayPhotoOn.class).setup();
        prepare(editor.get().videoView, clip);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return editor;
    }

    public static OverlayPhotoOn openEditor(File clip) {
        return startEditor(clip).get();
    }

    /** Checks that each thread begun since before was taken, and that matches, ends within 5 s. */
    public static void assertEnded(Set<Thread> before, Predicate<Thread> which) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && which.test(thread)) {
                thread.join(5000);
                assertFalse(thread.getName() + " still runs", thread.isAlive());
            }
        }
    }

    /** Taps the item at position in the grid of the dialog shown last. */
    public static void pick(int position) {
        AdapterView<?> grid = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        grid.performItemClick(null, position, position);
    }

    /** What the view shows, as pixels. */
    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Runs the main looper until done holds, for work that other threads post to it. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
