/*
 * Looks up ten views of the subscription screen by id when bind is called and keeps them as
 * fields, so callers can fill them from one subscription and wire up the button.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.calvaren.R;

import tv.cybedex.tucano.core.components.RatioImageView;

/**
 * Binding of activity_my_subscription, a subscription's screen: its poster, title, synopsis,
 * price, end date, status and the button to subscribe or unsubscribe.
 */
public class MySubscriptionActivityBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final RatioImageView posterImage;
    public final TextView titleText;
    public final TextView synopsisText;
    public final TextView priceText;
    public final TextView expirationText;
    /**
     * The status group, its text and its icon are found separately, so the group can be hidden as
     * a whole while its text and icon are still set on their own.
     */
    public final View statusLayout;
    public final TextView statusText;
    public final ImageView statusIcon;
    public final Button unsubscribeButton;

    /**
     * Any id absent under root leaves its field null.
     */
    private MySubscriptionActivityBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        posterImage = root.findViewById(R.id.poster_image);
        titleText = root.findViewById(R.id.title_text);
        synopsisText = root.findViewById(R.id.synopsis_text);
        priceText = root.findViewById(R.id.price_text);
        expirationText = root.findViewById(R.id.expiration_text);
        statusLayout = root.findViewById(R.id.status_layout);
        statusText = root.findViewById(R.id.status_text);
        statusIcon = root.findViewById(R.id.status_icon);
        unsubscribeButton = root.findViewById(R.id.unsubscribe_button);
    }

    public static MySubscriptionActivityBinding bind(View root) {
        return new MySubscriptionActivityBinding(root);
    }
}
