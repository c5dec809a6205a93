package com.bribevan.music.editor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.best.ringtonemaker.mp3.editor.R;

import java.util.ArrayList;

import unnamed.CreationItem;
import unnamed.ItemClickListener;
import unnamed.MusicEditorUtils;
import unnamed.MusicListAdapter;

/**
 * Lists the app's output folders with the number of files in each; a tapped folder opens
 * Music_FolderWiseFile. The editors open this screen with CLEAR_TOP, which recreates it, so the
 * counts are read again after every save.
 */
public class MyCreation extends AppCompatActivity {
    /**
     * onActivityResult changes these entries in place, so this list must be the same one the
     * adapter holds.
     */
    ArrayList<CreationItem> items;
    MusicListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity_my_creation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("My Creation");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // getEditorItems counts the files of each folder, so the folders must exist first.
        MusicEditorUtils.createAppDirectories();
        items = MusicEditorUtils.getEditorItems();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MusicListAdapter(this, items, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Pos comes back with the result, so the count of this entry can be lowered.
                Intent intent = new Intent(MyCreation.this, Music_FolderWiseFile.class);
                // The position indexes the same list the adapter shows, so it matches the tapped
                // row.
                intent.putExtra("FILE_PATH_NAME", items.get(position).path);
                intent.putExtra("Title", items.get(position).type);
                intent.putExtra("Pos", position);
                // onActivityResult handles only results that come back with this request code.
                startActivityForResult(intent, MusicEditorUtils.editRequestCode);
            }

            @Override
            public void onPlayClick(int position, boolean isContentUri) {

            }

            @Override
            public void onItemDropped(int position) {

            }

            @Override
            public void onItemRemoved(int count, boolean isPlaying) {

            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Music_FolderWiseFile sets RESULT_FILES_DELETED only when it deleted files; its count is taken
     * off the entry at Pos.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MusicEditorUtils.editRequestCode && resultCode == MusicEditorUtils.RESULT_FILES_DELETED && data != null) {
            // A missing Pos falls back to 0, the first folder.
            CreationItem item = items.get(data.getIntExtra("Pos", 0));
            // The count is lowered in memory only, not read again from disk. For example, 3 files
            // with "Delete Total" 3 gives 0.
            item.setCount(item.fileCount - data.getIntExtra("Delete Total", 0));
            adapter.notifyDataSetChanged();
        }
    }
}
