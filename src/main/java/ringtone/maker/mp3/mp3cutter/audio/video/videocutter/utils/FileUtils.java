/*
 * Helpers for the app's storage: folders under the external storage root named after the app,
 * media store scanning and cleanup, sharing, file name checks and setting a file as a system
 * sound. Numeric codes choose the folder or sound kind, and any folder code that isn't listed
 * falls back to Music. deleteFiles reports its result through PermissionCallback, while the other
 * methods return directly or hand the work to the system.
 */
package ringtone.maker.mp3.mp3cutter.audio.video.videocutter.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.audio.SongItem;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.R;

/**
 * The app's folders and the file operations on them. Folder codes: 160 alarm, 161 music,
 * 162 notification, 163 ringtone, 164 video. Sound codes: 172 alarm, 173 notification, 174 ringtone.
 */
public class FileUtils {
    private static final String[] SUPPORTED_EXTENSIONS = {"mp3", "wav", "aac", "m4a", "ogg", "flac", "amr"};

    /**
     * The folder of a code, created when missing; the path ends in "/".
     */
    public static String getFolderPath(Context context, int code) {
        String name;
        switch (code) {
            case 160: name = "Alarm"; break;
            case 162: name = "Notification"; break;
            case 163: name = "Ringtone"; break;
            case 164: name = "Video"; break;
            default: name = "Music"; break;
        }
        File folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "/" + name);
        // mkdirs returns false both when the folder already exists and when it can't be made; the
        // path is returned either way.
        folder.mkdirs();
        // The trailing "/" lets callers append a file name directly, as in name + "." + format.
        return folder.getAbsolutePath() + "/";
    }

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Sends the files; 171 shares videos.
     */
    public static void shareFiles(Context context, int code, ArrayList<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(Uri.fromFile(new File(path)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("video/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Deletes the files and drops them from the media store, then tells the callback, when given,
     * whether every file is gone.
     */
    public static void deleteFiles(Context context, PermissionCallback callback, ArrayList<String> paths) {
        boolean deleted = true;
        for (String path : paths) {
            File file = new File(path);
            // A missing file doesn't count as a failure; only a file that exists and can't be
            // deleted makes the result false.
            if (file.exists() && !file.delete()) {
                deleted = false;
            }
            // The media store row matching the path is deleted for every path, whether or not the
            // file was on disk.
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        }
        if (callback != null) {
            // The request code passed back is 0 for every call.
            callback.onResult(deleted, 0, paths);
        }
    }

    /**
     * False when the name holds a character that a file name can't hold.
     */
    public static boolean isValidFileName(String name) {
        // Rejects a backslash, slash, colon, asterisk, question mark, double quote, angle bracket
        // or pipe anywhere in the name; an empty name passes.
        return !name.matches(".*[\\\\/:*?\"<>|].*");
    }

    public static boolean isSupportedFile(String name, Context context) {
        // Lowercasing with Locale.ROOT lets SONG.MP3 match, and the required dot means a name that
        // is just "mp3" does not.
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : SUPPORTED_EXTENSIONS) {
            if (lower.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean canWriteSettings(Context context) {
        // Before Android 6.0 writing system settings needs no runtime grant, so this returns true
        // there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    /**
     * Makes the song the system's default sound of a kind: 172 alarm, 173 notification, 174 ringtone.
     */
    public static void setAsRingtone(SongItem song, Context context, int code) {
        // Any code other than 172 or 173 is treated as ringtone.
        int type = code == 172 ? RingtoneManager.TYPE_ALARM
                : code == 173 ? RingtoneManager.TYPE_NOTIFICATION : RingtoneManager.TYPE_RINGTONE;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, song.getPath());
        values.put(MediaStore.MediaColumns.TITLE, song.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The existing row for the same path is deleted first, so the insert doesn't leave a
        // duplicate and the new kind flags apply.
        context.getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[]{song.getPath()});
        Uri uri = context.getContentResolver().insert(contentUri, values);
        RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
    }
}
