/*
 * Shows one titled, horizontally scrolling row of VOD items. It inflates its own layout and sets
 * up a horizontal RecyclerView, with edge-inclusive spacing, over a FastItemAdapter. A tap on the
 * click area is forwarded as a selection of the bound model. bind must run before any tap reaches
 * dispatchSelection, because the model itself becomes the selection listener. setItems can be
 * called separately and replaces the adapter's contents.
 */
package tv.cybedex.tucano.feature.vod.vodhome.secondary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.calvaren.R;

import ee.ViewVodSecondaryBinding;

import com.mikepenz.fastadapter.IItem;

import java.util.ArrayList;

import sd.ViewUtils;

import tv.cybedex.tucano.feature.myprofiles.items.SpacingItemDecoration;

public class VodSecondaryView extends LinearLayout {
    private ViewVodSecondaryBinding binding;
    private com.mikepenz.fastadapter.commons.adapters.FastItemAdapter adapter = new com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<>();
    private SecondaryItem model;
    private ArrayList<IItem> items;
    private SelectionListener listener;

    public VodSecondaryView(Context context) {
        super(context);
        initViews();
    }

    public VodSecondaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VodSecondaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with attachToRoot set to true adds the layout directly as this view's child.
        binding = ViewVodSecondaryBinding.inflate(LayoutInflater.from(getContext()), this, true);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The spacing comes from a dimension resource. setIncludeEdge also adds that spacing
        // before the first item and after the last.
        SpacingItemDecoration decoration = new SpacingItemDecoration((int) getContext().getResources().getDimension(R.dimen.recyclerview_home_secondary_margin));
        decoration.setIncludeEdge(true);
        binding.recyclerView.addItemDecoration(decoration);
        binding.recyclerView.setAdapter(adapter);
        // With no item animator, replacing items through setItems redraws the row without change
        // animations.
        binding.recyclerView.setItemAnimator(null);
        binding.clickArea.setOnClickListener(this::onContainerClicked);
    }

    private void onContainerClicked(View v) {
        dispatchSelection();
    }

    private void dispatchSelection() {
        // Taps are ignored while the container is hidden. bind sets its visibility from
        // model.isVisible().
        if (binding.container.getVisibility() != VISIBLE) return;
        listener.onItemSelected(model);
    }

    public VodSecondaryView bind(
            SecondaryItem model) {
        binding.titleView.setText(model.getTitle());
        this.model = model;
        // The model is also its own selection listener, so a tap reports the model back to itself.
        listener = model;
        ViewUtils.setVisible(binding.container, model.isVisible());
        return this;
    }

    public VodSecondaryView setItems(ArrayList<IItem> items) {
        // A null list counts as empty, so the adapter is cleared instead of keeping its old items.
        if (items == null) items = new ArrayList<>();
        this.items = items;
        adapter.set(items);
        return this;
    }

    public interface SelectionListener {
        void onItemSelected(SecondaryItem current);
    }
}
