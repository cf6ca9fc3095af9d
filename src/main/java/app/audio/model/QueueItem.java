/*
 * Bundles a MediaEntry, a MediaPlaybackListener and an int index into one mutable object.
 */
package app.audio.model;

import app.audio.MediaEntry;
import app.player.media.MediaPlaybackListener;

public class QueueItem {
    public MediaEntry entry;
    public MediaPlaybackListener clip;
    public int index;

    /**
     * Stores the entry and the listener by reference, so later changes to either object show
     * through this item.
     */
    public QueueItem(MediaEntry entry, MediaPlaybackListener clip, int index) {
        this.entry = entry;
        this.clip = clip;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public MediaEntry getEntry() {
        return entry;
    }

    public MediaPlaybackListener getClip() {
        return clip;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setEntry(MediaEntry entry) {
        this.entry = entry;
    }

    public void setClip(MediaPlaybackListener clip) {
        this.clip = clip;
    }
}
