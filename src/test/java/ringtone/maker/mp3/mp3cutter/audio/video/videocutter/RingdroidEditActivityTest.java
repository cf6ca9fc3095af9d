/*
 * Robolectric tests for the cutter screen that opens after a song is picked in
 * AudioSelectActivity: saving a selected range as a new file, dragging the range bar's handles,
 * and refusing a bad file name. Setup makes a ten-second sine file and opens the selection screen
 * through AudioSelectActivityTest's helpers. It then starts RingdroidEditActivity with the intent
 * that the tap produced, so the editor gets the same extras as in the app. Every test begins with
 * 2000–5000 ms selected on the range bar.
 */
package ringtone.maker.mp3.mp3cutter.audio.video.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import audio.select.RangeBarView;

import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.utils.FileUtils;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity.AudioSelectActivity;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity.CuttedActivity;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity.RingdroidEditActivity;

@RunWith(RobolectricTestRunner.class)
public class RingdroidEditActivityTest {
    RingdroidEditActivity activity;

    @Before
    public void openTenSecondSong() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FakeMediaStore store = FakeMediaStore.register();
        File song = store.addSound(RuntimeEnvironment.getApplication().getCacheDir(), "song.wav", "sine", 10);
        // The duration metadata, 10000 ms, matches the 10 s of sound written just before.
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        AudioSelectActivity select = AudioSelectActivityTest.open("cut_audio");
        AudioSelectActivityTest.tapRow(select, 0);
        Intent next = shadowOf(select).getNextStartedActivity();
        activity = Robolectric.buildActivity(RingdroidEditActivity.class, next).setup().get();
        // Selects 2.0 s to 5.0 s, which is a 3 s cut.
        activity.rangeBar.setRange(2000, 5000);
    }

    /**
     * Presses save, types the name into the newest dialog and confirms. The dialog is returned so
     * that a test can check whether it stayed open.
     */
    private Dialog save(String name) {
        activity.findViewById(R.id.btnEditSave).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText(name);
        dialog.findViewById(R.id.save).performClick();
        return dialog;
    }

    @Test
    public void savesChosenRangeAsRingtone() throws Exception {
        // The end of 5000 ms is shown as minutes, seconds and tenths: 00:05.0.
        assertEquals("00:05.0", activity.endView.getText().toString());
        save("ring");
        // The test waits until the editor is finishing, which comes after the cut is written.
        FakeMediaStore.idleUntil(activity::isFinishing);
        // The name is joined to the folder with no separator, so getFolderPath's result must
        // already end in one.
        File out = new File(FileUtils.getFolderPath(activity, 163) + "ring.wav");
        // 5000 − 2000 ms gives 3 s, allowed to be off by 0.1 s.
        assertEquals(3, FakeMediaStore.seconds(out), 0.1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CuttedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(out.getPath(), next.getStringExtra("URI_SONG"));
    }

    private static void drag(RangeBarView bar, float fromX, float toX) {
        // Down, move and up all use y 1 and time 0, so each drag is a single move from fromX to
        // toX.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 1, 0));
    }

    @Test
    public void rangeWidensAgainAfterHandlesMeetAtZero() {
        RangeBarView bar = activity.rangeBar;
        bar.setRange(0, 5000);
        // With 0–5000 ms of a 10 s song, the end handle sits at half the bar's width, and dragging
        // it to 0 leaves both handles at 0.
        drag(bar, bar.getWidth() / 2f, 0);
        assertEquals(0, bar.getEndMs());
        // From that shared point, dragging right must move the end handle: start stays 0 and end
        // comes back to about 5000 ms (±100), so the range can widen again.
        drag(bar, 0, bar.getWidth() / 2f);
        assertEquals(0, bar.getStartMs());
        assertEquals(5000, bar.getEndMs(), 100);
    }

    @Test
    public void invalidNameToastsAndCutsNothing() throws Exception {
        // The '/' makes the name invalid.
        Dialog dialog = save("a/b");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.ky_tu_dac_biet), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Folder 163 must exist and stay empty, because nothing is cut.
        assertEquals(0, new File(FileUtils.getFolderPath(activity, 163)).list().length);
        // No result screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
