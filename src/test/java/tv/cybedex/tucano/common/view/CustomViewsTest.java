/*
 * Exercises several custom widgets in isolation under Robolectric. Each test builds a view with
 * the shared themed context and drives it by hand with measure, layout, clicks or touch events. It
 * then checks geometry, checked state or callbacks. The views are never attached to a window, so
 * every size comes from MeasureSpecs the test passes explicitly.
 */
package tv.cybedex.tucano.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.calvaren.R;
import com.google.android.gms.cast.MediaTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import images.ImageLoadCallback;
import images.ImageLoader;

import tv.cybedex.tucano.common.model.sso.SSOView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    /**
     * An AppCompat theme is wrapped around the application so that AppCompat widgets, such as the
     * spinner inside the drop-list field, can be created.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            androidx.appcompat.R.style.Theme_AppCompat);

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    /** Five 200 px wide items. */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> fiveItems() {
        // Items are plain Views with fixed 200 by 100 layout params and nothing to bind, so only
        // their count and size matter to the layout manager.
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(200, 100));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        };
    }

    @Test
    public void pickerFadesItemsByDistanceAndReportsTheCentredOne() {
        RecyclerView list = new RecyclerView(context);
        PickerLayoutManager manager = new PickerLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        List<View> centred = new ArrayList<>();
        manager.setOnItemCenterListener(centred::add);
        list.setLayoutManager(manager);
        list.setAdapter(fiveItems());
        // A width of exactly 1000 px fits all five 200 px items, as the child count check
        // confirms, and child 2 is the middle one.
        list.measure(exactly(1000), exactly(100));
        list.layout(0, 0, 1000, 100);

        assertEquals(5, manager.getChildCount());
        // Alpha falls as a child lies further from the centre: child 0, two items away, expects
        // 0.4; child 1, one item away, expects 0.5; and the centred child 2 stays fully opaque.
        assertEquals(0.4f, manager.getChildAt(0).getAlpha(), 1e-4);
        assertEquals(0.5f, manager.getChildAt(1).getAlpha(), 1e-4);
        assertEquals(1.0f, manager.getChildAt(2).getAlpha(), 1e-4);

        // The idle state is delivered directly, with no real scroll, and must report the centred
        // child exactly once.
        manager.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(1, centred.size());
        assertSame(manager.getChildAt(2), centred.get(0));
    }

    @Test
    public void radioGroupSelectsTheActiveTrackAndReportsTappedOnes() {
        MediaTrack english = new MediaTrack.Builder(7, MediaTrack.TYPE_AUDIO).setName("English").setLanguage("en").build();
        // This track has no name, only a language, so the expected label "French" has to come from
        // the language code.
        MediaTrack french = new MediaTrack.Builder(9, MediaTrack.TYPE_AUDIO).setLanguage("fr").build();
        TucanoRadioGroup group = new TucanoRadioGroup(context, null);
        long[] reported = {0};
        group.setOnSelectedTrackChangeListener((view, trackId) -> reported[0] = trackId);
        // 9 is the French track's id, so the second button starts checked.
        group.addTracks(context, Arrays.asList(english, french), 9);

        TucanoRadioButton first = (TucanoRadioButton) group.getChildAt(0);
        TucanoRadioButton second = (TucanoRadioButton) group.getChildAt(1);
        assertEquals("English", first.getText().toString());
        assertEquals("French", second.getText().toString());
        assertFalse(first.isChecked());
        assertTrue(second.isChecked());

        // A tap reports the tapped track's id through the listener and moves the check, so only
        // one button stays checked.
        first.performClick();
        assertEquals(7, reported[0]);
        assertTrue(first.isChecked());
        assertFalse(second.isChecked());

        TucanoRadioGroup noneActive = new TucanoRadioGroup(context, null);
        // With -1, which matches no track id, the first button is expected to be checked.
        noneActive.addTracks(context, Arrays.asList(english, french), -1);
        assertTrue(((TucanoRadioButton) noneActive.getChildAt(0)).isChecked());
    }

    @Test
    public void dropListFieldOffersItsOptionsAndShowsErrors() {
        // The field id comes out as the first argument in lower case, and a field built with the
        // mandatory flag false gets " (optional)" appended to its title.
        BeemixDropListInputLayout optional = new BeemixDropListInputLayout.BeemixDropListInputLayoutBuilder(
                context, "City", "City", false, "", Arrays.asList("Paris", "Lyon"), true).build();
        TextView title = (TextView) optional.getChildAt(0);
        androidx.appcompat.widget.AppCompatSpinner spinner = (androidx.appcompat.widget.AppCompatSpinner) optional.getChildAt(1);
        assertEquals("City (optional)", title.getText().toString());
        // Three adapter entries for two options: the spinner holds one entry beyond the given
        // list.
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("", optional.getValue());
        // isEmpty is expected false here even though the value is the empty string.
        assertFalse(optional.isEmpty());
        assertEquals("city", optional.getFieldId());

        BeemixDropListInputLayout mandatory = new BeemixDropListInputLayout.BeemixDropListInputLayoutBuilder(
                context, "country", "Country", true, "Lyon", Arrays.asList("Paris", "Lyon"), false).build();
        assertEquals("Country", ((TextView) mandatory.getChildAt(0)).getText().toString());
        assertEquals("Lyon", mandatory.getValue());
        assertFalse(mandatory.isEmpty());

        int errorColor = context.getResources().getColor(R.color.error_1);
        // Child 3 is the error view. A non-empty message shows it and colours the title error_1,
        // while an empty message hides it and restores primary_3_color.
        View error = mandatory.getChildAt(3);
        mandatory.setError("Required");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(errorColor, ((TextView) mandatory.getChildAt(0)).getCurrentTextColor());
        mandatory.setError("");
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(context.getResources().getColor(R.color.primary_3_color),
                ((TextView) mandatory.getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void imageLoaderShowsAPictureBoundBySize() throws Exception {
        File file = File.createTempFile("picture", ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // A real 40 by 40 PNG is written to a temp file so that the loader decodes an actual
            // image from a file URI.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(context);
        boolean[] heard = new boolean[2];
        ImageLoader.load(context, view, file.toURI(), "picture", 0, new ImageLoadCallback() {
            @Override
            public void onSuccess() {
                heard[0] = true;
            }

            @Override
            public void onComplete() {
                heard[1] = true;
            }
        }, 10);
        // Loading finishes asynchronously, so the main looper is idled in 10 ms steps, at most 200
        // times (about 2 seconds), until onComplete fires; onSuccess must have fired by then.
        for (int i = 0; i < 200 && !heard[1]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(heard[0]);
        file.delete();
    }

    @Test
    public void fullScreenDrawerPutsTheContentBelowTheStatusBar() {
        FullScreenDrawer drawer = new FullScreenDrawer(context, null);
        View content = new View(context);
        drawer.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View menu = new View(context);
        drawer.addView(menu, new DrawerLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        // The height is read from the drawer itself and must be positive, or the offset checks
        // below would hold trivially.
        int statusBar = drawer.getStatusBarHeight();
        assertTrue(statusBar > 0);

        drawer.measure(exactly(1080), exactly(1920));
        // At a height of 1920 px, the content is shortened by the status bar height and pushed
        // down by a top margin of the same size. The START menu keeps its 300 px width and the
        // full 1920 px height.
        assertEquals(1920 - statusBar, content.getMeasuredHeight());
        assertEquals(statusBar, ((DrawerLayout.LayoutParams) content.getLayoutParams()).topMargin);
        assertEquals(300, menu.getMeasuredWidth());
        assertEquals(1920, menu.getMeasuredHeight());
    }

    @Test
    public void toggleViewPagerIgnoresTouchesWhileDisabled() {
        ToggleViewPager pager = new ToggleViewPager(context, null);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        long now = SystemClock.uptimeMillis();
        // The same ACTION_DOWN event is fed before and after paging is disabled: it is handled
        // while paging is enabled, and once disabled it is neither handled nor intercepted.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertTrue(pager.onTouchEvent(down));
        pager.setPagingEnabled(false);
        assertFalse(pager.onTouchEvent(down));
        assertFalse(pager.onInterceptTouchEvent(down));
    }

    @Test
    public void ssoViewShowsItsLabelAndSizesItsIcon() {
        SSOView sso = new SSOView(context);
        sso.setText("Operator");
        sso.setImage(android.R.drawable.ic_menu_add);
        // The icon must measure 64 by 64 under UNSPECIFIED specs, so its size comes from this call
        // rather than from any parent constraint.
        sso.updateDrawableDimen(64);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        sso.measure(unspecified, unspecified);

        assertEquals("Operator", ((TextView) sso.findViewById(R.id.item_sso_textview)).getText().toString());
        ImageView icon = sso.findViewById(R.id.item_sso_imageview);
        assertTrue(icon.getDrawable() != null);
        assertEquals(64, icon.getMeasuredWidth());
        assertEquals(64, icon.getMeasuredHeight());
    }
}
