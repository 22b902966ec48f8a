package listener;

import com.britevia.amazer.ui.trimmer.view.RangeSeekBarView;

/**
 * Moves of a range thumb (0 start, 1 end); value is the thumb's place in percent of the bar.
 */
public interface RangeChangeListener {
    void onRangeCreated(RangeSeekBarView rangeSeekBarView, int thumb, float value);

    void onSeek(RangeSeekBarView rangeSeekBarView, int thumb, float value);

    void onSeekStart(RangeSeekBarView rangeSeekBarView, int thumb, float value);

    void onSeekStop(RangeSeekBarView rangeSeekBarView, int thumb, float value);
}
