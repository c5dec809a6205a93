/*
 * Shows a reorderable list of chosen audio items, each row with title, size, duration, extension,
 * artwork, a drag handle and an optional play button. Touching a row's handle starts a drag on the
 * shared itemTouchHelper. The touch helper's callback then reports moves, swipe removals and drag
 * end through the MoveListener methods. These edit the items list in place, notify the
 * RecyclerView and pass play and removal events on to the ItemClickListener.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.best.ringtonemaker.mp3.editor.R;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public final class DragSelectAdapter extends RecyclerView.Adapter implements SwipeMoveCallback.MoveListener{

    public Context context;
    public List<AudioItem> items;
    /**
     * Created once, on the first onCreateViewHolder call, and shared by every row of this adapter.
     */
    MediaPlayer mediaPlayer;
    ItemClickListener clickListener;
    boolean showPlayButton;
    /**
     * Must be assigned before any drag handle is touched, because the handle's touch listener
     * calls startDrag on it.
     */
    public ItemTouchHelper itemTouchHelper;

    public DragSelectAdapter(Context context, List<AudioItem> objects, ItemClickListener clickListener, boolean showPlayButton) {
        this.context = context;
        this.items = objects;
        this.clickListener = clickListener;
        this.showPlayButton = showPlayButton;

    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        DragSelectViewHolder viewHolder = ((DragSelectViewHolder) holder);

        AudioItem model = items.get(position);

        viewHolder.nameText.setText(model.title);
        // Size and duration are shown as their raw numbers, with no unit formatting.
        viewHolder.sizeText.setText(String.valueOf(model.size));
        viewHolder.timeText.setText(String.valueOf(model.duration));
        viewHolder.typeText.setText(model.extension);

        Glide.with(context)
                .load(model.uri)
                .placeholder(R.drawable.song)
                .error(R.drawable.song)
                .into(viewHolder.profileImage);


        // The listener is set again on every bind, so a recycled row always drags its current
        // holder.
        viewHolder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
                    itemTouchHelper.startDrag(viewHolder);
                }
                // Returning false leaves the touch unconsumed, so the handle's normal touch
                // handling still runs.
                return false;
            }
        });

        // The playing item shows the animated icon and every other row the still one, so a rebind
        // after a state change updates the icon.
        if(model.isPlaying){
            Glide.with(context).load(MusicEditorUtils.assetUrlPrefix + "play_gif.gif").into(viewHolder.playButton);
        }else{
            Glide.with(context).load(MusicEditorUtils.assetUrlPrefix + "play.png").into(viewHolder.playButton);
        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_raw_selected_items, parent, false);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        return new DragSelectViewHolder(v);
    }


    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Builds a new AudioItem from the dragged one before removal; with [A,B,C] moved from 0 to
        // 2, removal leaves [B,C] and the insert gives [B,C,A].
        AudioItem draggedAudioItem = new AudioItem(items.get(fromPosition));
        items.remove(fromPosition);
        // Removing first shifts later items, so toPosition is the index in the list after
        // removal.
        items.add(toPosition, draggedAudioItem);
        notifyItemMoved(fromPosition, toPosition);
        // Only when play buttons are shown and the moved item is playing is the listener told its
        // new index, so playback can follow it.
        if (showPlayButton) {
            if (items.get(toPosition).isPlaying) {
                clickListener.onItemDropped(toPosition);
            }
        }
    }

    @Override
    public void onItemRemoved(int position) {
        // Read before the removal, because the item is no longer in the list afterwards.
        boolean isPlaying = items.get(position).isPlaying;
        items.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from the removed index on, so their positions are refreshed.
        notifyItemRangeChanged(position, items.size());
        // Passes the remaining count, so the listener sees 0 once the last item is swiped away.
        clickListener.onItemRemoved(items.size(), isPlaying);
    }

    @Override
    public void onDragFinished() {
        // A full refresh once the drag ends rebinds every row against the final order.
        notifyDataSetChanged();
    }

    public final class DragSelectViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView sizeText;
        public TextView timeText;
        public TextView typeText;
        public ImageView dragHandle;
        public ImageView playButton;
        CircleImageView profileImage;

        public DragSelectViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name);
            sizeText = (TextView) itemView.findViewById(R.id.size);
            timeText = (TextView) itemView.findViewById(R.id.time);
            typeText = (TextView) itemView.findViewById(R.id.type);
            dragHandle = itemView.findViewById(R.id.drag);
            playButton = itemView.findViewById(R.id.play);

            profileImage = itemView.findViewById(R.id.profile_image);


            // Visibility is set once, when the holder is created, and follows the adapter's
            // showPlayButton flag.
            if(showPlayButton){
                playButton.setVisibility(View.VISIBLE);
            }else{
                playButton.setVisibility(View.GONE);
            }


            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The flag passed with the play click is the item's isAudio value.
                    if(items.get(getAdapterPosition()).isAudio){
                        clickListener.onPlayClick(getAdapterPosition(), true);
                    }else{
                        clickListener.onPlayClick(getAdapterPosition(), false);
                    }

                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    clickListener.onItemClick(getAdapterPosition());
                }
            });

        }
    }
}
