/*
 * Shows a finished file's name, length and size from a sticky SongEvent and plays or pauses it
 * with one button. onSongEvent fills in the text and keeps the song, and togglePlay reads the
 * song's path from it. The MediaPlayer is created on the first tap and released in onDestroy.
 */
package ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.audio.SongItem;
import app.audio.model.SongEvent;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.R;

/**
 * Shows the song of the sticky SongEvent (the path also comes as "URI_SONG") and plays or pauses it.
 */
public class CuttedActivity extends AppCompatActivity {
    public TextView nameView;
    public TextView infoView;
    public ImageView playButton;
    public MediaPlayer mediaPlayer;
    public SongItem song;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutted);
        nameView = findViewById(R.id.txtCuttedName);
        infoView = findViewById(R.id.txtCuttedInfo);
        playButton = findViewById(R.id.btnPlayCutted);
        playButton.setOnClickListener(v -> togglePlay());
        // Registration comes after the views are found, because a sticky SongEvent is delivered
        // during register and writes into them.
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSongEvent(SongEvent event) {
        song = event.getSong();
        // A null duration shows as 00:00; otherwise milliseconds become whole seconds, so 75500
        // gives 75 s and 01:15.
        long duration = song.getDuration() == null ? 0 : Long.parseLong(song.getDuration()) / 1000;
        nameView.setText(song.getTitle());
        // With no Locale given, String.format uses the device's default locale for the numbers.
        infoView.setText(String.format("%02d:%02d - %s %d KB", duration / 60, duration % 60,
                getString(R.string.size), Long.parseLong(song.getSize()) / 1024));
    }

    private void togglePlay() {
        if (mediaPlayer == null) {
            try {
                // An IOException from setting the source or preparing leaves mediaPlayer null, so
                // the next tap tries again from scratch.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(song.getPath());
                mediaPlayer.prepare();
                // When playback ends the button goes back to the play icon, matching the paused
                // state that isPlaying then reports.
                mediaPlayer.setOnCompletionListener(mp -> playButton.setImageResource(R.drawable.bt_play));
            } catch (IOException e) {
                mediaPlayer = null;
                return;
            }
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.bt_play);
        } else {
            mediaPlayer.start();
            playButton.setImageResource(R.drawable.ic_pause);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mediaPlayer != null) {
            // Releasing frees the player's native resources when the screen goes away.
            mediaPlayer.release();
        }
    }
}
