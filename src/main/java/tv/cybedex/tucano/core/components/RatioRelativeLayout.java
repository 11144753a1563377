/*
 * A relative layout that fixes one side from the other by an XML-configured ratio, 16:9 unless
 * set. Orientation 0 sizes the height from the width, and any other value sizes the width from the
 * height. Both measure specs are logged on each pass.
 */
package tv.cybedex.tucano.core.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import logging.Logger;

import com.calvaren.R;

public class RatioRelativeLayout extends RelativeLayout {

    private int ratioWidth = 16;
    private int ratioHeight = 9;
    private int orientation = 0;

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context c, AttributeSet attrs) {
        // Design-time previews skip attribute reading and keep the defaults.
        if (isInEditMode()) {
            return;
        }
        TypedArray a = c.getTheme().obtainStyledAttributes(attrs, R.styleable.RatioRelativeLayout, 0, 0);

        // Index 0 is the orientation and index 1 is the ratio string, in the RatioRelativeLayout
        // styleable order.
        orientation = a.getInt(0, 0);
        String ratio = a.getString(1);
        if (!TextUtils.isEmpty(ratio)) {
            // "21_9" splits into 21 and 9. A missing underscore makes wh[1] out of bounds, and a
            // non-number fails parseInt.
            String[] wh = ratio.split("_");
            ratioWidth = Integer.parseInt(wh[0]);
            ratioHeight = Integer.parseInt(wh[1]);
        }

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.log(MeasureSpec.toString(widthMeasureSpec));
        Logger.log(MeasureSpec.toString(heightMeasureSpec));
        if (orientation == 0) {
            // Holds the derived height. A width of 720 at 16_9 gives 720 * 9 / 16 = 405. Division
            // by a zero ratioWidth throws.
            int width = resolveSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec) * ratioHeight / ratioWidth;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        } else {
            // Holds the derived width. A height of 300 at 1_1 gives 300. Multiplying before
            // dividing keeps the fraction until the last step.
            int height = resolveSize(getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec) * ratioWidth / ratioHeight;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getRatioWidth() {
        return this.ratioWidth;
    }

    public int getRatioHeight() {
        return this.ratioHeight;
    }
}
