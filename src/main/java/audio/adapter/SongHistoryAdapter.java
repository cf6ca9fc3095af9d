/*
 * Shows saved songs in a RecyclerView. Each row has a shortened title, a size and an mm:ss length,
 * and a first-letter badge on a randomly colored oval. A row tap goes to an optional
 * ItemClickListener, and the more button opens a popup menu. Its items play the song, delete it
 * after a confirm dialog, or set it as the ringtone, alarm or notification sound. Deletion runs
 * through SongDeleteConfirm and DeleteCallback, which read this adapter's public songs, context
 * and deleteListener fields and refresh the list afterwards.
 */
package audio.adapter;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.audio.SongItem;
import app.audio.model.SongEvent;
import app.audio.model.SongPosition;
import app.dialog.DialogHelper;

import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.utils.FileUtils;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.ui.ads.ActionCallback;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.ui.ads.AdManager;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.R;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity.CuttedActivity;

public class SongHistoryAdapter extends RecyclerView.Adapter<SongHistoryAdapter.SongViewHolder> {
    /**
     * This list is shared with the caller, and DeleteCallback removes from it after a successful
     * delete. Positions captured at bind time index into it.
     */
    public List<SongItem> songs;
    public Context context;
    public static final long KILOBYTE = 1024;
    public static final long MEGABYTE = 1024 * 1024;
    /**
     * The pattern keeps at most two decimals and drops trailing zeros, so 1.50 prints as 1.5 and
     * 2.00 as 2.
     */
    public static final DecimalFormat SIZE_FORMAT = new DecimalFormat("#.##");
    /**
     * Both listeners are optional. Only itemClickListener is null-checked at its call site here,
     * and DeleteCallback checks deleteListener.
     */
    public ItemClickListener itemClickListener;
    public DeleteListener deleteListener;

    public SongHistoryAdapter(List<SongItem> songs, Context context) {
        this.songs = songs;
        this.context = context;
    }

    /**
     * Shows a dialog naming the song. Deletion happens only if the user confirms, through
     * SongDeleteConfirm.
     */
    private void confirmDelete(final SongItem song) {
        DialogHelper.ConfirmListener listener = new SongDeleteConfirm(this, song);
        DialogHelper.showConfirmDialog(
                context, context.getString(R.string.confirm_xoa_file, song.getTitle()),
                context.getString(R.string.allow), context.getString(R.string.tro_lai), listener, false);
    }

    /**
     * The song is looked up when the ad callback fires, not when the menu item was tapped. It is
     * posted as a sticky EventBus event, which is kept for subscribers that register after the
     * post. After that, CuttedActivity is started.
     */
    private void openPlayer(final int position) {

        AdManager.showAd(new ActionCallback() {
            @Override
            public void onAction(Object data, int state) {

                EventBus.getDefault().postSticky(new SongEvent(songs.get(position)));
                Intent intent = new Intent(context, CuttedActivity.class);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Chooses the largest unit the size strictly exceeds. For example, 2,621,440 bytes gives 2.5
     * MB and 1536 gives 1.5 KB, while exactly 1024 stays 1024 B because the tests use >. The text
     * starts with the size string resource and ends in " -", which separates it from the time.
     */
    public String formatSize(int bytes) {
        double size = bytes;
        String result;
        if (size > MEGABYTE) {
            result = context.getString(R.string.size) + " " + SIZE_FORMAT.format(size / MEGABYTE) + " MB -";
        } else if (size > KILOBYTE) {
            result = context.getString(R.string.size) + " " + SIZE_FORMAT.format(size / KILOBYTE) + " KB -";
        } else {
            result = context.getString(R.string.size) + " " + SIZE_FORMAT.format(size) + " B -";
        }

        return result;
    }

    @Override
    public void onBindViewHolder(@NonNull SongViewHolder holder, final int position) {
        SongItem song = songs.get(position);

        // Titles longer than 25 characters are cut to their first 20 plus "..". A 30-character
        // title therefore shows as 22 characters, and titles of 21 to 25 characters are shown
        // whole.
        if (song.getTitle().length() > 25) {

            String strReturn = song.getTitle().substring(0, 20) + "..";

            holder.nameText.setText(strReturn);
        } else {

            holder.nameText.setText(song.getTitle());
        }

        // The size field carries the size in bytes and the duration field the length in
        // milliseconds, as text; both must parse as int or binding throws NumberFormatException.
        int size = Integer.parseInt(song.getSize());

        int mili = Integer.parseInt(song.getDuration());
        // Shows whole minutes, then the seconds left over after them. For example, 125000 ms gives
        // 02:05. Minutes are not capped at 59, so 3,725,000 ms gives 62:05.
        String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(mili),
                TimeUnit.MILLISECONDS.toSeconds(mili) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mili)));

        holder.artistText.setText(formatSize(size) + " " + "Time: " + time);

        // The badge letter needs a non-empty title, because charAt(0) throws on an empty string.
        holder.iconText.setText(String.valueOf(song.getTitle().charAt(0)).toUpperCase());

        // A new color is drawn on every bind, so a row's badge color changes whenever it is
        // rebound, for example after scrolling or notifyDataSetChanged.
        Random mRandom = new Random();
        int numberRandom1 = mRandom.nextInt(256);
        int numberRandom2 = mRandom.nextInt(256);
        int numberRandom3 = mRandom.nextInt(256);

        // The click passes the position captured at bind time, together with the song at that
        // position in the current list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, songs.get(position));
                }
            }
        });
        GradientDrawable drawable = new GradientDrawable();

        // Set the drawable shape to oval
        drawable.setShape(GradientDrawable.OVAL);

        // Set the oval view background color
        drawable.setColor(Color.rgb(numberRandom1, numberRandom2, numberRandom3));

        // Finally, apply the gradient drawable to TextView background
        holder.iconText.setBackground(drawable);

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view, position);
            }
        });

    }

    @NonNull
    @Override
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_history, parent, false);
        return new SongViewHolder(v);
    }


    /**
     * Holds the row's views so that binding does not look them up again.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView artistText;
        public TextView iconText;
        public ImageView moreButton;

        public SongViewHolder(View v) {
            super(v);

            nameText = v.findViewById(R.id.song_name);
            artistText = v.findViewById(R.id.artist_name);
            iconText = v.findViewById(R.id.ic_title);
            moreButton = v.findViewById(R.id.btnMore);
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(int position, SongItem song);
    }

    public void setDeleteListener(DeleteListener listener) {
        deleteListener = listener;
    }

    public interface DeleteListener {
        void onItemDeleted(SongItem song);
    }

    /**
     * Inflates the row menu into a PopupMenu but displays it through a MenuPopupHelper over the
     * same MenuBuilder. This lets icons be forced visible and group dividers be enabled.
     */
    public void showPopupMenu(View view, final int position) {
        PopupMenu popup = new PopupMenu(context, view);
        popup.inflate(R.menu.popup_audio_history);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Request codes: 172 alarm, 173 notification, 174 ringtone
                switch (item.getItemId()) {
                    case R.id.popup_song_play:
                        openPlayer(position);
                        break;
                    case R.id.popup_song_delete:
                        confirmDelete(songs.get(position));

                        break;
                    // The three set-as items work the same way. With write-settings permission the
                    // file is set directly with the item's request code. Otherwise the song and
                    // the code are posted as a SongPosition event for a subscriber to handle.
                    case R.id.popup_song_set_ringtone:
                        if (FileUtils.canWriteSettings(context)) {
                            FileUtils.setAsRingtone(songs.get(position), context, 174);
                        } else {
                            EventBus.getDefault().post(new SongPosition(songs.get(position), 174));
                        }
                        break;
                    case R.id.popup_song_set_alarm:
                        if (FileUtils.canWriteSettings(context)) {
                            FileUtils.setAsRingtone(songs.get(position), context, 172);
                        } else {
                            EventBus.getDefault().post(new SongPosition(songs.get(position), 172));
                        }
                        break;
                    case R.id.popup_song_set_notifi:
                        if (FileUtils.canWriteSettings(context)) {
                            FileUtils.setAsRingtone(songs.get(position), context, 173);
                        } else {
                            EventBus.getDefault().post(new SongPosition(songs.get(position), 173));
                        }
                        break;

                }

                // Returns false, which reports the item click as not consumed, whichever item was
                // picked.
                return false;
            }
        });

        MenuBuilder menu = (MenuBuilder) popup.getMenu();
        MenuPopupHelper menuHelper = new MenuPopupHelper(context, menu, view);
        menu.setGroupDividerEnabled(true);
        menuHelper.setForceShowIcon(true);
        menuHelper.show();

    }
}
