/*
 * A titled, horizontally scrolling row of asset cards in the recommendations list. The item copies
 * its asset list when it is created. Each holder owns a nested FastItemAdapter on a horizontal
 * RecyclerView with spacing decoration. On every bind, the holder refills that adapter with one
 * `VodSecondaryContentItem` per asset, each sharing the row's listener. The same listener receives
 * "see all" taps together with the row title.
 */
package tv.cybedex.tucano.feature.vod.recommendations.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import gd.RecommendationContentListener;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.ArrayList;
import java.util.List;

import com.mikepenz.fastadapter.items.AbstractItem;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.feature.vod.vodhome.secondary.VodSecondaryContentItem;

import tv.cybedex.tucano.feature.myprofiles.items.SpacingItemDecoration;

public class RecommendationContentItem extends AbstractItem<RecommendationContentItem, RecommendationContentItem.ViewHolder> {

    /**
     * The list is copied, so later changes to the caller's list do not change the row. A null list
     * makes `addAll` throw.
     */
    private final List<AssetItem> assets = new ArrayList<>();
    /**
     * Can remain null; the child cards then get a null listener and "see all" gets no click
     * handler.
     */
    private RecommendationContentListener listener = null;

    private final String title;

    public RecommendationContentItem(String title, List<AssetItem> assets) {
        this.title = title;
        this.assets.addAll(assets);
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getType() {
        // Every row returns type 0, so the adapter treats all recommendation rows as a single view
        // type.
        return 0;
    }

    public void setListener(final RecommendationContentListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.view_home_secondary_content;
    }

    public class ViewHolder extends FastAdapter.ViewHolder<RecommendationContentItem> {

        /**
         * Each holder keeps one nested adapter and reuses it across binds.
         */
        FastItemAdapter adapter = new FastItemAdapter<>();

        @BindView(R.id.home_secondary_content_title)
        AppCompatTextView title;
        @BindView(R.id.home_see_all)
        View seeAll;
        @BindView(R.id.home_secondary_content_recycler)
        RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // This must follow `ButterKnife.bind`, because `recyclerView` is null until the
            // binding runs.
            setupRecyclerView();
        }

        @Override
        public void bindView(RecommendationContentItem item, List<Object> payloads) {
            title.setText(item.title);

            // The holder may be recycled from another row, so that row's cards are cleared first.
            adapter.clear();

            ArrayList children = new ArrayList<>();
            for (AssetItem asset : item.assets) {
                // Each card receives the row's listener, which may be null.
                children.add(new VodSecondaryContentItem().setContent(null, asset).setListener(item.listener));
            }
            adapter.set(children);

            // With no listener, this bind clears the click handler on "see all".
            if (item.listener == null) {
                seeAll.setOnClickListener(null);
                return;
            }
            seeAll.setOnClickListener(view -> onSeeAllClick(item, view));
        }

        @Override
        public void unbindView(RecommendationContentItem item) {
        }

        private void onSeeAllClick(RecommendationContentItem item, View view) {
            // This is reached only when the listener was non-null at bind time; the listener
            // receives the row title.
            item.listener.onSeeAllClicked(item.title);
        }

        private void setupRecyclerView() {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // `getDimension` returns pixels as a float, and the cast truncates it, so 12.75
            // becomes 12.
            int margin = (int) recyclerView.getContext().getResources().getDimension(R.dimen.recyclerview_home_secondary_margin);
            SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(margin);
            // Edge spacing is switched on before the decoration is attached to the list.
            spacingItemDecoration.setIncludeEdge(true);
            recyclerView.addItemDecoration(spacingItemDecoration);
            recyclerView.setAdapter(adapter);
        }
    }
}
