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
 * Joins several audio files end to end with ffmpeg's concat filter and encodes the result as a
 * single file in the codec of the output's extension.
 */
public class ConcatConverter {
    /**
     * Static, so it is shared by every instance. When true, the finished output goes to
     * FileUtils.deleteFiles and the listener is not called.
     */
    public static boolean skipMerge = false;
    public String outputPath = "";
    public Context context;
    public CompleteListener listener;

    public ConcatConverter(Context context, CompleteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * value is the total length in milliseconds. format must contain 'K', e.g. "64K"; without it,
     * substring throws.
     */
    public void mergeAndConvert(ArrayList<String> inputPaths, String outputPath, long value, ProgressListener pl, String format) {
        this.outputPath = outputPath;

        ArrayList<String> cmd = new ArrayList<String>();
        // Set input files
        for (String inputPath : inputPaths) {
            cmd.add("-i");
            cmd.add(inputPath);
        }

        // Set the audio filter complex to concatenate the audio streams
        cmd.add("-filter_complex");
        StringBuilder filterComplex = new StringBuilder();
        for (int i = 0; i < inputPaths.size(); i++) {
            filterComplex.append("[").append(i).append(":a:0]");
        }
        // For three inputs this gives "[0:a:0][1:a:0][2:a:0]concat=n=3:v=0:a=1[out]". That takes
        // the first audio stream of each input in list order, passing over cover art or video. n
        // and the label count both come from inputPaths.size(), so they always match.
        filterComplex.append("concat=n=").append(inputPaths.size()).append(":v=0:a=1[out]");
        cmd.add(filterComplex.toString());

        // Map the output audio stream
        cmd.add("-map");
        // Writes only the filter's [out] stream, not streams chosen from the inputs.
        cmd.add("[out]");

        // Set the output codec
        cmd.add("-codec:a");
        cmd.add(AudioConverter.codecFor(outputPath));

        // Set bit rate
        cmd.add("-b:a");
        String str = format.substring(0, format.indexOf('K'));
        // A "16K" format is sent as 15k.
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
                        // Reads the 11 characters after "time=", e.g. "00:02:10.04" gives 130
                        // seconds. A time of "N/A" or a negative one is passed over.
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
     * "HH:MM:SS.ff" becomes whole seconds; "00:02:10.04" gives 130.
     */
    private long parseSeconds(String timestamp) {
        String[] units = timestamp.split(":");
        int hours = Integer.parseInt(units[0]);
        int minutes = Integer.parseInt(units[1]);
        String[] rs = units[2].split("\\.");
        int seconds = Integer.parseInt(rs[0]);
        return 60 * 60 * hours + minutes * 60 + seconds;
    }
}
