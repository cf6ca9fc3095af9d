package app.audio;

import android.graphics.Bitmap;

public class MediaEntry {
    public Bitmap cover;
    public String title;
    /**
     * These default to 0, and nothing relates startTime, endTime and length to one another.
     */
    public long startTime = 0;
    public long endTime = 0;
    public long length = 0;

    public MediaEntry(String key, String title, Bitmap cover, long startTime, long endTime, long length) {
        this.title = title;
        this.cover = cover;
        this.startTime = startTime;
        this.length = length;
        this.endTime = endTime;
        this.key = key;
    }

    public String key;


    public Bitmap getCover() {
        return cover;
    }


    public long getLength() {
        return length;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setCover(Bitmap cover) {
        this.cover = cover;
    }


    public void setLength(long length) {
        this.length = length;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Widens the int to long; same effect as setStartTime.
     */
    public void setStartTimeSeconds(int startTime) {
        this.startTime = startTime;
    }

    public void setStartTime(long seconds) {
        this.startTime = seconds;
    }

    /**
     * Copies every field. The Bitmap reference is shared, so recycling it affects both entries.
     */
    public MediaEntry(MediaEntry other) {
        this.title = other.getTitle();
        this.cover = other.getCover();
        this.startTime = other.getStartTime();
        this.length = other.getLength();
        this.endTime = other.endTime;
        this.key = other.key;
    }
}
