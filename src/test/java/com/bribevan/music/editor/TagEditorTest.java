/*
 * Checks the tag editor screen. Each test writes a 2 s mp3 with ffmpeg, optionally with tags, and
 * opens the screen on its path. It then reads the six text fields, or saves through the menu and
 * the name prompt and reads the tags back with jaudiotagger. The cover tests answer the permission
 * request and the gallery pick by hand through Robolectric shadows. They then inspect the last
 * insert into the content resolver, where the cover is written as album art.
 */
package com.bribevan.music.editor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.best.ringtonemaker.mp3.editor.R;
import com.bribevan.music.editor.activity.MyCreation;
import com.bribevan.music.editor.activity.TagEditor;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import unnamed.MusicEditorUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Tag Editor (issue 8), opened as the Gallery and FileManager tabs open it. */
@RunWith(RobolectricTestRunner.class)
public class TagEditorTest {
    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() {
        // Creates the output folders before each test so a save has somewhere to write.
        MusicEditorUtils.createAppDirectories();
    }

    /** An mp3 made with ffmpeg, with the given options before the output (e.g. -metadata). */
    private File mp3(String name, String... options) throws Exception {
        File file = new File(storage, name);
        // The sine source needs no input file; the options go between this head and the output
        // path.
        String[] head = {"ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=f=440:d=2"};
        // Copies head into an array with room for the options and the path. For mp3("a.mp3",
        // "-metadata", "title=X") the command ends with -metadata title=X followed by the file
        // path.
        String[] command = Arrays.copyOf(head, head.length + options.length + 1);
        System.arraycopy(options, 0, command, head.length, options.length);
        command[command.length - 1] = file.getPath();
        Media.run(command);
        return Media.register(file);
    }

    private static TagEditor open(File file) {
        // The path is the only extra sent; the fields are filled from the tags inside that file.
        Intent intent = new Intent().putExtra("FILE_PATH_NAME", file.getPath());
        return Robolectric.buildActivity(TagEditor.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static String[] fields(Activity activity) {
        // The order matches the arrays the tests compare: title, artist, album, composer, disc,
        // track.
        return new String[]{text(activity, R.id.title), text(activity, R.id.artist), text(activity, R.id.album),
                text(activity, R.id.composer), text(activity, R.id.disk), text(activity, R.id.track)};
    }

    /** Saves under the name and waits for MyCreation to open. */
    private static File save(TagEditor activity, String name) throws Exception {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Media.typeName(name);
        // The save finishes the screen when done; only after that is the next started activity
        // known.
        Media.waitFor(activity::isFinishing);
        assertEquals(MyCreation.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The path is built, not checked, so a missing output makes the later tag read fail.
        return new File(MusicEditorUtils.tagEditorDir, name + ".mp3");
    }

    @Test
    public void showsTheTagsAndSavesTheEditedOnes() throws Exception {
        File song = mp3("tagged.mp3", "-metadata", "title=Old Title", "-metadata", "artist=Old Artist",
                "-metadata", "album=The Album", "-metadata", "composer=The Composer",
                "-metadata", "disc=2", "-metadata", "track=5");
        TagEditor activity = open(song);
        // Each ffmpeg metadata key lands in its own field, with disc and track as plain numbers.
        assertArrayEquals(new String[]{"Old Title", "Old Artist", "The Album", "The Composer", "2", "5"}, fields(activity));

        ((EditText) activity.findViewById(R.id.title)).setText("New Title");
        ((EditText) activity.findViewById(R.id.artist)).setText("New Artist");
        // Only title and artist were changed, so the other four tags must come through the save
        // unchanged.
        Tag tag = AudioFileIO.read(save(activity, "edited")).getTag();
        assertEquals("New Title", tag.getFirst(FieldKey.TITLE));
        assertEquals("New Artist", tag.getFirst(FieldKey.ARTIST));
        assertEquals("The Album", tag.getFirst(FieldKey.ALBUM));
        assertEquals("The Composer", tag.getFirst(FieldKey.COMPOSER));
        assertEquals("2", tag.getFirst(FieldKey.DISC_NO));
        assertEquals("5", tag.getFirst(FieldKey.TRACK));
    }

    @Test
    public void aFileWithoutTagsShowsEmptyFields() throws Exception {
        // id3v2_version 0 makes ffmpeg's mp3 muxer write no ID3v2 tag, so every field must show an
        // empty string.
        TagEditor activity = open(mp3("bare.mp3", "-id3v2_version", "0"));
        assertArrayEquals(new String[]{"", "", "", "", "", ""}, fields(activity));
    }

    @Test
    public void aPictureFromTheGalleryShowsAndBecomesTheCover() throws Exception {
        TagEditor activity = open(mp3("song.mp3", "-metadata", "title=Song"));
        ImageView cover = activity.findViewById(R.id.imageView);
        // The picture as a device's media store serves it: a row, and its content behind the uri.
        File png = new File(storage, "red.png");
        Media.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=red:s=32x32", "-frames:v", "1", png.getPath());
        byte[] picture = Files.readAllBytes(png.toPath());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "red.png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The insert returns a uri for the picture row. The registered supplier builds a new
        // stream each time that uri is opened, so the picture can be read more than once.
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(picture));

        // The first tap asks for storage; the grant opens the gallery without a second tap.
        activity.findViewById(R.id.add_image).performClick();
        // The request is answered with a grant for each requested permission; the two results
        // assume the screen asks for two.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        pick(activity, picked);
        // Waits until the image view holds a drawable, since the picked picture may be shown after
        // the result returns.
        Media.waitFor(() -> cover.getDrawable() != null);

        // Delete clears the cover, so only the second pick can become the album art on save.
        activity.findViewById(R.id.delete).performClick();
        assertNull(cover.getDrawable());

        // Granted now: the tap opens the gallery at once; on save the picture is the album art.
        activity.findViewById(R.id.add_image).performClick();
        // No permission request comes here: the permissions are already granted, so the tap goes
        // straight to the gallery, which pick asserts.
        pick(activity, picked);
        Media.waitFor(() -> cover.getDrawable() != null);
        save(activity, "covered");
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        // The album art insert is the last one made. Its _data column names a file whose bytes
        // must equal the PNG, so the cover is stored exactly as picked.
        ShadowContentResolver.InsertStatement art = inserts.get(inserts.size() - 1);
        assertEquals("content://media/external/audio/albumart", art.getUri().toString());
        assertArrayEquals(picture, Files.readAllBytes(new File(art.getContentValues().getAsString("_data")).toPath()));
    }

    /** A cover saved with the tags goes to the song's album in the media store; a save without one links none. */
    @Test
    public void theCoverGoesToTheSongsAlbum() throws Exception {
        File song = mp3("album.mp3", "-metadata", "album=The Album");
        // The media database stand-in files it under album 1.
        Media.index(song);
        File png = new File(storage, "blue.png");
        Media.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=blue:s=32x32", "-frames:v", "1", png.getPath());
        byte[] picture = Files.readAllBytes(png.toPath());
        // This uri is never inserted; only its stream is registered, so the screen reads the
        // picture without any row behind it.
        Uri picked = Uri.parse("content://media/external/images/media/1");

        TagEditor activity = open(song);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        resolver.registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(picture));
        // Granting up front means the first tap opens the gallery with no permission request in
        // between.
        shadowOf(activity).grantPermissions(MusicEditorUtils.storagePermissions);
        activity.findViewById(R.id.add_image).performClick();
        pick(activity, picked);
        ImageView cover = activity.findViewById(R.id.imageView);
        Media.waitFor(() -> cover.getDrawable() != null);
        save(activity, "covered");
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        ShadowContentResolver.InsertStatement art = inserts.get(inserts.size() - 1);
        assertEquals("content://media/external/audio/albumart", art.getUri().toString());
        // The album id must be the one the song was indexed under, so the cover is tied to the
        // song's album.
        assertEquals(1L, (long) art.getContentValues().getAsLong("album_id"));

        // Counted after the first save, so any insert from the plain save, which picks no cover,
        // would raise the count.
        int before = resolver.getInsertStatements().size();
        save(open(song), "plain");
        assertEquals(before, resolver.getInsertStatements().size());
    }

    /** Answers the gallery the screen opened with the picked picture. */
    private static void pick(TagEditor activity, Uri picked) {
        // Fails if the screen started anything other than a gallery pick on external images.
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
        // Delivers RESULT_OK with the picked uri as data to the request the screen started, as the
        // gallery would.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }
}
