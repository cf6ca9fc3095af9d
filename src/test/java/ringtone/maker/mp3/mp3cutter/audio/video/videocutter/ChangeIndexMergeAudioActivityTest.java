/*
 * Tests the merge flow end to end: songs marked in AudioSelectActivity's merge mode go to
 * ChangeIndexMergeAudioActivity, where moveSong reorders them and the merge button writes a single
 * MP3 through host ffmpeg. The first test checks the length and order of the real output. The
 * second checks that fewer than two marked songs never leave the selection screen.
 */
package ringtone.maker.mp3.mp3cutter.audio.video.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.utils.FileUtils;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity.AudioSelectActivity;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity.ChangeIndexMergeAudioActivity;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity.CuttedActivity;

@RunWith(RobolectricTestRunner.class)
public class ChangeIndexMergeAudioActivityTest {
    FakeMediaStore store;
    File cache;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        store = FakeMediaStore.register();
        cache = RuntimeEnvironment.getApplication().getCacheDir();
    }

    @Test
    public void mergesMarkedSongsInDraggedOrder() throws Exception {
        // Two one-second sine tones and two seconds of silence from anullsrc, so the position of
        // the silent part shows the order of the output.
        store.addSound(cache, "loud.wav", "sine", 1);
        store.addSound(cache, "quiet.wav", "anullsrc", 2);
        store.addSound(cache, "tone.wav", "sine", 1);
        AudioSelectActivity select = AudioSelectActivityTest.open("merge_audio");
        // Taps rows 0, 1 and 2 to mark all three songs.
        for (int row = 0; row < 3; row++) {
            AudioSelectActivityTest.tapRow(select, row);
        }
        select.mergeButton.performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        // Building from the intent the selection screen started reproduces the hand-over; the
        // songs arrive in tap order.
        ChangeIndexMergeAudioActivity activity = Robolectric.buildActivity(ChangeIndexMergeAudioActivity.class, next).setup().get();
        assertEquals(Arrays.asList("loud.wav", "quiet.wav", "tone.wav"), AudioSelectActivityTest.titles(activity.songs));

        // A quick drag passes two rows in one move: the dragged row goes last, the others move up.
        activity.moveSong(0, 2);
        assertEquals(Arrays.asList("quiet.wav", "tone.wav", "loud.wav"), AudioSelectActivityTest.titles(activity.songs));
        activity.findViewById(R.id.btnMergeAudio).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtFileNameMerge)).setText("mix");
        // The default format gives mix.mp3 in the folder for code 163.
        dialog.findViewById(R.id.btnOkMerge).performClick();
        FakeMediaStore.idleUntil(activity::isFinishing);

        File out = new File(FileUtils.getFolderPath(activity, 163) + "mix.mp3");
        // One plus two plus one seconds gives 4, within 0.2.
        assertEquals(4, FakeMediaStore.seconds(out), 0.2);
        // The silent song now comes first.
        String firstSecond = FakeMediaStore.run("ffmpeg", "-t", "1", "-i", out.getPath(), "-af", "volumedetect", "-f", "null", "-");
        // A max_volume of -91 dB is what this test takes as silence.
        assertTrue(firstSecond.contains("max_volume: -91"));
        assertEquals(CuttedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fewerThanTwoSongsAreNotMerged() {
        store.rows.addRow(new Object[]{"/m/a.wav", "x", 1000, 100});
        store.rows.addRow(new Object[]{"/m/b.wav", "x", 1000, 100});
        AudioSelectActivity select = AudioSelectActivityTest.open("merge_audio");
        AudioSelectActivityTest.tapRow(select, 0);
        select.mergeButton.performClick();
        // One marked song triggers the chon_2_ban_nhac toast and starts no next activity.
        assertEquals(select.getString(R.string.chon_2_ban_nhac), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());
    }
}
