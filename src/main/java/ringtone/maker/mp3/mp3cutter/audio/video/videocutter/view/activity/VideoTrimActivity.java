/*
 * Sets up the range bar and its labels, then registers on EventBus; the sticky EntryHolder reaches
 * onEntry on the main thread, which stores the video, shows its name, gives the bar its duration
 * and removes the sticky event. The save button writes the chosen range through
 * RingdroidEditActivity.cutRange to a new MP4. It then posts a sticky QueueItem for the new file
 * and opens ActivityPlayVideo.
 */
package ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.audio.MediaEntry;
import app.audio.model.EntryHolder;
import app.audio.model.QueueItem;
import audio.select.RangeBarView;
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
        // Registration comes last because a waiting sticky event can be delivered during register,
        // and onEntry needs rangeBar already set.
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEntry(EntryHolder holder) {
        video = holder.getEntry();
        ((TextView) findViewById(R.id.txtTrimName)).setText(video.getName());
        rangeBar.setDuration(video.getDuration());
        // Removing the event keeps a later open of this screen from receiving the same video
        // again.
        EventBus.getDefault().removeStickyEvent(holder);
    }

    private void trim() {
        // Code 164 names the folder that FileUtilsTest expects to end in "/Video/"; the
        // millisecond timestamp gives each trim its own name, as trim_<millis>.mp4.
        final String outputPath = FileUtils.getFolderPath(this, 164) + "trim_" + System.currentTimeMillis() + ".mp4";
        // The length is taken at tap time, so the entry records the range that was cut even if the
        // bar moves before the cut ends.
        final long duration = rangeBar.getEndMs() - rangeBar.getStartMs();
        RingdroidEditActivity.cutRange(this, video.getPath(), rangeBar, outputPath, () -> {
            FileUtils.scanFile(this, outputPath);
            File file = new File(outputPath);
            MediaEntry entry = new MediaEntry(file.getName(), outputPath, null, duration, file.length(), file.lastModified());
            // The sticky event is posted before the player activity starts, so it is already
            // waiting for it.
            EventBus.getDefault().postSticky(new QueueItem(entry, null, -1));
            startActivity(new Intent(this, ActivityPlayVideo.class));
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering leaves the bus with no reference to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
