/*
 * Holds one media file's name, path, cover bitmap, length, size and modification time as plain
 * mutable fields with getters and setters. A second constructor copies another entry field by
 * field.
 */
package app.audio;

import android.graphics.Bitmap;

public class MediaEntry {
    public Bitmap cover;
    public String path;
    /**
     * These default to 0; the video's length is in milliseconds and its size in bytes.
     */
    public long duration = 0;
    public long size = 0;
    public long dateModified = 0;

    /**
     * The parameters run name, path, cover, then the three numbers, in a different order from the
     * fields, so callers must match this order rather than the declarations.
     */
    public MediaEntry(String name, String path, Bitmap cover, long duration, long size, long dateModified) {
        this.path = path;
        this.cover = cover;
        this.duration = duration;
        this.dateModified = dateModified;
        this.size = size;
        this.name = name;
    }

    /**
     * Declared below the constructor but with no initializer, so it keeps whatever name the
     * constructor was given.
     */
    public String name;


    public Bitmap getCover() {
        return cover;
    }


    public long getDateModified() {
        return dateModified;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    public void setCover(Bitmap cover) {
        this.cover = cover;
    }


    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }


    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Widens the int to long; same effect as setDuration(long).
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Copies references, not objects: the new entry and the old one share the same Bitmap, so
     * changing that bitmap's pixels shows in both.
     */
    public MediaEntry(MediaEntry other) {
        this.path = other.getPath();
        this.cover = other.getCover();
        this.duration = other.getDuration();
        this.dateModified = other.getDateModified();
        // Reads size and name straight from the fields, with the same result as calling their
        // getters.
        this.size = other.size;
        this.name = other.name;
    }
}
