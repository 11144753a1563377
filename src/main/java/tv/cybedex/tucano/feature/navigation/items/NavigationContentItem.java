/*
 * Describes one navigation entry as a FastAdapter list item. create fills the item with the entry
 * and a click listener and uses the entry's title resource as its identifier, and the nested
 * ViewHolder draws the entry's icon and title. On each bind the holder tints the text and icon
 * with one of two colors read when the holder was built, chosen by the item's selected state, and
 * sends row taps to the item's listener. unbindView removes that tap handler again.
 */
package tv.cybedex.tucano.feature.navigation.items;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import com.mikepenz.fastadapter.items.AbstractItem;

import tv.cybedex.tucano.feature.navigation.NavigationEntry;

import java.util.List;

public class NavigationContentItem extends AbstractItem<NavigationContentItem, NavigationContentItem.ViewHolder> {
    private ItemClickListener listener;
    private NavigationEntry navigation;

    public static NavigationContentItem create(NavigationEntry navigationEntry,
                                               ItemClickListener clickListener) {
        // Two entries with the same title resource get the same identifier.
        return new NavigationContentItem().withIdentifier(navigationEntry.getTitleRes()).setListener(clickListener).setNavigation(navigationEntry);
    }

    public NavigationEntry getNavigation() {
        return navigation;
    }

    @Override
    public NavigationContentItem.ViewHolder getViewHolder(View v) {
        return new NavigationContentItem.ViewHolder(v);
    }

    public NavigationContentItem setListener(ItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public NavigationContentItem setNavigation(NavigationEntry navigation) {
        this.navigation = navigation;
        return this;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_navigation_content;
    }

    @Override
    public int getType() {
        // The id resource returned here marks every row of this class as one view type in the
        // adapter.
        return R.id.item_navigation_content;
    }

    public interface ItemClickListener {

        void onItemClick(NavigationContentItem item);
    }

    protected static class ViewHolder extends FastAdapter.ViewHolder<NavigationContentItem> {
        @BindView(R.id.iv_navigation_item_icon)
        protected AppCompatImageView ivNavigationIcon;
        @BindView(R.id.textview_navigation_item_content)
        protected TextView contentText;

        /**
         * Both colors are resolved once in the constructor, so each bind only picks between these
         * two ints.
         */
        int primaryColor;
        int secondaryColor;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            primaryColor = ContextCompat.getColor(itemView.getContext(), R.color.colorPrimary);
            secondaryColor = ContextCompat.getColor(itemView.getContext(), R.color.primary_1_color);
        }

        private static void notifyClick(NavigationContentItem item, View view) {
            item.listener.onItemClick(item);
        }

        @Override
        public void bindView(final NavigationContentItem item, List<Object> payloads) {
            ivNavigationIcon.setImageResource(item.navigation.getIconRes());
            contentText.setText(item.navigation.getTitleRes());

            // SRC_IN tints the icon's visible pixels with the chosen color while keeping its
            // shape.
            if (item.isSelected()) {
                contentText.setTextColor(primaryColor);
                ivNavigationIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
            } else {
                contentText.setTextColor(secondaryColor);
                ivNavigationIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
            }
            // The lambda captures the item of this bind, so a recycled holder reports the item it
            // now shows, not the one before.
            itemView.setOnClickListener(view -> notifyClick(item, view));
        }

        @Override
        public void unbindView(NavigationContentItem item) {
            // Clearing the handler stops a recycled row from calling the listener of an item it no
            // longer shows.
            itemView.setOnClickListener(null);
        }
    }
}
