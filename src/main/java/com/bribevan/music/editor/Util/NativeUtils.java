package com.bribevan.music.editor.Util;

import android.content.Context;

import java.util.ArrayList;

/**
 * Builders of ffmpeg argument arrays, without the program name. Times are seconds as text, the
 * output path is always the last argument, and "-y" lets ffmpeg overwrite an existing output.
 * Cuts re-encode (no stream copy), so they are exact; an output without a forced codec gets the
 * default encoder of its extension's container.
 */
public final class NativeUtils {

    /**
     * The part from startSec, durationSec long, in the format of the output's extension.
     */
    public static String[] trimCommand(String input, String startSec, String durationSec, String output) {
        // The "-ss" and "-t" after "-i" act on the output, so ffmpeg decodes from the start and
        // drops audio up to startSec. That is slower on long files but cuts at the exact time.
        // "-vn" drops any video or cover-art stream.
        return new String[]{"-y", "-i", input, "-ss", startSec, "-t", durationSec, "-vn", output};
    }

    /**
     * The part from 0 to endSec.
     */
    public static String[] splitCommand_1(String input, String endSec, String output) {
        // With no "-ss" the cut starts at 0. For example, endSec "12.5" keeps 0 to 12.5 s.
        return new String[]{"-y", "-i", input, "-t", endSec, "-vn", output};
    }

    /**
     * The part from startSec, durationSec long.
     */
    public static String[] splitCommand_2(String input, String startSec, String durationSec, String output) {
        return trimCommand(input, startSec, durationSec, output);
    }

    /**
     * A segment from startSec, lengthSec long; a length past the end stops at the end.
     */
    public static String[] copyCommand(String input, String startSec, String lengthSec, String output) {
        return trimCommand(input, startSec, lengthSec, output);
    }

    /**
     * The two files joined, first then second.
     */
    public static String[] removePartMergeCommand(String first, String second, String output) {
        // The output maps only [a], so no other stream of either input is kept. v=0:a=1 gives one
        // audio stream and no video.
        return new String[]{"-y", "-i", first, "-i", second, "-filter_complex",
                "[0:a][1:a]concat=n=2:v=0:a=1[a]", "-map", "[a]", output};
    }

    /**
     * Full length mp3, silent from startSec to endSec.
     */
    public static String[] muteCommand(String input, int startSec, int endSec, String output) {
        // between() includes both ends, and the filter acts only inside that window. For example,
        // 10 and 20 silence 10 s to 20 s and leave the rest at its level.
        return new String[]{"-y", "-i", input, "-vn", "-af",
                "volume=enable='between(t," + startSec + "," + endSec + ")':volume=0",
                "-c:a", "libmp3lame", output};
    }

    /**
     * Full length mp3 at gainDb decibels (negative lowers the volume).
     */
    public static String[] volumeBoosterCommand(String input, int gainDb, String output) {
        // For example, 6 gives "volume=6dB", about twice the amplitude, and -6 gives about half.
        return new String[]{"-y", "-i", input, "-vn", "-af", "volume=" + gainDb + "dB",
                "-c:a", "libmp3lame", output};
    }

    /**
     * All inputs joined in list order into an mp3. Each input is first brought to 44100 Hz
     * stereo, so inputs of different formats can be joined. The first two arguments are not
     * used (callers pass null and "").
     */
    public static String[] mergeCommand(String unusedFirst, String unusedSecond, String[] inputs, String output) {
        ArrayList<String> command = new ArrayList<>();
        StringBuilder filter = new StringBuilder();
        StringBuilder labels = new StringBuilder();
        command.add("-y");
        for (int i = 0; i < inputs.length; i++) {
            command.add("-i");
            command.add(inputs[i]);
            // Every input gets its own label aN, so the concat inputs stay in the same order as
            // the list.
            filter.append("[").append(i).append(":a]aresample=44100,aformat=sample_fmts=fltp:channel_layouts=stereo[a").append(i).append("];");
            labels.append("[a").append(i).append("]");
        }
        command.add("-filter_complex");
        // For two inputs the filter reads
        // "[0:a]aresample=...[a0];[1:a]aresample=...[a1];[a0][a1]concat=n=2:v=0:a=1[out]".
        command.add(filter.toString() + labels + "concat=n=" + inputs.length + ":v=0:a=1[out]");
        command.add("-map");
        command.add("[out]");
        command.add("-c:a");
        command.add("libmp3lame");
        command.add(output);
        return command.toArray(new String[0]);
    }

    /**
     * Both inputs mixed into an mp3, each scaled by its volume factor (not normalized), as long
     * as the shorter or the longer one for mode "shortest" or "longest".
     */
    public static String[] mixAudioCommand(String input1, String input2, float volume1, float volume2, String mode, String output) {
        // The factors print as Java floats, e.g. 0.5f becomes "0.5". With normalize=0, two inputs
        // at 1.0 are summed and can be louder than either one. The mode goes into the filter text
        // unchanged.
        return new String[]{"-y", "-i", input1, "-i", input2, "-filter_complex",
                "[0:a]volume=" + volume1 + "[a0];[1:a]volume=" + volume2 + "[a1];"
                        + "[a0][a1]amix=inputs=2:duration=" + mode + ":normalize=0[out]",
                "-map", "[out]", "-c:a", "libmp3lame", output};
    }

    /**
     * The audio reversed, in the format of the output's extension.
     */
    public static String[] reverseCommand(String input, String output) {
        // areverse holds the whole stream in memory before it writes anything.
        return new String[]{"-y", "-i", input, "-vn", "-af", "areverse", output};
    }

    /**
     * An mp3 with the tempo times speed (0.5 to 2.0), pitch unchanged.
     */
    public static String[] speedCommand(Context context, String input, float speed, String output) {
        // atempo stretches time without changing the sample rate, so the pitch stays the same. A
        // float prints as e.g. "1.5".
        return new String[]{"-y", "-i", input, "-vn", "-af", "atempo=" + speed,
                "-c:a", "libmp3lame", output};
    }

    /**
     * An mp3 with the given channel count, bitrate (bits per second) and sample rate (Hz).
     */
    public static String[] compressCommand(String input, String channels, String bitrate, String sampleRate, String output) {
        // "-b:a" takes bits per second, e.g. "96000". "-ac 2" on a mono input gives two equal
        // channels.
        return new String[]{"-y", "-i", input, "-vn", "-ac", channels, "-b:a", bitrate,
                "-ar", sampleRate, "-c:a", "libmp3lame", output};
    }

    /**
     * Audio only, in the format of the output's extension (.aac, .m4a: aac; .wav: pcm; .mp3:
     * libmp3lame, each the container's default encoder).
     */
    public static String[] audioConverterCommand(String input, String output) {
        // No codec is given, so the extension picks both the container and its default encoder.
        return new String[]{"-y", "-i", input, "-vn", output};
    }

    /**
     * The video's sound only, in the format of the output's extension.
     */
    public static String[] videoToAudioCommand(String input, String output) {
        return audioConverterCommand(input, output);
    }
}
