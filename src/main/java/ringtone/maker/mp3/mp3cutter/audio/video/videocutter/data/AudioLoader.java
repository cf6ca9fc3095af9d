package ringtone.maker.mp3.mp3cutter.audio.video.videocutter.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

import app.audio.SongItem;

/**
 * Reads the device's audio from the media store: title is the file name, duration the length in
 * milliseconds and size the size in bytes, both as text.
 */
public class AudioLoader {
    public static ArrayList<SongItem> loadAudios(Context context) {
        ArrayList<SongItem> audios = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.DURATION + ">?", new String[]{"0"}, null);
        if (cursor == null) {
            return audios;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            audios.add(new SongItem(new File(path).getName(), String.valueOf(cursor.getLong(2)), path,
                    cursor.getString(1), String.valueOf(cursor.getLong(3)), 0));
        }
        cursor.close();
        return audios;
    }
}
