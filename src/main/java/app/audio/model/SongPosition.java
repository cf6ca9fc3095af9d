package app.audio.model;

import app.audio.SongItem;

/**
 * Pairs a song with the request code of the sound to set it as; the song is held by reference.
 */
public class SongPosition {
    public SongItem song;
    public int requestCode;

    public SongPosition(SongItem song, int requestCode) {
        this.song = song;
        this.requestCode = requestCode;
    }

    public SongItem getSong() {
        return song;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setSong(SongItem song) {
        this.song = song;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}
