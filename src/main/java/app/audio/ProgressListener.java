/*
 * Receives elapsed and total seconds as an ffmpeg run reports progress.
 */
package app.audio;

public interface ProgressListener {
    void onProgress(int elapsedSeconds, int totalSeconds);
}
