/*
 * A SurfaceView whose adjustSize sets its layout size to the video size, shrunk to the container
 * on each side.
 */
package ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.library_video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * A SurfaceView that takes the size of the video fitted into its container.
 */
public class ResizeSurfaceView extends SurfaceView {

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each side is clamped on its own: a 1920x1080 video in a 1080x1920 container gets 1080x1080,
     * while a smaller video keeps its own size.
     */
    public void adjustSize(int containerWidth, int containerHeight, int videoWidth, int videoHeight) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = Math.min(videoWidth, containerWidth);
        params.height = Math.min(videoHeight, containerHeight);
        setLayoutParams(params);
    }
}
