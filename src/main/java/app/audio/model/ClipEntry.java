/*
 * Pairs a MediaPlaybackListener with an int index. Both fields are public and can be replaced
 * through the setters.
 */
package app.audio.model;

import app.player.media.MediaPlaybackListener;

public class ClipEntry {
    public MediaPlaybackListener clip;
    public int index;

    /**
     * Keeps a reference to the listener passed in; it is not copied.
     */
    public ClipEntry(MediaPlaybackListener clip, int index) {
        this.clip = clip;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public MediaPlaybackListener getClip() {
        return clip;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setClip(MediaPlaybackListener clip) {
        this.clip = clip;
    }
}
