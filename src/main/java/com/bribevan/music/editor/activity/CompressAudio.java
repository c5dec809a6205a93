/*
 * Lets the user preview one audio file and re-encode it through ffmpeg with a chosen channel
 * count, bitrate and sample rate. onCreate reads the selected AudioItem from the intent and probes
 * its duration with MediaMetadataRetriever. It also wires the spinners and radio group so that
 * each choice writes straight into the bitrate, sampleRate and channelCount fields. The preview
 * runs in a bottom sheet whose play button and seek bar are rebound on each opening, with a Timer
 * pushing the player position to the seek bar once a second. Saving asks for a file name and
 * builds the compress command from the current field values. ffmpeg's progress output is turned
 * into a percentage against durationMs, and on success the activity opens MyCreation and finishes.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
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
 * Also acts as the MediaPlayer completion listener, so playback ending on its own closes the
 * preview sheet and releases the player.
 */
public class CompressAudio extends AppCompatActivity implements MediaPlayer.OnCompletionListener {
    /**
     * The selected audio, read from the intent in onCreate; its path is both the preview source
     * and the ffmpeg input.
     */
    AudioItem audioItem;
    ImageView playButton, addSongButton, songImage;
    /**
     * Recreated on each tap of the play text; playButton and seekBar are then reassigned to the
     * views inside the newest sheet.
     */
    BottomSheetDialog playerDialog;
    MediaPlayer mediaPlayer;
    TextView playText, pathView, titleView, durationView;
    SeekBar seekBar;
    Timer progressTimer;
    Toolbar toolbar;
    /**
     * Text shown as the total time in the preview sheet, taken either from the AudioItem or
     * formatted from durationMs depending on fromFile.
     */
    String durationText;
    /**
     * Length of the source in milliseconds from the file's metadata, used as the 100 % mark when
     * ffmpeg progress is turned into a percentage.
     */
    long durationMs;
    public String outputName = "";
    File outputDir;
    ProgressDialogHelper compressProgress;
    /**
     * Starts at the value for spinner position 0, so it matches what the bitrate spinner shows
     * before the user changes it.
     */
    int bitrate = 32000;
    /**
     * 1 for mono and 2 for stereo, matching the default and the radio group's mapping.
     */
    int channelCount = 1;
    Spinner bitrateSpinner,sampleRateSpinner;
    RadioGroup channelGroup;
    /**
     * True when the caller passed "isFromFile"; the title and duration are then read from the file
     * instead of from the AudioItem fields.
     */
    boolean fromFile = false;
    private InterstitialAd interstitialAd;
    /**
     * Starts at the value for sample rate spinner position 0, the same way bitrate does.
     */
    int sampleRate= 8000;


    /**
     * Requests a new interstitial only when none is already loaded, so calling it both at creation
     * and after each dismissal does not reload an ad that is waiting to be shown.
     */
    final void loadInterstitialAd() {
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }

    /**
     * A fresh Timer is built on every call because a java.util.Timer cannot schedule tasks again
     * once cancelled, and pausing or stopping cancels it.
     */
    private void startProgressTimer() {
        progressTimer = new Timer();
        // Ticks at once and then every 1000 ms on the Timer's own background thread.
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public final void run() {
                // The player and seek bar are touched on the UI thread, because Android views may
                // only be changed from that thread.
                CompressAudio.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // The player may have been released between ticks, so the null check
                        // guards the call; while paused the bar is left where it is.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            seekBar.setProgress(mediaPlayer.getCurrentPosition());
                        }
                    }
                });
            }

        }, 0L, 1000L);
    }

    /**
     * Tolerates being called with no player, so it can run from completion, sheet dismissal,
     * errors and onDestroy in any order.
     */
    public final void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Clearing the field is what makes the next togglePlayback build and prepare a new
            // player rather than resume a released one.
            mediaPlayer = null;
        }
        if (progressTimer != null) {
            // Timer.cancel can be called more than once, so the field is left set and a second
            // stop does nothing harmful.
            progressTimer.cancel();
        }
    }

    /**
     * There are three states: no player (create, prepare and show pause), playing (pause and stop
     * ticks), and paused (resume and restart ticks). On any exception the player is released, the
     * play icon shown again and the user told.
     */
    public final void togglePlayback() {
        try {

            if (mediaPlayer == null) {

                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }

                // The pause icon is set before the data source is opened; if opening or preparing
                // throws, the catch block puts the play icon back.
                playButton.setImageDrawable(ContextCompat.getDrawable(CompressAudio.this, R.drawable.pause_new));
                mediaPlayer.setDataSource(audioItem.path);
                // prepare() is synchronous, so getDuration on the next lines already returns the
                // real length.
                mediaPlayer.prepare();
                mediaPlayer.setVolume(0.5f, 0.5f);
                mediaPlayer.setLooping(false);
                // The seek bar range is the duration in milliseconds, the same unit as
                // getCurrentPosition and seekTo, so progress values can be passed between them
                // directly.
                seekBar.setMax(mediaPlayer.getDuration());
                startProgressTimer();
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public final void onPrepared(MediaPlayer player) {
                        mediaPlayer.start();
                    }
                });
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
                // Stopping the ticks while paused keeps the bar still; resuming starts a new
                // Timer.
                progressTimer.cancel();
            } else {
                mediaPlayer.start();
                startProgressTimer();
                playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
            }


        } catch (Exception e) {
            stopPlayback();
            playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
            Toast.makeText(this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // Closes the preview sheet when the track ends; the sheet's dismiss listener only stops
        // playback if a player still exists.
        if (playerDialog != null) {
            playerDialog.dismiss();
        }
        stopPlayback();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.music_activity_compress_audio);

            // A 50 dp high banner is added to the container, and the container is only made
            // visible once the ad reports it has loaded.
            AdView adView1 = new AdView(this, getString(R.string.fb_banner4), AdSize.BANNER_HEIGHT_50);
            LinearLayout adview=findViewById(R.id.banner_container2);
            adview.addView(adView1);
            adView1.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    new StringBuilder().append(adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ad loaded callback
                    adview.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });
            adView1.loadAd();


            // The AudioItem and the "isFromFile" flag are the only inputs; everything shown and
            // encoded comes from them.
            audioItem = getIntent().getParcelableExtra(MusicEditorUtils.passModelValuesKey);
            fromFile = getIntent().getBooleanExtra("isFromFile", false);
            playText = (TextView) findViewById(R.id.play);
            pathView = (TextView) findViewById(R.id.path);
            titleView = (TextView) findViewById(R.id.title);
            durationView = (TextView) findViewById(R.id.duration);

            bitrateSpinner = (Spinner) findViewById(R.id.bitrate);
            sampleRateSpinner = (Spinner) findViewById(R.id.samplerate);

            channelGroup = (RadioGroup) findViewById(R.id.chanel);
            addSongButton = (ImageView) findViewById(R.id.addsong);
            String filePath = audioItem.path;
            // Only the duration key is read; the retriever is released right after.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try { retriever.release(); } catch (java.io.IOException e) { }
            // A file without duration metadata, for which extractMetadata returns null, counts as
            // 0 ms.
            durationMs = duration == null ? 0 : Long.parseLong(duration);

            songImage = (ImageView) findViewById(R.id.song);
            songImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // CLEAR_TOP reuses an existing MyCreation instance in the back stack and
                    // removes the activities above it.
                    startActivity(new Intent(CompressAudio.this, MyCreation.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            });


            addSongButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent intent = new Intent(CompressAudio.this, SelectAudio.class);
                    // Tells SelectAudio which tool asked for a file, so the choice can be sent
                    // back to the compress screen.
                    intent.putExtra(MusicEditorUtils.passValueKey, MusicEditorUtils.compressAudioKey);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle("Compress Audio");
            setSupportActionBar(toolbar);

            // The toolbar navigation icon takes the place of the up button, and its click goes
            // through onBackPressed.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    onBackPressed();
                }
            });

            // Spinner labels come from MusicEditorUtils.bitrateOptions; the listener below maps
            // them by position only, so that list's order must match positions 0 to 5.
            ArrayAdapter<String> adapter = new ArrayAdapter(this, R.layout.music_spinner_item, MusicEditorUtils.bitrateOptions);
            adapter.setDropDownViewResource(R.layout.music_spinner_item_open);
            bitrateSpinner.setAdapter(adapter);

            ArrayAdapter<String> adapter1 = new ArrayAdapter(this, R.layout.music_spinner_item, MusicEditorUtils.sampleRateOptions);
            adapter1.setDropDownViewResource(R.layout.music_spinner_item_open);
            sampleRateSpinner.setAdapter(adapter1);

            // When fromFile is set, the title is looked up from the media and the duration text is
            // built from durationMs; otherwise the values stored in the AudioItem are shown as
            // they are.
            if (audioItem != null) {
                if (!this.fromFile) {
                    titleView.setText(audioItem.title);
                    durationView.setText(audioItem.duration);
                    durationText = audioItem.duration;
                } else {
                    titleView.setText(MusicEditorUtils.getTitleFromMedia(audioItem.path, getApplicationContext()));
                    durationText = MusicEditorUtils.formatDuration(durationMs);
                    durationView.setText(durationText);
                }
                pathView.setText(audioItem.path);
            }
            bitrateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    if (position == 0) {
                        bitrate = 32000;
                    }
                    if (position == 1) {
                        bitrate = 96000;
                    }
                    if (position == 2) {
                        bitrate = 128000;
                    }
                    if (position == 3) {
                        bitrate = 192000;
                    }
                    if (position == 4) {
                        bitrate = 256000;
                    }
                    if (position == 5) {
                        bitrate = 320000;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            sampleRateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    if (position == 0) {
                        sampleRate = 8000;
                    }
                    if (position == 1) {
                        sampleRate = 11025;
                    }
                    if (position == 2) {
                        sampleRate = 22050;
                    }
                    if (position == 3) {
                        sampleRate = 32000;
                    }
                    if (position == 4) {
                        sampleRate = 44100;
                    }
                    if (position == 5) {
                        sampleRate = 48000;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            channelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    if (checkedId == R.id.mono) {
                        channelCount = 1;
                    }
                    if (checkedId == R.id.strereo) {
                        channelCount = 2;
                    }
                }
            });
            playText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Every tap builds a new sheet and view tree, so the playButton and seekBar
                    // fields always point at the sheet on screen.
                    playerDialog = new BottomSheetDialog(CompressAudio.this);
                    View bottomSheetView = getLayoutInflater().inflate(R.layout.music_dialog_mediaplayer, null);
                    playerDialog.setContentView(bottomSheetView);
                    playerDialog.show();
                    final TextView text = (TextView) bottomSheetView.findViewById(R.id.textView);
                    TextView nameView = (TextView) bottomSheetView.findViewById(R.id.name);
                    TextView totalTimeView = (TextView) bottomSheetView.findViewById(R.id.total_time);

                    playButton = (ImageView) bottomSheetView.findViewById(R.id.button);
                    seekBar = (SeekBar) bottomSheetView.findViewById(R.id.seekbar);
                    nameView.setText(audioItem.title);
                    totalTimeView.setText(durationText);

                    // Closing the sheet in any way stops and releases the player, so no audio
                    // keeps playing behind it.
                    playerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (mediaPlayer != null) {
                                stopPlayback();
                            }
                        }
                    });

                    try {
                        // Starts playback as soon as the sheet opens; with no player yet,
                        // togglePlayback takes its create-and-prepare branch.
                        togglePlayback();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Later taps pause or resume the same player through togglePlayback's other
                    // two branches.
                    playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            togglePlayback();
                        }
                    });

                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                            text.setVisibility(View.VISIBLE);

                            // Milliseconds are rounded up to whole seconds and shown as m:ss, for
                            // example 61500 ms gives 62 s, which shows as "1:02", and 1 ms shows
                            // as "0:01".
                            int seconds = (int) Math.ceil((float) progress / 1000);
                            if (seconds < 10) {
                                text.setText("0:0" + seconds);
                            } else if (seconds >= 10 && seconds < 60) {
                                text.setText("0:" + seconds);
                            } else if (seconds >= 60) {
                                int sec = seconds % 60;
                                if (sec < 10) {
                                    text.setText(String.valueOf(seconds / 60) + ":0" + sec);
                                } else {
                                    text.setText(String.valueOf(seconds / 60) + ":" + sec);
                                }

                            }

                            // Keep the time label centred above the thumb
                            // percent is the thumb's fraction of the track, from 0.0 to 1.0. A max
                            // of 0 would make it NaN or infinite.
                            double percent = (double) progress / bar.getMax();
                            // With an example width of 400, thumb offset of 20, label width of 60
                            // and percent 0.5: the track is 360 px, pixel is 180, thumbX is x+200,
                            // labelX is x+190, and the label is placed at x+175.
                            int offset = bar.getThumbOffset();
                            int seekWidth = bar.getWidth() - (offset * 2);
                            int pixel = (int) Math.round(seekWidth * percent);
                            int labelWidth = text.getWidth();
                            float thumbX = offset + bar.getX() + pixel;
                            float labelX = thumbX - Math.round(offset * percent);
                            text.setX(labelX - Math.round((percent * labelWidth) / 2.0d));


                        }

                        @Override
                        public final void onStartTrackingTouch(SeekBar bar) {
                            text.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public final void onStopTrackingTouch(SeekBar bar) {
                            if (mediaPlayer != null) {
                                // Seeks only when the user lets go of the thumb, not on every
                                // progress change, with the bar's millisecond value used directly.
                                mediaPlayer.seekTo(bar.getProgress());
                            }
                        }
                    });
                }
            });
            // Sets the same SelectAudio launch as before; a view keeps one click listener, so this
            // one replaces the earlier one.
            addSongButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    Intent intent = new Intent(CompressAudio.this, SelectAudio.class);
                    intent.putExtra(MusicEditorUtils.passValueKey, MusicEditorUtils.compressAudioKey);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

            // File.mkdir creates only the last directory of the path, so its parent must already
            // exist for the output folder to appear.
            outputDir = new File(MusicEditorUtils.compressDir);
            if (!outputDir.exists()) {
                outputDir.mkdir();
            }


            // The interstitial is loaded here and shown when saving starts; after each dismissal a
            // new one is requested for the next save.
            interstitialAd = new InterstitialAd(this, getResources().getString(R.string.interstitial_fb2));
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
        } catch (Throwable th) {
            throw th;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the save menu in the toolbar.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayback();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Save opens a name dialog; the compression only starts from its OK button.
        if (menuItem.getItemId() == R.id.action_save) {

            final LayoutInflater inflater = LayoutInflater.from(this);
            View subView = inflater.inflate(R.layout.music_custum_name_dialog, (ViewGroup) findViewById(android.R.id.content), false);
            TextView cancle = subView.findViewById(R.id.cancle);
            TextView ok = subView.findViewById(R.id.ok);
            EditText fileName = (EditText) subView.findViewById(R.id.title);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(subView);
            final AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            // The name is prefilled with a unique name for the compress folder, based on the
            // source path.
            fileName.setText(MusicEditorUtils.getUniqueFileName(MusicEditorUtils.compressDir, audioItem.path, ".mp3"));


            ok.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // An empty name shows a toast and keeps the dialog open; any other text is
                    // used and ".mp3" is added to it.
                    if (fileName.getText().toString().length() > 0) {
                        outputName = fileName.getText().toString();
                        dialog.dismiss();
                        outputName += ".mp3";
                        try {
                            // The ffmpeg binary is loaded before each run with a handler that
                            // takes no action on any result.
                            FFmpegWrapper.getInstance(CompressAudio.this).loadBinary(new LoadBinaryResponseHandler() {
                            });
                        } catch (FFmpegNotSupportedException e) {
                         }

                        // The progress dialog stays up until onSuccess or onFailure dismisses it.
                        compressProgress = new ProgressDialogHelper(CompressAudio.this);
                        compressProgress.show();

                        FFmpegWrapper ffmpeg = FFmpegWrapper.getInstance(CompressAudio.this);

                        try {
                            // If an earlier ffmpeg job is still running it is killed, the user is
                            // told, and the new command is then started.
                            if (ffmpeg.isRunning()) {
                                ffmpeg.killRunningProcesses();
                                 ffmpeg = FFmpegWrapper.getInstance(CompressAudio.this);
                                 Toast.makeText(CompressAudio.this, "Already Running..!!", Toast.LENGTH_SHORT).show();
                            }
                            // The command uses channelCount, bitrate and sampleRate as they are
                            // when OK is tapped, and the output file is created fresh in outputDir
                            // under outputName.
                            ffmpeg.execute(NativeUtils.compressCommand(audioItem.path,String.valueOf(channelCount),String.valueOf(bitrate),String.valueOf(sampleRate),String.valueOf(MusicEditorUtils.createFreshFile(String.valueOf(outputDir),outputName))), new ExecuteBinaryResponseHandler() {
                                @Override
                                public final void onSuccess(String str) {
                                    new StringBuilder().append("onSuccess: ").append(str.toString());
                                    // The new file is handed to refreshGallery so it shows up in
                                    // other apps before the user is taken to the creations list.
                                    MusicEditorUtils.refreshGallery(String.valueOf(MusicEditorUtils.getFileInDir(String.valueOf(outputDir), outputName)), CompressAudio.this);

                                    compressProgress.dismiss();
                                    Intent intent = new Intent(CompressAudio.this, MyCreation.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    // Finishing removes this screen, so Back from MyCreation does
                                    // not return to a finished compression.
                                    finish();
                                }

                                @Override
                                public final void onProgress(String str) {

                                    // Read ffmpeg's "time=" output to show the percentage done
                                    Scanner sc = new Scanner(str);
                                    // The lookbehind captures only the three colon-separated
                                    // numbers after "time=". Output lines without that field, or
                                    // with a time that is not a number such as "N/A", return null
                                    // and are ignored.
                                    String timeMatch = sc.findWithinHorizon(Pattern.compile("(?<=time=)\\d+:\\d+:[\\d.]+"), 0);
                                    // Progress lines without a matching time leave the progress
                                    // text as it was.
                                    if (timeMatch != null) {
                                        // The split gives exactly three parts (hours, minutes,
                                        // seconds). The seconds part may carry a fraction, so only
                                        // it is parsed as a float.
                                        String[] timeFields = timeMatch.split(":");
                                        // With no known duration there is nothing to take a
                                        // percentage of, so the text is not updated.
                                        if (durationMs != 0) {
                                            // For example time=00:01:30.50 gives (0*3600 + 1*60 +
                                            // 30.5)*1000 = 90500 ms; against a durationMs of
                                            // 180000 that is about 50.28, shown as 50 %.
                                            float elapsedMs = (Integer.parseInt(timeFields[0]) * 3600 + Integer.parseInt(timeFields[1]) * 60 + Float.parseFloat(timeFields[2])) * 1000;
                                            float percent = elapsedMs * 100 / durationMs;
                                            // The cast to long comes before the multiply by 1000,
                                            // so the shown time drops the fraction: 90.5 s shows
                                            // as 90000 ms.
                                            String curDuration = MusicEditorUtils.formatTimeWithHours((long) (Integer.parseInt(timeFields[0]) * 3600 + Integer.parseInt(timeFields[1]) * 60 + Float.parseFloat(timeFields[2])) * 1000);
                                            String totalDuration = MusicEditorUtils.formatTimeWithHours(durationMs);
                                            String progress = Math.round(percent) + " % (" + curDuration + "/" + totalDuration + ")";
                                            compressProgress.setProgressText(progress);
                                        }
                                    }
                                }

                                @Override
                                public final void onFailure(String str) {
                                    // The dialog is closed first, so a failed run leaves the
                                    // screen usable and the user can try to save again.
                                    compressProgress.dismiss();
                                    new StringBuilder().append("onFailure: ").append(str.toString());
                                    Toast.makeText(CompressAudio.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();

                                }

                            });
                        } catch (FFmpegCommandAlreadyRunningException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(CompressAudio.this, "Please Enter Valid File Name.", Toast.LENGTH_SHORT).show();

                    }
                }
            });
            cancle.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // The interstitial is shown, if one is ready, right after the name dialog appears, not
            // after the compression.
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }
        // True is returned for every item, so this activity handles any menu click.
        return true;
    }


}
