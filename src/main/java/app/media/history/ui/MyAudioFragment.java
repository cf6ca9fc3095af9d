package app.media.history.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.SongItem;
import app.audio.model.SongEvent;
import app.audio.model.SongPosition;

import audio.adapter.SongHistoryAdapter;

import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.utils.FileUtils;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.ui.ads.ActionCallback;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.ui.ads.AdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.R;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity.CuttedActivity;

/**
 * Lists audio files from four app folders, newest first. When a SongPosition event asks to set a
 * ringtone, it requests the write-settings permission.
 */
public class MyAudioFragment extends Fragment implements
        SongHistoryAdapter.DeleteListener, SongHistoryAdapter.ItemClickListener {

    public Context context;

    public ArrayList<SongItem> audioItems = new ArrayList<>();
    public SongHistoryAdapter adapter;

    public RecyclerView recyclerView;
    public View rootView;
    public TextView emptyView;

    /**
     * Checked between files and after each metadata read. onDestroyView clears it, which makes
     * loadAudioFiles return early without showing its partial list; setupViews sets it again.
     */
    public boolean scanning = true;

    /**
     * Kept so onActivityResult knows which song and sound to apply once write-settings
     * permission comes back. It is not cleared after use.
     */
    public SongPosition pendingPermissionEvent;

    public MyAudioFragment() {
        // Required empty public constructor
    }

    /**
     * Callers run on the scan thread, so the visibility change is posted to the main looper. The
     * list is read when the task runs, not when it is posted.
     */
    private void updateEmptyView(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(audioItems == null || audioItems.isEmpty()){
                    emptyView.setVisibility(View.VISIBLE);
                }else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Runs on the background thread started by setupViews. Files of 10000 bytes or less,
     * unsupported names, and files whose metadata read throws are skipped without notice.
     */
    private void loadAudioFiles() {
        // Each scan fills its own list, which the main thread copies into audioItems, so the adapter
        // never sees a list that another thread is changing and a rescan duplicates nothing.
        final ArrayList<SongItem> items = new ArrayList<>();
        // Get list from combined directories
        String dirAlarm = FileUtils.getFolderPath(context, 160);
        File[] listFileAlarm =  new File(dirAlarm).listFiles();
        // listFiles returns null when the folder is missing or unreadable. An empty array lets the
        // loop below run zero times instead of throwing.
        if(listFileAlarm == null) listFileAlarm = new File[0];

        String dirMusic = FileUtils.getFolderPath(context, 161);
        File[] listFileMusic =  new File(dirMusic).listFiles();
        if(listFileMusic == null) listFileMusic = new File[0];

        String dirNotification = FileUtils.getFolderPath(context, 162);
        File[] listFileNotification =  new File(dirNotification).listFiles();
        if(listFileNotification == null) listFileNotification = new File[0];

        String dirRingtone = FileUtils.getFolderPath(context, 163);
        File[] listFileRingtone =  new File(dirRingtone).listFiles();
        if(listFileRingtone == null) listFileRingtone = new File[0];

        // Iterate the alarm files
        for(File file : listFileAlarm){

            // Update empty view
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateEmptyView();
                }
            });

            // Stop if scanning was cancelled
            if(!scanning)
                return; // Force end

            // Extracts valid file
            if(FileUtils.isSupportedFile(file.getName(),context)) {

                // Only files from this first folder push a list refresh per item. Files from the
                // other three folders appear at the final refresh.
                String path = dirAlarm + file.getName();

                if(file.length() > 10000) {
                    try {
                        // Get metadata file
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(path);

                        // Get song duration
                        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        retriever.release();

                        // Check if duration scanning is still needed
                        if(!scanning)
                            return; // Force end

                        // Add song to list
                        SongItem mi = new SongItem(file.getName(), duration, path,null, String.valueOf(file.length()), 0);
                        // The modification time is stored here, and sortAudioItems orders by this
                        // value.
                        mi.setDateModified(file.lastModified());
                        items.add(mi);


                        // Update UI thread with current file scanned
                        final ArrayList<SongItem> found = new ArrayList<>(items);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                audioItems.clear();
                                audioItems.addAll(found);
                                if(adapter != null){
                                    adapter.notifyDataSetChanged();
                                }else {
                                    adapter = new SongHistoryAdapter(audioItems, context);
                                    adapter.setDeleteListener(MyAudioFragment.this);
                                    adapter.setItemClickListener(MyAudioFragment.this);
                                }
                            }
                        });

                    } catch (Exception e) {
                    }
                }
            }
        }

        // Iterate the music files
        for(File file : listFileMusic){

            // Stop if scanning was cancelled
            if(!scanning)
                return; // Force end

            // Extracts valid file
            if(FileUtils.isSupportedFile(file.getName(),context)) {

                String path = dirMusic + file.getName();

                if(file.length() > 10000) {
                    try {
                        // Get metadata file
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(path);

                        // Get song duration
                        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        retriever.release();

                        // Check if duration scanning is still needed
                        if(!scanning)
                            return; // Force end

                        // Add song to list
                        SongItem mi = new SongItem(file.getName(), duration, path,null, String.valueOf(file.length()), 0);
                        mi.setDateModified(file.lastModified());
                        items.add(mi);
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Iterate the notification files
        for(File file : listFileNotification){

            // Stop if scanning was cancelled
            if(!scanning)
                return; // Force end

            // Extracts valid file
            if(FileUtils.isSupportedFile(file.getName(),context)) {

                String path = dirNotification + file.getName();

                if(file.length() > 10000) {
                    try {
                        // Get metadata file
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(path);

                        // Get song duration
                        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        retriever.release();

                        // Check if duration scanning is still needed
                        if(!scanning)
                            return; // Force end

                        // Add song to list
                        SongItem mi = new SongItem(file.getName(), duration, path,null, String.valueOf(file.length()), 0);
                        mi.setDateModified(file.lastModified());
                        items.add(mi);
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Iterate the ringtone files
        for(File file : listFileRingtone){

            // Stop if scanning was cancelled
            if(!scanning)
                return; // Force end

            // Extracts valid file
            if(FileUtils.isSupportedFile(file.getName(),context)) {

                String path = dirRingtone + file.getName();

                if(file.length() > 10000) {
                    try {
                        // Get metadata file
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(path);

                        // Get song duration
                        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        retriever.release();

                        // Check if duration scanning is still needed
                        if(!scanning)
                            return; // Force end

                        // Add song to list
                        SongItem mi = new SongItem(file.getName(), duration, path,null, String.valueOf(file.length()), 0);
                        mi.setDateModified(file.lastModified());
                        items.add(mi);
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Sort music list
        sortAudioItems(items);

        // Set adapter to main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Posted after the sort, so the adapter shows the final order. Any early return
                // above skips this refresh.
                audioItems.clear();
                audioItems.addAll(items);
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Compares getDateModified() with the operands swapped, giving descending order. The scan stores
     * modification millis there, so the newest file comes first.
     */
    public void sortAudioItems(List<SongItem> list){
        Collections.sort(list, new Comparator<SongItem>() {
            public int compare(SongItem m1, SongItem m2) {
                return Long.compare(m2.getDateModified(), m1.getDateModified());
            }
        });
    }

    /**
     * Called from onViewCreated, so rootView and context are already set. The adapter wraps
     * audioItems itself, so items the scan hands over show up on the next notify.
     */
    private void setupViews() {

        // Setup XML elements
        recyclerView = rootView.findViewById(R.id.rcvmusichis);
        emptyView = rootView.findViewById(R.id.tvAudioEmpty);

        // Hidden until the scan finishes. updateEmptyView shows it if nothing was found.
        emptyView.setVisibility(View.GONE);

        // Setup recyclerView
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new SongHistoryAdapter(audioItems, getContext());
        adapter.setItemClickListener(this);
        adapter.setDeleteListener(this);
        recyclerView.setAdapter(adapter);



        // Add items divider for recyclerView
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Refresh adapter
        adapter.notifyDataSetChanged();


        // Start scanning for song
        scanning = true;
        Thread scanSongs = new Thread(){
            public void run() {
                super.run();
                loadAudioFiles();
                updateEmptyView();
            }
        };
        // Started after the adapter is assigned and attached, so refreshes posted by the scan find
        // a non-null adapter.
        scanSongs.start();
    }

    @Override
    public void onItemClick(int pos, SongItem songItem) {

        // The sticky SongEvent is posted only after the ad callback fires, so CuttedActivity can
        // still read it after it registers.
        AdManager.showAd(new ActionCallback() {
            @Override
            public void onAction(Object data, int typeAction) {
                EventBus.getDefault().postSticky(new SongEvent(songItem));
                Intent intent = new Intent(context, CuttedActivity.class);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public void onItemDeleted(SongItem songItem) {
        updateEmptyView();
    }


    /**
     * Delivered only between onStart and onStop, on the main thread, so the dialog can be built
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWriteSettingsEvent(final SongPosition event){
        if(event != null){
            pendingPermissionEvent = event;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getString(R.string.write_setting_text));
            builder.setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User clicked OK button
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    // Fragment request codes must fit in the lower 16 bits.
                    startActivityForResult(intent, event.getRequestCode());
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request and result codes are ignored and the permission is checked directly. So
        // returning from the settings screen by back still sets the ringtone if access was
        // granted.
        if(FileUtils.canWriteSettings(context)){
            if (pendingPermissionEvent != null) {
                FileUtils.setAsRingtone(pendingPermissionEvent.getSong(), context, pendingPermissionEvent.getRequestCode());
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs a non-null container, since the context comes from it.
        context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_my_audio, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop. EventBus throws if the same subscriber registers
        // twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the scan of this view; the next view starts its own.
        scanning = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }
}
