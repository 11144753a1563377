/*
 * Describes one social sign-in provider as a row in a FastAdapter list, built from the
 * item_sso_social layout. The item holds the provider data and a replaceable click callback; each
 * bind sets the provider name, picks a bundled icon from that name, and attaches a click handler
 * that hands the item's data to its current listener. unbindView clears just the view's handler,
 * and the icon never comes from a remote URI.
 */
package tv.cybedex.tucano.feature.login.dialog.sso_social_list;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import kotlin.jvm.functions.Function1;

import java.util.List;
import java.util.Locale;

import com.mikepenz.fastadapter.items.AbstractItem;

import tv.cybedex.tucano.common.model.config.SsoSocialData;

import kotlin.Unit;

public final class SSOSocialListItem extends AbstractItem<SSOSocialListItem, SSOSocialListItem.ViewHolder> {

    private final SsoSocialData socialData;
    private Function1<? super SsoSocialData, Unit> clickListener;

    /**
     * Null data and listener: binding changes nothing and clicks are never wired.
     */
    public SSOSocialListItem() {
        this(null, null);
    }

    public SSOSocialListItem(
            SsoSocialData socialData,
        Function1<? super SsoSocialData, Unit> clickListener
    ) {
        this.socialData = socialData;
        this.clickListener = clickListener;
    }

    public final SsoSocialData getSocialData() {
        return socialData;
    }

    @SuppressWarnings("unchecked")
    public final Function1<SsoSocialData, Unit> getClickListener() {
        return (Function1<SsoSocialData, Unit>) clickListener;
    }

    public final void setClickListener(Function1<? super SsoSocialData, Unit> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_sso_social;
    }

    @Override
    public int getType() {
        return R.id.item_sso_social;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    public static final class ViewHolder extends FastAdapter.ViewHolder<SSOSocialListItem> {
        @BindView(R.id.item_social_title)
        public AppCompatTextView titleView;

        @BindView(R.id.item_social_icon)
        public AppCompatImageView iconView;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void bindView(SSOSocialListItem item, List<Object> payloads) {
            final SsoSocialData data = item.getSocialData();
            // With null data the reused row keeps the previous title and icon.
            if (data != null) {
                TextView titleView = this.titleView;
                if (titleView != null) {
                    titleView.setText(data.getName());
                }

                AppCompatImageView appCompatImageView = iconView;
                if (appCompatImageView != null) {
                    // Every bind replaces the icon, so recycled rows never show an earlier
                    // provider's logo; the name goes straight to resolveIconResource, which calls
                    // toLowerCase on it.
                    appCompatImageView.setImageDrawable(ContextCompat.getDrawable(appCompatImageView.getContext(), resolveIconResource(data.getName())));
                }

                // Unlike the operator rows, the handler reads the data from the item at click time
                // instead of capturing it; the field is final, so both give the same value.
                itemView.setOnClickListener(v -> invokeClick(item, v));
            }
        }

        private static final void invokeClick(
                SSOSocialListItem item,
                View view
        ) {
            // Looked up on each click, so a listener replaced after binding is used; with none set
            // the click is ignored.
            Function1<SsoSocialData, Unit> clickListener = item.getClickListener();
            if (clickListener != null) {
                clickListener.invoke(item.getSocialData());
            }
        }

        @Override
        public void unbindView(SSOSocialListItem item) {
            // The click handler is removed from the view; the item's listener is kept for rebinding.
            itemView.setOnClickListener(null);
        }
        // Any provider other than Google or Facebook gets the Apple logo.
        private int resolveIconResource(String operatorName) {
             // Matching is on the name lowercased with the default locale, so upper- or mixed-case
             // spellings match, but a name with surrounding spaces falls through to the last
             // branch.
             return operatorName.toLowerCase(Locale.getDefault()).equals("google") ? R.drawable.ic_google
                :operatorName.toLowerCase(Locale.getDefault()).equals("facebook")?R.drawable.ic_sso_fb:R.drawable.ic_apple_logo;
        }
    }
}
