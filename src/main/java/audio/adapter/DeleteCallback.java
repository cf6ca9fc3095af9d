/*
 * Reports how deleting one song's file turned out. On success it shows a toast, removes the song
 * from the adapter's list, refreshes every row and tells the adapter's delete listener, if one is
 * set. On failure it only shows a toast.
 */
package audio.adapter;

import android.widget.Toast;

import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.utils.PermissionCallback;

import java.util.ArrayList;

import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.R;

public class DeleteCallback implements PermissionCallback {
  public final SongDeleteConfirm confirm;

  public DeleteCallback(SongDeleteConfirm confirm) {
    this.confirm = confirm;
  }

  @Override
  public void onResult(boolean deleteResult, int requestCode, ArrayList<String> list) {
    if (deleteResult) {
      Toast.makeText(confirm.adapter.context,
          confirm.adapter.context.getString(R.string.xoa_file_thanh_cong),
          Toast.LENGTH_SHORT).show();
      // remove(Object) drops the first element equal to the stored song, so it does not depend on
      // the row's position.
      confirm.adapter.songs.remove(confirm.song);
      confirm.adapter.notifyDataSetChanged();

      if (confirm.adapter.deleteListener != null) {
        confirm.adapter.deleteListener.onItemDeleted(confirm.song);
      }
    } else {
      Toast.makeText(confirm.adapter.context,
          confirm.adapter.context.getString(R.string.xoa_file_that_bai),
          Toast.LENGTH_SHORT).show();
    }
  }
}
