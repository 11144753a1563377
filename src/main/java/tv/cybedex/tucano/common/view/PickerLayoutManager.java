package tv.cybedex.tucano.common.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PickerLayoutManager extends LinearLayoutManager {
    private float mScaleReference;
    private float mRatio;
    private float mMinAlpha;
    private PickerLayoutManager.OnItemCenterListener mListener;
    private boolean mAlphaEnabled;

    public PickerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.mScaleReference = 1.0F;
        this.mRatio = 0.8F;
        this.mMinAlpha = 0.4F;
        this.mAlphaEnabled = true;
    }

    // fades items out the farther they are from the center
    private void updateItemScales() {
        float orientationConstant = (float)getWidth();
        float halfOfReference = orientationConstant / 2.0F;
        // Example: a width of 1000 the reference is 500 and the fade distance 400. A child
        // centred at 300 is 200 away, giving 0.5; one 400 or more away gives 0, floored to
        // mMinAlpha 0.4.
        float maxScaleDistance = halfOfReference * this.mRatio;

        for(int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            float viewCenter = (float)(getDecoratedLeft(child) + getDecoratedRight(child)) / 2.0F;
            float distanceToReference = Math.abs(halfOfReference - viewCenter);
            distanceToReference = Math.min(maxScaleDistance, distanceToReference);
            float scale = -1.0F * distanceToReference / maxScaleDistance;
            float value = this.mScaleReference * scale + 1.0F;
            if (this.mAlphaEnabled) {
                child.setAlpha(Math.max(value, this.mMinAlpha));
            }
        }

    }

    public void setOnItemCenterListener(PickerLayoutManager.OnItemCenterListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        this.updateItemScales();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // On state 0 the child with the largest alpha, the one nearest the centre, is reported.
        // Ties keep the earlier index, and index 0 is reported when none is above 0.
        if (state == 0 && this.mListener != null) {
            float mCurrentMaxScale = 0.0F;
            int currentMaxPosition = 0;

            for(int i = 0; i < this.getChildCount(); ++i) {
                if (mCurrentMaxScale < this.getChildAt(i).getAlpha()) {
                    mCurrentMaxScale = this.getChildAt(i).getAlpha();
                    currentMaxPosition = i;
                }
            }

            this.mListener.onItemCentered(this.getChildAt(currentMaxPosition));
        }

        if (state == 0) {
            this.updateItemScales();
        }

    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A vertical orientation consumes none of dx and leaves item alpha unchanged.
        if (this.getOrientation() == HORIZONTAL) {
            int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
            this.updateItemScales();
            return scrolled;
        } else {
            return 0;
        }
    }

    public interface OnItemCenterListener {
        void onItemCentered(View view);
    }
}
