/*
 * Wraps a single SongItem reference that can be read or replaced.
 */
package app.audio.model;

import app.audio.SongItem;

public class SongEvent {
    public SongItem song;

    public SongEvent(SongItem song) {
        this.song = song;
    }

    public SongItem getSong() {
        return song;
    }

    public void setSong(SongItem song) {
        this.song = song;
    }
}
