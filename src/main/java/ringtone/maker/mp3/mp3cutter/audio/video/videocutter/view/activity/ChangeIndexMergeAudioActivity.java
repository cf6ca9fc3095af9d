/*
 * Receives songs as a sticky SongList event, lets the user reorder them by dragging, and merges
 * them in the shown order into one file. The Merge button opens a setup dialog whose result calls
 * merge. merge builds the output path from the chosen folder type, sums the durations, starts
 * ConcatConverter with a new ChangeIndexFragment's progress listener and shows that fragment. The
 * converter reports back through onComplete, and the fragment's buttons through onCancel and
 * onRunInBackground; all of these except a successful onComplete remove the fragment. On success
 * the output is scanned, posted as a sticky SongEvent and opened in CuttedActivity.
 */
package ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.audio.CompleteListener;
import app.audio.ConcatConverter;
import app.audio.SongItem;
import app.audio.model.SongEvent;
import app.audio.model.SongList;
import app.dialog.DialogHelper;
import app.media.history.ui.ChangeIndexFragment;
import audio.adapter.SongListAdapter;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.R;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.service.MyService;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.utils.FileUtils;

/**
 * Orders the songs of the sticky SongList by dragging and merges them in that order.
 */
public class ChangeIndexMergeAudioActivity extends AppCompatActivity implements CompleteListener,
        ChangeIndexFragment.ChangeIndexFragmentListener {
    /** Folder codes in the order of the phan_loai_vi_tri array. */
    public static final int[] TYPE_CODES = {161, 160, 162, 163};
    /**
     * moveSong and onSongList change this list and then notify the adapter that was built over it.
     */
    public ArrayList<SongItem> songs = new ArrayList<>();
    public SongListAdapter adapter;
    public ChangeIndexFragment mergeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_index_merge);
        RecyclerView recyclerView = findViewById(R.id.rcvMergeSongs);
        adapter = new SongListAdapter(this, songs, true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The callback allows drag only: it has no swipe directions, so onSwiped never runs.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
                // onMove is called as the dragged row passes others; moving the data here keeps
                // songs in the same order as the rows, which is the order merge uses.
                moveSong(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void clearView(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(rv, viewHolder);
                // Rebinds every row once the drag ends, after the step-by-step notifyItemMoved
                // calls.
                adapter.notifyDataSetChanged();
            }
        }).attachToRecyclerView(recyclerView);
        ((Button) findViewById(R.id.btnMergeAudio)).setOnClickListener(v -> DialogHelper.showSetupMergeDialog(this,
                "merge_" + System.currentTimeMillis(), this::merge, null, null));
        // Registering delivers a SongList that was posted earlier as sticky right away on the main
        // thread, so this must come after the adapter that onSongList notifies is created.
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSongList(SongList songList) {
        songs.clear();
        songs.addAll(songList.getSongs());
        adapter.notifyDataSetChanged();
        // Removing the sticky event stops a later registration from receiving the same songs
        // again.
        EventBus.getDefault().removeStickyEvent(songList);
    }

    public void moveSong(int from, int to) {
        // Remove then insert at the target shifts the songs between them: with A B C D, moving 0
        // to 2 gives B C A D.
        songs.add(to, songs.remove(from));
        adapter.notifyItemMoved(from, to);
    }

    private void merge(String name, String format, String quality, String type) {
        // The dialog's type text is matched to its position in phan_loai_vi_tri, and that position
        // picks the folder code, so the second entry gives 160.
        int typeIndex = Arrays.asList(getResources().getStringArray(R.array.phan_loai_vi_tri)).indexOf(type);
        String outputPath = FileUtils.getFolderPath(this, TYPE_CODES[typeIndex]) + name + "." + format.toLowerCase(Locale.ROOT);
        ArrayList<String> paths = new ArrayList<>();
        long total = 0;
        for (SongItem song : songs) {
            paths.add(song.getPath());
            // Durations are milliseconds stored as text; their sum, for example 30000 + 45000 =
            // 75000, is passed to the converter as the expected total.
            total += Long.parseLong(song.getDuration());
        }
        mergeFragment = new ChangeIndexFragment();
        ConcatConverter converter = new ConcatConverter(this, this);
        // skipMerge is a static flag that onCancel sets, so it is cleared here before each new
        // merge starts.
        ConcatConverter.skipMerge = false;
        // The progress listener is taken before the fragment is added; the fragment's fields hold
        // the progress until its views exist.
        converter.mergeAndConvert(paths, outputPath, total, mergeFragment.getProgressListener(), quality);
        getSupportFragmentManager().beginTransaction().add(R.id.layoutMerge, mergeFragment).commit();
    }

    private void removeFragment() {
        // The null check lets onCancel, onRunInBackground and a failed onComplete call this after
        // one of them has already removed the fragment, without a second remove.
        if (mergeFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mergeFragment).commit();
            mergeFragment = null;
        }
    }

    @Override
    public void onComplete(boolean success, String outputPath) {
        if (success) {
            FileUtils.scanFile(this, outputPath);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(outputPath);
            File file = new File(outputPath);
            SongItem item = new SongItem(file.getName(), retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION),
                    outputPath, null, String.valueOf(file.length()), 0);
            // Posted sticky so CuttedActivity receives it when it registers in its onCreate, after
            // this activity has started it.
            EventBus.getDefault().postSticky(new SongEvent(item));
            Intent intent = new Intent(this, CuttedActivity.class);
            intent.putExtra("URI_SONG", outputPath);
            startActivity(intent);
            // Finishing takes this screen off the back stack, so Back from the result does not
            // return to the merge list.
            finish();
        } else {
            removeFragment();
            Toast.makeText(this, getString(R.string.cover_fault), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onCancel() {
        removeFragment();
        ConcatConverter.skipMerge = true;
    }

    @Override
    public void onRunInBackground() {
        Intent intent = new Intent(this, MyService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 a service has to be started with startForegroundService here.
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        removeFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events reaching this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
