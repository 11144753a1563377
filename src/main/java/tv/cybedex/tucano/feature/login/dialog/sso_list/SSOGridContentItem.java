/*
 * Describes one single sign-on operator tile for a FastAdapter grid: the item holds the operator
 * data and a replaceable click callback, and its holder renders them into the
 * item_sso_grid_operator layout. On creation the holder asks Companion for a column width based on
 * orientation, then each bind applies that width, sets the name, loads the logo or blanks the
 * icon, and wires clicks back to the item's current listener. unbindView removes only the view's
 * click handler.
 */
package tv.cybedex.tucano.feature.login.dialog.sso_list;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import kotlin.jvm.functions.Function1;

import images.ImageLoader;

import java.net.URI;
import java.util.List;

import com.mikepenz.fastadapter.items.AbstractItem;

import tv.cybedex.tucano.common.model.sso.SSOOperatorData;

import kotlin.Unit;

public final class SSOGridContentItem extends AbstractItem<SSOGridContentItem, SSOGridContentItem.ViewHolder> {

    public static final Companion Companion = new Companion();

    private final SSOOperatorData operatorData;
    private Function1<? super SSOOperatorData, Unit> clickListener;

    /**
     * Leaves data and listener null; such a tile gets its width but no content and never reports
     * clicks.
     */
    public SSOGridContentItem() {
        this(null, null);
    }

    public SSOGridContentItem(
            SSOOperatorData operatorData,
        Function1<? super SSOOperatorData, Unit> clickListener
    ) {
        this.operatorData = operatorData;
        this.clickListener = clickListener;
    }

    public final SSOOperatorData getOperatorData() {
        return operatorData;
    }

    /**
     * The stored listener accepts SSOOperatorData or a supertype, so callers can invoke the
     * returned function with operator data directly.
     */
    @SuppressWarnings("unchecked")
    public final Function1<SSOOperatorData, Unit> getClickListener() {
        return (Function1<SSOOperatorData, Unit>) clickListener;
    }

    public final void setClickListener(Function1<? super SSOOperatorData, Unit> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_sso_grid_operator;
    }

    @Override
    public int getType() {
        return R.id.item_sso_operator;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    public static final class ViewHolder extends FastAdapter.ViewHolder<SSOGridContentItem> {
        /**
         * Computed once when the holder is created, so a recycled holder keeps the width from its
         * creation.
         */
        private final int itemWidth;

        @BindView(R.id.item_title)
        public AppCompatTextView titleView;

        @BindView(R.id.item_icon)
        public AppCompatImageView iconView;

        @BindView(R.id.item_sso_operator)
        public ViewGroup itemContainer;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            Companion companion = SSOGridContentItem.Companion;
            Context context = view.getContext();
            this.itemWidth = companion.calculateItemWidth(context);
        }

        @Override
        public void bindView(SSOGridContentItem item, List<Object> payloads) {
            // Width is applied before the data check, so even a tile with null data gets the
            // column width.
            applyItemWidth();
            final SSOOperatorData data = item.getOperatorData();
            // With null data nothing else is touched, so a reused view keeps the previous title
            // and icon.
            if (data != null) {
                TextView titleView = this.titleView;
                if (titleView != null) {
                    titleView.setText(data.getName());
                }
                CharSequence logoName = data.getLogoName();
                // Null or empty logo names skip loading; a non-empty one goes through URI.create,
                // which throws IllegalArgumentException for a malformed string.
                boolean hasLogo = logoName != null && logoName.length() > 0;
                if (hasLogo) {
                    ImageLoader.loadImage(
                        iconView.getContext(),
                        iconView,
                        URI.create(data.getLogoName()),
                        "",
                        R.drawable.ic_empty_asset,
                        null,
                        null
                    );
                } else {
                    // Without a logo the icon is cleared and painted black, so a recycled tile
                    // shows no earlier operator's logo.
                    ImageView imageView = this.iconView;
                    if (imageView != null) {
                        imageView.setImageDrawable(null);
                        imageView.setBackgroundColor(imageView.getContext().getResources().getColor(android.R.color.black));
                    }
                }
                // The listener is read when the click happens, so one set after binding is still
                // used.
                itemView.setOnClickListener(v -> invokeClick(item, data, v));
            }
        }

        private void applyItemWidth() {
            // Params are changed in place and set back, which makes the container request a new
            // layout at the new width.
            ViewGroup.LayoutParams layoutParams = this.itemContainer != null
                    ? this.itemContainer.getLayoutParams()
                    : null;
            if (layoutParams != null) {
                layoutParams.width = this.itemWidth;
            }
            if (this.itemContainer != null) {
                this.itemContainer.setLayoutParams(layoutParams);
            }
        }

        @Override
        public void unbindView(SSOGridContentItem item) {
            // The click handler is removed from the view; the item keeps its listener for the next bind.
            itemView.setOnClickListener(null);
        }

        private static final void invokeClick(
                SSOGridContentItem item,
                SSOOperatorData data,
                View view
        ) {
            Function1<SSOOperatorData, Unit> clickListener = item.getClickListener();
            if (clickListener != null) {
                clickListener.invoke(data);
            }
        }
    }

    /**
     * Reached through the static Companion field; the private constructor keeps that field the
     * only instance.
     */
    public static final class Companion {
        private Companion() {
        }

        // Three columns in portrait, five in landscape, after a fixed 140px margin.
        public final int calculateItemWidth(Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int totalItems = metrics.widthPixels < metrics.heightPixels ? 3 : 5;
            // A 1080x1920 portrait screen gives (1080 - 140) / 3 = 313 px after integer division;
            // 1920x1080 landscape gives (1920 - 140) / 5 = 356 px. A square screen counts as
            // landscape.
            return (metrics.widthPixels - 140) / totalItems;
        }
    }
}
