/*
 * Wraps a list of SongItem objects held by reference.
 */
package app.audio.model;

import java.util.ArrayList;

import app.audio.SongItem;

public class SongList {
    public ArrayList<SongItem> songs;

    /**
     * The list is not copied, so adding or removing songs through either reference changes the
     * list this object holds.
     */
    public SongList(ArrayList<SongItem> songs) {
        this.songs = songs;
    }

    public ArrayList<SongItem> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<SongItem> songs) {
        this.songs = songs;
    }
}
