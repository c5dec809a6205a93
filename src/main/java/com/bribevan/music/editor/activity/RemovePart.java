/*
 * Lets the user choose a time range in an audio file and then, depending on the mode string passed
 * in the starting intent, remove that range, mute it, or raise the volume of the whole file,
 * producing the result by running FFmpeg commands. onCreate reads the AudioItem and mode from the
 * intent, places the range at 30% and 70% of the metadata duration, and shows the controls for
 * that mode. A bottom-sheet preview plays the source through a MediaPlayer while a once-per-second
 * timer skips or silences the chosen range, so the user hears something close to the result. The
 * save menu asks for a file name and runs one FFmpeg command, or three chained ones when a middle
 * part is removed, and then opens MyCreation. The fields startMs, endMs, durationMs and mode are
 * shared by the preview, the timer, the seek handlers and the save path.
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
 * The activity registers itself as the preview player's completion listener, so reaching the end
 * of the file goes through onCompletion and tears the preview down.
 */
public class RemovePart extends AppCompatActivity implements MediaPlayer.OnCompletionListener {
    SeekBar seekbar;
    CrystalRangeSeekbar rangeSeekbar;
    TextView minTimeText, maxTimeText, removeText;
    Toolbar toolbar;
    /**
     * Holds the name typed in the save dialog; the mode's extension is appended to it before the
     * output file is created, and the gallery refresh later uses the same value.
     */
    public String outputName = "";
    /**
     * Compared against removeKey and muteKey throughout. Any other value, including the initial
     * single space kept when the intent has no mode extra, falls into the volume booster branches.
     */
    String mode = " ";
    /**
     * Created in onCreate, stopped in onPause and released in onDestroy. None of the preview code
     * shown here plays through it.
     */
    public MediaPlayer previewPlayer;
    AudioItem audioItem;
    /**
     * Preview player for the bottom sheet. It is null whenever no preview is loaded:
     * togglePlayback creates it lazily and stopPlayback releases it and sets it back to null, and
     * the timer, the seek handler and the dismiss listener all test for null.
     */
    MediaPlayer player;
    File outputDir;
    TextView playText, pathText, titleText, durationView;
    ImageView addSongButton, songImage;
    ImageView playButton;
    /**
     * Source length in milliseconds, taken from file metadata and 0 when the key is missing.
     * Together with startMs and endMs it decides which of the three range cases applies: startMs
     * above 0 with endMs below the end is a middle range, endMs at durationMs is a tail, and
     * startMs at 0 is a head.
     */
    long durationMs;
    int startMs;
    int endMs;
    /**
     * A new sheet is built on every tap of the play text. Its inflated views replace
     * totalTimeText, playButton and progressBar each time.
     */
    BottomSheetDialog bottomSheet;

    /**
     * Seek bar inside the preview sheet. In remove mode its max is the length that remains after
     * the cut, not durationMs, so its values are mapped to and from real player positions.
     */
    SeekBar progressBar;
    TextView totalTimeText;
    FFmpegWrapper ffmpegRunner;
    String extension;
    /**
     * Temporary files for a middle removal. The first holds the audio before the range and the
     * second the audio after it. Both are deleted when remove mode starts and again after a
     * successful merge.
     */
    String cachePath1, cachePath2;
    File tempFile;
    Timer timer;
    /**
     * Text shown as the preview total when the whole file plays, taken from the item or formatted
     * from durationMs depending on fromFile.
     */
    String durationText;
    boolean fromFile = false;
    ProgressDialogHelper progressDialog;
    /**
     * Set once the preview has jumped over a removed middle range, so the timer seeks only once
     * per pass. A user seek resets or sets it depending on which side of the range the user lands.
     */
    boolean seeking = false;
    float endSeconds = 0;
    float startSeconds = 0;
    /**
     * Whole length in seconds, durationMs / 1000. The head and middle removals subtract endSeconds
     * from it to get the length of the kept tail.
     */
    float totalSec = 0;
    /**
     * Full-screen ad. It is loaded in onCreate, loaded again after each dismissal, and shown from
     * the save menu only when a load has finished.
     */
    private InterstitialAd interstitialAd;

    /**
     * progressBar is assigned only when the preview sheet is inflated, so this may be called only
     * after the play text has been tapped.
     */
    private void setSeekMax(int max) {
        progressBar.setMax(max);
    }

    /**
     * Each call creates a new Timer that ticks at once and then every 1000 ms. A cancelled Timer
     * cannot be scheduled again, which is why pause and stop cancel the timer and resume calls
     * this method again. Each tick posts its work to the UI thread because it reads the player and
     * updates views.
     */
    private void startTimer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // stopPlayback can null the player between ticks, and a paused player
                        // needs no update, so the tick ends early in both cases.
                        if (player == null || !player.isPlaying()) return;
                        if (mode.equals(MusicEditorUtils.removeKey)) {
                            // Middle range. When the position passes startMs, playback jumps to
                            // endMs, since startMs + (endMs - startMs) equals endMs. The seeking
                            // flag limits this to one jump per pass.
                            if (startMs != 0 && endMs != durationMs) {
                                if (player.getCurrentPosition() > startMs) {
                                    if (!seeking) {
                                        seeking = true;
                                        if (player != null) {
                                            player.seekTo(startMs + (endMs - startMs));
                                        }
                                    }
                                    // Maps the real position back onto the shortened bar. For a
                                    // 10000 ms file with range 3000..7000, player position 8000
                                    // shows as 3000 + (8000 - 7000) = 4000 on a bar whose max is
                                    // 6000.
                                    progressBar.setProgress(startMs + (player.getCurrentPosition() - endMs));
                                } else {
                                    progressBar.setProgress(player.getCurrentPosition());
                                }
                            } else if (startMs != 0 && endMs == durationMs) {
                                if (player.getCurrentPosition() > startMs) {
                                    stopPlayback();
                                } else {
                                    progressBar.setProgress(player.getCurrentPosition());
                                }
                            } else if (startMs == 0 && endMs != durationMs) {
                                if (player.getCurrentPosition() > durationMs) {
                                    stopPlayback();
                                } else {
                                    progressBar.setProgress(player.getCurrentPosition() - endMs);
                                }
                            }
                        } else if (mode.equals(MusicEditorUtils.muteKey)) {
                            updateVolume(player.getCurrentPosition());
                            progressBar.setProgress(player.getCurrentPosition());
                        } else {
                            progressBar.setProgress(player.getCurrentPosition());
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Requests an ad only when none is loaded, so the calls from onCreate and from the dismiss
     * callback do not request an ad that is already ready.
     */
    final void loadInterstitialAd() {
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }

    /**
     * Full-length preview used by mute and booster modes. The bar max is durationMs and the total
     * label is durationText. The timer is started before player.start(), but its first tick is
     * posted to the UI thread and so runs after this method returns.
     */
    private void startPlayback() {
        setSeekMax((int) durationMs);
        totalTimeText.setText(durationText);
        startTimer();
        player.start();
    }


    /**
     * Takes the shared wrapper instance and asks it to load its binary. The handler overrides
     * nothing, so the load result is not observed. The unsupported-device exception is swallowed,
     * and callers go on to execute commands either way.
     */
    public final void initFfmpeg() {
        ffmpegRunner = FFmpegWrapper.getInstance(this);
        try {
            ffmpegRunner.loadBinary(new LoadBinaryResponseHandler() {
            });
        } catch (FFmpegNotSupportedException e) {
            // ignored: FFmpeg is not supported on this device
        }
    }

    /**
     * Silences the preview inside the chosen range and plays at half volume outside it, using the
     * same three range cases as the timer. For range 3000..7000, position 5000 gives 0 and 8000
     * gives 0.5. The comparisons are strict, so exactly startMs is still audible. In the head
     * case, audio up to and including endMs is silent. A range covering the whole file matches no
     * branch and leaves the volume unchanged.
     */
    final void updateVolume(int currentPosition) {
        if (startMs != 0 && endMs != durationMs) {
            if (currentPosition > startMs && currentPosition < endMs) {
                player.setVolume(0f, 0f);
            } else {
                player.setVolume((float) 0.5, (float) 0.5);
            }
        } else if (startMs != 0 && endMs == durationMs) {
            if (currentPosition > startMs) {
                player.setVolume(0f, 0f);
            } else {
                player.setVolume((float) 0.5, (float) 0.5);
            }
        } else if (startMs == 0 && endMs != durationMs) {
            if (currentPosition > endMs) {
                player.setVolume((float) 0.5, (float) 0.5);
            } else {
                player.setVolume(0f, 0f);
            }
        }
    }

    /**
     * Runs one command and reports progress against totalTimeMs, the expected length of the
     * output. On success it closes the progress dialog, opens MyCreation with CLEAR_TOP and
     * finishes this activity. On failure it only closes the dialog, leaving the user on this
     * screen.
     */
    final void runFfmpegCommand(String[] command, long totalTimeMs) {
        try {
            ffmpegRunner.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onSuccess(String message) {
                    progressDialog.dismiss();
                    Intent mainIntent = new Intent(RemovePart.this, MyCreation.class);
                    mainIntent = mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    finish();
                }

                @Override
                public void onProgress(String message) {

                    // Extracts the "time=" field of an FFmpeg progress line, such as 00:01:30.50.
                    // That splits into 0 h, 1 min and 30.5 s, giving 90.5 s or 90500 ms, which
                    // with totalTimeMs 181000 shows 50 %. Lines without the field return null and
                    // are ignored.
                    Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]*");
                    Scanner userInputScanner = new Scanner(message);
                    String progress = userInputScanner.findWithinHorizon(timePattern, 0);
                    if (progress != null) {
                        String[] splitTime = progress.split(":");
                        String result = null;
                        // Nothing is shown while durationMs is 0, which is the case when the
                        // metadata gave no duration.
                        if (durationMs != 0) {
                            float progressMs = (Integer.parseInt(splitTime[0]) * 3600 + Integer.parseInt(splitTime[1]) * 60 + Float.parseFloat(splitTime[2])) * 1000;
                            float percentage = (progressMs * 100) / totalTimeMs;

                            // The elapsed label is cut to whole seconds before formatting, so 90.5
                            // s is shown as 90000 ms, while the percentage above keeps the
                            // fraction.
                            long timeSeconds = (long) (Integer.parseInt(splitTime[0]) * 3600 + Integer.parseInt(splitTime[1]) * 60 + Float.parseFloat(splitTime[2]));
                            long timeMs = timeSeconds * 1000;
                            result = MusicEditorUtils.formatTimeWithHours(timeMs);
                            String progressString = Math.round(percentage) + " % (" + result + "/" + MusicEditorUtils.formatTimeWithHours(totalTimeMs) + ")";
                            progressDialog.setProgressText(progressString);
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    progressDialog.dismiss();

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }

    }


    /**
     * The player is nulled before the sheet is dismissed. That matters because dismissing fires
     * the sheet's OnDismissListener, which calls this method again only when the player is
     * non-null. With the player already null, that second call does nothing further.
     */
    public final void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;

        }
        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
        // Stops the ticks so none run against a released player. Cancelling an already cancelled
        // Timer has no effect.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * With no player, a new one is prepared synchronously from the file and started according to
     * the mode. With an existing player this toggles pause and resume. On any exception, for
     * example from setDataSource or prepare, the player is released, the play icon shows again and
     * the failure is reported.
     */
    public final void togglePlayback() {
        try {
            if (player == null) {
                if (player == null)
                    player = new MediaPlayer();

                // The pause icon is set before the file is opened, so the catch block below must
                // put the play icon back if setDataSource or prepare fails.
                playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
                player.setDataSource(audioItem.path);
                // prepare() is synchronous and blocks the UI thread until the file is ready to
                // play.
                player.prepare();
                player.setVolume((float) 0.5, (float) 0.5);
                player.setLooping(false);
                player.setOnCompletionListener(this);
                // In remove mode the bar max and the total label show the length left after the
                // cut, so the preview timeline matches the output.
                if (mode.equals(MusicEditorUtils.removeKey)) {
                    if (startMs != 0 && endMs != durationMs) {
                        // Example: in a 10000 ms file with range 3000..7000, the kept length is
                        // 3000 + (10000 - 7000) = 6000 ms.
                        long keptMs = startMs + (durationMs - endMs);
                        setSeekMax((int) keptMs);
                        totalTimeText.setText(MusicEditorUtils.formatTimeWithHours(keptMs));
                        startTimer();
                        player.start();
                        // Cleared so that the timer performs its single jump over the range during
                        // this pass.
                        this.seeking = false;
                    } else if (startMs != 0 && endMs == durationMs) {
                        // Tail removal keeps 0..startMs, so that is the whole timeline. The timer
                        // stops playback once the position passes startMs.
                        setSeekMax(startMs);
                        totalTimeText.setText(MusicEditorUtils.formatTimeWithHours(startMs));
                        startTimer();
                        player.start();
                    } else if (startMs == 0 && endMs != durationMs) {
                        // Head removal keeps endMs..durationMs. Playback begins at endMs, so for
                        // range 0..4000 in a 10000 ms file the bar max is 6000 and the player
                        // starts at 4000.
                        setSeekMax((int) (durationMs - endMs));
                        totalTimeText.setText(MusicEditorUtils.formatTimeWithHours(durationMs - endMs));
                        startTimer();
                        if (player != null) {
                            player.seekTo(endMs);
                        }
                        player.start();
                    }
                } else if (mode.equals(MusicEditorUtils.muteKey)) {
                    startPlayback();
                } else {
                    startPlayback();
                }
            } else {
                // With a player already present the button toggles. Pausing cancels the timer so
                // the bar freezes, and resuming needs a new timer because a cancelled one cannot
                // be reused.
                if (player.isPlaying()) {
                    player.pause();
                    playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
                    timer.cancel();
                } else {
                    player.start();
                    startTimer();
                    playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
                }

            }
        } catch (Exception e) {
            // Any failure while opening or starting discards the half-built player, so the next
            // tap starts again from a new MediaPlayer.
            if (player != null) {
                player.release();
                player = null;
            }
            playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
            Toast.makeText(this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The end of the file stops the preview, releases the player and closes the sheet.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        stopPlayback();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.music_activity_remove_part);
            // The placement id comes from a string resource. The listener reloads after each
            // dismissal, so a later save can show a new ad.
            interstitialAd = new InterstitialAd(this, getResources().getString(R.string.interstitial_fb4));
            InterstitialAdListener adListener = new InterstitialAdListener() {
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
            };
            interstitialAd.setAdListener(adListener);
            loadInterstitialAd();
            // The banner container becomes visible only after an ad has loaded. Load errors leave
            // it as the layout defines it.
            AdView adView = new AdView(this, getString(R.string.fb_banner6), AdSize.BANNER_HEIGHT_50);
            final LinearLayout banner_container2 = (LinearLayout) findViewById(R.id.banner_container2);
            banner_container2.addView(adView);
            adView.setAdListener(new AdListener() {

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    banner_container2.setVisibility(View.VISIBLE);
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
            });

            adView.loadAd();

            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // This title is replaced further down by the mode-specific title once the mode extra
            // has been read.
            toolbar.setTitle("Remove Part");
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            this.toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
            this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            rangeSeekbar = (CrystalRangeSeekbar) findViewById(R.id.rangeSeekbar1);
            minTimeText = (TextView) findViewById(R.id.textMin1);
            maxTimeText = (TextView) findViewById(R.id.textMax1);
            removeText = (TextView) findViewById(R.id.remove_text);
            seekbar = (SeekBar) this.findViewById(R.id.seekbar);
            previewPlayer = new MediaPlayer();
            playText = (TextView) findViewById(R.id.play);
            pathText = findViewById(R.id.path);
            titleText = findViewById(android.support.coreui.R.id.title);
            durationView = findViewById(R.id.duration);
            addSongButton = findViewById(R.id.addsong);
            songImage = findViewById(R.id.song);
            // The preview opens only when startMs or endMs is non-zero. Each tap inflates a new
            // sheet and rebinds totalTimeText, playButton and progressBar, which the timer,
            // togglePlayback and the seek listener use. Those fields therefore exist only after
            // the first tap.
            playText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (startMs != 0 || endMs != 0) {
                        bottomSheet = new BottomSheetDialog(RemovePart.this);
                        View view = getLayoutInflater().inflate(R.layout.music_dialog_mediaplayer, null);
                        bottomSheet.setContentView(view);
                        bottomSheet.show();
                        final TextView textView = view.findViewById(R.id.textView);
                        TextView nametext = view.findViewById(R.id.name);
                        totalTimeText = view.findViewById(R.id.total_time);
                        playButton = view.findViewById(R.id.button);
                        progressBar = view.findViewById(R.id.seekbar);
                        nametext.setText(audioItem.title);
                        // Closing the sheet by swipe or back also stops the preview. When
                        // stopPlayback itself dismisses the sheet, the player is already null and
                        // this does nothing.
                        bottomSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                if (player != null) {
                                    stopPlayback();
                                }
                            }
                        });
                        // Starts playback as soon as the sheet opens. If a player still exists
                        // from an earlier sheet, this call toggles that player instead of creating
                        // a new one.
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
                        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                textView.setVisibility(View.VISIBLE);
                                textView.setText(MusicEditorUtils.formatTimeWithHours(progress));
                                // Places the time label centred over the thumb. With width 500,
                                // thumb offset 20, label width 60, bar x 0 and progress at half:
                                // thumbX = round(0.5 * 460) = 230, x = 20 + 0 + 230 = 250, then
                                // 250 - 10 - 15 = 225.
                                double percent = progress / (double) seekBar.getMax();
                                int offset = seekBar.getThumbOffset() * 2;
                                int thumbX = (int) Math.round(percent * ((double) seekBar.getWidth() - offset));
                                int labelWidth = textView.getWidth();
                                float x = seekBar.getThumbOffset() + seekBar.getX() + thumbX;
                                x = x - Math.round(percent * seekBar.getThumbOffset());
                                x = x - Math.round(percent * labelWidth / 2);
                                textView.setX(x);
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                                textView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // Without a player the bar still moves and shows its label, but
                                // there is nothing to seek.
                                if (player == null) {
                                    return;
                                }
                                // Maps a bar value back to a position in the source file, the
                                // inverse of the timer's mapping.
                                if (mode.equals(MusicEditorUtils.removeKey)) {
                                    int progress = seekBar.getProgress();
                                    if (startMs != 0 && endMs != durationMs) {
                                        // Past startMs the user is in the kept tail. Bar 4000 with
                                        // range 3000..7000 seeks to 7000 + 1000 = 8000, and
                                        // seeking is set so the timer does not jump again. At or
                                        // below startMs the positions are equal and the flag is
                                        // cleared.
                                        if (progress > startMs) {
                                            player.seekTo(endMs + (progress - startMs));
                                            seeking = true;
                                        } else {
                                            seeking = false;
                                            player.seekTo(progress);
                                        }
                                    } else if (startMs != 0 && endMs == durationMs) {
                                        player.seekTo(progress);
                                    } else if (startMs == 0 && endMs != durationMs) {
                                        // Head removal: bar 0 corresponds to endMs in the file.
                                        player.seekTo(progress + endMs);
                                    }
                                } else if (mode.equals(MusicEditorUtils.muteKey)) {
                                    // The volume is applied at once so a seek into or out of the
                                    // muted range takes effect without waiting for the next tick.
                                    int progress = seekBar.getProgress();
                                    player.seekTo(progress);
                                    updateVolume(progress);
                                } else {
                                    int progress = seekBar.getProgress();
                                    player.seekTo(progress);
                                }
                            }
                        });
                    }
                }
            });
            rangeSeekbar.setOnRangeSeekbarChangeListener(new RangeChangeListener() {
                @Override
                public void onRangeChanged(Number minValue, Number maxValue) {
                    // The Number is converted through its text form, so parseInt succeeds only
                    // when that text is a whole number such as 3000.
                    startMs = Integer.parseInt(String.valueOf(minValue));
                    endMs = Integer.parseInt(String.valueOf(maxValue));
                    // startSeconds holds the range start in seconds, for example startMs 3000 gives
                    // 3.0. It is the cut point passed to the FFmpeg commands.
                    startSeconds = (float) startMs / 1000;
                    // endSeconds holds the range end in seconds: with endMs 7000 it
                    // becomes 7.0. The remove commands below use it as the point where the kept
                    // tail begins.
                    endSeconds = (float) endMs / 1000;
                    minTimeText.setText(MusicEditorUtils.formatTimeWithHours(startMs));
                    maxTimeText.setText(MusicEditorUtils.formatTimeWithHours(endMs));
                }
            });
            // Volume mode shows the gain as progress minus 20 dB in maxTimeText, the only time
            // label visible in that mode. Progress 22 shows 2db, matching the defaults set below.
            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    RemovePart.this.maxTimeText.setText(String.valueOf(progress - 20) + "db");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // A blank item keeps audioItem non-null when the intent has no item extra. In that
            // case all of the metadata, range and mode setup below is skipped.
            audioItem = new AudioItem();
            if (getIntent() != null && getIntent().getParcelableExtra(MusicEditorUtils.passModelValuesKey) != null) {
                audioItem = getIntent().getParcelableExtra(MusicEditorUtils.passModelValuesKey);
                fromFile = getIntent().getBooleanExtra("isFromFile", false);
                String path = audioItem.path;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                // Duration comes from file metadata in milliseconds; a missing key counts as 0.
                String durationValue = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
                long timeInMillisec = durationValue == null ? 0 : Long.parseLong(durationValue);
                try { retriever.release(); } catch (java.io.IOException e) { }
                durationMs = timeInMillisec;
                pathText.setText(audioItem.path);
                // Items not flagged as coming from a file carry their own title and duration text.
                // For the file case, both are read from the media and durationMs.
                if (!fromFile) {
                    titleText.setText(audioItem.title);
                    durationView.setText(audioItem.duration);
                    durationText = audioItem.duration;
                } else {
                    titleText.setText(MusicEditorUtils.getTitleFromMedia(audioItem.path, getApplicationContext()));
                    durationText = MusicEditorUtils.formatDuration(durationMs);
                    durationView.setText(durationText);
                }
                totalSec = (float) durationMs / 1000;
                try {
                    // The thumbs start at 30% and 70% of the length, so for a 10000 ms file the
                    // range starts at 3000..7000. A failure here is only printed, and the labels
                    // and fields below still get the same values.
                    rangeSeekbar.setMaxValue(durationMs);
                    rangeSeekbar.setMinStartValue((float) (durationMs * 0.3));
                    rangeSeekbar.setMaxStartValue((float) (durationMs * 0.7));
                    rangeSeekbar.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                minTimeText.setText(MusicEditorUtils.formatTimeWithHours((int) (durationMs * 0.3)));
                maxTimeText.setText(MusicEditorUtils.formatTimeWithHours((int) (durationMs * 0.7)));
                // The fields get the same starting range directly, so preview and save use
                // 30%..70% even if the user never moves a thumb.
                startMs = (int) (durationMs * 0.3);
                endMs = (int) (durationMs * 0.7);
                // Without a mode extra the mode stays as it was, and no mode-specific layout or
                // output directory is set up.
                if (getIntent().getStringExtra(MusicEditorUtils.removeOrMuteKey) != null) {
                    mode = getIntent().getStringExtra(MusicEditorUtils.removeOrMuteKey);
                    if (mode.equals(MusicEditorUtils.removeKey)) {
                        getSupportActionBar().setTitle("Remove Part");
                        minTimeText.setVisibility(View.VISIBLE);
                        removeText.setText(getResources().getString(R.string.remove_part));
                        seekbar.setVisibility(View.GONE);
                        rangeSeekbar.setVisibility(View.VISIBLE);
                        // mkdir creates only the last directory level, so it succeeds only if the
                        // parent directory already exists.
                        outputDir = new File(MusicEditorUtils.removePartDir);
                        if (!outputDir.exists()) {
                            outputDir.mkdir();
                        }
                        extension = ".mp3";
                        // The extension is picked by the end of the path, checked in the order
                        // mp3, aac, m4a, wav. It defaults to .mp3 when nothing matches.
                        if (audioItem.path.endsWith(".mp3") || audioItem.path.endsWith(".MP3")) {
                            extension = ".mp3";
                        } else if (audioItem.path.endsWith(".aac") || audioItem.path.endsWith(".AAC")) {
                            extension = ".aac";
                        } else if (audioItem.path.endsWith(".m4a") || audioItem.path.endsWith(".M4A")) {
                            extension = ".m4a";
                        } else if (audioItem.path.endsWith(".wav") || audioItem.path.endsWith(".WAV")) {
                            extension = ".wav";
                        }
                        // Both temp files sit in the app cache and carry the source's extension,
                        // for example remove1.mp3 and remove2.mp3. Leftovers from an earlier run
                        // are deleted first.
                        cachePath1 = getApplicationContext().getCacheDir() + File.separator + "remove" + "1" + extension;
                        cachePath2 = getApplicationContext().getCacheDir() + File.separator + "remove" + "2" + extension;
                        tempFile = new File(cachePath1);
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        tempFile = new File(cachePath2);
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                    } else if (mode.equals(MusicEditorUtils.muteKey)) {
                        // Mute mode uses the same range bar as remove mode but writes into its own
                        // output directory.
                        rangeSeekbar.setVisibility(View.VISIBLE);
                        seekbar.setVisibility(View.GONE);
                        getSupportActionBar().setTitle("Mute Part");
                        removeText.setText(getResources().getString(R.string.mute_part));

                        minTimeText.setVisibility(View.VISIBLE);
                        outputDir = new File(MusicEditorUtils.mutePartDir);
                        if (!outputDir.exists()) {
                            outputDir.mkdir();
                        }
                    } else {
                        // Volume booster hides the range bar and shows the gain bar, which starts
                        // at 22 so its label reads 2db under the progress minus 20 rule.
                        rangeSeekbar.setVisibility(View.GONE);
                        seekbar.setVisibility(View.VISIBLE);
                        minTimeText.setVisibility(View.GONE);
                        removeText.setText(getResources().getString(R.string.volume_booster));
                        getSupportActionBar().setTitle("Volume Booster");
                        seekbar.setProgress(22);
                        maxTimeText.setText(String.valueOf(2) + "db");
                        outputDir = new File(MusicEditorUtils.volumeBoosterDir);
                        if (!outputDir.exists()) {
                            outputDir.mkdir();
                        }
                    }
                }
            }
            // Opens the creations list with CLEAR_TOP but does not finish this activity.
            songImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mainIntent = new Intent(RemovePart.this, MyCreation.class);
                    mainIntent = mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                }
            });
            // Opens the audio picker, passing the key for the current mode under passValueKey. An
            // unrecognised mode is sent as the volume booster key.
            addSongButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RemovePart.this, SelectAudio.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (mode.equals(MusicEditorUtils.removeKey)) {
                        intent.putExtra(MusicEditorUtils.passValueKey, MusicEditorUtils.removePartKey);
                    } else if (mode.equals(MusicEditorUtils.muteKey)) {
                        intent.putExtra(MusicEditorUtils.passValueKey, MusicEditorUtils.mutePartKey);
                    } else {
                        intent.putExtra(MusicEditorUtils.passValueKey, MusicEditorUtils.volumeBoosterKey);
                    }
                    startActivity(intent);
                }
            });
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the sheet's player and timer so no timer tick runs against a destroyed
        // activity, and the unused previewPlayer.
        stopPlayback();
        previewPlayer.release();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_save opens the name dialog, but true is returned for every item.
        int id = item.getItemId();
        if (id == R.id.action_save) {
            View view = LayoutInflater.from(this).inflate(R.layout.music_custum_name_dialog, (ViewGroup) findViewById(android.R.id.content), false);
            TextView cancle = (TextView) view.findViewById(R.id.cancle);
            TextView done = (TextView) view.findViewById(R.id.ok);
            final EditText nameInput = (EditText) view.findViewById(android.support.coreui.R.id.title);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            // Pre-fills a name that is unique in the mode's output directory. Remove mode keeps
            // the source extension, and mute and booster always use .mp3.
            if (mode.equals(MusicEditorUtils.removeKey)) {
                nameInput.setText(MusicEditorUtils.getUniqueFileName(MusicEditorUtils.removePartDir, audioItem.path, extension));
            } else if (mode.equals(MusicEditorUtils.muteKey)) {
                nameInput.setText(MusicEditorUtils.getUniqueFileName(MusicEditorUtils.mutePartDir, audioItem.path, ".mp3"));
            } else {
                nameInput.setText(MusicEditorUtils.getUniqueFileName(MusicEditorUtils.volumeBoosterDir, audioItem.path, ".mp3"));
            }
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty name shows a toast and leaves the dialog open. Otherwise the dialog
                    // closes before any validation of the range.
                    if (nameInput.getText().toString().length() > 0) {
                        outputName = nameInput.getText().toString();
                        dialog.dismiss();
                        if (mode.equals(MusicEditorUtils.removeKey)) {
                            outputName = outputName + extension;
                            // The FFmpeg binary is loaded on every save, before the range checks
                            // below. Those checks can still reject the save after the dialog has
                            // closed.
                            initFfmpeg();
                            // An empty range has nothing to remove.
                            if (startMs == endMs) {
                                Toast.makeText(RemovePart.this, "Start Time is equal to End Time, Please Check And Correct.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // A range covering the whole file would leave nothing, so it is
                            // rejected.
                            if ((startMs == 0) && (endMs == durationMs)) {
                                Toast.makeText(RemovePart.this, "Please Choose Correct Start Time And End Time", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Tail cut: the kept audio is 0..startSeconds, so the expected output
                            // length is startMs.
                            if (startMs != 0 && endMs == durationMs) {
                                progressDialog = new ProgressDialogHelper(RemovePart.this);
                                progressDialog.show();

                                String[] command = NativeUtils.splitCommand_1(audioItem.path, String.valueOf(startSeconds), String.valueOf(MusicEditorUtils.createFreshFile(String.valueOf(outputDir), outputName)));
                                runFfmpegCommand(command, startMs);

                            } else if (startMs == 0 && endMs != durationMs) {
                                progressDialog = new ProgressDialogHelper(RemovePart.this);
                                progressDialog.show();

                                // Head cut: the kept audio starts at endSeconds, the range end, and
                                // lasts totalSec - endSeconds seconds. For a 10 s file with range 0..4000 that is
                                // 6.0, and the progress total is 10000 - 4000 = 6000 ms.
                                String[] command = NativeUtils.splitCommand_2(audioItem.path, String.valueOf(endSeconds), String.valueOf(totalSec - endSeconds), String.valueOf(MusicEditorUtils.createFreshFile(String.valueOf(outputDir), outputName)));
                                runFfmpegCommand(command, durationMs - endMs);

                            } else {
                                // Middle removal runs three commands in sequence: copy the head,
                                // copy the tail, then merge them. Each is started from the
                                // previous one's onSuccess, because execute throws
                                // FFmpegCommandAlreadyRunningException while another command is
                                // running.
                                progressDialog = new ProgressDialogHelper(RemovePart.this);
                                progressDialog.show();
                                // Middle part removed: copy the part before and after it, then merge both
                                final String[] command = NativeUtils.copyCommand(audioItem.path, "0", String.valueOf(startSeconds), cachePath1);
                                try {
                                    // initFfmpeg has just assigned ffmpegRunner, so the null check
                                    // normally passes.
                                    if (ffmpegRunner != null) {
                                        ffmpegRunner.execute(command, new ExecuteBinaryResponseHandler() {
                                            @Override
                                            public void onSuccess(String message) {

                                                // The tail copy starts at endSeconds, the range end in
                                                // seconds, and lasts the rest of the file,
                                                // totalSec - endSeconds seconds.
                                                final String[] command = NativeUtils.copyCommand(audioItem.path, String.valueOf(endSeconds), String.valueOf(totalSec - endSeconds), cachePath2);
                                                try {
                                                    ffmpegRunner.execute(command, new ExecuteBinaryResponseHandler() {
                                                        @Override
                                                        public void onSuccess(String message) {
                                                            // Progress for the merge is measured against the
                                                            // real lengths of the two parts, read after both
                                                            // exist. For the 10 s example that is 3000 + 3000 =
                                                            // 6000 ms.
                                                            long totalTimeMs = MusicEditorUtils.getDurationMillis(cachePath1) + MusicEditorUtils.getDurationMillis(cachePath2);
                                                            String[] mergeCommand = NativeUtils.removePartMergeCommand(cachePath1, cachePath2, String.valueOf(MusicEditorUtils.createFreshFile(String.valueOf(outputDir), outputName)));
                                                            try {
                                                                ffmpegRunner.execute(mergeCommand, new ExecuteBinaryResponseHandler() {

                                                                    @Override
                                                                    public void onSuccess(String message) {
                                                                        // After the merge both temp files are deleted, the
                                                                        // new file is announced to the media gallery, and
                                                                        // the flow ends in MyCreation.
                                                                        tempFile = new File(cachePath1);
                                                                        if (tempFile.exists()) {
                                                                            tempFile.delete();
                                                                        }
                                                                        tempFile = new File(cachePath2);
                                                                        if (tempFile.exists()) {
                                                                            tempFile.delete();
                                                                        }
                                                                        MusicEditorUtils.refreshGallery(String.valueOf(MusicEditorUtils.getFileInDir(String.valueOf(outputDir), outputName)), RemovePart.this);
                                                                        progressDialog.dismiss();
                                                                        Intent mainIntent = new Intent(RemovePart.this, MyCreation.class);
                                                                        mainIntent = mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                        startActivity(mainIntent);
                                                                        finish();
                                                                    }

                                                                    @Override
                                                                    public void onProgress(String message) {

                                                                        Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]*");
                                                                        Scanner userInputScanner = new Scanner(message);
                                                                        String progress = userInputScanner.findWithinHorizon(timePattern, 0);
                                                                        if (progress != null) {
                                                                            String[] splitTime = progress.split(":");
                                                                            String result = null;
                                                                            // Unlike the single-command path, this guard checks
                                                                            // the merge total, so progress appears whenever both
                                                                            // parts have a length.
                                                                            if (totalTimeMs != 0) {
                                                                                float progressMs = (Integer.parseInt(splitTime[0]) * 3600 + Integer.parseInt(splitTime[1]) * 60 + Float.parseFloat(splitTime[2])) * 1000;
                                                                                float percentage = (progressMs * 100) / totalTimeMs;

                                                                                long timeSeconds = (long) (Integer.parseInt(splitTime[0]) * 3600 + Integer.parseInt(splitTime[1]) * 60 + Float.parseFloat(splitTime[2]));
                                                                                long timeMs = timeSeconds * 1000;
                                                                                result = MusicEditorUtils.formatTimeWithHours(timeMs);
                                                                                String progressString = Math.round(percentage) + " % (" + result + "/" + MusicEditorUtils.formatTimeWithHours(totalTimeMs) + ")";
                                                                                progressDialog.setProgressText(progressString);
                                                                            }
                                                                        }

                                                                    }

                                                                    @Override
                                                                    public void onFailure(String string) {
                                                                        progressDialog.dismiss();
                                                                    }
                                                                });
                                                            } catch (FFmpegCommandAlreadyRunningException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        @Override
                                                        public void onProgress(String message) {
                                                        }

                                                        @Override
                                                        public void onFailure(String string) {
                                                            progressDialog.dismiss();
                                                            Toast.makeText(RemovePart.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                } catch (FFmpegCommandAlreadyRunningException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onProgress(String message) {
                                            }

                                            @Override
                                            public void onFailure(String string) {
                                                progressDialog.dismiss();
                                                Toast.makeText(RemovePart.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                } catch (FFmpegCommandAlreadyRunningException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (mode.equals(MusicEditorUtils.muteKey)) {
                            // The range is passed in whole seconds by integer division, so 3500 ms
                            // becomes 3 and 7999 ms becomes 7.
                            outputName = outputName + ".mp3";
                            initFfmpeg();
                            progressDialog = new ProgressDialogHelper(RemovePart.this);
                            progressDialog.show();
                            ffmpegRunner = FFmpegWrapper.getInstance(RemovePart.this);
                            String[] command = NativeUtils.muteCommand(audioItem.path, (startMs / 1000), (endMs / 1000), String.valueOf(MusicEditorUtils.createFreshFile(String.valueOf(outputDir), outputName)));
                            try {
                                ffmpegRunner.execute(command, new ExecuteBinaryResponseHandler() {
                                    @Override
                                    public void onSuccess(String message) {
                                        MusicEditorUtils.refreshGallery(String.valueOf(MusicEditorUtils.getFileInDir(String.valueOf(outputDir), outputName)), RemovePart.this);
                                        progressDialog.dismiss();
                                        Intent mainIntent = new Intent(RemovePart.this, MyCreation.class);
                                        mainIntent = mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(mainIntent);
                                        finish();
                                    }

                                    @Override
                                    public void onProgress(String message) {

                                        Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]*");
                                        Scanner userInputScanner = new Scanner(message);
                                        String progress = userInputScanner.findWithinHorizon(timePattern, 0);
                                        if (progress != null) {
                                            String[] splitTime = progress.split(":");
                                            String result = null;
                                            // Muting keeps the full length, so progress is
                                            // measured against durationMs.
                                            if (durationMs != 0) {
                                                float progressMs = (Integer.parseInt(splitTime[0]) * 3600 + Integer.parseInt(splitTime[1]) * 60 + Float.parseFloat(splitTime[2])) * 1000;
                                                float percentage = (progressMs * 100) / durationMs;

                                                long timeSeconds = (long) (Integer.parseInt(splitTime[0]) * 3600 + Integer.parseInt(splitTime[1]) * 60 + Float.parseFloat(splitTime[2]));
                                                long timeMs = timeSeconds * 1000;
                                                result = MusicEditorUtils.formatTimeWithHours(timeMs);
                                                String progressString = Math.round(percentage) + " % (" + result + "/" + MusicEditorUtils.formatTimeWithHours(durationMs) + ")";
                                                progressDialog.setProgressText(progressString);

                                            }
                                        }

                                    }

                                    @Override
                                    public void onFailure(String string) {
                                        progressDialog.dismiss();
                                        Toast.makeText(RemovePart.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (FFmpegCommandAlreadyRunningException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // The gain passed is the bar value minus 20, so the default 22 gives 2
                            // and a value of 10 gives -10.
                            outputName = outputName + ".mp3";
                            initFfmpeg();
                            progressDialog = new ProgressDialogHelper(RemovePart.this);
                            progressDialog.show();
                            ffmpegRunner = FFmpegWrapper.getInstance(RemovePart.this);
                            String[] command = NativeUtils.volumeBoosterCommand(audioItem.path, (seekbar.getProgress() - 20), String.valueOf(MusicEditorUtils.createFreshFile(String.valueOf(outputDir), outputName)));
                            try {
                                ffmpegRunner.execute(command, new ExecuteBinaryResponseHandler() {
                                    @Override
                                    public void onSuccess(String message) {
                                        MusicEditorUtils.refreshGallery(String.valueOf(MusicEditorUtils.getFileInDir(String.valueOf(outputDir), outputName)), RemovePart.this);
                                        progressDialog.dismiss();
                                        Intent mainIntent = new Intent(RemovePart.this, MyCreation.class);
                                        mainIntent = mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(mainIntent);
                                        finish();
                                    }

                                    @Override
                                    public void onProgress(String message) {
                                        Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]*");
                                        Scanner userInputScanner = new Scanner(message);
                                        String progress = userInputScanner.findWithinHorizon(timePattern, 0);
                                        if (progress != null) {
                                            String[] splitTime = progress.split(":");
                                            String result = null;
                                            // The boosted file has the same length as the source,
                                            // so durationMs is the progress total here too.
                                            if (durationMs != 0) {
                                                float progressMs = (Integer.parseInt(splitTime[0]) * 3600 + Integer.parseInt(splitTime[1]) * 60 + Float.parseFloat(splitTime[2])) * 1000;
                                                float percentage = (progressMs * 100) / durationMs;

                                                long timeSeconds = (long) (Integer.parseInt(splitTime[0]) * 3600 + Integer.parseInt(splitTime[1]) * 60 + Float.parseFloat(splitTime[2]));
                                                long timeMs = timeSeconds * 1000;
                                                result = MusicEditorUtils.formatTimeWithHours(timeMs);
                                                String progressString = Math.round(percentage) + " % (" + result + "/" + MusicEditorUtils.formatTimeWithHours(durationMs) + ")";
                                                progressDialog.setProgressText(progressString);
                                            }
                                        }

                                    }

                                    @Override
                                    public void onFailure(String string) {
                                        progressDialog.dismiss();
                                        Toast.makeText(RemovePart.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            } catch (FFmpegCommandAlreadyRunningException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Toast.makeText(RemovePart.this, "Please Enter Valid File Name.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Cancel only closes the dialog, and the name field is filled again the next time save
            // is chosen.
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The ad is shown on top of the name dialog, and only if a load has already finished.
            // Otherwise saving goes on without an ad.
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();

            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (previewPlayer != null && previewPlayer.isPlaying()) {
            previewPlayer.stop();
        }

    }

}
