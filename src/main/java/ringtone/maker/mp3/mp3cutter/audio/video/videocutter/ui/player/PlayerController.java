/*
 * Builds and runs a bar of video controls over a FrameLayout for any player reached through
 * PlayerControl. The Builder gathers the control, the icons and whether the controls show, then
 * build inflates the bar, swaps it into the container and wires its views. Taps on play/pause go
 * to togglePlay, which starts or pauses the player and then calls show. show makes the bar
 * visible, schedules it to hide after five seconds and calls update, which repaints the icon, seek
 * bar and time and repeats every 500 ms while the video plays. All scheduling goes through one
 * main-looper Handler, so the posted Runnables touch views on the UI thread.
 */
package ringtone.maker.mp3.mp3cutter.audio.video.videocutter.ui.player;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.R;

/**
 * The video controls (play/pause, seek bar, times) laid over the player's container.
 */
public class PlayerController {

    public interface PlayerControl {
        void seekTo(int position);

        void release();

        void start();

        void pause();

        int getCurrentPosition();

        int getDuration();

        boolean isPlaying();

        int getBufferPercentage();

        boolean isComplete();
    }

    public PlayerControl control;
    /**
     * When false the bar stays hidden, because both build and show set it GONE instead of VISIBLE.
     */
    public boolean controlsEnabled;
    public View controlsView;
    public ImageView playPauseButton;
    public SeekBar seekBar;
    public TextView currentTimeView;
    public TextView lengthView;
    public int pauseIcon;
    public int playIcon;
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The Runnables are kept as fields so removeCallbacks matches the same instances that were
     * posted; a new lambda on each call would never be removed.
     */
    public final Runnable hide = () -> controlsView.setVisibility(View.GONE);
    public final Runnable update = this::update;

    public static class Builder {
        public Activity activity;
        public PlayerControl control;
        public SurfaceView surfaceView;
        public boolean controlsEnabled;
        public int pauseIcon;
        public int playIcon;

        public Builder(Activity activity, PlayerControl control) {
            this.activity = activity;
            this.control = control;
        }

        public Builder withVideoSurfaceView(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public Builder withControlsEnabled(boolean controlsEnabled) {
            this.controlsEnabled = controlsEnabled;
            return this;
        }

        public Builder withPauseIcon(int pauseIcon) {
            this.pauseIcon = pauseIcon;
            return this;
        }

        public Builder withPlayIcon(int playIcon) {
            this.playIcon = playIcon;
            return this;
        }

        /**
         * Adds the controls to the bottom of the container, in place of the ones an earlier build added.
         */
        public PlayerController build(FrameLayout container) {
            PlayerController controller = new PlayerController();
            controller.control = control;
            controller.controlsEnabled = controlsEnabled;
            controller.pauseIcon = pauseIcon;
            controller.playIcon = playIcon;
            controller.controlsView = LayoutInflater.from(activity).inflate(R.layout.player_controller, container, false);
            controller.controlsView.setVisibility(controlsEnabled ? View.VISIBLE : View.GONE);
            // Removing any bar with this id before adding keeps a single bar in the container when
            // build runs again on it.
            container.removeView(container.findViewById(R.id.layoutPlayerController));
            // The bar fills the width, wraps its height and sits at the bottom, over the video.
            container.addView(controller.controlsView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            controller.bindViews();
            return controller;
        }
    }

    private void bindViews() {
        playPauseButton = controlsView.findViewById(R.id.btnPlayPauseVideo);
        seekBar = controlsView.findViewById(R.id.seekBarVideo);
        currentTimeView = controlsView.findViewById(R.id.txtCurrentTimeVideo);
        lengthView = controlsView.findViewById(R.id.txtTimeLengthVideo);
        playPauseButton.setImageResource(playIcon);
        playPauseButton.setOnClickListener(v -> togglePlay());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser separates drags from the setProgress calls made by update, which must
                // not seek the player.
                if (fromUser) {
                    control.seekTo(progress);
                    currentTimeView.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public static String formatTime(int ms) {
        // Minutes are not capped at 60: 3725000 ms gives 62:05.
        return String.format(Locale.ROOT, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    public void togglePlay() {
        if (control.isPlaying()) {
            control.pause();
        } else {
            // A finished video is sent back to 0 so start plays it again from the beginning.
            if (control.isComplete()) {
                control.seekTo(0);
            }
            control.start();
        }
        show();
    }

    /**
     * Shows the controls for five seconds, with the current state.
     */
    public void show() {
        controlsView.setVisibility(controlsEnabled ? View.VISIBLE : View.GONE);
        handler.removeCallbacks(hide);
        handler.postDelayed(hide, 5000);
        update();
    }

    /**
     * Shows the current state, and keeps it current while the video plays.
     */
    private void update() {
        // Removing a pending update first keeps a single loop running even when show is called
        // repeatedly during playback.
        handler.removeCallbacks(update);
        playPauseButton.setImageResource(control.isPlaying() ? pauseIcon : playIcon);
        // Max and progress are both in the player's milliseconds, so a dragged progress value goes
        // straight to seekTo.
        seekBar.setMax(control.getDuration());
        seekBar.setProgress(control.getCurrentPosition());
        currentTimeView.setText(formatTime(control.getCurrentPosition()));
        // The loop stops on its own once playback pauses or ends; show or togglePlay starts it
        // again.
        if (control.isPlaying()) {
            handler.postDelayed(update, 500);
        }
    }

    public void setTimeLengthVideo(String timeLength) {
        lengthView.setText(timeLength);
    }
}
