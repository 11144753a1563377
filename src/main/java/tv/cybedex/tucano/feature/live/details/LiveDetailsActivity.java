package tv.cybedex.tucano.feature.live.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calvaren.R;

import dg.LiveArgs;

/**
 * A live channel's details: the channel the caller names (or one of its programmes).
 */
public class LiveDetailsActivity extends AppCompatActivity {

    private static final String EXTRA_LIVE_ARGS = "EXTRA_LIVE_ARGS";

    protected LiveArgs args;

    public static void launch(Activity activity, LiveArgs args) {
        activity.startActivity(new Intent(activity, LiveDetailsActivity.class)
                .putExtra(EXTRA_LIVE_ARGS, args));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_details);
        args = getIntent().getParcelableExtra(EXTRA_LIVE_ARGS);
    }
}
