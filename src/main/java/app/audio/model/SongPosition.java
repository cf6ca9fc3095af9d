package app.audio.model;

import app.audio.SongItem;

/**
 * Pairs a song with an int position; the song is held by reference.
 */
public class SongPosition {
    public SongItem song;
    public int position;

    public SongPosition(SongItem song, int position) {
        this.song = song;
        this.position = position;
    }

    public SongItem getSong() {
        return song;
    }

    public int getPosition() {
        return position;
    }

    public void setSong(SongItem song) {
        this.song = song;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
