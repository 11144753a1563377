/*
 * Binds each view field of OffersContentItem.ViewHolder to its child view by id when constructed,
 * and clears those fields again in unbind. The constructor looks up every child with
 * Utils.findRequiredViewAsType, which throws instead of returning null when a view is absent. The
 * target field holds the bound holder until unbind runs. Because unbind nulls target before
 * clearing anything, it can run only once, and a second call throws.
 */
package tv.cybedex.tucano.feature.signup.contentitem

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import butterknife.Unbinder
import com.calvaren.R
import butterknife.internal.Utils

class `OffersContentItem$ViewHolder_ViewBinding`(holder: OffersContentItem.ViewHolder, view: View): Unbinder {

    /**
     * Holds the holder that is still bound. Null means unbind has already run.
     */
    private var target: OffersContentItem.ViewHolder? = holder

    init {
        // The string names the field in the exception ButterKnife raises when the id is missing
        // from this view's hierarchy.
        holder.offerTitle = Utils.findRequiredViewAsType(view, R.id.offer_title, "field 'offerTitle'", TextView::class.java)
        holder.offerPrice = Utils.findRequiredViewAsType(view, R.id.offer_price, "field 'offerPrice'", AppCompatTextView::class.java)
        holder.offerImage = Utils.findRequiredViewAsType(view, R.id.offer_image, "field 'offerImage'", ImageView::class.java)
        holder.seeMore = Utils.findRequiredViewAsType(view, R.id.see_more, "field 'seeMore'", ImageView::class.java)
        holder.offerDescriptions = Utils.findRequiredViewAsType(view, R.id.offer_description, "field 'offerDescriptions'", TextView::class.java)
        holder.offerSubscribeButton = Utils.findRequiredViewAsType(view, R.id.offer_subscribe_button, "field 'offerSubscribeButton'", AppCompatTextView::class.java)
        holder.container = Utils.findRequiredViewAsType(view, R.id.container, "field 'container'", ConstraintLayout::class.java)
        holder.offerFlagIcon = Utils.findRequiredViewAsType(view, R.id.offer_flag, "field 'offerFlagIcon'", LinearLayout::class.java)
        holder.alreadySubscribeImageView = Utils.findRequiredViewAsType(view, R.id.subscription_already_subscribe_imageview, "field 'alreadySubscribeImageView'", ImageView::class.java)
        holder.alreadySubscribeTextView = Utils.findRequiredViewAsType(view, R.id.subscription_already_subscribe_textview, "field 'alreadySubscribeTextView'", TextView::class.java)
    }

    override fun unbind() {
        // Taking the holder and nulling target first is what makes a repeated unbind fail with
        // this message rather than clear an already cleared holder.
        val holder = target ?: throw IllegalStateException("Bindings already cleared.")
        target = null
        // lateinit properties can't be assigned null from Kotlin, so their fields are cleared reflectively
        val holderClass = OffersContentItem.ViewHolder::class.java
        // getField finds only public fields. It works because a lateinit property exposes its
        // backing field with the setter's visibility, which is public here. Renaming a property or
        // making it private makes this throw NoSuchFieldException.
        holderClass.getField("offerTitle").set(holder, null)
        holderClass.getField("offerPrice").set(holder, null)
        holderClass.getField("offerImage").set(holder, null)
        holderClass.getField("seeMore").set(holder, null)
        holderClass.getField("offerDescriptions").set(holder, null)
        holderClass.getField("offerSubscribeButton").set(holder, null)
        holderClass.getField("container").set(holder, null)
        holderClass.getField("offerFlagIcon").set(holder, null)
        holderClass.getField("alreadySubscribeImageView").set(holder, null)
        holderClass.getField("alreadySubscribeTextView").set(holder, null)
    }

}
