/*
 * Drives the Audio Converter, Video to Audio and Compress Audio editors under Robolectric with
 * real media files and checks the files they save. Inputs are written under the storage Music
 * folder, and most are indexed so the editors can read their title and duration. Each editor is
 * opened with the intent a picker tab would send: pickFromGallery taps the Gallery tab's first
 * row, and fromFileManager builds the FileManager tab's intent by hand. save then waits for the
 * editor to finish, and ffprobe helpers check the output's codec, channels, rate, bitrate,
 * duration and loudness.
 */
package com.bribevan.music.editor;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.best.ringtonemaker.mp3.editor.R;
import com.bribevan.music.editor.activity.AudioConverter;
import com.bribevan.music.editor.activity.CompressAudio;
import com.bribevan.music.editor.activity.MyCreation;
import com.bribevan.music.editor.activity.SelectAudio;
import com.bribevan.music.editor.fragment.GalleryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import unnamed.AudioItem;
import unnamed.FFmpegWrapper;
import unnamed.MusicEditorUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 5: Audio Converter, Video to Audio and Compress Audio, opened as the picker's tabs open
 * them, make files of the chosen format, channels, sample rate and bitrate.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
    /**
     * Shared input folder; the viewer intent in videoToAudioKeepsTheSoundOnly expects its URI path
     * to end in "/Music/clip.mp4".
     */
    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");

    /** FileProvider caches its roots statically; each test has a storage folder of its own. */
    @Before
    @After
    public void forgetFileProviderRoots() {
        // Resetting both before and after keeps a root cached for an earlier test's storage folder
        // from being used to build this test's content URIs.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Opens SelectAudio in the mode and taps the Gallery tab's first row; returns what it started. */
    private static Intent pickFromGallery(String mode) throws Exception {
        // The mode string under passValueKey decides which editor the tapped row starts; setup()
        // runs the activity through create, start and resume.
        SelectAudio select = Robolectric.buildActivity(SelectAudio.class,
                new Intent().putExtra(MusicEditorUtils.passValueKey, mode)).setup().get();
        // Fragment 0 is the Gallery tab.
        GalleryFragment gallery = (GalleryFragment) select.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = gallery.rootView.findViewById(R.id.recycler_view);
        // The gallery fills its list off the main thread, so the tap waits until at least one row
        // exists.
        Media.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // The intent is returned instead of an editor, so each test builds the editor from exactly
        // the extras the picker put in.
        return shadowOf(select).getNextStartedActivity();
    }

    /** The intent the FileManager tab builds for an editor when a file is tapped. */
    private static Intent fromFileManager(Class<?> editor, File file) {
        // No duration is set, so the editor must find the duration itself; "1 KB" and isAudio true
        // stand for what the tab would fill in.
        return new Intent(RuntimeEnvironment.getApplication(), editor).putExtra(MusicEditorUtils.passModelValuesKey,
                new AudioItem(file.getPath(), file.getName(), file.lastModified(), "1 KB", true)).putExtra("isFromFile", true);
    }

    /**
     * Texts come back in the order of the ids, so expected lists are written in that order.
     */
    private static List<String> texts(Activity activity, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) activity.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Saves under the name and waits until the screen hands over to MyCreation. */
    private static void save(Activity activity, String name) throws Exception {
        // Opens the name dialog that Media.typeName then fills.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Media.typeName(name);
        // The encode runs in the background; the editor finishing is the sign that it is done, and
        // MyCreation must be what it opened next.
        Media.waitFor(activity::isFinishing);
        assertEquals(MyCreation.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void convertsAudioToTheChosenFormat() throws Exception {
        // A 2 second input, so the screen shows "song" without its extension and "00:02".
        File in = Media.tone(new File(music, "song.mp3"), 2);
        Media.index(in);
        AudioConverter activity = Robolectric.buildActivity(AudioConverter.class,
                pickFromGallery(MusicEditorUtils.audioConverterKey)).setup().get();
        assertEquals(Arrays.asList("song", "00:02", in.getPath()), texts(activity, R.id.title, R.id.duration, R.id.path));
        assertEquals(MusicEditorUtils.audioConverterTitle, activity.getSupportActionBar().getTitle());
        // For this mode aac is preselected and the mp3 option is hidden.
        assertTrue(((RadioButton) activity.findViewById(R.id.aac)).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.mp3).getVisibility());

        activity.findViewById(R.id.play).performClick();
        // Runs the posted work so the player is prepared and started before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(in.getPath()), shadowOf(player).getDataSource());
        // Closes the dialog that play opened before the save starts.
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.wav).performClick();
        save(activity, "song wav");
        // The output is named from the typed text plus the chosen format's extension; .wav gets
        // pcm_s16le as the WAV container's default encoder.
        File out = new File(MusicEditorUtils.audioConverterDir, "song wav.wav");
        assertEquals("pcm_s16le", Media.probe(out, "stream=codec_name"));
        // Converting does not cut, so the two durations agree within 0.1 s.
        assertEquals(Media.duration(in), Media.duration(out), 0.1);
    }

    @Test
    public void videoToAudioKeepsTheSoundOnly() throws Exception {
        // 2 seconds of test-pattern video with a 440 Hz tone as its sound.
        File in = Media.make(new File(music, "clip.mp4"), "testsrc=d=2:s=160x120", "sine=f=440:d=2");
        Media.index(in);
        AudioConverter activity = Robolectric.buildActivity(AudioConverter.class,
                pickFromGallery(MusicEditorUtils.videoConverterKey)).setup().get();
        // A video keeps its extension in the title, unlike "song" above.
        assertEquals(Arrays.asList("clip.mp4", "00:02"), texts(activity, R.id.title, R.id.duration));
        assertEquals(MusicEditorUtils.videoToAudioTitle, activity.getSupportActionBar().getTitle());
        assertTrue(((RadioButton) activity.findViewById(R.id.mp3)).isChecked());

        activity.findViewById(R.id.play).performClick();
        // A video is not played in the app: play sends ACTION_VIEW with a content URI from the
        // app's FileProvider and a read grant.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList(Intent.ACTION_VIEW, "video/mp4", "content", "com.best.ringtonemaker.mp3.editor.provider"),
                Arrays.asList(viewer.getAction(), viewer.getType(), viewer.getData().getScheme(), viewer.getData().getAuthority()));
        assertTrue(viewer.getData().getPath().endsWith("/Music/clip.mp4"));
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        save(activity, "clip");
        File out = new File(MusicEditorUtils.videoConverterDir, "clip.mp3");
        // Exactly one line, "audio", means the video stream was dropped.
        assertEquals("audio", Media.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", out.getPath()).trim());
        assertEquals("mp3", Media.probe(out, "stream=codec_name"));
        assertEquals(2.0, Media.duration(out), 0.1);
        // A mean level above -30 dB between 0.2 s and 1.5 s shows the tone was kept and not
        // replaced by silence.
        assertTrue(Media.meanVolume(out, 0.2, 1.5) > -30);
    }

    @Test
    public void compressesWithTheChosenChannelsRateAndBitrate() throws Exception {
        File in = Media.tone(new File(music, "long.m4a"), 3);
        Media.index(in);
        CompressAudio activity = Robolectric.buildActivity(CompressAudio.class, fromFileManager(CompressAudio.class, in)).setup().get();
        assertEquals(Arrays.asList("long", "00:03", in.getPath()), texts(activity, R.id.title, R.id.duration, R.id.path));
        assertEquals(MusicEditorUtils.compressAudioTitle, activity.getSupportActionBar().getTitle());

        ((Spinner) activity.findViewById(R.id.bitrate)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.samplerate)).setSelection(2);
        // Spinner positions 1 and 2 are expected to give 96000 bps and 22050 Hz; idling lets the
        // stereo button's listener run before saving.
        activity.findViewById(R.id.strereo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save(activity, "small");
        File out = new File(MusicEditorUtils.compressDir, "small.mp3");
        // The saved file matches compressCommand's -c:a libmp3lame, -ac 2, -ar 22050 and -b:a
        // 96000.
        assertEquals(Arrays.asList("mp3", "2", "22050", "96000"), Arrays.asList(Media.probe(out, "stream=codec_name"),
                Media.probe(out, "stream=channels"), Media.probe(out, "stream=sample_rate"), Media.probe(out, "stream=bit_rate")));
    }

    @Test
    public void opensAFileWithoutDurationMetadata() throws Exception {
        File in = new File(music, "noduration.mp3");
        in.getParentFile().mkdirs();
        // Made by ffmpeg and never indexed, so the editors have no stored duration for this 1
        // second file.
        Media.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=d=1", in.getPath());
        for (Class<? extends Activity> editor : Arrays.asList(AudioConverter.class, CompressAudio.class)) {
            Activity activity = Robolectric.buildActivity(editor, fromFileManager(editor, in)).setup().get();
            // Without an indexed duration both editors show "00:00" and still open.
            assertEquals(Arrays.asList("00:00", in.getPath()), texts(activity, R.id.duration, R.id.path));
        }
    }

    @Test
    public void anEmptyNameMakesNoFile() throws Exception {
        // Not indexed; only the name check is tested here.
        File in = Media.tone(new File(music, "song.mp3"), 1);
        for (Class<? extends Activity> editor : Arrays.asList(AudioConverter.class, CompressAudio.class)) {
            Activity activity = Robolectric.buildActivity(editor, fromFileManager(editor, in)).setup().get();
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
            // An empty name must show the toast, keep the dialog open, start no ffmpeg run and
            // leave the editor open.
            Media.typeName("");
            assertEquals("Please Enter Valid File Name.", ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(FFmpegWrapper.getInstance(activity).isRunning());
            assertFalse(activity.isFinishing());
        }
        for (String dir : Arrays.asList(MusicEditorUtils.audioConverterDir, MusicEditorUtils.compressDir)) {
            // list() returns null when the folder was never made, which also counts as no
            // leftover.
            String[] files = new File(dir).list();
            // No dot-prefixed file may be left behind in either output folder by the refused
            // saves.
            assertTrue(dir, files == null || Arrays.stream(files).noneMatch(name -> name.startsWith(".")));
        }
    }
}
