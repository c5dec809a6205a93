/*
 * Lists the audio files whose MediaStore path contains a folder path passed in the launching
 * intent, and lets the user play, share, inspect or delete them. onCreate reads the intent extras
 * and starts LoadFilesTask, which queries MediaStore in the background and appends the results to
 * the shared files list that backs the adapter. Play clicks open a bottom sheet driven by one
 * shared MediaPlayer, which playAudio toggles, while a once-a-second timer moves the seek bar.
 * Deletions go through showDeleteDialog and deleteFile, which count each success so that
 * onBackPressed can return the total to the caller.
 */
package com.bribevan.music.editor.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.best.ringtonemaker.mp3.editor.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AudioItem;
import unnamed.ItemClickListener;
import unnamed.MusicEditorUtils;
import unnamed.SelectableMediaAdapter;
import unnamed.SelectionListener;

public class Music_FolderWiseFile extends AppCompatActivity implements MediaPlayer.OnCompletionListener, SelectionListener {

    SeekBar seekBar;
    ImageView playButton;
    MediaPlayer mediaPlayer;
    BottomSheetDialog mediaSheet;
    Timer timer;
    RelativeLayout noDataLayout;
    ProgressBar progressBar;
    ArrayList<AudioItem> files;
    RecyclerView recyclerView;
    SelectableMediaAdapter adapter;
    String filePath = "";
    int position;
    boolean deleted = false;
    int deleteCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity_folder_wise_file);

        // Banner ad placed at the top of the layout; every listener callback below is empty, so
        // load errors and clicks change nothing on screen.
        AdView adView = new AdView(this, getString(R.string.fb_banner5), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container2);
        // Add the ad view to your activity layout
        adContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView.loadAd();
        files = new ArrayList<>();
        // Folder path used as a substring filter in queryAudioFiles; position is only echoed back
        // in the result from onBackPressed.
        filePath = getIntent().getStringExtra("FILE_PATH_NAME");
        position = getIntent().getIntExtra("Pos", 0);
        recyclerView = (RecyclerView) findViewById(R.id.listingview);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String title = getIntent().getStringExtra("Title");
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The task runs before the adapter exists, but onPostExecute is posted to the main thread
        // and cannot run until onCreate returns, by which time adapter is set.
        LoadFilesTask task = new LoadFilesTask();
        task.execute();
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new SelectableMediaAdapter(getApplicationContext(), files, this,
                new ItemClickListener() {
                    // Taps on a row do nothing here; playback goes through onPlayClick and
                    // selection through onItemSelected.
                    @Override
                    public void onItemClick(int pos) {

                    }

                    @Override
                    public void onPlayClick(int pos, boolean isMusic) {
                        // Audio rows open the in-app player sheet; other rows are handed to an
                        // external viewer as video.
                        if (isMusic) {
                            // Remembered so onCompletion can clear this row's playing flag.
                            selectedPos = pos;
                            final String audioFile = files.get(pos).path;
                            mediaSheet = new BottomSheetDialog(Music_FolderWiseFile.this);
                            View sheet = getLayoutInflater().inflate(R.layout.music_dialog_mediaplayer, null);
                            mediaSheet.setContentView(sheet);
                            mediaSheet.show();
                            final TextView label = (TextView) sheet.findViewById(R.id.textView);
                            TextView name = (TextView) sheet.findViewById(R.id.name);
                            TextView totalTime = (TextView) sheet.findViewById(R.id.total_time);
                            playButton = (ImageView) sheet.findViewById(R.id.button);
                            seekBar = (SeekBar) sheet.findViewById(R.id.seekbar);
                            name.setText(files.get(pos).title);
                            totalTime.setText(files.get(pos).duration);
                            // Closing the sheet by any route stops and frees the player, so the
                            // next play click builds a new one.
                            mediaSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (mediaPlayer != null) {
                                        releasePlayer();
                                    }
                                }
                            });
                            try {
                                // The first call finds mediaPlayer null and sets it up; later
                                // clicks on the button below toggle between pause and resume.
                                playAudio(audioFile);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            playButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    playAudio(audioFile);
                                }
                            });
                            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progressMs, boolean fromUser) {
                                    label.setVisibility(View.VISIBLE);
                                    // The seek bar counts milliseconds because its max is the
                                    // track duration. For example, 75400 ms rounds up to 76 s, and
                                    // since 76 is at least 60 it shows 76/60 = 1 and 76%60 = 16 as
                                    // "1:16"; 5000 ms gives "0:05".
                                    int progress = (int) Math.ceil(progressMs / 1000f);
                                    if (progress < 10) {
                                        label.setText("0:0" + progress);
                                    } else if (progress >= 10 && progress < 60) {
                                        label.setText("0:" + progress);
                                    } else if (progress >= 60) {
                                        if (progress % 60 < 10) {
                                            label.setText((progress / 60) + ":" + "0" + (progress % 60));
                                        } else {
                                            label.setText((progress / 60) + ":" + (progress % 60));
                                        }
                                    }
                                    // Keeps the label centred over the thumb: with width 500,
                                    // thumb offset 20, label width 80 and percent 0.5, val is 230
                                    // and x is seekBar x + 20 + 230 - 10 - 20 = seekBar x + 220.
                                    double percent = (double) progressMs / seekBar.getMax(); // 0 - 1
                                    int offset = seekBar.getThumbOffset();
                                    int seekWidth = seekBar.getWidth();
                                    int val = (int) Math.round(percent * (seekWidth - 2 * offset));
                                    int labelWidth = label.getWidth();
                                    label.setX(offset + seekBar.getX() + val -
                                            Math.round(percent * offset) - Math.round(percent * labelWidth / 2));
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                    label.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    if (mediaPlayer != null) {
                                        // The player seeks only when the drag ends, not on every
                                        // progress change during it.
                                        mediaPlayer.seekTo(seekBar.getProgress());
                                    }
                                }
                            });
                            adapter.notifyDataSetChanged();
                        } else {
                            Uri intentUri = Uri.parse(files.get(pos).path);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(files.get(pos).path));
                            // The MIME type is fixed to video/mp4 whatever the file's real format.
                            intent.setDataAndType(intentUri, "video/mp4");
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onItemRemoved(int count, boolean isPlaying) {
                    }

                    @Override
                    public void onItemDropped(int pos) {
                    }
                });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDeleteSelected(ArrayList<Integer> positions) {
        if (files != null) {
            showDeleteDialog(-1, positions);
        }
    }

    /**
     * Returns the files under a path, newest modification first. The LIKE pattern wraps the path
     * in % so it matches anywhere in the stored file path, and each row must end in one of the
     * listed suffixes. Duration and size are preformatted as display strings. Any exception is
     * caught, so the caller gets whatever items were built before it, possibly an empty list.
     */
    public final ArrayList<AudioItem> queryAudioFiles(String path) {
        ArrayList<AudioItem> audioItems = new ArrayList<>();
        try {
            final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            final String orderBy = MediaStore.Audio.Media.DATE_MODIFIED;
            final String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ALBUM_ID};
            String selection = MediaStore.Audio.Media.DATA + " like?";
            String[] selectionArgs = new String[]{"%" + path + "%"};
            final ContentResolver resolver = getApplicationContext().getContentResolver();
            final Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection,
                    selectionArgs, orderBy + " DESC");
            int total = cursor.getCount();
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String audioPath = cursor.getString(0);
                    String title = cursor.getString(1);
                    long duration = cursor.getLong(2);
                    long size = cursor.getLong(3);
                    long id = cursor.getLong(4);
                    // Album-art URI built from the album id and stored as a string on the item.
                    Uri artworkUri = ContentUris.withAppendedId(sArtworkUri, id);
                    // Advanced before the row is filtered, so rows that are skipped still move the
                    // cursor forward.
                    cursor.moveToNext();
                    if (audioPath != null && (audioPath.endsWith(".mp3") || audioPath.endsWith(".aac") || audioPath.endsWith("m4a") || audioPath.endsWith("wma") || audioPath.endsWith("wav") || audioPath.endsWith(".flac"))) {
                        AudioItem item = null;
                        try {
                            item = new AudioItem();
                            try {
                                item.path = audioPath;
                                item.title = title;
                                item.duration = MusicEditorUtils.formatDuration(duration);
                                item.size = MusicEditorUtils.formatFileSize(size);
                                item.extension = audioPath.substring(audioPath.lastIndexOf("."));
                                item.isPlaying = false;
                                item.isAudio = true;
                                item.uri = artworkUri.toString();
                            } catch (NumberFormatException e) {
                                // the partly filled item is still added
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            audioItems.add(null);
                        }
                        audioItems.add(item);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return audioItems;
    }

    /**
     * Toggles one shared player through three states: with no player it creates one, loads the
     * file synchronously and starts the progress timer; while playing it pauses and cancels the
     * timer; while paused it resumes and starts a fresh timer.
     */
    public final void playAudio(String url) {
        try {
            if (mediaPlayer == null) {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepare();
                mediaPlayer.setVolume(0.5f, 0.5f);
                mediaPlayer.setLooping(false);
                // Seek bar range equals the duration in milliseconds, which the timer and the
                // label code both depend on.
                seekBar.setMax(mediaPlayer.getDuration());
                mediaPlayer.setOnCompletionListener(this);
                startProgressTimer();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        mediaPlayer.start();
                    }
                });
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
                timer.cancel();
            } else {
                mediaPlayer.start();
                startProgressTimer();
                playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
            }
        } catch (Exception e) {
            // The file could not be played: the player is dropped and the play icon shows again.
            releasePlayer();
            playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
        }
    }

    /**
     * Stops and frees the player and nulls it so playAudio starts over, then cancels the timer.
     * Calling it again is harmless, since the null check skips the player.
     */
    public final void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Index of the row last opened in the player, or -1 before any play.
     */
    int selectedPos = -1;

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Dismissing the sheet triggers its dismiss listener, which already releases the player;
        // the call below then finds mediaPlayer null and only cancels the timer again.
        if (mediaSheet != null) {
            mediaSheet.dismiss();
        }
        releasePlayer();
        if (selectedPos != -1) {
            files.get(selectedPos).isPlaying = false;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A cancelled Timer cannot be rescheduled, so every start builds a new one. Ticks run every
     * 1000 ms starting at once on the timer thread, and each hops to the UI thread before touching
     * the seek bar.
     */
    private void startProgressTimer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            seekBar.setProgress(mediaPlayer.getCurrentPosition());
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    public void onBackPressed() {
        // A result is set only after at least one file was really deleted; it carries the count
        // and the position received at launch.
        if (deleted) {
            Intent intent = new Intent();
            intent.putExtra("Delete Total", deleteCount);
            intent.putExtra("Pos", position);
            setResult(MusicEditorUtils.RESULT_FILES_DELETED, intent);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player and stops the timer so neither outlives the activity.
        releasePlayer();
    }

    /**
     * Raw AsyncTask, so the list travels as Object and is cast back in onPostExecute.
     */
    public final class LoadFilesTask extends AsyncTask {

        @Override
        public final void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        private ArrayList<AudioItem> loadFiles() {
            try {
                return queryAudioFiles(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null here makes onPostExecute skip the list update and only hide the progress bar.
            return null;
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            return loadFiles();
        }

        @Override
        public final void onPostExecute(Object object) {
            ArrayList<AudioItem> models = (ArrayList<AudioItem>) object;
            super.onPostExecute(models);
            // Results are appended, not swapped in, so the adapter keeps working on the same files
            // list.
            if (models != null) {
                files.addAll(models);
                adapter.notifyDataSetChanged();
                updateNoDataView();
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    AlertDialog deleteDialog;

    /**
     * Confirms a deletion. pos == -1 with a non-null list deletes every listed position; any other
     * call deletes pos alone. On OK it ends any active selection mode and refreshes the list and
     * the empty-state view.
     */
    public final void showDeleteDialog(final int pos, final ArrayList<Integer> positions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.music_dialog_delete, null);
        LinearLayout ok = (LinearLayout) dialogView.findViewById(R.id.ok);
        LinearLayout cancel = (LinearLayout) dialogView.findViewById(R.id.cancel);
        builder.setView(dialogView);
        deleteDialog = builder.create();
        deleteDialog.show();
        deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (positions != null && pos == -1) {
                    // delete from the highest position down so the lower indexes stay valid
                    Collections.sort(positions);
                    Collections.reverse(positions);
                    for (int i = 0; i < positions.size(); i++) {
                        deleteFile(positions.get(i));
                    }
                } else {
                    deleteFile(pos);
                }
                // Closes the multi-select action bar so it no longer shows positions that have
                // been removed.
                if (SelectableMediaAdapter.activeActionMode != null) {
                    SelectableMediaAdapter.activeActionMode.finish();
                }
                adapter.notifyDataSetChanged();
                updateNoDataView();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * Shows the empty-state layout only when the adapter has no rows, checked after loading and
     * after deletion.
     */
    public final void updateNoDataView() {
        if (adapter.getItemCount() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the row only if the file exists and File.delete succeeds; otherwise the list, the
     * count and the dialog stay unchanged. On success the media store is refreshed for the path,
     * so the file should stop appearing in later queries.
     */
    public final void deleteFile(int position) {
        File audioFile = new File(files.get(position).path);
        if (audioFile.exists()) {
            if (audioFile.delete()) {
                MusicEditorUtils.refreshGallery(files.get(position).path, this);
                files.remove(position);
                if (deleted != true) {
                    deleted = true;
                }
                // Counts each successful delete, including several from one multi-select confirm.
                deleteCount = deleteCount + 1;
                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onItemSelected(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.music_dialog_listoperation, null);
        builder.setView(dialogView);
        Button share = (Button) dialogView.findViewById(R.id.share);
        Button delete = (Button) dialogView.findViewById(R.id.delete);
        Button details = (Button) dialogView.findViewById(R.id.details);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String path = files.get(pos).path;
                File file = new File(path);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("*/*");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), "com.best.ringtonemaker.mp3.editor.provider", file));
                try {
                    startActivity(Intent.createChooser(intent, "Share File "));
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null list makes showDeleteDialog delete only this position.
                showDeleteDialog(pos, null);
                dialog.dismiss();
            }
        });
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(Music_FolderWiseFile.this);
                LayoutInflater inflater2 = getLayoutInflater();
                View dialogView2 = inflater2.inflate(R.layout.music_dialog_details, null);
                builder2.setView(dialogView2);
                TextView name = (TextView) dialogView2.findViewById(R.id.title);
                TextView duration = (TextView) dialogView2.findViewById(R.id.duration);
                TextView size = (TextView) dialogView2.findViewById(R.id.size);
                TextView path = (TextView) dialogView2.findViewById(R.id.Path);
                // Shows the strings formatted at query time, so duration and size appear exactly
                // as they do in the list.
                name.setText(files.get(pos).title);
                size.setText(files.get(pos).size);
                duration.setText(files.get(pos).duration);
                path.setText(files.get(pos).path);
                final AlertDialog dialog2 = builder2.create();
                dialog2.show();
                dialog2.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.dismiss();
            }
        });
    }
}
