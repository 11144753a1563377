/*
 * FastAdapter grid item wrapping one Avatar. Its holder shows the avatar picture sized from
 * dimension resources, shows the marker when this item is the selected one, and reports taps to an
 * optional listener. The selected flag is computed by setSelectedAvatar but read only in bindView,
 * so a change appears only after the item is bound again.
 */
package tv.cybedex.tucano.feature.faq.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import java.util.List;

import tv.cybedex.tucano.common.model.profile.AvatarHelper;
import tv.cybedex.tucano.common.restservice.pojo.user.profile.Avatar;

import sd.ViewUtils;

public class AvatarGridItem extends com.mikepenz.fastadapter.items.AbstractItem<AvatarGridItem, AvatarGridItem.ViewHolder> {
    private final Avatar avatar;
    /**
     * Stays false until setSelectedAvatar is called with an avatar equal to this one.
     */
    private boolean selected = false;


    private OnAvatarClickListener listener;

    public AvatarGridItem(Avatar avatar) {
        this.avatar = avatar;
    }

    @Override
    public int getType() {
        // Every avatar item reports the same view type 0, so all of them share one holder layout
        // and pool.
        return 0;
    }


    @Override
    public int getLayoutRes() {
        return R.layout.item_avatar;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    public void setListener(OnAvatarClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedAvatar(Avatar selectedAvatar) {
        // Compares with Avatar.equals, so passing null gives false and hides the marker on the
        // next bind.
        selected = avatar.equals(selectedAvatar);
    }

    public interface OnAvatarClickListener {
        void onAvatarClick(Avatar avatar);
    }

    protected static class ViewHolder extends com.mikepenz.fastadapter.FastAdapter.ViewHolder<AvatarGridItem> {

        @BindView(R.id.item_avatar_icon)
        ImageView icon;
        @BindView(R.id.item_avatar_is_selected)
        ImageView iconIsSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * listener is non-null here because bindView installs the click handler only after its
         * null check.
         */
        private static void onItemClick(AvatarGridItem item, View view) {
            item.listener.onAvatarClick(item.avatar);
        }

        @Override
        public void bindView(AvatarGridItem item, List<Object> payloads) {
            ViewUtils.setVisibility(iconIsSelected, item.selected , View.INVISIBLE);

            // The cast truncates the dimension values to whole pixels.
            AvatarHelper.INSTANCE
                    .setPictureFor(icon,
                            item.avatar,
                            (int) icon.getResources().getDimension(R.dimen.avatar_width),
                            (int) icon.getResources().getDimension(R.dimen.avatar_height));

            // With no listener, bindView returns before installing a click handler.
            if (item.listener == null) {
                return;
            }

            // The lambda captures this item, so a tap reports the avatar that was bound most
            // recently.
            itemView.setOnClickListener(v -> ViewHolder.onItemClick(item, v));
        }

        @Override
        public void unbindView(AvatarGridItem item) {

        }
    }
}
