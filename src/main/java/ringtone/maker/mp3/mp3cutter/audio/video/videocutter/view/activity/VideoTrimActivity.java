package ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.audio.MediaEntry;
import app.audio.model.EntryHolder;
import app.audio.model.QueueItem;
import audio.select.RangeBarView;
import d.a.a.d_2;
import d.a.a.j;
import d.a.a.r.b_2;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.R;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.utils.FileUtils;

/**
 * Trims the video of the sticky EntryHolder to a range and opens the new video in the player.
 */
public class VideoTrimActivity extends AppCompatActivity {
    public MediaEntry video;
    public RangeBarView rangeBar;
    public TextView startView;
    public TextView endView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim);
        startView = findViewById(R.id.txtTrimStart);
        endView = findViewById(R.id.txtTrimEnd);
        rangeBar = findViewById(R.id.rangeBarTrim);
        rangeBar.setListener((start, end) -> {
            startView.setText(RingdroidEditActivity.formatTime(start));
            endView.setText(RingdroidEditActivity.formatTime(end));
        });
        findViewById(R.id.btnTrimSave).setOnClickListener(v -> trim());
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEntry(EntryHolder holder) {
        video = holder.getEntry();
        ((TextView) findViewById(R.id.txtTrimName)).setText(video.getKey());
        rangeBar.setDuration(video.getStartTime());
        EventBus.getDefault().removeStickyEvent(holder);
    }

    private void trim() {
        final String outputPath = FileUtils.getFolderPath(this, 164) + "trim_" + System.currentTimeMillis() + ".mp4";
        final long duration = rangeBar.getEndMs() - rangeBar.getStartMs();
        String[] command = {"-i", video.getTitle(), "-ss", String.valueOf(rangeBar.getStartMs() / 1000.0),
                "-to", String.valueOf(rangeBar.getEndMs() / 1000.0), outputPath};
        try {
            j.i(this).a(command, new d_2() {
                @Override
                public void a() {
                }

                @Override
                public void b(String line) {
                }

                @Override
                public void onFailure(String output) {
                    Toast.makeText(VideoTrimActivity.this, getString(R.string.cover_fault), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String output) {
                    FileUtils.scanFile(VideoTrimActivity.this, outputPath);
                    File file = new File(outputPath);
                    MediaEntry entry = new MediaEntry(file.getName(), outputPath, null, duration, file.length(), file.lastModified());
                    EventBus.getDefault().postSticky(new QueueItem(entry, null, -1));
                    startActivity(new Intent(VideoTrimActivity.this, ActivityPlayVideo.class));
                    finish();
                }
            });
        } catch (b_2 e) {
            Toast.makeText(this, getString(R.string.tien_trinh_dang_chay), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
