/*
 * Shows the entries of a directory listing as RecyclerView rows and drives navigation through
 * them. Each row shows the item's title and date, plus a folder icon, or a song or video icon with
 * the file size. Tapping a folder pushes its path onto pathStack and asks the owning fragment to
 * load it. Tapping a file passes its position to the listener. setItems also clears the fragment's
 * static selection list, so each new listing starts with nothing selected.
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
import com.bumptech.glide.RequestManager;
import com.bribevan.music.editor.fragment.FileManagerFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

public final class FolderAdapter extends RecyclerView.Adapter {
	Context context;
	public FileManagerFragment fragment;
	ArrayList<AudioItem> items;
	ItemClickListener listener;
	PathStack pathHelper = new PathStack();
	/**
	 * Holds the navigation history shared with the click handler, seeded from pathHelper: each
	 * opened directory is pushed here.
	 */
	public Stack<String> pathStack = this.pathHelper.getPathStackWithRoot();

	public FolderAdapter(Context context, FileManagerFragment fileManagerFragment, ItemClickListener itemClickListener) {
		this.context = context;
		fragment = fileManagerFragment;
		listener = itemClickListener;
	}

	/**
	 * Swaps in the new rows without calling notifyDataSetChanged, so the caller must refresh the
	 * view. It resets the fragment's selection so paths picked in the previous listing do not
	 * carry over.
	 */
	public final void setItems(ArrayList<AudioItem> items) {
		this.items = items;
		FileManagerFragment.selectedPaths = new ArrayList<>();
	}

	@Override
	public final int getItemCount() {
		// setItems must run before the RecyclerView asks for a count, since items is read
		// directly.
		return items.size();
	}

	@Override
	public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
		RequestManager request;
		StringBuilder sb;
		String iconName;
		FolderViewHolder holder = (FolderViewHolder)viewHolder;
		AudioItem audioItem = items.get(position);
		holder.pathView.setText(audioItem.title);
		// Rows are recycled, so a row with no positive date clears the text left by a previous item.
		if (audioItem.lastModified > 0) {
			holder.lastModified
				.setText(MusicEditorUtils.formatDate(audioItem.lastModified, MusicEditorUtils.dateTimeFormat));
		} else {
			holder.lastModified.setText("");
		}
		// Folders hide the size view; because rows are recycled, the file branch below makes it
		// visible again after a folder row hid it.
		if (new File(audioItem.path).isDirectory()) {
			Glide.with(context).load(Integer.valueOf(R.drawable.folder)).into(holder.thumbnail);
			holder.size.setVisibility(View.GONE);
			return;
		}
		// File icons are asset URLs: the prefix plus song.png for audio items, otherwise
		// video.png.
		if (audioItem.isAudio) {
			request = Glide.with(context);
			sb = new StringBuilder();
			sb.append(MusicEditorUtils.assetUrlPrefix);
			iconName = "song.png";
		} else {
			request = Glide.with(context);
			sb = new StringBuilder();
			sb.append(MusicEditorUtils.assetUrlPrefix);
			iconName = "video.png";
		}
		sb.append(iconName);
		request.load(sb.toString()).into(holder.thumbnail);
		holder.size.setText(audioItem.size);
		holder.size.setVisibility(View.VISIBLE);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
		return new FolderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.music_raw_folder_items, viewGroup, false));
	}

	public final class FolderViewHolder extends RecyclerView.ViewHolder {
		TextView pathView;
		TextView lastModified;
		TextView size;
		ImageView thumbnail;

		public FolderViewHolder(View view) {
			super(view);
			pathView = view.findViewById(R.id.pathmain);
			lastModified = view.findViewById(R.id.lastmodified);
			size = view.findViewById(R.id.size);
			thumbnail = view.findViewById(R.id.image);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					// If the history was emptied, a fresh stack from pathHelper replaces it before
					// the push below.
					if (pathStack.isEmpty()) {
						pathStack = pathHelper.getPathStackWithRoot();
					}
					File file = new File(items.get(getAdapterPosition()).path);
					// The fragment's path bar is updated for files as well as folders.
					fragment.pathView.setText(String.valueOf(items.get(getAdapterPosition()).path));
					if (new File(items.get(getAdapterPosition()).path).isDirectory()) {
						FolderAdapter.this.pathStack.push(file.toString());
						fragment.loadDirectory(file.toString());
						return;
					}
					listener.onItemClick(getAdapterPosition());
				}
			});
		}
	}
}
