/*
 * Robolectric tests for MainActivity's video tab and for the player and trimmer it leads to. They
 * cover listing with thumbnails, removing unreadable files, play, pause and auto-hiding controls,
 * surviving recreation and loss of the surface, trimming a range, and deleting from the player.
 * Setup writes a generated six-second clip and a file of random bytes into folder 164, and
 * registers metadata, a middle frame and player info for the clip. It then opens the tab while
 * HeldFrames blocks frame extraction, so the row is seen before its thumbnail. Screens built with
 * open() are kept in opened, which play fills first with the player and which teardown walks to
 * stop them.
 */
package ringtone.maker.mp3.mp3cutter.audio.video.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.media.history.ui.MyVideoFragment;
import audio.adapter.VideoListAdapter;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.utils.FileUtils;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity.ActivityPlayVideo;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity.MainActivity;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity.VideoTrimActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoTest.HeldFrames.class)
public class VideoTest {
    /** Holds the thumbnail's frame until the test lets it go, so that the row shows before its thumbnail exists. */
    @Implements(MediaMetadataRetriever.class)
    public static class HeldFrames extends ShadowMediaMetadataRetriever {
        /**
         * Static because Robolectric creates the shadow itself. Setup gives it a new latch for
         * each test, because a latch that was counted down cannot be closed again.
         */
        static CountDownLatch release;

        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
            try {
                // Waits at most 30 s; if nothing releases it by then, the frame is returned
                // anyway.
                release.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Gives the frame registered with addFrame for this path and time, which is thumb at 3
            // 000 000 µs.
            return super.getFrameAtTime(timeUs, option, params);
        }
    }

    Context context;
    File clip;
    File corrupt;
    ActivityController<MainActivity> mainController;
    MainActivity main;
    MyVideoFragment fragment;
    /**
     * Controllers built by open(), torn down in closeScreens. play() adds the player first, so
     * opened.get(0) is the player.
     */
    List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * 160×120 like the clip; compared pixel by pixel with what the row shows.
     */
    Bitmap thumb = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);

    /** Saves a 6 s video that ffmpeg makes and a corrupt one into folder 164, and opens the video tab with its thumbnail. */
    @Before
    public void saveVideosAndOpen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FakeMediaStore.register();
        HeldFrames.release = new CountDownLatch(1);
        context = RuntimeEnvironment.getApplication();
        clip = new File(FileUtils.getFolderPath(context, 164), "clip.mp4");
        // A 6 s test pattern from ffmpeg's lavfi testsrc source, 160×120, encoded in yuv420p.
        FakeMediaStore.run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=6:size=160x120", "-pix_fmt", "yuv420p", clip.getPath());
        corrupt = new File(FileUtils.getFolderPath(context, 164), "bad.mp4");
        byte[] noise = new byte[20000];
        // Seed 1 makes the noise the same on every run.
        new Random(1).nextBytes(noise);
        Files.write(corrupt.toPath(), noise);
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        // The thumbnail is the frame at the clip's middle, in microseconds.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 3_000_000, thumb);
        // Player info is registered under both the path and the file URI, so preparing succeeds
        // whichever form the player is given: 6000 ms long, with no preparation delay.
        for (DataSource source : new DataSource[]{DataSource.toDataSource(clip.getPath()), DataSource.toDataSource(context, Uri.fromFile(clip))}) {
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(6000, 0));
        }
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        main.findViewById(R.id.btnTabVideo).performClick();
        // Runs the fragment switch that the tab click queued.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (MyVideoFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        // The row must be shown, and bad.mp4 must be deleted by the fragment, while frames are
        // still held.
        FakeMediaStore.idleUntil(() -> fragment.recyclerView.getChildCount() == 1 && !corrupt.exists());
        HeldFrames.release.countDown();
        // After the release, the row must pick up the bitmap, which shows that it is updated once
        // the thumbnail exists.
        FakeMediaStore.idleUntil(() -> shownThumb() != null);
    }

    /** Stops the screens, so that the event bus, which outlives a test, holds none of them. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            // Only screens from open() are stopped here; mainController is not in the list.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Builds and sets up the screen with the given intent, and records its controller for teardown
     * and later lookup.
     */
    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private Bitmap shownThumb() {
        VideoListAdapter.VideoViewHolder row = (VideoListAdapter.VideoViewHolder) fragment.recyclerView.findViewHolderForAdapterPosition(0);
        // Null until row 0 is laid out and has a drawable, which is then taken to be a
        // BitmapDrawable.
        return row == null || row.thumb.getDrawable() == null ? null : ((BitmapDrawable) row.thumb.getDrawable()).getBitmap();
    }

    /** Taps the listed video and opens the player that the tap starts, with its surface made. */
    private ActivityPlayVideo play() {
        // Taps row 0; the intent that the tap started, read from MainActivity's shadow, opens the
        // player.
        fragment.recyclerView.getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Main is paused and stopped, as it would be while the player covers it.
        mainController.pause().stop();
        ActivityPlayVideo player = open(ActivityPlayVideo.class, next);
        // Robolectric makes no real surface, so each callback on the fake holder is told
        // surfaceCreated by hand.
        for (SurfaceHolder.Callback callback : shadowOf(player.videoSurfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(player.videoSurfaceView.getHolder());
        }
        // Runs the work posted after the surface was created before the test checks the player.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void listsVideosAndDeletesCorruptOnes() {
        assertEquals(1, fragment.videoItems.size());
        assertEquals(clip.getPath(), fragment.videoItems.get(0).getPath());
        assertTrue(clip.exists());
        assertFalse(corrupt.exists());
        // sameAs compares size and pixels.
        assertTrue(shownThumb().sameAs(thumb));
    }

    @Test
    public void recreatedPlayerShowsTheSameVideo() {
        play();
        // recreate destroys the player and builds a new instance from its intent and saved state.
        ActivityPlayVideo player = (ActivityPlayVideo) opened.get(0).recreate().get();
        // A touch on the surface brings up the controls.
        player.videoSurfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(clip.getPath(), player.currentPath);
        assertEquals(View.VISIBLE, player.playerController.controlsView.getVisibility());
    }

    @Test
    public void controlsPlayPauseHideWhenIdleAndStayOne() {
        ActivityPlayVideo player = play();
        // Playback has started by the time play() returns.
        assertTrue(player.mediaPlayers[0].isPlaying());
        player.playerController.playPauseButton.performClick();
        assertFalse(player.mediaPlayers[0].isPlaying());
        player.playerController.playPauseButton.performClick();
        assertTrue(player.mediaPlayers[0].isPlaying());

        // Five seconds of idle time on the main looper are enough for the controls to hide.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, player.playerController.controlsView.getVisibility());
        player.videoSurfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, player.playerController.controlsView.getVisibility());

        // Back from sharing, with the surface gone, the player is set up again under one control bar.
        ActivityController<?> controller = opened.get(0);
        // The same instance is paused and stopped, not recreated.
        controller.pause().stop();
        for (SurfaceHolder.Callback callback : shadowOf(player.videoSurfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(player.videoSurfaceView.getHolder());
        }
        // Restarting and resuming after the surface was destroyed must not add a second control
        // bar.
        controller.restart().resume();
        // The background, the surface and the controls.
        assertEquals(3, player.videoSurfaceContainer.getChildCount());
    }

    @Test
    public void trimsRangeIntoNewVideo() throws Exception {
        ActivityPlayVideo player = play();
        player.findViewById(R.id.btnCutVideoVideoView).performClick();
        // The trimmer opens with the intent the cut button started, and becomes the second entry
        // in opened.
        VideoTrimActivity trim = open(VideoTrimActivity.class, shadowOf(player).getNextStartedActivity());
        // 1000–3000 ms selects 2 s of the 6 s clip.
        trim.rangeBar.setRange(1000, 3000);
        trim.findViewById(R.id.btnTrimSave).performClick();
        FakeMediaStore.idleUntil(trim::isFinishing);
        // The output is found by its trim_ prefix in folder 164, and exactly one such file must
        // exist.
        File[] trimmed = new File(FileUtils.getFolderPath(context, 164)).listFiles((dir, name) -> name.startsWith("trim_"));
        assertEquals(1, trimmed.length);
        // 3000 − 1000 ms gives 2 s, allowed to be off by 0.2 s.
        assertEquals(2, FakeMediaStore.seconds(trimmed[0]), 0.2);
        // After saving, the trimmer starts the player.
        assertEquals(ActivityPlayVideo.class.getName(), shadowOf(trim).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteInPlayerRemovesFileAndRow() {
        ActivityPlayVideo player = play();
        player.findViewById(R.id.btnDeleteViewVideo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYesDeleteIm).performClick();
        assertFalse(clip.exists());
        // The fragment's list empties even though MainActivity is stopped beneath the player.
        assertTrue(fragment.videoItems.isEmpty());
        assertNull(fragment.recyclerView.findViewHolderForAdapterPosition(0));
        // The player closes itself after the delete.
        assertTrue(player.isFinishing());
    }
}
