package ringtone.maker.mp3.mp3cutter.audio.video.videocutter.ui.ads;

/**
 * Shows an interstitial ad before an action. Ads are a stand-in here, so the action runs at once.
 */
public class AdManager {
    public static void showAd(ActionCallback callback) {
        callback.onAction(null, 0);
    }
}
