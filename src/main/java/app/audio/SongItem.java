package app.audio;

import android.graphics.drawable.GradientDrawable;

public class SongItem {
    /**
     * STATE_NONE is 1, not 0. The default state 0 equals STATE_ONE.
     */
    public static final int STATE_ONE = 0;
    public static final int STATE_NONE = 1;
    public static final int STATE_TWO = 2;

    public String title;
    public String album;
    public String artist;
    public String path;
    public String genre;
    public long duration = 0;

    public int state = 0;
    public GradientDrawable background = null;

    /**
     * Duration is not set here and stays 0 until setDuration is called.
     */
    public SongItem(String title, String album, String path, String artist, String genre, int state) {
        this.title = title;
        this.album = album;
        this.path = path;
        this.artist = artist;
        this.genre = genre;
        this.state = state;
    }

    public GradientDrawable getBackground() {
        return background;
    }

    public String getTitle() {
        return title;
    }

    public String getGenre() {
        return genre;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public String getAlbum() {
        return album;
    }

    public int getState() {
        return state;
    }

    public String getArtist() {
        return artist;
    }

    /**
     * Returns the same value as getState.
     */
    public int getStateCode() {
        return state;
    }

    public void setBackground(GradientDrawable background) {
        this.background = background;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Duration and background are not copied, so the copy starts with duration 0 and no
     * background.
     */
    public SongItem(SongItem other) {
        this.title = other.title;
        this.album = other.album;
        this.path = other.path;
        this.artist = other.artist;
        this.genre = other.genre;
        this.state = other.state;
    }
}
