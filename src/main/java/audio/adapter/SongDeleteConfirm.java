/*
 * Links the confirm dialog to file deletion. Confirming puts the song's path in a one-item list
 * and passes it to FileUtils.deleteFiles with a DeleteCallback, which reads this object's adapter
 * and song. Cancelling does nothing.
 */
package audio.adapter;

import app.audio.SongItem;
import app.dialog.DialogHelper;

import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.utils.FileUtils;

import java.util.ArrayList;

/**
 * Deletes the song's file once the user confirms the dialog.
 */
public class SongDeleteConfirm implements DialogHelper.ConfirmListener {
  public final SongHistoryAdapter adapter;
  public final SongItem song;

  public SongDeleteConfirm(SongHistoryAdapter adapter, SongItem song) {
    this.adapter = adapter;
    this.song = song;
  }

  @Override
  public void onConfirm() {
    ArrayList<String> paths = new ArrayList<>();
    paths.add(song.getPath());

    FileUtils.deleteFiles(adapter.context, new DeleteCallback(this),
        paths);
  }

  @Override
  public void onCancel() {
  }
}
