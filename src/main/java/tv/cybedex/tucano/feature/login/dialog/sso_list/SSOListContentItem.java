/*
 * Describes one single sign-on operator as a row in a FastAdapter list, using the
 * item_sso_operator layout. The item carries operator data and a replaceable click callback; its
 * holder binds views once through ButterKnife, then each bind sets the name, loads the logo from
 * its URI or falls back to a bundled mipmap, and attaches a handler that forwards the data to the
 * item's current listener. Unlike the grid tile, rows get no computed width.
 */
package tv.cybedex.tucano.feature.login.dialog.sso_list;

import android.view.View;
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

public final class SSOListContentItem extends AbstractItem<SSOListContentItem, SSOListContentItem.ViewHolder> {

    private final SSOOperatorData operatorData;
    private Function1<? super SSOOperatorData, Unit> clickListener;

    /**
     * Both fields stay null, so binding leaves the row untouched and no click handler is attached.
     */
    public SSOListContentItem() {
        this(null, null);
    }

    public SSOListContentItem(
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
     * The stored type accepts SSOOperatorData or a supertype, so returning it as a function of
     * SSOOperatorData lets callers invoke it directly.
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
        return R.layout.item_sso_operator;
    }

    @Override
    public int getType() {
        return R.id.item_sso_operator;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    public static final class ViewHolder extends FastAdapter.ViewHolder<SSOListContentItem> {
        @BindView(R.id.item_title)
        public AppCompatTextView titleView;

        @BindView(R.id.item_icon)
        public AppCompatImageView iconView;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void bindView(SSOListContentItem item, List<Object> payloads) {
            final SSOOperatorData data = item.getOperatorData();
            // With null data the reused view keeps the previous row's title and icon.
            if (data != null) {
                TextView titleView = this.titleView;
                if (titleView != null) {
                    titleView.setText(data.getName());
                }
                CharSequence logoName = data.getLogoName();
                // Null or empty logo names skip loading; a non-empty name goes through URI.create,
                // which throws IllegalArgumentException for a malformed string.
                boolean hasLogo = logoName != null && logoName.length() > 0;
                if (hasLogo) {
                    ImageLoader.loadImage(
                        iconView.getContext(),
                        iconView,
                        URI.create(data.getLogoName()),
                        "",
                        R.mipmap.logo_gigya_84,
                        null,
                        null
                    );
                } else if (this.iconView != null) {
                    // Setting an image here replaces whatever a recycled row showed before.
                    this.iconView.setImageResource(R.mipmap.logo_gigya_84);
                }
                // The listener is read when the click happens, so setClickListener after binding
                // still takes effect.
                itemView.setOnClickListener(v -> invokeClick(item, data, v));
            }
        }

        @Override
        public void unbindView(SSOListContentItem item) {
            // Only the view's handler is dropped; the item keeps its listener and rebinding
            // attaches a new handler.
            itemView.setOnClickListener(null);
        }


        private static final void invokeClick(
                SSOListContentItem item,
                SSOOperatorData data,
                View view
        ) {
            Function1<SSOOperatorData, Unit> clickListener = item.getClickListener();
            // Without a listener the click does nothing.
            if (clickListener != null) {
                clickListener.invoke(data);
            }
        }
    }
}
