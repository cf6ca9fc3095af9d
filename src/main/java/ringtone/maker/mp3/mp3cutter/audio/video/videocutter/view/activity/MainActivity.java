/*
 * Opens the app's tools and shows the saved audio, saved video or cut video list in a tab. Each
 * tool button starts AudioSelectActivity with an action string naming the tool, and each tab
 * button replaces the main container with a new fragment. Storage permissions are requested at
 * start when either one is missing, and the current tab is shown again once the user answers.
 */
package ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.media.history.ui.CuttedVideoFragment;
import app.media.history.ui.MyAudioFragment;
import app.media.history.ui.MyVideoFragment;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.R;

/**
 * The start: opens the cut, merge and convert tools and shows the saved files.
 */
public class MainActivity extends AppCompatActivity {
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public int currentTab = R.id.btnTabAudio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnMainCut).setOnClickListener(v -> openTool("cut_audio"));
        findViewById(R.id.btnMainMerge).setOnClickListener(v -> openTool("merge_audio"));
        findViewById(R.id.btnMainConvert).setOnClickListener(v -> openTool("convert_audio"));
        // Each tab button passes its own id, which showTab maps to a fragment.
        for (int tab : new int[]{R.id.btnTabAudio, R.id.btnTabVideo, R.id.btnTabCutted}) {
            findViewById(tab).setOnClickListener(v -> showTab(v.getId()));
        }
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // The first missing permission triggers a single request for both, and the loop
                // stops so the request is not made twice.
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
                break;
            }
        }
        showTab(currentTab);
    }

    private void openTool(String action) {
        startActivity(new Intent(this, AudioSelectActivity.class).setAction(action));
    }

    private void showTab(int tab) {
        currentTab = tab;
        // Any id other than the video or cut tab shows the audio list.
        Fragment fragment = tab == R.id.btnTabVideo ? new MyVideoFragment()
                : tab == R.id.btnTabCutted ? new CuttedVideoFragment() : new MyAudioFragment();
        // replace swaps out the previous tab's fragment, and a new instance is made on each call,
        // so a tab reloads every time it is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.mainContainer, fragment).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The tab is rebuilt whatever the grant result, so a list first shown before the answer is
        // loaded again afterwards.
        showTab(currentTab);
    }
}
