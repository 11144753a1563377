/*
 * One row of the profile list, holding a profile, the owning user, a click listener and two
 * display flags. The chained setters fill the item before it is handed to the adapter.
 * updateSelected sets the highlight flag. The nested holder reads all of these fields in bindView
 * to draw the avatar, age-limit subtitle, main-account marker and border. Taps on the row or on
 * its edit action are sent back to the listener with the item's profile.
 */
package tv.cybedex.tucano.feature.myprofiles.items;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import java.util.List;

import com.mikepenz.fastadapter.items.AbstractItem;

import sd.StringUtils;
import sd.ViewUtils;

import tv.cybedex.tucano.common.model.isp.ISPHelper;
import tv.cybedex.tucano.common.model.profile.AvatarHelper;
import tv.cybedex.tucano.common.model.user.User;
import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile;

public class ProfileItem extends AbstractItem<ProfileItem, ProfileItem.ViewHolder> {

    /**
     * While null, taps on the row and the action are ignored.
     */
    private ProfileListener listener = null;
    private Profile profile;
    private User user;
    /**
     * Changed only through updateSelected and read when the row is drawn, so the adapter must
     * redraw after changing it.
     */
    private boolean selected = false;
    /**
     * Defaults to showing the edit action; the select dialog turns it off.
     */
    private boolean actionVisible = true;

    public void setActionVisible(boolean actionVisible) {
        this.actionVisible = actionVisible;
    }


    public ProfileItem setListener(ProfileListener listener) {
        this.listener = listener;
        return this;
    }

    public ProfileItem setProfile(Profile profile) {
        this.profile = profile;
        return this;
    }

    public ProfileItem setUser(User user) {
        this.user = user;
        return this;
    }

    /**
     * A null profile leaves the previous highlight as it is rather than clearing it.
     */
    public void updateSelected(Profile profile) {
        if(profile == null) return;
        // Relies on Profile.equals, and this.profile must already be set or this throws a
        // NullPointerException.
        if (this.profile.equals(profile)) {
            selected = true;
        } else {
            selected = false;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_profile;
    }

    @Override
    public int getType() {
        return R.id.item_profile;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    protected static class ViewHolder extends com.mikepenz.fastadapter.FastAdapter.ViewHolder<ProfileItem> {

        @BindView(R.id.item_profile_avatar)
        ImageView avatar;

        @BindView(R.id.item_profile_title_textview)
        AppCompatTextView titleView;

        @BindView(R.id.item_profile_subtitle_textview)
        AppCompatTextView subtitleTextView;

        @BindView(R.id.item_profile_main)
        View mainAccount;

        @BindView(R.id.item_profile_edit)
        View action;

        /**
         * Filled from a dimension resource in the constructor and passed as the requested avatar
         * size.
         */
        int imageWidth = 0;
        int imageHeight = 0;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // getDimension gives pixels as a float; the cast truncates, and the square size is
            // used for both sides.
            int imageDim = (int) itemView.getContext().getResources()
                    .getDimension(R.dimen.profile_list_image_dim);

            imageWidth = imageDim;
            imageHeight = imageDim;
        }

        private void loadAvatar(Profile profile) {
            AvatarHelper.INSTANCE.setPictureFor(avatar, profile,
                    imageWidth, imageHeight);
        }

        private static void onActionClicked(ProfileItem item, View view) {
            if (item.listener == null) return;
            item.listener.onProfileEdit(item.profile);
        }

        private static void onItemClicked(ProfileItem item, View view) {
            if (item.listener == null) return;
            item.listener.onProfileSelected(item.profile);
        }

        /**
         * Set again on each bind so a recycled holder always reports the item it currently shows.
         */
        private void setClickListeners(ProfileItem item) {
            action.setOnClickListener(view -> onActionClicked(item, view));
            itemView.setOnClickListener(view -> onItemClicked(item, view));
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void bindView(ProfileItem item, List<Object> payloads) {
            Profile profile = item.profile;
            User user = item.user;

            ViewUtils.setVisible(action, item.actionVisible);

            // The bordered background marks the selected profile; any other profile gets the plain
            // rounded one.
            itemView.setBackgroundResource(item.selected ? R.drawable.black_rectangle_round_corners_with_primary_border
                    : R.drawable.black_rectangle_round_corners);

            // Without a picture, the avatar falls back to the drawable id for the user, and when
            // that is 0 to a bundled default icon.
            if (StringUtils.Companion.isNullOrEmpty(profile.getPicture())) {
                int id = ISPHelper.Companion.getAvatarDrawableId(user, null);
                if (id != 0) {
                    avatar.setImageResource(id);
                } else {
                    avatar.setImageResource(R.mipmap.default_profile_1_ic);
                }
            } else {
                loadAvatar(profile);
            }

            //subtitle
            if (profile.getMoralityLevel() == 0 && !profile.isKidProfile()) {
                subtitleTextView.setText(
                        itemView.getContext().getString(R.string.access_all_content)
                );
            } else {
                // For level 12 the formatted "up to" text with 12 is joined by a space to the
                // access_year plural chosen for quantity 12.
                subtitleTextView.setText(
                        String.format(itemView.getContext().getString(R.string.access_content_up_to), profile.getMoralityLevel())
                                + " "
                                + itemView.getContext().getResources().getQuantityString(
                                R.plurals.access_year, profile.getMoralityLevel())
                );
            }
            ViewUtils.show(subtitleTextView);

            //is main
            ViewUtils.setVisible(mainAccount, profile.isDefault());

            // The name is set last, after the views that depend on the profile's other fields.
            titleView.setText((item.profile.getName()));

            setClickListeners(item);
        }

        /**
         * Nothing is detached here, so click listeners stay on the view until the next bind
         * replaces them.
         */
        @Override
        public void unbindView(ProfileItem item) {

        }
    }
}
