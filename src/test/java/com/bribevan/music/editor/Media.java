package com.bribevan.music.editor;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.best.ringtonemaker.mp3.editor.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: makes media with the machine's ffmpeg, tells Robolectric's media shadows about it
 * the way a device would know it and indexes it in a stand-in of its media database, measures outputs
 * with ffprobe, and drives the shared name dialog.
 */
public final class Media {
    private Media() {
    }

    /** Runs a command and returns what it printed; fails the test on a non-zero exit. */
    public static String run(String... command) throws Exception {
        // stderr is merged because ffmpeg writes its log, including volumedetect, there. stdin
        // comes from /dev/null so ffmpeg never waits on console input.
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
        StringBuilder out = new StringBuilder();
        // The output is read fully before waitFor; otherwise a full pipe could block the process.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                out.append(line).append('\n');
            }
        }
        // On failure, the message shows the command and everything it printed.
        assertTrue(Arrays.toString(command) + "\n" + out, process.waitFor() == 0);
        return out.toString();
    }

    /** Makes a file with ffmpeg from lavfi sources (e.g. "sine=f=440:d=3") and registers it. */
    public static File make(File file, String... sources) throws Exception {
        file.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        for (String source : sources) {
            command.addAll(Arrays.asList("-f", "lavfi", "-i", source));
        }
        // With several sources, -shortest ends the output at the shortest one.
        command.addAll(Arrays.asList("-shortest", file.getPath()));
        run(command.toArray(new String[0]));
        // Registered so that the shadow player and retriever report the duration.
        return register(file);
    }

    /** A tone of the given length in seconds. */
    public static File tone(File file, double seconds) throws Exception {
        return make(file, "sine=f=440:d=" + seconds);
    }

    /** Tells MediaPlayer and MediaMetadataRetriever the file's duration, as a device would know. */
    public static File register(File file) throws Exception {
        // Seconds to milliseconds, e.g. 4.0 becomes 4000.
        int millis = (int) Math.round(duration(file) * 1000);
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(millis, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(millis));
        return file;
    }

    /** One ffprobe value of the first audio stream or the format, e.g. "format=duration". */
    public static String probe(File file, String entry) throws Exception {
        // Entries starting with "format" read the container. Others read the first audio stream.
        String section = entry.startsWith("format") ? "" : "a:0";
        List<String> command = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
        if (!section.isEmpty()) {
            command.addAll(Arrays.asList("-select_streams", section));
        }
        // nw=1:nk=1 prints the bare value without section wrappers or key.
        command.addAll(Arrays.asList("-show_entries", entry, "-of", "default=nw=1:nk=1", file.getPath()));
        return run(command.toArray(new String[0])).trim();
    }

    public static double duration(File file) throws Exception {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    /** Mean volume in dB from ffmpeg's volumedetect, over [start, start + length) seconds. */
    public static double meanVolume(File file, double start, double length) throws Exception {
        String out = run("ffmpeg", "-v", "info", "-ss", String.valueOf(start), "-t", String.valueOf(length),
                "-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-");
        // The greedy prefix takes the last mean_volume line. With no match the whole output is
        // left, and parseDouble fails.
        String value = out.replaceAll("(?s).*mean_volume: (-?[0-9.]+|-inf) dB.*", "$1");
        // volumedetect reports -inf for pure digital silence. It becomes -200 so that comparisons
        // still work.
        return value.equals("-inf") ? -200 : Double.parseDouble(value);
    }

    /** Runs the main looper until the condition holds, for at most a minute. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        // The deadline is one minute. Each round sleeps 20 ms and then runs the main-looper tasks
        // that background work posted.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Types a name into the latest name dialog (music_custum_name_dialog) and presses its ok. */
    public static void typeName(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.title)).setText(name);
        dialog.findViewById(R.id.ok).performClick();
        // Runs what the ok click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Indexes files in the media database as the media scanner would: titled by name without extension. */
    public static void index(File... files) throws Exception {
        for (File file : files) {
            String name = file.getName();
            // The name must contain a dot. lastModified is in milliseconds, and date_modified is
            // kept in seconds.
            index(file, name.substring(0, name.lastIndexOf('.')), file.lastModified() / 1000);
        }
    }

    /** Indexes a file with the title and date (seconds) given, .mp4 as a video; sets up the database if not yet. */
    public static File index(File file, String title, long date) throws Exception {
        Uri uri = file.getName().endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The provider is installed once under "media". Later calls add rows to the same database.
        if (!(ShadowContentResolver.getProvider(uri) instanceof Db)) {
            Robolectric.setupContentProvider(Db.class, "media");
        }
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("title", title);
        row.put("_display_name", file.getName());
        row.put("duration", Math.round(duration(file) * 1000));
        row.put("_size", file.length());
        row.put("date_modified", date);
        // datetaken is in milliseconds, while date_modified stays in seconds.
        row.put("datetaken", date * 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, row);
        return file;
    }

    /**
     * Stand-in of the device's media database (authority "media"): audio and video tables in SQLite
     * with the columns the app asks for, answering its selections and sort orders.
     */
    public static class Db extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) gives an in-memory database that lives only as long as this provider.
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"audio", "video"}) {
                // Every row inserted here gets album_id 1 and is_music 1 unless those values are
                // given.
                db.execSQL("create table " + table + " (_id integer primary key, _data text, title text, _display_name text,"
                        + " duration integer, _size integer, album_id integer default 1, is_music integer default 1,"
                        + " date_modified integer, datetaken integer)");
            }
            return true;
        }

        private static String table(Uri uri) {
            // Any path containing /video/ goes to the video table; every other path goes to audio.
            return uri.getPath().contains("/video/") ? "video" : "audio";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the uri; it is -1 if the insert failed.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
        }

        /**
         * Type, delete and update are not supported: they do nothing and return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
