/*
 * Describes one song row in a list, keeping its display values as strings along with a path, a
 * modification time, a check state and an optional background drawable. The three constants give
 * the allowed values for the state field.
 */
package app.audio;

import android.graphics.drawable.GradientDrawable;

public class SongItem {
    /**
     * The merge list's marks: the default state shows none, the others an empty or a filled mark.
     */
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_UNCHECKED = 1;
    public static final int STATE_CHECKED = 2;

    public String title;
    /**
     * Stored as text, as given, and never parsed here; size below is kept the same way.
     */
    public String duration;
    public String artist;
    public String path;
    public String size;
    /**
     * The first constructor never sets this, so it stays 0 until setDateModified is called.
     */
    public long dateModified = 0;

    /**
     * Meant to hold STATE_DEFAULT, STATE_UNCHECKED or STATE_CHECKED, and starts at 0, which is
     * STATE_DEFAULT. The constructor and setState store any int they are given without checking it
     * against these three.
     */
    public int state = 0;
    /**
     * Null until setBackground is called, and the copy constructor leaves it null as well.
     */
    public GradientDrawable background = null;

    /**
     * dateModified is not set here and stays 0 until setDateModified is called.
     */
    public SongItem(String title, String duration, String path, String artist, String size, int state) {
        this.title = title;
        this.duration = duration;
        this.path = path;
        this.artist = artist;
        this.size = size;
        this.state = state;
    }

    public GradientDrawable getBackground() {
        return background;
    }

    public String getTitle() {
        return title;
    }

    public String getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public long getDateModified() {
        return dateModified;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Returns the same field as getStateCode, so the two always agree.
     */
    public int getState() {
        return state;
    }

    public String getArtist() {
        return artist;
    }

    /**
     * Identical to getState.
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

    public void setSize(String size) {
        this.size = size;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setDuration(String duration) {
        this.duration = duration;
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
     * dateModified and background are not copied, so the copy starts with dateModified 0 and no
     * background.
     */
    public SongItem(SongItem other) {
        this.title = other.title;
        this.duration = other.duration;
        this.path = other.path;
        this.artist = other.artist;
        this.size = other.size;
        this.state = other.state;
    }
}
