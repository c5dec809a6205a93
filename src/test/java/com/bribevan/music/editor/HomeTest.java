/*
 * Tests the home activity under Robolectric: its two card grids, the storage permission check that
 * gates each card, and the rating dialog shown on back. setUp builds a fresh MainActivity_audio
 * for each test. grid forces a layout so the RecyclerViews create their children. nextStarted
 * drains the application's queue of started activities, skipping permission prompts, to find the
 * screen a click opened. views and button walk a dialog's view tree, so dialogs built in code can
 * be read without ids.
 */
package com.bribevan.music.editor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.best.ringtonemaker.mp3.editor.R;
import com.bribevan.music.editor.activity.MainActivity_audio;
import com.bribevan.music.editor.activity.SelectAudio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.MusicEditorUtils;
import unnamed.RatingDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 2: the home screen, its permission flow and the rating dialog on back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Both storage permissions are granted or denied together, so each test decides whether a card
     * click opens its screen or asks first.
     */
    static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    MainActivity_audio activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity_audio.class).setup().get();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lays the grid out and returns its cards. */
    RecyclerView grid(int id) {
        RecyclerView grid = activity.findViewById(id);
        // A RecyclerView creates children only once measured and laid out; 1080 by 4000 leaves
        // room for every card the tests expect as a child, e.g. all 9 in the second grid.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        return grid;
    }

    String cardTitle(RecyclerView grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString();
    }

    /** The next screen started, past the system's permission prompt. */
    Intent nextStarted() {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /** Every view of the type under root, in order. */
    static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        // Depth-first: a root is added before its children, so get(0) gives the first match in
        // layout order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    static Button button(Dialog dialog, String text) {
        // The decor view holds the whole dialog, including buttons added by the dialog itself; the
        // first button with exactly this text wins.
        for (Button b : views(dialog.getWindow().getDecorView(), Button.class, new ArrayList<Button>())) {
            if (b.getText().toString().equals(text)) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void homeShowsCardsAndOpensTheModeWithPermission() throws Exception {
        // With both granted, card clicks open their screens directly.
        shadowOf(app()).grantPermissions(PERMS);
        assertEquals(activity.getString(R.string.app_name), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        RecyclerView first = grid(R.id.recycler_view);
        RecyclerView second = grid(R.id.recycler_view1);
        assertEquals(4, first.getChildCount());
        assertEquals(9, second.getChildCount());
        assertEquals(activity.getString(R.string.trimAudio), cardTitle(first, 0));
        assertEquals(activity.getString(R.string.videoToAudio), cardTitle(first, 3));
        assertEquals(activity.getString(R.string.volumeBooster), cardTitle(second, 8));
        CardView card = first.getChildAt(0).findViewById(R.id.card);
        assertEquals(activity.getResources().getColor(R.color.trimAudio), card.getCardBackgroundColor().getDefaultColor());
        final ImageView icon = first.getChildAt(0).findViewById(R.id.image);
        // The icon is set later than the layout, so the looper is polled until the first card has
        // a drawable.
        Media.waitFor(() -> icon.getDrawable() != null);

        // The second card of the first grid opens SelectAudio with MERGE_AUDIO.
        first.getChildAt(1).performClick();
        Intent intent = nextStarted();
        assertEquals(SelectAudio.class.getName(), intent.getComponent().getClassName());
        assertEquals("MERGE_AUDIO", intent.getStringExtra(MusicEditorUtils.passValueKey));
        // SelectAudio opens with the intent the card built.
        SelectAudio select = Robolectric.buildActivity(SelectAudio.class, intent).setup().get();
        // SelectAudio built from that same intent must show its list.
        assertEquals(View.VISIBLE, select.findViewById(R.id.recycler_view).getVisibility());

        grid(R.id.recycler_view1).getChildAt(8).performClick();
        // The ninth card of the second grid passes volumeBoosterKey.
        assertEquals(MusicEditorUtils.volumeBoosterKey, nextStarted().getStringExtra(MusicEditorUtils.passValueKey));
    }

    @Test
    public void withoutPermissionAsksAndOpensOnceGranted() {
        shadowOf(app()).denyPermissions(PERMS);
        grid(R.id.recycler_view1).getChildAt(3).performClick();
        // Denied: the click starts no screen but requests the permissions, with the second grid's
        // own request code.
        assertNull(nextStarted());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(199, request.requestCode);

        shadowOf(app()).grantPermissions(request.requestedPermissions);
        // Delivering a granted result as the system would makes the activity open the card that
        // asked, the fourth card of the second grid, with splitAudioKey.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(MusicEditorUtils.splitAudioKey, nextStarted().getStringExtra(MusicEditorUtils.passValueKey));
        // After a grant no explaining dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The first grid asks with its own code, and its grant opens the first grid's choice.
        shadowOf(app()).denyPermissions(PERMS);
        grid(R.id.recycler_view).getChildAt(0).performClick();
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(189, request.requestCode);
        shadowOf(app()).grantPermissions(PERMS);
        // The first grid's own request code must lead to its own choice, trimAudioKey, after the
        // grant.
        activity.onRequestPermissionsResult(189, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(MusicEditorUtils.trimAudioKey, nextStarted().getStringExtra(MusicEditorUtils.passValueKey));
    }

    @Test
    public void refusedPermissionOffersTheSettingsPage() {
        shadowOf(app()).denyPermissions(PERMS);
        grid(R.id.recycler_view).getChildAt(2).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A denied result shows a dialog and opens nothing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(nextStarted());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posts, which opens the app's details page in
        // system settings.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.getData());
    }

    @Test
    public void firstBackShowsRatingHighRatingOpensStoreSecondBackLeaves() {
        // The first back shows the rating dialog instead of finishing.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatingDialog && dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The title is the first TextView in the dialog's tree.
        TextView title = views(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>()).get(0);
        assertEquals("How was your experience with us?", title.getText().toString());
        assertTrue(button(dialog, "Never").isShown());

        // A rating of 4 opens the app's store page by package name and closes the dialog.
        views(dialog.getWindow().getDecorView(), RatingBar.class, new ArrayList<RatingBar>()).get(0).setRating(4);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), store.getDataString());
        assertFalse(dialog.isShowing());

        activity.onBackPressed();
        // The second back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lowRatingAsksFeedbackWhichGoesToMail() {
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        views(root, RatingBar.class, new ArrayList<RatingBar>()).get(0).setRating(3);
        // A rating of 3 opens nothing and shows a feedback field instead.
        assertNull(nextStarted());
        EditText feedback = views(root, EditText.class, new ArrayList<EditText>()).get(0);
        assertTrue(feedback.isShown());

        button(dialog, "Submit").performClick();
        // Submit with an empty field does nothing and leaves the dialog open.
        assertNull(nextStarted());
        assertTrue(dialog.isShowing());

        feedback.setText("Needs a fade-in");
        button(dialog, "Submit").performClick();
        // Idling runs the posted work, so the mail intent carrying the typed text is started and
        // the dialog closes.
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = nextStarted();
        assertEquals(Uri.parse("mailto:feedback@app.example"), mail.getData());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Needs a fade-in"));
        assertFalse(dialog.isShowing());
    }
}
