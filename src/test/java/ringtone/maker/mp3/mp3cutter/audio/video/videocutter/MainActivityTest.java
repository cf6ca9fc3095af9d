/*
 * Checks that MainActivity's merge button starts AudioSelectActivity with the merge_audio action,
 * and that the main container still holds MyAudioFragment after the activity is paused and
 * stopped.
 */
package ringtone.maker.mp3.mp3cutter.audio.video.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import app.media.history.ui.MyAudioFragment;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity.AudioSelectActivity;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void mergeOpensSelectionInMergeModeAndSavedFilesShow() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.btnMainMerge).performClick();
        // Pausing and stopping mimics leaving the screen for the started activity before the
        // checks run.
        controller.pause().stop();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioSelectActivity.class.getName(), started.getComponent().getClassName());
        // The action is what puts AudioSelectActivity in merge mode, as
        // AudioSelectActivityTest.open also relies on.
        assertEquals("merge_audio", started.getAction());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof MyAudioFragment);
    }
}
