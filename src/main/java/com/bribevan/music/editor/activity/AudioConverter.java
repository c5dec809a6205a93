/*
 * Converts one media item, handed over in the launching intent as a parcelable, into an audio file
 * with FFmpeg, and previews audio items in a bottom-sheet player. onCreate reads the item, picks
 * audio or video mode, an output folder and a default format, and wires the views. The format
 * radio group keeps extension current; the save menu asks for a name, builds the FFmpeg command
 * and shows percentage progress measured against durationMillis. Playback state (mediaPlayer,
 * progressTimer, playButton, seekBar) is shared by togglePlayback, the timer task and
 * releasePlayer, and togglePlayback needs the player dialog to have set playButton and seekBar
 * first.
 */
package com.bribevan.music.editor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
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
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import unnamed.AudioItem;
import unnamed.FFmpegWrapper;
import unnamed.MusicEditorUtils;
import unnamed.ProgressDialogHelper;

public class AudioConverter extends AppCompatActivity implements MediaPlayer.OnCompletionListener {


    RadioButton aacButton;
    ImageView addSongButton;
    RadioButton m4aButton;
    MediaPlayer mediaPlayer;
    RadioButton mp3Button;
    File outputDir;
    TextView pathView;
    TextView playView;
    RadioGroup formatGroup;
    /**
     * Progress dialog shown while FFmpeg runs; the execute callbacks update its text and dismiss
     * it on success or failure.
     */
    ProgressDialogHelper conversionTask;
    TextView titleView;
    TextView durationView;
    RadioButton wavButton;
    Toolbar toolbar;
    TextView textView;
    BottomSheetDialog playerDialog;
    SeekBar seekBar;
    ImageView playButton;
    ImageView songView;
    private InterstitialAd interstitialAd;
    /**
     * Name typed in the save dialog, with extension appended before the command is built;
     * onSuccess uses it again to locate the finished file in outputDir.
     */
    public String outputName = "";
    /**
     * Suffix for the output file, set by the format radio group's listener; it starts as ".aac"
     * and changes when onCreate checks a default button.
     */
    String extension = ".aac";
    /**
     * Item being converted; onCreate replaces the empty placeholder with the intent extra when one
     * is present, and its isAudio flag chooses between the audio and video behaviour everywhere in
     * this class.
     */
    AudioItem mediaItem;
    /**
     * Length of the input in milliseconds from the file's metadata, 0 when none is found; it is
     * the denominator of the conversion percentage.
     */
    long durationMillis;
    /**
     * Duration text shown both on the screen and as the total time in the player dialog.
     */
    String durationText;
    /**
     * Timer that moves the seek bar during playback; each start creates a new one because a
     * cancelled java.util.Timer cannot schedule again.
     */
    Timer progressTimer;

    /**
     * Taken from the intent's "isFromFile" extra; when true the duration text is rebuilt from the
     * metadata instead of taken from the item.
     */
    boolean fromFile = false;

    /**
     * Requests an ad only when none is loaded yet, so the dismissal listener and onCreate can both
     * call it without stacking requests.
     */
    final void loadInterstitialAd() {
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }

    /**
     * Polls the player once per second, starting at once, and copies its position in milliseconds
     * onto the seek bar, whose max togglePlayback sets to the duration in the same unit.
     */
    private void startProgressTimer() {
        progressTimer = new Timer();
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the seek bar update is posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The player may have been released or paused between ticks, so the
                        // position is read only while it is non-null and playing.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            seekBar.setProgress(mediaPlayer.getCurrentPosition());
                        }
                    }
                });
            }
        }, 0, 1000); // Updates every second
    }

    /**
     * Single teardown shared by completion, dialog dismissal, playback errors and onDestroy; a
     * repeat call finds mediaPlayer null and cancelling an already cancelled Timer has no effect,
     * so calling it twice is harmless.
     */
    public final void releasePlayer() {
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
     * This method has three states. With no player it creates and prepares one and starts the
     * timer. While playing it pauses and stops the timer. While paused it resumes and restarts the
     * timer. On any exception the player is released, the play icon shown again and the user
     * told.
     */
    public final void togglePlayback() {
        try {
            if (mediaPlayer == null) {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }

                // The pause icon is set before setDataSource and prepare, so if either throws, the
                // catch block below turns it back into the play icon.
                playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));

                mediaPlayer.setDataSource(mediaItem.path);
                mediaPlayer.prepare();

                mediaPlayer.setVolume(0.5f, 0.5f);
                mediaPlayer.setLooping(false);

                // Completion goes to onCompletion, which closes the dialog and frees the player.
                mediaPlayer.setOnCompletionListener(this);

                // Max is the duration in milliseconds, the same unit as getCurrentPosition, so
                // timer ticks map onto the bar directly.
                seekBar.setMax(mediaPlayer.getDuration());
                startProgressTimer();

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                    }
                });

            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();

                playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));

                // The timer stops while paused so it does not keep ticking; the resume branch
                // starts a fresh one.
                progressTimer.cancel();
            } else {
                mediaPlayer.start();
                startProgressTimer();
                playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
            }
        } catch (Exception e) {
            // Any failure leaves no half-built player behind, so the next tap starts again from
            // the no-player branch.
            releasePlayer();
            playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
            Toast.makeText(this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closing the dialog fires its dismiss listener, which releases the player first; the
     * releasePlayer call that follows then only finds a null player and a cancelled timer.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        if (playerDialog != null) {
            playerDialog.dismiss();
        }

        releasePlayer();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity_audio_converter);

        // The interstitial is created and its first load started here so that one can be ready by
        // the time the save menu opens.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.interstitial_fb1));
        // Set the listener
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Loading again after each dismissal keeps an ad ready for the next save.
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

        AdView adView = new AdView(this, getString(R.string.fb_banner1), AdSize.BANNER_HEIGHT_50);

        // Add the ad view to the activity layout
        LinearLayout adContainer = findViewById(R.id.banner_container2);
        adContainer.addView(adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

                // The banner container becomes visible only once an ad has loaded, so a failed
                // load shows no banner area.
                adContainer.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        adView.loadAd();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The default up arrow is turned off and replaced by a custom navigation icon that just
        // goes back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        playView = (TextView) findViewById(R.id.play);
        pathView = (TextView) findViewById(R.id.path);
        titleView = (TextView) findViewById(R.id.title);
        durationView = (TextView) findViewById(R.id.duration);

        aacButton = (RadioButton) findViewById(R.id.aac);
        m4aButton = (RadioButton) findViewById(R.id.m4a);
        wavButton = (RadioButton) findViewById(R.id.wav);
        formatGroup = (RadioGroup) findViewById(R.id.format);
        mp3Button = (RadioButton) findViewById(R.id.mp3);
        addSongButton = (ImageView) findViewById(R.id.addsong);
        songView = (ImageView) findViewById(R.id.song);
        songView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the screen for created files; CLEAR_TOP reuses an existing instance lower
                // in the stack instead of stacking another.
                startActivity(new Intent(AudioConverter.this, MyCreation.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });

        addSongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent;
                if (mediaItem.isAudio) {
                    intent = new Intent(AudioConverter.this, SelectAudio.class).putExtra(MusicEditorUtils.passValueKey, MusicEditorUtils.audioConverterKey);

                } else {
                    intent = new Intent(AudioConverter.this, SelectAudio.class).putExtra(MusicEditorUtils.passValueKey, MusicEditorUtils.videoConverterKey);
                }


            }
        });


        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Audio items play in the in-app bottom sheet; video items go to an external
                // viewer in the else branch.
                if (mediaItem.isAudio) {

                    // A new dialog and view are built on each tap, and playButton and seekBar are
                    // reassigned to its views, so togglePlayback and the timer always act on the
                    // dialog that is currently open.
                    playerDialog = new BottomSheetDialog(AudioConverter.this);
                    View playerView = getLayoutInflater().inflate(R.layout.music_dialog_mediaplayer, null);

                    playerDialog.setContentView(playerView);
                    playerDialog.show();

                    final TextView text = playerView.findViewById(R.id.textView);
                    TextView name = (TextView) playerView.findViewById(R.id.name);
                    TextView total = (TextView) playerView.findViewById(R.id.total_time);
                    playButton = playerView.findViewById(R.id.button);
                    seekBar = playerView.findViewById(R.id.seekbar);

                    name.setText(mediaItem.title);
                    total.setText(durationText);

                    // Closing the sheet in any way, including onCompletion's dismiss, stops and
                    // frees the player along with its timer.
                    playerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {

                            if (mediaPlayer != null) {
                                releasePlayer();

                            }

                        }

                    });

                    // Playback starts as soon as the sheet opens; after that the button toggles
                    // between pause and resume.
                    try {
                        togglePlayback();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    playButton.setOnClickListener((View view2) -> {
                        togglePlayback();
                    });

                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            text.setVisibility(View.VISIBLE);
                            // Progress is in milliseconds and is rounded up to whole seconds, then
                            // shown as m:ss; for example 5000 gives "0:05" and 65400 gives 66
                            // seconds, which is 1 minute and 6 seconds, "1:06".
                            int seconds = (int) Math.ceil(progress / 1000f);
                            if (seconds < 10) {
                                text.setText("0:0" + seconds);
                            } else if (seconds >= 10 && seconds < 60) {
                                text.setText("0:" + seconds);
                            } else if (seconds >= 60) {
                                int finalSeconds = seconds % 60;

                                if (finalSeconds < 10) {
                                    text.setText(Integer.parseInt(String.valueOf(seconds / 60)) + ":0" + finalSeconds);
                                } else {
                                    text.setText(Integer.parseInt(String.valueOf(seconds / 60)) + ":" + finalSeconds);
                                }
                            }
                            // Moves the time label so it follows the thumb: the thumb travels
                            // across the bar width minus one thumb offset at each end, and the
                            // label shifts left by part of its own width as progress grows. With
                            // offset 20, width 420, bar x 0, label width 40 and progress at 50%:
                            // val = 190 and x = 20 + 190 - 10 - 10 = 210.
                            double percent = progress / (double) seekBar.getMax();
                            int offset = seekBar.getThumbOffset();
                            int seekWidth = seekBar.getWidth();
                            int val = (int) Math.round(percent * (seekWidth - 2 * offset));
                            int labelWidth = text.getWidth();
                            text.setX(offset + seekBar.getX() + val
                                    - Math.round(offset * percent)
                                    - Math.round(percent * labelWidth / 2));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            text.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            if (mediaPlayer != null) {
                                // The player seeks only when the user lets go of the thumb, not on
                                // every change, and only if a player still exists.
                                mediaPlayer.seekTo(seekBar.getProgress());
                            }

                        }
                    });
                } else {
                    // Video items are handed to an external viewer instead of the in-app player,
                    // as a content URI of the app's file provider with permission to read it.
                    Uri videoUri = FileProvider.getUriForFile(getApplicationContext(), "com.best.ringtonemaker.mp3.editor.provider", new File(mediaItem.path));
                    Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
                    intent.setDataAndType(videoUri, "video/mp4");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }
            }
        });


        // Keeps extension in step with the checked radio button; it is registered before onCreate
        // checks a default button, so that initial check also sets extension.
        formatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.aac) {
                    extension = ".aac";
                } else if (checkedId == R.id.m4a) {
                    extension = ".m4a";
                } else if (checkedId == R.id.mp3) {
                    extension = ".mp3";
                } else if (checkedId == R.id.wav) {
                    extension = ".wav";
                }
            }
        });

        // Opens the picker, tagged with the audio or video converter key from the item's type, so
        // the user can choose another input; CLEAR_TOP returns to an existing picker instance if
        // there is one.
        addSongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if (mediaItem.isAudio) {
                    intent = new Intent(AudioConverter.this, SelectAudio.class).putExtra(MusicEditorUtils.passValueKey, MusicEditorUtils.audioConverterKey).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intent = new Intent(AudioConverter.this, SelectAudio.class).putExtra(MusicEditorUtils.passValueKey, MusicEditorUtils.videoConverterKey).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }

                startActivity(intent);
            }
        });


        // With no parcelable extra, mediaItem stays this empty placeholder and none of the setup
        // below runs, so the path, duration, output folder and default format are left unset.
        mediaItem = new AudioItem();
        if (!(getIntent() == null || getIntent().getParcelableExtra(MusicEditorUtils.passModelValuesKey) == null)) {
            mediaItem = (AudioItem) getIntent().getParcelableExtra(MusicEditorUtils.passModelValuesKey);
            fromFile = getIntent().getBooleanExtra("isFromFile", false);

            pathView.setText(mediaItem.path);

            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            // Metadata is read from the input path; durationMillis depends on it, and both the
            // displayed duration and the progress percentage use that value.
            metaRetriever.setDataSource(mediaItem.path);
            // A file without a duration entry counts as 0 ms. durationMillis is the base for the
            // conversion percentage.
            String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            durationMillis = duration == null ? 0 : Long.parseLong(duration);
            try { metaRetriever.release(); } catch (java.io.IOException e) { }

            // Items not marked as from a file keep their own duration string; file items get text
            // formatted from the metadata milliseconds.
            if (!fromFile) {
                durationView.setText(mediaItem.duration);
                durationText = mediaItem.duration;
            } else {
                durationText = MusicEditorUtils.formatDuration(durationMillis);
                durationView.setText(durationText);
            }

            if (!mediaItem.isAudio) {
                // Video input defaults to MP3 and the MP3 option is shown; checking it sets
                // extension through the group listener registered above.
                mp3Button.setChecked(true);
                mp3Button.setVisibility(View.VISIBLE);
                // Video and audio conversions write to separate folders; mkdir creates only the
                // last folder level, so its parent must already exist.
                outputDir = new File(MusicEditorUtils.videoConverterDir);
                titleView.setText(mediaItem.title);

                if (!outputDir.exists()) {
                    outputDir.mkdir();
                }
                getSupportActionBar().setTitle("Video to Audio Converter");
            } else {
                // Audio input defaults to AAC, and the MP3 option is hidden in this mode.
                aacButton.setChecked(true);
                mp3Button.setVisibility(View.GONE);
                outputDir = new File(MusicEditorUtils.audioConverterDir);

                if (!outputDir.exists()) {
                    outputDir.mkdir();
                }

                // For audio the title is looked up from the media path rather than taken from the
                // item.
                titleView.setText(MusicEditorUtils.getTitleFromMedia(mediaItem.path, getApplicationContext()));
                getSupportActionBar().setTitle("Audio Converter");
            }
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
        releasePlayer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The save action opens a name dialog with a transparent window background, and the
        // interstitial is shown once the dialog is up if one has loaded.
        if (item.getItemId() == R.id.action_save) {
            View view = LayoutInflater.from(AudioConverter.this).inflate(R.layout.music_custum_name_dialog, (ViewGroup) findViewById(android.R.id.content), false);
            TextView cancel = view.findViewById(R.id.cancle);
            TextView save = view.findViewById(R.id.ok);
            EditText nameedit = (EditText) view.findViewById(R.id.title);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();

            // Prefills a unique name based on the input path and the current extension in the
            // folder for this mode.
            if (mediaItem.isAudio) {
                nameedit.setText(MusicEditorUtils.getUniqueFileName(MusicEditorUtils.audioConverterDir, mediaItem.path, extension));
            } else {
                nameedit.setText(MusicEditorUtils.getUniqueFileName(MusicEditorUtils.videoConverterDir, mediaItem.path, extension));
            }

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    // An empty name is refused with a toast and the dialog stays open; any
                    // non-empty text is accepted as the base name.
                    if (nameedit.getText().toString().length() > 0) {
                        outputName = nameedit.getText().toString();

                        alertDialog.dismiss();

                        // The extension is appended at save time, so the format checked at that
                        // moment decides the suffix.
                        outputName = outputName + extension;


                        try {
                            // Loads the FFmpeg binary before every run; on a device FFmpeg does
                            // not support, the exception is swallowed and the conversion is
                            // attempted anyway.
                            FFmpegWrapper.getInstance(AudioConverter.this).loadBinary(new LoadBinaryResponseHandler() {
                            });
                        } catch (FFmpegNotSupportedException e) {
                            // FFmpeg not supported on this device; ignored
                        }

                        conversionTask = new ProgressDialogHelper(AudioConverter.this);
                        conversionTask.show();

                        String[] cmd;
                        if (mediaItem.isAudio) {
                            // The command takes the input path and a fresh output file in
                            // outputDir; audio and video inputs use different command builders.
                            cmd = NativeUtils.audioConverterCommand(mediaItem.path, String.valueOf(MusicEditorUtils.createFreshFile(String.valueOf(outputDir), outputName)));
                        } else {
                            cmd = NativeUtils.videoToAudioCommand(mediaItem.path, String.valueOf(MusicEditorUtils.createFreshFile(String.valueOf(outputDir), outputName)));
                        }

                        FFmpegWrapper ffmpeg = FFmpegWrapper.getInstance(AudioConverter.this);
                        try {

                            // A running FFmpeg process is killed and the instance fetched again
                            // before the new command, and the user is told by a toast.
                            if (ffmpeg.isRunning()) {
                                ffmpeg.killRunningProcesses();
                                ffmpeg = FFmpegWrapper.getInstance(AudioConverter.this);
                                Toast.makeText(AudioConverter.this, "Already Running..!!", Toast.LENGTH_SHORT).show();
                            }

                            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                                @Override
                                public void onSuccess(String message) {
                                    // On success the output is located by folder and name, handed
                                    // to the gallery refresh, and the user is taken to the
                                    // creations screen while this activity finishes.
                                    String outputPath = String.valueOf(MusicEditorUtils.getFileInDir(String.valueOf(outputDir), outputName));
                                    MusicEditorUtils.refreshGallery(outputPath, AudioConverter.this);
                                    conversionTask.dismiss();
                                    startActivity(new Intent(AudioConverter.this, MyCreation.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    finish();
                                }

                                @Override
                                public void onProgress(String message) {

                                    // FFmpeg progress lines carry a "time=HH:MM:SS.ss" field. The
                                    // lookbehind captures the three colon-separated numbers after
                                    // "time=", so a line without that field, or with a time that is
                                    // not a number (such as "N/A"), yields null and is ignored.
                                    String timePattern = "(?<=time=)\\d+:\\d+:[\\d.]+";
                                    Pattern pattern = Pattern.compile(timePattern);
                                    // findWithinHorizon with 0 searches the whole message for the
                                    // pattern.
                                    String timeString = new Scanner(message).findWithinHorizon(pattern, 0);
                                    if (timeString != null) {
                                        // Splits the captured time, for example "00:01:05.50",
                                        // into hours, minutes and seconds.
                                        String[] timeChunks = timeString.split(":");

                                        // With no known duration, no progress text is shown, since
                                        // the percentage below divides by durationMillis.
                                        if (durationMillis != 0) {
                                            // Seconds reached times 1000 and times 100, over the
                                            // duration in milliseconds, gives the percentage; for
                                            // "00:01:05.50" and durationMillis 131000 that is 65.5
                                            // × 100000 / 131000 = 50.0.
                                            float percentage = (Integer.parseInt(timeChunks[0]) * 3600
                                                    + Integer.parseInt(timeChunks[1]) * 60
                                                    + Float.parseFloat(timeChunks[2]))
                                                    * 1000 * 100 / durationMillis;
                                            // The elapsed seconds are cast to long before
                                            // multiplying, so the fraction is dropped: 65.5 s
                                            // becomes 65000 ms.
                                            long progress = (long) (Integer.parseInt(timeChunks[0]) * 3600
                                                    + Integer.parseInt(timeChunks[1]) * 60
                                                    + Float.parseFloat(timeChunks[2])) * 1000;
                                            String timeValue = MusicEditorUtils.formatTimeWithHours(progress);

                                            String outTime = timeValue + "/" + MusicEditorUtils.formatTimeWithHours(durationMillis);

                                            // The progress line reads like "50 % (elapsed/total)",
                                            // with both times formatted with hours.
                                            String timeMessage = Math.round(percentage) + " % (" + outTime + ")";
                                            conversionTask.setProgressText(timeMessage);
                                        }

                                    }
                                }


                                @Override
                                public void onFailure(String message) {
                                    // On failure only the progress dialog closes and a toast
                                    // appears; the activity stays open so the user can try again.
                                    conversionTask.dismiss();
                                    Toast.makeText(AudioConverter.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (FFmpegCommandAlreadyRunningException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(AudioConverter.this, "Please Enter Valid File Name.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }

            return true;
        }
        // Every menu item reports itself as handled, whether or not it is the save action.
        return true;
    }


}
