/*
 * Binds a list of CreationItem entries into rows showing an asset icon, a title and a file count.
 * Row taps pass the adapter position to the ItemClickListener, which decides what to open.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.best.ringtonemaker.mp3.editor.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public final class MusicListAdapter extends RecyclerView.Adapter {
	Context context;
	ArrayList<CreationItem> items;
	ItemClickListener listener;

	/**
	 * Keeps the caller's list by reference, so the caller must notify the adapter after changing
	 * that list.
	 */
	public MusicListAdapter(Context context, ArrayList<CreationItem> items, ItemClickListener itemClickListener) {
		this.context = context;
		this.items = items;
		listener = itemClickListener;
	}

	@Override
	public final int getItemCount() {
		return items.size();
	}

	@Override
	public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
		MusicViewHolder holder = (MusicViewHolder)viewHolder;
		// The icon URL is the asset prefix joined with the item's imageName.
		Glide.with(context).load(MusicEditorUtils.assetUrlPrefix + items.get(position).imageName).into(holder.thumbnail);
		holder.title.setText(items.get(position).title);
		// The count appears in parentheses, so a fileCount of 12 shows as "(12)".
		holder.fileCount.setText("(" + items.get(position).fileCount + ")");
	}

	@Override
	@NonNull
	public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
		return new MusicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.music_raw_creation_layout, viewGroup, false));
	}

	public final class MusicViewHolder extends RecyclerView.ViewHolder {
		ImageView thumbnail;
		TextView title;
		TextView fileCount;

		public MusicViewHolder(@NonNull View itemView) {
			super(itemView);
			thumbnail = itemView.findViewById(R.id.image);
			title = itemView.findViewById(R.id.title);
			fileCount = itemView.findViewById(R.id.filecount);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					// Passes the adapter position as it stands when the row is tapped.
					listener.onItemClick(getAdapterPosition());
				}
			});
		}
	}
}
