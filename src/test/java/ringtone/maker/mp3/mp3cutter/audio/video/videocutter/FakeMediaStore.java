package ringtone.maker.mp3.mp3cutter.audio.video.videocutter;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The device's media store, which Robolectric lacks: rows that a test adds, inserts and deletes.
 */
public class FakeMediaStore extends ContentProvider {
    public MatrixCursor rows = new MatrixCursor(new String[]{"_data", "artist", "duration", "_size"});
    public int deleted;
    public long nextId = 1;

    public static FakeMediaStore register() {
        FakeMediaStore store = new FakeMediaStore();
        ShadowContentResolver.registerProviderInternal("media", store);
        return store;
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
        return ContentUris.withAppendedId(uri, nextId++);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return ++deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
