/*
 * Defines one row of a license list built with FastAdapter. Callers chain `setLicense` and
 * `setListener`, then add the item to an adapter. The adapter inflates `item_my_license_content`,
 * gets a holder from `getViewHolder`, and calls `bindView`. That copies the license's libraries
 * and licence text into the row and wires two taps. A tap on the link icon passes the license's
 * link to `onOpenLink`. A tap anywhere else on the row passes the item itself to `onItemClick`.
 */
package tv.cybedex.tucano.feature.license.itemcontent;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

public class MyLicenseContent extends AbstractItem<MyLicenseContent, MyLicenseContent.ViewHolder> {

    private License license;
    private Listener listener;

    public MyLicenseContent setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public MyLicenseContent setLicense(License license) {
        this.license = license;
        return this;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_my_license_content;
    }

    @Override
    public int getType() {
        // The view id serves as this item kind's type key, so FastAdapter only reuses holders
        // between rows of this class.
        return R.id.item_my_license_content;
    }

    public License getLicense() {
        return license;

    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    protected static class ViewHolder extends FastAdapter.ViewHolder<MyLicenseContent> {

        @BindView(R.id.tv_licence)
        protected TextView tvLicence;
        @BindView(R.id.iv_github_link)
        protected ImageView ivGitHubLink;
        @BindView(R.id.tv_libraries)
        protected TextView tvLibraries;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindView(final MyLicenseContent content, List<Object> payloads) {

            tvLibraries.setText(content.getLicense().getLibraries());
            tvLicence.setText(content.getLicense().getLicence());

            // listeners
            ivGitHubLink.setOnClickListener(view -> onGitHubLinkClick(content, view));
            itemView.setOnClickListener(view -> onItemClick(content, view));
        }

        @Override
        public void unbindView(MyLicenseContent item) {
            // Only the row listener is cleared here. The icon listener stays until the next
            // `bindView` replaces it.
            itemView.setOnClickListener(null);
        }

        private static void onGitHubLinkClick(MyLicenseContent content, View view) {
            // `listener` is used without a check, so `setListener` must have been called before
            // the user can tap the icon or row.
            content.listener.onOpenLink(content.getLicense().getLink());
        }

        private static void onItemClick(MyLicenseContent content, View view) {
            content.listener.onItemClick(content);
        }
    }

    public interface Listener {
        void onItemClick(MyLicenseContent content);

        void onOpenLink(String link);
    }
}
