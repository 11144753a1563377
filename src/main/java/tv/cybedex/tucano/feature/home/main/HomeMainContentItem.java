/*
 * Represents one home-screen content card in a FastAdapter list. The item holds a HomeContentItem,
 * a source id, a click listener and a placeholder image, and the nested ViewHolder draws it.
 * Callers set these through chained setters before the item goes into an adapter. When the adapter
 * binds a row, the holder loads an image sized to two thirds of the screen and sends clicks on the
 * whole card and on its button to the listener. An item without content shows only a fixed brand
 * placeholder and gets no click listeners.
 */
package tv.cybedex.tucano.feature.home.main;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import sd.DisplayUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;


import od.ImageUriBuilder;

import sd.LocaleUtils;

import tv.cybedex.tucano.common.model.homecontent.HomeContentItem;

import images.ImageLoader;

public class HomeMainContentItem extends com.mikepenz.fastadapter.items.AbstractItem<HomeMainContentItem, HomeMainContentItem.ViewHolder> {
    private ClickListener listener;
    private Long sourceId;
    private HomeContentItem contentItem;
    /**
     * Shown while the image loads; it stays the poster placeholder unless setPlaceholderRes
     * replaces it.
     */
    private int placeholderRes = R.mipmap.placeholder_poster;

    public Long getSourceId() {
        return sourceId;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_home_main_content;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
            return new ViewHolder(v);
        }

        @Override
        public int getType() {
            // FastAdapter uses this id as the view type, so items returning the same id can reuse
            // each other's holders.
            return R.id.item_main_content;
        }

    public HomeContentItem getContentItem() {
        return contentItem;
    }

    /**
     * Both values are set together; within this class sourceId is only read back through
     * getSourceId.
     */
    public HomeMainContentItem setContent(HomeContentItem contentItem, Long sourceId) {
            this.contentItem = contentItem;
            this.sourceId = sourceId;
            return this;
    }

    public HomeMainContentItem setListener(final ClickListener listener) {
        this.listener = listener;
        return this;
    }

    public HomeMainContentItem setPlaceholderRes(final int placeholderRes) {
        this.placeholderRes = placeholderRes;
        return this;
    }

    /**
     * Both callbacks receive the item itself, so the receiver can reach its content and source id.
     */
    public interface ClickListener {
        void onContentClick(HomeMainContentItem homeMainContentItem);

        void onButtonClick(HomeMainContentItem homeMainContentItem);
    }

    protected static class ViewHolder extends FastAdapter.ViewHolder<HomeMainContentItem> {
        @BindView(R.id.video_image)
        protected AppCompatImageView videoImage;
        @BindView(R.id.video_button)
        protected View button;

        public ViewHolder(final View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * The listener is read from the item at click time, so it is whatever setListener last
         * stored.
         */
        private static void dispatchClick(final HomeMainContentItem item, final View view) {
            item.listener.onContentClick(item);
        }

        private static void dispatchButtonClick(final HomeMainContentItem item, final View view) {
            item.listener.onButtonClick(item);
        }

        @Override
        public void bindView(final HomeMainContentItem item, final List<Object> payloads) {
            // The locale goes into the path handed to the loader together with the sized URI.
            final String language = LocaleUtils.getLocale(this.itemView.getContext());
            final HomeContentItem content = item.contentItem;
            if (content != null) {

                // The requested size is the screen size divided by 1.5, with the cast dropping any
                // fraction; a 1080x1920 screen asks for 720x1280.
                ImageLoader.load(
                        this.itemView.getContext(),
                        this.videoImage,
                        content
                                .getUriBuilder()
                                    .buildSized(
                                            (int)(DisplayUtils.getWidth(this.itemView.getContext())/1.5),
                                            (int)(DisplayUtils.getHeight(this.itemView.getContext())/1.5)
                                    ),
                        ImageUriBuilder.pathHelper.buildPath(
                                    content.getType(),
                                    content.getImageId(),
                                language
                            ),
                        item.placeholderRes,
                        null,
                        null
                );

                // Listeners are set on every bind and removed in unbindView, so a recycled holder
                // does not keep lambdas that capture an earlier item.
                this.itemView.setOnClickListener(view -> dispatchClick(item, view));
                this.button.setOnClickListener(view -> dispatchButtonClick(item, view));
            }else{
                // With no content only the image is replaced; click listeners are cleared by
                // unbindView, not here.
                this.videoImage.setImageResource(R.drawable.brand_placeholder);
            }
        }

        @Override
        public void unbindView(HomeMainContentItem item) {
            this.itemView.setOnClickListener(null);
            this.button.setOnClickListener(null);
        }
    }
}
