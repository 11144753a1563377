package tv.cybedex.tucano.core.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaxHeightFrameLayout extends FrameLayout {

    /**
     * Zero or negative leaves measuring untouched.
     */
    private int maxHeight = 0;

    public MaxHeightFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MaxHeightFrameLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected void onMeasure(int i, int i2) {
        if (maxHeight > 0) {
            int height = MeasureSpec.getSize(i2);
            switch (MeasureSpec.getMode(i2)) {
                // Integer.MIN_VALUE is AT_MOST, 0 is UNSPECIFIED and 1073741824 is EXACTLY.
                // EXACTLY 900 with maxHeight 600 becomes EXACTLY 600.
                case Integer.MIN_VALUE:
                    i2 = MeasureSpec.makeMeasureSpec(Math.min(height, maxHeight), Integer.MIN_VALUE);
                    break;
                case 0:
                    // Unbounded height becomes at most maxHeight.
                    i2 = MeasureSpec.makeMeasureSpec(maxHeight, Integer.MIN_VALUE);
                    break;
                case 1073741824:
                    i2 = MeasureSpec.makeMeasureSpec(Math.min(height, maxHeight), 1073741824);
                    break;
            }
        }
        super.onMeasure(i, i2);
    }

    public void setMaxHeight(int maxHeight)
    {
        // Applies from the next measure pass; no relayout is requested here.
        this.maxHeight = maxHeight;
    }
}
