/*
 * Keeps the app in the foreground with an ongoing notification while it waits for a StatusEvent,
 * then swaps that notification for a one-off result notification. onCreate starts foreground
 * through the channel path on Android O and later, or through the legacy builder otherwise, and
 * only then registers with EventBus; onDestroy unregisters. onCutFinished treats the event message
 * as a file path. It reads the file's duration, posts a sticky SongEvent, asks for a media scan
 * and points the notification tap at CuttedActivity. The static isForeground flag is set by either
 * start path and cleared whenever onCutFinished runs.
 */
package ringtone.maker.mp3.mp3cutter.audio.video.videocutter.service;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.IBinder;

import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.utils.FileUtils;
import app.audio.SongItem;
import app.audio.model.SongEvent;
import app.audio.model.StatusEvent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.R;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity.CuttedActivity;

public class MyService extends Service {

    public NotificationCompat.Builder notificationBuilder;
    /**
     * Fetched lazily on first use by the legacy start path or by onCutFinished, then reused
     * afterwards.
     */
    public NotificationManager notificationManager;
    public static String NOTIFICATION_CHANNEL_ID_KEY = "id_notifi";
    /**
     * Foreground notification id used only on the pre-O path. The O path uses 2 and the result
     * notification uses 10, so none of the three replaces another.
     */
    public static int notificationId = 111;
    /**
     * Static, so it can be read without an instance: true from either start path until
     * onCutFinished runs.
     */
    public static boolean isForeground = false;

    /**
     * NotificationChannel exists only from API 26, hence the annotation and the version check in
     * onCreate. The channel id is the app name, the same id the builders here and in onCutFinished
     * pass, and the user-visible channel name is the literal description string.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startForegroundWithChannel() {
        isForeground = true;
        String channel_name = this.getString(R.string.app_name);
        String chanenlDesc = "My Background Service";
        NotificationChannel notifiChanel = new NotificationChannel(channel_name, chanenlDesc, NotificationManager.IMPORTANCE_DEFAULT);
        notifiChanel.setLightColor(Color.BLUE);
        notifiChanel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager notifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notifiManager.createNotificationChannel(notifiChanel);

        Notification notification = new NotificationCompat.Builder(this, channel_name).
                setOngoing(true).
                setSmallIcon(R.drawable.ic_launcher).
                setAutoCancel(false).
                setContentTitle(this.getString(R.string.app_name)).
                setContentText(this.getString(R.string.mesage_notifi)).
                setPriority(NotificationCompat.PRIORITY_HIGH).
                setCategory(NotificationCompat.CATEGORY_SERVICE).
                build();

        // Id 2 is the foreground id on this path; stopForeground(true) in onCutFinished takes this
        // notification away.
        startForeground(2, notification);

    }

    /**
     * Used below API 26, where the channel id given to NotificationCompat.Builder has no effect.
     */
    private void startForegroundLegacy() {
        isForeground = true;
        notificationBuilder =
                new NotificationCompat.Builder(this, getString(R.string
                        .app_name)).setSmallIcon(R.drawable.ic_launcher).
                        setAutoCancel(false).
                        setContentTitle(this.getString(R.string.app_name)).
                        setContentText(this.getString(R.string.mesage_notifi));
        Notification notification = notificationBuilder.build();
        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        startForeground(notificationId, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundWithChannel();
        } else {
            startForegroundLegacy();
        }

        // Registered only after foreground has started; without registration onCutFinished is not
        // called. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Delivered on the main thread whichever thread posted the event. The flag below is cleared
     * even for a null event, but all notification work needs a non-null one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCutFinished(StatusEvent statusEvent) {
        isForeground = false;
        if (statusEvent != null) {
            // Passing true also removes the ongoing foreground notification, leaving room for the
            // result one.
            stopForeground(true);
            Intent resultIntent = null;
            // Any failure in this block is swallowed. The notification below is still posted, and
            // resultIntent keeps whatever it had been given: null leaves it without a tap action.
            try {
                // Publish the finished file and open the result screen from the notification
                File song = new File(statusEvent.getMessage());
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(statusEvent.getMessage());
                // Duration in milliseconds as text, or null when the file carries none; it is
                // passed on unchanged.
                String metaDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriever.release();
                // Size is the file length in bytes as text; File.length returns 0 for a missing
                // file rather than throwing.
                SongItem song1 = new SongItem(song.getName(), metaDuration, statusEvent.getMessage(), null, String.valueOf(song.length()), 0);
                // Sticky, so a subscriber that registers after this point still receives the
                // finished item.
                EventBus.getDefault().postSticky(new SongEvent(song1));
                FileUtils.scanFile(getApplicationContext(), statusEvent.getMessage());
                resultIntent = new Intent(getApplicationContext(), CuttedActivity.class);
                resultIntent.putExtra("URI_SONG", statusEvent.getMessage());
                // NEW_TASK is needed to start an activity from a non-activity context; together
                // with CLEAR_TASK the tap replaces whatever task the app already has.
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } catch (Exception e) {

            }
            // FLAG_CANCEL_CURRENT drops a pending intent left from an earlier result under request
            // code 1022, so the tap carries the newest path.
            PendingIntent resultPendingIntent = resultIntent == null ? null : PendingIntent.getActivity(this,
                    1022,
                    resultIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            // Uses the app-name channel id, which is created further down on O and later before
            // the notification is posted.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(getApplicationContext(),getString(R.string.app_name));
            mBuilder.
                    setSmallIcon(R.drawable.ic_launcher).
                    setColor(getResources().getColor(R.color.colorPrimary)).
                    setContentTitle(this.getString(R.string.app_name)).
                    setAutoCancel(true).
                    setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
            // A tap action is attached only when the run succeeded. Otherwise the other message
            // is shown and tapping does nothing.
            if (statusEvent.isSuccess()) {
                mBuilder.setContentText(this.getString(R.string.mesage_notifi_popup));
                mBuilder.setContentIntent(resultPendingIntent);
            } else {
                mBuilder.setContentText(this.getString(R.string.mesage_notifi_popup2));
            }
            if (notificationManager == null) {
                notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channel_name = getString(R.string.app_name);
                String chanenlDesc = "My Background Service";
                NotificationChannel notifiChanel = new NotificationChannel(channel_name, chanenlDesc, NotificationManager.IMPORTANCE_DEFAULT);
                notifiChanel.setLightColor(Color.BLUE);
                notifiChanel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(notifiChanel);
                mBuilder.setPriority(4);
            } else {
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            }
            // Fixed id 10: a second result replaces the first rather than stacking beside it.
            notificationManager.notify(10, mBuilder.build());
            // Clears any sticky copy of this event so it is not delivered again on a later
            // registration, such as the next time the service is created.
            EventBus.getDefault().removeStickyEvent(statusEvent);
        }

    }
}
