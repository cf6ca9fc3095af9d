/*
 * Robolectric tests of AudioSelectActivity in its convert_audio, cut_audio and merge_audio modes,
 * and of the CuttedActivity result screen. Each test lists songs by adding rows to a
 * FakeMediaStore registered for the media authority. Conversion tests make real sounds with host
 * ffmpeg, wait for the result with idleUntil and check the output with ffprobe. The static helpers
 * open, titles and tapRow are shared with ChangeIndexMergeAudioActivityTest.
 */
package ringtone.maker.mp3.mp3cutter.audio.video.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.audio.SongItem;
import app.audio.model.SongEvent;
import app.audio.model.SongList;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.service.MyService;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.utils.FileUtils;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity.AudioSelectActivity;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity.CuttedActivity;

@RunWith(RobolectricTestRunner.class)
public class AudioSelectActivityTest {
    FakeMediaStore store;
    File cache;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        store = FakeMediaStore.register();
        // The app cache directory holds the sounds that addSound generates.
        cache = RuntimeEnvironment.getApplication().getCacheDir();
    }

    static AudioSelectActivity open(String action) {
        // setup() takes the activity through create, start and resume; the intent's action alone
        // selects the mode.
        return Robolectric.buildActivity(AudioSelectActivity.class, new Intent(action)).setup().get();
    }

    static List<String> titles(ArrayList<SongItem> songs) {
        List<String> titles = new ArrayList<>();
        for (SongItem song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    static void tapRow(AudioSelectActivity activity, int position) {
        // Idling the main looper lets pending layout run so the RecyclerView has view holders; a
        // row that is not laid out would give a null holder here.
        shadowOf(Looper.getMainLooper()).idle();
        activity.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps the first song and confirms the setup dialog with the format at that index of dinh_dang, default quality and type. */
    static void confirm(AudioSelectActivity activity, String name, int format) {
        tapRow(activity, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtFileNameMerge)).setText(name);
        ((Spinner) dialog.findViewById(R.id.spnDinhDang)).setSelection(format);
        // Clicking OK keeps whatever quality and type the dialog preselected.
        dialog.findViewById(R.id.btnOkMerge).performClick();
    }

    private void sort(AudioSelectActivity activity, int id) {
        // titleView only anchors the sort popup; the chosen item is then fed straight to the
        // popup's click listener instead of a real tap.
        activity.onSort(activity.titleView);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    @Test
    public void listsSongsAndSortsByEachOrder() {
        // Columns are _data, artist, duration and _size; titles come from the file names in _data.
        store.rows.addRow(new Object[]{"/z/a.wav", "x", 1000, 300});
        store.rows.addRow(new Object[]{"/y/b.mp3", "x", 3000, 100});
        store.rows.addRow(new Object[]{"/x/c.aac", "x", 2000, 200});
        AudioSelectActivity activity = open("convert_audio");
        assertEquals(Arrays.asList("a.wav", "b.mp3", "c.aac"), titles(activity.adapter.songs));
        // Size sorts by _size ascending: 100, 200 and 300 give b, c, a.
        sort(activity, R.id.size_sort);
        assertEquals(Arrays.asList("b.mp3", "c.aac", "a.wav"), titles(activity.adapter.songs));
        sort(activity, R.id.date_sort);
        assertEquals(Arrays.asList("a.wav", "c.aac", "b.mp3"), titles(activity.adapter.songs));
        // Type sorts by extension: aac, mp3, wav.
        sort(activity, R.id.type_sort);
        assertEquals(Arrays.asList("c.aac", "b.mp3", "a.wav"), titles(activity.adapter.songs));
        // Name sort brings back the order of the first listing.
        sort(activity, R.id.name_sort);
        assertEquals(Arrays.asList("a.wav", "b.mp3", "c.aac"), titles(activity.adapter.songs));
    }

    @Test
    public void searchPutsPrefixMatchesFirstAndShowsEmptyView() {
        store.rows.addRow(new Object[]{"/m/cc.mp3", "x", 1000, 100});
        store.rows.addRow(new Object[]{"/m/xA.mp3", "x", 1000, 100});
        store.rows.addRow(new Object[]{"/m/àb.mp3", "x", 1000, 100});
        AudioSelectActivity activity = open("cut_audio");
        // "A" matches "àb.mp3" at its start, ignoring case and accent, and "xA.mp3" inside the
        // name; the prefix match is listed first and "cc.mp3" is dropped.
        activity.searchEdit.setText("A");
        assertEquals(Arrays.asList("àb.mp3", "xA.mp3"), titles(activity.songs));
        activity.searchEdit.setText("");
        // An empty query restores every song in cursor order.
        assertEquals(Arrays.asList("cc.mp3", "xA.mp3", "àb.mp3"), titles(activity.songs));
        activity.searchEdit.setText("Q");
        // A query that matches nothing shows the empty view.
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
    }

    @Test
    public void convertsToAacInChosenFolderAndOpensResult() throws Exception {
        // A two-second sine WAV is the only song listed.
        store.addSound(cache, "tone.wav", "sine", 2);
        AudioSelectActivity activity = open("convert_audio");
        // Format index 2 of dinh_dang has to be AAC, as the ffprobe check below expects.
        confirm(activity, "out", 2);
        // The WAV's 705 kbit/s suggests the highest quality.
        assertEquals("320K", ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spnChatLuongMerge)).getSelectedItem());
        // Polls for up to about 30 seconds until the finished conversion closes the activity.
        FakeMediaStore.idleUntil(activity::isFinishing);
        // Code 163 is the folder FileUtilsTest expects to end in "/Ringtone/"; the output takes
        // the typed name plus the chosen extension.
        File out = new File(FileUtils.getFolderPath(activity, 163) + "out.aac");
        assertEquals("aac", FakeMediaStore.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name", "-of", "csv=p=0", out.getPath()));
        // The output keeps the source length within 0.2 seconds.
        assertEquals(2, FakeMediaStore.seconds(out), 0.2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CuttedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(out.getPath(), next.getStringExtra("URI_SONG"));
    }

    @Test
    public void unreadableOutputIsToldOnScreenAndInVisibleNotification() throws Exception {
        store.addSound(cache, "tone.wav", "sine", 1);
        AudioSelectActivity activity = open("convert_audio");
        String out = FileUtils.getFolderPath(activity, 163) + "odd.mp3";
        // Any metadata read of the output path now throws, so the finished output cannot be read
        // back.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(out), new IllegalArgumentException());
        // Format index 0 gives the ".mp3" output named above.
        confirm(activity, "odd", 0);
        // Runs the pending transaction that shows convertFragment, so its view exists before the
        // button is clicked.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.convertFragment.getView().findViewById(R.id.btnRunBackground).performClick();
        // The service is built from the intent the activity started and only created; the test
        // drives it by hand.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, shadowOf(activity).getNextStartedService()).create();
        try {
            FakeMediaStore.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(activity.getString(R.string.cover_fault), ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
            NotificationManager manager = activity.getSystemService(NotificationManager.class);
            assertEquals(activity.getString(R.string.mesage_notifi_popup),
                    String.valueOf(shadowOf(manager).getNotification(10).extras.getCharSequence(Notification.EXTRA_TEXT)));
            // The channel is looked up by the app name and must have default importance.
            assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel(activity.getString(R.string.app_name)).getImportance());
        } finally {
            // Destroying the service in finally keeps it from running on into later tests when an
            // assertion fails.
            service.destroy();
        }
    }

    @Test
    public void mergeSendsSongsMarkedWhileSearching() {
        store.rows.addRow(new Object[]{"/m/a.mp3", "x", 1000, 100});
        store.rows.addRow(new Object[]{"/m/b.mp3", "x", 1000, 100});
        AudioSelectActivity activity = open("merge_audio");
        // With the filter "b", row 0 is b.mp3; after clearing it, row 0 is a.mp3, so both songs
        // end up marked.
        activity.searchEdit.setText("b");
        tapRow(activity, 0);
        activity.searchEdit.setText("");
        tapRow(activity, 0);
        activity.mergeButton.performClick();
        // The songs arrive in list order although b was marked first; removeStickyEvent both
        // returns the list and clears it from the bus.
        assertEquals(Arrays.asList("a.mp3", "b.mp3"), titles(EventBus.getDefault().removeStickyEvent(SongList.class).getSongs()));
    }

    @Test
    public void cancelDeletesTheOutput() throws Exception {
        // Twenty seconds keeps the conversion running long enough to be cancelled.
        store.addSound(cache, "long.wav", "sine", 20);
        AudioSelectActivity activity = open("convert_audio");
        confirm(activity, "gone", 0);
        // Idling shows the progress fragment, so its cancel button exists.
        shadowOf(Looper.getMainLooper()).idle();
        activity.convertFragment.getView().findViewById(R.id.btnCancelConvert).performClick();
        // Waits until the provider's delete has been called, which is how the cancel reaches the
        // store.
        FakeMediaStore.idleUntil(() -> store.deleted > 0);
        assertFalse(new File(FileUtils.getFolderPath(activity, 163) + "gone.mp3").exists());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedConversionToastsAndKeepsList() throws Exception {
        // The row points to a file that does not exist, so the conversion cannot read its input.
        store.rows.addRow(new Object[]{"/missing/x.wav", "x", 1000, 100});
        AudioSelectActivity activity = open("convert_audio");
        confirm(activity, "bad", 0);
        FakeMediaStore.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.cover_fault), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The failed song stays in the list.
        assertEquals(1, activity.adapter.getItemCount());
    }

    @Test
    public void secondConversionWhileServiceRunsIsRefused() {
        store.rows.addRow(new Object[]{"/m/x.wav", "x", 1000, 100});
        AudioSelectActivity activity = open("convert_audio");
        // MyService.isForeground is static, so it is set only around confirm and reset in finally
        // for the other tests.
        MyService.isForeground = true;
        try {
            confirm(activity, "busy", 0);
        } finally {
            MyService.isForeground = false;
        }
        assertEquals(activity.getString(R.string.tien_trinh_dang_chay),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // When refused, no conversion fragment is created.
        assertEquals(null, activity.convertFragment);
    }

    @Test
    public void resultShowsSongAndTogglesPlay() {
        // Posted before the activity is built, so the sticky event is waiting when it starts;
        // duration "65000" ms and size "2048" are given as strings.
        EventBus.getDefault().postSticky(new SongEvent(new SongItem("r.mp3", "65000", "/m/r.mp3", null, "2048", 0)));
        // Gives the shadow player a 65-second length and no preparation delay for that path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/m/r.mp3"), new ShadowMediaPlayer.MediaInfo(65000, 0));
        ActivityController<CuttedActivity> controller = Robolectric.buildActivity(CuttedActivity.class).setup();
        // recreate tears down and rebuilds the activity, so the checks run on the second instance.
        CuttedActivity activity = controller.recreate().get();
        assertEquals("r.mp3", activity.nameView.getText().toString());
        // 65000 ms shows as "01:05".
        assertTrue(activity.infoView.getText().toString().startsWith("01:05"));
        activity.playButton.performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        // The button's drawable tracks the player: ic_pause while playing, bt_play once stopped.
        assertEquals(R.drawable.ic_pause, shadowOf(activity.playButton.getDrawable()).getCreatedFromResId());
        activity.playButton.performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.bt_play, shadowOf(activity.playButton.getDrawable()).getCreatedFromResId());
    }
}
