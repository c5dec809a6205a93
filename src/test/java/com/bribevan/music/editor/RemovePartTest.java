/*
 * Drives the remove, mute and volume-boost screens end to end. Each test builds a generated mp3
 * and opens the screen with the extras it reads. It may move the range bar or the gain slider,
 * then saves through the menu and the name prompt. Last, it measures the written file's length and
 * loudness. Most tests keep the default selection, so the cut or muted span is 3-7 s of a 10 s
 * input. After a save the test must wait for the activity to finish before it checks the next
 * activity and the output file.
 */
package com.bribevan.music.editor;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.best.ringtonemaker.mp3.editor.R;
import com.bribevan.music.editor.activity.MyCreation;
import com.bribevan.music.editor.activity.RemovePart;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.AudioItem;
import unnamed.MusicEditorUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Remove Part, Mute Part and Volume Booster (issue 7), opened as FileManagerFragment opens them,
 * on a 10 s input that is loud for 5 s and silent after, so 30-70 % is 3-7 s.
 */
@RunWith(RobolectricTestRunner.class)
public class RemovePartTest {
    /**
     * Input audio for the screen. setUp writes a 10 s file here, and tests that need a steady tone
     * replace it before calling open, which puts it into the intent.
     */
    private File input;

    @Before
    public void setUp() throws Exception {
        // Runs before every test so that the output folders used by save exist before any job
        // writes into them.
        MusicEditorUtils.createAppDirectories();
        // The filter gives a 440 Hz sine at amplitude 0.5 while t < 5 and zero after that, for 10
        // s. The backslashes escape the commas inside the expression for ffmpeg's filter parser.
        input = Media.make(new File(Environment.getExternalStorageDirectory(), "song.mp3"),
                "aevalsrc=if(lt(t\\,5)\\,0.5*sin(2*PI*440*t)\\,0):d=10");
    }

    private RemovePart open(String mode) {
        // The mode value decides which job's title the screen shows and which folder the save
        // uses. The AudioItem carries the path, name and modification time of the current input,
        // so a test that replaces input must call this afterwards.
        Intent intent = new Intent();
        intent.putExtra(MusicEditorUtils.removeOrMuteKey, mode);
        intent.putExtra(MusicEditorUtils.passModelValuesKey,
                new AudioItem(input.getPath(), input.getName(), input.lastModified(), "1 KB", true));
        intent.putExtra("isFromFile", true);
        // setup() takes the activity through create, start and resume, so the views and the range
        // bar exist when the test touches them.
        return Robolectric.buildActivity(RemovePart.class, intent).setup().get();
    }

    /** Drags the range bar as a finger would, between shares of its track (outside 0..1 stops at the ends). */
    private static void drag(RemovePart activity, double fromShare, double toShare) {
        CrystalRangeSeekbar bar = activity.findViewById(R.id.rangeSeekbar1);
        // Matches the bar's thumb radius, which is its inset from each side. With no padding, a
        // share of 0.3 on a 1000 px bar at density 1 lands at x = 10 + 0.3 * 980 = 304, which the
        // bar maps back to 30 % of its maximum.
        float edge = 10 * activity.getResources().getDisplayMetrics().density;
        float track = bar.getWidth() - 2 * edge;
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down picks the thumb nearer the touch, move drags it, and up ends the gesture. All three
        // share one timestamp because the bar reads only the position.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) (edge + fromShare * track), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, (float) (edge + toShare * track), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, (float) (edge + toShare * track), y, 0));
    }

    /** Saves under the given name and waits for the job to open MyCreation; returns the output. */
    private static File save(RemovePart activity, String name, String dir, String extension) throws Exception {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Media.typeName(name);
        // The job finishes the screen when it is done, so the next started activity and the output
        // file are checked only after that.
        Media.waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyCreation.class.getName(), next.getComponent().getClassName());
        File out = new File(dir, name + extension);
        assertTrue(out.getPath(), out.exists());
        return Media.register(out);
    }

    /** The toolbar and the heading above the bar name the job. */
    private static void assertTitle(RemovePart activity, int job) {
        assertEquals(activity.getString(job), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(activity.getString(job), ((TextView) activity.findViewById(R.id.remove_text)).getText().toString());
    }

    @Test
    public void removePartCutsTheMiddleRange() throws Exception {
        RemovePart activity = open(MusicEditorUtils.removeKey);
        assertTitle(activity, R.string.remove_part);
        File out = save(activity, "middle", MusicEditorUtils.removePartDir, ".mp3");
        // Cutting 3-7 s from 10 s leaves 6 s. The loud 0-3 s come first and the silent 7-10 s
        // follow at 3-6 s, so the window from 0.2 s lasting 2.6 s is loud and the one from 3.2 s
        // is silent.
        assertEquals(6, Media.duration(out), 0.15);
        assertTrue(Media.meanVolume(out, 0.2, 2.6) > -20);
        assertTrue(Media.meanVolume(out, 3.2, 2.6) < -80);
    }

    @Test
    public void mutePartSilencesTheRangeAndKeepsTheLength() throws Exception {
        input = Media.tone(new File(Environment.getExternalStorageDirectory(), "tone.mp3"), 10);
        RemovePart activity = open(MusicEditorUtils.muteKey);
        assertTitle(activity, R.string.mute_part);
        File out = save(activity, "muted", MusicEditorUtils.mutePartDir, ".mp3");
        // Muting keeps the length. Only 3-7 s goes silent, checked in a window that starts 0.2 s
        // inside it, while the tone stays audible on both sides.
        assertEquals(10, Media.duration(out), 0.15);
        assertTrue(Media.meanVolume(out, 0.2, 2.6) > -30);
        assertTrue(Media.meanVolume(out, 3.2, 3.6) < -80);
        assertTrue(Media.meanVolume(out, 7.2, 2.6) > -30);
    }

    @Test
    public void volumeBoosterAppliesTheSliderGain() throws Exception {
        input = Media.tone(new File(Environment.getExternalStorageDirectory(), "tone.mp3"), 4);
        RemovePart activity = open("IS_BOOST");
        assertTitle(activity, R.string.volume_booster);
        ((SeekBar) activity.findViewById(R.id.seekbar)).setProgress(30);
        assertEquals("10db", ((TextView) activity.findViewById(R.id.textMax1)).getText().toString());
        File out = save(activity, "louder", MusicEditorUtils.volumeBoosterDir, ".mp3");
        assertEquals(4, Media.duration(out), 0.15);
        assertEquals(10, Media.meanVolume(out, 0, 4) - Media.meanVolume(input, 0, 4), 0.5);
    }

    @Test
    public void removeFromTheStartKeepsWhatFollows() throws Exception {
        RemovePart activity = open(MusicEditorUtils.removeKey);
        // The touch at 30 % takes the start thumb, and the move past the left end stops it at 0.
        // So 0-7 s is removed and only the silent 7-10 s remain.
        drag(activity, 0.3, -0.2);
        File out = save(activity, "head", MusicEditorUtils.removePartDir, ".mp3");
        assertEquals(3, Media.duration(out), 0.15);
        assertTrue(Media.meanVolume(out, 0, 3) < -80);
    }

    @Test
    public void removeToTheEndKeepsWhatPrecedes() throws Exception {
        RemovePart activity = open(MusicEditorUtils.removeKey);
        // The end thumb is taken at 70 % and stops at the right end, so 3-10 s is removed and the
        // loud first 3 s remain.
        drag(activity, 0.7, 1.2);
        File out = save(activity, "tail", MusicEditorUtils.removePartDir, ".mp3");
        assertEquals(3, Media.duration(out), 0.15);
        assertTrue(Media.meanVolume(out, 0.2, 2.6) > -20);
    }

    @Test
    public void aFileWithoutDurationMetadataOpens() throws Exception {
        // Made by ffmpeg alone, so the metadata retriever knows no duration for it.
        input = new File(Environment.getExternalStorageDirectory(), "bare.mp3");
        Media.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=f=440:d=2", input.getPath());
        RemovePart activity = open(MusicEditorUtils.removeKey);
        assertTitle(activity, R.string.remove_part);
        // The screen still shows the path it was given when the duration is unknown.
        assertEquals(input.getPath(), ((TextView) activity.findViewById(R.id.path)).getText().toString());
    }

    @Test
    public void removeRefusesAnEmptyRangeAndTheWholeFile() throws Exception {
        RemovePart activity = open(MusicEditorUtils.removeKey);
        // The start thumb is dragged right but cannot pass the end thumb at 70 %, so both sit at 7
        // s and the range is empty.
        drag(activity, 0.3, 1.2);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Media.typeName("same");
        assertEquals("Start Time is equal to End Time, Please Check And Correct.", ShadowToast.getTextOfLatestToast());

        // With both thumbs at 70 %, the distances are equal and the side of the touch decides. A
        // touch at 0.71 takes the end thumb to 100 %, then 0.69 takes the start thumb to 0, which
        // selects the whole file.
        drag(activity, 0.71, 1.2);
        drag(activity, 0.69, -0.2);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Media.typeName("whole");
        assertEquals("Please Choose Correct Start Time And End Time", ShadowToast.getTextOfLatestToast());
        // Both refusals leave the screen open and write no file under either name.
        assertFalse(activity.isFinishing());
        assertFalse(new File(MusicEditorUtils.removePartDir, "same.mp3").exists());
        assertFalse(new File(MusicEditorUtils.removePartDir, "whole.mp3").exists());
    }
}
