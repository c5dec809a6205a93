/*
 * Callbacks from the list adapters for row taps, play taps, drops and removals.
 */
package unnamed;

public interface ItemClickListener {

    void onItemClick(int position);

    void onPlayClick(int position, boolean isContentUri);

    void onItemDropped(int position);

    void onItemRemoved(int count, boolean isPlaying);
}
