// Stand-in for the range bar library's listener (library not served): told the chosen range of a
// CrystalRangeSeekbar, as whole numbers.
package unnamed;

public interface RangeChangeListener {
    void onRangeChanged(Number minValue, Number maxValue);
}
