package app.media.history.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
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

import app.audio.MediaEntry;
import app.audio.model.QueueItem;

import audio.adapter.VideoListAdapter;

import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.utils.FileUtils;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.ui.ads.ActionCallback;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.ui.ads.AdManager;
import app.player.media.MediaPlaybackListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.R;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity.ActivityPlayVideo;

/**
 * Lists .mp4 files from one app folder and deletes files it judges corrupted. Thumbnails are built
 * on the scan thread.
 */
public class MyVideoFragment extends Fragment implements
        VideoListAdapter.VideoEventListener , MediaPlaybackListener {

    public Context context;
    public View rootView;

    public ArrayList<MediaEntry> videoItems;
    public VideoListAdapter adapter;

    public RecyclerView recyclerView;
    public TextView emptyView;

    /**
     * Set true when loadVideos starts. onDestroyView clears it, which stops both the scan and
     * thumbnail generation early.
     */
    public boolean scanning;
    public boolean thumbnailLoadStarted = false;

    public MyVideoFragment() {
        // Required empty public constructor
    }

    private void updateEmptyView(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(videoItems == null || videoItems.isEmpty()){
                    emptyView.setVisibility(View.VISIBLE);
                }else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Runs on the scan thread over the scan's own list, possibly more than once. Entries that
     * already have a cover are skipped, so repeat passes only retry entries without one.
     */
    private void generateThumbnails(final List<MediaEntry> items){
        // Counter for UI update
        final int[] counter = {0};

        // Iterate over each video
        for(final MediaEntry md : items){

            // Update counter
            counter[0]++;

            // Stop if scanning was cancelled
            if(!scanning)
                return; // Force end

            // Bypass already loaded thumbnail
            if(md.getCover() != null)
                continue; // Skip

            // Custom generation of cover
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(md.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);

            // Stop if scanning was cancelled
            if(scanning) {
                try {
                    // Add thumbnail
                    md.setCover(thumb);

                } catch (IndexOutOfBoundsException e) {
                }

                // Push UI update
                if (adapter != null) {
                    // The count lives in an array so the posted task can read it. The task reads
                    // it when it runs, so the scan may already be past the item that posted it.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (counter[0] % 4 == 0 || counter[0] == items.size()) // Update UI each 4 item loaded, and at the last
                                adapter.notifyDataSetChanged();
                        }
                    });
                }
            }else { // Forcing end
                return;
            }
        }
    }

    /**
     * Runs on the background thread. Files are deleted from disk if they are 10000 bytes or less,
     * have no duration, or make either reader throw. Deletion happens only if the scan is not
     * cancelled.
     */
    private void loadVideos(ArrayList<MediaEntry> items) {

        scanning = true;
        // The list of the view that started this scan. Only the main thread changes it, so its
        // adapter never reads it mid-change, and a later view's list gets nothing from this scan.
        final ArrayList<MediaEntry> shown = videoItems;
        ArrayList<String> deletedVideo = new ArrayList<>();

        // Get list from combined directories
        String dirMedia = FileUtils.getFolderPath(context, 164);
        // Null when the folder is missing or unreadable. In that case nothing is listed or
        // deleted, and the list stays empty.
        File[] listFile =  new File(dirMedia).listFiles();

        // Iterate over files found
        // Important: Check scanning in order to prevent errors
        if(listFile != null) {
            for (File file : listFile) {

                // Update empty view
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        updateEmptyView();
                    }
                });

                // Stop if scanning was cancelled
                if (!scanning)
                    return; // Force end

                // Build the file path
                String path  = dirMedia + file.getName();

                final long millis = file.lastModified();

                // Avoid corrupted file
                if(file.length() > 10000) {
                    try {
                        // Get metadata file
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(path);

                        // Get video duration
                        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        try { retriever.release(); } catch (IOException e) { }

                        int dur = 0;
                        // MediaPlayer.create returns null when it cannot open the file. The
                        // NullPointerException from getDuration then lands in the catch, and the
                        // file is queued for deletion.
                        MediaPlayer mp = MediaPlayer.create(context, Uri.fromFile(file));

                        dur = mp.getDuration();
                        mp.release();

                        // Check if duration scanning is still needed
                        if (!scanning)
                            return; // Force end

                        // Finalize video object
                        if (duration != null) {
                            // Any path containing ".mp4" is listed. Other readable files are
                            // neither listed nor deleted.
                            if (path.contains(".mp4")) {
                                final MediaEntry entry = new MediaEntry(file.getName(), path, null, dur, file.length(), millis);
                                items.add(entry);

                                // Push UI update
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        shown.add(entry);
                                        if (adapter != null) {
                                            if (shown.size() % 4 == 0) // Update UI each 4 item loaded
                                                adapter.notifyDataSetChanged();
                                        } else {
                                            adapter = new VideoListAdapter(videoItems, context, false);
                                            adapter.setVideoEventListener(MyVideoFragment.this);
                                        }
                                    }
                                });
                            }
                        }else { // File corrupted

                            // Delete this file
                            deletedVideo.add(path);
                        }
                    } catch (RuntimeException e) {
                        // Any RuntimeException from either reader marks the file for deletion.
                        deletedVideo.add(path);
                    }

                    // Check if we can start thumbnail loading
                    if ((items.size() == 20 || items.size() == 50) && !thumbnailLoadStarted) {
                        // Thumbnails start once 20 or 50 entries exist. The check repeats while
                        // the size stays there, so a following file that is not added can trigger
                        // another pass.
                        generateThumbnails(items);
                    }
                }else{ // File is corrupted

                    // Delete this file
                    deletedVideo.add(path);
                }
            }
        }

        // Delete corrupted video media
        if(!deletedVideo.isEmpty()){
            // Reached only when the scan is not cancelled. An early return skips deletion.
            FileUtils.deleteFiles(context, null, deletedVideo);
        }

        // Sort video list: this scan's own, so thumbnails come in the shown order, and the shown one
        // on the main thread
        sortVideos(items);

        // Refresh UI
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sortVideos(shown);
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Called from onViewCreated. Each call starts with a fresh list and adapter, then a thread
     * that loads videos, builds the remaining thumbnails, and updates the empty view.
     */
    private void setupViews() {

        // Sets and start list
        videoItems = new ArrayList<>();

        // Setup ui elements
        recyclerView = rootView.findViewById(R.id.rcvvideohis);
        emptyView = rootView.findViewById(R.id.tvVideoEmpty);

        emptyView.setVisibility(View.GONE);

        // Setup recyclerView
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Setup adapter
        adapter = new VideoListAdapter(videoItems,context,false);
        adapter.setVideoEventListener(this);
        recyclerView.setAdapter(adapter);

        // Refresh adapter
        adapter.notifyDataSetChanged();

        // Start scanning for videos
        final ArrayList<MediaEntry> items = new ArrayList<>();
        Thread scanSongs = new Thread(){
            public void run() {
                super.run();
                loadVideos(items);
                generateThumbnails(items);
                updateEmptyView();
            }
        };
        scanSongs.start();

    }

    @Override
    public void onVideoUpdated(MediaEntry updatedEntry) {
        updateEmptyView();
    }

    @Override
    public void onItemDeleted(int position) {
        // Positions outside the list are ignored.
        if(position >= 0 && position < videoItems.size()){
            videoItems.remove(position);
            adapter.notifyItemRemoved(position);
            updateEmptyView();
        }
    }

    @Override
    public void onItemClick(View v, int position) {

        // Pass the selected video to the player
        EventBus.getDefault().postSticky(new QueueItem(videoItems.get(position), MyVideoFragment.this, position));

        // Open player view
        Intent playIntent = new Intent(context, ActivityPlayVideo.class);

        // The QueueItem is posted sticky before the ad runs, so the player receives it whenever it
        // starts.
        AdManager.showAd(new ActionCallback() {
            @Override
            public void onAction(Object data, int typeAction) {
                startActivity(playIntent);
            }
        });

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs a non-null container, since the context comes from it.
        context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_my_video, container, false);
        return rootView;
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

    public void sortVideos(List<MediaEntry> list){

        Collections.sort(list, new Comparator<MediaEntry>() {

            @Override
            public int compare(MediaEntry o1, MediaEntry o2) {

                // The operands are swapped, giving descending order of getDateModified().
                return Long.compare(o2.getDateModified(), o1.getDateModified());
            }
        });
    }

}
