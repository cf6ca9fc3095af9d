/*
 * Inflates the fragment_cutted_video layout as this fragment's view, keeping the container's
 * context and the inflated view in public fields.
 */
package app.media.history.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.R;

public class CuttedVideoFragment extends Fragment {

    public Context context;

    public View rootView;

    public CuttedVideoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        // false leaves attaching to the fragment manager, which adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_cutted_video, container, false);
        return rootView;
    }
}
