/*
 * Tests the continue-watching list after a login. The list is opened with the screen's own intent.
 * One test checks a started VOD row's duration and progress bar and a row with no progress. The
 * other finds the catchup row by its view holder type and checks its cover and its details intent.
 * Both tests check that a click starts VodDetailsActivity, and read the started intent through
 * screens.nextStarted.
 */
package tv.cybedex.tucano.feature.continuewatching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;

import ki.ContentRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.cybedex.tucano.feature.continuewatching.entry.ContinueWatchingContentCatchupItem;
import tv.cybedex.tucano.feature.login.TucanoScreens;
import tv.cybedex.tucano.feature.myaccount.AccountScreens;
import tv.cybedex.tucano.feature.vod.voddetails.VodDetailsActivity;

/**
 * What Anna started watching, opened by the screen's plain intent (nothing in the tree opens it)
 * after a login from the app's start, against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinueWatchingActivityTest {
    private TucanoScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new TucanoScreens();
        // Every test starts logged in with home open, set up through AccountScreens.home.
        AccountScreens.home(screens, "anna@example.com", "secret-1");
    }

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void eachStartedAssetShowsHowFarItGotAndOpensItsDetails() throws Exception {
        // The screen is built directly from its intent, and setup runs it through create, start
        // and resume.
        ContinueWatchingActivity screen = Robolectric.buildActivity(ContinueWatchingActivity.class,
                new Intent(screens.app, ContinueWatchingActivity.class)).setup().get();
        View list = screen.findViewById(R.id.continue_watching_recycler_view);
        // Rows arrive asynchronously from the back end, so the test waits for both titles before
        // it reads any row.
        waitFor(() -> AccountScreens.find(list, "The Quiet Harbour") != null && AccountScreens.find(list, "Northern Line") != null);
        View started = row(list, "The Quiet Harbour");
        // The started asset shows its duration as "1H44MN" and a visible bar at progress 1800. The
        // other asset hides its bar (GONE), so no space is kept for it.
        assertEquals("1H44MN", ((TextView) started.findViewById(R.id.tv_cw_vod_program_duration)).getText().toString());
        assertEquals(View.VISIBLE, started.findViewById(R.id.pb_cw_vod_progress).getVisibility());
        assertEquals(1800, ((android.widget.ProgressBar) started.findViewById(R.id.pb_cw_vod_progress)).getProgress());
        assertEquals(View.GONE, row(list, "Northern Line").findViewById(R.id.pb_cw_vod_progress).getVisibility());

        started.performClick();

        Intent details = screens.nextStarted();
        assertEquals(VodDetailsActivity.class.getName(), details.getComponent().getClassName());
    }

    @Test
    public void aStartedCatchupProgrammeHasTheCatchupRowWithItsCoverAndOpensItsDetails() throws Exception {
        ContinueWatchingActivity screen = Robolectric.buildActivity(ContinueWatchingActivity.class,
                new Intent(screens.app, ContinueWatchingActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.continue_watching_recycler_view);
        // The list is expected to hold three rows. The loop keeps the last row whose holder is the
        // catchup type, and the assertions that follow need one to exist.
        waitFor(() -> list.getChildCount() == 3);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof ContinueWatchingContentCatchupItem.ViewHolder) {
                row = list.getChildAt(i);
            }
        }
        // The cover's tag holds the image URI, and the test checks only the end of its path. The
        // details intent then carries asset id 302 in its ContentRequest.
        assertTrue(((java.net.URI) row.findViewById(R.id.iv_cw_vod_cover).getTag()).getPath().endsWith("images/511/302"));

        row.performClick();

        Intent details = screens.nextStarted();
        assertEquals(VodDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(302L, ((ContentRequest) details.getParcelableExtra(VodDetailsActivity.getParamsKey())).getAssetId());
    }

    /** The row of the list that shows the text. */
    private static View row(View list, String text) {
        // Climbs from the view holding the text up to the list's direct child, which is the whole
        // row. The text must be found inside the list for the loop to end there.
        View view = AccountScreens.find(list, text);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }
}
