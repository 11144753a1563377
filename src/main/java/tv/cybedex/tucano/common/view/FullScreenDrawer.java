/*
 * Measures a DrawerLayout's children with its own onMeasure in place of the inherited one. The
 * layout must be given an exact width and height. A child with no gravity is the content: it is
 * pushed down by the status bar height and sized to fill the rest exactly. A child with horizontal
 * gravity is a drawer sized from its own layout params, and any other visible child stops
 * measurement with an exception.
 */
package tv.cybedex.tucano.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

public class FullScreenDrawer extends DrawerLayout {
    public FullScreenDrawer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FullScreenDrawer(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    boolean isContentView(View child) {
        // Content is recognised only by a gravity of exactly NO_GRAVITY (0); any set bit makes the
        // child a drawer candidate instead.
        return ((LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY;
    }

    boolean isDrawer(View child) {
        final int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        // Resolves START and END to LEFT or RIGHT for the child's layout direction, so START
        // becomes RIGHT in a right-to-left layout; any horizontal bit then marks the child as a
        // drawer.
        final int absGravity = Gravity.getAbsoluteGravity(gravity,
                child.getLayoutDirection());
        return (absGravity & (Gravity.LEFT | Gravity.RIGHT)) != 0;
    }

    int getDrawerGravity(View drawerView) {
        final int gravity = ((LayoutParams) drawerView.getLayoutParams()).gravity;
        return Gravity.getAbsoluteGravity(gravity,
                drawerView.getLayoutDirection());
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimen in the android package; getIdentifier
        // gives 0 when it is absent, and the height then stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    static String describeGravity(int gravity) {
        // START and END carry the relative-direction bit, so the whole constant must match; plain
        // LEFT (3) lacks that bit and falls through to the hex form "3".
        if ((gravity & Gravity.START) == Gravity.START) {
            return "START";
        } else if ((gravity & Gravity.END) == Gravity.END) {
            return "END";
        } else {
            return Integer.toHexString(gravity);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // Anything other than EXACTLY on both axes, such as a wrap_content size, is rejected
        // before any child is measured.
        if (!(widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY)) {
            throw new IllegalArgumentException(
                    "DrawerLayout must be measured with MeasureSpec.EXACTLY.");
        } else {

            setMeasuredDimension(widthSize, heightSize);
            for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
                View child = getChildAt(i);
                // GONE children are left unmeasured.
                if (child.getVisibility() == GONE) {
                    continue;
                }
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int wspec, hspec;
                if (isContentView(child)) {
                    // content starts below the status bar
                    lp.topMargin = getStatusBarHeight();
                    wspec = View.MeasureSpec.makeMeasureSpec(
                            widthSize - lp.leftMargin - lp.rightMargin,
                            View.MeasureSpec.EXACTLY);
                    hspec = View.MeasureSpec.makeMeasureSpec(
                            heightSize - lp.topMargin - lp.bottomMargin,
                            View.MeasureSpec.EXACTLY);
                } else if (isDrawer(child)) {

                    final int drawerAbsoluteGravity;
                    final int drawerParentMask = 0;

                    drawerAbsoluteGravity =
                            getDrawerGravity(child) & Gravity.HORIZONTAL_GRAVITY_MASK;


                    if ((drawerParentMask & drawerAbsoluteGravity) != 0) {
                        throw new IllegalStateException("Child drawer has absolute gravity "
                                + describeGravity(drawerAbsoluteGravity) + " but this "
                                + "already has a drawer view along that edge");
                    }

                    // Drawers are measured against the parent's own specs minus their margins, so
                    // lp.width and lp.height decide their size, as for any ViewGroup child.
                    wspec = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
                            0 + lp.leftMargin + lp.rightMargin,
                            lp.width);
                    hspec = ViewGroup.getChildMeasureSpec(heightMeasureSpec,
                            lp.topMargin + lp.bottomMargin,
                            lp.height);
                } else {
                    throw new IllegalStateException("Child " + child + " at index " + i
                            + " does not have a valid layout_gravity - must be Gravity.START,"
                            + " Gravity.END or Gravity.NO_GRAVITY");
                }

                child.measure(wspec, hspec);
            }
        }
    }

}
