package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

/** Focus handling of the TV option rows. */
public class ViewUtils {

    /** Keeps the focused item in the middle of the row. */
    public static void resetFocus(HorizontalGridView gridView) {
        gridView.setWindowAlignment(BaseGridView.WINDOW_ALIGN_NO_EDGE);
        gridView.setWindowAlignmentOffsetPercent(50f);
        gridView.setItemAlignmentOffsetPercent(50f);
    }

    public static void setFocusEnabled(HorizontalGridView gridView, boolean focusSearchDisabled, int numRows) {
        gridView.setFocusSearchDisabled(focusSearchDisabled);
        gridView.setNumRows(numRows);
    }

    public static void configureGrid(VerticalGridView gridView, boolean focusSearchDisabled, int numColumns) {
        gridView.setFocusSearchDisabled(focusSearchDisabled);
        gridView.setNumColumns(numColumns);
    }

    /** Rebinds the item at position after the delay, once the row has been laid out. */
    public static void smoothScrollTo(RecyclerView.Adapter<?> adapter, int position, int delayMs) {
        if (adapter == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> adapter.notifyItemChanged(position), delayMs);
    }
}
