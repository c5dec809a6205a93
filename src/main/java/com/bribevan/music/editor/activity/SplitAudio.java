/*
 * Lets the user split one audio file into two files at a chosen point. onCreate reads the track
 * passed in the intent, works out its length and extension, and sets up a split seek bar that
 * starts at the midpoint; the bar's millisecond progress is mirrored into splitPosition in
 * seconds. A bottom-sheet preview player is shared by togglePlayback, stopPlayer and onCompletion
 * through the mediaPlayer and progressTimer fields. Saving asks for two names and then runs two
 * FFmpeg commands in sequence: the second starts only from the first one's success callback, and
 * only the second one's success opens MyCreation and finishes this screen. A banner and an
 * interstitial ad are loaded on create, and the interstitial is shown when the save dialog opens.
 */
package com.bribevan.music.editor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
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
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import unnamed.AudioItem;
import unnamed.FFmpegWrapper;
import unnamed.MusicEditorUtils;
import unnamed.ProgressDialogHelper;

/**
 * Implementing OnCompletionListener lets the preview player call onCompletion when it reaches the
 * end of the track.
 */
public class SplitAudio extends AppCompatActivity implements MediaPlayer.OnCompletionListener {
    Toolbar toolbar;
    MediaPlayer mediaPlayer;
    /**
     * Folder at MusicEditorUtils.splitAudioDir that receives both output files; onCreate creates
     * it if it is absent.
     */
    File outputDir;
    ImageView songImage;
    ImageView addSongButton;
    ImageView playButton;
    SeekBar playerSeekBar;
    TextView playView;
    SeekBar splitSeekBar;
    AudioItem songInfo;
    TextView splitTimeView;
    BottomSheetDialog playerDialog;
    String totalTime;
    /**
     * Track length in seconds, taken from durationMs; the second FFmpeg command uses it to work
     * out the length of the part after the split.
     */
    float durationSeconds = 0;
    /**
     * Chooses where the title and total time shown on screen come from: the passed AudioItem
     * itself, or the media file and the retriever's duration.
     */
    boolean fromFile = false;
    FFmpegWrapper ffmpegRunner;
    public String outputName = "";
    public String secondOutputName = "";
    int splitIndex = 0;
    String startTime = "0";
    /**
     * Split point in seconds, kept in step with splitSeekBar, whose progress is in milliseconds;
     * both FFmpeg commands receive it as a string.
     */
    float splitPosition = 0f;
    /**
     * Length from MusicEditorUtils.getDurationMillis, which sets the split bar's range, while
     * songDurationMs from the metadata retriever is the base for progress percentages.
     */
    long durationMs = 0;
    long songDurationMs;
    String fileExtension;
    ProgressDialogHelper progressTask;
    TextView pathView;
    TextView titleView;
    TextView durationView;
    /**
     * Drives the preview seek bar once a second; a cancelled Timer can't be scheduled again, so
     * startProgressTimer builds a new one on each call.
     */
    Timer progressTimer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity_split_audio);

        // The interstitial is created before loadInterstitialAd, which returns without loading
        // anything while this field is null.
        interstitialAd = new InterstitialAd(SplitAudio.this, getResources().getString(R.string.interstitial_fb6));

        interstitialAd.setAdListener(new MyInterstitialAdListener());
        loadInterstitialAd();
        AdView adView = new AdView(SplitAudio.this, getString(R.string.fb_banner3), AdSize.BANNER_HEIGHT_50);

        LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.banner_container2);
        bannerContainer.addView(adView);

        // The banner container is only made visible once an ad has actually loaded.
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                StringBuilder sb = new StringBuilder();
                sb.append(adError.getErrorMessage());

            }

            @Override
            public void onAdLoaded(Ad ad) {
                bannerContainer.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        adView.setAdListener(adListener);
        adView.loadAd();
        // songInfo is null when the intent carries no AudioItem; the reads of it inside onCreate
        // are guarded by null checks.
        songInfo = getIntent().getParcelableExtra(MusicEditorUtils.passModelValuesKey);
        fromFile = getIntent().getBooleanExtra("isFromFile", false);

        pathView = findViewById(R.id.path);
        titleView = findViewById(R.id.title);
        durationView = findViewById(R.id.duration);
        splitTimeView = findViewById(R.id.timeofsplit);
        playView = findViewById(R.id.play);
        addSongButton = findViewById(R.id.addsong);
        songImage = findViewById(R.id.song);
        splitSeekBar = findViewById(R.id.splitseekbar);
        FFmpegWrapper.getInstance(this);

        if (songInfo != null) {
            String filePath = songInfo.path;
            // The retriever reads the duration metadata straight from the file path.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            String duration = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            // release can throw IOException; a failure there is ignored because the duration has
            // already been read.
            try { retriever.release(); } catch (java.io.IOException e) { }
            // The retriever's duration is in milliseconds and is parsed as a long; progress
            // percentages below are based on it. A file without one counts as 0.
            songDurationMs = duration == null ? 0 : Long.parseLong(duration);
            fileExtension = ".mp3";

            // The extension is matched at the end of the path in either all-lower or all-upper
            // case; a mixed-case or unknown one keeps the ".mp3" default.
            if (songInfo.path.endsWith(".mp3") || songInfo.path.endsWith(".MP3")) {
                fileExtension = ".mp3";
            } else if (songInfo.path.endsWith(".aac") || songInfo.path.endsWith(".AAC")) {
                fileExtension = ".aac";
            } else if (songInfo.path.endsWith(".m4a") || songInfo.path.endsWith(".M4A")) {
                fileExtension = ".m4a";
            } else if (songInfo.path.endsWith(".wav") || songInfo.path.endsWith(".WAV")) {
                fileExtension = ".wav";
            }
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Split Audio");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The toolbar's navigation icon acts as the back button.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (songInfo != null) {
            // A track picked from the list already carries its title and formatted duration; one
            // opened from a file gets its title from the media and its time from songDurationMs.
            if (!fromFile) {
                titleView.setText(songInfo.title);
                durationView.setText(songInfo.duration);
                totalTime = songInfo.duration;

            } else {
                titleView.setText(MusicEditorUtils.getTitleFromMedia(songInfo.path, getApplicationContext()));
                totalTime = MusicEditorUtils.formatDuration(songDurationMs);
                durationView.setText(totalTime);
            }
            pathView.setText(songInfo.path);
        }

        // The split bar runs from 0 to the length in milliseconds and starts halfway: for a 180000
        // ms song the max is 180000, progress is 90000, splitPosition 90.0 s and durationSeconds
        // 180.0.
        durationMs = songInfo == null ? 0 : MusicEditorUtils.getDurationMillis(songInfo.path);
        splitSeekBar.setMax((int) durationMs);
        splitSeekBar.setProgress((int) (durationMs / 2));
        splitTimeView.setText(MusicEditorUtils.formatTimeWithHours(splitSeekBar.getProgress()));
        durationSeconds = durationMs / 1000.0f;
        splitPosition = splitSeekBar.getProgress() / 1000f;

        // Each move updates the label and the split point in seconds, so a progress of 45500 ms
        // gives splitPosition 45.5.
        splitSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                splitTimeView.setText(MusicEditorUtils.formatTimeWithHours(progress));
                splitPosition = progress / 1000f;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Each tap builds a new bottom sheet and starts playback right away through
        // togglePlayback.
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerDialog = new BottomSheetDialog(SplitAudio.this);
                View sheetView = getLayoutInflater().inflate(R.layout.music_dialog_mediaplayer, null);
                playerDialog.setContentView(sheetView);
                playerDialog.show();
                TextView textView = sheetView.findViewById(R.id.textView);
                TextView nameView = sheetView.findViewById(R.id.name);
                TextView totalTimeView = sheetView.findViewById(R.id.total_time);
                playButton = sheetView.findViewById(R.id.button);
                playerSeekBar = sheetView.findViewById(R.id.seekbar);

                nameView.setText(songInfo.title);
                totalTimeView.setText(totalTime);

                // Dismissing the sheet stops and releases the player, so the next open builds a
                // new player from scratch.
                playerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mediaPlayer != null) {
                            stopPlayer();
                        }
                    }
                });

                try {
                    togglePlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        togglePlayback();
                    }
                });

                playerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        textView.setVisibility(View.VISIBLE);
                        // Milliseconds are rounded up to whole seconds and shown as M:SS: 1000 ms
                        // gives "0:01", and 65200 ms gives 66 s, which is "1:06".
                        int seconds = (int) Math.ceil(progress / 1000f);
                        if (seconds < 10) {
                            textView.setText("0:0" + seconds);
                        } else if (seconds >= 10 && seconds < 60) {
                            textView.setText("0:" + seconds);
                        } else if (seconds >= 60) {
                            int mod = seconds % 60;
                            if (mod < 10) {
                                textView.setText(seconds / 60 + ":0" + mod);
                            } else {
                                textView.setText(seconds / 60 + ":" + mod);
                            }
                        }

                        // Move the time label along with the seek bar thumb
                        double percent = progress / (double) seekBar.getMax();
                        int thumbOffset = seekBar.getThumbOffset();

                        // The label tracks the thumb and is shifted left by a share of its own
                        // width that grows with progress. With bar x 0, width 500, thumb offset
                        // 20, 50 % progress and a 40 px label: 20 + 230 - 10 = 240, then 240 - 10
                        // = 230.
                        double thumboffsetx = (seekBar.getWidth() - (thumbOffset * 2)) * percent;
                        int pos = (int) Math.round(thumboffsetx);
                        int textWidth = textView.getWidth();

                        float left = thumbOffset + seekBar.getX() + pos;
                        left = left - Math.round(thumbOffset * percent);
                        textView.setX(left - Math.round(percent * textWidth / 2.0));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        textView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The player seeks only when the thumb is released; the timer's own
                        // setProgress calls also fire onProgressChanged, but they never seek.
                        if (mediaPlayer != null) {
                            mediaPlayer.seekTo(seekBar.getProgress());
                        }
                    }
                });
            }
        });

        addSongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SplitAudio.this, SelectAudio.class);
                intent.putExtra(MusicEditorUtils.passValueKey, MusicEditorUtils.splitAudioKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        songImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SplitAudio.this, MyCreation.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });

        outputDir = new File(MusicEditorUtils.splitAudioDir);
        if (!outputDir.exists()) {
            outputDir.mkdir();
        }

    }

    /**
     * Starts at once and repeats every 1000 ms; TimerTask runs off the UI thread, so the seek bar
     * update is posted with runOnUiThread and happens only while the player is playing.
     */
    private void startProgressTimer() {
        progressTimer = new Timer();
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            playerSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Nulling the player makes togglePlayback build a new one next time; a second call finds the
     * player null and only cancels the timer again.
     */
    public void stopPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    /**
     * Three states: no player means create, prepare synchronously, size the seek bar and start the
     * timer; a playing player is paused and its timer cancelled; a paused player is restarted with
     * a new timer. Any exception stops the player, resets the icon and shows a toast.
     */
    public void togglePlayback() {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = mediaPlayer == null ? new MediaPlayer() : mediaPlayer;
                playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
                mediaPlayer.setDataSource(songInfo.path);
                mediaPlayer.prepare();
                mediaPlayer.setVolume(0.5f, 0.5f);
                mediaPlayer.setLooping(false);
                // The seek bar's max is the player's duration in ms, so getCurrentPosition values
                // from the timer fit its range directly.
                playerSeekBar.setMax(mediaPlayer.getDuration());

                mediaPlayer.setOnCompletionListener(this);
                startProgressTimer();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                    }
                });
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
                    progressTimer.cancel();
                } else {
                    mediaPlayer.start();
                    startProgressTimer();
                    playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
                }
            }
        } catch (Exception e) {
            stopPlayer();
            playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
            Toast.makeText(this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (playerDialog != null) {
            playerDialog.dismiss();
        }
        stopPlayer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and cancels the timer when the screen is destroyed.
        stopPlayer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving needs a split point above zero and below the end; at either end one part would
        // be empty, so the menu item does nothing.
        if (item.getItemId() == R.id.action_save && splitSeekBar.getProgress() > 0 && splitSeekBar.getProgress() < splitSeekBar.getMax()) {

            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.music_custum_name_dialog,
                    (ViewGroup) findViewById(android.R.id.content), false);
            TextView cancel_btn = layout.findViewById(R.id.cancle);
            TextView ok_btn = layout.findViewById(R.id.ok);
            EditText file_name_edittext = layout.findViewById(R.id.title);

            EditText file_name_edittext2 = layout.findViewById(R.id.title_sub_file);
            file_name_edittext2.setVisibility(View.VISIBLE);
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setView(layout);
            final AlertDialog dialog = builder1.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            // Default names come from getPartFileName for the first and second part of the source
            // path, are passed through getIndexedUniqueFileName against the split folder with the
            // current extension, and are prefilled into the two fields.
            String name1 = MusicEditorUtils.getPartFileName(true, songInfo.path);
            String name2 = MusicEditorUtils.getPartFileName(false, songInfo.path);
            String uniqueFirstFile = MusicEditorUtils.getIndexedUniqueFileName(MusicEditorUtils.splitAudioDir, name1, fileExtension);
            String uniqueSecondFile = MusicEditorUtils.getIndexedUniqueFileName(MusicEditorUtils.splitAudioDir, name2, fileExtension);
            file_name_edittext.setText(uniqueFirstFile);
            file_name_edittext2.setText(uniqueSecondFile);

            ok_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Only the first name has to be non-empty before the job starts.
                    if (file_name_edittext.getText().toString().length() > 0) {
                        outputName = file_name_edittext.getText().toString();
                        secondOutputName = file_name_edittext2.getText().toString();
                        dialog.dismiss();
                        // The extension is appended to what was typed, so a name such as "song"
                        // becomes "song.mp3" for an mp3 source.
                        outputName = outputName + fileExtension;
                        secondOutputName= secondOutputName + fileExtension;

                        ffmpegRunner = FFmpegWrapper.getInstance(SplitAudio.this);

                        try {
                            // The load handler is empty, and FFmpegNotSupportedException is
                            // swallowed, so the code goes on to the execute call either way.
                            ffmpegRunner.loadBinary(new LoadBinaryResponseHandler() {
                            });
                        } catch (FFmpegNotSupportedException e) {

                        }

                        progressTask = new ProgressDialogHelper(SplitAudio.this);
                        progressTask.show();

                        try {
                            // A command that is still running is killed, the instance is fetched
                            // again and a toast is shown; then the new command is started.
                            if (ffmpegRunner.isRunning()) {
                                ffmpegRunner.killRunningProcesses();
                                ffmpegRunner = FFmpegWrapper.getInstance(SplitAudio.this);
                                Toast.makeText(SplitAudio.this, "Already Running..!!", Toast.LENGTH_SHORT).show();
                            }

                            // The first command gets the source path, the split position in
                            // seconds such as "90.0", and the output file from createFreshFile;
                            // unlike the second command, it gets no length.
                            ffmpegRunner.execute(NativeUtils.splitCommand_1(songInfo.path, String.valueOf(splitPosition), String.valueOf(MusicEditorUtils.createFreshFile(outputDir.toString(), outputName))), new ExecuteBinaryResponseHandler() {
                                @Override
                                public void onSuccess(String s) {
                                    // The second command is started only here, after the first
                                    // output succeeded and the gallery was refreshed, so the two
                                    // never run at the same time.
                                    MusicEditorUtils.refreshGallery(String.valueOf(MusicEditorUtils.getFileInDir(outputDir.toString(), outputName)), SplitAudio.this);
                                    try {
                                        if (ffmpegRunner.isRunning()) {
                                            ffmpegRunner.killRunningProcesses();
                                            ffmpegRunner = FFmpegWrapper.getInstance(SplitAudio.this);
                                            Toast.makeText(SplitAudio.this, "Already Running..!!", Toast.LENGTH_SHORT).show();
                                        }

                                        // The second part's length is the total minus the split,
                                        // so 180.0 - 90.0 gives "90.0" for a split in the middle.
                                        ffmpegRunner.execute(NativeUtils.splitCommand_2(songInfo.path, String.valueOf(splitPosition), String.valueOf((durationSeconds - splitPosition)), String.valueOf(MusicEditorUtils.createFreshFile(outputDir.toString(), secondOutputName))), new ExecuteBinaryResponseHandler() {
                                            @Override
                                            public void onSuccess(String s) {
                                                MusicEditorUtils.refreshGallery(String.valueOf(MusicEditorUtils.getFileInDir(outputDir.toString(), secondOutputName)), SplitAudio.this);

                                                // Only after both outputs exist is the progress
                                                // dialog closed, MyCreation opened and this screen
                                                // finished.
                                                progressTask.dismiss();
                                                splitIndex = 0;
                                                startActivity(new Intent(SplitAudio.this, MyCreation.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                                SplitAudio.this.finish();
                                            }

                                            @Override
                                            public void onProgress(String s) {
                                                StringBuilder sb = new StringBuilder();
                                                sb.append("onProgress: ");
                                                sb.append(s);

                                                String durationStr = null;
                                                Scanner sc = new Scanner(s);
                                                // The lookbehind captures the digits, colons and
                                                // dots that follow "time=" in the progress line; a
                                                // horizon of 0 scans the whole string, and a line
                                                // without a match leaves durationStr null.
                                                Pattern pattern = Pattern.compile("(?<=time=)[\\d:.]*");
                                                String match = sc.findWithinHorizon(pattern, 0);

                                                if (match != null) {
                                                    durationStr = match;
                                                }

                                                if (durationStr != null) {
                                                    String[] parts = durationStr.split(":");
                                                    if (songDurationMs != 0) {
                                                        float percent = ((((Integer.parseInt(parts[0])) * 3600 + (Integer.parseInt(parts[1])) * 60 + (Float.parseFloat(parts[2]))) * 1000));
                                                        // The split offset in ms is added, so this pass
                                                        // counts on from the split point: 30 s processed
                                                        // after a 90000 ms split in a 180000 ms song gives
                                                        // (30000 + 90000) * 100 / 180000 = 66.7, shown as 67
                                                        // %.
                                                        percent = (percent + splitSeekBar.getProgress()) * 100 / songDurationMs;

                                                        String time = MusicEditorUtils.formatTimeWithHours((long) ((((Integer.parseInt(parts[0])) * 3600 + (Integer.parseInt(parts[1])) * 60 + (Float.parseFloat(parts[2]))) * 1000)) + splitSeekBar.getProgress());

                                                        String progressText = Math.round(percent) + " % (" + time + "/" + MusicEditorUtils.formatTimeWithHours(songDurationMs) + ")";
                                                        StringBuilder sb2 = new StringBuilder();
                                                        sb2.append(progressText);

                                                        progressTask.setProgressText(progressText);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(String s) {
                                                progressTask.dismiss();
                                                StringBuilder sb = new StringBuilder();
                                                sb.append("onFailure: ");
                                                sb.append(s.toString());
                                                Toast.makeText(SplitAudio.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
                                            }

                                        });

                                    } catch (FFmpegCommandAlreadyRunningException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onProgress(String s) {

                                    StringBuilder sb = new StringBuilder();
                                    sb.append("onProgress: ");
                                    sb.append(s);

                                    String durationStr = null;
                                    Scanner sc = new Scanner(s);
                                    Pattern pattern = Pattern.compile("(?<=time=)[\\d:.]*");
                                    String match = sc.findWithinHorizon(pattern, 0);

                                    if (match != null) {
                                        durationStr = match;
                                    }


                                    if (durationStr != null) {
                                        String[] parts = durationStr.split(":");
                                        if (songDurationMs != 0) {
                                            // The time= match is H:MM:SS.ss, so parts[0] is hours,
                                            // parts[1] minutes and parts[2] fractional seconds;
                                            // "00:01:05.50" gives 0*3600 + 1*60 + 5.5 = 65.5 s,
                                            // which is 65500 ms.
                                            float percent = ((((Integer.parseInt(parts[0])) * 3600 + (Integer.parseInt(parts[1])) * 60 + (Float.parseFloat(parts[2]))) * 1000));
                                            // The first pass is measured against the whole song,
                                            // so splitting 180000 ms at 90000 ms it reaches about
                                            // 90000 * 100 / 180000 = 50 %.
                                            percent = percent * 100 / songDurationMs;

                                            // The seconds are cast to long before multiplying, so
                                            // fractions are dropped: 65.5 s becomes 65 and is
                                            // shown as 65000 ms.
                                            String time = MusicEditorUtils.formatTimeWithHours((long) ((Integer.parseInt(parts[0])) * 3600 + (Integer.parseInt(parts[1])) * 60 + (Float.parseFloat(parts[2]))) * 1000L);
                                            String progressText = Math.round(percent) + " % (" + time + "/" + MusicEditorUtils.formatTimeWithHours(songDurationMs) + ")";
                                            StringBuilder sb2 = new StringBuilder();
                                            sb2.append(progressText);

                                            progressTask.setProgressText(progressText);

                                        }
                                    }
                                }

                                @Override
                                public void onFailure(String s) {
                                    // On failure the progress dialog closes and a toast is shown;
                                    // the second command is started only from the success
                                    // callback, so it never runs.
                                    progressTask.dismiss();
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("onFailure: ");
                                    sb.append(s.toString());
                                    Toast.makeText(SplitAudio.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
                                }


                            });

                        } catch (FFmpegCommandAlreadyRunningException e) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("SavingAudio: eeeeeeeee ");
                            sb.append(e.getMessage());
                            e.printStackTrace();
                        }

                    } else {
                        // An empty first name leaves the name dialog open and only shows a toast.
                        Toast.makeText(SplitAudio.this, "Please Enter Valid File Name.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cancel_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // The interstitial is shown over the name dialog if one has finished loading.
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }

        return true;
    }

    /**
     * Requests an ad only when none is loaded; it runs from onCreate and again each time the
     * interstitial is dismissed.
     */
    final void loadInterstitialAd() {
        if (interstitialAd != null) {
            if (!interstitialAd.isAdLoaded()) {
                interstitialAd.loadAd();
            }
        }
    }

    /**
     * Assigned in onCreate; Java allows the field to be declared below the methods that use it.
     */
    private InterstitialAd interstitialAd;

    // Reloads the interstitial once it has been closed
    private class MyInterstitialAdListener implements InterstitialAdListener {
        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onError(Ad ad, AdError adError) {
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            loadInterstitialAd();
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }

}
