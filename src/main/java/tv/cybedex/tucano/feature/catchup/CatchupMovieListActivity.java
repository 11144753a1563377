/*
 * Opens the simple movie list for catch-up content, adding a channel id to the launch extras and
 * showing the items through a catch-up grid adapter.
 */
package tv.cybedex.tucano.feature.catchup;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import base.BaseGridAdapter;

import tv.cybedex.tucano.feature.catchup.adapters.CatchUpMovieGridViewsAdapter;
import tv.cybedex.tucano.feature.vod.vodmovielist.SimpleMovieListActivity;

public class CatchupMovieListActivity extends SimpleMovieListActivity {
    public static void launch(Activity activity, long channelId, long catalogId, String title) {
        Intent intent = new Intent(activity, CatchupMovieListActivity.class);
        intent.putExtra("BUNDLE_CHANNEL_ID", channelId);
        intent.putExtra("KEY_CATALOG_ID", catalogId);
        intent.putExtra("KEY_TITLE", title);
        activity.startActivity(intent);
    }

    @Override protected void loadCatalog() {
        // The channel id, -1 when absent, is set on the model before the inherited catalog load
        // runs.
        model.setChannelId(getIntent().getLongExtra("BUNDLE_CHANNEL_ID", -1L));
        super.loadCatalog();
    }

    @Override protected BaseGridAdapter createAdapter() {
        // The adapter starts with an empty list.
        return new CatchUpMovieGridViewsAdapter(this, new ArrayList<>());
    }
}
