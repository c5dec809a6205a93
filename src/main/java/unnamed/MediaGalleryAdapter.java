/*
 * Shows a gallery of audio and video items with title, size, duration, extension, a play icon and
 * artwork. Audio rows load artwork from the item's uri, and video rows load a frame from the file
 * at the item's path. Play taps and row taps go to the ItemClickListener by adapter position. The
 * play icon follows each item's isPlaying flag, so callers change that flag and notify the adapter
 * to switch icons.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.best.ringtonemaker.mp3.editor.R;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

public final class MediaGalleryAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<AudioItem> items;
    ItemClickListener clickListener;
    /**
     * Created lazily in onCreateViewHolder, so it exists once the first row has been made.
     */
    MediaPlayer mediaPlayer;


    public MediaGalleryAdapter(Context context, List<AudioItem> objects , ItemClickListener clickListener) {
        this.context = context;
        this.items = objects;
        this.clickListener = clickListener;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        MediaGalleryViewHolder viewHolder = (MediaGalleryViewHolder) holder;

        AudioItem model = items.get(position);
        viewHolder.nameText.setText(model.title);
        viewHolder.sizeText.setText(String.valueOf(model.size));
        viewHolder.timeText.setText(String.valueOf(model.duration));
        // The extension goes through String.valueOf, so a null extension shows as the text "null"
        // rather than failing.
        viewHolder.typeText.setText(String.valueOf(model.extension));

        // The animated icon marks the playing item, and every other row gets the still icon.
        if(model.isPlaying){
            Glide.with(context).load(MusicEditorUtils.assetUrlPrefix + "play_gif.gif").into(viewHolder.playButton);
        }else{
            Glide.with(context).load(MusicEditorUtils.assetUrlPrefix + "play.png").into(viewHolder.playButton);
        }

        // Audio items load artwork from the uri; other items (videos) load from their file path
        // with the video drawable as fallback.
        if(model.isAudio){
            Glide.with(context)
                    .load(Uri.parse(model.uri))
                    .placeholder(R.drawable.song)
                    .error(R.drawable.song)
                    .into(viewHolder.profileImage);
        }else{
            // Video artwork is loaded from a file uri built from the item's path.
            DrawableTypeRequest<Uri> request = Glide.with(context)
                    .load(Uri.fromFile(new File(model.path)));
            // thumbnail(0.1f) asks Glide to show a version at a tenth of the full size while the
            // full image loads.
            request.thumbnail(0.1f);
            request.error(R.drawable.video)
                    .placeholder(R.drawable.video).into(viewHolder.profileImage);
        }


    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_raw_gallery_items, parent, false);
        // One MediaPlayer per adapter, made only on the first onCreateViewHolder call.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        return new MediaGalleryViewHolder(v);
    }


    public final class MediaGalleryViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView sizeText;
        public TextView timeText;
        public TextView typeText;
        public ImageView playButton;
        CircleImageView profileImage;

        /**
         * The views are looked up once per holder and reused on every bind.
         */
        public MediaGalleryViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name);
            sizeText = (TextView) itemView.findViewById(R.id.size);
            timeText = (TextView) itemView.findViewById(R.id.time);
            typeText = (TextView) itemView.findViewById(R.id.type);
            playButton = (ImageView) itemView.findViewById(R.id.play);
            profileImage = itemView.findViewById(R.id.profile_image);

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The flag tells the listener whether the item is audio or a video.
                    if(items.get(getAdapterPosition()).isAudio){
                        clickListener.onPlayClick(getAdapterPosition(), true);
                    }else{
                        clickListener.onPlayClick(getAdapterPosition(), false);
                    }

                }


            });

            // The whole row forwards its current adapter position as an item click.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    clickListener.onItemClick(getAdapterPosition());
                }
            });


        }


    }


}
