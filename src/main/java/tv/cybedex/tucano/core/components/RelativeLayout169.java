/*
 * A relative layout whose height is always 9/16 of its resolved width. It logs both incoming
 * measure specs first.
 */
package tv.cybedex.tucano.core.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import logging.Logger;

public class RelativeLayout169 extends RelativeLayout {

    public RelativeLayout169(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayout169(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.log(MeasureSpec.toString(widthMeasureSpec));
        Logger.log(MeasureSpec.toString(heightMeasureSpec));
        // A width of 1280 gives 720. Odd sizes truncate, so 1000 gives 9000 / 16 = 562.
        int width = resolveSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec) * 9 /16;
        int height = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, height);
    }
}
