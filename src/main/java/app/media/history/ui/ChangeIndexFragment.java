/*
 * Shows the progress of a running conversion and passes its Cancel and Run in background taps to
 * the host activity. The ProgressListener from getProgressListener stores the latest elapsed and
 * total seconds in fields and calls showProgress. showProgress draws them only once onCreateView
 * has found the views, and onCreateView draws them again, so progress reported before the view
 * exists still shows. onAttach must run before a button is tapped, because the click handlers call
 * the listener it sets.
 */
package app.media.history.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.audio.ProgressListener;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.R;

/**
 * The progress panel of a running conversion. Its host is its listener: Cancel and Run in
 * background call onCancel and onRunInBackground.
 */
public class ChangeIndexFragment extends Fragment {

    public interface ChangeIndexFragmentListener {
        void onFragmentInteraction(Uri uri);

        void onCancel();

        void onRunInBackground();
    }

    public ChangeIndexFragmentListener listener;
    public TextView progressText;
    public ProgressBar progressBar;
    public int elapsed;
    public int total;

    /**
     * Can be taken before the fragment is attached; the last progress shows once the views exist.
     */
    public ProgressListener getProgressListener() {
        return new ProgressListener() {
            @Override
            public void onProgress(int seconds, int totalSeconds) {
                elapsed = seconds;
                total = totalSeconds;
                showProgress();
            }
        };
    }

    private void showProgress() {
        // The null check covers updates that arrive before onCreateView; the values wait in
        // elapsed and total until the views exist.
        if (progressText != null) {
            progressText.setText(elapsed + " / " + total + " s");
            // The max is kept at least 1 so a total of 0 still gives a usable bar; with total 0
            // and elapsed 0 the bar shows empty.
            progressBar.setMax(Math.max(total, 1));
            progressBar.setProgress(elapsed);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host activity doesn't implement
        // ChangeIndexFragmentListener.
        listener = (ChangeIndexFragmentListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_index, container, false);
        progressText = view.findViewById(R.id.txtProgress);
        progressBar = view.findViewById(R.id.progressConvert);
        view.findViewById(R.id.btnCancelConvert).setOnClickListener(v -> listener.onCancel());
        view.findViewById(R.id.btnRunBackground).setOnClickListener(v -> listener.onRunInBackground());
        showProgress();
        return view;
    }
}
