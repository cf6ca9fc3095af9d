/*
 * Robolectric tests for the saved-audio list that MainActivity puts in its main container on
 * start. They cover the list's order, deleting a row, and setting a file as the default ringtone
 * or alarm with and without the write-settings permission. Setup fills a FakeMediaStore with two
 * one-second sine files and one non-audio file, fixes their modification times, and waits until
 * both rows are bound, so each test can address rows by adapter position. The pick helper drives a
 * row's overflow popup through Robolectric's window-manager shadow, and allowWriteSettings sets
 * the app-op mode before a test acts.
 */
package ringtone.maker.mp3.mp3cutter.audio.video.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.media.history.ui.MyAudioFragment;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.utils.FileUtils;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MyAudioFragmentTest {
    FakeMediaStore store;
    MainActivity activity;
    MyAudioFragment fragment;
    /**
     * Rows follow modification time, so in every test alarm is row 1 and ringtone is row 0.
     */
    File alarm;
    File ringtone;

    /** Saves an alarm and a newer ringtone, and a file of another kind beside them. */
    @Before
    public void saveFilesAndOpen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        store = FakeMediaStore.register();
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The two sounds go into folders 160 and 163 of FileUtils.getFolderPath, and both are
        // expected in one list.
        alarm = store.addSound(new File(FileUtils.getFolderPath(context, 160)), "alarm.wav", "sine", 1);
        ringtone = store.addSound(new File(FileUtils.getFolderPath(context, 163)), "ring.wav", "sine", 1);
        // A copy of the alarm's WAV bytes under a .txt name in folder 161; the listing test
        // expects it left out even though its bytes are valid audio.
        Files.copy(alarm.toPath(), new File(FileUtils.getFolderPath(context, 161), "notes.txt").toPath());
        // 1.6e12 ms is older than the ringtone's 1.7e12 ms, so newest first gives ring.wav at row
        // 0 and alarm.wav at row 1.
        alarm.setLastModified(1600000000000L);
        ringtone.setLastModified(1700000000000L);
        for (File file : new File[]{alarm, ringtone}) {
            // Only the two sounds get duration metadata; notes.txt gets none.
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = (MyAudioFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        // Waits until both rows are bound, because findViewHolderForAdapterPosition in pick gives
        // null for a row that is not laid out.
        FakeMediaStore.idleUntil(() -> fragment.recyclerView.getChildCount() == 2);
    }

    /**
     * Depth-first search for the first ListView in a view tree, where pick expects the popup's
     * items to be; gives null if the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Opens the row's popup and picks the item with that id. */
    private void pick(int row, int itemId) {
        fragment.recyclerView.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btnMore).performClick();
        // The popup opens in its own window, added last to the window manager, so the last view is
        // searched.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView list = findList(windows.get(windows.size() - 1));
        // Every item carrying the id is clicked, because the loop does not stop at the first
        // match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // A click by position with a null view fires the list's item-click listener, which
                // hands the matching menu item to the popup's handler.
                list.performItemClick(null, i, 0);
            }
        }
    }

    private void allowWriteSettings(int mode) {
        // Sets the mode for this app's uid and package: MODE_ERRORED denies the write-settings op
        // and MODE_ALLOWED grants it.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), activity.getPackageName(), mode);
    }

    @Test
    public void listsSupportedSavedFilesNewestFirst() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < fragment.adapter.getItemCount(); i++) {
            titles.add(fragment.audioItems.get(i).getTitle());
        }
        // notes.txt must be absent, and the newer ring.wav must come first.
        assertEquals(Arrays.asList("ring.wav", "alarm.wav"), titles);
    }

    @Test
    public void deleteRemovesFileAndRow() {
        // Row 1 is alarm.wav under the newest-first order.
        pick(1, R.id.popup_song_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYesDeleteIm).performClick();
        assertFalse(alarm.exists());
        assertEquals(1, fragment.adapter.getItemCount());
        // The fake store must also record one deletion, so removing the file from disk alone does
        // not pass.
        assertEquals(1, store.deleted);
    }

    @Test
    public void setAsRingtoneMakesTheFileTheDefault() {
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        // Row 0 is ring.wav; with the permission already granted, no dialog stands between the
        // pick and the new default.
        pick(0, R.id.popup_song_set_ringtone);
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        // The default must be the media-store content URI that the fake store gives the file, not
        // a file path.
        assertEquals("content://media/external/audio/media/1", uri.toString());
    }

    @Test
    public void withoutWriteSettingsNothingIsSetUntilGranted() {
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        // With the permission denied, choosing the alarm shows an alert, and its positive button
        // leads to the system write-settings screen.
        pick(1, R.id.popup_song_set_alarm);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs anything the click posted before the started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Nothing is set while the permission is denied.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));

        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        // Comes back from settings with request code 172 and result code 0, which is
        // Activity.RESULT_CANCELED. The alarm must still be set, so the fragment has to act on the
        // permission as it now stands and not on the result code.
        fragment.onActivityResult(172, 0, null);
        assertEquals("content://media/external/audio/media/1",
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM).toString());
    }
}
