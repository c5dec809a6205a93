/*
 * Lets the user browse device storage for audio files, or for .mp4 files in the video-converter
 * mode, and hands the chosen file to an editing screen or to the host activity. Browsing starts at
 * a top level that lists the primary storage root and, when one is found, a removable card path;
 * the adapter's pathStack holds the navigation history, and the back button pops it and reloads
 * either that top level or a directory. The mode string on the hosting SelectAudio activity
 * decides both which files are listed and where a click leads. Every load rebuilds the shared
 * items list that click handlers index into, so onActivityCreated must bind the views and build
 * the adapter before anything is loaded.
 */
package com.bribevan.music.editor.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.best.ringtonemaker.mp3.editor.R;
import com.bribevan.music.editor.activity.AudioConverter;
import com.bribevan.music.editor.activity.CompressAudio;
import com.bribevan.music.editor.activity.RemovePart;
import com.bribevan.music.editor.activity.ReverseAudio;
import com.bribevan.music.editor.activity.SelectAudio;
import com.bribevan.music.editor.activity.SpeedEditor;
import com.bribevan.music.editor.activity.SplitAudio;
import com.bribevan.music.editor.activity.TagEditor;
import com.bribevan.music.editor.activity.Trim;

import java.io.File;
import java.util.ArrayList;

import unnamed.AudioItem;
import unnamed.FolderAdapter;
import unnamed.ItemClickListener;
import unnamed.MusicEditorUtils;

/**
 * Serves as a MediaPlayer completion listener: a finished player is released and the field is
 * pointed at a fresh instance, so it never holds a released player.
 */
public class FileManagerFragment extends Fragment implements MediaPlayer.OnCompletionListener {
    /**
     * Read once when the class loads; the first top-level entry uses this path as both its path
     * and its display name.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().getPath();
    public static ArrayList<String> selectedPaths;
    View rootView;
    FolderAdapter adapter;
    RecyclerView recyclerView;
    LinearLayout backLayout;
    ImageView backButton;
    /**
     * Scratch holder reused while lists are built; after a load it simply refers to the last item
     * created.
     */
    AudioItem currentItem;
    /**
     * The list the adapter currently shows; click positions index into it, so it should only be
     * replaced together with a call to refreshList.
     */
    ArrayList<AudioItem> items;
    public TextView pathView;
    ProgressBar progressBar;
    /**
     * Created at the end of onActivityCreated, replaced in onCompletion and released in onDestroy.
     */
    public MediaPlayer mediaPlayer;


    /**
     * Takes the first non-empty segment of the primary storage path (for "/storage/emulated/0"
     * that is "/storage") and scans that directory's children. It returns the first child, other
     * than the primary path itself, whose path contains "sdcard" in any case or, on API 21 and
     * later, that the platform reports as removable. It returns null when no child matches, the
     * directory is missing, or it cannot be listed.
     */
    private static String findSdCardPath() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String segments[] = path.split("/");
        // Falls back to the filesystem root when the storage path has no non-empty segment.
        String internal = "/";
        for (String segment : segments) {
            if (segment.trim().length() > 0) {
                internal = "/" + segment;
                break;
            }
        }
        final File file = new File(internal);
        if (file.exists()) {
            File[] contents = file.listFiles();
            if (contents != null) {
                for (File f : contents) {
                    String newpath = f.getAbsolutePath();
                    // Skips the primary storage path so it is not offered a second time as the
                    // card.
                    if (!newpath.equals(path)) {
                        if (newpath.toLowerCase().contains("sdcard")) {
                            return newpath;
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                try {
                                    // This overload throws IllegalArgumentException for a path
                                    // that is not a storage device, and that exception is a
                                    // RuntimeException; it is swallowed so the scan moves on to
                                    // the next child.
                                    if (Environment.isExternalStorageRemovable(f))
                                        return newpath;
                                } catch (RuntimeException e) {
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Used by the merge and mix modes: it fills in the item's duration text and media title before
     * passing it to the host's addAudio, and the cast requires the host to be a SelectAudio.
     */
    public final void openItem(int i) {
        items.get(i).duration = MusicEditorUtils.getDurationText(getActivity(), items.get(i).path);
        items.get(i).title = MusicEditorUtils.getTitleFromMedia(items.get(i).path, getActivity());
        ((SelectAudio) getActivity()).addAudio(items.get(i));
    }


    /**
     * Builds the top level: the primary root always comes first and the card path second when one
     * is found, both with a timestamp of 0. The back row is hidden because nothing lies above this
     * level. Unlike loadDirectory, it runs directly on the calling thread.
     */
    @SuppressLint("StaticFieldLeak")
    public final void loadStorageRoots() {
        items = new ArrayList<>();
        currentItem = new AudioItem(this.rootPath, this.rootPath, 0L);
        items.add(currentItem);
        String sdcard = findSdCardPath();
        if (sdcard != null) {
            currentItem = new AudioItem(sdcard, sdcard, 0L);
            items.add(currentItem);
        }
        backLayout.setVisibility(View.GONE);
        refreshList();
    }

    /**
     * Posts all of its work to the UI thread, so listing files and measuring their sizes happen on
     * the main thread. The "root" check only affects the back row; the back handler never passes
     * "root" here and calls loadStorageRoots instead.
     */
    public final void loadDirectory(final String path) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (path.equals("root")) {
                    backLayout.setVisibility(View.GONE);
                } else {
                    backLayout.setVisibility(View.VISIBLE);
                }
                // Builds a fresh list rather than clearing the old one, so the list the adapter
                // holds is not changed under it before refreshList runs.
                items = new ArrayList<>();
                File file = new File(path);
                File[] listFiles = file.listFiles();
                // listFiles returns null for a path that is not a directory or cannot be read; the
                // list then stays empty, and refreshList still shows it as an empty screen.
                if (listFiles != null) {
                    for (int i = 0; i < listFiles.length; i++) {
                        // Directories are listed in every mode so the user can keep navigating.
                        if (listFiles[i].isDirectory()) {
                            currentItem = new AudioItem(listFiles[i].getPath(), listFiles[i].getName(), listFiles[i].lastModified());
                            items.add(currentItem);
                        }
                        if (listFiles[i].isFile()) {
                            // In video-converter mode only names ending in ".mp4" are kept, with
                            // the flag false; every other mode keeps ".mp3", ".m4a" and ".aac",
                            // with the flag true. The suffix match is case-sensitive, so
                            // "SONG.MP3" is left out.
                            if (!((SelectAudio) getActivity()).mode.equals(MusicEditorUtils.videoConverterKey)) {
                                if (listFiles[i].getName().endsWith(".mp3") || listFiles[i].getName().endsWith(".m4a") || listFiles[i].getName().endsWith(".aac")) {
                                    // The size shown comes from getFolderSize applied to the
                                    // single file, then passed through formatFileSize.
                                    currentItem = new AudioItem(listFiles[i].getPath(), listFiles[i].getName(), listFiles[i].lastModified(), MusicEditorUtils.formatFileSize(MusicEditorUtils.getFolderSize(listFiles[i])), true);
                                } else {
                                    // Skipping here matters: without it, the add below would
                                    // append the previous currentItem a second time for a file
                                    // that does not match.
                                    continue;
                                }
                            } else {
                                if (listFiles[i].getName().endsWith(".mp4")) {
                                    currentItem = new AudioItem(listFiles[i].getPath(), listFiles[i].getName(), listFiles[i].lastModified(), MusicEditorUtils.formatFileSize(MusicEditorUtils.getFolderSize(listFiles[i])), false);
                                } else {
                                    continue;
                                }
                            }
                            items.add(currentItem);
                        }
                    }
                }
                refreshList();
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The parameter shadows the field, so the player that finished is released and only the
        // field receives the new instance.
        mediaPlayer.release();
        this.mediaPlayer = new MediaPlayer();
    }

    /**
     * Does nothing while items is null. Otherwise it reassigns the adapter so the RecyclerView
     * rebinds to the new list, and hides the loading spinner.
     */
    public final void refreshList() {
        if (items != null) {
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.music_filemanager_fragment, container, false);
        return this.rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView, which relies on rootView having
        // been inflated already.
        progressBar = rootView.findViewById(R.id.progressbar);
        backLayout = rootView.findViewById(R.id.backlayout);
        recyclerView = rootView.findViewById(R.id.lview1);
        backButton = rootView.findViewById(R.id.back);
        pathView = rootView.findViewById(R.id.path);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Only onItemClick does anything; play, remove and drop events are ignored in this picker.
        adapter = new FolderAdapter(getActivity(), this, new ItemClickListener() {
            @Override
            public void onPlayClick(int position, boolean isAudio) {
            }

            @Override
            public void onItemRemoved(int count, boolean isPlaying) {
            }

            @Override
            public void onItemDropped(int from) {
            }

            @Override
            public void onItemClick(int from) {
                // A mode with no matching case falls through to default and the click does
                // nothing. Most cases send the clicked AudioItem under passModelValuesKey with
                // isFromFile set to true and CLEAR_TOP, then finish the host so Back does not
                // return to the picker.
                switch (((SelectAudio) getActivity()).mode) {
                    case "IS_AUDIO_CONVETER": {
                        Intent intent = new Intent(getActivity(), AudioConverter.class);
                        intent.putExtra(MusicEditorUtils.passModelValuesKey, items.get(from));
                        intent.putExtra("isFromFile", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        return;
                    }
                    // Opens the same screen as the audio converter; what sets the two apart is the
                    // item's flag, which loadDirectory set to false for .mp4 entries.
                    case "IS_VIDEO_CONVERTER": {
                        Intent intent = new Intent(getActivity(), AudioConverter.class);
                        intent.putExtra(MusicEditorUtils.passModelValuesKey, items.get(from));
                        intent.putExtra("isFromFile", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        return;
                    }
                    case "CompressAudio": {
                        Intent intent = new Intent(getActivity(), CompressAudio.class);
                        intent.putExtra(MusicEditorUtils.passModelValuesKey, items.get(from));
                        intent.putExtra("isFromFile", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        return;
                    }
                    case "SplitAudio": {
                        Intent intent = new Intent(getActivity(), SplitAudio.class);
                        intent.putExtra(MusicEditorUtils.passModelValuesKey, items.get(from));
                        intent.putExtra("isFromFile", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        return;
                    }
                    case "ReverseAudio": {
                        Intent intent = new Intent(getActivity(), ReverseAudio.class);
                        intent.putExtra(MusicEditorUtils.passModelValuesKey, items.get(from));
                        intent.putExtra("isFromFile", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        return;
                    }
                    case "SpeedEditor": {
                        Intent intent = new Intent(getActivity(), SpeedEditor.class);
                        intent.putExtra(MusicEditorUtils.passModelValuesKey, items.get(from));
                        intent.putExtra("isFromFile", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        return;
                    }
                    case "TRIM_AUDIO": {
                        Intent intent = new Intent(getActivity(), Trim.class);
                        intent.putExtra(MusicEditorUtils.passModelValuesKey, items.get(from));
                        intent.putExtra("isFromFile", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        return;
                    }
                    // Merge and mix stay on this screen: openItem adds the item to the host's
                    // selection so the user can pick more files.
                    case "MERGE_AUDIO": {
                        openItem(from);
                        return;
                    }
                    case "IS_MIX_AUDOIO": {
                        openItem(from);
                        return;
                    }
                    // The tag editor receives only the path string under its own key, and no
                    // isFromFile extra.
                    case "IS_TAG_EDITOR": {
                        Intent intent = new Intent(getActivity(), TagEditor.class);
                        intent.putExtra("FILE_PATH_NAME", items.get(from).path);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        return;
                    }
                    // Remove, mute and volume boost all open RemovePart and differ only in the
                    // value stored under removeOrMuteKey.
                    case "IS_REMOVE_PART": {
                        Intent intent = new Intent(getActivity(), RemovePart.class);
                        intent.putExtra(MusicEditorUtils.removeOrMuteKey, MusicEditorUtils.removeKey);
                        intent.putExtra(MusicEditorUtils.passModelValuesKey, items.get(from));
                        intent.putExtra("isFromFile", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        return;
                    }
                    case "IS_MUTE_PART": {
                        Intent intent = new Intent(getActivity(), RemovePart.class);
                        intent.putExtra(MusicEditorUtils.removeOrMuteKey, MusicEditorUtils.muteKey);
                        intent.putExtra(MusicEditorUtils.passModelValuesKey, items.get(from));
                        intent.putExtra("isFromFile", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        return;
                    }
                    case "IS_VOLUME_BOOSTER": {
                        Intent intent = new Intent(getActivity(), RemovePart.class);
                        intent.putExtra(MusicEditorUtils.removeOrMuteKey, "IS_BOOST");
                        intent.putExtra(MusicEditorUtils.passModelValuesKey, items.get(from));
                        intent.putExtra("isFromFile", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        return;
                    }
                    default:
                }
            }
        });
        // Must come after the adapter is created, because refreshList hands items to it.
        loadStorageRoots();

        // A stack of size 1 means the user is at the top, and the whole task is moved to the
        // background rather than finished. Otherwise the top entry is popped, the new top is shown
        // in the path label, and the view reloads: the "root" entry goes to loadStorageRoots, any
        // other path to loadDirectory. With a null stack nothing happens.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FolderAdapter folderAdapter = adapter;
                boolean atTopLevel;
                if (folderAdapter.pathStack != null) {
                    if (folderAdapter.pathStack.size() == 1) {
                        // already at the top level
                        atTopLevel = true;
                    } else {
                        folderAdapter.pathStack.pop();
                        folderAdapter.fragment.pathView.setText(String.valueOf(folderAdapter.pathStack.peek()));
                        if (folderAdapter.pathStack.peek().equals("root")) {
                            folderAdapter.fragment.loadStorageRoots();
                        } else {
                            folderAdapter.fragment.loadDirectory(folderAdapter.pathStack.peek());
                        }
                        atTopLevel = false;
                    }
                } else {
                    atTopLevel = false;
                }
                if (atTopLevel) {
                    getActivity().moveTaskToBack(true);
                }
            }
        });
        // Created last; onCompletion and onDestroy rely on this field.
        this.mediaPlayer = new MediaPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against onDestroy running before onActivityCreated has created the player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
}
