/*
 * Describes one track with a name, path, artist, label, an integer duration and an index, all
 * exposed through public fields and matching getters and setters.
 */
package app.audio;

public class Track {
    public String name;
    public String path;
    public String artist;
    public String label;
    public int duration;
    /**
     * Fixed at construction but can be changed later with setIndex, so it is not guaranteed to
     * stay tied to a track's place in any list.
     */
    public int index;

    /**
     * The parameters run index first and label last, with duration just before label; callers must
     * follow this order, not the order of the field declarations.
     */
    public Track(int index, String name, String path, String artist, int duration, String label) {
        this.index = index;
        this.name = name;
        this.path = path;
        this.artist = artist;
        this.duration = duration;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }

    public int getDuration() {
        return duration;
    }

    public String getArtist() {
        return artist;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
