package tv.cybedex.tucano.feature.home.secondary;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import sd.DisplayUtils;

/**
 * The gap between the large tiles of a home row: each but the last is followed by 8dp.
 */
public class SecondaryItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.right = position < state.getItemCount() - 1 ? DisplayUtils.dp(8) : 0;
    }
}
