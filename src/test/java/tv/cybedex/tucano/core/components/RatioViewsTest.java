/*
 * Measures the ratio-keeping views with explicit MeasureSpecs and checks the derived side.
 * Attribute sets built by Robolectric pick which side is fixed (orientation) and give the ratio as
 * width_height text. The fixed 16:9 views and MaxHeightFrameLayout are built without attributes.
 */
package tv.cybedex.tucano.core.components;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;

import com.calvaren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RatioViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static AttributeSet attrs(String orientation, String ratio) {
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.orientation, orientation)
                .addAttribute(R.attr.ratio, ratio)
                .build();
    }

    private static void measure(View view, int widthSpec, int heightSpec) {
        view.measure(widthSpec, heightSpec);
    }

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    private static int atMost(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
    }

    private static final int UNSPECIFIED = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    @Test
    public void ratioImageViewDerivesHeightFromWidthOrWidthFromHeight() {
        // With no attributes, the width drives the height at 16:9: 1080 × 9 / 16 = 607.5, measured
        // as 607.
        RatioImageView byDefault = new RatioImageView(context, Robolectric.buildAttributeSet().build());
        measure(byDefault, exactly(1080), UNSPECIFIED);
        assertEquals(1080, byDefault.getMeasuredWidth());
        assertEquals(607, byDefault.getMeasuredHeight());

        RatioImageView vertical = new RatioImageView(context, attrs("vertical", "4_3"));
        // Vertical orientation fixes the height and derives the width: 300 × 4 / 3 = 400, inside
        // the AT_MOST 1000 bound.
        measure(vertical, atMost(1000), exactly(300));
        assertEquals(400, vertical.getMeasuredWidth());
        assertEquals(300, vertical.getMeasuredHeight());
    }

    @Test
    public void ratioRelativeLayoutDerivesHeightFromWidthOrWidthFromHeight() {
        RatioRelativeLayout square = new RatioRelativeLayout(context, attrs("horizontal", "1_1"));
        // With 1_1, the height equals the exact width of 500, well inside the 2000 bound.
        measure(square, exactly(500), atMost(2000));
        assertEquals(500, square.getMeasuredHeight());

        RatioRelativeLayout vertical = new RatioRelativeLayout(context, attrs("vertical", "16_9"));
        // With 16_9 and a fixed height of 360, the width is 360 × 16 / 9 = 640.
        measure(vertical, atMost(2000), exactly(360));
        assertEquals(640, vertical.getMeasuredWidth());
        assertEquals(360, vertical.getMeasuredHeight());
    }

    @Test
    public void sixteenNineViewsTakeNineSixteenthsOfTheWidth() {
        ImageView16_9 image = new ImageView16_9(context, null);
        measure(image, exactly(1080), UNSPECIFIED);
        assertEquals(607, image.getMeasuredHeight());

        RelativeLayout169 layout = new RelativeLayout169(context, null);
        // 720 × 9 / 16 = 405 even though the height spec allows at most 100, so the ratio wins
        // over the AT_MOST bound.
        measure(layout, exactly(720), atMost(100));
        assertEquals(720, layout.getMeasuredWidth());
        assertEquals(405, layout.getMeasuredHeight());
    }

    @Test
    public void maxHeightFrameLayoutCapsEveryHeightMode() {
        MaxHeightFrameLayout layout = new MaxHeightFrameLayout(context, null);
        View child = new View(context);
        child.setMinimumHeight(1000);
        layout.addView(child);
        layout.setMaxHeight(600);

        // The child asks for 1000 px. The 600 cap applies under EXACTLY 900 and under UNSPECIFIED,
        // while AT_MOST 500 gives 500, the smaller of the two bounds.
        measure(layout, exactly(400), exactly(900));
        assertEquals(600, layout.getMeasuredHeight());
        measure(layout, exactly(400), UNSPECIFIED);
        assertEquals(600, layout.getMeasuredHeight());
        measure(layout, exactly(400), atMost(500));
        assertEquals(500, layout.getMeasuredHeight());
    }
}
