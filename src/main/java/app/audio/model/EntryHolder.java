/*
 * Wraps a single MediaEntry reference that can be read or replaced.
 */
package app.audio.model;

import app.audio.MediaEntry;

public class EntryHolder {
    public MediaEntry entry;

    public EntryHolder(MediaEntry entry) {
        this.entry = entry;
    }

    public MediaEntry getEntry() {
        return entry;
    }

    public void setEntry(MediaEntry entry) {
        this.entry = entry;
    }
}
