package ji;

import android.widget.ImageView;

import sd.ViewUtils;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.ChannelItem;

/**
 * Whether the account may watch a channel (AssetAccess's rule), and the lock a channel shows when
 * it may not.
 */
public final class ContentLock {
    public static final Manager instance = new Manager();

    private ContentLock() {
    }

    public static final class Manager {
        private Manager() {
        }

        public boolean isAccessible(ChannelItem channel) {
            return AssetAccess.canAccessChannel(channel);
        }

        /**
         * The lock shows on a channel the account may not watch; an asset is not locked here.
         */
        public void updateLockIcon(ImageView view, ChannelItem channel, AssetItem asset) {
            ViewUtils.setVisible(view, channel != null && !isAccessible(channel));
        }
    }
}
