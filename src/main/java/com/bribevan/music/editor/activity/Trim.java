/*
 * Trims an audio file chosen elsewhere in the app and saves the cut as a new file. onCreate reads
 * the AudioItem from the launching intent and sets up a range seekbar whose handles give
 * startPosition and endPosition in milliseconds. It also picks an output extension from the source
 * path. The play label opens a bottom-sheet player in which togglePlayback, startProgressTimer and
 * stopPlayback share the single mediaPlayer field and playbackTimer, mapping player positions onto
 * a seek bar that covers only the selected span. The save menu item asks for a name, runs an
 * ffmpeg trim command built from startSeconds and a span length, shows parsed progress, and on
 * success opens MyCreation and finishes.
 */
package com.bribevan.music.editor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.best.ringtonemaker.mp3.editor.R;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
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
import unnamed.RangeChangeListener;

/**
 * The activity is itself the completion listener registered in togglePlayback, so reaching the end
 * of the file tears down the player, the dialog and the timer.
 */
public class Trim extends AppCompatActivity implements MediaPlayer.OnCompletionListener {
    /**
     * Set in onCreate from the source path's suffix, then used both for the suggested name and
     * appended to the typed name; it stays null when no AudioItem extra arrives.
     */
    String outputExtension;

    /**
     * Built from MusicEditorUtils.trimDir at the end of onCreate; ffmpeg output is written into
     * it.
     */
    File outputDir;
    /**
     * Filled only when the save dialog is confirmed, as the typed text followed by
     * outputExtension.
     */
    public String outputName = "";
    /**
     * Millisecond handle positions. Playback and trimming compare them against 0 and totalDuration
     * to choose which span case applies.
     */
    int startPosition;
    int endPosition;
    /**
     * Mirrors the checkbox, starting true. When true, playback is confined to the selected span;
     * when false, the whole file plays.
     */
    boolean reverseChecked = true;
    /**
     * Read from the "isFromFile" extra; it decides whether the title and duration come from the
     * AudioItem or are read from the media file.
     */
    boolean fromFile = false;
    /**
     * Seconds derived by dividing milliseconds by 1000, set in onRangeChanged; the save command
     * passes them to ffmpeg as text.
     */
    float endSeconds = 0;
    float startSeconds = 0;
    float durationSeconds = 0;
    /**
     * Display text for the full length, reused as the dialog's total-time label when the whole
     * file plays.
     */
    String durationText;

    /**
     * Replaced by the parcelable extra in onCreate; otherwise it stays an empty AudioItem.
     */
    AudioItem audioItem;

    /**
     * dialogSeekBar exists only after the play label has built the bottom sheet, so this may only
     * run from togglePlayback.
     */
    private void setDialogSeekMax(int duration) {
        dialogSeekBar.setMax(duration);
    }

    /**
     * A new Timer is made on every start or resume and cancelled on pause and in stopPlayback.
     */
    Timer playbackTimer;

    // Updates the dialog seek bar once a second while playing
    private void startProgressTimer() {
        // A cancelled java.util.Timer cannot be scheduled again, so each start needs a fresh
        // instance.
        playbackTimer = new Timer();
        playbackTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                // Timer tasks run on a background thread, so the player and the seek bar are
                // touched on the UI thread instead.
                Trim.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            if (mediaPlayer == null) return;
                            if (!mediaPlayer.isPlaying()) return;

                            // When the span starts after 0, progress is made relative to
                            // startPosition so it fits a seek bar whose max is the span length.
                            // For example, with start 60000, end 140000 and position 100000,
                            // progress is 40000 out of 80000. Once the position passes
                            // endPosition, playback stops.
                            if (reverseChecked) {
                                if (startPosition != 0 && endPosition != totalDuration) {
                                    if (mediaPlayer.getCurrentPosition() > endPosition) {
                                        stopPlayback();
                                    } else {
                                        dialogSeekBar.setProgress(mediaPlayer.
                                                getCurrentPosition() - startPosition);
                                    }
                                } else if (startPosition == 0 && endPosition != totalDuration) {
                                    if (mediaPlayer.getCurrentPosition() > endPosition) {
                                        stopPlayback();
                                    } else {
                                        dialogSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                                    }
                                } else if (startPosition != 0 && endPosition == totalDuration) {
                                    dialogSeekBar.setProgress(mediaPlayer.getCurrentPosition() - startPosition);
                                }
                            } else {
                                dialogSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                            }
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * dialogPlayButton belongs to the bottom sheet and is reassigned each time the play label
     * builds a new one.
     */
    ImageView addSongButton, dialogPlayButton, songImage;

    /**
     * totalTimeText is also a dialog view, replaced with each new bottom sheet.
     */
    TextView removeText, playText, pathText, titleText, maxTimeText,
            minTimeText, durationLabel, totalTimeText;

    /**
     * Null means no playback session. togglePlayback creates it, while stopPlayback and the
     * failure path release it and set it back to null, which is why every user checks for null
     * first.
     */
    MediaPlayer mediaPlayer;

    ProgressDialogHelper progressHelper;

    CrystalRangeSeekbar rangeSeekbar;
    CheckBox reverseCheckBox;

    /**
     * Milliseconds read from the file in onCreate; it stays 0 when no AudioItem extra is present.
     */
    long totalDuration;

    /**
     * Created in onCreate and released in onDestroy.
     */
    public MediaPlayer previewPlayer;
    /**
     * A new bottom sheet is created for each click on the play label.
     */
    BottomSheetDialog playerDialog;
    SeekBar dialogSeekBar;
    private InterstitialAd interstitialAd;
    Toolbar toolbar;

    /**
     * Requests an ad only when none is loaded. It is called at creation and again after each
     * dismissal, so a later save can show one.
     */
    void loadInterstitialAd() {
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }

    /**
     * The player is nulled before the dialog is dismissed. The dialog's dismiss listener calls
     * stopPlayback only when mediaPlayer is non-null, so this dismissal does not re-enter.
     * Cancelling an already cancelled Timer has no effect, so repeated calls are harmless.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (playerDialog != null && playerDialog.isShowing()) {
            playerDialog.dismiss();
        }
        if (playbackTimer != null) {
            playbackTimer.cancel();
        }
    }

    /**
     * With no player, this builds and prepares one from audioItem.path, sizes the seek bar to
     * the span and seeks to startPosition. With an existing player, it toggles between pause and
     * resume. On any exception, for example a failed prepare, the player is released, the play
     * icon shows again and the failure is reported.
     */
    public void togglePlayback() {
        try {
            if (mediaPlayer == null) {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                // The pause icon is set before prepare; if prepare throws, the catch block puts
                // the play icon back.
                dialogPlayButton.setImageDrawable(ContextCompat.getDrawable(Trim.this, R.drawable.pause_new));
                mediaPlayer.setDataSource(audioItem.path);
                // prepare is synchronous, so the UI thread waits here until the source is ready.
                mediaPlayer.prepare();
                mediaPlayer.setVolume(0.5f, 0.5f);
                mediaPlayer.setLooping(false);
                mediaPlayer.setOnCompletionListener(this);

                // The dialog seek bar spans only the selection. For a 200000 ms file with start
                // 60000 and end 140000, max is 80000, the label shows that span and the player
                // seeks to 60000.
                if (reverseChecked) {
                    if ((startPosition != 0) && (endPosition != totalDuration)) {
                        setDialogSeekMax((endPosition - startPosition));
                        totalTimeText.setText(MusicEditorUtils.formatTimeWithHours(endPosition - startPosition));
                        if (mediaPlayer != null) {
                            mediaPlayer.seekTo(startPosition);
                        }
                    } else if ((startPosition == 0) && (endPosition != totalDuration)) {
                        setDialogSeekMax(endPosition);
                        totalTimeText.setText(MusicEditorUtils.formatTimeWithHours(endPosition));

                    } else if ((startPosition != 0) && (endPosition == totalDuration)) {
                        setDialogSeekMax((int) (totalDuration - startPosition));
                        totalTimeText.setText(MusicEditorUtils.formatTimeWithHours(totalDuration - startPosition));
                        if (mediaPlayer != null) {
                            mediaPlayer.seekTo(startPosition);
                        }
                    }
                } else {
                    setDialogSeekMax((int) totalDuration);
                    totalTimeText.setText(durationText);
                }
                // The first timer tick is posted to the UI thread, so it runs after this click
                // handler returns and playback has started.
                startProgressTimer();
                mediaPlayer.start();
            } else {
                // Pausing cancels the timer so ticks stop moving the seek bar. Resuming builds a
                // new timer, because the cancelled one cannot be reused.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    dialogPlayButton.setImageDrawable(ContextCompat.getDrawable(Trim.this, R.drawable.play_new));
                    playbackTimer.cancel();
                } else {
                    mediaPlayer.start();
                    startProgressTimer();
                    dialogPlayButton.setImageDrawable(ContextCompat.getDrawable(Trim.this, R.drawable.pause_new));
                }
            }
        } catch (Exception e) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            dialogPlayButton.setImageDrawable(ContextCompat.getDrawable(Trim.this, R.drawable.play_new));
            Toast.makeText(Trim.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        stopPlayback();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity_trim);

        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.interstitial_fb5));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {


                // Loads the next interstitial after one is closed, so the following save can show
                // it.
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

        AdView banner = new AdView(this, getString(R.string.fb_banner5), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container2);
        // The banner is added to its container before it is loaded.
        adContainer.addView(banner);

        banner.setAdListener(new AdListener() {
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
        banner.loadAd();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Trim Audio");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The default up arrow is off; the custom navigation icon routes to onBackPressed instead.
        actionBar.setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        rangeSeekbar = findViewById(R.id.rangeSeekbar1);
        minTimeText = findViewById(R.id.textMin1);
        maxTimeText = findViewById(R.id.textMax1);
        removeText = findViewById(R.id.remove_text);

        previewPlayer = new MediaPlayer();

        playText = findViewById(R.id.play);
        pathText = findViewById(R.id.path);
        titleText = findViewById(android.support.coreui.R.id.title);
        durationLabel = findViewById(R.id.duration);
        addSongButton = findViewById(R.id.addsong);
        songImage = findViewById(R.id.song);

        reverseCheckBox = findViewById(R.id.reverseCheck);

        playText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The sheet opens only when at least one handle has moved off its end; with the
                // full range selected, the click does nothing.
                if ((startPosition != 0 || endPosition != totalDuration)) {
                    playerDialog = new BottomSheetDialog(Trim.this);

                    View dialogView = getLayoutInflater().inflate(R.layout.music_dialog_mediaplayer, null);


                    playerDialog.setContentView(dialogView);
                    playerDialog.show();

                    final TextView textView = dialogView.findViewById(R.id.textView);
                    TextView name = dialogView.findViewById(R.id.name);
                    // These fields are pointed at the new dialog's views, which togglePlayback and
                    // the timer then update.
                    totalTimeText = dialogView.findViewById(R.id.total_time);
                    dialogPlayButton = dialogView.findViewById(R.id.button);
                    dialogSeekBar = dialogView.findViewById(R.id.seekbar);
                    name.setText(audioItem.title);
                    // Closing the sheet by swipe or back also stops the player and its timer.
                    playerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (mediaPlayer != null) {
                                stopPlayback();
                            }
                        }
                    });

                    // Opening the sheet starts playback at once; later clicks on the dialog button
                    // pause or resume it.
                    try {
                        togglePlayback();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    dialogPlayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            togglePlayback();
                        }
                    });

                    dialogSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(MusicEditorUtils.formatTimeWithHours(progress));
                            double percent = progress / (double) seekBar.getMax();
                            int offset = seekBar.getThumbOffset();
                            int seekWidth = seekBar.getWidth();
                            int val = (int) Math.round(percent * (seekWidth - 2 * offset));
                            int labelWidth = textView.getWidth();
                            textView.setX(offset + seekBar.getX() + val
                                    - Math.round(percent * offset)
                                    - Math.round(percent * labelWidth / 2));
                        }


                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            textView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            if (mediaPlayer != null) {
                                int progress = seekBar.getProgress();

                                if (mediaPlayer == null) return;
                                if (!mediaPlayer.isPlaying()) return;

                                if (!reverseChecked) {
                                    mediaPlayer.seekTo(progress);
                                } else {
                                    if (startPosition != 0 && endPosition != totalDuration) {
                                        mediaPlayer.seekTo(startPosition + progress);
                                    } else if (startPosition == 0 && endPosition != totalDuration) {
                                        mediaPlayer.seekTo(progress);
                                    } else if (startPosition != 0 && endPosition == totalDuration) {
                                        mediaPlayer.seekTo(startPosition + progress);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });

        addSongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens SelectAudio tagged with trimAudioKey; CLEAR_TOP removes activities above
                // an existing SelectAudio in the task.
                Intent intent = new Intent(Trim.this, SelectAudio.class);
                intent.putExtra(MusicEditorUtils.passValueKey, MusicEditorUtils.trimAudioKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        songImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Trim.this.startActivity(new Intent(
                        Trim.this, MyCreation.class).setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });

        rangeSeekbar.setOnRangeSeekbarChangeListener(new RangeChangeListener() {
            @Override
            public void onRangeChanged(Number minValue, Number maxValue) {
                startPosition = Integer.parseInt(String.valueOf(minValue));
                endPosition = Integer.parseInt(String.valueOf(maxValue));

                startSeconds = startPosition / 1000.0f;
                endSeconds = endPosition / 1000.0f;


                minTimeText.setText(MusicEditorUtils.formatTimeWithHours(startPosition));

                maxTimeText.setText(MusicEditorUtils.formatTimeWithHours(endPosition));
            }
        });

        reverseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    reverseChecked = true;
                } else {
                    reverseChecked = false;
                }
            }

        });

        audioItem = new AudioItem();


        // All intent-driven setup runs only when the AudioItem extra is present; otherwise the
        // range, labels and extension are left unset.
        if (getIntent() != null && getIntent() != null) {
            if (getIntent().getParcelableExtra(MusicEditorUtils.passModelValuesKey) != null) {
                audioItem = getIntent().getParcelableExtra(MusicEditorUtils.passModelValuesKey);
                fromFile = getIntent().getBooleanExtra("isFromFile", false);
                // The duration used for ranges is measured from the file itself, not taken from
                // AudioItem.duration.
                totalDuration = MusicEditorUtils.getDurationMillis(audioItem.path);
                // Items not from a file carry their own title and duration text. For file items,
                // the title is read from the media and the text is formatted from totalDuration.
                if (!fromFile) {
                    titleText.setText(audioItem.title);
                    durationLabel.setText(audioItem.duration);
                    durationText = audioItem.duration;
                } else {
                    titleText.setText(MusicEditorUtils.getTitleFromMedia(audioItem.path, getApplicationContext()));
                    durationText = MusicEditorUtils.formatDuration(totalDuration);
                    durationLabel.setText(durationText);
                }
                pathText.setText(audioItem.path);

                // Used when the end handle sits at the full length, so the span length keeps the
                // sub-second part.
                durationSeconds = totalDuration / 1000.0f;

                // The initial range is 30 % to 70 % of the track. For example, a 200000 ms file
                // starts at 60000 to 140000 ms. apply() tells onRangeChanged, which sets the seconds
                // the ffmpeg command uses; the fields and labels below are set to match.
                try {
                    rangeSeekbar.setMaxValue(totalDuration);
                    rangeSeekbar.setMinStartValue((float) (totalDuration * 0.3));
                    rangeSeekbar.setMaxStartValue((float) (totalDuration * 0.7));
                    rangeSeekbar.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The (int) casts truncate. With 125601 ms, 0.3 of it is 37680.3, so the start
                // becomes 37680.
                minTimeText.setText(MusicEditorUtils.formatTimeWithHours((int) (totalDuration * 0.3)));
                maxTimeText.setText(MusicEditorUtils.formatTimeWithHours((int) (totalDuration * 0.7)));

                startPosition = (int) (totalDuration * 0.3);
                endPosition = (int) (totalDuration * 0.7);

                outputExtension = ".mp3";

                // The extension is matched at the end of the path. Anything unmatched falls back
                // to .mp3.
                if (audioItem.path.endsWith(".mp3") || audioItem.path.endsWith(".MP3")) {
                    outputExtension = ".mp3";
                } else if (audioItem.path.endsWith(".aac") || audioItem.path.endsWith(".AAC")) {
                    outputExtension = ".aac";
                } else if (audioItem.path.endsWith(".m4a") || audioItem.path.endsWith(".M4A")) {
                    outputExtension = ".m4a";
                } else if (audioItem.path.endsWith(".wav") || audioItem.path.endsWith(".WAV")) {
                    outputExtension = ".wav";
                }
            }
        }

        // mkdir creates only the last directory level, and its result is not checked.
        outputDir = new File(MusicEditorUtils.trimDir);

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
    public void onDestroy() {
        super.onDestroy();
        // The players are released when the activity is destroyed, so no audio outlives the
        // screen.
        stopPlayback();
        previewPlayer.release();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {

            // The parent is passed only for layout parameters; false keeps the prompt from being
            // attached to the content view.
            View promptView = LayoutInflater.from(this).inflate(R.layout.music_custum_name_dialog, (ViewGroup) findViewById(android.R.id.content), false);

            TextView cancle = promptView.findViewById(R.id.cancle);
            TextView ok = promptView.findViewById(R.id.ok);
            final EditText nameInput = promptView.findViewById(android.support.coreui.R.id.title);

            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
            alertDialogBuilderUserInput.setView(promptView);
            final AlertDialog dialog = alertDialogBuilderUserInput.create();
            // A transparent window background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();


            // Pre-fills a name from getUniqueFileName, using the trim directory, the source path
            // and the extension; the user types it without the extension.
            nameInput.setText(MusicEditorUtils.getUniqueFileName(MusicEditorUtils.trimDir, audioItem.path, outputExtension));

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty name keeps the dialog open and shows a toast instead.
                    if (nameInput.getText().toString().length() > 0) {


                        outputName = nameInput.getText().toString();
                        dialog.dismiss();
                        outputName += outputExtension;
                        try {
                            // Loads the ffmpeg binary before any command is executed.
                            FFmpegWrapper.getInstance(Trim.this).loadBinary(new LoadBinaryResponseHandler() {
                            });
                        } catch (FFmpegNotSupportedException e) {

                        }
                        // A new progress dialog is made for each save and dismissed on success or
                        // failure.
                        progressHelper = new ProgressDialogHelper(Trim.this);
                        progressHelper.show();


                        long progressDuration = 0l;
                        float audioDuration = 0.0f;

                        // The span is chosen from which handles moved off the ends. When start is
                        // 0 and end equals totalDuration, the last branch takes the whole file.
                        if (startPosition != 0 && endPosition != totalDuration) {
                            progressDuration = (endPosition - startPosition);
                            audioDuration = (endSeconds - startSeconds);
                        } else if (startPosition == 0 && endPosition != totalDuration) {
                            progressDuration = endPosition;
                            audioDuration = (endSeconds);
                        } else if (endPosition == totalDuration) {
                            progressDuration = totalDuration - startPosition;
                            // durationSeconds keeps the sub-second part of the total: with 125600
                            // ms and a start of 30.0 s this gives 95.6 s.
                            audioDuration = durationSeconds - startSeconds;
                        }
                        // The command takes the input path, the start in seconds, the length in
                        // seconds and the output path, all as strings.
                        String[] singleTrimCommand = NativeUtils.trimCommand(audioItem.path, String.valueOf(startSeconds), String.valueOf(audioDuration),
                                String.valueOf(MusicEditorUtils.createFreshFile(String.valueOf(outputDir), outputName)));
                        MusicEditorUtils.createFreshFile(String.valueOf(outputDir), outputName);

                        FFmpegWrapper ffmpegWrapper = FFmpegWrapper.getInstance(Trim.this);
                        try {
                            // A running job is killed and the instance fetched again, and then
                            // this command still runs.
                            if (ffmpegWrapper.isRunning()) {
                                ffmpegWrapper.killRunningProcesses();
                                ffmpegWrapper = FFmpegWrapper.getInstance(Trim.this);
                                Toast.makeText(Trim.this, "Already Running..!!", Toast.LENGTH_SHORT).show();

                            }
                            // Copied into a final local so the anonymous handler can read it.
                            final long finalProgressDuration = progressDuration;
                            ffmpegWrapper.execute(singleTrimCommand, new ExecuteBinaryResponseHandler() {
                                @Override
                                public void onSuccess(String s) {
                                    // The new file is registered with the gallery before
                                    // MyCreation opens, and this screen finishes.
                                    MusicEditorUtils.refreshGallery(String.valueOf(MusicEditorUtils.getFileInDir(String.valueOf(outputDir), outputName)), Trim.this);
                                    progressHelper.dismiss();
                                    Trim.this.startActivity(new Intent(
                                            Trim.this, MyCreation.class));
                                    Trim.this.finish();

                                }

                                @Override
                                public void onProgress(String s) {
                                    Scanner scanner = new Scanner(s);
                                    String trimedTime = scanner.findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]*"), 0);

                                    if (trimedTime != null) {
                                        final String[] timeSplit = trimedTime.split(":");
                                        if (totalDuration != 0) {
                                            float progressPercent = ((Integer.parseInt(timeSplit[0]) * 3600 + Integer.parseInt(timeSplit[1]) * 60 + Float.parseFloat(timeSplit[2])) * 1000 * 100f) / finalProgressDuration;
                                            // The seconds are cast to long before the multiply, so
                                            // 40.75 s becomes 40000 ms on the label.
                                            long timeElap = (long) ((Integer.parseInt(timeSplit[0]) * 3600 + Integer.parseInt(timeSplit[1]) * 60 + Float.parseFloat(timeSplit[2]))) * 1000;
                                            String currentTime = MusicEditorUtils.formatTimeWithHours(timeElap);
                                            String progressText = String.valueOf(Math.round(progressPercent)) + " % (" + currentTime + "/" + MusicEditorUtils.formatTimeWithHours(finalProgressDuration) + ")";
                                            progressHelper.setProgressText(progressText);
                                        }
                                    }

                                }

                                @Override
                                public void onFailure(String s) {
                                    progressHelper.dismiss();
                                    Toast.makeText(Trim.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } catch (FFmpegCommandAlreadyRunningException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(Trim.this, "Please Enter Valid File Name.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // The interstitial is shown right after the name dialog opens, when one is loaded; its
            // dismissal triggers the next load.
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }

        }
        return true;
    }
}
