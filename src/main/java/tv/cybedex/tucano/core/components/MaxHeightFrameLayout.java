/*
 * A frame layout that caps the height it passes to its children at maxHeight when maxHeight is
 * positive. A value of zero or less leaves measuring unchanged.
 */
package tv.cybedex.tucano.core.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaxHeightFrameLayout extends FrameLayout {

    /**
     * Zero means no cap. It can only change through setMaxHeight.
     */
    private int maxHeight = 0;

    public MaxHeightFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MaxHeightFrameLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            switch (MeasureSpec.getMode(heightMeasureSpec)) {
                // EXACTLY 900 with maxHeight 600 becomes EXACTLY 600.
                case MeasureSpec.AT_MOST:
                    // AT_MOST 900 with a cap of 600 becomes AT_MOST 600, while AT_MOST 400 stays
                    // 400.
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(height, maxHeight), MeasureSpec.AT_MOST);
                    break;
                case MeasureSpec.UNSPECIFIED:
                    // An unbounded spec becomes an upper bound at the cap, so content may still
                    // measure smaller than maxHeight.
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
                    break;
                case MeasureSpec.EXACTLY:
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(height, maxHeight), MeasureSpec.EXACTLY);
                    break;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int maxHeight)
    {
        // This only takes effect at the next measure pass, since no layout is requested here.
        this.maxHeight = maxHeight;
    }
}
