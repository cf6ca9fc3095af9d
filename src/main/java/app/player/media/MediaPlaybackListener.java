package app.player.media;

/**
 * Told by the player when the item at a position of its list is deleted.
 */
public interface MediaPlaybackListener {
    void onItemDeleted(int position);
}
