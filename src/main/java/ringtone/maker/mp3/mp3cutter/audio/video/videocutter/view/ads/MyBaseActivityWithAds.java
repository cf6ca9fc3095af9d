package ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.ads;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that show ads. Ads are a stand-in here, so it adds nothing to its base.
 */
public class MyBaseActivityWithAds extends AppCompatActivity {
}
