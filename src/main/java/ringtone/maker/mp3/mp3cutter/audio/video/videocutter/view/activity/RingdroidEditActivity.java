/*
 * Reads the song path from the launching intent, takes its length from the file's metadata and
 * lets the user pick a range on a RangeBarView whose listener keeps the start and end labels
 * current. The play button toggles a MediaPlayer preview, and a delayed handler callback ends it
 * at the range end. The save button asks for a name; cutRange then runs the cut, and on success
 * the activity posts a sticky SongEvent and hands over to CuttedActivity. cutRange is static, so
 * VideoTrimActivity reuses it with its own bar and paths.
 */
package ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import app.audio.SongItem;
import app.audio.model.SongEvent;
import app.dialog.SaveFileDialog;
import audio.select.RangeBarView;
import d.a.a.d_2;
import d.a.a.j;
import d.a.a.r.b_2;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.R;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.utils.FileUtils;

/**
 * Cuts a range of the song at "FILE_PATH" and saves it as music, alarm, notification or ringtone.
 */
public class RingdroidEditActivity extends AppCompatActivity {
    public String filePath;
    public long durationMs;
    public RangeBarView rangeBar;
    public TextView startView;
    public TextView endView;
    /**
     * Non-null only from a preview's start until stopPreview releases it; preview uses this to
     * choose between starting and stopping.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Every delayed callback of this activity goes through this one main-looper handler, which
     * lets stopPreview clear them all in one call.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Minutes, seconds and tenths come from integer division: 65432 ms gives 1, 65 % 60 = 5 and
     * 654 % 10 = 4, so "01:05.4". Minutes are not wrapped at an hour, so 3600000 ms gives
     * "60:00.0".
     */
    public static String formatTime(long ms) {
        return String.format(Locale.ROOT, "%02d:%02d.%d", ms / 60000, ms / 1000 % 60, ms / 100 % 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringdroid_edit);
        filePath = getIntent().getStringExtra(AudioSelectActivity.extraFilePath);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filePath);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // A file without a duration tag gets 0 instead of a parse failure.
        durationMs = duration == null ? 0 : Long.parseLong(duration);
        ((TextView) findViewById(R.id.txtEditName)).setText(new File(filePath).getName());
        ((TextView) findViewById(R.id.txtEditDuration)).setText(formatTime(durationMs));
        startView = findViewById(R.id.txtEditStart);
        endView = findViewById(R.id.txtEditEnd);
        rangeBar = findViewById(R.id.rangeBarEdit);
        rangeBar.setListener((start, end) -> {
            startView.setText(formatTime(start));
            endView.setText(formatTime(end));
        });
        rangeBar.setDuration(durationMs);
        ((Button) findViewById(R.id.btnEditPlay)).setOnClickListener(v -> preview());
        ((Button) findViewById(R.id.btnEditSave)).setOnClickListener(v -> showSaveDialog());
    }

    /**
     * Plays the chosen range once, or stops a running preview.
     */
    private void preview() {
        if (mediaPlayer != null) {
            stopPreview();
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            // prepare is synchronous, so seekTo and start act on a player that is ready.
            mediaPlayer.prepare();
            // The player starts at the bar's start, and the post below stops it after end minus
            // start milliseconds: a 5000 to 12000 range plays for 7000 ms.
            mediaPlayer.seekTo((int) rangeBar.getStartMs());
            mediaPlayer.start();
            handler.postDelayed(this::stopPreview, rangeBar.getEndMs() - rangeBar.getStartMs());
        } catch (IOException e) {
            // Clearing the field lets the next tap try a fresh preview instead of treating the
            // failed one as running.
            mediaPlayer = null;
        }
    }

    private void stopPreview() {
        // Removing every pending callback drops this preview's delayed stop, so it cannot later
        // end a newer preview; with no player set, nothing else happens.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void showSaveDialog() {
        String name = new File(filePath).getName();
        // The name is split at its last dot: "song.mp3" offers "song" in the dialog and keeps
        // ".mp3" for the output, and "a.b.wav" offers "a.b". With no dot, the whole name is
        // offered and no extension is added.
        int dot = name.lastIndexOf('.');
        // The dialog gets a Message bound to a main-looper handler; when the dialog sends it,
        // msg.obj is turned into a string, joined with the kept extension and passed to cut as the
        // output path.
        Message message = Message.obtain(new Handler(Looper.getMainLooper(), msg -> {
            cut(msg.obj + (dot < 0 ? "" : name.substring(dot)));
            return true;
        }));
        new SaveFileDialog(this, getResources(), dot < 0 ? name : name.substring(0, dot), message).show();
    }

    private void cut(final String outputPath) {
        // On success the new file is scanned into the media store and described by a SongItem
        // whose duration is the range length in milliseconds and whose size is the file length,
        // both as strings.
        cutRange(this, filePath, rangeBar, outputPath, () -> {
            FileUtils.scanFile(this, outputPath);
            File file = new File(outputPath);
            SongItem song = new SongItem(file.getName(), String.valueOf(rangeBar.getEndMs() - rangeBar.getStartMs()),
                    outputPath, null, String.valueOf(file.length()), 0);
            // The event is sticky and posted before the next activity starts, so it is already
            // waiting when CuttedActivity comes up with the path in "URI_SONG".
            EventBus.getDefault().postSticky(new SongEvent(song));
            Intent intent = new Intent(this, CuttedActivity.class);
            intent.putExtra("URI_SONG", outputPath);
            startActivity(intent);
            finish();
        });
    }

    /**
     * Cuts the range of the bar out of the input with the ffmpeg wrapper; a failure toasts
     * cover_fault.
     */
    public static void cutRange(final Activity activity, String inputPath, RangeBarView rangeBar, String outputPath,
                                final Runnable onSuccess) {
        // Times go as seconds with decimals, so a range of 1500 to 4000 ms gives "-ss 1.5 -to
        // 4.0"; the output path comes last, after the input and range.
        String[] command = {"-i", inputPath, "-ss", String.valueOf(rangeBar.getStartMs() / 1000.0),
                "-to", String.valueOf(rangeBar.getEndMs() / 1000.0), outputPath};
        try {
            // Only onFailure and onSuccess act; the other callback methods are left empty.
            j.i(activity).a(command, new d_2() {
                @Override
                public void a() {
                }

                @Override
                public void b(String line) {
                }

                @Override
                public void onFailure(String output) {
                    Toast.makeText(activity, activity.getString(R.string.cover_fault), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String output) {
                    onSuccess.run();
                }
            });
        } catch (b_2 e) {
            // A b_2 from the call is answered with the tien_trinh_dang_chay toast rather than
            // cover_fault.
            Toast.makeText(activity, activity.getString(R.string.tien_trinh_dang_chay), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases a running preview player and drops its pending stop, so neither outlives the
        // screen.
        stopPreview();
    }
}
