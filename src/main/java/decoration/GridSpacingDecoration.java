package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps in a grid of spanCount columns, in pixels: above each row, left and right of each tile,
 * and below the last row once the number of tiles is known.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacingTop;
    private final int spacingLeft;
    private final int spacingRight;
    private final int spanCount;
    private int itemCount;
    private int spacingBottom;

    public GridSpacingDecoration(int spacingTop, int spacingLeft, int spacingRight, int spanCount) {
        this.spacingTop = spacingTop;
        this.spacingLeft = spacingLeft;
        this.spacingRight = spacingRight;
        this.spanCount = spanCount;
    }

    /**
     * The grid now holds itemCount tiles; the last row gets spacingBottom below it.
     */
    public void updateSpacing(int itemCount, int spacingBottom) {
        this.itemCount = itemCount;
        this.spacingBottom = spacingBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        outRect.top = spacingTop;
        outRect.left = spacingLeft / 2;
        outRect.right = spacingRight / 2;
        int lastRowStart = itemCount - 1 - (itemCount - 1) % spanCount;
        if (itemCount > 0 && position >= lastRowStart) {
            outRect.bottom = spacingBottom;
        }
    }
}
