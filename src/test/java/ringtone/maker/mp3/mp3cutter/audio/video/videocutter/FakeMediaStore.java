/*
 * A ContentProvider registered for the "media" authority: query returns the one MatrixCursor that
 * tests fill, whatever the URI, projection, selection or order. insert hands out increasing ids,
 * and delete only counts calls. The static run, seconds and idleUntil helpers spawn ffmpeg and
 * ffprobe on the host and poll the main looper while code answers on it.
 */
package ringtone.maker.mp3.mp3cutter.audio.video.videocutter;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's media store, which Robolectric lacks: rows that a test adds, inserts and deletes.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Each row must give the columns in this order: path, artist, duration in ms, size in bytes.
     */
    public MatrixCursor rows = new MatrixCursor(new String[]{"_data", "artist", "duration", "_size"});
    /**
     * Counts delete calls; tests wait on it or compare it.
     */
    public int deleted;
    public long nextId = 1;

    public static FakeMediaStore register() {
        FakeMediaStore store = new FakeMediaStore();
        // Replaces the media provider for the resolver, so the activities' queries, inserts and
        // deletes land here.
        ShadowContentResolver.registerProviderInternal("media", store);
        return store;
    }

    /** Makes a sound of ffmpeg's lavfi source ("sine", "anullsrc") of the given length and lists it as a song. */
    public File addSound(File dir, String name, String source, int seconds) throws Exception {
        File file = new File(dir, name);
        // "-y" overwrites a file left from an earlier run; the input reads like "sine=duration=2".
        run("ffmpeg", "-y", "-f", "lavfi", "-i", source + "=duration=" + seconds, file.getPath());
        // The listed duration is seconds times 1000, and the size is read after ffmpeg has written
        // the file.
        rows.addRow(new Object[]{file.getPath(), "artist", seconds * 1000, file.length()});
        return file;
    }

    public static String run(String... command) throws Exception {
        // Stderr is merged into stdout so ffmpeg's log is returned; all output is read before
        // waitFor, so a full pipe cannot stall the process.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return out;
    }

    public static double seconds(File file) throws Exception {
        // ffprobe prints the duration alone, such as "2.000000", which parses straight into
        // seconds.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()));
    }

    /** Runs the main looper until the condition holds, as the ffmpeg stand-in answers on it. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 100 ms, about 30 seconds; on timeout it just returns, and the
        // caller's assertions report the failure.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The first insert gets id 1 appended to the URI, the next 2, and so on.
        return ContentUris.withAppendedId(uri, nextId++);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Returns the running total of calls rather than a row count.
        return ++deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
