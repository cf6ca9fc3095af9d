/*
 * Plays one video file full screen on a resizable surface with a PlayerController overlay, and
 * offers back, cut, rate, share, delete and home buttons. The entry arrives as a sticky QueueItem
 * when onStart registers with EventBus. onVideoEvent stores its path, entry, list listener and
 * index, then calls setupVideoPlayer. That method reads size and duration from the file, fits the
 * surface into its container and wires the MediaPlayer in mediaPlayers[0] to the surface:
 * preparation starts when the surface is created, and the player is released and the slot nulled
 * when the surface is destroyed. onResume builds a new player when the slot is empty and starts a
 * thread that clears controlsVisible after five seconds without a touch.
 */
package ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity;

import androidx.annotation.Nullable;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.utils.PermissionCallback;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.utils.FileUtils;
import app.audio.MediaEntry;
import app.audio.model.QueueItem;
import app.audio.model.EntryHolder;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.ui.ads.ActionCallback;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.ui.ads.AdManager;
import app.dialog.DialogHelper;
import app.player.media.MediaPlaybackListener;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.ui.player.PlayerController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.R;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.ads.MyBaseActivityWithAds;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.library_video.ResizeSurfaceView;

public class ActivityPlayVideo extends MyBaseActivityWithAds implements View.OnTouchListener, View.OnClickListener {

    public ImageView backButton;
    public LinearLayout rateAppButton;
    public ImageView shareButton;
    public LinearLayout deleteButton;
    public LinearLayout cutButton;
    public FrameLayout videoSurfaceContainer;
    public ResizeSurfaceView videoSurfaceView;
    public PlayerController playerController;
    public ImageView frameBackground;
    public ImageView homeButton;
    /**
     * Taken from the event's getClip; after a successful delete it is told through onItemDeleted
     * which list position went away.
     */
    public MediaPlaybackListener playlistAdapter;
    /**
     * Stays empty until an event arrives, and share and delete do nothing while it is empty.
     */
    public String currentPath = "";
    public MediaEntry currentVideo;
    /**
     * Paths handed to FileUtils for sharing and deleting; onVideoEvent adds the current path.
     */
    public ArrayList<String> pathList;
    /**
     * Static, so every instance shares one countdown. It is reset to 5 on touch, on resume and
     * when it reaches 0.
     */
    public static int idleCountdown = 5;
    /**
     * Written on the main thread and read by the countdown thread.
     */
    public boolean controlsVisible = false;
    public boolean isStopped = false;
    /** The latest countdown; an older one ends at its next check. */
    public Thread countdownThread;
    /** The surface callback of the latest setup, removed before the next one is added. */
    public SurfaceHolder.Callback surfaceCallback;
    /**
     * -1 means no list position, and delete then skips onItemDeleted.
     */
    public int selectedIndex = -1;
    /**
     * One-element array so the anonymous listeners can null the slot and onResume can refill it.
     * It starts with a player, so the first setup does not depend on onResume.
     */
    public MediaPlayer[] mediaPlayers = new MediaPlayer[]{new MediaPlayer()};

    public static int getIdleCountdown() {
        return idleCountdown;
    }

    public static int setIdleCountdown(int value) {
        return idleCountdown = value;
    }

    /**
     * Post-decrement returns the value before it drops; the caller ignores it and rereads through
     * getIdleCountdown.
     */
    public static int decrementIdleCountdown() {
        return idleCountdown--;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        setContentView(R.layout.activity_view_video);
        pathList = new ArrayList<>();
        initViews();
    }

    /**
     * The loop ends once onStop sets isStopped, or once a newer thread has started. onResume clears
     * the flag and starts a fresh thread each time.
     */
    private void startIdleCountdownThread() {
        // Counts idle seconds while the controls are shown, until the activity stops
        countdownThread = new Thread() {
            public void run() {
                super.run();

                // Worked example: with the count at 5 and the controls shown, five one-second
                // ticks take it to 4, 3, 2, 1 and 0, and the tick that reaches zero posts the
                // reset. A touch in between sets it back to 5.
                while (!ActivityPlayVideo.this.isStopped && countdownThread == this) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // No counting while the controls are hidden, so the count holds at its last
                    // value.
                    if (ActivityPlayVideo.this.controlsVisible) {
                        ActivityPlayVideo.decrementIdleCountdown();
                        if (ActivityPlayVideo.getIdleCountdown() == 0) {
                            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                public void run() {
                                    ActivityPlayVideo.this.controlsVisible = false;
                                    ActivityPlayVideo.setIdleCountdown(5);
                                }
                            });
                        }
                    }
                }

            }
        };
        countdownThread.start();
    }

    private void initViews() {
        backButton = findViewById(R.id.btnBackVideoView);
        cutButton = findViewById(R.id.btnCutVideoVideoView);
        rateAppButton = findViewById(R.id.btnRateApp);
        shareButton = findViewById(R.id.btnShareVideo);
        deleteButton = findViewById(R.id.btnDeleteViewVideo);
        frameBackground = findViewById(R.id.frameBackgroundVideoView);
        videoSurfaceContainer = findViewById(R.id.videoSurfaceContainerVideoView);
        videoSurfaceView = findViewById(R.id.mVideoView);
        homeButton = findViewById(R.id.btnHomeViewVideo);
        backButton.setOnClickListener(this);
        rateAppButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        frameBackground.setOnTouchListener(this);
        cutButton.setOnClickListener(this);
        videoSurfaceView.setOnTouchListener(this);
        homeButton.setOnClickListener(this);
        // The controls count as shown from the start, so the first countdown begins at once.
        controlsVisible = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers a waiting sticky QueueItem at once on this thread, so currentVideo
        // is already set by the next check if an entry was pending.
        EventBus.getDefault().register(this);
        // Restored with no entry to play, as after the process was ended.
        if (currentVideo == null) {
            onVideoEvent(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Makes the countdown loop exit at its next check, within about a second.
        isStopped = true;
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen rebuilt after a rotation gets the same entry again.
        if (!isFinishing() && currentVideo != null) {
            EventBus.getDefault().postSticky(new QueueItem(currentVideo, playlistAdapter, selectedIndex));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first launch the slot still holds the initial player, so the setup already done in
        // onStart is not repeated. After the surface was destroyed the slot is null, so a fresh
        // player is built and set up for the same path.
        if (mediaPlayers[0] == null) {
            mediaPlayers[0] = new MediaPlayer();
            setupVideoPlayer();
        }

        isStopped = false;
        // Each resume starts the count from a full five seconds.
        idleCountdown = 5;
        startIdleCountdownThread();
    }

    private void setupVideoPlayer() {

        // One-element arrays let the anonymous callbacks below read and write these values.
        final boolean[] videoEnded = {false};
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        final int[] videoWidth = new int[1];
        final int[] videoHeight = new int[1];
        String durationStr = "";
        try {
            // A bad path throws IllegalArgumentException, which is caught; width, height and
            // duration then keep their defaults of 0, 0 and empty.
            retriever.setDataSource(currentPath);
            videoWidth[0] = Integer.valueOf(
                    retriever.
                            extractMetadata(
                                    MediaMetadataRetriever.
                                            METADATA_KEY_VIDEO_WIDTH));

            videoHeight[0] = Integer.valueOf(
                    retriever.
                            extractMetadata(
                                    MediaMetadataRetriever.
                                            METADATA_KEY_VIDEO_HEIGHT));

            durationStr = retriever.

                    extractMetadata(
                            MediaMetadataRetriever.
                                    METADATA_KEY_DURATION);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        long songDuration = 0;
        // A null or empty duration leaves the value at 0, which shows as 00:00.
        if (durationStr != null && !durationStr.equals("")) {
            songDuration = Long.parseLong(durationStr);
        }

        // release is declared to throw IOException; a failure is ignored because the retriever is
        // not used again.
        try { retriever.release(); } catch (IOException e) { }

        String timeLength;
        // Minutes, then the leftover seconds: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds,
        // shown as 02:05. Minutes are not capped, so 3725000 ms shows as 62:05.
        timeLength = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(songDuration), TimeUnit.MILLISECONDS.toSeconds(songDuration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(songDuration)));

        final int[] containerWidth = new int[1];
        final int[] containerHeight = new int[1];
        // Posted so the sizes are read after the container has been laid out; before layout
        // getWidth and getHeight return 0.
        videoSurfaceContainer.post(new Runnable() {
            public void run() {
                // Fit the video into the container while keeping its aspect ratio
                containerWidth[0] = ActivityPlayVideo.this.videoSurfaceContainer.getWidth();
                containerHeight[0] = ActivityPlayVideo.this.videoSurfaceContainer.getHeight();
                // Worked example: a 1920x1080 video in a 1080x500 container has ratio 0.5625 and
                // takes the wide branch. Width 1080 gives height 607, which is too tall, so height
                // becomes 500 and width becomes 500 / 0.5625, truncated to 888.
                float ratio = (float) videoHeight[0] / (float) videoWidth[0];
                // Taller than wide: fill the height first, then shrink to the container width if
                // needed.
                if (videoHeight[0] > videoWidth[0]) {
                    videoHeight[0] = containerHeight[0];
                    videoWidth[0] = (int) ((float) videoHeight[0] / ratio);
                    if (videoWidth[0] > containerWidth[0]) {
                        videoWidth[0] = containerWidth[0];
                        videoHeight[0] = (int) ((float) videoWidth[0] * ratio);
                    }
                } else {
                    videoWidth[0] = containerWidth[0];
                    videoHeight[0] = (int) ((float) videoWidth[0] * ratio);
                    if (videoHeight[0] > containerHeight[0]) {
                        videoHeight[0] = containerHeight[0];
                        videoWidth[0] = (int) ((float) videoHeight[0] / ratio);
                    }
                }

                ActivityPlayVideo.this.videoSurfaceView.adjustSize(containerWidth[0], containerHeight[0], videoWidth[0], videoHeight[0]);
            }
        });
        videoSurfaceView.getHolder().removeCallback(surfaceCallback);
        videoSurfaceView.getHolder().addCallback(surfaceCallback = new SurfaceHolder.Callback() {
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            // Preparation waits for a surface so the video has somewhere to draw. prepareAsync
            // returns at once and onPrepared starts playback. An IllegalStateException, thrown
            // when the player is not in a state that allows preparing, is ignored.
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    ActivityPlayVideo.this.mediaPlayers[0].setDisplay(holder);
                    ActivityPlayVideo.this.mediaPlayers[0].prepareAsync();
                } catch (IllegalStateException e) {
                }

            }

            // Leaving the screen destroys the surface. The player is released and the slot emptied
            // so that onResume builds a new one.
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (ActivityPlayVideo.this.mediaPlayers[0] != null) {
                    ActivityPlayVideo.this.mediaPlayers[0].reset();
                    ActivityPlayVideo.this.mediaPlayers[0].release();
                    ActivityPlayVideo.this.mediaPlayers[0] = null;
                }
            }
        });

        (playerController = new PlayerController.Builder(this,
                new PlayerController.PlayerControl() {
                    // Every control checks the slot for null because surfaceDestroyed or release
                    // may have emptied it; the reads then report 0 or not playing.
                    public void seekTo(int position) {
                        if (ActivityPlayVideo.this.mediaPlayers[0] != null) {
                            ActivityPlayVideo.this.mediaPlayers[0].seekTo(position);
                        }

                    }

                    // Same teardown as surfaceDestroyed, so after it the next onResume rebuilds
                    // the player.
                    public void release() {
                        if (ActivityPlayVideo.this.mediaPlayers[0] != null) {
                            ActivityPlayVideo.this.mediaPlayers[0].reset();
                            ActivityPlayVideo.this.mediaPlayers[0].release();
                            ActivityPlayVideo.this.mediaPlayers[0] = null;
                        }

                    }

                    public void start() {
                        if (ActivityPlayVideo.this.mediaPlayers[0] != null) {
                            ActivityPlayVideo.this.mediaPlayers[0].start();
                            ActivityPlayVideo.this.playerController.show();
                            videoEnded[0] = false;
                        }

                    }

                    public void pause() {
                        if (ActivityPlayVideo.this.mediaPlayers[0] != null) {
                            ActivityPlayVideo.this.mediaPlayers[0].pause();
                        }

                    }

                    public int getCurrentPosition() {
                        return ActivityPlayVideo.this.mediaPlayers[0] != null ? ActivityPlayVideo.this.mediaPlayers[0].getCurrentPosition() : 0;
                    }

                    public int getDuration() {
                        return ActivityPlayVideo.this.mediaPlayers[0] != null ? ActivityPlayVideo.this.mediaPlayers[0].getDuration() : 0;
                    }

                    public boolean isPlaying() {
                        return mediaPlayers[0] != null && mediaPlayers[0].isPlaying();
                    }

                    public int getBufferPercentage() {
                        return 0;
                    }

                    // True from onCompletion until start or onPrepared clears it.
                    public boolean isComplete() {
                        return videoEnded[0];
                    }
                }).withVideoSurfaceView(videoSurfaceView).withControlsEnabled(true).withPauseIcon(R.drawable.ic_pause).withPlayIcon(
                R.drawable.bt_play).build(videoSurfaceContainer)).setTimeLengthVideo(timeLength);

        // The source must be set before the surface callback calls prepareAsync. If setting it
        // fails, the later prepare is refused, and only the IOException case shows a message.
        try {
            this.mediaPlayers[0].setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayers[0].setDataSource(this.currentPath);
            // Playback starts without a tap once preparation finishes, and the surface is made
            // visible at that point.
            this.mediaPlayers[0].setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer player) {

                    ActivityPlayVideo.this.videoSurfaceView.setVisibility(View.VISIBLE);
                    ActivityPlayVideo.this.mediaPlayers[0].start();
                    ActivityPlayVideo.this.playerController.show();
                    videoEnded[0] = false;
                }
            });
            this.mediaPlayers[0].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    videoEnded[0] = true;
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.play_video_eror), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Any touch on the surface or the background shows the controls and restarts the
        // five-second count; returning false lets the view keep handling the event.
        playerController.show();
        idleCountdown = 5;
        controlsVisible = true;
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBackVideoView:
                onBackPressed();
                break;
            case R.id.btnCutVideoVideoView:
                // Navigation waits for AdManager to call onAction. The entry is posted sticky so
                // it stays available to a subscriber that registers after the trim screen starts.
                AdManager.showAd(new ActionCallback() {
                    @Override
                    public void onAction(Object value, int n) {
                        EventBus.getDefault().postSticky(new EntryHolder(currentVideo));
                        Intent intent = new Intent(ActivityPlayVideo.this,VideoTrimActivity.class);
                        startActivity(intent);
                    }
                });

                break;
            case R.id.btnRateApp:
                // The store address comes from a string resource with the package name filled in.
                String url = getString(R.string.duong_dan_store,
                        getPackageName());
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                startActivity(i);
                break;

            case R.id.btnShareVideo:
                if (!currentPath.equals("")) {
                    // Replaces the process-wide VM policy with the policy of an empty builder
                    // before FileUtils gets the paths; the replacement stays in effect afterwards.
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                    FileUtils.shareFiles(this, 171, pathList);
                }
                break;
            case R.id.btnDeleteViewVideo:
                if (!currentPath.equals("")) {
                    // currentVideo is set together with currentPath in onVideoEvent, so a
                    // non-empty path means a name is available for the prompt.
                    DialogHelper.showConfirmDialog(this, getString(R.string.confirm_xoa_file, currentVideo.getName()), getString(R.string.btn_co),
                            getString(R.string.btn_khong), new DialogHelper.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    PermissionCallback callback = new PermissionCallback() {

                                        @Override
                                        public void onResult(boolean deleted, int requestCode, ArrayList<String> paths) {
                                            // On success the list owner is told which index went
                                            // away before this screen goes back; on failure the
                                            // screen stays open.
                                            if (deleted) {
                                                Toast.makeText(ActivityPlayVideo.this, getString(R.string.xoa_file_thanh_cong), Toast.LENGTH_SHORT).show();
                                                if (selectedIndex != -1 && playlistAdapter != null) {
                                                    playlistAdapter
                                                            .onItemDeleted(selectedIndex);
                                                }

                                                onBackPressed();
                                            } else {
                                                Toast.makeText(ActivityPlayVideo.this, getString(R.string.xoa_file_that_bai), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    };
                                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                                    FileUtils.deleteFiles(ActivityPlayVideo.this, callback, pathList);

                                }

                                @Override
                                public void onCancel() {
                                }
                            }, false);

                }
                break;
            case R.id.btnHomeViewVideo:
                // Starts MainActivity without finishing this screen.
                startActivity(new Intent(ActivityPlayVideo.this, MainActivity.class));

                break;

        }
    }

    /**
     * Sticky, so an event posted before onStart is still delivered on registration. It is removed
     * after use so a later onStart does not set up the same entry again; onDestroy posts it again
     * for a rebuilt screen.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onVideoEvent(QueueItem event) {
        // A null event comes only from onStart when no entry was waiting; the screen then shows an
        // error and goes back.
        if (event != null) {
            playlistAdapter = event.getClip();
            selectedIndex = event.getIndex();
            currentPath = event.getEntry().getPath();
            currentVideo = event.getEntry();
            // Each delivered event adds its path, and share and delete act on the whole list.
            pathList.add(currentPath);
            setupVideoPlayer();
            EventBus.getDefault().removeStickyEvent(event);
        } else {
            Toast.makeText(this, getString(R.string.play_video_eror), Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    }


}
