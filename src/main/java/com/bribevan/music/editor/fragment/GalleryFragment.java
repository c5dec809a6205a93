/*
 * Lists the device's audio files, or its videos when the host SelectAudio screen is in video
 * converter mode, and hands the chosen entry to the editing screen that matches that mode.
 * onCreateView inflates the layout, then onActivityCreated finds the views, starts MediaLoadTask,
 * and connects the RecyclerView to a MediaGalleryAdapter over the shared items list. MediaLoadTask
 * queries MediaStore on a worker thread and appends the results to items on the main thread. Audio
 * rows can be previewed through one MediaPlayer held in mediaPlayer. Each item's isPlaying flag
 * and playingIndex track which row is playing, and completion, pausing and leaving the screen
 * clear them.
 */
package com.bribevan.music.editor.fragment;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.List;

import unnamed.AudioItem;
import unnamed.ItemClickListener;
import unnamed.MediaGalleryAdapter;
import unnamed.MusicEditorUtils;

/**
 * Implements OnCompletionListener so that audioPlayer can register the fragment itself to reset
 * the playing row when a preview ends.
 */
public class GalleryFragment extends Fragment implements MediaPlayer.OnCompletionListener {

    /**
     * Built over items; every change to items or to their isPlaying flags is followed by
     * notifyDataSetChanged so the list redraws.
     */
    MediaGalleryAdapter adapter;
    /**
     * Filled only by MediaLoadTask.onPostExecute; positions handed back by the adapter index into
     * this list.
     */
    public List<AudioItem> items;
    /**
     * Holds the one preview player; audioPlayer stops and releases the old one before replacing
     * it.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Kept from onCreateView so that onActivityCreated, which runs later, can look up the progress
     * bar and the list.
     */
    public View rootView;
    RecyclerView recyclerView;
    public ProgressBar progressBar;
    int pendingIndex = 0;
    /**
     * Position of the last row started by onPlayClick, or -1 before any preview. It is not reset
     * when playback stops, so onCompletion and onPause reuse it.
     */
    int playingIndex = -1;

    /**
     * Loads the media list off the main thread; it reads no parameters and is started with an
     * empty array.
     */
    public final class MediaLoadTask extends AsyncTask<String, Object, ArrayList<AudioItem>> {
        @Override // android.os.AsyncTask
        public final ArrayList<AudioItem> doInBackground(String... params) {
            return loadInBackground();
        }

        /**
         * Picks the query from the host's mode: only the video converter key loads videos, and
         * every other mode loads audio. Any exception, including a host that is not SelectAudio,
         * yields null.
         */
        private ArrayList<AudioItem> loadInBackground() {
            try {
                String mode = ((SelectAudio) GalleryFragment.this.getActivity()).mode;
                return !mode.equals(MusicEditorUtils.videoConverterKey) ? GalleryFragment.this.loadAudio() : GalleryFragment.this.loadVideos();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override // android.os.AsyncTask
        public final void onPostExecute(ArrayList<AudioItem> result) {
            super.onPostExecute(result);
            // A null result leaves the list as it was, but the progress bar is still hidden below.
            if (result != null) {
                // Results are appended on the main thread after onActivityCreated has returned, so
                // items and adapter already exist even though the task is started before they are
                // assigned.
                GalleryFragment.this.items.addAll(result);
                GalleryFragment.this.adapter.notifyDataSetChanged();
                // Checks the whole list after the append, so the toast shows only when no row
                // passed the query's filters.
                if (GalleryFragment.this.items.size() == 0) {
                    Toast.makeText(GalleryFragment.this.getActivity(), "No Audio File Available..!!", Toast.LENGTH_SHORT).show();
                }
            }
            GalleryFragment.this.progressBar.setVisibility(View.GONE);
        }

        @Override // android.os.AsyncTask
        public final void onPreExecute() {
            // Runs on the main thread before doInBackground starts.
            GalleryFragment.this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    public GalleryFragment() {
    }

    /**
     * Queries external video newest first. A missing size value is read as 0, as loadAudio does.
     */
    public final ArrayList<AudioItem> loadVideos() {
        // "_data" appears twice in the projection. The lookup by name finds the first.
        String[] projection = {"_data", "_data", "_size", "_display_name", "duration"};
        ContentResolver contentResolver = getActivity().getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // No selection is given, so every external video row is read, newest first by date taken.
        Cursor query = contentResolver.query(uri, projection, null, null, "datetaken DESC");
        ArrayList<AudioItem> videos = new ArrayList<>();
        // Column indexes are looked up once by name before the loop; the throwing lookup fails at
        // once if a needed column is absent.
        int pathColumn = query.getColumnIndexOrThrow("_data");
        int nameColumn = query.getColumnIndexOrThrow("_display_name");
        int sizeColumn = query.getColumnIndexOrThrow("_size");
        int durationColumn = query.getColumnIndex("duration");
        try {
            while (query.moveToNext()) {
                String path = query.getString(pathColumn);
                // videos without a duration are skipped
                if (query.getLong(durationColumn) != 0) {
                    AudioItem audioItem = new AudioItem();
                    audioItem.path = path;
                    audioItem.title = query.getString(nameColumn);
                    audioItem.duration = MusicEditorUtils.formatDuration(query.getLong(durationColumn));
                    // A missing size is read as 0 and shown as "0".
                    audioItem.size = MusicEditorUtils.formatFileSize(query.getLong(sizeColumn));
                    // Keeps the dot, so "/movies/clip.mp4" gives ".mp4".
                    audioItem.extension = path.substring(path.lastIndexOf("."));
                    audioItem.isAudio = false;
                    videos.add(audioItem);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            query.close();
            return null;
        }
        query.close();
        return videos;
    }

    /**
     * Used by the merge and mix modes: the row goes into the host's selection and this screen
     * stays open.
     */
    public final void selectItem(int position) {
        ((SelectAudio) getActivity()).addAudio(items.get(position));
    }

    public final ArrayList<AudioItem> loadAudio() {
        ArrayList<AudioItem> arrayList = new ArrayList<>();
        String[] projection = new String[]{"_data", "title", "duration", "_size", "album_id"};
        try {
            // Only rows flagged as music are read, sorted by display name using the localized
            // collation.
            Cursor query = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, "is_music != 0", null, "_display_name COLLATE LOCALIZED ASC");
            if (query != null) {
                try {
                    query.moveToFirst();
                    while (!query.isAfterLast()) {
                        // Columns are read by position, in projection order: path, title,
                        // duration, size, album id.
                        String path = query.getString(0);
                        String title = query.getString(1);
                        long duration = query.getLong(2);
                        long size = query.getLong(3);
                        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), query.getLong(4));
                        // The cursor advances before the filter, so a rejected row still moves the
                        // loop forward.
                        query.moveToNext();
                        // only supported audio formats with a duration are listed
                        if (path != null && (path.endsWith(".mp3") || path.endsWith(".aac") || path.endsWith("m4a") || path.endsWith("wma") || path.endsWith("wav") || path.endsWith(".flac")) && duration != 0) {
                            AudioItem audioItem;
                            try {
                                audioItem = new AudioItem();
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                arrayList.add(null);
                                audioItem = null;
                            }
                            if (audioItem != null) {
                                try {
                                    audioItem.path = path;
                                    audioItem.title = title;
                                    audioItem.duration = MusicEditorUtils.formatDuration(duration);
                                    audioItem.size = MusicEditorUtils.formatFileSize(size);
                                    // The extension keeps its dot, so "/music/a.flac" gives
                                    // ".flac".
                                    audioItem.extension = path.substring(path.lastIndexOf("."));
                                    // New rows start not playing; onPlayClick sets the flag.
                                    audioItem.isPlaying = (false);
                                    audioItem.isAudio = (true);
                                    audioItem.uri = (uri.toString());
                                } catch (NumberFormatException ignored) {
                                }
                            }
                            arrayList.add(audioItem);
                        }
                    }
                } catch (Exception e) {
                    // If an exception occurs while rows are read, the rows gathered so far are
                    // returned.
                    return arrayList;
                } catch (Throwable th) {
                    throw th;
                }
            }
            if (query != null) {
                query.close();
            }
            return arrayList;
        } catch (Exception e) {
            // If the query itself fails, the list built so far is returned, which is empty if
            // nothing was read.
            return arrayList;
        }
    }

    /**
     * Stops and releases any current preview and starts the given path once it is prepared.
     * Errors, including create returning null for an unplayable file, are caught and only printed.
     */
    public final void audioPlayer(String path) {
        try {
            // The old player is stopped and released before the field is replaced, so its
            // resources are freed.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(getActivity(), Uri.parse(path));
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override // android.media.MediaPlayer.OnPreparedListener
                public final void onPrepared(MediaPlayer player) {
                    mediaPlayer.start();
                }
            });
            // When the preview ends, onCompletion clears the flag of the playing row.
            mediaPlayer.setOnCompletionListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // android.support.v4.app.Fragment
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        // rootView is already set because onCreateView runs before onActivityCreated.
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        new MediaLoadTask().execute(new String[0]);
        mediaPlayer = new MediaPlayer();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        items = new ArrayList<>();
        adapter = new MediaGalleryAdapter(getActivity(), items, new ItemClickListener() {
            @Override // unnamed.ItemClickListener
            public final void onItemRemoved(int count, boolean isPlaying) {
            }

            @Override // unnamed.ItemClickListener
            public final void onPlayClick(int position, boolean isAudio) {
                // Video rows are not previewed here; each one is handed to an external viewer with
                // the type video/mp4.
                if (!isAudio) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(position).path));
                    intent.setDataAndType(Uri.parse(items.get(position).path), "video/mp4");
                    GalleryFragment.this.startActivity(intent);
                    return;
                }
                // Tapping the row that is playing turns it off: its flag is cleared, the list
                // redraws, and the player is stopped if it is still running.
                if (items.get(position).isPlaying) {
                    items.get(position).isPlaying = (false);
                    adapter.notifyDataSetChanged();
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        return;
                    }
                    return;
                }
                // Every flag is cleared first, so at most one row shows as playing.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isPlaying) {
                        items.get(i).isPlaying = (false);
                    }
                }
                items.get(position).isPlaying = (true);
                // Recorded so that onCompletion and onPause can find the row to reset.
                playingIndex = position;
                GalleryFragment.this.audioPlayer(items.get(position).path);
                adapter.notifyDataSetChanged();
            }

            @Override // unnamed.ItemClickListener
            public final void onItemClick(int position) {
                // If the tapped row is the one playing, its preview is stopped before the next
                // screen opens.
                if (items.get(position).isPlaying && mediaPlayer != null && mediaPlayer.isPlaying()) {
                    items.get(position).isPlaying = (false);
                    GalleryFragment.this.adapter.notifyDataSetChanged();
                    mediaPlayer.stop();
                }
                String mode = ((SelectAudio) GalleryFragment.this.getActivity()).mode;
                // Each mode string routes to one screen. Most cases pass the whole AudioItem under
                // passModelValuesKey, set FLAG_ACTIVITY_CLEAR_TOP, and finish the host activity,
                // so back does not return to it.
                switch (mode) {
                    case "TRIM_AUDIO": {
                        Intent intent = new Intent(GalleryFragment.this.getActivity(), Trim.class);
                        intent.putExtra(MusicEditorUtils.passModelValuesKey, items.get(position));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        GalleryFragment.this.startActivity(intent);
                        GalleryFragment.this.getActivity().finish();
                        break;
                    }
                    // Both converter modes open the same screen with the same extra.
                    case "IS_AUDIO_CONVETER":
                    case "IS_VIDEO_CONVERTER": {
                        Intent intent2 = new Intent(GalleryFragment.this.getActivity(), AudioConverter.class);
                        intent2.putExtra(MusicEditorUtils.passModelValuesKey, items.get(position));
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        GalleryFragment.this.startActivity(intent2);
                        GalleryFragment.this.getActivity().finish();
                        break;
                    }
                    case "CompressAudio": {
                        Intent intent = new Intent(GalleryFragment.this.getActivity(), CompressAudio.class);
                        intent.putExtra(MusicEditorUtils.passModelValuesKey, items.get(position));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        GalleryFragment.this.startActivity(intent);
                        GalleryFragment.this.getActivity().finish();
                        break;
                    }
                    case "SplitAudio": {
                        Intent intent = new Intent(GalleryFragment.this.getActivity(), SplitAudio.class);
                        intent.putExtra(MusicEditorUtils.passModelValuesKey, items.get(position));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        GalleryFragment.this.startActivity(intent);
                        GalleryFragment.this.getActivity().finish();
                        break;
                    }
                    case "ReverseAudio": {
                        Intent intent = new Intent(GalleryFragment.this.getActivity(), ReverseAudio.class);
                        intent.putExtra(MusicEditorUtils.passModelValuesKey, items.get(position));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        GalleryFragment.this.startActivity(intent);
                        GalleryFragment.this.getActivity().finish();
                        break;
                    }
                    case "SpeedEditor": {
                        Intent intent = new Intent(GalleryFragment.this.getActivity(), SpeedEditor.class);
                        intent.putExtra(MusicEditorUtils.passModelValuesKey, items.get(position));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        GalleryFragment.this.startActivity(intent);
                        GalleryFragment.this.getActivity().finish();
                        break;
                    }
                    // These modes do not navigate; the row is added through selectItem and the
                    // host stays open.
                    case "MERGE_AUDIO":
                    case "IS_MIX_AUDOIO":
                        GalleryFragment.this.selectItem(position);
                        break;
                    case "IS_TAG_EDITOR": {
                        Intent intent = new Intent(GalleryFragment.this.getActivity(), TagEditor.class);
                        // Tag editing gets only the file path, under "FILE_PATH_NAME", not the
                        // AudioItem.
                        intent.putExtra("FILE_PATH_NAME", items.get(position).path);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        GalleryFragment.this.startActivity(intent);
                        GalleryFragment.this.getActivity().finish();
                        break;
                    }
                    case "IS_REMOVE_PART": {
                        // RemovePart serves remove, mute and volume boost. removeOrMuteKey selects
                        // which one.
                        Intent intent = new Intent(GalleryFragment.this.getActivity(), RemovePart.class);
                        intent.putExtra(MusicEditorUtils.removeOrMuteKey, MusicEditorUtils.removeKey);
                        intent.putExtra(MusicEditorUtils.passModelValuesKey, items.get(position));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        GalleryFragment.this.startActivity(intent);
                        GalleryFragment.this.getActivity().finish();
                        break;
                    }
                    case "IS_MUTE_PART": {
                        // Opens the same screen as remove; only the removeOrMuteKey value differs.
                        Intent intent = new Intent(GalleryFragment.this.getActivity(), RemovePart.class);
                        intent.putExtra(MusicEditorUtils.removeOrMuteKey, MusicEditorUtils.muteKey);
                        intent.putExtra(MusicEditorUtils.passModelValuesKey, items.get(position));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        GalleryFragment.this.startActivity(intent);
                        GalleryFragment.this.getActivity().finish();
                        break;
                    }
                    case "IS_VOLUME_BOOSTER": {
                        Intent intent = new Intent(GalleryFragment.this.getActivity(), RemovePart.class);
                        // Boost passes the literal "IS_BOOST" rather than a MusicEditorUtils
                        // constant.
                        intent.putExtra(MusicEditorUtils.removeOrMuteKey, "IS_BOOST");
                        intent.putExtra(MusicEditorUtils.passModelValuesKey, items.get(position));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        GalleryFragment.this.startActivity(intent);
                        GalleryFragment.this.getActivity().finish();
                        break;
                    }
                    // An unknown mode does nothing beyond the preview stop above.
                    default:
                        break;
                }
            }

            @Override // unnamed.ItemClickListener
            public final void onItemDropped(int position) {
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public void onCompletion(MediaPlayer mp) {
        // Stops the finished player and clears the flag of the row last started; playingIndex
        // itself stays as it was.
        mp.stop();
        if (playingIndex != -1) {
            items.get(playingIndex).isPlaying = (false);
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override // android.support.v4.app.Fragment
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // Not attached here, because the fragment manager adds the view to its container.
        rootView = layoutInflater.inflate(R.layout.music_gallery_fragment, viewGroup, false);
        return rootView;
    }

    @Override // android.support.v4.app.Fragment
    public void onPause() {
        super.onPause();
        // Stops a running preview when the screen leaves the foreground and clears its row, found
        // through playingIndex.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            items.get(playingIndex).isPlaying = (false);
            adapter.notifyDataSetChanged();
            mediaPlayer.stop();
        }
    }
}
