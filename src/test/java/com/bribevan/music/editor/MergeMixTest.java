/*
 * Drives the merge and mix editors end to end under Robolectric. pick() opens SelectAudio in a
 * mode, taps Gallery rows and presses Next, and open() builds the editor from the intent
 * SelectAudio started. Each test first writes its own inputs under the Music folder and indexes
 * them, so that Gallery rows 0, 1 and 2 show a, b and c. The tests then work the editor's list and
 * buttons, save through the options menu with a typed name, and check the written file's duration
 * and loudness with the Media helpers. After each gesture or click, the main looper is idled so
 * that posted work settles before anything is asserted.
 */
package com.bribevan.music.editor;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.best.ringtonemaker.mp3.editor.R;
import com.bribevan.music.editor.activity.MergeAudio;
import com.bribevan.music.editor.activity.MixAudio;
import com.bribevan.music.editor.activity.MyCreation;
import com.bribevan.music.editor.activity.SelectAudio;
import com.bribevan.music.editor.fragment.GalleryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.MusicEditorUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 6: Merge Audio and Mix Audio, opened from SelectAudio with picks of its Gallery tab, join
 * or mix their inputs into an mp3.
 */
@RunWith(RobolectricTestRunner.class)
public class MergeMixTest {
    /**
     * Folder on external storage where every test writes its inputs; the Gallery lists what is
     * indexed from here.
     */
    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");

    /** Opens SelectAudio with the intent, taps the Gallery rows in turn, then Next. */
    private static SelectAudio pick(Intent intent, int... rows) throws Exception {
        // setup() takes the activity through create, start and resume, so the fragment manager
        // already holds the Gallery at index 0, which the cast depends on.
        SelectAudio select = Robolectric.buildActivity(SelectAudio.class, intent).setup().get();
        GalleryFragment gallery = (GalleryFragment) select.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = gallery.rootView.findViewById(R.id.recycler_view);
        // Rows appear only after the Gallery's load finishes, and getChildAt would return null
        // before then.
        Media.waitFor(() -> list.getChildCount() > 0);
        // Rows are tapped in the order given, which becomes the pick order; the numbers are child
        // indices, so those rows must be on screen.
        for (int row : rows) {
            list.getChildAt(row).performClick();
        }
        // Next either starts the mode's editor or, for an append request, sets a result; callers
        // read whichever they need from the returned activity's shadow.
        select.findViewById(R.id.next_layout).performClick();
        return select;
    }

    /** The editor that SelectAudio in the mode opens with the Gallery's first two rows. */
    private static <T extends Activity> T open(Class<T> editor, String mode) throws Exception {
        // Rows 0 and 1 give the editor two inputs. That is the least merge accepts and the most
        // mix takes.
        SelectAudio select = pick(new Intent().putExtra(MusicEditorUtils.passValueKey, mode), 0, 1);
        // The started intent carries the picks, so building the editor from it repeats the real
        // hand-off; if Next started nothing, this intent is null.
        return Robolectric.buildActivity(editor, shadowOf(select).getNextStartedActivity()).setup().get();
    }

    /** A finger put down at (x, y) on the list, moved by (dx, dy) in ten steps, and lifted. */
    private static void touch(RecyclerView list, float x, float y, float dx, float dy) {
        // Idling first lets pending layout settle, so the coordinates callers read from rows match
        // what the list hit-tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long start = SystemClock.uptimeMillis();
        // Every event shares one downTime, as a single gesture must. The moves are 20 ms apart,
        // making a 200 ms drag that ends with UP at 220 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Step i puts the finger at i/10 of the offset. For dy = 125 px, the finger sits 12.5,
            // 25, … 125 px below the start.
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + 20 * i, MotionEvent.ACTION_MOVE,
                    x + dx * i / 10, y + dy * i / 10, 0));
            // Advancing the clock between moves lets handlers posted during the drag run before
            // the next event arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // A full second lets swipe-away and settle animations finish, so the adapter reflects the
        // gesture before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Drags a row down by its handle past the next one. (Not up past the top: a finger above the
     * list makes ItemTouchHelper scroll on every frame, and Robolectric's frames never end then.)
     */
    private static void dragDown(RecyclerView list, int row) {
        View view = list.getChildAt(row);
        View handle = view.findViewById(R.id.drag);
        // The finger starts at the handle's horizontal centre and the row's vertical centre, then
        // moves straight down by 1.25 row heights. For 200 px rows that is 250 px, enough to cross
        // the next row's middle and cause one swap.
        touch(list, handle.getLeft() + handle.getWidth() / 2f, view.getTop() + view.getHeight() / 2f, 0, view.getHeight() * 1.25f);
    }

    private static void save(Activity activity, String name) throws Exception {
        // The menu callback is called directly, which brings up the name prompt that
        // Media.typeName answers.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Media.typeName(name);
        // The tests read the output file only after this wait returns. The editor then has to have
        // started MyCreation.
        Media.waitFor(activity::isFinishing);
        assertEquals(MyCreation.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static List<String> names(RecyclerView list) {
        // Idling applies pending adapter changes first, so the names match the current data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Looking rows up by adapter position rather than child index keeps the list order
            // even when views sit out of order after a drag.
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    @Test
    public void mergesInListOrder() throws Exception {
        File loud = Media.tone(new File(music, "a.mp3"), 1);
        // This input is a 2 s 880 Hz sine at 5 % volume, so its stretch of the merged output can
        // be told apart by level.
        File quiet = Media.make(new File(music, "b.m4a"), "sine=f=880:d=2,volume=0.05");
        File last = Media.tone(new File(music, "c.mp3"), 1.5);
        Media.index(loud, quiet, last);
        MergeAudio merge = open(MergeAudio.class, "MERGE_AUDIO");
        RecyclerView list = merge.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("a", "b"), names(list));

        // The first row's play button toggles a preview, and a second click on the same button
        // must stop that player.
        View play = list.getChildAt(0).findViewById(R.id.play);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(merge.mediaPlayer.isPlaying());
        // The data source shows the player was given row 0's file path.
        assertEquals(DataSource.toDataSource(loud.getPath()), shadowOf(merge.mediaPlayer).getDataSource());
        play.performClick();
        assertFalse(merge.mediaPlayer.isPlaying());

        // Dragging row 0 below row 1 turns a, b into b, a before c is appended.
        dragDown(list, 0);
        merge.findViewById(R.id.addsong).performClick();
        // Add song starts SelectAudio for a result. Its request intent is reused for the picker,
        // so the picker runs in the same append mode.
        ShadowActivity.IntentForResult request = shadowOf(merge).getNextStartedActivityForResult();
        SelectAudio append = pick(request.intent, 2);
        // Handing the picker's result code and intent back to the editor stands for
        // onActivityResult, and the returned item goes after the existing ones.
        shadowOf(merge).receiveResult(request.intent, shadowOf(append).getResultCode(), shadowOf(append).getResultIntent());
        assertEquals(Arrays.asList("b", "a", "c"), names(list));

        save(merge, "joined");
        File out = new File(MusicEditorUtils.mergeDir, "joined.mp3");
        // The output is b, a and c end to end, so its length is the sum of the three inputs: 2 + 1
        // + 1.5 = 4.5 s for their nominal lengths, within 0.1 s.
        assertEquals(Media.duration(quiet) + Media.duration(loud) + Media.duration(last), Media.duration(out), 0.1);
        // The window starting at 0.2 s lies in the quiet first 2 s of b, while the one starting at
        // 2.2 s lies after it, in a and c.
        assertTrue(Media.meanVolume(out, 0.2, 1.6) < -40);
        assertTrue(Media.meanVolume(out, 2.2, 2.1) > -30);
    }

    @Test
    public void mergeRefusesOneItem() throws Exception {
        Media.index(Media.tone(new File(music, "a.mp3"), 1), Media.tone(new File(music, "b.mp3"), 1));
        MergeAudio merge = open(MergeAudio.class, "MERGE_AUDIO");
        RecyclerView list = merge.findViewById(R.id.recycler_view);
        View row = list.getChildAt(1);
        // A drag starting a quarter of the way in and moving 70 % of the row width to the right
        // swipes row b away, leaving one item.
        touch(list, row.getWidth() / 4f, row.getTop() + row.getHeight() / 2f, row.getWidth() * 0.7f, 0);
        assertEquals(Arrays.asList("a"), names(list));

        // With a single item, save must refuse with a toast and show no name dialog.
        merge.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals("Please Select Minimum Two Audio Files.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void removingARowAboveThePlayingOneThenLeavingStopsThePreview() throws Exception {
        Media.index(Media.tone(new File(music, "a.mp3"), 1), Media.tone(new File(music, "b.mp3"), 5));
        SelectAudio select = pick(new Intent().putExtra(MusicEditorUtils.passValueKey, "MERGE_AUDIO"), 0, 1);
        ActivityController<MergeAudio> controller = Robolectric.buildActivity(MergeAudio.class,
                shadowOf(select).getNextStartedActivity()).setup();
        MergeAudio merge = controller.get();
        RecyclerView list = merge.findViewById(R.id.recycler_view);
        // Row 1 plays b, which lasts 5 s and so outlasts the roughly 1.3 s of idling in the swipe
        // below.
        list.getChildAt(1).findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        touch(list, row.getWidth() / 4f, row.getTop() + row.getHeight() / 2f, row.getWidth() * 0.7f, 0);
        assertEquals(Arrays.asList("b"), names(list));
        // Removing the row above moves the playing row from position 1 to 0, but its preview must
        // keep going.
        assertTrue(merge.mediaPlayer.isPlaying());

        // Pausing the activity must still stop the preview, even though the playing row changed
        // position.
        controller.pause();
        assertFalse(merge.mediaPlayer.isPlaying());
    }

    /** Fails unless the timer is cancelled: a cancelled Timer refuses new tasks. */
    private static void assertCancelled(Timer timer) {
        try {
            // Timer.schedule throws IllegalStateException once cancel() has run, while a live
            // timer simply runs this empty task.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            // Reaching this line means schedule accepted the task, so the timer was never
            // cancelled.
            fail("the preview's timer still runs");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void mixPreviewStopsItsTimerWhenTheShorterEnds() throws Exception {
        Media.index(Media.tone(new File(music, "a.mp3"), 1), Media.tone(new File(music, "b.mp3"), 3));
        MixAudio mix = open(MixAudio.class, MusicEditorUtils.mixAudioKey);
        // Play starts the previews of the 1 s and the 3 s input together.
        mix.findViewById(R.id.play).performClick();
        // After 2 s of clock the shorter input has ended. By then the editor must have closed its
        // progress dialog, set firstPlayer to null and cancelled progressTimer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ReflectionHelpers.getField(mix, "firstPlayer"));
        assertCancelled(ReflectionHelpers.getField(mix, "progressTimer"));
    }

    @Test
    public void mixOpensATrackWithoutDurationAndRetriesATrackThatCannotBeOpened() throws Exception {
        File unreadable = Media.tone(new File(music, "a.mp3"), 1);
        File noDuration = new File(music, "b.mp3");
        // b.mp3 is written straight by ffmpeg from a 3 s sine, yet the editor's label for it must
        // still read 00:03.
        Media.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=d=3", noDuration.getPath());
        Media.index(unreadable, noDuration);
        MixAudio mix = open(MixAudio.class, MusicEditorUtils.mixAudioKey);
        assertEquals("00:03", ((TextView) mix.findViewById(R.id.duration2)).getText().toString());

        // a device's player rejects start() before prepare(); Robolectric's asserts it
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // Opening a.mp3 now throws IOException, so play cannot start that player. The dialog's
        // button is then pressed, and both player fields must end up null. Under ASSERT, any
        // start() on an unprepared player would throw before these checks were reached.
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable.getPath()), new IOException("cannot open"));
        mix.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ReflectionHelpers.getField(mix, "firstPlayer"));
        assertNull(ReflectionHelpers.getField(mix, "secondPlayer"));
    }

    @Test
    public void mixesAtTheSliderVolumesAsLongAsTheLonger() throws Exception {
        File shorter = Media.tone(new File(music, "a.mp3"), 1);
        File longer = Media.make(new File(music, "b.mp3"), "sine=f=660:d=3");
        Media.index(shorter, longer);
        MixAudio mix = open(MixAudio.class, MusicEditorUtils.mixAudioKey);
        List<String> shown = new ArrayList<>();
        // Each input's card shows title, duration and path, first input before second.
        for (int id : new int[]{R.id.title, R.id.duration, R.id.path, R.id.title2, R.id.duration2, R.id.path2}) {
            shown.add(((TextView) mix.findViewById(id)).getText().toString());
        }
        assertEquals(Arrays.asList("a", "00:01", shorter.getPath(), "b", "00:03", longer.getPath()), shown);

        mix.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both previews must be playing at once, since a mix is heard together.
        for (String player : Arrays.asList("firstPlayer", "secondPlayer")) {
            assertTrue(player, ((MediaPlayer) ReflectionHelpers.getField(mix, player)).isPlaying());
        }
        ShadowDialog.getLatestDialog().dismiss();

        ((SeekBar) mix.findViewById(R.id.seekbar2)).setProgress(25);
        // Longest makes the output as long as the 3 s input, checked below within 0.1 s.
        mix.findViewById(R.id.longest).performClick();
        save(mix, "mixed");
        File out = new File(MusicEditorUtils.mixDir, "mixed.mp3");
        assertEquals(Media.duration(longer), Media.duration(out), 0.1);
        // the first at 100 % (gain 2), the second at 25 % (gain 0.5): +6.3 dB together, then -6 dB alone
        double level = Media.meanVolume(longer, 1.2, 1.6);
        assertEquals(level + 6.3, Media.meanVolume(out, 0.1, 0.8), 1);
        assertEquals(level - 6, Media.meanVolume(out, 1.2, 1.6), 1);
    }

    @Test
    public void mixShortestEndsWithTheShorterAndAddSongPicksInMixMode() throws Exception {
        File shorter = Media.tone(new File(music, "a.mp3"), 1);
        Media.index(shorter, Media.tone(new File(music, "b.mp3"), 3));
        MixAudio mix = open(MixAudio.class, MusicEditorUtils.mixAudioKey);
        // The length option is left untouched here, so the output must end with the 1 s input.
        save(mix, "short");
        assertEquals(Media.duration(shorter), Media.duration(new File(MusicEditorUtils.mixDir, "short.mp3")), 0.1);

        mix.findViewById(R.id.addsong).performClick();
        // From mix, add song starts the picker with a plain start rather than for a result, and
        // that picker must come up in mix mode.
        Intent again = shadowOf(mix).getNextStartedActivity();
        assertEquals(MusicEditorUtils.mixAudioKey, Robolectric.buildActivity(SelectAudio.class, again).setup().get().mode);
    }
}
