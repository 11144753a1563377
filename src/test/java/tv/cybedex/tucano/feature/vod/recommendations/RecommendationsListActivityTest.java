/*
 * Opens the recommendations screen after a login through the shared VOD harness, whose test back
 * end supplies the rows, and checks it by the texts it shows. Clicking a row's header shows all of
 * that category in the same screen. The back key therefore first returns to the rows, and only a
 * second press closes the activity.
 */
package tv.cybedex.tucano.feature.vod.recommendations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.cybedex.tucano.feature.vod.VodScreens.item;
import static tv.cybedex.tucano.feature.vod.VodScreens.shown;

import android.content.Intent;
import android.view.View;

import com.calvaren.R;

import ki.ContentRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.cybedex.tucano.feature.vod.VodScreens;
import tv.cybedex.tucano.feature.vod.voddetails.VodDetailsActivity;

/** The recommendations, after a login, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecommendationsListActivityTest {
    /**
     * Built before and closed after each test.
     */
    private VodScreens vod;

    @Before
    public void setUp() throws Exception {
        vod = new VodScreens();
    }

    @After
    public void tearDown() {
        vod.close();
    }

    @Test
    public void aRowPerCategoryThenAllOfOneAndAnAssetOpensItsDetails() throws Exception {
        // The login screen returned by logIn is the context of the intent that opens the
        // recommendations.
        RecommendationsListActivity recommendations = vod.open(new Intent(vod.logIn(), RecommendationsListActivity.class));
        View lists = recommendations.findViewById(R.id.activity_recommendations_container);
        shown(lists, "Because you watched Paper Kites");
        shown(lists, "Summer Fair");

        ((View) shown(lists, "Late-night picks").getParent()).performClick();
        // Clicking an episode's image starts the details screen with a request for that asset, id
        // 6 here.
        item(shown(lists, "Night Shift - Episode 2")).findViewById(R.id.item_imageview).performClick();

        Intent details = vod.screens.nextStarted();
        assertEquals(VodDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(6L, ((ContentRequest) details.getParcelableExtra(VodDetailsActivity.getParamsKey())).getAssetId());
    }

    @Test
    public void backFromACategoryShowsTheRowsAgainThenCloses() throws Exception {
        RecommendationsListActivity recommendations = vod.open(new Intent(vod.logIn(), RecommendationsListActivity.class));
        View lists = recommendations.findViewById(R.id.activity_recommendations_container);
        ((View) shown(lists, "Late-night picks").getParent()).performClick();
        shown(lists, "Night Shift - Episode 2");

        // The first back returns to the rows instead of closing; only the second finishes the
        // activity.
        recommendations.onBackPressed();
        shown(lists, "Because you watched Paper Kites");
        recommendations.onBackPressed();

        assertTrue(recommendations.isFinishing());
    }
}
