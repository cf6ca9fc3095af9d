/*
 * Binds a list of MediaEntry items to RecyclerView rows that show a thumbnail, a name and a line
 * with duration and size, and forwards row taps to an optional VideoEventListener. The constructor
 * keeps the caller's list reference, so later changes to that list show only after the caller
 * notifies the adapter.
 */
package audio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import app.audio.MediaEntry;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.R;

/**
 * Lists videos with thumbnail, duration and size.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    public interface VideoEventListener {
        void onVideoUpdated(MediaEntry updatedEntry);

        void onItemClick(View v, int position);
    }

    public ArrayList<MediaEntry> videos;
    public Context context;
    public boolean selectMode;
    public VideoEventListener videoEventListener;

    public VideoListAdapter(ArrayList<MediaEntry> videos, Context context, boolean selectMode) {
        this.videos = videos;
        this.context = context;
        this.selectMode = selectMode;
    }

    public void setVideoEventListener(VideoEventListener videoEventListener) {
        this.videoEventListener = videoEventListener;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        MediaEntry entry = videos.get(position);
        // Duration is in milliseconds and integer division drops the fraction, so 125900 ms gives
        // 125 s, which the format below shows as 02:05.
        long seconds = entry.getDuration() / 1000;
        holder.name.setText(entry.getName());
        // Size is bytes divided by 1024 and truncated, so 1536000 bytes reads as 1500 KB;
        // Locale.ROOT keeps the digits the same whatever the device language.
        holder.info.setText(String.format(Locale.ROOT, "%02d:%02d - %s %d KB", seconds / 60, seconds % 60,
                context.getString(R.string.size), entry.getSize() / 1024));
        holder.thumb.setImageBitmap(entry.getCover());
        // The position is read from the holder at click time rather than captured at bind time, so
        // it stays right after rows move without a rebind; it can be NO_POSITION while the row is
        // being removed.
        holder.itemView.setOnClickListener(v -> {
            if (videoEventListener != null) {
                videoEventListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public TextView name;
        public TextView info;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.imgVideoThumb);
            name = itemView.findViewById(R.id.txtVideoName);
            info = itemView.findViewById(R.id.txtVideoInfo);
        }
    }
}
