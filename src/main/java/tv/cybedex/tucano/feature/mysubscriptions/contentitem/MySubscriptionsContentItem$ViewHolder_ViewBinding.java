/*
 * Fills the view fields of a MySubscriptionsContentItem.ViewHolder from a row's view hierarchy and
 * clears them again. The constructor looks up each id in source and casts the view to the field's
 * type. unbind drops the holder and nulls every field, and it can succeed only once per binding.
 */
package tv.cybedex.tucano.feature.mysubscriptions.contentitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class MySubscriptionsContentItem$ViewHolder_ViewBinding implements Unbinder {
	private MySubscriptionsContentItem.ViewHolder target;

	public MySubscriptionsContentItem$ViewHolder_ViewBinding(MySubscriptionsContentItem.ViewHolder target, View source) {
		this.target = target;

		// Utils.findRequiredViewAsType throws when the id is missing or the view is not of the
		// given class; the quoted field text names the field in that error. The separator, last,
		// is found with findRequiredView and kept as a plain View.
		target.packageName = Utils.findRequiredViewAsType(source, R.id.tv_package_tv, "field 'packageName'", TextView.class);
		target.packagePrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'packagePrice'", AppCompatTextView.class);
		target.tvSubscriptionExpirationDate = Utils.findRequiredViewAsType(source, R.id.tv_subscription_expiration_date, "field 'tvSubscriptionExpirationDate'", AppCompatTextView.class);
		target.llSubscriptionFlag = Utils.findRequiredViewAsType(source, R.id.ll_subscription_flag, "field 'llSubscriptionFlag'", LinearLayout.class);
		target.tvSubscriptionFlag = Utils.findRequiredViewAsType(source, R.id.tv_subscription_flag, "field 'tvSubscriptionFlag'", AppCompatTextView.class);
		target.ivSubscriptionFlag = Utils.findRequiredViewAsType(source, R.id.iv_subscription_flag, "field 'ivSubscriptionFlag'", AppCompatImageView.class);
		target.packageImage = Utils.findRequiredViewAsType(source, R.id.package_image, "field 'packageImage'", ImageView.class);
		target.packageDescriptions = Utils.findRequiredViewAsType(source, R.id.package_descriptions, "field 'packageDescriptions'", TextView.class);
		target.alreadySubscribeImageView = Utils.findRequiredViewAsType(source, R.id.subscription_already_subscribe_imageview, "field 'alreadySubscribeImageView'", ImageView.class);
		target.alreadySubscribeTextView = Utils.findRequiredViewAsType(source, R.id.subscription_already_subscribe_textview, "field 'alreadySubscribeTextView'", TextView.class);
		target.alreadySubscribeSeparator = Utils.findRequiredView(source, R.id.subscription_separator, "field 'alreadySubscribeSeparator'");
	}

	@Override
	public void unbind() {
		MySubscriptionsContentItem.ViewHolder target = this.target;
		// A second unbind finds target already null and throws instead of silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Cleared before the fields so the binding stops holding the holder even if the binding
		// object itself is kept.
		this.target = null;

		target.packageName = null;
		target.packagePrice = null;
		target.tvSubscriptionExpirationDate = null;
		target.llSubscriptionFlag = null;
		target.tvSubscriptionFlag = null;
		target.ivSubscriptionFlag = null;
		target.packageImage = null;
		target.packageDescriptions = null;
		target.alreadySubscribeImageView = null;
		target.alreadySubscribeTextView = null;
		target.alreadySubscribeSeparator = null;
	}
}
