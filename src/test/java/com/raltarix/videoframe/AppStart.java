package com.raltarix.videoframe;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;

import host.MediaStoreProvider;

/**
 * The start, not a test: runs the app under Robolectric as its host would, with the media store
 * filled from the folder of videos given as -Dvideos, and saves its first screen as a PNG.
 * mvn -q test -Dtest=AppStart [-Dvideos=folder]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        MediaStoreProvider mediaStore = Host.mediaStore();
        File[] videos = System.getProperty("videos") == null ? new File[0]
                : new File(System.getProperty("videos")).listFiles();
        Arrays.sort(videos, Comparator.comparingLong(File::lastModified));
        for (File video : videos) {
            mediaStore.scan(video);
        }
        HomActivity home = Robolectric.buildActivity(HomActivity.class).setup().get();
        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The start screen is in " + png.getAbsolutePath());
    }
}
