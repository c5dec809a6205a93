/*
 * Hosts the app's two grids of audio tools, each behind a storage-permission check, plus ad
 * loading and a one-time rating prompt on back press. onCreate fills the first grid with basic
 * feature items and the second with advanced ones, and it sets up an interstitial ad and a banner
 * ad. A tap stores the tapped position in selectedIndex or secondSelectedIndex, then calls the
 * matching permission method. That method either opens the chosen tool screen, sometimes followed
 * by an interstitial, or requests storage permission under its own request code.
 * onRequestPermissionsResult hands results to EasyPermissions, which calls back into
 * onPermissionsGranted or onPermissionsDenied here.
 */
package com.bribevan.music.editor.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.best.ringtonemaker.mp3.editor.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.List;

import unnamed.AfterPermissionGranted;
import unnamed.EasyPermissions;
import unnamed.FeatureItem;
import unnamed.FunctionCardAdapter;
import unnamed.ItemClickListener;
import unnamed.MusicEditorUtils;
import unnamed.RatingDialog;
import unnamed.SettingsDialog;

public class MainActivity_audio extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    Toolbar toolbar;
    ArrayList<FeatureItem> items;
    RecyclerView recyclerView, secondRecyclerView;
    private InterstitialAd interstitialAd;
    FunctionCardAdapter adapter;
    /**
     * Read only by onPermissionsDenied; the permission checks and requests themselves pass
     * MusicEditorUtils.storagePermissions instead.
     */
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Empty until onCreate builds the store link from the package name; onBackPressed copies it
     * into the rating dialog builder.
     */
    String storeUrl = "";
    /**
     * Position last tapped in the first grid. The tap handler sets it before calling
     * methodRequiresStoragePermission, and that method reads the field rather than taking a
     * parameter, so the value survives a permission request.
     */
    public int selectedIndex = 0;
    public boolean fromFirstList = false;
    /**
     * Position last tapped in the second grid, read the same way by
     * methodRequiresStoragePermission_second.
     */
    public int secondSelectedIndex = 0;
    String feedbackQuestion = "How was your experience with us?";

    /**
     * Load the interstitial ad
     * Call this method to load new interstitial ad again.
     **/
    final void loadInterstitialAd() {
        // Stays null until onCreate runs, so the null check makes early calls a no-op; skipping an
        // already loaded ad avoids discarding one that is ready to show.
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }

    private void showInterstitialAd() {
        // When no ad has finished loading this does nothing, so navigation goes ahead without an
        // ad.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public final void onPermissionsGranted() {

    }

    @Override
    public final void onPermissionsDenied(@NonNull List<String> perms) {
        // Either check being true opens the settings dialog, where the user can grant storage
        // access by hand.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms) ||
                EasyPermissions.somePermissionDenied(this, permissions)) {
            new SettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Request code 189 is also the one passed to requestPermissions below, which ties a grant for
     * that request back to this method.
     */
    @AfterPermissionGranted(189)
    public void methodRequiresStoragePermission() {
        // With permission held it opens a screen at once; otherwise it only asks, and nothing
        // opens in this call.
        if (EasyPermissions.hasPermissions(this, MusicEditorUtils.storagePermissions)) {
            Intent intent;
            // Each first-grid position maps to one tool key passed to SelectAudio under
            // passValueKey, e.g. position 2 sends audioConverterKey.
            switch (selectedIndex) {
                case 0:
                    intent = new Intent(this,
                            SelectAudio.class);
                    intent.putExtra(MusicEditorUtils.passValueKey,
                            MusicEditorUtils.trimAudioKey);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // The interstitial is attempted only after starting cases 0 and 2 of this
                    // grid, and only if one is already loaded.
                    showInterstitialAd();
                    break;

                case 1:
                    intent = new Intent(this,
                            SelectAudio.class);
                    intent.putExtra(MusicEditorUtils.passValueKey,
                            "MERGE_AUDIO");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case 2:
                    intent = new Intent(this,
                            SelectAudio.class);
                    intent.putExtra(MusicEditorUtils.passValueKey,
                            MusicEditorUtils.audioConverterKey);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    showInterstitialAd();
                    break;
                case 3:
                    intent = new Intent(this,
                            SelectAudio.class);
                    intent.putExtra(MusicEditorUtils.passValueKey,
                            MusicEditorUtils.videoConverterKey);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case 4:
                    // Position 4 opens the saved-output screen directly, with no tool key.
                    Intent intent1 = new Intent(this, MyCreation.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                    break;
                // Positions outside 0 to 4 open nothing.
                default:
                    break;
            }
        } else {
            // The rationale text comes from the storage_permission string resource.
            EasyPermissions.requestPermissions(this,
                    getString(R.string.storage_permission), 189,
                    MusicEditorUtils.storagePermissions);
        }
    }

    /**
     * Same pattern as the first grid, under request code 199 so the two grids' results stay apart.
     */
    @AfterPermissionGranted(199)
    public void methodRequiresStoragePermission_second() {
        if (EasyPermissions.hasPermissions(this, MusicEditorUtils.storagePermissions)) {
            Intent intent;
            // Maps second-grid positions 0 to 8 to tool keys; cases 0, 4, 6 and 8 also attempt an
            // interstitial after starting.
            switch (secondSelectedIndex) {
                case 0:
                    intent = new Intent(this,
                            SelectAudio.class);
                    intent.putExtra(MusicEditorUtils.passValueKey,
                            MusicEditorUtils.mixAudioKey);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    showInterstitialAd();
                    break;

                case 1:
                    intent = new Intent(this,
                            SelectAudio.class);
                    intent.putExtra(MusicEditorUtils.passValueKey,
                            MusicEditorUtils.compressAudioKey);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case 2:
                    intent = new Intent(this,
                            SelectAudio.class);
                    intent.putExtra(MusicEditorUtils.passValueKey,
                            MusicEditorUtils.tagEditorKey);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case 3:
                    intent = new Intent(this,
                            SelectAudio.class);
                    intent.putExtra(MusicEditorUtils.passValueKey,
                            MusicEditorUtils.splitAudioKey);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case 4:
                    intent = new Intent(this,
                            SelectAudio.class);
                    intent.putExtra(MusicEditorUtils.passValueKey,
                            MusicEditorUtils.reverseAudioKey);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    showInterstitialAd();
                    break;
                case 5:
                    intent = new Intent(this,
                            SelectAudio.class);
                    intent.putExtra(MusicEditorUtils.passValueKey,
                            MusicEditorUtils.speedEditorKey);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case 6:
                    intent = new Intent(this,
                            SelectAudio.class);
                    intent.putExtra(MusicEditorUtils.passValueKey,
                            MusicEditorUtils.removePartKey);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    showInterstitialAd();
                    break;
                case 7:
                    intent = new Intent(this,
                            SelectAudio.class);
                    intent.putExtra(MusicEditorUtils.passValueKey,
                            MusicEditorUtils.mutePartKey);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case 8:
                    intent = new Intent(this,
                            SelectAudio.class);
                    intent.putExtra(MusicEditorUtils.passValueKey,
                            MusicEditorUtils.volumeBoosterKey);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    showInterstitialAd();
                    break;
                // Positions above 8 open nothing.
                default:
                    break;
            }
        } else {
            // Uses code 199, matching this method's annotation.
            EasyPermissions.requestPermissions(this,
                    getString(R.string.storage_permission), 199,
                    MusicEditorUtils.storagePermissions);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press shows the rating dialog instead of leaving
        if (!getApplicationContext().getSharedPreferences("userPref", Context.MODE_PRIVATE).getBoolean("IS_RATEUS", false)) {
            // The flag is set and committed before the dialog is even built, so this branch runs
            // at most once; every later back press skips it and leaves normally.
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("userPref", Context.MODE_PRIVATE).edit();
            editor.putBoolean("IS_RATEUS", true);
            editor.commit();
            // A separate preferences file holds the shownever flag, which records that feedback
            // was sent.
            final SharedPreferences sharedPrefShownever = getApplicationContext()
                    .getSharedPreferences("com.best.ringtonemaker.mp3.editor", Context.MODE_PRIVATE);
            RatingDialog.Builder builder = new RatingDialog.Builder(MainActivity_audio.this);
            builder.session = 1;
            builder.title = feedbackQuestion;

            builder.threshold = 4.00f;
            builder.icon = getResources().getDrawable(R.mipmap.ic_launcher);
            builder.titleTextColor = R.color.colorPrimaryDark;
            builder.negativeText = "Never";
            builder.positiveTextColor = R.color.colorPrimary;
            builder.negativeTextColor = R.color.colorPrimary;
            builder.formTitle = "Submit Feedback";
            builder.formHint = "Tell us where we can improve";
            builder.submitText = "Submit";
            builder.cancelText = "Cancel";
            builder.ratingBarColor = R.color.ratingBarColor;
            builder.ratingBarBackgroundColor = R.color.ratingBarBackgroundColor;
            // Filled in by onCreate, which runs before any back press can reach here.
            builder.storeUrl = storeUrl;
            builder.feedbackListener = new RatingDialog.Builder.FeedbackListener() {

                @Override
                public final void onFeedbackSubmitted(String feedback) {
                    String model = android.os.Build.MODEL;
                    String manufacturer = android.os.Build.MANUFACTURER;
                    try {
                        // The mailto intent carries the feedback text plus device manufacturer,
                        // model, Android release and a fixed app version of 1.0 in the body.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("mailto:" + "feedback@app.example"));
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Your Suggestion - " + getString(R.string.app_name) + "(" + getPackageName() + ")");
                        intent.putExtra(Intent.EXTRA_TEXT, feedback + "\n\nDevice Manufacturer : " + manufacturer + "\nDevice Model : " + model
                                + "\nAndroid Version : " + android.os.Build.VERSION.RELEASE + "\nApp Version : " + "1.0");

                        // If no app can handle the mailto intent, nothing was sent, so the
                        // shownever flag below is not set.
                        startActivityForResult(intent, 9);
                    } catch (Exception e) {
                        return;
                    }
                    // Reached only when the mail intent started without throwing; after this
                    // commit, later prompts show the Already Submitted toast.
                    SharedPreferences.Editor edt = sharedPrefShownever.edit();
                    edt.putBoolean("shownever", true);
                    edt.commit();
                }
            };

            RatingDialog dialog = new RatingDialog(builder.context, builder);
            // If feedback was already sent, the dialog is built but a toast is shown in its place.
            Boolean isShown = sharedPrefShownever.getBoolean("shownever", false);
            if (isShown) {
                Toast.makeText(MainActivity_audio.this, "Already Submitted", Toast.LENGTH_SHORT).show();
            } else {
                dialog.show();
            }
            // Returning without calling super consumes this back press, so the activity stays
            // open.
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The ad unit id comes from the interstitial_fb2 string; the listener is set before the
        // first load so the dismissal callback is in place.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.interstitial_fb2));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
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

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            // Reloading after each dismissal means a later tool launch can show a fresh ad.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                loadInterstitialAd();
            }

        });
        loadInterstitialAd();
        AdView adView = new AdView(this, getString(R.string.fb_banner2), AdSize.BANNER_HEIGHT_50);
        // The banner goes into the banner_container2 layout view, which the cast requires to be a
        // LinearLayout.
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container2);
        adContainer.addView(adView);
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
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
        };
        adView.setAdListener(adListener);
        adView.loadAd();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Built from this package's name, so the rating dialog links to this app's own store page.
        storeUrl = "https://play.google.com/store/apps/details?id="
                + getPackageName();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        items = new ArrayList<>();
        // The list created on the line above is replaced at once by the items from
        // MusicEditorUtils.
        items = MusicEditorUtils.getBasicFeatureItems(this);
        adapter = new FunctionCardAdapter(this, items,
                new ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // fromFirstList records which grid was tapped; the actual routing depends
                        // only on which permission method is called.
                        selectedIndex = position;
                        fromFirstList = true;
                        methodRequiresStoragePermission();
                    }

                    @Override
                    public void onPlayClick(int position, boolean isPlay) {

                    }

                    @Override
                    public void onItemDropped(int position) {

                    }

                    @Override
                    public void onItemRemoved(int count, boolean isPlaying) {

                    }
                });
        // The basic-feature grid shows two columns.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        // for second recycler view
        secondRecyclerView = (RecyclerView) findViewById(R.id.recycler_view1);
        // items and adapter are reused for the second grid, so after onCreate both fields refer to
        // the advanced list.
        items = new ArrayList<>();
        items = MusicEditorUtils.getAdvancedFeatureItems(this);
        adapter = new FunctionCardAdapter(this, items,
                new ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The position is saved first because the permission method may run again
                        // after a grant and reads it from the field.
                        secondSelectedIndex = position;
                        fromFirstList = false;
                        methodRequiresStoragePermission_second();
                    }

                    @Override
                    public void onPlayClick(int position, boolean isPlay) {

                    }

                    @Override
                    public void onItemDropped(int position) {

                    }

                    @Override
                    public void onItemRemoved(int count, boolean isPlaying) {

                    }
                });
        // The advanced-feature grid shows three columns.
        RecyclerView.LayoutManager mLayoutManager1 = new GridLayoutManager(this, 3);
        secondRecyclerView.setLayoutManager(mLayoutManager1);
        secondRecyclerView.setItemAnimator(new DefaultItemAnimator());
        if (adapter != null) {
            secondRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing this activity as receiver lets EasyPermissions route results to the callbacks
        // above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
