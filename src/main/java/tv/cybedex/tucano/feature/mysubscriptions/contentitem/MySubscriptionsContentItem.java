/*
 * Represents one subscription as a row in a FastAdapter list and binds it to the row's views. The
 * item holds the Subscription and a click listener, both set through chainable setters before the
 * row is shown. The ViewHolder reads them in bindView to fill name, price with recurrence, status
 * flag, expiration, synopsis, already-subscribed markers and the package image, and it forwards
 * row clicks to the listener.
 */
package tv.cybedex.tucano.feature.mysubscriptions.contentitem;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import helpers.ConfigHelper;
import helpers.PriceFormatter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import formatting.SubscriptionFormatter;

import images.ImageUrls;

import java.util.List;

import com.mikepenz.fastadapter.items.AbstractItem;

import utils.DurationFormatter;
import utils.ViewUtils;
import utils.UserUtils;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.OfferStatus;
import tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.Subscription;

import imageloader.ImageLoader;

public class MySubscriptionsContentItem extends AbstractItem<MySubscriptionsContentItem, MySubscriptionsContentItem.ViewHolder> {

    private OnItemClickListener clickListener;

    private Subscription subscription;

    /**
     * FastAdapter calls this with the inflated item_my_subscriptions_content row from
     * getLayoutRes.
     */
    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_my_subscriptions_content;
    }

    /**
     * FastAdapter uses this id to tell item kinds apart when reusing view holders.
     */
    @Override
    public int getType() {
        return R.id.item_my_devices_content;
    }

    /**
     * Returns this so an item can be built in one chain, e.g. new
     * MySubscriptionsContentItem().setSubscription(s).setClickListener(l).
     */
    public MySubscriptionsContentItem setClickListener(OnItemClickListener listener) {
        clickListener = listener;
        return this;
    }

    /**
     * bindView dereferences the subscription without a check, so it must be set before the item is
     * bound.
     */
    public MySubscriptionsContentItem setSubscription(Subscription subscription) {

        this.subscription = subscription;
        return this;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public interface OnItemClickListener {


        void onItemClick(MySubscriptionsContentItem item);
    }

    protected class ViewHolder extends com.mikepenz.fastadapter.FastAdapter.ViewHolder<MySubscriptionsContentItem> {

        @BindView(R.id.tv_package_tv)
        protected TextView packageName;

        @BindView(R.id.tv_price)
        protected AppCompatTextView packagePrice;

        @BindView(R.id.tv_subscription_expiration_date)
        protected AppCompatTextView tvSubscriptionExpirationDate;

        @BindView(R.id.ll_subscription_flag)
        protected LinearLayout llSubscriptionFlag;

        @BindView(R.id.tv_subscription_flag)
        protected AppCompatTextView tvSubscriptionFlag;

        @BindView(R.id.iv_subscription_flag)
        protected AppCompatImageView ivSubscriptionFlag;

        @BindView(R.id.package_image)
        protected ImageView packageImage;

        @BindView(R.id.package_descriptions)
        protected TextView packageDescriptions;

        @BindView(R.id.subscription_already_subscribe_imageview)
        ImageView alreadySubscribeImageView;

        @BindView(R.id.subscription_already_subscribe_textview)
        TextView alreadySubscribeTextView;

        @BindView(R.id.subscription_separator)
        View alreadySubscribeSeparator;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * Up-to-date subscriptions show the already-subscribed icon, text and separator; others
         * hide all three with GONE so they take no space.
         */
        private int getAlreadySubscribeVisibility(MySubscriptionsContentItem item) {

            return !item.getSubscription().isUpToDate() ? View.GONE : View.VISIBLE;

        }

        /**
         * clickListener is read from the item instance that created this holder in getViewHolder,
         * not from the item passed in. It is called without a null check, so it must be set before
         * a click.
         */
        private void onItemClick(MySubscriptionsContentItem item, View view) {
            clickListener.onItemClick(item);
        }

        private String formatPrice(Context context, Subscription subscription, String currencyCode) {

            // The base price is currency_template filled with the price with VAT and the formatted
            // currency code. A recurrence suffix is added only when priceDetail exists with a
            // non-zero period and a unit: period 3 gives " / 3 <unit>", while period 1 leaves the
            // number out.
            String cost = String.format(context.getString(R.string.currency_template), subscription.getPriceWithVat(), PriceFormatter.format(currencyCode));
            if (subscription.getPriceDetail() != null && subscription.getPriceDetail().getRecurrencePeriod() != 0 && subscription.getPriceDetail().getRecurrenceUnit() != null) {
                int recurrencePeriod = subscription.getPriceDetail().getRecurrencePeriod();
                String period = recurrencePeriod > 1 ? String.valueOf(recurrencePeriod) : "";
                String recurrenceUnit = DurationFormatter.format(context, subscription.getPriceDetail().getRecurrenceUnit());
                cost += " / " + period + " " + recurrenceUnit;
            }
            return cost;
        }

        private void setStatusText(Context context, Subscription subscription) {

            // No status (null or 0) leaves the previous text in place; bindView hides
            // llSubscriptionFlag under the same condition, so that text is not seen.
            if (subscription.getStatusId() == null || subscription.getStatusId() == 0)
                return;

            String statusText;

            switch (OfferStatus.Companion.fromValue(subscription.getStatusId())) {
                case ACTIVE:
                    statusText = context.getString(R.string.option_active);
                    break;
                case PENDING:
                    statusText = context.getString(R.string.option_pending);
                    break;
                case TERMINATED:
                    statusText = context.getString(R.string.option_terminated);
                    break;
                case CANCELED:
                    statusText = context.getString(R.string.option_canceled);
                    break;
                case ORDERED:
                    statusText = context.getString(R.string.option_ordered);
                    break;
                case DISBARRED:
                    statusText = context.getString(R.string.option_disbarred);
                    break;
                // Statuses not matched above read as suspended.
                default:
                    statusText = context.getString(R.string.suspended);
                    break;

            }


            tvSubscriptionFlag.setText(statusText);

        }

        @Override
        public void bindView(MySubscriptionsContentItem item, List<Object> list) {

            // The session key feeds both the image URL and its cache key below.
            ConfigHelper config = TucanoApplication.getAppComponent();
            String sessionKey = UserUtils.getSessionKey(itemView.getContext());

            packageName.setText(item.getSubscription().getName());
            packagePrice.setText(formatPrice(packagePrice.getContext(), item.getSubscription(), config.getConfiguration().getOptions().getTucanoCurrencyCode()));
            setStatusText(tvSubscriptionFlag.getContext(), item.getSubscription());

            ViewUtils.setVisible(llSubscriptionFlag, item.getSubscription().getStatusId() != null && item.getSubscription().getStatusId() != 0);

            SubscriptionFormatter.INSTANCE.bindExpiration(tvSubscriptionExpirationDate, item.getSubscription());
            // A null synopsis becomes an empty string so a recycled row does not keep an older
            // description; the text is parsed as HTML.
            packageDescriptions.setText(Html.fromHtml(item.getSubscription().getSynopsis() != null ? item.getSubscription().getSynopsis() : ""));

            int alreadySubscribeVisibility = getAlreadySubscribeVisibility(item);
            alreadySubscribeImageView.setVisibility(alreadySubscribeVisibility);
            alreadySubscribeTextView.setVisibility(alreadySubscribeVisibility);
            alreadySubscribeSeparator.setVisibility(alreadySubscribeVisibility);

            // Set on every bind so a reused row forwards clicks for its current item.
            itemView.setOnClickListener(view -> onItemClick(item, view));

            ImageUrls url = ImageUrls.INSTANCE;
            // The image URL carries the session key, and the second argument is built from image
            // type, option id and the same key.
            ImageLoader.load(itemView.getContext(), packageImage
                    , item.subscription.getOptionsUrl().withSessionKey(sessionKey).getUrl()
                    , url.getOptionImageUrlById("" + item.subscription.getImageType(), String.valueOf(item.subscription.getIdOption()), sessionKey)
                    , R.mipmap.placeholder_thumbnail, null, null);

        }

        @Override
        public void unbindView(MySubscriptionsContentItem item) {

            // Only packagePrice's listener is cleared here; the row listener from bindView is
            // replaced on the next bind.
            packagePrice.setOnClickListener(null);

        }
    }
}
