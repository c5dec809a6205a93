/*
 * Edits the tags of one audio file and saves them into a new copy. onCreate reads the file path
 * from the launching intent, fills the six text fields from the file's current tags, looks up the
 * track's media-store album, and picks an output extension. A cover image is chosen through the
 * storage-permission check and the image picker, whose result comes back through onActivityResult
 * into coverPath and hasCover; the delete button clears them again. Saving asks for a file name,
 * then runs FFmpeg to copy the audio into the tag editor folder with the edited metadata, showing
 * progress measured against the track duration. On success the new file is scanned, a picked cover
 * is linked to the album, and the activity hands over to MyCreation; an interstitial ad and a
 * banner ad are loaded at start.
 */
package com.bribevan.music.editor.activity;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.best.ringtonemaker.mp3.editor.R;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.bribevan.music.editor.imagePicker.EasyImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

import unnamed.AfterPermissionGranted;
import unnamed.AudioTagInfo;
import unnamed.EasyImageCallbacks;
import unnamed.EasyPermissions;
import unnamed.FFmpegWrapper;
import unnamed.FileHelper;
import unnamed.MusicEditorUtils;
import unnamed.ProgressDialogHelper;

/**
 * Implements EasyPermissions.PermissionCallbacks so that the permission results passed on from
 * onRequestPermissionsResult reach this activity.
 */
public class TagEditor extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    Toolbar toolbar;
    ImageView coverView, addImageView, deleteView, addSongView, songView;
    EditText titleEdit, artistEdit, albumEdit, composerEdit, discEdit, trackEdit;
    /**
     * Starts as an empty AudioTagInfo and is replaced in onCreate by the tags read from the file,
     * which may be null.
     */
    AudioTagInfo tagInfo;
    /**
     * Set by the dialog's OK button to the typed name plus the extension, for example "song" +
     * ".mp3" gives "song.mp3". Both the FFmpeg output path and the gallery refresh use it.
     */
    public String outputName = "";
    /**
     * duration is the track length that the progress percentage divides by. albumId keeps its
     * default of 0 when the media store has no row for the file.
     */
    long duration, albumId;
    ProgressDialogHelper progressDialog;

    /**
     * coverPath and hasCover change together: a picked image sets both, and the delete button
     * resets them to "" and false. onSuccess inserts the album art row only when hasCover is true.
     */
    String coverPath = "";
    boolean hasCover = false;
    String filePath;
    /**
     * Target folder for saved files, taken from MusicEditorUtils.tagEditorDir and created in
     * onCreate if missing.
     */
    File outputDir;
    /**
     * Chosen in onCreate from the input path's ending and appended to the output name, so the copy
     * keeps the input's container type.
     */
    String extension;

    /**
     * Created once in onCreate. It is reloaded after each dismissal and shown when the save dialog
     * opens.
     */
    private InterstitialAd interstitialAd;

    /**
     * Load an interstitial ad.
     * If an ad is already loaded, then don't request another ad.
     */
    final void loadInterstitialAd() {
        // Skips the request when the ad does not exist yet or is already loaded, so that at most
        // one load is pending.
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }

    @Override
    public void onPermissionsGranted() {
        // The picker opens from methodRequiresStoragePermission, which EasyPermissions runs again
        // on a grant (@AfterPermissionGranted(179)).
    }

    @Override
    public void onPermissionsDenied(@NonNull List<String> perms) {

    }

    /**
     * Runs when the add-image button is tapped. EasyPermissions runs it again after request 179 is
     * granted, and by then the permission check passes and the gallery opens.
     */
    @AfterPermissionGranted(179)
    public void methodRequiresStoragePermission() {
        if (EasyPermissions.hasPermissions(this, MusicEditorUtils.storagePermissions)) {
            // The result of the gallery comes back through onActivityResult and is handled there.
            EasyImage.openGallery(this, MusicEditorUtils.consentRequestCode);
        } else {
            // Ask for the storage permissions
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.storage_permission),
                    179,
                    MusicEditorUtils.storagePermissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing results to EasyPermissions runs methodRequiresStoragePermission again on a
        // grant, which opens the picker without a second tap.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Built anew for each result. It turns picker outcomes into the cover state or, for a
        // cancelled camera capture, into deleting the photo file that was left behind.
        EasyImage.Callbacks callbacks = new EasyImageCallbacks() {
            @Override
            public void onImagePickerError(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onImagesPicked(List<File> imageFiles) {
                // Only the first picked file is used as the cover, even when several were
                // selected.
                coverPath = Uri.fromFile(imageFiles.get(0)).getPath();
                hasCover = true;
                // Glide loads the file into coverView so the user sees the chosen cover before
                // saving.
                Glide.with(TagEditor.this).load(Uri.fromFile(imageFiles.get(0))).into(coverView);
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source) {
                // Only a cancelled camera capture leaves a file on disk. Documents and gallery
                // picks create none, so nothing is deleted for them.
                if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                    // Remove the photo file left by a cancelled camera capture
                    String lastPhotoPath = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("pl.aprilapps.easyphotopicker.last_photo", null);
                    // No stored path, or a path whose file no longer exists, leaves nothing to
                    // delete.
                    File photoFile = lastPhotoPath != null ? new File(lastPhotoPath) : null;
                    if (photoFile == null || !photoFile.exists()) {
                        photoFile = null;
                    }
                    if (photoFile != null) {
                        photoFile.delete();
                    }
                }
            }
        };
        // 2924: documents, 4972: gallery, 9068: camera photo, 17260: camera video;
        // all of these share the 0x36c bits
        if ((requestCode & 0x36c) > 0) {
            // The 0x8000 bit is cleared before the codes are compared. For example 0x8000 | 4972 =
            // 37740 is reduced to 4972 and handled as a gallery result.
            if ((requestCode &= ~0x8000) == 2924 ||
                    requestCode == 4972 ||
                    requestCode == 17260 ||
                    requestCode == 9068) {
                // Any result other than RESULT_OK falls to the else branch, which reports a
                // cancellation.
                if (resultCode == RESULT_OK) {
                    if (requestCode == 2924) {
                        // A document result that is not a photo is handled here. One that is a
                        // photo passes the checks below and reaches the isPhoto check near the
                        // end.
                        if (!EasyImage.isPhoto(data)) {
                            EasyImage.handleDocument(data, this, callbacks);
                            return;
                        }
                    }
                    if (requestCode == 4972) {
                        if (!EasyImage.isPhoto(data)) {
                            try {
                                // Multiple selection returns its items in ClipData. A single pick
                                // leaves ClipData null and puts its URI in getData.
                                ClipData clipData = data.getClipData();
                                List<File> files = new ArrayList<>();

                                if (clipData == null) {
                                    File file = FileHelper.fileFromUri(this, data.getData());
                                    files.add(file);
                                } else {
                                    for (int i = 0; i < clipData.getItemCount(); i++) {
                                        File file = FileHelper.fileFromUri(this, clipData.getItemAt(i).getUri());
                                        files.add(file);
                                    }
                                }
                                // Copies are made only when the EasyImage configuration asks for
                                // them. The list given to the callback is the same either way.
                                if (EasyImage.configuration(this).shouldCopyPickedImages()) {
                                    FileHelper.copyFiles(this, files);
                                }

                                // The picker state is cleared before the callback runs, on both
                                // the success path and the error path.
                                EasyImage.clearPickerState(this);
                                callbacks.onImagesPicked(files);
                            } catch (Exception e) {
                                e.printStackTrace();
                                EasyImage.clearPickerState(this);
                                callbacks.onImagePickerError(e);
                            }
                            return;
                        }
                    }
                    // The camera photo is read by EasyImage from its own saved state, not from the
                    // returned intent.
                    if (requestCode == 9068) {
                        EasyImage.handleCameraPhoto(this, callbacks);
                        return;
                    }
                    // A camera video result is rebuilt from the stored preference entries, not
                    // from the returned intent.
                    if (requestCode == 17260) {
                        try {
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                            String videoUriString = pref.getString("pl.aprilapps.easyphotopicker.video_uri", null);
                            // Revoke the read and write uri permissions
                            if (!TextUtils.isEmpty(videoUriString)) {
                                Uri videoUri = Uri.parse(videoUriString);
                                revokeUriPermission(videoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                            String lastVideoAbsolutePath = preferences.getString("pl.aprilapps.easyphotopicker.last_video", null);
                            final File videoFile = lastVideoAbsolutePath != null ? new File(lastVideoAbsolutePath) : null;

                            List<File> videoFiles = new ArrayList<>();
                            // The list is filled before the null check. A null file takes the
                            // error branch, so the list is never passed on in that case.
                            videoFiles.add(videoFile);

                            if (videoFile == null) {
                                EasyImage.clearPickerState(this);
                                callbacks.onImagePickerError(new IllegalStateException("Unable to get the video returned from camera"));
                            } else {
                                if (EasyImage.configuration(this).shouldCopyTakenPhotos()) {
                                    FileHelper.copyFiles(this, FileHelper.toFileList(videoFile));
                                }
                                EasyImage.clearPickerState(this);
                                callbacks.onImagesPicked(videoFiles);
                            }

                            // After either branch both preference entries are removed, so the next
                            // capture does not reuse an old path or URI.
                            PreferenceManager.getDefaultSharedPreferences(this).edit()
                                    .remove("pl.aprilapps.easyphotopicker.last_video")
                                    .remove("pl.aprilapps.easyphotopicker.video_uri")
                                    .apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                            EasyImage.clearPickerState(this);
                            callbacks.onImagePickerError(e);
                        }
                        return;
                    }
                    // Reached by document and gallery results whose data is a photo. The isPhoto
                    // check then chooses between the camera-photo handler and the document
                    // handler.
                    if (EasyImage.isPhoto(data)) {
                        EasyImage.handleCameraPhoto(this, callbacks);
                    } else {
                        EasyImage.handleDocument(data, this, callbacks);
                    }
                } else {
                    // When the result is not OK the picker state is cleared first. Codes other
                    // than documents or gallery, which covers both camera codes, are reported as a
                    // camera-image cancellation.
                    EasyImage.clearPickerState(this);
                    if (requestCode == 2924) {
                        callbacks.onCanceled(EasyImage.ImageSource.DOCUMENTS);
                    } else if (requestCode == 4972) {
                        callbacks.onCanceled(EasyImage.ImageSource.GALLERY);
                    } else {
                        callbacks.onCanceled(EasyImage.ImageSource.CAMERA_IMAGE);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity_tag_editor);

        // The placement id comes from string resources. Its listener is attached before the first
        // load so that dismissals are seen.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.interstitial_fb4));
        // Set listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                loadInterstitialAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        interstitialAd.setAdListener(interstitialAdListener);
        loadInterstitialAd();

        // The banner is added to its container at once, but onAdLoaded makes the container visible
        // only after an ad arrives.
        final AdView adView = new AdView(TagEditor.this, getString(R.string.fb_banner4), AdSize.BANNER_HEIGHT_50);
        final LinearLayout adContainer = findViewById(R.id.banner_container2);
        adContainer.addView(adView);
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adContainer.setVisibility(View.VISIBLE);
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        adView.setAdListener(adListener);
        // Request an ad
        adView.loadAd();

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Tag Editor");
        setSupportActionBar(toolbar);
        // The default up button is turned off. A custom back icon whose click calls onBackPressed
        // replaces it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleEdit = (EditText) findViewById(R.id.title);
        artistEdit = (EditText) findViewById(R.id.artist);
        albumEdit = (EditText) findViewById(R.id.album);
        composerEdit = (EditText) findViewById(R.id.composer);
        discEdit = (EditText) findViewById(R.id.disk);
        trackEdit = (EditText) findViewById(R.id.track);
        coverView = (ImageView) findViewById(R.id.imageView);
        addImageView = (ImageView) findViewById(R.id.add_image);
        deleteView = (ImageView) findViewById(R.id.delete);
        addSongView = (ImageView) findViewById(R.id.addsong);
        songView = (ImageView) findViewById(R.id.song);

        // The activity starts with no cover, even if the file already has embedded art.
        hasCover = false;
        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                methodRequiresStoragePermission();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Has no effect when no cover is set. Otherwise it clears the preview and the
                // state that onSuccess reads.
                if (hasCover) {
                    coverView.setImageDrawable(null);
                    hasCover = false;
                    coverPath = "";
                }
            }
        });
        songView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing MyCreation instance to the front and
                // drops the activities above it.
                Intent intent = new Intent(TagEditor.this, MyCreation.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        addSongView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TagEditor.this, SelectAudio.class);
                // The extra tells SelectAudio that it was opened from the tag editor.
                intent.putExtra(MusicEditorUtils.passValueKey, MusicEditorUtils.tagEditorKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Gives tagInfo a value even when the intent branch below does not run.
        tagInfo = new AudioTagInfo();

        if (getIntent() != null) {
            filePath = getIntent().getStringExtra("FILE_PATH_NAME");
            // This value is the divisor in onProgress, which skips the percentage whenever it is
            // 0.
            duration = MusicEditorUtils.getDurationMillis(filePath);
            // The track's album in the media store, which a saved cover is linked to.
            Cursor albumCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.ALBUM_ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{filePath}, null);
            if (albumCursor != null) {
                if (albumCursor.moveToFirst()) {
                    // Only the first matching row is read. With no match albumId keeps its
                    // default, and the cursor is closed in both cases.
                    albumId = albumCursor.getLong(0);
                }
                albumCursor.close();
            }

            extension = ".mp3";
            // The checks match the end of the path, in this order. A path with none of them keeps
            // the default ".mp3".
            if (filePath.endsWith(".mp3") || filePath.endsWith(".MP3")) {
                extension = ".mp3";
            } else if (filePath.endsWith(".aac") || filePath.endsWith(".AAC")) {
                extension = ".aac";
            } else if (filePath.endsWith(".m4a") || filePath.endsWith(".M4A")) {
                extension = ".m4a";
            } else if (filePath.endsWith(".wav") || filePath.endsWith(".WAV")) {
                extension = ".wav";
            }
            // A null result leaves every field empty. Otherwise each field shows the tag read from
            // the file.
            tagInfo = MusicEditorUtils.readAudioTags(filePath);

            if (tagInfo != null) {

                titleEdit.setText(tagInfo.title);
                artistEdit.setText(tagInfo.artist);
                albumEdit.setText(tagInfo.album);
                composerEdit.setText(tagInfo.composer);
                discEdit.setText(tagInfo.disc);
                trackEdit.setText(tagInfo.track);
            }
        }

        // mkdir creates only the last folder, so the parent of tagEditorDir must already exist.
        outputDir = new File(MusicEditorUtils.tagEditorDir);
        if (!outputDir.exists()) {
            outputDir.mkdir();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item opens the dialog. Every item still returns true below.
        if (item.getItemId() == R.id.action_save) {

            LayoutInflater factory = LayoutInflater.from(TagEditor.this);
            final View textEntryView = factory.inflate(R.layout.music_custum_name_dialog, (ViewGroup) findViewById(android.R.id.content), false);
            TextView cancle = (TextView) textEntryView.findViewById(R.id.cancle);
            TextView ok = (TextView) textEntryView.findViewById(R.id.ok);
            final EditText nameEdit = (EditText) textEntryView.findViewById(R.id.title);
            final AlertDialog.Builder builder = new AlertDialog.Builder(TagEditor.this);
            builder.setView(textEntryView);
            final AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            // The suggested name comes from the input path, the target folder and the extension,
            // and the user may change it before pressing OK.
            String name = MusicEditorUtils.getUniqueFileName(MusicEditorUtils.tagEditorDir, filePath, extension);
            nameEdit.setText(name);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any text that is not empty is accepted, including text made only of spaces.
                    // An empty field shows a toast and keeps the dialog open.
                    if (nameEdit.getText().toString().length() > 0) {
                        outputName = nameEdit.getText().toString();
                        dialog.dismiss();
                        outputName = outputName + extension;
                        try {
                            // Loads the FFmpeg binary with an empty handler. If the device is not
                            // supported, FFmpegNotSupportedException is caught with no action and
                            // the steps below still run.
                            FFmpegWrapper.getInstance(TagEditor.this).loadBinary(new LoadBinaryResponseHandler() {
                            });
                        } catch (FFmpegNotSupportedException e) {

                        }

                        progressDialog = new ProgressDialogHelper(TagEditor.this);
                        progressDialog.show();
                        FFmpegWrapper ffmpeg = FFmpegWrapper.getInstance(TagEditor.this);

                        try {
                            // A process that is still running is killed and a toast is shown, and
                            // then the new command is started.
                            if (ffmpeg.isRunning()) {
                                ffmpeg.killRunningProcesses();
                                ffmpeg = FFmpegWrapper.getInstance(TagEditor.this);
                                Toast.makeText(TagEditor.this, "Already Running..!!", Toast.LENGTH_SHORT).show();
                            }
                            String title = titleEdit.getText().toString().trim();
                            String artist = "artist=" + artistEdit.getText().toString().trim();
                            String album = "album=" + albumEdit.getText().toString().trim();
                            String composer = "composer=" + composerEdit.getText().toString().trim();
                            String disc = "disc=" + discEdit.getText().toString().trim();
                            String track = "track=" + trackEdit.getText().toString().trim();
                            // -c copy copies the streams without re-encoding, and each -metadata
                            // pair sets one key=value tag from the trimmed field text. The last
                            // argument is the output path from createFreshFile, made from
                            // outputDir and outputName.
                            final String[] command = {"-i", filePath, "-c", "copy", "-metadata", "title=" + title, "-metadata", artist, "-metadata", album, "-metadata", composer, "-metadata", disc,"-metadata", track, String.valueOf(MusicEditorUtils.createFreshFile(String.valueOf(outputDir), outputName))};
                            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                                @Override
                                public void onSuccess(String message) {
                                    // The new file is scanned so the media store and other apps
                                    // can see it before the album art row is added.
                                    MusicEditorUtils.refreshGallery(String.valueOf(MusicEditorUtils.getFileInDir(String.valueOf(outputDir), outputName)), TagEditor.this);

                                    ContentResolver contentResolver = getApplicationContext().getContentResolver();
                                    // Inserting into this URI links the picked cover file to the
                                    // track's album in the media store.
                                    Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("album_id", albumId);
                                    contentValues.put("_data", coverPath);
                                    // Since Android 10 the media store refuses rows that set _data and
                                    // throws; the saved file stands without the album art row. Only a
                                    // picked cover is linked to the album.
                                    if (hasCover) {
                                        try {
                                            contentResolver.insert(sArtworkUri, contentValues);
                                        } catch (RuntimeException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The progress dialog is dismissed before moving to
                                    // MyCreation. finish then removes the editor from the back
                                    // stack.
                                    progressDialog.dismiss();

                                    Intent intent = new Intent(TagEditor.this, MyCreation.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }

                                @Override
                                public void onProgress(String message) {
                                    // The lookbehind matches only the run of digits, colons and
                                    // dots right after "time=" in an FFmpeg progress line.
                                    Pattern pattern = Pattern.compile("(?<=time=)[\\d:.]*");
                                    Scanner s = new Scanner(message);
                                    String time = s.findWithinHorizon(pattern, 0);
                                    if (time != null) {
                                        String[] parts = time.split(":");
                                        if (TagEditor.this.duration != 0) {
                                            // The time is turned into milliseconds and divided by
                                            // the duration to give a percentage. For example
                                            // time=00:01:30.50 with a duration of 180000 gives (0
                                            // + 60 + 30.5) * 1000 * 100 / 180000 ≈ 50.28, and
                                            // Math.round makes that 50.
                                            float progress = (
                                                    (Integer.parseInt(parts[0]) * 3600) +
                                                            (Integer.parseInt(parts[1]) * 60) +
                                                            (Float.parseFloat(parts[2]))) * 1000 * 100 / TagEditor.this.duration;

                                            // The long cast applies to the seconds sum before the
                                            // multiplication, so 90.5 s becomes 90 and then 90000
                                            // ms, and the elapsed text drops the fraction.
                                            String elapsed = MusicEditorUtils.formatTimeWithHours((long) ((Integer.parseInt(parts[0]) * 3600) +
                                                    (Integer.parseInt(parts[1]) * 60) +
                                                    (Float.parseFloat(parts[2]))) * 1000);
                                            int percent = Math.round(progress);
                                            String total = MusicEditorUtils.formatTimeWithHours(TagEditor.this.duration);
                                            progressDialog.setProgressText(percent + " % (" + elapsed + "/" + total + ")");
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(String message) {
                                    // On failure the progress dialog closes and a toast is shown,
                                    // and the user stays in the editor to try again.
                                    progressDialog.dismiss();
                                    Toast.makeText(TagEditor.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (FFmpegCommandAlreadyRunningException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(TagEditor.this, "Please Enter Valid File Name.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Closes the dialog without saving and leaves the fields as they are.
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Shown only when an ad has finished loading, so a save works the same with or without
            // an ad.
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }
        return true;
    }
}
