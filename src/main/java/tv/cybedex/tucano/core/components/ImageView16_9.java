/*
 * An image view whose height is always set to 9/16 of its resolved width.
 */
package tv.cybedex.tucano.core.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageView16_9 extends AppCompatImageView {

    public ImageView16_9(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView16_9(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a width of 1920 gives a height of 1080. Integer division truncates, so a
        // width of 100 gives 900 / 16 = 56.
        int width = resolveSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec) * 9 /16;
        int myMeasure = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, myMeasure);
    }
}
