/*
 * Tests picking audio in SelectAudio under Robolectric. setUp registers a test media content
 * provider, the tests index tone files into it, open the picker in a mode through open(), and then
 * work the Gallery tab, the FileManager tab or the list of picks. The helpers lay views out at a
 * fixed 1080×4000 size so rows are bound and have coordinates, find tabs by fragment class, and
 * read row texts by adapter position. Gestures are replayed as touch events, and the main looper
 * is then idled. The assertions check the rows shown, which editor starts next with which extras,
 * and the toasts and Next[n] label that count picks.
 */
package com.bribevan.music.editor;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.best.ringtonemaker.mp3.editor.R;
import com.bribevan.music.editor.activity.AudioConverter;
import com.bribevan.music.editor.activity.MergeAudio;
import com.bribevan.music.editor.activity.MixAudio;
import com.bribevan.music.editor.activity.RemovePart;
import com.bribevan.music.editor.activity.SelectAudio;
import com.bribevan.music.editor.activity.TagEditor;
import com.bribevan.music.editor.activity.Trim;
import com.bribevan.music.editor.fragment.FileManagerFragment;
import com.bribevan.music.editor.fragment.GalleryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.AudioItem;
import unnamed.MusicEditorUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 3: picking audio in SelectAudio, from its Gallery (MediaStore rows) and FileManager tabs,
 * and the selected list of merge and mix.
 */
@RunWith(RobolectricTestRunner.class)
public class PickTest {

    File music;

    @Before
    public void setUp() throws Exception {
        // Registering Media.Db under the "media" authority sends MediaStore URIs to it, so the
        // tests' inserts and the Gallery's queries use one database.
        Robolectric.setupContentProvider(Media.Db.class, "media");
        music = new File(Environment.getExternalStorageDirectory(), "Music");
    }

    /** SelectAudio as a home card or an editor's add button opens it (MergeAudio's also asks to append). */
    static SelectAudio open(String mode, boolean append) {
        // With appendSongKey set to true, Next returns the picks as a result instead of starting
        // an editor, as appendModeReturnsTheList checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectAudio.class).putExtra(MusicEditorUtils.passValueKey, mode)
                .putExtra(MusicEditorUtils.appendSongKey, append).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SelectAudio activity = Robolectric.buildActivity(SelectAudio.class, intent).setup().get();
        // Laying out the whole window gives every view real bounds, which row lookups and touch
        // dispatch both need.
        layout(activity.getWindow().getDecorView());
        return activity;
    }

    static void layout(View view) {
        // Idling first runs posted adapter updates, so the measure sees current items. The tall
        // fixed height lets rows far down still be laid out and bound.
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    static <T extends Fragment> T tab(SelectAudio activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                // The first fragment of the class is returned, so each tab has to be its own
                // fragment class.
                return type.cast(fragment);
            }
        }
        // Failing here keeps a missing tab from turning into a null pointer further on.
        throw new AssertionError("no " + type);
    }

    /** The row at a position of a list, laid out as on screen. */
    static View row(RecyclerView list, int position) {
        layout(list);
        // findViewHolderForAdapterPosition gives null for a position that is not bound; the layout
        // just before is what makes these positions bound.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The Gallery tab's list once its MediaStore query has been shown. */
    static RecyclerView gallery(SelectAudio activity) throws Exception {
        GalleryFragment gallery = tab(activity, GalleryFragment.class);
        // The progress bar going GONE marks the end of the Gallery's query. Reading the list any
        // earlier could see no rows.
        Media.waitFor(() -> gallery.progressBar.getVisibility() == View.GONE);
        return gallery.rootView.findViewById(R.id.recycler_view);
    }

    /** The list of picks at the bottom of SelectAudio (the Gallery tab has a recycler_view too). */
    static RecyclerView picked(SelectAudio activity) {
        View up = activity.findViewById(R.id.up);
        ViewGroup screen = (ViewGroup) up.getParent();
        // This assumes the picks list sits right after the up view in the same parent. If that
        // layout changes, the cast fails or returns the wrong view.
        return (RecyclerView) screen.getChildAt(screen.indexOfChild(up) + 1);
    }

    static void next(SelectAudio activity) {
        activity.findViewById(R.id.next_layout).performClick();
    }

    static List<String> paths(Intent intent) {
        List<String> paths = new ArrayList<>();
        // Editors get the picks as a Parcelable ArrayList of AudioItem under passModelValuesKey.
        // If that extra is missing, this loop throws.
        for (AudioItem item : intent.<AudioItem>getParcelableArrayListExtra(MusicEditorUtils.passModelValuesKey)) {
            paths.add(item.path);
        }
        return paths;
    }

    /** Presses a list at a point, moves by (dx, dy) in steps and lets go, then lets animations end. */
    static void touch(RecyclerView list, float x, float y, float dx, float dy) {
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Unlike a drag with idling between steps, all ten moves arrive back to back, each 20
            // ms later in event time and i/10 of the way along.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Two seconds of clock let swipe-out and move animations finish before the adapter is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Swipes a row of the list away to the right. */
    static void swipe(RecyclerView list, int position) {
        View row = row(list, position);
        // Starting at x = 100 and moving 900 px right on the 1080 px layout ends at x = 1000, well
        // past half the row width.
        touch(list, 100, row.getTop() + row.getHeight() / 2f, 900, 0);
    }

    static String nextText(SelectAudio activity) {
        return ((TextView) activity.findViewById(R.id.next)).getText().toString();
    }

    /** Three tones the media database lists, in its order (by display name). */
    List<File> songs() throws Exception {
        List<File> songs = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            // Lengths grow with position, so a lasts 1 s, b 2 s and c 3 s. Each gets the title
            // "Song x", which is what the Gallery rows show.
            songs.add(Media.index(Media.tone(new File(music, name + ".mp3"), 1 + songs.size()), "Song " + name, 0));
        }
        return songs;
    }

    /** Taps the row of a FileManager list that shows this name. */
    static void tap(RecyclerView list, String name) {
        // If no row shows the name, indexOf gives -1, and row() then fails on a null holder
        // instead of tapping the wrong row.
        row(list, texts(list, R.id.pathmain).indexOf(name)).performClick();
    }

    /** The FileManager tab opened at a folder the test made, under the storage root it lists. */
    static RecyclerView folder(SelectAudio activity, File dir) {
        RecyclerView list = tab(activity, FileManagerFragment.class).getView().findViewById(R.id.lview1);
        // The list starts at its roots. The first tap enters the storage root and the second
        // enters the test's folder, so that folder must sit directly under rootPath.
        tap(list, FileManagerFragment.rootPath);
        tap(list, dir.getName());
        return list;
    }

    /** One text of every row of a list, in list order. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Counting adapter items rather than children, with a layout for each row, reads every
        // item in list order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(row(list, i), id));
        }
        return texts;
    }

    /** The names a FileManager list shows, sorted (folders list in the file system's order). */
    static List<String> names(RecyclerView list) {
        List<String> names = texts(list, R.id.pathmain);
        // Sorting removes the file system's listing order, so assertions compare sets of names.
        Collections.sort(names);
        return names;
    }

    @Test
    public void galleryTapOpensTheEditorWithTheItem() throws Exception {
        List<File> songs = songs();
        SelectAudio activity = open(MusicEditorUtils.trimAudioKey, false);
        RecyclerView list = gallery(activity);
        View row = row(list, 1);
        // Row 1 is Song b. Its 2 s tone shows as 00:02, the type keeps its dot, and the size uses
        // the app's own formatter on the file length.
        assertEquals(Arrays.asList("Song b", "00:02", ".mp3", MusicEditorUtils.formatFileSize(songs.get(1).length())),
                Arrays.asList(text(row, R.id.name), text(row, R.id.time), text(row, R.id.type), text(row, R.id.size)));
        // one preview at a time
        row(list, 0).findViewById(R.id.play).performClick();
        row(list, 1).findViewById(R.id.play).performClick();
        List<AudioItem> items = tab(activity, GalleryFragment.class).items;
        // Starting row 1's preview clears row 0's flag, so only row 1 is marked as playing.
        assertEquals(Arrays.asList(false, true, false), Arrays.asList(items.get(0).isPlaying, items.get(1).isPlaying, items.get(2).isPlaying));
        // In trim mode, tapping a row starts Trim with the item and finishes the picker.
        row(list, 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Trim.class.getName(), next.getComponent().getClassName());
        AudioItem item = next.getParcelableExtra(MusicEditorUtils.passModelValuesKey);
        // Path, title and duration travel in the AudioItem exactly as the row showed them.
        assertEquals(Arrays.asList(songs.get(1).getPath(), "Song b", "00:02"), Arrays.asList(item.path, item.title, item.duration));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryPreviewPlaysReleasesTheOldPlayerAndSurvivesAnUnplayableFile() throws Exception {
        songs();
        // a file the player cannot open: on disk and in the media database, unknown to the player
        File broken = new File(music, "d.mp3");
        Media.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=d=1", broken.getPath());
        Media.index(broken);
        SelectAudio activity = open(MusicEditorUtils.trimAudioKey, false);
        RecyclerView list = gallery(activity);
        GalleryFragment gallery = tab(activity, GalleryFragment.class);
        // The fragment holds a player before any tap. Each preview replaces it, so both the
        // initial and the first player must reach END.
        MediaPlayer initial = gallery.mediaPlayer;
        row(list, 0).findViewById(R.id.play).performClick();
        MediaPlayer first = gallery.mediaPlayer;
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isPlaying());
        row(list, 1).findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gallery.mediaPlayer.isPlaying());
        assertEquals(Arrays.asList(ShadowMediaPlayer.State.END, ShadowMediaPlayer.State.END),
                Arrays.asList(shadowOf(initial).getState(), shadowOf(first).getState()));

        // tapping the unplayable row twice toggles it off again
        row(list, 3).findViewById(R.id.play).performClick();
        // The flag turns on even though this file cannot be played, and the tap must not crash the
        // fragment.
        assertTrue(gallery.items.get(3).isPlaying);
        row(list, 3).findViewById(R.id.play).performClick();
        assertEquals(false, gallery.items.get(3).isPlaying);
    }

    @Test
    public void trimSuggestsANameForAPickWithoutADot() throws Exception {
        // a wav whose name has no dot, in a folder whose name has one; its name is taken in trimDir
        File ring = new File(music, "my.tones/ringwav");
        ring.getParentFile().mkdirs();
        Media.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=d=2", "-f", "wav", ring.getPath());
        Media.index(Media.register(ring), "ring", 0);
        new File(MusicEditorUtils.trimDir).mkdirs();
        // The suggestion comes from the file name ringwav, not from the dot in my.tones. Because
        // ringwav.mp3 already exists in trimDir, the suggested name gets the suffix 1.
        new File(MusicEditorUtils.trimDir, "ringwav.mp3").createNewFile();
        SelectAudio activity = open(MusicEditorUtils.trimAudioKey, false);
        row(gallery(activity), 0).performClick();
        Trim trim = Robolectric.buildActivity(Trim.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        trim.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals("ringwav1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void videoModeListsAVideoWithoutASize() throws Exception {
        Media.index(Media.make(new File(music, "clip.mp4"), "testsrc=d=2:s=64x48", "sine=d=2"));
        // the media database may leave a video's size empty
        ContentValues row = new ContentValues();
        row.put("_data", new File(music, "nosize.mp4").getPath());
        row.put("_display_name", "nosize.mp4");
        row.put("duration", 3000);
        // This video row is inserted with no size column and no file on disk. It must still list,
        // showing 00:03 from the 3000 ms duration and a size of "0".
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        RecyclerView list = gallery(open(MusicEditorUtils.videoConverterKey, false));
        // Video rows list in display-name order, clip before nosize.
        assertEquals(Arrays.asList("clip.mp4", "nosize.mp4"), texts(list, R.id.name));
        assertEquals(Arrays.asList("00:03", "0"), Arrays.asList(text(row(list, 1), R.id.time), text(row(list, 1), R.id.size)));
    }

    @Test
    public void galleryModesSendWhatTheirEditorsRead() throws Exception {
        List<File> songs = songs();
        File clip = Media.make(new File(music, "clip.mp4"), "testsrc=d=2:s=64x48", "sine=d=2");
        Media.index(clip);

        SelectAudio activity = open(MusicEditorUtils.tagEditorKey, false);
        row(gallery(activity), 0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TagEditor.class.getName(), next.getComponent().getClassName());
        // TagEditor gets the path as a plain string extra rather than an AudioItem.
        assertEquals(songs.get(0).getPath(), next.getStringExtra("FILE_PATH_NAME"));

        activity = open(MusicEditorUtils.mutePartKey, false);
        row(gallery(activity), 0).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemovePart.class.getName(), next.getComponent().getClassName());
        // Mute mode opens RemovePart and tells it to mute rather than remove.
        assertEquals(MusicEditorUtils.muteKey, next.getStringExtra(MusicEditorUtils.removeOrMuteKey));
        assertEquals(songs.get(0).getPath(), next.<AudioItem>getParcelableExtra(MusicEditorUtils.passModelValuesKey).path);

        // video mode lists the videos only
        activity = open(MusicEditorUtils.videoConverterKey, false);
        RecyclerView list = gallery(activity);
        // clip.mp4 is the only indexed video, so none of the three songs may appear here.
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioConverter.class.getName(), next.getComponent().getClassName());
        AudioItem item = next.getParcelableExtra(MusicEditorUtils.passModelValuesKey);
        // The item keeps the video's extension, and isAudio is false.
        assertEquals(Arrays.asList(clip.getPath(), "clip.mp4", "00:02", ".mp4", false),
                Arrays.asList(item.path, item.title, item.duration, item.extension, item.isAudio));
    }

    @Test
    public void fileManagerTapOpensTheEditorFromFile() throws Exception {
        // The folder sits under rootPath so folder() can reach it. It holds an mp3, a wav, an
        // empty subfolder and an empty mp4.
        File dir = new File(FileManagerFragment.rootPath, "pick-files");
        File song = Media.tone(new File(dir, "x.mp3"), 3);
        Media.tone(new File(dir, "y.wav"), 1);
        new File(dir, "inner").mkdirs();
        new File(dir, "clip.mp4").createNewFile();

        SelectAudio activity = open(MusicEditorUtils.trimAudioKey, false);
        RecyclerView list = folder(activity, dir);
        // In trim mode the list shows folders and the mp3, but not the wav or the mp4.
        assertEquals(Arrays.asList("inner", "x.mp3"), names(list));
        // the back row goes up to the storage root, and once more to the roots
        FileManagerFragment files = tab(activity, FileManagerFragment.class);
        // Back once climbs from the test folder to the storage root, which lists that folder.
        files.getView().findViewById(R.id.back).performClick();
        assertTrue(names(list).contains(dir.getName()));
        files.getView().findViewById(R.id.back).performClick();
        // A second back reaches the roots, where only rootPath is listed and the back row is
        // hidden.
        assertEquals(Arrays.asList(FileManagerFragment.rootPath), names(list));
        assertEquals(View.GONE, files.getView().findViewById(R.id.backlayout).getVisibility());

        tap(folder(activity, dir), "x.mp3");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Trim.class.getName(), next.getComponent().getClassName());
        // The isFromFile extra marks that the pick came from the FileManager tab.
        assertTrue(next.getBooleanExtra("isFromFile", false));
        assertEquals(song.getPath(), next.<AudioItem>getParcelableExtra(MusicEditorUtils.passModelValuesKey).path);

        // video mode lists the .mp4 files
        assertEquals(Arrays.asList("clip.mp4", "inner"), names(folder(open(MusicEditorUtils.videoConverterKey, false), dir)));
    }

    @Test
    public void mergePicksGoToMergeAudioInOrder() throws Exception {
        List<File> songs = songs();
        File dir = new File(FileManagerFragment.rootPath, "pick-merge");
        File beta = Media.tone(new File(dir, "beta.mp3"), 3);
        SelectAudio activity = open("MERGE_AUDIO", false);
        RecyclerView list = gallery(activity);
        // Gallery picks are c and then a, followed by beta.mp3 from the FileManager tab.
        row(list, 2).performClick();
        row(list, 0).performClick();
        // a FileManager pick has no album art, and gets its duration when picked
        row(folder(activity, dir), 0).performClick();
        assertEquals("00:03", text(row(picked(activity), 2), R.id.time));
        // Next[3] counts the picks, and picking alone starts no activity.
        assertEquals("Next[3]", nextText(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        next(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MergeAudio.class.getName(), next.getComponent().getClassName());
        // MergeAudio gets the paths in pick order, not in Gallery order.
        assertEquals(Arrays.asList(songs.get(2).getPath(), songs.get(0).getPath(), beta.getPath()), paths(next));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dragReordersSwipeRemovesAndNextNeedsTwo() throws Exception {
        songs();
        SelectAudio activity = open("MERGE_AUDIO", false);
        RecyclerView list = gallery(activity);
        for (int i = 0; i < 3; i++) {
            row(list, i).performClick();
        }
        // the first row dragged by its handle below the second
        RecyclerView picks = picked(activity);
        View first = row(picks, 0);
        View handle = first.findViewById(R.id.drag);
        // The handle's top is relative to its row, so it is added to the row's top. Moving 1.2 row
        // heights down crosses row 1's middle, which puts Song a below Song b.
        touch(picks, handle.getLeft() + handle.getWidth() / 2f, first.getTop() + handle.getTop() + handle.getHeight() / 2f,
                0, first.getHeight() * 1.2f);
        assertEquals(Arrays.asList("Song b", "Song a", "Song c"), texts(picks, R.id.name));

        // Swiping position 1 removes Song a, and the label drops to two.
        swipe(picks, 1);
        assertEquals(Arrays.asList("Song b", "Song c"), texts(picks, R.id.name));
        assertEquals("Next[2]", nextText(activity));
        swipe(picks, 0);
        assertEquals("Next[1]", nextText(activity));
        // With a single pick, Next shows a toast and starts nothing.
        next(activity);
        assertEquals("Please Add Minimum Two Audio Files.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        swipe(picks, 0);
        // Once the last pick is removed, the Next bar is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.next_layout).getVisibility());
    }

    @Test
    public void mixRefusesAThirdPick() throws Exception {
        List<File> songs = songs();
        SelectAudio activity = open(MusicEditorUtils.mixAudioKey, false);
        RecyclerView list = gallery(activity);
        for (int i = 0; i < 3; i++) {
            row(list, i).performClick();
        }
        // The third tap is refused with a toast, and the count stays at two.
        assertEquals("You Cannot Select More Than Two Audio..!!", ShadowToast.getTextOfLatestToast());
        assertEquals("Next[2]", nextText(activity));
        next(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MixAudio.class.getName(), next.getComponent().getClassName());
        // MixAudio gets only the first two picks, a and b.
        assertEquals(Arrays.asList(songs.get(0).getPath(), songs.get(1).getPath()), paths(next));
    }

    @Test
    public void appendModeReturnsTheList() throws Exception {
        List<File> songs = songs();
        SelectAudio activity = open("MERGE_AUDIO", true);
        row(gallery(activity), 1).performClick();
        next(activity);
        // Append mode finishes with a result instead of starting an editor. The result code equals
        // mediaRequestCode, and the result carries only the new pick, b.
        assertEquals(MusicEditorUtils.mediaRequestCode, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(songs.get(1).getPath()), paths(shadowOf(activity).getResultIntent()));
        assertTrue(activity.isFinishing());
    }
}
