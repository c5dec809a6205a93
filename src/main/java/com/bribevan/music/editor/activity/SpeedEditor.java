/*
 * Lets the user choose a playback speed for one audio file, preview it at that speed and save a
 * re-encoded MP3 made with FFmpeg. onCreate reads the song from the launching intent, fills the
 * labels, maps the speed seek bar onto the speeds table and wires every listener. The Play label
 * opens a bottom sheet whose button drives togglePlayback, while a one-second timer moves that
 * sheet's seek bar. Track completion, sheet dismissal and onDestroy all end playback through
 * releasePlayer. The Save menu item asks for a file name, builds the command with
 * NativeUtils.speedCommand, runs it through FFmpegWrapper, turns its "time=" progress lines into a
 * percentage and opens MyCreation on success.
 */
package com.bribevan.music.editor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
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
import android.view.Window;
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import unnamed.AudioItem;
import unnamed.FFmpegWrapper;
import unnamed.MusicEditorUtils;
import unnamed.ProgressDialogHelper;

/**
 * Registers itself as the player's completion listener, so the end of a preview arrives in
 * onCompletion.
 */
public class SpeedEditor extends AppCompatActivity implements MediaPlayer.OnCompletionListener {
    /**
     * Holds the name typed in the save dialog with ".mp3" appended; the same value creates the
     * output file and later finds it again for the gallery refresh.
     */
    public String outputName = "";
    TextView pathView;
    TextView titleView;
    TextView durationView;
    TextView speedLabel;
    TextView playLabel;
    SeekBar speedSeekBar;
    ImageView addSongButton;
    ImageView songImage;
    AudioItem songInfo;
    String durationText;
    /**
     * Chooses where the title and duration text come from: the passed item's own fields when
     * false, or the file's metadata when true.
     */
    boolean fromFile = false;
    /**
     * The current multiplier taken from speeds by selectSpeed; onCreate replaces the initial 0.0
     * before anything reads it.
     */
    float speed = 0.0f;
    MediaPlayer mediaPlayer;
    BottomSheetDialog playerDialog;
    /**
     * Source length in ms from metadata; a value of 0 turns off the percentage text during saving.
     */
    long durationMillis;
    ImageView playPauseButton;
    SeekBar dialogSeekBar;
    File outputDir;
    /**
     * Recreated on every start of playback because a cancelled Timer cannot schedule again; pause
     * and release cancel it.
     */
    Timer progressTimer;
    Toolbar toolbar;
    ProgressDialogHelper progressDialog;
    /**
     * Sixteen speeds from 0.5x to 2.0x in 0.1 steps; the seek bar's max of 15 maps each progress
     * index 0..15 onto one entry.
     */
    float[] speeds = {0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.4f, 1.5f, 1.6f, 1.7f, 1.8f, 1.9f, 2.0f};
    private InterstitialAd interstitialAd;

    final void loadInterstitial() {
        // Loads only when no ad is ready yet, so calling this again after a dismissal does not
        // replace an ad that is already loaded.
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }

    /**
     * Reads the duration in milliseconds from the file's metadata. If the retriever returns no
     * duration, it counts as 0.
     */
    private static long getAudioDuration(String audioPath) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(audioPath);
        // The duration comes back as a decimal string of milliseconds, e.g. "181000".
        String durationValue = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long duration = durationValue == null ? 0 : Long.parseLong(durationValue);
        // release declares IOException; a failure there is swallowed because the duration has
        // already been read.
        try { metadataRetriever.release(); } catch (java.io.IOException e) { }
        return duration;
    }

    private void startProgressTimer() {
        progressTimer = new Timer();
        // No initial delay and a 1000 ms period, so the seek bar moves once per second while the
        // timer lives.
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, and views may only be changed on the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-checks the player because it can be released between the timer tick
                        // and the posted runnable.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            // The seek bar's max was set to the duration in ms, so the position in
                            // ms maps onto it directly.
                            dialogSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                        }
                    }
                });
            }
        }, 0L, 1000L);
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Nulling the field is what makes the next togglePlayback build and prepare a fresh
            // player instead of using a released one.
            mediaPlayer = null;
        }
        if (progressTimer != null) {
            // The field is left pointing at the cancelled timer; cancelling it again later has no
            // effect.
            progressTimer.cancel();
        }
    }

    private static String formatSpeed(float speed) {
        // Locale.US fixes the decimal separator as '.' on every device; one decimal place gives,
        // e.g., 1.3f → "1.3" and 2.0f → "2.0".
        return new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(speed);
    }

    public void selectSpeed(int progressIndex) {
        // progressIndex must lie in 0..15; the seek bar's max of 15 keeps user input inside that
        // range.
        this.speed = this.speeds[progressIndex];
        this.speedLabel.setText(formatSpeed(this.speeds[progressIndex]) + "x");
    }

    /**
     * Three states: with no player it creates, prepares and plays one; while playing it pauses;
     * while paused it resumes. If a step throws, the player is released, the play icon shows again
     * and the failure is reported.
     */
    public void togglePlayback() {
        try {
            if (this.mediaPlayer == null) {
                if (this.mediaPlayer == null) {
                    this.mediaPlayer = new MediaPlayer();
                }
                // The pause icon is shown before setup; if any later step throws, the catch block
                // puts the play icon back.
                this.playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
                this.mediaPlayer.setDataSource(this.songInfo.path);
                // Playback parameters exist only from API 23, so on older devices the preview
                // plays at normal speed while the saved file still uses speed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.mediaPlayer.setPlaybackParams(this.mediaPlayer.getPlaybackParams().setSpeed(this.speed));
                }
                // prepare is synchronous, so getDuration on the next lines already returns the
                // real length.
                this.mediaPlayer.prepare();
                this.mediaPlayer.setVolume(0.5f, 0.5f);
                this.mediaPlayer.setLooping(false);
                this.mediaPlayer.setOnCompletionListener(this);
                // The max is in ms, which matches the positions the timer writes.
                this.dialogSeekBar.setMax(this.mediaPlayer.getDuration());
                startProgressTimer();
                this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public final void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                    }
                });
            } else if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.pause();
                this.playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
                // Stops the seek bar updates while paused; the resume branch starts a new timer.
                this.progressTimer.cancel();
            } else {
                this.mediaPlayer.start();
                startProgressTimer();
                this.playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
            }
        } catch (Exception e) {
            releasePlayer();
            this.playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
            Toast.makeText(this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity_speed_editor);
        // Builds the interstitial from an ID kept in string resources; it is shown later from the
        // Save menu item.
        interstitialAd = new InterstitialAd(SpeedEditor.this, getResources().getString(R.string.interstitial_fb6));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public final void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public final void onInterstitialDismissed(Ad ad) {
                // Reloads after each dismissal so that a later save can show another ad.
                loadInterstitial();
            }

            @Override
            public final void onError(Ad ad, AdError adError) {
            }

            @Override
            public final void onAdLoaded(Ad ad) {
            }

            @Override
            public final void onAdClicked(Ad ad) {
            }

            @Override
            public final void onLoggingImpression(Ad ad) {

            }

        });
        loadInterstitial();

        AdView adView = new AdView(this, getString(R.string.fb_banner3), AdSize.BANNER_HEIGHT_50);
        final LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container2);
        // The banner container only becomes visible once an ad has loaded.
        adContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public final void onAdLoaded(Ad ad) {
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onAdClicked(Ad ad) {
            }

            @Override
            public final void onLoggingImpression(Ad ad) {
            }

            @Override
            public final void onError(Ad ad, AdError adError) {
            }
        });
        adView.loadAd();

        // The song arrives as a Parcelable extra and may be null when the extra is absent; the
        // labels below are only filled when it is present.
        songInfo = getIntent().getParcelableExtra(MusicEditorUtils.passModelValuesKey);
        fromFile = getIntent().getBooleanExtra("isFromFile", false);
        this.pathView = findViewById(R.id.path);
        this.titleView = findViewById(R.id.title);
        this.durationView = findViewById(R.id.duration);
        this.speedLabel = findViewById(R.id.speedofmusic);
        this.speedSeekBar = findViewById(R.id.speedseekbar);
        this.playLabel = findViewById(R.id.play);
        this.addSongButton = findViewById(R.id.addsong);
        this.songImage = findViewById(R.id.song);
        // This runs before the null check on songInfo below, so it checks for a missing extra
        // itself.
        this.durationMillis = this.songInfo == null ? 0 : getAudioDuration(this.songInfo.path);
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setTitle("Speed Editor");
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        this.toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onBackPressed();
            }
        });
        // 15 is the last index of speeds.
        this.speedSeekBar.setMax(15);

        if (songInfo != null) {
            this.durationMillis = getAudioDuration(this.songInfo.path);
            // For items not from a file, the title and the preformatted duration text are taken as
            // given; otherwise both are read from the file itself.
            if (!fromFile) {
                this.titleView.setText(this.songInfo.title);
                this.durationView.setText(this.songInfo.duration);
                this.durationText = this.songInfo.duration;
            } else {
                this.titleView.setText(MusicEditorUtils.getTitleFromMedia(this.songInfo.path, getApplicationContext()));
                // durationText is kept as well, because the preview sheet shows it as its total
                // time.
                this.durationText = MusicEditorUtils.formatDuration(this.durationMillis);
                this.durationView.setText(this.durationText);
            }
            this.pathView.setText(this.songInfo.path);
        }
        // 16 / 2 = 8, and speeds[8] is 1.3f, so the screen opens at 1.3x.
        this.speedSeekBar.setProgress(this.speeds.length / 2);
        // Called explicitly because the change listener is attached only below, so setProgress
        // alone would not update speed or its label.
        selectSpeed(speedSeekBar.getProgress());

        this.speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                selectSpeed(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.playLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new sheet is built on each tap, and playPauseButton and dialogSeekBar are
                // rebound to its views; togglePlayback and the timer always work on the latest
                // sheet.
                playerDialog = new BottomSheetDialog(SpeedEditor.this);
                View dialogView = getLayoutInflater().inflate(R.layout.music_dialog_mediaplayer, null);
                playerDialog.setContentView(dialogView);
                playerDialog.show();
                final TextView startTime = dialogView.findViewById(R.id.textView);
                TextView songName = dialogView.findViewById(R.id.name);
                TextView totalTime = dialogView.findViewById(R.id.total_time);
                playPauseButton = dialogView.findViewById(R.id.button);
                dialogSeekBar = dialogView.findViewById(R.id.seekbar);
                songName.setText(songInfo.title);
                totalTime.setText(durationText);
                // Closing the sheet stops the preview by releasing the player.
                playerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mediaPlayer != null) {
                            releasePlayer();
                        }
                    }
                });
                try {
                    // Starts the preview at once; togglePlayback already catches its own failures
                    // and reports them.
                    togglePlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                playPauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        togglePlayback();
                    }
                });
                dialogSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        startTime.setVisibility(View.VISIBLE);
                        // Rounds milliseconds up to whole seconds, e.g. 9000 → 9 → "0:09" and
                        // 61500 → 62 → "1:02".
                        int currentTimeInSec = (int) Math.ceil(progress / 1000.0f);
                        if (currentTimeInSec < 10) {
                            startTime.setText("0:0" + currentTimeInSec);
                        } else if (currentTimeInSec >= 10 && currentTimeInSec < 60) {
                            startTime.setText("0:" + currentTimeInSec);
                        } else {
                            if (currentTimeInSec >= 60) {
                                if (currentTimeInSec % 60 < 10) {
                                    // Whole minutes followed by zero-padded seconds, e.g. 125 s →
                                    // "2:05"; the next branch handles seconds of 10 or more, e.g.
                                    // 150 s → "2:30".
                                    startTime.setText(Integer.parseInt(String.valueOf(currentTimeInSec / 60)) + ":0" + currentTimeInSec % 60);
                                } else {
                                    startTime.setText(Integer.parseInt(String.valueOf(currentTimeInSec / 60)) + ":" + currentTimeInSec % 60);
                                }
                            }
                        }
                        // Keep the time label positioned above the seek bar thumb
                        double percent = (progress / (double) seekBar.getMax());
                        int offset = seekBar.getThumbOffset();
                        int seekWidth = seekBar.getWidth();
                        // val is the thumb's pixel distance along the track once the thumb offsets
                        // at both ends are removed, e.g. percent 0.5, width 500, offset 20 →
                        // round(0.5 × 460) = 230.
                        int val = (int) Math.round(percent * (seekWidth - 2 * offset));
                        int labelWidth = startTime.getWidth();
                        // Continuing that example with a label 80 px wide: x = 20 + seekBar.getX()
                        // + 230 − 10 − 20, which places the label's centre over the thumb.
                        startTime.setX(offset + seekBar.getX() + val - Math.round(percent * offset) - Math.round(percent * labelWidth / 2));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        startTime.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (mediaPlayer != null) {
                            // Seeking happens only when the user lets go, so the timer's
                            // setProgress calls, which also reach onProgressChanged, never move
                            // the player.
                            mediaPlayer.seekTo(seekBar.getProgress());
                        }
                    }
                });
            }
        });
        this.addSongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SpeedEditor.this, SelectAudio.class);
                // Tells SelectAudio which editor asked for a song.
                intent.putExtra(MusicEditorUtils.passValueKey, MusicEditorUtils.speedEditorKey);
                // FLAG_ACTIVITY_CLEAR_TOP clears activities above an
                // existing SelectAudio instance instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        this.songImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The song image opens the list of saved creations, again reusing an existing
                // instance.
                startActivity(new Intent(SpeedEditor.this, MyCreation.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
        this.outputDir = new File(MusicEditorUtils.speedEditorDir);
        // Makes sure the output folder exists before any save builds a path inside it.
        if (!this.outputDir.exists()) {
            this.outputDir.mkdir();
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        if (this.playerDialog != null) {
            // Dismissing also fires the sheet's dismiss listener; whichever release runs second
            // finds mediaPlayer null and only cancels the timer again.
            this.playerDialog.dismiss();
        }
        releasePlayer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends any running preview so the player and timer do not outlive the activity.
        releasePlayer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // The content view is passed as parent only for layout parameters; false keeps the
            // dialog view unattached so the AlertDialog can host it.
            final View dialogView = LayoutInflater.from(this).inflate(R.layout.music_custum_name_dialog, (ViewGroup) findViewById(android.R.id.content), false);
            TextView btnCancle = dialogView.findViewById(R.id.cancle);
            TextView btnOk = dialogView.findViewById(R.id.ok);
            final EditText title = dialogView.findViewById(R.id.title);
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(dialogView);
            final AlertDialog alertDialog = dialogBuilder.create();
            Window window = alertDialog.getWindow();
            // A transparent window background lets the custom layout supply the dialog's visible
            // shape.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();
            // Suggests a name that does not yet exist in the output folder, derived from the
            // source path.
            title.setText(MusicEditorUtils.getUniqueFileName(MusicEditorUtils.speedEditorDir, this.songInfo.path, ".mp3"));
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Any non-empty text is accepted; an empty field shows a toast and leaves the
                    // dialog open.
                    if (title.getText().toString().length() > 0) {
                        SpeedEditor.this.outputName = title.getText().toString();
                        alertDialog.dismiss();
                        // The extension is added here, so the user types the name without ".mp3".
                        SpeedEditor.this.outputName += ".mp3";
                        try {
                            // Loads the FFmpeg binary before running; the handler does nothing and
                            // an unsupported device is ignored, so the execute call below still
                            // runs.
                            FFmpegWrapper.getInstance(SpeedEditor.this).loadBinary(new LoadBinaryResponseHandler() {

                            });
                        } catch (FFmpegNotSupportedException ffmpegNotSupportedException) {
                        }
                        progressDialog = new ProgressDialogHelper(SpeedEditor.this);
                        progressDialog.show();
                        FFmpegWrapper ffmpeg = FFmpegWrapper.getInstance(SpeedEditor.this);
                        try {
                            // A job that is still running is killed and the wrapper fetched again
                            // before this one starts, so only one conversion runs at a time.
                            if (ffmpeg.isRunning()) {
                                ffmpeg.killRunningProcesses();
                                ffmpeg = FFmpegWrapper.getInstance(SpeedEditor.this);
                                Toast.makeText(SpeedEditor.this, "Already Running..!!", Toast.LENGTH_SHORT).show();
                            }
                            // The argument array is built from the source path, the chosen speed
                            // and the path of a freshly created output file in outputDir.
                            String command[] = NativeUtils
                                    .speedCommand(getApplicationContext()
                                            , songInfo.path
                                            , speed
                                            , String.valueOf(MusicEditorUtils.createFreshFile(String.valueOf(outputDir), outputName)));

                            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                                @Override
                                public void onSuccess(String message) {
                                    // Scans the new file so it shows up in other apps, then closes
                                    // the progress dialog and replaces this screen with
                                    // MyCreation.
                                    MusicEditorUtils.refreshGallery(String.valueOf(MusicEditorUtils.getFileInDir(String.valueOf(outputDir), outputName)), SpeedEditor.this);
                                    progressDialog.dismiss();
                                    Intent intent = new Intent(SpeedEditor.this, MyCreation.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }

                                @Override
                                public void onProgress(String message) {
                                    // The lookbehind captures the digits, colons and dots after
                                    // "time=", e.g. "00:01:30.50" from an FFmpeg status line;
                                    // lines without it yield null and are skipped.
                                    Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]*");
                                    Scanner sc = new Scanner(message);
                                    String match = sc.findWithinHorizon(timePattern, 0);
                                    if (match != null) {
                                        String[] matchSplit = match.split(":");
                                        // Skips the percentage when the duration is unknown, which
                                        // would otherwise divide by zero.
                                        if (durationMillis != 0) {
                                            // Percent done is elapsed ms × speed × 100 / total ms.
                                            // The elapsed time is output time, so the speed turns
                                            // it into the source time it covers. For example,
                                            // time=00:01:30.50 at 1.0x on a 181000 ms file gives
                                            // 90.5 s → 90500 × 100 / 181000 = 50%.
                                            float progress = ((Integer.parseInt(matchSplit[0]) * 3600)
                                                    + (Integer.parseInt(matchSplit[1]) * 60)
                                                    + (Float.parseFloat(matchSplit[2]))) * 1000 * 100 * speed / durationMillis;
                                            // Builds "elapsed/total" text from the same elapsed
                                            // value, taken without the speed factor, and the
                                            // source length.
                                            String progressTime = ((MusicEditorUtils.formatTimeWithHours((long) ((Integer.parseInt(matchSplit[0]) * 3600)
                                                    + (Integer.parseInt(matchSplit[1]) * 60)
                                                    + (Float.parseFloat(matchSplit[2]))) * 1000L)) + "/" + MusicEditorUtils.formatTimeWithHours(durationMillis));
                                            // Rounded percentage plus the time text, e.g. "50 %
                                            // (…)", replaces the progress dialog's message.
                                            String pr = (Math.round(progress) + " % (" + progressTime + ")");
                                            progressDialog.setProgressText(pr);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(String message) {
                                    progressDialog.dismiss();
                                    // On failure the dialog closes and the user stays on this
                                    // screen with their settings unchanged.
                                    Toast.makeText(SpeedEditor.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (FFmpegCommandAlreadyRunningException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(SpeedEditor.this, "Please Enter Valid File Name.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            btnCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            // The interstitial is shown over the name dialog when the Save item is tapped, but
            // only if one has finished loading.
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }
        // Returns true for every item, marking any menu selection as handled here.
        return true;
    }
}
