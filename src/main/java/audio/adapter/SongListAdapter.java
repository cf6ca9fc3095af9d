/*
 * Binds songs to RecyclerView rows. Each row shows a truncated title, a checked or unchecked
 * marker, an optional 1-based index, a size, an mm:ss length and a first-letter badge. As a
 * SectionIndexer, the adapter returns each song's first title character. Row clicks go to an
 * optional SongListListener, and so do long clicks when the index is hidden. A badge drawable is
 * stored on its SongItem the first time it is made, so each song keeps its color across rebinds.
 */
package audio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.audio.SongItem;

import app.ringtone.cutter.audio.editor.core.main.scroll.SectionIndexer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.R;

public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongListViewHolder> implements SectionIndexer {
  /**
   * When true, rows show their 1-based position and no long-click listener is set on them.
   */
  public boolean showIndex;
  public Context context;
  public ArrayList<SongItem> songs;
  public static final long KILOBYTE = 1024;
  public static final long MEGABYTE = 1024 * 1024;
  public static final DecimalFormat SIZE_FORMAT = new DecimalFormat("#.##");

  public SongListAdapter(Context context, ArrayList<SongItem> songs, boolean showIndex) {
    this.context = context;
    this.songs = songs;
    this.showIndex = showIndex;
  }

  private String formatSize(int bytes) {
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

  public SongListListener listener;

  /**
   * Returns the first character of the title, or "-" when the lookup throws, such as for a
   * position out of range or an empty title.
   */
  @Override
  public String getInitial(int position) {
    String result;

    try {
      result = String.valueOf(songs.get(position).getTitle().charAt(0));
    } catch (Exception e) {
      e.printStackTrace();
      result = "-";
    }
    return result;
  }

  public class SongListViewHolder extends RecyclerView.ViewHolder {

    public TextView indexText;
    public TextView nameText;
    public TextView artistText;
    public TextView iconText;
    public ImageView statusImage;
    public LinearLayout itemLayout;

    public SongListViewHolder(View v) {
      super(v);
      indexText = v.findViewById(R.id.txtCountIndex);
      nameText = v.findViewById(R.id.song_name);
      artistText = v.findViewById(R.id.artist_name1);
      iconText = v.findViewById(R.id.ic_title);
      statusImage = v.findViewById(R.id.img_status);
      itemLayout = v.findViewById(R.id.gridViewItemLayout);
    }
  }

  @Override
  public void onBindViewHolder(SongListViewHolder holder, final int position) {
    String strReturn;

    String nameSong = songs.get(position).getTitle();

    // A long title keeps its first 25 characters, then "... .", then the text after its last dot.
    // For example, "Morning_Birdsong_Recording_01.mp3" becomes "Morning_Birdsong_Recordin...
    // .mp3". With no dot, the whole title follows "... .".
    if (nameSong.length() > 25) {
      String[] arrayName = nameSong.split("\\.");
      strReturn = nameSong.substring(0, 25) + "... ." + arrayName[arrayName.length - 1];
      holder.nameText.setText(strReturn);
    } else {
      holder.nameText.setText(nameSong);
    }

    int selectIndex = songs.get(position).getStateCode();
    // Only the two check states show a marker; any other state code hides it.
    switch (selectIndex) {
      case SongItem.STATE_UNCHECKED:
        holder.statusImage.setVisibility(View.VISIBLE);
        holder.statusImage.setImageResource(R.drawable.ic_chua_chon);
        break;
      case SongItem.STATE_CHECKED:
        holder.statusImage.setVisibility(View.VISIBLE);
        holder.statusImage.setImageResource(R.drawable.ic_chon);
        break;

      default:
        holder.statusImage.setVisibility(View.GONE);

    }

    // The index is position + 1, so the first row shows 1.
    if (showIndex) {
      holder.indexText.setVisibility(View.VISIBLE);
      holder.indexText.setText(String.valueOf(position + 1));
    } else holder.indexText.setVisibility(View.GONE);

    // As in the history list, size is the size in bytes and duration the length in ms, as text,
    // and both must parse as int.
    int size = Integer.parseInt(songs.get(position).getSize());

    int mili = Integer.parseInt(songs.get(position).getDuration());
    String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(mili),
        TimeUnit.MILLISECONDS.toSeconds(mili) -
            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mili)));

    holder.artistText.setText(formatSize(size) + " " + "Time: " + time);
    holder.iconText.setText(String.valueOf(songs.get(position).getTitle().charAt(0)).toUpperCase());

    // A drawable already stored on the song is reused, so its color survives rebinds. Only the
    // first bind of a song picks a random color and saves it.
    if (songs.get(position).getBackground() != null) {
      holder.iconText.setBackground(songs.get(position).getBackground());
    } else {

      Random mRandom = new Random();
      int numberRandom1 = mRandom.nextInt(256);
      int numberRandom2 = mRandom.nextInt(256);
      int numberRandom3 = mRandom.nextInt(256);

      GradientDrawable drawable = new GradientDrawable();

      // Set the drawable shape to oval
      drawable.setShape(GradientDrawable.OVAL);

      // Set the oval view background color
      drawable.setColor(Color.rgb(numberRandom1, numberRandom2, numberRandom3));

      // Finally, apply the gradient drawable to TextView background
      holder.iconText.setBackground(drawable);
      songs.get(position).setBackground(drawable);
    }


    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onItemClick(position, songs.get(position));
        }
      }
    });

    // Long clicks are wired only while the index is hidden.
    if (!showIndex) {
      holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          if (listener != null) {
            listener.onItemLongClick(position, songs.get(position));

          }
          // Returns true so the long press is consumed and no ordinary click follows it.
          return true;
        }
      });
    }

  }

  @Override
  public SongListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View v = LayoutInflater.from(context).inflate(R.layout.item_songs, viewGroup, false);
    return new SongListViewHolder(v);
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty.
    return songs == null ? 0 : songs.size();
  }

  public interface SongListListener {
    void onItemClick(int position, SongItem song);

    void onItemLongClick(int position, SongItem song);
  }

  public void setListener(SongListListener listener) {
    this.listener = listener;
  }

  /**
   * Replaces the list reference and redraws every row; no per-item change events are sent.
   */
  public void setSongs(ArrayList<SongItem> songs) {
    this.songs = songs;
    this.notifyDataSetChanged();

  }
}
