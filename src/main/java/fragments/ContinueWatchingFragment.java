/*
 * Shows the account's continue-watching list. onCreateView inflates the layout and sets a
 * FastItemAdapter on the RecyclerView. It then subscribes to AccountRepository.getContinueWatching
 * and turns each AssetItem into a catch-up or VOD row item whose listener is this fragment. A tap
 * on either kind of item, and play on a VOD item, launch VodDetailsActivity for the asset's id.
 * The subscription lives in a CompositeDisposable that onDestroyView clears.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import ki.ContentRequest;

import repository.AccountRepository;

import timber.log.Timber;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.feature.continuewatching.entry.ContinueWatchingContentCatchupItem;
import tv.cybedex.tucano.feature.continuewatching.entry.ContinueWatchingContentVodItem;
import tv.cybedex.tucano.feature.vod.voddetails.VodDetailsActivity;

/**
 * What the user started watching, from the back end, each with how far they got; an entry opens
 * its details (a catch-up programme in its catch-up row). The players are not in the app yet: play
 * opens the details too, which play it.
 */
public class ContinueWatchingFragment extends Fragment implements ContinueWatchingContentVodItem.Listener,
        ContinueWatchingContentCatchupItem.Listener {
    /**
     * newInstance only constructs the fragment, with no arguments bundle.
     */
    public static final Companion Companion = new Companion();

    /**
     * Cleared rather than disposed in onDestroyView, so it stays usable when the view is created
     * again and a new subscription is added.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_continue_watching, container, false);
        RecyclerView list = view.findViewById(R.id.continue_watching_recycler_view);
        TextView empty = view.findViewById(R.id.continue_watching_empty);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        FastItemAdapter<IItem> adapter = new FastItemAdapter<>();
        list.setAdapter(adapter);
        // A failure is only logged with Timber.w; the list and the empty text then stay as
        // inflated.
        disposables.add(new AccountRepository(requireContext()).getContinueWatching().subscribe(assets -> {
            List<IItem> items = new ArrayList<>();
            for (AssetItem asset : assets) {
                // isCatchup picks the row kind for each asset.
                items.add(asset.isCatchup() ? new ContinueWatchingContentCatchupItem().setAssetItem(asset).setListener(this)
                        : new ContinueWatchingContentVodItem().setAssetItem(asset).setListener(this));
            }
            // set replaces all items, so a later emission does not pile onto the earlier list.
            adapter.set(items);
            // The empty text shows only after an emission with no assets; before the first
            // emission, its visibility is what the layout gives.
            empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }, Timber::w));
        return view;
    }

    @Override
    public void onItemClick(ContinueWatchingContentVodItem item) {
        VodDetailsActivity.LAUNCHER.launch(requireContext(), new ContentRequest(item.getAssetItem().getAssetId(), -1L));
    }

    @Override
    public void onItemClick(ContinueWatchingContentCatchupItem item) {
        // Builds the same request as the VOD click, from the asset id alone.
        VodDetailsActivity.LAUNCHER.launch(requireContext(), new ContentRequest(item.getAssetItem().getAssetId(), -1L));
    }

    @Override
    public void onPlayClick(ContinueWatchingContentVodItem item) {
        // Play opens the details screen, exactly like a tap on the row.
        onItemClick(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
    }

    public static final class Companion {
        private Companion() {
        }

        public ContinueWatchingFragment newInstance() {
            return new ContinueWatchingFragment();
        }
    }
}
