/*
 * Callbacks for a tap outside selection mode and for deleting the selected positions.
 */
package unnamed;

import java.util.ArrayList;

public interface SelectionListener {
    void onItemSelected(int position);
    void onDeleteSelected(ArrayList<Integer> selectedPositions);
}
