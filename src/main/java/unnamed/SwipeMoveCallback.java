/*
 * Adapts ItemTouchHelper gestures into MoveListener calls: vertical drags reorder rows and
 * horizontal swipes remove them. onMove records where a drag began and where it currently is.
 * clearView then reports a finished drag only if the row ended somewhere new, and resets both
 * positions.
 */
package unnamed;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public final class SwipeMoveCallback extends ItemTouchHelper.Callback {
	/**
	 * -1 means no drag step has been seen in the current gesture.
	 */
	int startPosition = -1, targetPosition = -1;
	private MoveListener listener;

	public SwipeMoveCallback(MoveListener listener) {
		this.listener = listener;
	}

	@Override
	public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);

		// Only report a finished drag when the item actually ended up somewhere else
		if (startPosition != -1 && targetPosition != -1 && startPosition != targetPosition) {
			listener.onDragFinished();
		}

		// Reset here so the next gesture starts from the sentinel again.
		targetPosition = -1;
		startPosition = -1;
	}

	@Override
	public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
		return makeMovementFlags(dragFlags, swipeFlags);
	}

	@Override
	public final boolean isLongPressDragEnabled() {
		// With long-press disabled, a drag starts only when code calls startDrag on the
		// ItemTouchHelper.
		return false;
	}

	@Override
	public final void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX,
		float dY, int actionState, boolean isCurrentlyActive) {
		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
			// Fades linearly with swipe distance: dX 0 gives alpha 1, half the width gives 0.5,
			// and the full width gives 0.
			float alpha = 1 - Math.abs(dX) / recyclerView.getWidth();
			viewHolder.itemView.setAlpha(alpha);
		}
		super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
	}

	@Override
	public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		final int fromPosition = source.getAdapterPosition();
		final int toPosition = target.getAdapterPosition();

		// onMove fires once per step, so moving a row from 2 to 3 to 4 keeps start 2 and leaves
		// target 4.
		if (startPosition == -1) {
			startPosition = fromPosition;
		}
		targetPosition = toPosition;
		listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
		return true;
	}

	@Override
	public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		// The listener must remove the row at this position from its data and adapter, or the
		// swiped view stays cleared.
		listener.onItemRemoved(viewHolder.getAdapterPosition());
	}

	public interface MoveListener {
		void onDragFinished();

		void onItemRemoved(int position);

		void onItemMoved(int fromPosition, int toPosition);
	}
}
