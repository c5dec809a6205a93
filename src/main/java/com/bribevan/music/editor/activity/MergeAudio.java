/*
 * Collects two or more audio files into a reorderable list, lets the user preview any one of them,
 * and merges them in list order into a single .mp3 with an FFmpeg command. Songs come from the
 * starting intent and from SelectAudio results, and each batch adds its durations to
 * totalDuration, which later turns FFmpeg's time= output into a percentage. The adapter callbacks
 * keep each song's isPlaying flag, selectedPosition and the single MediaPlayer in step;
 * completion, pausing and saving all stop playback and clear the playing row. Saving asks for a
 * file name, runs the merge, and on success refreshes the gallery and opens MyCreation.
 */
package com.bribevan.music.editor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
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
import com.bribevan.music.editor.Util.NativeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Pattern;

import unnamed.DragSelectAdapter;
import unnamed.FFmpegWrapper;
import unnamed.AudioItem;
import unnamed.ItemClickListener;
import unnamed.MusicEditorUtils;
import unnamed.ProgressDialogHelper;
import unnamed.SwipeMoveCallback;

public class MergeAudio extends AppCompatActivity implements MediaPlayer.OnCompletionListener {
    /**
     * Created in onCreate, loaded again after each dismissal, and shown over the save dialog only
     * if it has finished loading.
     */
    private InterstitialAd interstitialAd;
    RecyclerView recyclerView;
    DragSelectAdapter adapter;
    /**
     * This is the list handed to the adapter; code here changes it in place and then calls
     * notifyDataSetChanged so the rows match.
     */
    ArrayList<AudioItem> songs;
    Toolbar toolbar;
    /**
     * Built from MusicEditorUtils.mergeDir in onCreate; used both to build the output path for the
     * command and to find the file again for the gallery refresh.
     */
    File outputDir;
    /**
     * Filled from the dialog text, with ".mp3" appended, before getMergeCommand reads it.
     */
    public String outputName = "";
    /**
     * Replaced by a new player on each preview and released in onDestroy; the adapter callbacks
     * and lifecycle methods check it for null before use.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Index of the row last started for preview, or -1 when nothing has been played; drag and drop
     * also overwrite it, and a removed row sets it again to the row still marked as playing.
     */
    int selectedPosition = -1;
    ImageView songButton, addSongButton;
    /**
     * Milliseconds summed over every song added, used as the 100% mark for merge progress; code
     * here only ever adds to it.
     */
    long totalDuration;
    ProgressDialogHelper progressDialog;

    /**
     * Needs setContentView to have run first, since it looks up views; if the intent carries no
     * song list, songs stays an empty list.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        addSongButton = findViewById(R.id.addsong);
        songButton = findViewById(R.id.song);
        songs = new ArrayList<>();

        final Intent intent = getIntent();
        if (intent != null && intent.getParcelableArrayListExtra(MusicEditorUtils.passModelValuesKey) != null) {
            songs = intent.getParcelableArrayListExtra(MusicEditorUtils.passModelValuesKey);
            for (int i = 0; i < songs.size(); i++) {
                // The total is summed from the songs passed in at start; songs added later in
                // onActivityResult are added to it there.
                totalDuration += MusicEditorUtils.getDurationMillis(songs.get(i).path);
            }
        }
    }

    /**
     * Requests an ad only when none is loaded, so an ad that is ready to show is kept.
     */
    final void loadInterstitialAd() {
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            this.interstitialAd.loadAd();
        }
    }


    /**
     * Inputs are taken in the list's current order, so dragging rows decides the order of the
     * merged audio; the output path joins outputDir with outputName and must be built after
     * outputName gets its extension.
     */
    public String[] getMergeCommand() {
        String[] inputSource = new String[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            inputSource[i] = songs.get(i).path;
        }
        String[] command = NativeUtils.mergeCommand(null, "", inputSource, String.valueOf(MusicEditorUtils.createFreshFile(String.valueOf(outputDir), outputName)));
        return command;
    }

    /**
     * New songs are appended after the existing ones, and their durations are added so progress
     * stays based on the full list.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == MusicEditorUtils.mediaRequestCode && intent != null) {
            ArrayList<AudioItem> moreSongs = intent.getParcelableArrayListExtra(MusicEditorUtils.passModelValuesKey);
            songs.addAll(moreSongs);
            for (int i = 0; i < moreSongs.size(); i++) {
                totalDuration += MusicEditorUtils.getDurationMillis(moreSongs.get(i).path);
            }
            StringBuilder sb = new StringBuilder();
            sb.append("onActivityResult: ");
            sb.append(songs.size());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs when a preview reaches its end; clearing the flag of the row at selectedPosition resets
     * its play button.
     */
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.stop();
        if (selectedPosition != -1) {
            songs.get(selectedPosition).isPlaying = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity_merge_audio);

        // A 50-dp banner ad is added to the container and loaded at once; errors and events change
        // nothing else on the screen.
        AdView adView = new AdView(this, getString(R.string.fb_banner6), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container2);

        adContainer.addView(adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                StringBuilder sb = new StringBuilder();
                sb.append(adError.getErrorMessage());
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


        // A player exists before any callback runs, so the first preview finds a player to stop
        // and release.
        mediaPlayer = new MediaPlayer();
        initViews();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Merge Audio");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        // The callbacks below are how the adapter reports row taps, plays, removals and drops back
        // to this activity.
        adapter = new DragSelectAdapter(this, songs, new ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
            }

            @Override
            public void onPlayClick(int pos, boolean isPlaying) {
                if (isPlaying) {
                    if (songs.get(pos).isPlaying) {
                        songs.get(pos).isPlaying = false;
                        adapter.notifyDataSetChanged();
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            return;
                        }
                        return;
                    }
                    for (int i = 0; i < songs.size(); i++) {
                        if (songs.get(i).isPlaying) {
                            songs.get(i).isPlaying = false;
                        }
                    }
                    songs.get(pos).isPlaying = true;
                    selectedPosition = pos;
                    String audioPath = songs.get(pos).path;
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                        }
                        // A new player is made for each preview, replacing the one released above;
                        // start waits for the prepared callback.
                        mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(audioPath));
                        // MediaPlayer.create may return a player that is already prepared, so
                        // start is tied to the prepared callback and reads the field, which holds
                        // this same new player.
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                MergeAudio.this.mediaPlayer.start();
                            }
                        });
                        // Routes the end of playback to onCompletion above so the row's flag is
                        // cleared.
                        mediaPlayer.setOnCompletionListener(MergeAudio.this);
                    } catch (Exception e) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("audioPlayer: EEEEE");
                        sb.append(e.getMessage());
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onItemRemoved(int pos, boolean isPlaying) {
                if (isPlaying && mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                }
                // Rows after the removed one move up, so the playing row's index is looked up again.
                selectedPosition = -1;
                for (int i = 0; i < songs.size(); i++) {
                    if (songs.get(i).isPlaying) {
                        selectedPosition = i;
                    }
                }
            }

            @Override
            public void onItemDropped(int pos) {
                selectedPosition = pos;
            }
        }, true);

        // The adapter keeps a reference to the touch helper so its rows can start drags;
        // SwipeMoveCallback drives both moving and swiping on the adapter.
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeMoveCallback(adapter));
        adapter.itemTouchHelper = itemTouchHelper;
        recyclerView.setAdapter(adapter);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        addSongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MergeAudio.this, SelectAudio.class);
                // Asks SelectAudio to return extra songs for this screen instead of starting a new
                // one; the result comes back through onActivityResult with mediaRequestCode.
                intent.putExtra(MusicEditorUtils.appendSongKey, true);
                intent.putExtra(MusicEditorUtils.passValueKey, "MERGE_AUDIO");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, MusicEditorUtils.mediaRequestCode);

            }
        });

        songButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MergeAudio.this, MyCreation.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        // mkdir makes only the last folder of the path, so its parent has to exist already.
        outputDir = new File(MusicEditorUtils.mergeDir);
        if (!outputDir.exists()) {
            outputDir.mkdir();
        }

        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.interstitial_fb3));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadInterstitialAd();

            }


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
        loadInterstitialAd();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
        if (id == R.id.action_save) {
            // Merging needs at least two files; with fewer, only a toast is shown and no dialog
            // opens.
            if (songs.size() >= 2) {
                LayoutInflater li = LayoutInflater.from(this);
                View dialogView = li.inflate(R.layout.music_custum_name_dialog, (ViewGroup) findViewById(android.R.id.content), false);

                final TextView cancelBtn = (TextView) dialogView.findViewById(R.id.cancle);
                final TextView submitBtn = (TextView) dialogView.findViewById(R.id.ok);
                final EditText fileName = (EditText) dialogView.findViewById(R.id.title);

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                // Offers a name, from the first song's path, that does not yet exist in the merge
                // folder.
                fileName.setText(MusicEditorUtils.getUniqueFileName(MusicEditorUtils.mergeDir, songs.get(0).path, ".mp3"));

                submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty name leaves the dialog open and shows a toast instead of
                        // starting the merge.
                        if (fileName.getText().toString().length() > 0) {
                            outputName = fileName.getText().toString();

                            dialog.dismiss();

                            // Stops any preview so playback and the merge do not run together, and
                            // resets the playing row's button.
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                                songs.get(selectedPosition).isPlaying = false;
                                adapter.notifyDataSetChanged();
                            }

                            outputName += ".mp3";

                            try {
                                // The FFmpeg binary is loaded before the command runs.
                                FFmpegWrapper ffmpegWrapper = FFmpegWrapper.getInstance(MergeAudio.this);
                                ffmpegWrapper.loadBinary(new LoadBinaryResponseHandler() {
                                });
                            } catch (FFmpegNotSupportedException e) {
                            }

                            progressDialog = new ProgressDialogHelper(MergeAudio.this);
                            progressDialog.show();
                            FFmpegWrapper ffmpegWrapper = FFmpegWrapper.getInstance(MergeAudio.this);
                            try {
                                // If an earlier command is still running it is killed and the user
                                // is told, then the new command is started.
                                if (ffmpegWrapper.isRunning()) {
                                    ffmpegWrapper.killRunningProcesses();
                                    ffmpegWrapper = FFmpegWrapper.getInstance(MergeAudio.this);
                                    Toast.makeText(MergeAudio.this, "Already Running..!!", Toast.LENGTH_SHORT).show();
                                }
                                ffmpegWrapper.execute(getMergeCommand(), new ExecuteBinaryResponseHandler() {
                                    public void onSuccess(String message) {
                                        StringBuilder sb = new StringBuilder();
                                        sb.append("onSuccess: ");
                                        sb.append(message.toString());


                                        // Tells the media gallery about the new file so other apps
                                        // can list it, before the screen switches to MyCreation
                                        // and this activity closes.
                                        MusicEditorUtils.refreshGallery(String.valueOf(MusicEditorUtils.getFileInDir(String.valueOf(outputDir), outputName)), MergeAudio.this);
                                        progressDialog.dismiss();


                                        startActivity(new Intent(MergeAudio.this, MyCreation.class));
                                        finish();
                                    }

                                    @Override
                                    public void onProgress(String resultToParse) {
                                        // The lookbehind takes the run of digits, colons and dots
                                        // right after "time=" in FFmpeg's status line, such as
                                        // "00:01:30.50".
                                        String out = new Scanner(resultToParse).findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]*"), 0);
                                        if (out != null) {
                                            String[] parts = out.split(":");
                                            if (totalDuration != 0) {
                                                float percentageF = 0.0F;
                                                // Turns hours, minutes and seconds into milliseconds
                                                // and divides by the total: "00:01:30.50" gives 90.5
                                                // s, times 1000 times 100 is 9050000, and over a
                                                // totalDuration of 181000 that is 50%.
                                                percentageF = ((Integer.parseInt(parts[0]) * 60 * 60) + (Integer.parseInt(parts[1]) * 60) + Float.parseFloat(parts[2])) * 1000 * 100 / totalDuration;
                                                // The cast to long applies to the seconds sum before
                                                // multiplying, so fractions are dropped: 90.5 s
                                                // becomes 90 and then 90000 ms.
                                                String timeProcessed = MusicEditorUtils.formatTimeWithHours((long) ((Integer.parseInt(parts[0]) * 60 * 60) + (Integer.parseInt(parts[1]) * 60) + Float.parseFloat(parts[2])) * 1000L);
                                                String progress_msg = Math.round(percentageF) + " % (" + timeProcessed + "/" + MusicEditorUtils.formatTimeWithHours(totalDuration) + ")";
                                                StringBuilder sb = new StringBuilder();
                                                sb.append(progress_msg);
                                                progressDialog.setProgressText(progress_msg);
                                            }
                                        }
                                    }

                                    // The progress dialog is closed and a toast is shown; the
                                    // activity stays open so the user can try again.
                                    public void onFailure(String message) {
                                        progressDialog.dismiss();
                                        StringBuilder sb = new StringBuilder();
                                        sb.append("onFailure: ");
                                        sb.append(message.toString());
                                        Toast.makeText(MergeAudio.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (FFmpegCommandAlreadyRunningException e) {
                                StringBuilder sb = new StringBuilder();
                                sb.append("SavingAudio: eeeeeeeee ");
                                sb.append(e.getMessage());
                                e.printStackTrace();
                            }

                            return;
                        }
                        Toast.makeText(MergeAudio.this, "Please Enter Valid File Name.", Toast.LENGTH_SHORT).show();
                    }
                });

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // The interstitial is shown over the name dialog just opened, only when one has
                // already loaded.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    this.interstitialAd.show();
                }


            } else {
                Toast.makeText(this, "Please Select Minimum Two Audio Files.", Toast.LENGTH_SHORT).show();
            }
        }
        return true;

    }

    /**
     * Leaving the screen stops a playing preview and clears its row's flag, so the list does not
     * show a row as playing once the activity returns.
     */
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            songs.get(selectedPosition).isPlaying = false;
            adapter.notifyDataSetChanged();
            mediaPlayer.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the preview player's resources once the activity is destroyed.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
}
