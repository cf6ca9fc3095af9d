package ringtone.maker.mp3.mp3cutter.audio.video.videocutter.ui.ads;

/**
 * The action that runs once the ad is done.
 */
public interface ActionCallback {
    void onAction(Object data, int typeAction);
}
