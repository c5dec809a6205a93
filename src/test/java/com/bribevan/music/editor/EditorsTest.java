/*
 * Drives each audio editor screen under Robolectric as a user would. pick builds the launch intent
 * a picked song carries, start runs the activity through setup, and save presses the save menu
 * item, types names into the dialog and polls the main looper until the activity finishes. Inputs
 * are generated with ffmpeg through Media, which registers their durations with the media shadows,
 * and outputs are checked by probed duration and mean volume. ffmpeg and ffprobe must therefore be
 * on the machine's path, and each test builds its own inputs before starting a screen.
 */
package com.bribevan.music.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.best.ringtonemaker.mp3.editor.R;
import com.bribevan.music.editor.activity.MyCreation;
import com.bribevan.music.editor.activity.ReverseAudio;
import com.bribevan.music.editor.activity.SelectAudio;
import com.bribevan.music.editor.activity.SpeedEditor;
import com.bribevan.music.editor.activity.SplitAudio;
import com.bribevan.music.editor.activity.Trim;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import unnamed.AudioItem;
import unnamed.MusicEditorUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Trim, SplitAudio, ReverseAudio and SpeedEditor, each started as the Gallery starts it, saved
 * through the name dialog and run through FFmpegWrapper with the machine's ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

    /** The intent the Gallery tab of SelectAudio builds for an editor. */
    private static Intent pick(Class<? extends Activity> editor, File file) throws Exception {
        // Duration and size are formatted by the app's own helpers, so the screen gets the same
        // strings a picked list item carries; the probed seconds are rounded to milliseconds, e.g.
        // 4.0 s gives 4000.
        AudioItem item = new AudioItem();
        item.path = file.getPath();
        item.title = "tone";
        item.duration = MusicEditorUtils.formatDuration(Math.round(Media.duration(file) * 1000));
        item.size = MusicEditorUtils.formatFileSize(file.length());
        // The extension keeps its leading dot, e.g. ".wav" from "tone.wav", which is what lets a
        // trimmed wav come out as a wav.
        item.extension = file.getName().substring(file.getName().lastIndexOf("."));
        item.isAudio = true;
        // An explicit component lets Robolectric build the named editor from this intent, with the
        // item as the extra under passModelValuesKey.
        return new Intent(Intent.ACTION_VIEW).setClassName("com.best.ringtonemaker.mp3.editor", editor.getName())
                .putExtra(MusicEditorUtils.passModelValuesKey, item).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    private static File input(String name) {
        // Inputs sit under Music on the shadow external storage.
        return new File(Environment.getExternalStorageDirectory(), "Music/" + name);
    }

    private static <T extends Activity> T start(Class<T> editor, File file) throws Exception {
        // setup runs the activity through create, start, resume and visible, so the intent extras
        // are read and views exist before the test touches them.
        return Robolectric.buildActivity(editor, pick(editor, file)).setup().get();
    }

    /**
     * Saves under name (and second, SplitAudio's second name, unless null), waits for ffmpeg and
     * checks the progress line and that MyCreation opened.
     */
    private static void save(Activity activity, String name, String second) throws Exception {
        // The save menu item shows the name dialog; for SplitAudio the second-name field is filled
        // first, on that same latest dialog, before typeName presses ok.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        if (second != null) {
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.title_sub_file)).setText(second);
        }
        Media.typeName(name);
        // After ok the latest dialog is the progress dialog, held here so its text can still be
        // read once the save is done.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls the main looper until the editor finishes, which the tests rely on as the sign
        // that ffmpeg is done; waitFor fails after a minute.
        Media.waitFor(activity::isFinishing);
        String text = ((TextView) progress.findViewById(R.id.progress)).getText().toString();
        // The progress line must read as percent, elapsed and total, e.g. "100 % (00:01/00:02)".
        assertTrue(text, text.matches("\\d+ % \\(\\d\\d:\\d\\d/\\d\\d:\\d\\d\\)"));
        assertEquals(MyCreation.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trimKeepsThirtyToSeventyPercent() throws Exception {
        // 2 s tone then 2 s silence: 30-70 % is 1.2-2.8 s, tone for 0.8 s then silence.
        Trim trim = start(Trim.class, Media.make(input("tone.mp3"), "sine=f=440:d=2,apad=pad_dur=2"));
        // The labels show the thumb positions cut to whole seconds: 1.2 s reads 00:01 and 2.8 s
        // reads 00:02.
        assertEquals("00:01", ((TextView) trim.findViewById(R.id.textMin1)).getText().toString());
        assertEquals("00:02", ((TextView) trim.findViewById(R.id.textMax1)).getText().toString());
        save(trim, "cut", null);
        File out = new File(MusicEditorUtils.trimDir, "cut.mp3");
        // 2.8 - 1.2 = 1.6 s. In the output the tone runs from 0 to 0.8 s, so the loud window 0–0.6
        // s and the silent window 1.0–1.5 s both stay clear of that edge.
        assertEquals(1.6, Media.duration(out), 0.05);
        // Silence measures far below -60 dB (an "-inf" reading becomes -200), while the tone stays
        // well above -30 dB.
        assertTrue(Media.meanVolume(out, 0, 0.6) > -30);
        assertTrue(Media.meanVolume(out, 1.0, 0.5) < -60);
    }

    @Test
    public void trimFollowsDraggedThumbs() throws Exception {
        // A wav keeps exact lengths, and the output keeps the input's extension.
        Trim trim = start(Trim.class, Media.tone(input("tone.wav"), 4));
        // Each touch is a tap, a down and an up at one x, not a drag.
        View bar = trim.findViewById(R.id.rangeSeekbar1);
        // The left edge takes the start thumb to 0; the middle is nearer the end thumb (70 %).
        touch(bar, 0);
        touch(bar, bar.getWidth() / 2f);
        assertEquals("00:00", ((TextView) trim.findViewById(R.id.textMin1)).getText().toString());
        assertEquals("00:02", ((TextView) trim.findViewById(R.id.textMax1)).getText().toString());
        save(trim, "start", null);
        // The tap at the middle took the end thumb to half of 4 s, so the wav holds exactly 0–2 s;
        // wav allows a 1 ms tolerance where mp3 outputs get 50 ms.
        assertEquals(2.0, Media.duration(new File(MusicEditorUtils.trimDir, "start.wav")), 0.001);
    }

    /** Both thumbs at the ends trim the whole file; a split at the very end saves nothing. */
    @Test
    public void trimOfTheWholeFileAndSplitAtItsEnd() throws Exception {
        Trim trim = start(Trim.class, Media.tone(input("tone.wav"), 4));
        View bar = trim.findViewById(R.id.rangeSeekbar1);
        touch(bar, 0);
        // A tap at the full width takes the end thumb to 100 %.
        touch(bar, bar.getWidth());
        assertEquals("00:04", ((TextView) trim.findViewById(R.id.textMax1)).getText().toString());
        save(trim, "whole", null);
        assertEquals(4.0, Media.duration(new File(MusicEditorUtils.trimDir, "whole.wav")), 0.001);

        SplitAudio split = start(SplitAudio.class, Media.tone(input("tone.mp3"), 4));
        SeekBar seek = split.findViewById(R.id.splitseekbar);
        // At the maximum the split point is the file's end, so the second part would be empty.
        seek.setProgress(seek.getMax());
        Dialog before = ShadowDialog.getLatestDialog();
        split.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // The save press must show no new dialog: the latest dialog is still the one from before
        // it.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    private static void touch(View view, float x) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one time and point, halfway down the view, so the view sees a tap
            // at x with no modifier keys.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
        }
    }

    @Test
    public void splitMakesStartToSplitAndSplitToEnd() throws Exception {
        SplitAudio split = start(SplitAudio.class, Media.tone(input("tone.mp3"), 4));
        SeekBar bar = split.findViewById(R.id.splitseekbar);
        // The split seekbar starts in the middle.
        assertEquals(bar.getMax() / 2, bar.getProgress());
        // The asserted lengths treat progress as milliseconds: 1000 splits the 4 s tone into 1 s
        // and 3 s.
        bar.setProgress(1000);
        save(split, "first", "second");
        assertEquals(1.0, Media.duration(new File(MusicEditorUtils.splitAudioDir, "first.mp3")), 0.05);
        assertEquals(3.0, Media.duration(new File(MusicEditorUtils.splitAudioDir, "second.mp3")), 0.05);
    }

    @Test
    public void reverseTurnsToneThenSilenceAround() throws Exception {
        // 1 s of tone then 1 s of silence; reversed, the silence comes first.
        ReverseAudio reverse = start(ReverseAudio.class, Media.make(input("tone.mp3"), "sine=f=440:d=1,apad=pad_dur=1"));
        save(reverse, "back", null);
        File out = new File(MusicEditorUtils.reverseDir, "back.mp3");
        assertEquals(2.0, Media.duration(out), 0.05);
        // The silent window 0–0.8 s and the loud window 1.2–2.0 s keep 0.2 s away from the 1 s
        // edge.
        assertTrue(Media.meanVolume(out, 0, 0.8) < -60);
        assertTrue(Media.meanVolume(out, 1.2, 0.8) > -30);
    }

    @Test
    public void speedDividesTheLength() throws Exception {
        SpeedEditor speed = start(SpeedEditor.class, Media.tone(input("tone.mp3"), 4));
        ((SeekBar) speed.findViewById(R.id.speedseekbar)).setProgress(15);
        // Progress 15 must read 2.0x, and a 4 s tone at twice the speed lasts 2 s.
        assertEquals("2.0x", ((TextView) speed.findViewById(R.id.speedofmusic)).getText().toString());
        save(speed, "fast", null);
        assertEquals(2.0, Media.duration(new File(MusicEditorUtils.speedEditorDir, "fast.mp3")), 0.05);
    }

    /** Player sheet, addsong, song and an empty name, on each screen: no ffmpeg runs. */
    @Test
    public void sharedPartsOfEachScreen() throws Exception {
        File tone = Media.tone(input("tone.mp3"), 4);
        // Each row holds the screen, the key it hands on to SelectAudio, its output directory,
        // whose last name is also the action bar title, and the total time its player sheet shows.
        // Trim's sheet shows 00:01 where the others show the full 00:04.
        Object[][] screens = {
                {Trim.class, MusicEditorUtils.trimAudioKey, MusicEditorUtils.trimDir, "00:01"},
                {SplitAudio.class, MusicEditorUtils.splitAudioKey, MusicEditorUtils.splitAudioDir, "00:04"},
                {ReverseAudio.class, MusicEditorUtils.reverseAudioKey, MusicEditorUtils.reverseDir, "00:04"},
                {SpeedEditor.class, MusicEditorUtils.speedEditorKey, MusicEditorUtils.speedEditorDir, "00:04"}};
        for (Object[] screen : screens) {
            // The row holds the class as Object, so the cast back to an activity class is
            // unchecked.
            @SuppressWarnings("unchecked")
            Activity editor = start((Class<? extends Activity>) screen[0], tone);
            assertEquals(new File((String) screen[2]).getName(), ((AppCompatActivity) editor).getSupportActionBar().getTitle());
            editor.findViewById(R.id.play).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet.isShowing());
            assertEquals("tone", ((TextView) sheet.findViewById(R.id.name)).getText().toString());
            assertEquals(screen[3], ((TextView) sheet.findViewById(R.id.total_time)).getText().toString());
            // Dismissed so the next latest dialog is the save dialog.
            sheet.dismiss();

            editor.findViewById(R.id.addsong).performClick();
            // addsong opens SelectAudio carrying this screen's key, and song opens MyCreation.
            Intent select = shadowOf(editor).getNextStartedActivity();
            assertEquals(SelectAudio.class.getName(), select.getComponent().getClassName());
            assertEquals(screen[1], select.getStringExtra(MusicEditorUtils.passValueKey));
            editor.findViewById(R.id.song).performClick();
            assertEquals(MyCreation.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

            // Counting files before and after shows that an empty name writes nothing into the
            // output directory.
            int before = count((String) screen[2]);
            editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
            Dialog names = ShadowDialog.getLatestDialog();
            // An empty name must keep the name dialog open and show the toast instead of starting
            // a save.
            Media.typeName("");
            assertTrue(names.isShowing());
            assertEquals("Please Enter Valid File Name.", ShadowToast.getTextOfLatestToast());
            assertEquals(before, count((String) screen[2]));
        }
    }

    /** A song the player cannot open: the sheet says so and shows play, and a tap on play tries again. */
    @Test
    public void reversePlayerReportsASongItCannotOpen() throws Exception {
        File tone = Media.tone(input("tone.mp3"), 4);
        // The MediaPlayer shadow throws this IOException when the tone's path is set as its data
        // source, so the player cannot open the song.
        ShadowMediaPlayer.addException(DataSource.toDataSource(tone.getPath()), new IOException("unreadable"));
        ReverseAudio reverse = start(ReverseAudio.class, tone);
        reverse.findViewById(R.id.play).performClick();
        ImageView button = ShadowDialog.getLatestDialog().findViewById(R.id.button);
        assertEquals("Oops..!! Something Went Wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.play_new, shadowOf(button.getDrawable()).getCreatedFromResId());
        // Tapping play again retries: one more toast appears, and the icon stays on play.
        int shown = ShadowToast.shownToastCount();
        button.performClick();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(R.drawable.play_new, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    /** Split and Speed open without a song; Split, Reverse and Speed open a file whose metadata has no duration. */
    @Test
    public void screensOpenWithoutSongOrDuration() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(SplitAudio.class, SpeedEditor.class)) {
            Intent empty = new Intent(Intent.ACTION_VIEW).setClassName("com.best.ringtonemaker.mp3.editor", screen.getName());
            Activity editor = Robolectric.buildActivity(screen, empty).setup().get();
            // Without the item extra both screens still open, with an empty path text.
            assertEquals("", ((TextView) editor.findViewById(R.id.path)).getText().toString());
        }
        // Made by ffmpeg alone, so the metadata retriever knows no duration for it.
        File bare = input("bare.mp3");
        // ffmpeg runs directly rather than through Media.make, so nothing is registered with the
        // shadows and the retriever finds no duration.
        bare.getParentFile().mkdirs();
        Media.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=f=440:d=2", bare.getPath());
        for (Class<? extends Activity> screen : Arrays.asList(SplitAudio.class, ReverseAudio.class, SpeedEditor.class)) {
            Activity editor = start(screen, bare);
            assertEquals(bare.getPath(), ((TextView) editor.findViewById(R.id.path)).getText().toString());
        }
    }

    private static int count(String dir) {
        String[] files = new File(dir).list();
        // list gives null while the directory does not exist yet, which counts as zero files.
        return files == null ? 0 : files.length;
    }
}
