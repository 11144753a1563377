/*
 * Shows the offers screen. Launcher builds an intent carrying the asset type value and the item
 * IDs, and optionally a downloadable flag, then starts this activity. On create, the activity
 * inflates its layout through initBinding. On a first launch only, it places an OffersFragment in
 * the container and hands it the intent extras unchanged as its arguments. The toolbar home button
 * acts as back.
 */
package tv.cybedex.tucano.feature.subscription;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calvaren.R;

import databinding.ActivityOffersBinding;

import kotlin.collections.CollectionsKt;

import java.util.List;

import tv.cybedex.tucano.feature.signup.OffersFragment;

import base.BaseActivity;

public final class OffersActivity extends BaseActivity {
    public static final Launcher Companion = new Launcher();

    /**
     * A non-null bundle means the activity is being recreated and the fragment manager restores
     * the existing fragment, so adding another here would stack a duplicate.
     */
    private final void showOffersFragment(Bundle bundle) {
        if (bundle == null) {
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = OffersFragment.Companion.newInstance();
            // Passes every intent extra through, so whatever keys Launcher writes reach the
            // fragment as its arguments.
            fragment.setArguments(getIntent().getExtras());
            beginTransaction.replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public void initBinding() {
        ViewDataBinding contentView = DataBindingUtil.setContentView(this, R.layout.activity_offers);
        setBinding((ActivityOffersBinding) contentView);
    }

    public final void setBinding(ActivityOffersBinding activityOffersBinding) {
        // The binding is not stored.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showOffersFragment(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r = true;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            r = super.onOptionsItemSelected(item);
        }
        return r;
    }

    public static final class Launcher {
        private Launcher() {
        }

        public final void launch(Context context, AssetType assetType, List<Integer> list) {
            Intent intent = new Intent(context, OffersActivity.class);
            intent.putExtra("ASSET_TYPE", assetType.getValue());
            // The list is converted to a primitive int array so it can travel as an int[] extra.
            intent.putExtra("ITEM_IDS", CollectionsKt.toIntArray(list));
            context.startActivity(intent);
        }

        public final void launchWithDownloadOption(Context context, AssetType assetType, List<Integer> itemIds,
                boolean downloadable) {
            Intent intent = new Intent(context, OffersActivity.class);
            intent.putExtra("ASSET_TYPE", assetType.getValue());
            intent.putExtra("ITEM_IDS", CollectionsKt.toIntArray(itemIds));
            // Only this launch path adds the downloadable flag; intents from launch carry no
            // OPTION_DOWNLOADABLE extra at all.
            intent.putExtra("OPTION_DOWNLOADABLE", downloadable);
            context.startActivity(intent);
        }
    }
}
