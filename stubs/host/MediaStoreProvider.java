package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Android's media store, which Robolectric lacks: the video table of authority
 * "media" in an in-memory SQLite database, serving the real files that its rows name. It serves
 * content://media/external/video/media and .../external_primary/video/media, and their /id items.
 * scan() fills it as a device's media scanner would.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, title TEXT, relative_path TEXT, album TEXT, mime_type TEXT,"
                + " duration INTEGER, date_added INTEGER, datetaken INTEGER, is_pending INTEGER DEFAULT 0)");
        return true;
    }

    /**
     * Adds a row for a video file, with its duration read by ffprobe, and returns its Uri; a file
     * that ffprobe finds no video in gets none and gives null.
     */
    public Uri scan(File video) {
        int[] info = probe(video);
        if (info == null)
            return null;
        String name = video.getName();
        ContentValues values = new ContentValues();
        values.put("_data", video.getAbsolutePath());
        values.put("_display_name", name);
        values.put("title", name.replaceFirst("\\.[^.]*$", ""));
        values.put("mime_type", "video/" + name.substring(name.lastIndexOf('.') + 1));
        values.put("duration", info[2]);
        values.put("date_added", video.lastModified() / 1000);
        return insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Width, height and duration in milliseconds of the file's video, by ffprobe; null if none. */
    public static int[] probe(File video) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                    "-show_entries", "stream=width,height:format=duration", "-of", "csv=p=0",
                    video.getAbsolutePath()).start();
            String[] out = new String(process.getInputStream().readAllBytes()).trim().split("[,\\s]+");
            if (process.waitFor() != 0 || out.length < 3)
                return null;
            return new int[]{Integer.parseInt(out[0]), Integer.parseInt(out[1]),
                    (int) Math.round(Double.parseDouble(out[2]) * 1000)};
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() > 3;
    }

    private static String where(Uri uri, String selection) {
        if (!isItem(uri))
            return selection;
        return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (!isItem(uri))
            return selectionArgs;
        List<String> args = new ArrayList<>();
        args.add(uri.getLastPathSegment());
        if (selectionArgs != null)
            args.addAll(Arrays.asList(selectionArgs));
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // there is no thumbnail table: thumbnails are made from the videos themselves
        if (!uri.getPath().contains("/video/media"))
            return null;
        return db.query("video", projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    /** A row without _data gets a new file under external storage at relative_path/_display_name. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("_data")) {
            File file = new File(Environment.getExternalStorageDirectory(),
                    row.getAsString("relative_path") + File.separator + row.getAsString("_display_name"));
            file.getParentFile().mkdirs();
            row.put("_data", file.getAbsolutePath());
        }
        return ContentUris.withAppendedId(uri, db.insert("video", null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("video", values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("video", where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!isItem(uri) || !cursor.moveToFirst())
                throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
