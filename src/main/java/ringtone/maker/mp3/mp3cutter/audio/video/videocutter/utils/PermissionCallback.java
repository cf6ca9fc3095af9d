package ringtone.maker.mp3.mp3cutter.audio.video.videocutter.utils;

import java.util.ArrayList;

/**
 * Told how a file operation on a list of paths ended.
 */
public interface PermissionCallback {
    void onResult(boolean status, int requestCode, ArrayList<String> paths);
}
