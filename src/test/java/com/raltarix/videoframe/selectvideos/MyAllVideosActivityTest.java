package com.raltarix.videoframe.selectvideos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.raltarix.videoframe.HomActivity;
import com.raltarix.videoframe.Host;
import com.raltarix.videoframe.OverlayPhotoOn;
import com.raltarix.videoframe.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import host.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class MyAllVideosActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GridView grid(MyAllVideosActivity activity) throws InterruptedException {
        GridView grid = (GridView) activity.findViewById(R.id.gridGallery);
        // Either result ends the wait: rows when videos exist, or the toast shown when there are
        // none; if neither appears, idleUntil fails after 60 s.
        Host.idleUntil(() -> grid.getCount() > 0 || ShadowToast.getTextOfLatestToast() != null);
        return grid;
    }

    private String text(GridView grid, int position, int id) {
        // Each call builds a new row view from the adapter, so text is read without the grid
        // having to lay out its children.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheVideosNewestFirstAndATapOpensTheEditorOnACopy() throws Exception {
        MediaStoreProvider mediaStore = Host.mediaStore();
        File older = Host.makeClip(folder.newFile("older.mp4"), "red", 1);
        File newer = Host.makeClip(folder.newFile("newer.mp4"), "blue", 2);
        mediaStore.scan(older);
        mediaStore.scan(newer);
        // Taken before the activity exists, so that assertEnded waits only on threads started
        // after this point whose default names begin "Thread-".
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        MyAllVideosActivity activity = Robolectric.buildActivity(MyAllVideosActivity.class).setup().get();
        GridView grid = grid(activity);
        // the worker that posted the query is gone once it is done
        Host.assertEnded(before, thread -> thread.getName().startsWith("Thread-"));

        assertEquals(2, grid.getCount());
        // Rows come newest first, and each shows its length as mm:ss, so the 2 s clip reads 00:02.
        assertEquals("newer.mp4", text(grid, 0, R.id.fileNanme));
        assertEquals("Duration:00:02", text(grid, 0, R.id.fileSize));
        assertEquals("older.mp4", text(grid, 1, R.id.fileNanme));
        assertEquals("Duration:00:01", text(grid, 1, R.id.fileSize));
        assertEquals(View.GONE, activity.findViewById(R.id.imgNoMedia).getVisibility());

        // The tap copies the first row's video to the cache as tmp.mp4 before the editor starts;
        // the start is posted back to the main looper, which is why the test waits for it.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OverlayPhotoOn.class.getName(), started.getComponent().getClassName());
        File copy = new File(activity.getCacheDir(), "tmp.mp4");
        assertEquals(copy.getPath(), OverlayPhotoOn.fileIn);
        assertArrayEquals(Files.readAllBytes(newer.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void aVideoThatCannotBeReadGivesAnErrorAndOpensNothing() throws Exception {
        MediaStoreProvider mediaStore = Host.mediaStore();
        File gone = Host.makeClip(folder.newFile("gone.mp4"), "red", 1);
        mediaStore.scan(gone);
        // Deleting the file leaves a row whose _data names nothing, so opening the row's file
        // fails on the tap.
        gone.delete();
        MyAllVideosActivity activity = Robolectric.buildActivity(MyAllVideosActivity.class).setup().get();
        grid(activity).performItemClick(null, 0, 0);
        // The wait ends on either outcome, so that a wrongly started editor stops the loop too and
        // then fails the null check.
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                || shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("File error! Please select another file", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutVideosShowsTheNoMediaImageAndBackGoesHome() throws Exception {
        // The provider is installed but empty, so the query returns no rows.
        Host.mediaStore();
        MyAllVideosActivity activity = Robolectric.buildActivity(MyAllVideosActivity.class).setup().get();
        assertEquals(0, grid(activity).getCount());
        assertEquals("You don't have any file", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgNoMedia).getVisibility());

        activity.onBackPressed();
        assertEquals(HomActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
