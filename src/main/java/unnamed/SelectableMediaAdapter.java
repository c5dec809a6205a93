/*
 * Shows a gallery of media items that the user can select several of through a contextual action
 * mode. A long press starts the action mode, whose creation turns on selectionMode, and then marks
 * the pressed row. While the mode is on, taps toggle rows in selectedPositions; otherwise they go
 * to the SelectionListener. The action mode's delete item hands the selection to the listener, and
 * closing the mode clears it. Bind reads selectedPositions to highlight the chosen rows.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.best.ringtonemaker.mp3.editor.R;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public final class SelectableMediaAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<AudioItem> items;
    /**
     * Receives plain taps outside selection mode and delete requests from the action mode.
     */
    SelectionListener selectionListener;
    /**
     * Receives play button taps.
     */
    ItemClickListener clickListener;
    MediaPlayer mediaPlayer;

    public SelectableMediaAdapter(Context context, List<AudioItem> objects , SelectionListener selectionListener, ItemClickListener clickListener) {
        this.context = context;
        this.items = objects;
        this.selectionListener = selectionListener;
        this.clickListener = clickListener;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        SelectableViewHolder viewHolder = ((SelectableViewHolder) holder);

        AudioItem model = items.get(position);

        viewHolder.nameText.setText(model.title);
        viewHolder.sizeText.setText(String.valueOf(model.size));
        viewHolder.timeText.setText(String.valueOf(model.duration));
        viewHolder.typeText.setText(String.valueOf(model.extension));

        if(model.isPlaying){
            Glide.with(context).load(MusicEditorUtils.assetUrlPrefix + "play_gif.gif").into(viewHolder.playButton);
        }else{
            Glide.with(context).load(MusicEditorUtils.assetUrlPrefix + "play.png").into(viewHolder.playButton);
        }

        // The row's background marks selection: a semi-opaque colour when the position is
        // selected, transparent when it is not.
        if (selectedPositions.contains(position)) {
            viewHolder.cardLayout.setBackgroundColor(context.getResources().getColor(R.color.whiteopacity));
        } else {
            viewHolder.cardLayout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

        // Every row's artwork is loaded from the item's uri, with the song drawable as placeholder
        // and fallback.
        Glide.with(context)
                .load(Uri.parse(model.uri))
                .placeholder(R.drawable.song)
                .error(R.drawable.song)
                .into(viewHolder.profileImage);

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_raw_gallery_items, parent, false);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        return new SelectableViewHolder(v);
    }

    public final class SelectableViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView sizeText;
        public TextView timeText;
        public TextView typeText;
        public ImageView playButton;
        LinearLayout cardLayout;
        CircleImageView profileImage;

        public SelectableViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name);
            sizeText = (TextView) itemView.findViewById(R.id.size);
            timeText = (TextView) itemView.findViewById(R.id.time);
            typeText = (TextView) itemView.findViewById(R.id.type);
            playButton = (ImageView) itemView.findViewById(R.id.play);

            cardLayout = itemView.findViewById(R.id.cardcolor);
            profileImage = itemView.findViewById(R.id.profile_image);

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(items.get(getAdapterPosition()).isAudio){
                        clickListener.onPlayClick(getAdapterPosition(), true);
                    }else{
                        clickListener.onPlayClick(getAdapterPosition(), false);
                    }
                }


            });

            // In selection mode a tap toggles the row; otherwise it reports the row to the
            // SelectionListener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionMode)
                        toggleSelection(getAdapterPosition());
                    else
                        selectionListener.onItemSelected(getAdapterPosition());
                }
            });

            // startSupportActionMode must run before toggleSelection, because onCreateActionMode
            // is what sets selectionMode, and toggleSelection does nothing while it is false.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!selectionMode) {
                        AppCompatActivity activity = (AppCompatActivity) v.getContext();
                        activity.startSupportActionMode(actionModeCallback);
                        toggleSelection(getAdapterPosition());
                    }

                    // Returning true consumes the long press, so no tap is sent as well.
                    return true;
                }
            });


        }


        /**
         * The parameter is an Integer, so remove(position) removes that value and not an index;
         * with selection [5], toggling 5 empties the list rather than reading index 5.
         */
        public void toggleSelection(Integer position) {

            if (selectionMode) {
                if (selectedPositions.contains(position)) {
                    selectedPositions.remove(position);
                } else {
                    selectedPositions.add(position);
                }
            }

            // The title shows the count, for example "2 selected"; when the count reaches 0 the
            // mode is finished, which clears selection mode.
            if (activeActionMode != null) {
                activeActionMode.setTitle(selectedPositions.size() + " selected");
                if (selectedPositions.size() == 0)
                    activeActionMode.finish();
            }
            // A full refresh rebinds every row, so the highlights follow the new selection.
            notifyDataSetChanged();

        }

    }


    /**
     * Runs the action mode that shows the delete menu and owns the selection lifecycle.
     */
    public ActionMode.Callback actionModeCallback = new ActionMode.Callback() {


        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            if (item.getItemId() == R.id.delete) {
                // The listener receives the adapter's own selectedPositions list, which
                // onDestroyActionMode later clears.
                selectionListener.onDeleteSelected(selectedPositions);
            }

            return true;

        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            try {
                // Turns on selection mode and keeps the mode, so toggleSelection can update its
                // title and finish it.
                selectionMode = true;
                activeActionMode = mode;
                mode.getMenuInflater().inflate(R.menu.action_menu, menu);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true lets the action mode start even if the menu inflation threw.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Closing the mode, by back, by the done button or by an empty selection, leaves
            // selection mode, drops all selected positions and redraws the rows.
            selectionMode = false;
            mode.finish();
            selectedPositions.clear();
            notifyDataSetChanged();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu is left as it is.
            return false;
        }
    };


    public boolean selectionMode = false;
    /**
     * Static, so it is shared by every instance of this adapter.
     */
    public static ActionMode activeActionMode = null;
    /**
     * Holds adapter positions; bind checks it for highlighting and the delete action passes it on.
     */
    public ArrayList<Integer> selectedPositions = new ArrayList<>();


}
