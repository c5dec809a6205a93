/*
 * Lets the user preview two selected audio tracks playing together and export them as one mixed
 * mp3. onCreate takes the two tracks from the launching intent and reads their metadata durations.
 * It also wires the volume sliders and the shortest/longest radio group, whose state lives in
 * lengthMode, volume1 and volume2. The play view opens a bottom sheet whose button drives
 * togglePlayback, which builds two MediaPlayer objects, while startProgressTimer moves the sheet's
 * seek bar once a second. Completion listeners and the sheet's dismiss listener tear the players
 * down through releasePlayers. The save menu asks for a file name, runs a mix command through
 * FFmpegWrapper, and fetchProgressTime turns the command's progress lines into a percentage of
 * targetDuration.
 */
package com.bribevan.music.editor.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import unnamed.AudioItem;
import unnamed.FFmpegWrapper;
import unnamed.MusicEditorUtils;
import unnamed.ProgressDialogHelper;

public class MixAudio extends AppCompatActivity {


    /**
     * Extra players created in onCreate, stopped in onBackPressed and released in onDestroy; they
     * are separate from the two preview players below.
     */
    public MediaPlayer spareMediaPlayerA;
    public MediaPlayer spareMediaPlayerB;
    private InterstitialAd interstitialAd;
    BottomSheetDialog playerDialog;
    ProgressDialogHelper progressDialog;
    Toolbar toolbar;
    /**
     * total_timev, like playButton and dialogSeekBar, belongs to the bottom sheet and is
     * reassigned each time the sheet is opened, so togglePlayback and the timer always write to
     * the newest sheet.
     */
    TextView titleView, durationView, path1View, percentage1View, title2View, duration2View, path2View, percentage2View, total_timev, playView;
    ImageView playButton, addSongButton, myCreationButton;
    SeekBar dialogSeekBar, seekBar1, seekBar2;
    RadioGroup formatGroup;
    RadioButton shortestRadio, longestRadio;
    /**
     * Tracks handed over by the launching intent; only indices 0 and 1 are used, as the first and
     * second track.
     */
    ArrayList<AudioItem> selectedAudios;
    File outputDir;

    /**
     * Either "shortest" or "longest", set by the radio group and compared with equals in preview,
     * seeking and export; it starts as "shortest".
     */
    String lengthMode = "shortest";

    /**
     * Preview players for track 0 and track 1; null means not built or already released, and
     * togglePlayback chooses its branch from which of the two are null.
     */
    MediaPlayer firstPlayer;
    MediaPlayer secondPlayer;
    /**
     * Track lengths in milliseconds from readDuration; every choice of which track leads (seek bar
     * range, timer, completion, export length) compares these two values.
     */
    long firstDuration, secondDuration;
    Timer progressTimer;
    public String outputName = "";
    /**
     * Export length in milliseconds, set just before the mix command runs; fetchProgressTime
     * divides by it and returns early while it is 0.
     */
    long targetDuration = 0;
    /**
     * Preview volumes, the slider progress divided by 100 when the finger is lifted; they are
     * applied only when togglePlayback builds new players.
     */
    float volume1 = 1.0f;
    float volume2 = 1.0f;


    /**
     * Returns the track length in milliseconds from metadata, or 0 if the key is absent.
     */
    private static long readDuration(String audioFilePath) {
        // The retriever is released before returning, so no native handle outlives the call.
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        retriever.setDataSource(audioFilePath);
        String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The duration key holds a decimal millisecond count; a track of 3 minutes gives "180000"
        // and so 180000.
        long duration = value == null ? 0 : Long.parseLong(value);
        try { retriever.release(); } catch (java.io.IOException e) { }
        return duration;
    }

    /**
     * Requests an ad only when none is loaded yet, so a loaded ad waiting to be shown is never
     * replaced; called once in onCreate and again after each dismissal.
     */
    final void loadInterstitialAd() {
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }


    /**
     * A new Timer is created on every call because a cancelled Timer cannot be rescheduled;
     * callers cancel the old one when pausing.
     */
    private void startProgressTimer() {
        progressTimer = new Timer();
        // Fires at once and then every 1000 ms on the timer's own thread, so the work is posted to
        // the UI thread where the views and players are touched.
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            public final void run() {
                runOnUiThread(new Runnable() {
                    public final void run() {
                        try {
                            // The seek bar follows the same track whose length set its maximum:
                            // the longer one in "longest" mode, the shorter one otherwise. With
                            // first 30000 ms and second 45000 ms it follows the second track in
                            // "longest" mode and the first in "shortest"; a tie follows the second
                            // in "longest" and the first in "shortest".
                            if (lengthMode.equals("longest")) {
                                if (firstDuration > secondDuration) {
                                    if (firstPlayer != null && firstPlayer.isPlaying()) {
                                        dialogSeekBar.setProgress(firstPlayer.getCurrentPosition());
                                    } else {
                                        return;
                                    }
                                } else {
                                    if (secondPlayer != null && secondPlayer.isPlaying()) {
                                        dialogSeekBar.setProgress(secondPlayer.getCurrentPosition());
                                    } else {
                                        return;
                                    }
                                }
                            } else if (firstDuration > secondDuration) {
                                if (secondPlayer != null && secondPlayer.isPlaying()) {
                                    dialogSeekBar.setProgress(secondPlayer.getCurrentPosition());
                                } else {
                                    return;
                                }
                            } else if (firstPlayer != null && firstPlayer.isPlaying()) {
                                dialogSeekBar.setProgress(firstPlayer.getCurrentPosition());
                            } else {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Safe to call repeatedly: each player is released only when non-null and then nulled, and
     * cancelling a Timer again has no effect. The timer field itself stays set.
     */
    public final void releasePlayers() {
        if (this.firstPlayer != null) {
            this.firstPlayer.release();
            this.firstPlayer = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (this.secondPlayer != null) {
            this.secondPlayer.release();
            this.secondPlayer = null;
        }

    }

    /**
     * Four cases by which players exist: none, both, only the second, or only the first. None
     * builds and starts both; both pauses them or resumes them; a single remaining player, left
     * when its partner finished in "longest" mode, is toggled alone with the timer.
     */
    public final void togglePlayback() {
        if (firstPlayer == null || secondPlayer == null) {
            // Together with the next two conditions this reaches the build step only when both
            // players are null.
            if (this.firstPlayer == null || this.secondPlayer != null) {
                if (this.secondPlayer == null || this.firstPlayer != null) {
                    if (this.firstPlayer == null && this.secondPlayer == null) {
                        try {
                            firstPlayer = new MediaPlayer();
                            secondPlayer = new MediaPlayer();
                            // setDataSource and the blocking prepare must come before setVolume
                            // and start; an unreadable path throws IOException here and lands in
                            // the catch below.
                            firstPlayer.setDataSource(selectedAudios.get(0).path);
                            firstPlayer.prepare();
                            firstPlayer.setVolume(volume1, volume1);
                            firstPlayer.setLooping(false);

                            secondPlayer.setDataSource(selectedAudios.get(1).path);
                            secondPlayer.prepare();
                            secondPlayer.setVolume(volume2, volume2);
                            secondPlayer.setLooping(false);

                            // The seek bar maximum and total-time label follow the track that ends
                            // the preview. With first 30000 ms and second 45000 ms, "longest"
                            // gives max 45000 with track 1's label, "shortest" gives max 30000
                            // with track 0's label.
                            if (lengthMode.equals("longest")) {

                                if (firstDuration > secondDuration) {
                                    dialogSeekBar.setMax((int) firstDuration);
                                    total_timev.setText(selectedAudios.get(0).duration);
                                } else if (firstDuration < secondDuration) {
                                    total_timev.setText(selectedAudios.get(1).duration);
                                    dialogSeekBar.setMax((int) secondDuration);
                                } else {
                                    total_timev.setText(selectedAudios.get(0).duration);
                                    dialogSeekBar.setMax((int) firstDuration);
                                }


                            }else {
                                if (firstDuration > secondDuration) {
                                    total_timev.setText(selectedAudios.get(1).duration);
                                    dialogSeekBar.setMax((int) secondDuration);
                                } else {
                                    total_timev.setText(selectedAudios.get(0).duration);

                                    dialogSeekBar.setMax((int) firstDuration);
                                }
                            }
                            // Both players start back to back so the two tracks stay aligned from
                            // position 0.
                            playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
                            firstPlayer.start();
                            secondPlayer.start();
                            startProgressTimer();
                            firstPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                public final void onCompletion(MediaPlayer mediaPlayer) {
                                    // Completion handling of the first player. In "shortest" mode,
                                    // if the first track is the shorter one, its end stops both
                                    // players and closes the dialog. In "longest" mode the shorter
                                    // track only releases itself, while the longer one's end tears
                                    // everything down. With equal durations the first track's end
                                    // tears everything down in either mode.
                                    if (lengthMode.equals("shortest")) {

                                        if (firstDuration <= secondDuration) {
                                            if (firstPlayer != null) {
                                                // mediaPlayer is the object held in firstPlayer, so
                                                // releasing it and nulling the field keep the field
                                                // from pointing at a released player.
                                                mediaPlayer.stop();
                                                mediaPlayer.release();
                                                firstPlayer = null;
                                            }
                                            if (secondPlayer != null) {
                                                secondPlayer.stop();
                                                secondPlayer.release();
                                                secondPlayer = null;
                                            }
                                            // Dismissing fires the sheet's dismiss listener, which
                                            // calls releasePlayers; with both players already null
                                            // it only cancels the timer.
                                            playerDialog.dismiss();
                                            return;
                                        }
                                    } else if (firstDuration < secondDuration) {
                                        if (firstPlayer != null) {
                                            mediaPlayer.stop();
                                            mediaPlayer.release();
                                            firstPlayer = null;
                                            return;
                                        }

                                    } else if (firstDuration >= secondDuration) {
                                        if (firstPlayer != null) {
                                            mediaPlayer.stop();
                                            mediaPlayer.release();
                                            firstPlayer = null;
                                        }
                                        if (secondPlayer != null) {
                                            secondPlayer.stop();
                                            secondPlayer.release();
                                            secondPlayer = null;
                                        }
                                        playerDialog.dismiss();
                                    }
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            // No unprepared player is kept, so the next tap builds both again.
                            releasePlayers();
                            return;
                        }

                        // This is registered outside the try block, once both players are prepared.
                        secondPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public final void onCompletion(MediaPlayer mediaPlayer) {

                                // Mirrors the first player's listener with the roles swapped. The
                                // release below is skipped when the player is no longer playing,
                                // which is normally the case in onCompletion, leaving secondPlayer
                                // non-null.
                                if (lengthMode.equals("shortest")) {
                                    if (firstDuration > secondDuration) {
                                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                            mediaPlayer.stop();
                                            mediaPlayer.release();
                                            secondPlayer = null;
                                        }
                                        if (firstPlayer != null) {
                                            firstPlayer.stop();
                                            firstPlayer.release();
                                            firstPlayer = null;
                                        }
                                        // The dismiss listener's releasePlayers then releases
                                        // whichever player is still held, including secondPlayer
                                        // when the release above was skipped.
                                        playerDialog.dismiss();
                                        return;
                                    }
                                } else {
                                    // In "longest" mode the second track's end releases only
                                    // itself when the first is longer, and ends the preview when
                                    // it is the longer one; on a tie nothing happens here and the
                                    // first player's listener ends the preview.
                                    if (firstDuration > secondDuration) {
                                        if (mediaPlayer != null) {
                                            mediaPlayer.stop();
                                            mediaPlayer.release();
                                            secondPlayer = null;
                                            return;
                                        }

                                    } else if (secondDuration > firstDuration) {
                                        if (mediaPlayer != null) {
                                            mediaPlayer.stop();
                                            mediaPlayer.release();
                                            secondPlayer = null;
                                        }
                                        if (firstPlayer != null) {
                                            firstPlayer.stop();
                                            firstPlayer.release();
                                            firstPlayer = null;
                                        }
                                        playerDialog.dismiss();
                                    }
                                }


                            }
                        });

                    }
                } else if (this.secondPlayer.isPlaying()) {
                    this.secondPlayer.pause();
                    progressTimer.cancel();
                    playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
                } else {
                    this.secondPlayer.start();
                    playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
                    startProgressTimer();
                }
            } else if (this.firstPlayer.isPlaying()) {
                this.firstPlayer.pause();
                progressTimer.cancel();
                playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
            } else {
                this.firstPlayer.start();
                playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
                startProgressTimer();
            }
        } else if (!this.firstPlayer.isPlaying() || !this.secondPlayer.isPlaying()) {
            this.firstPlayer.start();
            this.secondPlayer.start();
            playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
            startProgressTimer();
        } else {
            // Pausing cancels the timer so the seek bar stops; resuming creates a new one through
            // startProgressTimer.
            this.firstPlayer.pause();
            this.secondPlayer.pause();
            progressTimer.cancel();
            playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
        }
    }

    /**
     * Stops both spare players when either is playing, then leaves through the default back
     * handling.
     */
    public void onBackPressed() {
        if (this.spareMediaPlayerA.isPlaying() || this.spareMediaPlayerB.isPlaying()) {
            this.spareMediaPlayerB.stop();
            this.spareMediaPlayerA.stop();
        }
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity_mix_audio);

        // The interstitial reloads itself after each dismissal through the listener below, so an
        // ad can be ready for the next save.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.interstitial_fb3));
        interstitialAd.setAdListener(new InterstitialAdListener() {

            public final void onAdClicked(Ad ad) {
            }

            public final void onAdLoaded(Ad ad) {
            }

            public final void onError(Ad ad, AdError adError) {
            }

            public final void onInterstitialDismissed(Ad ad) {
                loadInterstitialAd();
            }

            public final void onInterstitialDisplayed(Ad ad) {
            }

            public final void onLoggingImpression(Ad ad) {
            }
        });
        loadInterstitialAd();
        // The banner is added to the layout container before it loads, so it appears there once
        // filled.
        AdView adView = new AdView(this, getString(R.string.fb_banner2), AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.banner_container2)).addView(adView);
        adView.setAdListener(new AdListener() {
            public final void onAdClicked(Ad ad) {
            }

            public final void onAdLoaded(Ad ad) {
            }

            public final void onError(Ad ad, AdError adError) {
                new StringBuilder().append(adError.getErrorMessage());
            }

            public final void onLoggingImpression(Ad ad) {
            }
        });
        adView.loadAd();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Mix Audio");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        // The toolbar's back icon behaves exactly like the system back button, spare player stop
        // included.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                onBackPressed();
            }
        });
        titleView = findViewById(R.id.title);
        durationView = findViewById(R.id.duration);
        path1View = findViewById(R.id.path);
        percentage1View = findViewById(R.id.percentage);
        title2View = findViewById(R.id.title2);
        duration2View = findViewById(R.id.duration2);
        path2View = findViewById(R.id.path2);
        percentage2View = findViewById(R.id.percentage2);
        playView = findViewById(R.id.play);
        addSongButton = findViewById(R.id.addsong);
        myCreationButton = findViewById(R.id.song);
        this.spareMediaPlayerA = new MediaPlayer();
        this.spareMediaPlayerB = new MediaPlayer();
        seekBar1 = findViewById(R.id.seekbar);
        seekBar2 = findViewById(R.id.seekbar2);
        shortestRadio = findViewById(R.id.shortest);
        longestRadio = findViewById(R.id.longest);
        formatGroup = findViewById(R.id.format);
        // Only the two known button ids change lengthMode; any other id leaves the previous mode
        // in place.
        this.formatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.longest) {
                    lengthMode = "longest";
                    new StringBuilder().append("onCheckedChanged: ").append(lengthMode);
                } else if (checkedId == R.id.shortest) {
                    lengthMode = "shortest";
                    new StringBuilder().append("onCheckedChanged: ").append(lengthMode);
                }
            }
        });
        // The percentage label follows every move, but volume1 changes only when the finger is
        // lifted; programmatic setProgress calls update the label without touching the volume. A
        // release at 35 gives volume1 0.35.
        this.seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                percentage1View.setText(String.valueOf(i));
            }

            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The new value reaches a preview only when togglePlayback next builds the players;
            // players already playing keep their volume.
            public final void onStopTrackingTouch(SeekBar seekBar) {
                volume1 = ((float) seekBar.getProgress()) / 100.0f;

            }
        });
        this.seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                percentage2View.setText(String.valueOf(i));
            }

            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            public final void onStopTrackingTouch(SeekBar seekBar) {
                volume2 = ((float) seekBar.getProgress()) / 100.0f;

            }
        });
        // Each tap builds a fresh bottom sheet and points total_timev, playButton and
        // dialogSeekBar at its views before togglePlayback runs, since togglePlayback and the
        // timer write to those fields.
        this.playView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                try {
                    playerDialog = new BottomSheetDialog(MixAudio.this);
                    View inflate = getLayoutInflater().inflate(R.layout.music_dialog_mediaplayer, null);
                    playerDialog.setContentView(inflate);
                    playerDialog.show();
                    final TextView textView = inflate.findViewById(R.id.textView);
                    TextView nameView = inflate.findViewById(R.id.name);
                    total_timev = inflate.findViewById(R.id.total_time);
                    playButton = inflate.findViewById(R.id.button);
                    dialogSeekBar = inflate.findViewById(R.id.seekbar);
                    // If selectedAudios was never set, these get calls throw and the outer catch
                    // only prints the trace, so no sheet controls are wired.
                    nameView.setText(selectedAudios.get(0).title + "&" + selectedAudios.get(1).title);
                    // Closing the preview sheet releases any remaining players and the progress
                    // timer, so reopening it always starts from scratch.
                    playerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public final void onDismiss(DialogInterface dialogInterface) {
                            if (firstPlayer != null || secondPlayer != null || progressTimer != null) {
                                MixAudio.this.releasePlayers();
                            }
                        }
                    });
                    // Opening the sheet starts playback at once; with both players null at this
                    // point togglePlayback takes its build path.
                    try {
                        MixAudio.this.togglePlayback();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    playButton.setOnClickListener(new View.OnClickListener() {
                        public final void onClick(View view) {
                            MixAudio.this.togglePlayback();
                        }
                    });
                    dialogSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        // Places the time label over the thumb. With width 1000, thumb offset 20
                        // and progress half of max, fraction is 0.5, thumbX is (1000 - 40) * 0.5 =
                        // 480 and thumbShift is 10, so x is seekBar.getX() + 490; a label 100 wide
                        // is then moved left by round(50 / 2) = 25 to seekBar.getX() + 465.
                        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(MusicEditorUtils.formatTimeWithHours(progress));
                            double fraction = (double) progress / seekBar.getMax();
                            int thumbOffset = seekBar.getThumbOffset();
                            double thumbX = seekBar.getWidth() - (thumbOffset * 2);
                            thumbX *= fraction;
                            thumbX = (int) Math.round(thumbX);
                            int labelWidth = textView.getWidth();
                            double thumbShift = (float) thumbOffset * fraction;
                            textView.setX(((thumbOffset + seekBar.getX()) + (int) thumbX) - (int) Math.round(thumbShift));
                            double labelShift = fraction * labelWidth;
                            textView.setX(textView.getX() - (int) Math.round(labelShift / 2.0d));
                        }

                        public final void onStartTrackingTouch(SeekBar seekBar) {
                            textView.setVisibility(View.VISIBLE);
                        }

                        public final void onStopTrackingTouch(SeekBar seekBar) {
                            // In "longest" mode only the longer track is moved (the second on a
                            // tie) and only while it plays; the shorter one keeps its position. In
                            // "shortest" mode both move to the same position, but only while both
                            // are playing.
                            if (lengthMode.equals("longest")) {
                                MediaPlayer player = null;
                                if (firstDuration > secondDuration) {
                                    if (firstPlayer != null && firstPlayer.isPlaying()) {
                                        player = firstPlayer;
                                    } else {
                                        return;
                                    }
                                } else if (secondPlayer != null && secondPlayer.isPlaying()) {
                                    player = secondPlayer;
                                } else {
                                    return;
                                }
                                player.seekTo(seekBar.getProgress());
                            } else if (firstPlayer != null && secondPlayer != null && firstPlayer.isPlaying() && secondPlayer.isPlaying()) {
                                firstPlayer.seekTo(seekBar.getProgress());
                                secondPlayer.seekTo(seekBar.getProgress());
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The extra must hold at least two items, since indices 0 and 1 are read without a size
        // check.
        if (!(getIntent() == null || getIntent().getParcelableArrayListExtra(MusicEditorUtils.passModelValuesKey) == null)) {
            this.selectedAudios = getIntent().getParcelableArrayListExtra(MusicEditorUtils.passModelValuesKey);
            new StringBuilder().append(this.selectedAudios.size());
            titleView.setText(this.selectedAudios.get(0).title);
            title2View.setText(this.selectedAudios.get(1).title);
            durationView.setText(this.selectedAudios.get(0).duration);
            duration2View.setText(this.selectedAudios.get(1).duration);
            path1View.setText(this.selectedAudios.get(0).path);
            path2View.setText(this.selectedAudios.get(1).path);
            // Sliders start at 100, matching the full preview volume of volume1 and volume2.
            this.seekBar1.setProgress(100);
            this.seekBar2.setProgress(100);
            // Durations come from file metadata in milliseconds rather than from the items'
            // duration strings, which are only shown as text.
            this.firstDuration = readDuration(this.selectedAudios.get(0).path);
            this.secondDuration = readDuration(this.selectedAudios.get(1).path);
        }
        addSongButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Opens the selection screen with the mix key so it knows which flow it serves.
                Intent intent = new Intent(MixAudio.this, SelectAudio.class);
                intent.putExtra(MusicEditorUtils.passValueKey, MusicEditorUtils.mixAudioKey);
                // With FLAG_ACTIVITY_CLEAR_TOP an existing instance of the
                // target activity is reused and the activities above it are closed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MixAudio.this.startActivity(intent);
            }
        });
        this.myCreationButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Opens the saved-files screen; CLEAR_TOP closes activities above an existing
                // instance of it.
                Intent intent = new Intent(MixAudio.this, MyCreation.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MixAudio.this.startActivity(intent);
            }
        });
        // mkdir creates only the last directory of the path, so its parent must already exist for
        // the folder to be created.
        this.outputDir = new File(MusicEditorUtils.mixDir);
        if (!this.outputDir.exists()) {
            this.outputDir.mkdir();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    /**
     * Releases the preview players and timer and both spare players once the activity is
     * destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        releasePlayers();
        spareMediaPlayerA.release();
        spareMediaPlayerB.release();
    }

    /**
     * Every menu item returns true, so no selection is passed on to the superclass; only the save
     * item does anything.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_save) {
            // The mix needs two tracks; with fewer, only a toast is shown.
            if (selectedAudios != null && selectedAudios.size() >= 2) {

                final View dialogView = LayoutInflater.from(this).inflate(R.layout.music_custum_name_dialog, (ViewGroup) findViewById(android.R.id.content), false);

                TextView cancel_btn = dialogView.findViewById(R.id.cancle);
                TextView ok_btn = dialogView.findViewById(R.id.ok);
                final EditText editText = dialogView.findViewById(R.id.title);
                // Creating AlertDialog Builder
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                // The transparent window background lets the custom layout's own shape show
                // instead of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.show();
                // The name field is prefilled with a name made from the first track's path, the
                // mix folder and the ".mp3" extension.
                editText.setText(MusicEditorUtils.getUniqueFileName(MusicEditorUtils.mixDir, selectedAudios.get(0).path, ".mp3"));
                ok_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // An empty name keeps the dialog open and shows a toast; any other text is
                        // accepted as typed.
                        if (editText.getText().toString().length() > 0) {
                            outputName = editText.getText().toString();

                            dialog.dismiss();
                            // The extension is always added, so "song" becomes "song.mp3" and
                            // "song.mp3" becomes "song.mp3.mp3".
                            outputName = outputName + ".mp3";
                            try {
                                // loadBinary is requested before execute on the same shared
                                // instance; the empty handler ignores its result.
                                FFmpegWrapper.getInstance(MixAudio.this).loadBinary(new LoadBinaryResponseHandler() {

                                });
                            } catch (FFmpegNotSupportedException e) {
                            }
                            progressDialog = new ProgressDialogHelper(MixAudio.this);
                            progressDialog.show();
                            // Export length follows the same rule as the preview: with 30000 ms
                            // and 45000 ms, "longest" gives 45000 and "shortest" gives 30000; a
                            // tie uses the first track's length.
                            if (lengthMode.equals("longest")) {
                                if (firstDuration > secondDuration) {
                                    targetDuration = firstDuration;
                                } else {
                                    if (secondDuration > firstDuration) {
                                        targetDuration = secondDuration;
                                    } else {
                                        targetDuration = firstDuration;
                                    }

                                }

                            } else {

                                if (firstDuration > secondDuration) {
                                    targetDuration = secondDuration;
                                } else {
                                    targetDuration = firstDuration;
                                }
                            }

                            FFmpegWrapper ffmpeg = FFmpegWrapper.getInstance(MixAudio.this);
                            try {
                                // If a command is already running, it is killed and the instance
                                // is fetched again before the new command is submitted.
                                if (ffmpeg.isRunning()) {
                                    ffmpeg.killRunningProcesses();
                                    ffmpeg = FFmpegWrapper.getInstance(MixAudio.this);
                                    Toast.makeText(MixAudio.this, "Already Running..!!", Toast.LENGTH_SHORT).show();
                                }

                                // Slider progress is turned into a gain of progress * 0.01 * 2, so
                                // 100 gives 2.0 and 50 gives 1.0, unlike the preview where 100
                                // gives 1.0. The output path comes from createFreshFile in the mix
                                // folder.
                                ffmpeg.execute(NativeUtils.mixAudioCommand(selectedAudios.get(0).path, selectedAudios.get(1).path,
                                        seekBar1.getProgress() * 0.01f * 2.0f, seekBar2.getProgress() * 2.0f * 0.01f, lengthMode,
                                        String.valueOf(MusicEditorUtils.createFreshFile(String.valueOf(outputDir), outputName))), new ExecuteBinaryResponseHandler() {
                                    // On success the new file is announced to the media gallery,
                                    // the progress dialog closes, the saved-files screen opens and
                                    // this activity finishes.
                                    public final void onSuccess(String message) {
                                        new StringBuilder().append("onSuccess: ").append(message.toString());
                                        MusicEditorUtils.refreshGallery(String.valueOf(MusicEditorUtils.getFileInDir(String.valueOf(outputDir), outputName)), MixAudio.this);
                                        MixAudio.this.progressDialog.dismiss();
                                        MixAudio.this.startActivity(new Intent(MixAudio.this, MyCreation.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                        MixAudio.this.finish();
                                    }


                                    // Each progress line from the running command is parsed for
                                    // its time stamp and shown as a percentage.
                                    public void onProgress(String message) {
                                        fetchProgressTime(message);
                                    }

                                    // On failure only the progress dialog closes and a toast is
                                    // shown; the activity stays so the user can save again.
                                    public final void onFailure(String message) {
                                        MixAudio.this.progressDialog.dismiss();
                                        new StringBuilder().append("onFailure: ").append(message.toString());
                                        Toast.makeText(MixAudio.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();

                                    }
                                });
                            } catch (FFmpegCommandAlreadyRunningException e) {
                                new StringBuilder().append("SavingAudio: eeeeeeeee ").append(e.getMessage());
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(MixAudio.this, "Please Enter Valid File Name.", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                // This will simply dismiss dialog
                cancel_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The interstitial is shown over the name dialog only if one has finished loading;
                // otherwise saving goes on without it.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }

            } else {
                Toast.makeText(this, "Please Select Minimum Two Audio Files.", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return true;
    }

    /**
     * Turns one progress line into text for the progress dialog, as a percentage of targetDuration
     * plus elapsed and total time.
     */
    private void fetchProgressTime(String message) {
        // Only the three colon-separated numbers after "time=" are taken. Lines without them, such
        // as those whose time is "N/A", yield null and are ignored. The split below thus gives
        // exactly three fields, hours, minutes and seconds.
        String totalTime = new Scanner(message).findWithinHorizon(Pattern.compile("(?<=time=)\\d+:\\d+:[\\d.]+"), 0);
        if (totalTime != null) {
            String[] splitTime = totalTime.split(":");
            if (targetDuration == 0)
                return;
            // With "time=00:01:30.50" and targetDuration 180000, the seconds are 0 + 60 + 30.5 =
            // 90.5, so progress is 90500 * 100 / 180000 = 50.28, shown as 50 after rounding.
            float progress = (Integer.parseInt(splitTime[0]) * 60 * 60 + Integer.parseInt(splitTime[1]) * 60 + Float.parseFloat(splitTime[2])) * 1000 * 100 / targetDuration;
            // The cast to long applies to the seconds sum before multiplying, so 90.5 s becomes 90
            // and the elapsed time shown is 90000 ms while the percentage uses 90500.
            String currentDuration = MusicEditorUtils.formatTimeWithHours((long) (Integer.parseInt(splitTime[0]) * 60 * 60 + Integer.parseInt(splitTime[1]) * 60 + Float.parseFloat(splitTime[2])) * 1000L);
            String totalTimeDur = MusicEditorUtils.formatTimeWithHours(targetDuration);
            String progressText = Math.round(progress) + " % (" + currentDuration + "/" + totalTimeDur + ")";
            new StringBuilder().append(progressText);
            // The dialog text is replaced on each line, so it always shows the latest reported
            // time.
            progressDialog.setProgressText(progressText);
        }
    }

}
