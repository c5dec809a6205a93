// Replacement for the Android ffmpeg library's runner, whose bundled binaries need Android's own
// linker: runs the machine's ffmpeg (/usr/bin/ffmpeg) with no standard input and its error output
// merged into its output, and reports to the callbacks on the main thread.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegWrapper {
    private static final String FFMPEG = "/usr/bin/ffmpeg";
    private static final ProcessBuilder.Redirect NO_INPUT = ProcessBuilder.Redirect.from(new File("/dev/null"));
    private static FFmpegWrapper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // The running command's process; null when none runs.
    private volatile Process process;

    /**
     * The context is ignored here; the library uses it to find its bundled binary.
     */
    public static synchronized FFmpegWrapper getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpegWrapper();
        }
        return instance;
    }

    /**
     * Checks that ffmpeg starts ("ffmpeg -version" exits 0), then posts onStart, onSuccess or
     * onFailure, and onFinish. When it cannot run, FFmpegNotSupportedException is thrown as well.
     */
    public void loadBinary(final LoadBinaryResponseHandler callback) throws FFmpegNotSupportedException {
        boolean works;
        try {
            works = new ProcessBuilder(FFMPEG, "-version").redirectInput(NO_INPUT)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start().waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            works = false;
        }
        final boolean loaded = works;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                if (loaded) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
                callback.onFinish();
            }
        });
        if (!loaded) {
            throw new FFmpegNotSupportedException(FFMPEG + " cannot run");
        }
    }

    /**
     * Starts ffmpeg with args on a background thread. Posts onStart, then onProgress for each line
     * ffmpeg prints, then onSuccess(output) on exit 0 or onFailure(output) otherwise, then onFinish.
     * A command ended by killRunningProcesses reports nothing more.
     */
    public synchronized void execute(String[] args, final ExecuteBinaryResponseHandler listener) throws FFmpegCommandAlreadyRunningException {
        // Empty args are not refused and run ffmpeg alone, whereas the library throws
        // IllegalArgumentException for an empty command.
        if (process != null) {
            throw new FFmpegCommandAlreadyRunningException("an ffmpeg command is already running");
        }
        List<String> command = new ArrayList<>();
        command.add(FFMPEG);
        command.addAll(Arrays.asList(args));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        final Process started;
        try {
            started = new ProcessBuilder(command).redirectInput(NO_INPUT).redirectErrorStream(true).start();
        } catch (IOException e) {
            postResult(listener, false, e.toString());
            return;
        }
        process = started;
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                int exitCode;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(started.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null && process == started) {
                        output.append(line).append('\n');
                        final String progressLine = line;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(progressLine);
                            }
                        });
                    }
                    exitCode = started.waitFor();
                } catch (IOException | InterruptedException e) {
                    exitCode = -1;
                }
                synchronized (FFmpegWrapper.this) {
                    if (process != started) {
                        return;
                    }
                    process = null;
                }
                postResult(listener, exitCode == 0, output.toString());
            }
        }).start();
    }

    private void postResult(final ExecuteBinaryResponseHandler listener, final boolean success, final String output) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onSuccess(output);
                } else {
                    listener.onFailure(output);
                }
                listener.onFinish();
            }
        });
    }

    public boolean isRunning() {
        return process != null;
    }

    /**
     * Returns nothing here; the library's version returns a boolean.
     */
    public synchronized void killRunningProcesses() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
