package app.ringtone.cutter.audio.editor.core.main.scroll;

/**
 * Gives the initial shown beside a fast-scrolled list at a position.
 */
public interface SectionIndexer {
    String getInitial(int position);
}
