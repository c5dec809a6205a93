/*
 * Checks the creations screen against real files in the app's output folders. setUp points storage
 * at the folder above the app's root, empties each output folder and installs a fake media
 * provider, and song() writes and indexes two-second tones with chosen dates. The helpers open
 * MyCreation, tap a folder row, rebuild Music_FolderWiseFile from the intent that tap started, and
 * press buttons in its dialogs. The tests cover folder counts, newest-first order, single and
 * multiple delete with the count returned through onActivityResult, details, share, the empty view
 * and the playback sheet.
 */
package com.bribevan.music.editor;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.best.ringtonemaker.mp3.editor.R;
import com.bribevan.music.editor.activity.MyCreation;
import com.bribevan.music.editor.activity.Music_FolderWiseFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import unnamed.MusicEditorUtils;
import unnamed.SelectableMediaAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: MyCreation's output folders and Music_FolderWiseFile's list of one folder. */
@RunWith(RobolectricTestRunner.class)
public class CreationTest {
    @Before
    public void setUp() {
        // The app's folders were fixed when MusicEditorUtils loaded; the storage root follows them,
        // as on a device, and what other tests left there is cleared.
        File root = new File(MusicEditorUtils.trimDir).getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(root.getParentFile().toPath());
        MusicEditorUtils.createAppDirectories();
        // Only one level is cleared; createAppDirectories above makes sure each listFiles call has
        // folders to return.
        for (File dir : root.listFiles()) {
            for (File file : dir.listFiles()) {
                file.delete();
            }
        }
        // The app's media queries under the well-known "media" authority are answered by Media.Db,
        // which holds what song() indexed.
        Robolectric.setupContentProvider(Media.Db.class, "media");
    }

    /** A two-second song saved in dir and indexed by the media database with that date. */
    static File song(String dir, String title, long modified) throws Exception {
        // The title is both the file stem and the indexed title; modified sets the order in a
        // folder's list, larger first.
        return Media.index(Media.tone(new File(dir, title + ".mp3"), 2), title, modified);
    }

    static RecyclerView laidOut(RecyclerView list) {
        // Robolectric does no layout on its own; without measure and layout the list has no child
        // views.
        list.measure(0, 0);
        // 4000 px is tall enough for all 13 folder rows, so getChildAt(row) matches the adapter
        // position.
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps MyCreation's row and opens the screen it asks for, once its files are loaded. */
    static Music_FolderWiseFile open(MyCreation creation, int row) throws Exception {
        laidOut((RecyclerView) creation.findViewById(R.id.recycler_view)).getChildAt(row).performClick();
        // The folder screen is built from the startActivityForResult intent, so it gets the same
        // path, title and Pos extras.
        Intent intent = shadowOf(creation).getNextStartedActivityForResult().intent;
        final Music_FolderWiseFile folder = Robolectric.buildActivity(Music_FolderWiseFile.class, intent).setup().get();
        // Files are loaded off the main thread; the progress bar going GONE marks the end of
        // loading.
        Media.waitFor(() -> folder.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return folder;
    }

    static RecyclerView list(Music_FolderWiseFile folder) {
        return laidOut((RecyclerView) folder.findViewById(R.id.listingview));
    }

    /** Taps a file and presses share, delete or details in its dialog. */
    static void operate(Music_FolderWiseFile folder, int row, int button) {
        // A row tap opens the dialog with share, delete and details; idling afterwards runs what
        // the button posted.
        list(folder).getChildAt(row).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirmDelete() {
        // The OK button of the delete confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsFolderCountsAndListsAFolderNewestFirst() throws Exception {
        song(MusicEditorUtils.trimDir, "older", 1000);
        song(MusicEditorUtils.trimDir, "newer", 2000);
        song(MusicEditorUtils.mixDir, "mixed", 1500);
        MyCreation creation = Robolectric.buildActivity(MyCreation.class).setup().get();
        RecyclerView folders = laidOut((RecyclerView) creation.findViewById(R.id.recycler_view));
        // Rows: 0 Trimmed with 2 files, 1 empty, 4 Mixed with 1, and 13 in all.
        assertEquals(13, folders.getAdapter().getItemCount());
        assertEquals("Trimmed", text(folders.getChildAt(0), R.id.title));
        assertEquals("(2)", text(folders.getChildAt(0), R.id.filecount));
        assertEquals("(0)", text(folders.getChildAt(1), R.id.filecount));
        assertEquals("Mixed", text(folders.getChildAt(4), R.id.title));
        assertEquals("(1)", text(folders.getChildAt(4), R.id.filecount));

        Music_FolderWiseFile folder = open(creation, 0);
        assertEquals(MusicEditorUtils.trimAudioTitle, folder.getSupportActionBar().getTitle());
        RecyclerView files = list(folder);
        assertEquals(2, files.getChildCount());
        // "newer" (2000) sorts above "older" (1000).
        assertEquals("newer", text(files.getChildAt(0), R.id.name));
        assertEquals("older", text(files.getChildAt(1), R.id.name));
        assertEquals("00:02", text(files.getChildAt(0), R.id.time));
        assertEquals(View.GONE, folder.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void deletingOneThenSeveralRemovesFilesAndDropsTheCount() throws Exception {
        File a = song(MusicEditorUtils.mixDir, "a", 1);
        File b = song(MusicEditorUtils.mixDir, "b", 2);
        File c = song(MusicEditorUtils.mixDir, "c", 3);
        MyCreation creation = Robolectric.buildActivity(MyCreation.class).setup().get();
        // Row 4 is the mix folder; c, dated 3, is the first row.
        Music_FolderWiseFile folder = open(creation, 4);

        operate(folder, 0, R.id.delete);
        // Cancel in the confirmation must keep the file.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(c.exists());
        operate(folder, 0, R.id.delete);
        confirmDelete();
        assertFalse(c.exists());
        assertEquals(2, list(folder).getChildCount());
        // With c gone, b (dated 2) becomes the first row.
        assertEquals("b", text(list(folder).getChildAt(0), R.id.name));

        // A long press starts the selection, a tap adds a row, action_menu's delete removes both.
        list(folder).getChildAt(0).performLongClick();
        list(folder).getChildAt(1).performClick();
        // The action mode title counts the selected rows.
        assertEquals("2 selected", SelectableMediaAdapter.activeActionMode.getTitle().toString());
        SelectableMediaAdapter.activeActionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        confirmDelete();
        assertFalse(a.exists() || b.exists());
        // The empty view shows once the last file is deleted.
        assertEquals(View.VISIBLE, folder.findViewById(R.id.no_data).getVisibility());

        folder.onBackPressed();
        assertEquals(MusicEditorUtils.RESULT_FILES_DELETED, shadowOf(folder).getResultCode());
        // The total adds up both deletions: 1 + 2 = 3.
        assertEquals(3, shadowOf(folder).getResultIntent().getIntExtra("Delete Total", 0));
        RecyclerView folders = laidOut((RecyclerView) creation.findViewById(R.id.recycler_view));
        // Before the result is delivered MyCreation still shows the old count.
        assertEquals("(3)", text(folders.getChildAt(4), R.id.filecount));
        shadowOf(creation).receiveResult(folder.getIntent(), shadowOf(folder).getResultCode(), shadowOf(folder).getResultIntent());
        // onActivityResult subtracts Delete Total from the entry at Pos: 3 - 3 = 0; the list is
        // laid out again so the row is rebound.
        assertEquals("(0)", text(laidOut(folders).getChildAt(4), R.id.filecount));
    }

    @Test
    public void detailsShowTheSizeAndShareSendsAProviderUri() throws Exception {
        File file = song(MusicEditorUtils.speedEditorDir, "fast", 5);
        // Row 9 is the speed editor folder.
        Music_FolderWiseFile folder = open(Robolectric.buildActivity(MyCreation.class).setup().get(), 9);

        operate(folder, 0, R.id.details);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(MusicEditorUtils.formatFileSize(file.length()), ((TextView) details.findViewById(R.id.size)).getText());
        // A 2 second tone is small enough that formatFileSize gives a KB figure.
        assertTrue(((TextView) details.findViewById(R.id.size)).getText().toString().endsWith(" KB"));
        assertEquals(file.getPath(), ((TextView) details.findViewById(R.id.Path)).getText());
        assertEquals("00:02", ((TextView) details.findViewById(R.id.duration)).getText());

        operate(folder, 0, R.id.share);
        // Share starts a chooser from the application context, with the ACTION_SEND intent inside
        // EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.best.ringtonemaker.mp3.editor.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/Music Editor/" + MusicEditorUtils.speedEditorTitle + "/fast.mp3"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void emptyFolderShowsNoData() throws Exception {
        Music_FolderWiseFile folder = open(Robolectric.buildActivity(MyCreation.class).setup().get(), 1);
        assertEquals(0, list(folder).getChildCount());
        assertEquals(View.VISIBLE, folder.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void playButtonOpensTheSheetWhichPlaysPausesAndSeeks() throws Exception {
        song(MusicEditorUtils.reverseDir, "backwards", 5);
        Music_FolderWiseFile folder = open(Robolectric.buildActivity(MyCreation.class).setup().get(), 8);
        // The play button inside a row opens the playback sheet instead of the operations dialog.
        list(folder).getChildAt(0).findViewById(R.id.play).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("backwards", ((TextView) sheet.findViewById(R.id.name)).getText());
        assertEquals("00:02", ((TextView) sheet.findViewById(R.id.total_time)).getText());
        SeekBar seekBar = sheet.findViewById(R.id.seekbar);
        // The seek bar's max is the duration in milliseconds, about 2000.
        assertEquals(2000, seekBar.getMax(), 50);

        MediaPlayer player = ReflectionHelpers.getField(folder, "mediaPlayer");
        // Runs the posted prepare and start so the player is playing when checked.
        shadowOf(Looper.getMainLooper()).idle();
        // opening the sheet plays the file
        boolean playing = player.isPlaying();
        assertTrue(playing);
        // The sheet's button toggles play and pause on each press.
        sheet.findViewById(R.id.button).performClick();
        assertEquals(!playing, player.isPlaying());
        sheet.findViewById(R.id.button).performClick();
        assertEquals(playing, player.isPlaying());

        seekBar.setProgress(1200);
        // setProgress alone is not a user seek; the seek happens in onStopTrackingTouch, called
        // here as the touch would call it.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1200, player.getCurrentPosition());

        sheet.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the sheet releases the player and clears the field.
        assertTrue(ReflectionHelpers.getField(folder, "mediaPlayer") == null);
    }
}
