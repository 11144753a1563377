/*
 * A FastAdapter list row that shows one Subscription offer: its name, a formatted price, an HTML
 * synopsis, a localized image, a suspended flag, and either an already-subscribed mark or a
 * subscribe button. The item holds the subscription and listener passed to its with-methods.
 * ViewHolder.bindView copies that data into views bound by ButterKnife and puts the row back into
 * its collapsed state. Tapping the row calls toggle, which animates the description and button
 * heights open or shut. Tapping the button hands the item to the listener, and unbindView removes
 * both click handlers.
 */
package tv.cybedex.tucano.feature.signup.contentitem

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import butterknife.BindView
import butterknife.ButterKnife
import com.calvaren.R
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import helpers.PriceFormatter
import images.ImageLoader
import logging.Logger
import od.LocalizedUrl
import sd.DisplayUtils
import tv.cybedex.tucano.TucanoApplication
import tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.OfferStatus
import tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.Subscription
import utils.LanguagePreferences
import kotlin.math.roundToLong

class OffersContentItem: AbstractItem<OffersContentItem, OffersContentItem.ViewHolder>() {

    /**
     * Read by the holder when the subscribe button is tapped. While it is null, taps do nothing.
     */
    private var clickListener: OnOfferClickListener? = null
    var subscription: Subscription? = null
        private set

    /**
     * Builder-style setter that returns this so calls can be chained with withSubscription.
     */
    fun withClickListener(onOfferClickListener: OnOfferClickListener?): OffersContentItem {
        this.clickListener = onOfferClickListener
        return this
    }

    fun withSubscription(subscription: Subscription?): OffersContentItem {
        this.subscription = subscription
        return this
    }

    /**
     * FastAdapter uses this int as the view type to tell row kinds apart. A resource id is reused
     * here only because it is a unique int.
     */
    override fun getType(): Int {
        return R.id.offer_subscribe_button
    }

    /** defines the layout which will be used for this item in the list  */
    override fun getLayoutRes(): Int {
        return R.layout.item_subscription_offer
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    /**
     * ButterKnife.bind in init fills the lateinit fields below. If v is null they stay unset, and
     * the first access throws UninitializedPropertyAccessException.
     */
    class ViewHolder(v: View?) : FastAdapter.ViewHolder<OffersContentItem>(v) {

        @BindView(R.id.offer_title)
        lateinit var offerTitle: TextView

        @BindView(R.id.offer_price)
        lateinit var offerPrice: AppCompatTextView

        @BindView(R.id.offer_image)
        lateinit var offerImage: ImageView

        @BindView(R.id.see_more)
        lateinit var seeMore: ImageView

        @BindView(R.id.offer_description)
        lateinit var offerDescriptions: TextView

        @BindView(R.id.offer_subscribe_button)
        lateinit var offerSubscribeButton: AppCompatTextView

        @BindView(R.id.container)
        lateinit var container: ConstraintLayout

        @BindView(R.id.offer_flag)
        lateinit var offerFlagIcon: LinearLayout

        @BindView(R.id.subscription_already_subscribe_imageview)
        lateinit var alreadySubscribeImageView: ImageView

        @BindView(R.id.subscription_already_subscribe_textview)
        lateinit var alreadySubscribeTextView: TextView

        init {
            if (v != null) ButterKnife.bind(this, v)
        }

        /**
         * Belongs to the recycled holder, not to the item, so bindView resets it for every new
         * row.
         */
        private var expanded = false

        /**
         * Clones the container's current constraints so that only the image's bottom edge changes.
         * true frees that edge. false pins it to the container bottom with a 16dp margin.
         */
        private fun setImageConstraints(hasDesc: Boolean) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(container)
            if (hasDesc) constraintSet.clear(
                R.id.offer_image,
                ConstraintSet.BOTTOM)
            else constraintSet.connect(
                R.id.offer_image,
                ConstraintSet.BOTTOM,
                R.id.container,
                ConstraintSet.BOTTOM,
                DisplayUtils.dp(16)
            )
            constraintSet.applyTo(container)
        }

        override fun bindView(item: OffersContentItem, payloads: List<Any>) {

            val configHelper = TucanoApplication.getAppComponent()
            offerTitle.text = item.subscription?.name

            // With no recurrenceUnit, prints priceWithVat using the configured currency code.
            // Otherwise it prints the recurring amount, using priceWithVat when recurring is
            // exactly 0.0, followed by the period. For example, a period of 3 with unit "month"
            // gives "3 " plus the string resource named month. A period of 1 or less gives only
            // the localized unit. A null context leaves the text null.
            offerPrice.text = offerPrice.context?.let {
                val currency = item.subscription?.priceDetail?.currency
                val recurrenceUnit = item.subscription?.priceDetail?.recurrenceUnit
                val recurring = item.subscription?.priceDetail?.recurring
                val recurringFromPriceWithVat = item.subscription?.priceWithVat?.toDouble()
                // A missing period counts as 0, so only the unit name is shown.
                val recurrencePeriod = item.subscription?.priceDetail?.recurrencePeriod ?: 0
                if (recurrenceUnit == null) {
                    String.format(it.getString(R.string.currency_template),
                        item.subscription?.priceWithVat?.toFloat(),
                        PriceFormatter.format(configHelper.getConfig()?.options?.tucanoCurrencyCode)
                    )
                } else {
                    String.format(it.getString(R.string.offer_price_template),
                        String.format(it.getString(R.string.currency_template), if (recurring == 0.0) recurringFromPriceWithVat else recurring, PriceFormatter.format(currency)),
                        if (recurrencePeriod > 1) recurrencePeriod.toString() +" "+getLocalizedString(it, recurrenceUnit) else getLocalizedString(it, recurrenceUnit)
                    )
                }

            }

            offerDescriptions?.apply {
                // With a null synopsis the text is cleared.
                text = item.subscription?.synopsis?.let { synopsis ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(synopsis, Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        Html.fromHtml(synopsis)
                    }
                }
            }
            // The same language id selects both image URLs passed below.
            val languageId = LanguagePreferences.getLanguageId(offerImage.context)

            // Passes the options URL and a LocalizedUrl built from imageType and idOption, both
            // for languageId. The first is null when either subscription or optionsUrl is null,
            // and the second when subscription is null.
            ImageLoader.loadImage(itemView.context,
                offerImage,
                item.subscription?.optionsUrl?.forLanguage(languageId)?.build(),
                item.subscription?.let { subscription ->
                    LocalizedUrl
                        .build("${subscription.imageType}", subscription.idOption, languageId)
                },
                R.mipmap.placeholder_thumbnail,
                null,
                null)

            // Holders are recycled, so a previous row's expanded flag, running animations, heights
            // fixed mid-animation and arrow rotation would otherwise carry over. These lines
            // restore the collapsed look.
            expanded = false
            offerDescriptions.clearAnimation()
            offerSubscribeButton.clearAnimation()
            offerDescriptions.visibility = View.GONE
            offerDescriptions.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            offerSubscribeButton.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            seeMore.rotation = 0f
            // As laid out: the image's bottom is free, as in a newly made row.
            setImageConstraints(hasDesc = true)

            // These lambdas capture the item for this bind, and unbindView clears them before the
            // holder is reused.
            container.setOnClickListener { onToggleClick(item, it) }
            offerSubscribeButton.setOnClickListener { onSubscribeClick(item, it) }

            // The flag is shown only when statusId equals the SUSPENDED status value.
            if (item.subscription?.statusId == OfferStatus.SUSPENDED.value) {
                offerFlagIcon.visibility = View.VISIBLE
            } else {
                offerFlagIcon.visibility = View.GONE
            }

            val subscriptionUpToDate = isSubscriptionUpToDate(item)
            alreadySubscribeImageView.visibility = if (subscriptionUpToDate) View.VISIBLE else View.GONE
            alreadySubscribeTextView.visibility = if (subscriptionUpToDate) View.VISIBLE else View.GONE
            // Hidden when the subscription is already up to date, or when the config features do
            // not set isSubscriptionAllowed to true, which includes null. getConfig()!! throws if
            // no config is loaded.
            offerSubscribeButton.visibility = if (subscriptionUpToDate ||
                configHelper.getConfig()!!.getFeatures()?.isSubscriptionAllowed != true) View.GONE
            else View.VISIBLE
        }

        /**
         * Resolves a string resource by name at runtime, so a unit value "month" maps to
         * R.string.month if it exists. getIdentifier returns 0 for an unknown name, getString(0)
         * then throws, and the catch logs the error and returns null.
         */
        private fun getLocalizedString(c: Context?, name: String): String? {
            return try {
                val packageName = c?.packageName
                val r = c?.resources
                val id = if (c != null && r != null) r.getIdentifier(name, "string", packageName) else null
                if (id != null) c?.getString(id)
                else null
            } catch (e: Exception) {
                Logger.log(e.message ?: "")
                null
            }
        }

        private fun isSubscriptionUpToDate(item: OffersContentItem): Boolean {
            // A null subscription, or a null result from isUpToDate, counts as not up to date.
            return item.subscription?.isUpToDate() == true
        }

        private fun onSubscribeClick(item: OffersContentItem, v: View?) {
            item.clickListener?.onClick(item)
        }

        override fun unbindView(item: OffersContentItem) {
            // we make sure we recycle the clickListener
            container.setOnClickListener(null)
            offerSubscribeButton.setOnClickListener(null)
        }

        private fun onToggleClick(item: OffersContentItem, v: View?) {
            toggle(item)
        }

        /**
         * Shrinks the description and the subscribe button from their current measured heights to
         * zero, while the arrow turns from 180 to 0 degrees. At the final frame each view is
         * hidden, and the image is pinned to the container bottom, instead of a last height being
         * set.
         */
        fun collapse() {
            // Calculate how big it is, then slowly get smaller
            val heightBefore: Int = offerDescriptions.measuredHeight
            val initialAnim = object: Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                    seeMore.rotation = 180f - 180f*interpolatedTime
                    if (interpolatedTime == 1f) {
                        offerDescriptions.visibility = View.GONE
                        setImageConstraints(hasDesc = false)
                    } else {
                        offerDescriptions.layoutParams.height = heightBefore - (heightBefore * interpolatedTime).toInt()
                        offerDescriptions.requestLayout()
                    }
                }
                override fun willChangeBounds(): Boolean {
                    return true
                }
            }

            // Duration is height divided by half the density, in milliseconds. For example, 300px
            // at density 3 gives 300 / 1.5 = 200ms, so taller text takes longer.
            initialAnim.duration = (heightBefore/(container.context.resources.displayMetrics.density/2)).roundToLong()
            offerDescriptions.startAnimation(initialAnim)

            // Despite its name, this is the subscribe button's height, not the arrow's.
            val seeMoreHeight: Int = offerSubscribeButton.measuredHeight
            val seeMoreAnimation = object: Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                    if (interpolatedTime == 1f) {
                        offerSubscribeButton.visibility = View.GONE
                    } else {
                        offerSubscribeButton.layoutParams.height = seeMoreHeight - (seeMoreHeight * interpolatedTime).toInt()
                        offerSubscribeButton.requestLayout()
                    }
                }
            }

            seeMoreAnimation.duration = (seeMoreHeight/(container.context.resources.displayMetrics.density/2)).roundToLong()
            offerSubscribeButton.startAnimation(seeMoreAnimation)
        }

        /**
         * Measures the description at the parent's exact width with unbounded height, so
         * targetHeight is its full wrapped height even while it is GONE. It then grows from 1px.
         * The final frame sets WRAP_CONTENT so later text changes resize the view naturally.
         */
        fun expand(item: OffersContentItem) {
            // Remember the placement, to target the height
            val pw: Int = (offerDescriptions.parent as View).width
            offerDescriptions.measure(View.MeasureSpec.makeMeasureSpec(pw, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

            // Set it to 1 to slowly grow
            val targetHeight: Int = offerDescriptions.measuredHeight
            offerDescriptions.layoutParams.height = 1

            offerDescriptions.setVisibility(View.VISIBLE)
            // The image's bottom is freed before the description grows beneath it.
            setImageConstraints(hasDesc = true)

            val initialAnim = object: Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                    offerDescriptions.layoutParams.height =
                        if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT
                        else (targetHeight * interpolatedTime).toInt()
                    offerDescriptions.requestLayout()
                    seeMore.rotation = 180 * interpolatedTime
                }

                override fun willChangeBounds(): Boolean {
                    return true
                }
            }

            // Uses the same height-over-half-density rule as collapse, so opening and closing a
            // row take equal time.
            initialAnim.duration = (targetHeight/(container.context.resources.displayMetrics.density/2)).roundToLong()
            offerDescriptions.startAnimation(initialAnim)

            // An up-to-date row never shows the button, so its animation is skipped entirely.
            if (!isSubscriptionUpToDate(item)) {
                // Unlike the description, the button is not re-measured. This uses the
                // measuredHeight from its last layout pass.
                val seeMoreTargetHeight: Int = offerSubscribeButton.measuredHeight
                offerSubscribeButton.layoutParams.height = 1
                // Here visibility depends only on the config feature flag, because the up-to-date
                // case was already excluded above.
                offerSubscribeButton.visibility =
                    if (TucanoApplication.getAppComponent()
                            .getConfig()!!.getFeatures()?.isSubscriptionAllowed == true
                    )
                        View.VISIBLE else View.GONE
                val seeMoreAnimation = object : Animation() {
                    override fun applyTransformation(
                        interpolatedTime: Float,
                        t: Transformation
                    ) {
                        offerSubscribeButton.layoutParams.height =
                            if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT
                            else (seeMoreTargetHeight * interpolatedTime).toInt()
                        offerSubscribeButton.requestLayout()
                    }
                }

                seeMoreAnimation.duration = (seeMoreTargetHeight /(container.context.resources.displayMetrics.density/2)).roundToLong()
                offerSubscribeButton.startAnimation(seeMoreAnimation)
            }
        }

        /**
         * The flag is flipped after the animation starts, so a tap during an animation reverses
         * direction from the view's current mid-animation state.
         */
        fun toggle(item: OffersContentItem){
            if (expanded) collapse() else expand(item)
            expanded = !expanded
        }
    }

    /**
     * Receives the item whose subscribe button was tapped, so the handler can read its
     * subscription.
     */
    interface OnOfferClickListener {
        fun onClick(item: OffersContentItem)
    }

}
