package app.audio;

import android.content.Context;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import app.audio.model.StatusEvent;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.utils.FileUtils;
import d.a.a.d_2;
import d.a.a.j;
import d.a.a.r.b_2;

/**
 * Builds an ffmpeg command that re-encodes one audio file in the codec of the output's extension,
 * then reports progress, success or failure to the listener and EventBus.
 */
public class AudioConverter {
    /**
     * Static, so setting it affects every instance. When true, a successful run hands the output to
     * FileUtils.deleteFiles, and neither the listener nor EventBus hears of it.
     */
    public static boolean skipMerge = false;
    public String outputPath = "";
    public Context context;
    public CompleteListener listener;

    public AudioConverter(Context context, CompleteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * value is the length in milliseconds, divided by 1000 for progress. format must contain 'K':
     * "128K" gives "128k". Without 'K', substring throws.
     */
    public void convertToMp3(String inputPath, String outputPath, long value, ProgressListener pl, String format) {
        // Kept on the instance because the callbacks read it later, so a second call before the
        // first finishes replaces it.
        this.outputPath = outputPath;

        ArrayList<String> cmd = new ArrayList<String>();
        // Set input file
        cmd.add("-i");
        cmd.add(inputPath);

        // Set the output codec
        cmd.add("-codec:a");
        cmd.add(codecFor(outputPath));

        // Set bit rate
        cmd.add("-b:a");
        String str = format.substring(0, format.indexOf('K'));
        // A "16K" format is sent as 15k, not 16k.
        if (str.equals("16")) {
            cmd.add("15k");
        } else {
            cmd.add(str + "k");
        }
        // Set output file
        cmd.add(outputPath);
        String[] commands = new String[cmd.size()];

        for (int i = 0; i < commands.length; i++) {
            commands[i] = cmd.get(i);
        }

        runFfmpeg(commands, value / 1000, pl);
    }


    private void runFfmpeg(String[] command, final long durationSeconds, ProgressListener pl) {
        try {
            j.i(context).a(command, new d_2() {
                @Override
                public void onSuccess(String message) {
                    if (skipMerge) {
                        String p = outputPath;
                        ArrayList<String> s = new ArrayList<>();
                        s.add(p);
                        FileUtils.deleteFiles(context, null, s);
                    } else {
                        listener.onComplete(true, outputPath);
                        EventBus.getDefault().post(new StatusEvent(true, outputPath));
                    }
                }

                @Override
                public void b(String message) {
                    if (message.matches(".*time=\\d\\d+:\\d\\d:\\d\\d\\.\\d\\d.*")) {
                        // Takes the 11 characters after "time=", the length of "00:00:00.00". For
                        // example, "time=00:01:05.32 bitrate" gives 65 seconds. A time of "N/A" or
                        // a negative one is no progress and is passed over.
                        String substring = message.substring(message.indexOf("time=") + "time=".length(), message.indexOf("time=") + "time=".length() + "00:00:00.00".length());
                        if (pl != null) {
                            pl.onProgress((int) parseSeconds(substring), (int) durationSeconds);
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    listener.onComplete(false, outputPath);
                    EventBus.getDefault().post(new StatusEvent(false, outputPath));
                }

                @Override
                public void onStart() {

                }

                @Override
                public void a() {
                }
            });
        } catch (b_2 e) {
            listener.onComplete(false, outputPath);
        }
    }

    /**
     * Parses "HH:MM:SS.ff" and drops the fraction: "01:02:03.50" gives 3600 + 120 + 3 = 3723. It
     * throws on non-digits or fewer than three fields.
     */
    private long parseSeconds(String timestamp) {
        String[] units = timestamp.split(":");
        int hours = Integer.parseInt(units[0]);
        int minutes = Integer.parseInt(units[1]);
        String[] rs = units[2].split("\\.");
        int seconds = Integer.parseInt(rs[0]);
        return 60 * 60 * hours + minutes * 60 + seconds;
    }

    private String[] buildCopyCommand(ArrayList<String> inputVideoPaths, String outputMergedVideoPath) {
        ArrayList<String> cmdList = new ArrayList<>();
        cmdList.add("-i");

        for (int i = 0; i < inputVideoPaths.size(); i++) {
            if (i == inputVideoPaths.size() - 1) {
                cmdList.add(inputVideoPaths.get(i));
            } else {
                cmdList.add(inputVideoPaths.get(i));
            }
        }
        cmdList.add("-acodec");
        cmdList.add("copy");
        cmdList.add(outputMergedVideoPath);

        String[] command = new String[cmdList.size()];
        command = cmdList.toArray(command);

        return command;
    }

    /** AAC for a ".aac" output, 16-bit PCM for ".wav", MP3 for any other. */
    public static String codecFor(String outputPath) {
        return outputPath.endsWith(".aac") ? "aac" : outputPath.endsWith(".wav") ? "pcm_s16le" : "libmp3lame";
    }
}
