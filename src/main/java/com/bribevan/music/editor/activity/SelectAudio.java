/*
 * Runs an audio picker screen with a Gallery tab, a FileManager tab and, below them, a reorderable
 * list of picked items. Callers pass items to addAudio, which adds them to selectedAudios (the
 * same list DragSelectAdapter displays) and updates the "Next[n]" button. The mode string read in
 * onCreate decides whether the picked list is shown. When Next is pressed, it also decides whether
 * the selection is returned to the caller or passed to MixAudio or MergeAudio.
 * SelectionCountListener uses the activity's next views to keep the count label in step when items
 * are removed.
 */
package com.bribevan.music.editor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.best.ringtonemaker.mp3.editor.R;
import com.bribevan.music.editor.fragment.FileManagerFragment;
import com.bribevan.music.editor.fragment.GalleryFragment;

import java.util.ArrayList;

import unnamed.AudioItem;
import unnamed.DragSelectAdapter;
import unnamed.MusicEditorUtils;
import unnamed.SwipeMoveCallback;
import unnamed.TitledFragmentPagerAdapter;

public class SelectAudio extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the tool that opened the picker; onCreate replaces it with the passValueKey extra, and
     * it is then compared against the MusicEditorUtils keys.
     */
    public String mode = "";
    TextView nextText;
    /**
     * onCreate passes this same list object to DragSelectAdapter, so items added here appear in
     * the list after notifyDataSetChanged.
     */
    ArrayList<AudioItem> selectedAudios;
    DragSelectAdapter adapter;
    LinearLayout nextLayout;
    RecyclerView recyclerView;
    Toolbar toolbar;
    TextView toolbarText;
    LinearLayout upLayout;
    ImageView upImage;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * When true, Next sends the selection back to the caller instead of opening an editor;
     * onCreate sets it from the appendSongKey extra.
     */
    boolean returnResult = false;

    /**
     * Adds an item to the selection with its playing flag cleared, then refreshes the label from
     * the adapter's item count. In mix mode a third item is refused with a toast: with two already
     * picked, the size stays 2 and the label stays "Next[2]".
     */
    public final void addAudio(AudioItem model) {
        model.isPlaying = false;
        if (selectedAudios != null) {
            // Outside mix mode there is no limit; in mix mode an item is accepted only while fewer
            // than two are held.
            if (!mode.equals(MusicEditorUtils.mixAudioKey) || selectedAudios.size() < 2) {
                selectedAudios.add(model);
            } else {
                Toast.makeText(this, "You Cannot Select More Than Two Audio..!!", Toast.LENGTH_SHORT).show();
            }
            if (selectedAudios.size() > 0) {
                if (nextLayout.getVisibility() == View.GONE)
                    nextLayout.setVisibility(View.VISIBLE);
                nextText.setText(String.valueOf("Next[" + adapter.getItemCount() + "]"));
            }
        } else {
            // Reached only before onCreate has created the list.
            nextLayout.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the Next button is handled, and only merge and mix modes act on it; every other
        // mode does nothing here.
        if (v == nextLayout) {
            if (mode.equals("MERGE_AUDIO") || mode.equals(MusicEditorUtils.mixAudioKey)) {
                // The result path skips the two-item minimum, so the caller gets whatever was
                // picked, with mediaRequestCode as the result code.
                if (returnResult) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra(MusicEditorUtils.passModelValuesKey, selectedAudios);
                    setResult(MusicEditorUtils.mediaRequestCode, intent);
                    finish();
                } else if (selectedAudios.size() < 2) {
                    Toast.makeText(this, "Please Add Minimum Two Audio Files.", Toast.LENGTH_SHORT).show();
                } else if (mode.equals(MusicEditorUtils.mixAudioKey)) {
                    Intent intent = new Intent(this, MixAudio.class);
                    intent.putParcelableArrayListExtra(MusicEditorUtils.passModelValuesKey, selectedAudios);
                    // Used with finish, this keeps the picker off the back stack and clears any
                    // activities above an existing MixAudio instance.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, MergeAudio.class);
                    intent.putParcelableArrayListExtra(MusicEditorUtils.passModelValuesKey, selectedAudios);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity_select_audio);
        // The mode must be read first because the toolbar title and list visibility below depend
        // on it.
        mode = getIntent().getStringExtra(MusicEditorUtils.passValueKey);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                onBackPressed();
            }
        });
        selectedAudios = new ArrayList();
        nextLayout = (LinearLayout) findViewById(R.id.next_layout);
        upLayout = (LinearLayout) findViewById(android.support.design.R.id.up);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        nextText = (TextView) findViewById(R.id.next);
        toolbarText = (TextView) findViewById(R.id.toolbarText);
        if (mode.equals(MusicEditorUtils.videoConverterKey)) {
            toolbarText.setText("Select Audio");
        }
        // These single-file tools hide the picked list and its expand handle; every other mode,
        // such as merge or mix, shows the list.
        if (mode.equals(MusicEditorUtils.trimAudioKey) || mode.equals(MusicEditorUtils.audioConverterKey) || mode.equals(MusicEditorUtils.videoConverterKey) || mode.equals(MusicEditorUtils.compressAudioKey) || mode.equals(MusicEditorUtils.splitAudioKey) || mode.equals(MusicEditorUtils.reverseAudioKey) || mode.equals(MusicEditorUtils.speedEditorKey) || mode.equals(MusicEditorUtils.tagEditorKey) || mode.equals(MusicEditorUtils.removePartKey) || mode.equals(MusicEditorUtils.mutePartKey) || mode.equals(MusicEditorUtils.volumeBoosterKey)) {
            recyclerView.setVisibility(View.GONE);
            upLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        TitledFragmentPagerAdapter viewPagerAdapter = new TitledFragmentPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(new GalleryFragment(), "Gallery");
        viewPagerAdapter.addFragment(new FileManagerFragment(), "FileManager");
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The listener receives removal callbacks so the Next label can track the count after rows
        // are deleted.
        adapter = new DragSelectAdapter(this, selectedAudios, new SelectionCountListener(this), false);
        // Rows can be moved or swiped through SwipeMoveCallback; the adapter also keeps a
        // reference to this helper.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new SwipeMoveCallback(adapter));
        adapter.itemTouchHelper = touchHelper;
        recyclerView.setAdapter(adapter);
        touchHelper.attachToRecyclerView(recyclerView);
        nextLayout.setOnClickListener(this);
        returnResult = getIntent().getBooleanExtra(MusicEditorUtils.appendSongKey, false);
        upImage = (ImageView) findViewById(R.id.up_img);
        // The toggle below captures and mutates this same LayoutParams object, so the list starts
        // at the collapsed recyclerview_height2 and later clicks switch between the two heights.
        final ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.recyclerview_height2);
        recyclerView.smoothScrollToPosition(0);
        recyclerView.setLayoutParams(params);
        // Toggles the selected list between its expanded and collapsed height.
        upLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // If the list is not at the expanded height (for example, at the initial
                // recyclerview_height2), it expands and the arrow rotates 180 degrees; otherwise
                // it collapses back and the arrow resets to 0.
                if (params.height != getResources().getDimensionPixelSize(R.dimen.recyclerview_height)) {
                    params.height = getResources().getDimensionPixelSize(R.dimen.recyclerview_height);
                    recyclerView.setLayoutParams(params);
                    upImage.setRotation(180.0f);
                    recyclerView.smoothScrollToPosition(0);
                    return;
                }
                params.height = getResources().getDimensionPixelSize(R.dimen.recyclerview_height2);
                recyclerView.smoothScrollToPosition(0);
                recyclerView.setLayoutParams(params);
                upImage.setRotation(0.0f);
            }
        });
    }
}
