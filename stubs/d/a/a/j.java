/*
 * Stand-in for an ffmpeg wrapper library that is not served: runs the machine's ffmpeg with the
 * given arguments on a background thread and reports to the handler on the main thread.
 */
package d.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import d.a.a.r.b_2;

public class j {
    private static j instance;
    private volatile boolean running;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized j i(Context context) {
        if (instance == null) {
            instance = new j();
        }
        return instance;
    }

    public synchronized void a(String[] args, final d_2 handler) throws b_2 {
        if (running) {
            throw new b_2("ffmpeg command is already running");
        }
        running = true;
        final List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y"));
        command.addAll(Arrays.asList(args));
        mainHandler.post(handler::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            int exitCode;
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                Reader reader = new InputStreamReader(process.getInputStream());
                StringBuilder line = new StringBuilder();
                int c;
                // ffmpeg ends its progress lines with '\r', so both ends count.
                while ((c = reader.read()) != -1) {
                    if (c == '\n' || c == '\r') {
                        sendLine(handler, line.toString(), output);
                        line.setLength(0);
                    } else {
                        line.append((char) c);
                    }
                }
                sendLine(handler, line.toString(), output);
                exitCode = process.waitFor();
            } catch (Exception e) {
                output.append(e).append('\n');
                exitCode = -1;
            }
            final boolean success = exitCode == 0;
            final String result = output.toString();
            mainHandler.post(() -> {
                running = false;
                if (success) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.a();
            });
        }).start();
    }

    private void sendLine(final d_2 handler, final String line, StringBuilder output) {
        if (!line.isEmpty()) {
            output.append(line).append('\n');
            mainHandler.post(() -> handler.b(line));
        }
    }

    /** Nothing is cached here; the caller only clears. */
    public void e() {
    }
}
