/*
 * Lets the user preview one audio track and save a processed copy of it by running an ffmpeg
 * command. onCreate reads the track from the launching intent, fills the title, duration and path
 * labels, and wires the buttons and ads. Tapping the play label opens a bottom sheet; its button
 * and seek bar are stored in fields that togglePlayback, startProgressTimer and stopPlayback all
 * share with mediaPlayer and progressTimer. The save menu item asks for a file name and runs the
 * command from NativeUtils.reverseCommand into outputDir. It turns the command's "time=" output
 * into a percentage of durationMs, and on success opens MyCreation and finishes.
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

public class ReverseAudio extends AppCompatActivity implements MediaPlayer.OnCompletionListener {
    /**
     * Empty until the name dialog's OK is pressed; it then holds the typed name plus ".mp3".
     * onSuccess uses it again to find the finished file.
     */
    public String outputName = "";
    Toolbar toolbar;
    MediaPlayer mediaPlayer;
    ImageView playButton;
    ProgressDialogHelper progressDialog;
    BottomSheetDialog playerSheet;
    File outputDir;
    /**
     * Chooses where onCreate takes the title and duration text: from the AudioItem itself when
     * false, or read from the media file when true.
     */
    boolean isFromFile = false;
    boolean isBusy = false;
    ImageView addSongButton;
    ImageView songImage;
    TextView playLabel;
    SeekBar seekBar;
    TextView titleView;
    TextView durationView;
    /**
     * Duration text shown as the total time in each player sheet, copied from whichever source
     * isFromFile selected.
     */
    String durationText;
    TextView pathView;
    /**
     * Replaced on every start, because a java.util.Timer cannot schedule new tasks once it has
     * been cancelled.
     */
    Timer progressTimer;
    AudioItem audioInfo;
    /**
     * Track length in milliseconds read from file metadata, or 0 when the file has none; the
     * ffmpeg progress handler skips its percentage while this is 0.
     */
    long durationMs;
    private InterstitialAd interstitialAd;
    /**
     * Loads a new interstitial only when none is loaded yet, so repeated calls don't replace an ad
     * that is ready to show.
     */
    final void reloadInterstitialAd() {
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }

    /**
     * Polls the player once a second and moves the seek bar; the bar's max is the duration in
     * milliseconds, so the position maps onto it directly.
     */
    private void startProgressTimer() {
        progressTimer = new Timer();
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, and the seek bar may only be changed on
                // the UI thread.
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

    /**
     * Releases the player and nulls the field so the next togglePlayback builds a new one. A
     * second call is harmless: the null check skips the player, and a repeated Timer.cancel does
     * nothing.
     */
    public final void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The timer is cancelled even when no player exists, which covers a timer left from an
        // earlier start.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    /**
     * Handles three states on each call. With no player, it builds one from audioInfo.path and
     * sets it up. With a player that is playing, it pauses it and stops the timer. With a paused
     * player, it resumes and restarts the timer. Any exception, runtime ones included, ends in the
     * catch block, which tears everything down.
     */
    public final void togglePlayback() {
        try {
            // playButton and seekBar must already be bound to the current player sheet's views,
            // which the play label's click handler does before its first call.
            if (mediaPlayer == null) {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
                mediaPlayer.setDataSource(audioInfo.path);
                // prepare() here is synchronous and throws on an unreadable file. The catch below
                // then releases the player, shows the play icon again and reports the failure.
                mediaPlayer.prepare();
                mediaPlayer.setVolume(0.5F, 0.5F);
                mediaPlayer.setLooping(false);
                // Sets the seek bar's scale to milliseconds, the unit used by getCurrentPosition
                // in the timer and by seekTo on touch release.
                seekBar.setMax(mediaPlayer.getDuration());
                // Lets onCompletion close the sheet and release the player when the track ends.
                mediaPlayer.setOnCompletionListener(this);
                startProgressTimer();
                // The start call sits in this prepared listener, which is registered after the
                // synchronous prepare above has returned.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        mediaPlayer.start();
                    }
                });
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();

                    playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
                    // Playback is paused rather than released, so the next call takes the resume
                    // branch and keeps the position.
                    progressTimer.cancel();
                    return;
                }
                mediaPlayer.start();
                startProgressTimer();
                playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
            }
        } catch (Exception e) {
            // Resets to the no-player state so a later tap starts over with a fresh MediaPlayer.
            stopPlayback();
            playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
            Toast.makeText(this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dismissing the sheet also fires its dismiss listener, which calls stopPlayback when the
     * player is still set; the direct call below covers a null sheet.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playerSheet != null) {
            playerSheet.dismiss();
        }
        stopPlayback();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.music_activity_reverse_audio);
        // Both ad placement ids come from string resources.
        this.interstitialAd = new InterstitialAd(this, this.getResources().getString(R.string.interstitial_fb5));
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            public final void onInterstitialDisplayed(Ad ad) {
            }

            // Reloads after each dismissal so an ad may be ready the next time the save item is
            // chosen.
            public final void onInterstitialDismissed(Ad ad) {
                ReverseAudio.this.reloadInterstitialAd();
            }

            public final void onError(Ad ad, AdError adError) {
            }

            public final void onLoggingImpression(Ad ad) {
            }

            public final void onAdLoaded(Ad ad) {
            }

            public final void onAdClicked(Ad ad) {
            }
        });
        // Starts the first load here; onOptionsItemSelected shows the ad only once isAdLoaded
        // reports true.
        this.reloadInterstitialAd();
        final AdView bannerView = new AdView(this, this.getString(R.string.fb_banner5), AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) this.findViewById(R.id.banner_container2)).addView(bannerView);
        bannerView.setAdListener(new AdListener() {
            public final void onError(Ad ad, AdError adError) {
                adError.getErrorMessage();
            }

            public final void onAdLoaded(Ad ad) {
            }

            public final void onAdClicked(Ad ad) {
            }

            public final void onLoggingImpression(Ad ad) {
            }
        });
        bannerView.loadAd();

        // May be null if the launcher passed no item. The label setup below is then skipped, but
        // later handlers still read audioInfo.
        audioInfo = getIntent().getParcelableExtra(MusicEditorUtils.passModelValuesKey);
        isFromFile = getIntent().getBooleanExtra("isFromFile", false);
        playLabel = this.findViewById(R.id.play);
        pathView = this.findViewById(R.id.path);
        titleView = this.findViewById(R.id.title);
        durationView = this.findViewById(R.id.duration);
        addSongButton = this.findViewById(R.id.addsong);
        songImage = this.findViewById(R.id.song);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Reverse Audio");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        if (audioInfo != null) {
            String dataPath = audioInfo.path;
            // Read on both branches: durationMs also feeds the save progress text, not just the
            // duration label.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(dataPath);
            // A file without duration metadata gives null, which counts as 0.
            String durationValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = durationValue == null ? 0 : Long.parseLong(durationValue);
            // Release errors are ignored, since the duration has already been read.
            try { retriever.release(); } catch (java.io.IOException e) { }
            durationMs = duration;
            if (!isFromFile) {
                titleView.setText(audioInfo.title);
                durationView.setText(audioInfo.duration);
                durationText = audioInfo.duration;
            } else {
                // For a track opened from a file, the title is read from the media and the
                // duration label is formatted from durationMs. For example, 181000 ms gives
                // whatever MusicEditorUtils.formatDuration returns for that value.
                titleView.setText(MusicEditorUtils.getTitleFromMedia(audioInfo.path, getApplicationContext()));
                String stringDuration = MusicEditorUtils.formatDuration(durationMs);
                durationText = stringDuration;
                durationView.setText(stringDuration);
            }
            pathView.setText(audioInfo.path);
        }


        // Each tap builds a new bottom sheet and rebinds playButton and seekBar to its views
        // before calling togglePlayback, so the timer and the toggle always act on the visible
        // sheet.
        this.playLabel.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                playerSheet = new BottomSheetDialog(ReverseAudio.this);
                View dialogView = getLayoutInflater().inflate(R.layout.music_dialog_mediaplayer, (ViewGroup) null);
                playerSheet.setContentView(dialogView);
                playerSheet.show();
                final TextView timeLabel = (TextView) dialogView.findViewById(R.id.textView);
                TextView nameView = (TextView) dialogView.findViewById(R.id.name);
                TextView totalTimeView = (TextView) dialogView.findViewById(R.id.total_time);

                playButton = (ImageView) dialogView.findViewById(R.id.button);
                seekBar = (SeekBar) dialogView.findViewById(R.id.seekbar);
                nameView.setText(audioInfo.title);
                totalTimeView.setText(durationText);
                // Closing the sheet by any route stops and releases the player, so no sound keeps
                // playing without controls.
                playerSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public final void onDismiss(DialogInterface dialog) {
                        if (mediaPlayer != null) {
                            stopPlayback();
                        }
                    }
                });
                // togglePlayback catches its own exceptions, so this outer catch only logs
                // anything that escapes it.
                try {
                    togglePlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                playButton.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View button) {
                        togglePlayback();
                    }
                });
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // The label text uses seconds rounded up. For example, progress 4200 gives
                    // ceil(4.2)=5 and "0:05"; progress 75500 gives 76 seconds, 76/60=1 and
                    // 76%60=16, which shows "1:16".
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        timeLabel.setVisibility(View.VISIBLE);
                        int seconds = (int) Math.ceil(progress / 1000.0F);
                        if (seconds < 10) {
                            timeLabel.setText("0:0" + seconds);
                        } else if (seconds >= 10 && seconds < 60) {
                            timeLabel.setText("0:" + seconds);
                        } else if (seconds >= 60) {
                            int remainder = seconds % 60;
                            if (remainder < 10) {
                                timeLabel.setText(Integer.parseInt(String.valueOf(seconds / 60)) + ":0" + remainder);
                            } else {
                                timeLabel.setText(Integer.parseInt(String.valueOf(seconds / 60)) + ":" + remainder);
                            }
                        }

                        // Keep the time label centred above the seek bar thumb
                        double ratio = (double) progress / (double) bar.getMax();
                        // Example: width 600, thumb offset 20 and ratio 0.5 give trackWidth 560
                        // and thumbPosition 280. thumbX is then barX+300 and adjustedX is
                        // barX+290. An 80-pixel label is shifted left by round(0.5*80/2)=20, so it
                        // ends at barX+270.
                        int thumbOffset = bar.getThumbOffset();
                        double trackWidth = bar.getWidth() - thumbOffset * 2;
                        int thumbPosition = (int) Math.round(trackWidth * ratio);
                        int labelWidth = timeLabel.getWidth();
                        float thumbX = thumbOffset + bar.getX() + thumbPosition;
                        float adjustedX = thumbX - Math.round(thumbOffset * ratio);
                        // The left shift grows with the ratio, from nothing at the start of the
                        // bar to half the label width at the end.
                        timeLabel.setX(adjustedX - Math.round(ratio * labelWidth / 2.0));
                    }

                    public final void onStartTrackingTouch(SeekBar bar) {
                        timeLabel.setVisibility(View.VISIBLE);
                    }

                    // Seeking happens only when the finger lifts, so dragging does not jump the
                    // audio on every progress change.
                    public final void onStopTrackingTouch(SeekBar bar) {
                        if (mediaPlayer != null) {
                            mediaPlayer.seekTo(bar.getProgress());
                        }
                    }
                });
            }
        });
        addSongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReverseAudio.this, SelectAudio.class);
                intent.putExtra(MusicEditorUtils.passValueKey, MusicEditorUtils.reverseAudioKey);
                // CLEAR_TOP makes an existing SelectAudio instance in the back stack come forward
                // and clears the activities above it, instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        songImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReverseAudio.this, MyCreation.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Makes sure the output directory exists before any save passes it to createFreshFile.
        outputDir = new File(MusicEditorUtils.reverseDir);
        if (!outputDir.exists()) {
            outputDir.mkdir();
        }
    }

    /**
     * The inflated menu provides the action_save item handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    /**
     * Releases the player and cancels the timer so neither outlives the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayback();
    }

    /**
     * Returns true for every item, so the activity consumes every menu selection, not only save.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the name dialog and, when an interstitial has finished loading, shows it over the
        // dialog at the same time.
        if (item.getItemId() == R.id.action_save) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.music_custum_name_dialog, (ViewGroup) this.findViewById(android.R.id.content), false);
            TextView cancelButton = dialogView.findViewById(R.id.cancle);
            TextView okButton = dialogView.findViewById(R.id.ok);
            final EditText nameInput = dialogView.findViewById(R.id.title);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            // Prefills the name from MusicEditorUtils.getUniqueFileName, using the reverse
            // directory and the source path.
            nameInput.setText(MusicEditorUtils.getUniqueFileName(MusicEditorUtils.reverseDir, this.audioInfo.path, ".mp3"));
            okButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // An empty name leaves the dialog open with a warning; any non-empty text,
                    // including spaces, is accepted.
                    if (nameInput.getText().toString().length() > 0) {
                        outputName = nameInput.getText().toString();
                        dialog.dismiss();
                        // The extension is always appended, so the user types only the base name.
                        StringBuilder nameBuilder = new StringBuilder();
                        nameBuilder.append(outputName);
                        nameBuilder.append(".mp3");
                        outputName = nameBuilder.toString();
                        try {
                            // Asks the wrapper to load its binary before use; if the device is not
                            // supported, the exception is ignored and the command below still
                            // runs.
                            FFmpegWrapper.getInstance(ReverseAudio.this).loadBinary(new LoadBinaryResponseHandler() {});
                        } catch (FFmpegNotSupportedException e) {
                        }

                        progressDialog = new ProgressDialogHelper(ReverseAudio.this);
                        progressDialog.show();
                        FFmpegWrapper wrapper = FFmpegWrapper.getInstance(ReverseAudio.this);
                        try {
                            // When a command is still running, it is killed and the instance
                            // fetched again before the new command is executed, so only one runs
                            // at a time.
                            if (wrapper.isRunning()) {
                                wrapper.killRunningProcesses();
                                wrapper = FFmpegWrapper.getInstance(ReverseAudio.this);
                                Toast.makeText(ReverseAudio.this, "Already Running..!!", Toast.LENGTH_SHORT).show();
                            }
                            // The output path comes from MusicEditorUtils.createFreshFile in
                            // outputDir, using the chosen name with its extension.
                            String outputPath = String.valueOf(MusicEditorUtils.createFreshFile(String.valueOf(outputDir), outputName));

                            String[] cmd = NativeUtils.reverseCommand(audioInfo.path, outputPath);
                            wrapper.execute(cmd, new ExecuteBinaryResponseHandler() {
                                @Override
                                public void onSuccess(String s) {
                                    MusicEditorUtils.refreshGallery(String.valueOf(MusicEditorUtils.getFileInDir(String.valueOf(outputDir), outputName)), ReverseAudio.this);
                                    progressDialog.dismiss();
                                    Intent intent = new Intent(ReverseAudio.this, MyCreation.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }

                                @Override
                                public void onProgress(String message) {
                                    // The lookbehind matches only the digits, colons and dots that
                                    // follow "time=" in an output line; lines without it give null
                                    // and are skipped.
                                    Scanner sc = new Scanner(message);
                                    String text = sc.findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]*"), 0);
                                    if (text != null) {
                                        String[] timeFields = text.split(":");
                                        // The guard keeps the percentage from dividing by a zero
                                        // duration when the file had no duration metadata.
                                        if (durationMs != 0) {
                                            // Example: "time=00:01:30.50" splits into 0, 1 and
                                            // 30.50, which is 90.5 s. With durationMs 181000,
                                            // 90.5*1000*100/181000 = 50, so the text reads "50 %
                                            // (…)".
                                            float percent = (Integer.parseInt(timeFields[0]) * 3600 + Integer.parseInt(timeFields[1]) * 60 + Float.parseFloat(timeFields[2])) * 1000 * 100 / durationMs;
                                            // The cast to long comes before the multiplication by
                                            // 1000, so fractional seconds are dropped: 90.5 s
                                            // becomes 90000 ms.
                                            String currentTime = MusicEditorUtils.formatTimeWithHours((long) (Integer.parseInt(timeFields[0]) * 3600 + Integer.parseInt(timeFields[1]) * 60 + Float.parseFloat(timeFields[2])) * 1000);
                                            String timeInText = MusicEditorUtils.formatTimeWithHours(durationMs);
                                            String textProgress = Math.round(percent) + " % " + "(" + currentTime + "/" + timeInText + ")";
                                            progressDialog.setProgressText(textProgress);
                                        }


                                    }
                                }

                                // Closes the progress dialog and leaves the user on this screen to
                                // try again.
                                @Override
                                public void onFailure(String s) {
                                    progressDialog.dismiss();
                                    Toast.makeText(ReverseAudio.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (FFmpegCommandAlreadyRunningException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(ReverseAudio.this, "Please Enter Valid File Name.", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Shows the interstitial only if one finished loading; its dismissal triggers the next
            // load through the listener.
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }

        // Returns true for all items, as noted on this method.
        return true;
    }

}
