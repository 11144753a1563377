/*
 * A horizontal row on the home screen: a header with a title and a see-all control, above a
 * RecyclerView fed by a FastItemAdapter. Every constructor inflates the layout and binds the
 * views. bind(HomeRow) then sets up the header, the layout manager, spacing or snapping and any
 * design-specific decoration from the row, and setItems supplies the cards. The HomeRow is also
 * the see-all listener, and header clicks reach it only when the section has a URL.
 */
package tv.cybedex.tucano.feature.home.secondary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import sd.DisplayUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calvaren.R;

import com.mikepenz.fastadapter.IItem;

import java.util.ArrayList;

import sd.StringUtils;
import sd.ViewUtils;

import tv.cybedex.tucano.feature.myprofiles.items.SpacingItemDecoration;

public class HomeSecondaryView extends LinearLayout {
    /**
     * One adapter per view; bind attaches it to the list and setItems replaces what it holds.
     */
    private com.mikepenz.fastadapter.commons.adapters.FastItemAdapter adapter = new com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<>();
    @BindView(R.id.home_secondary_content_title)
    protected AppCompatTextView titleTV;
    @BindView(R.id.home_secondary_content_recycler)
    protected RecyclerView contentRV;
    @BindView(R.id.imageview_home_see_all)
    protected View seeAll;
    @BindView(R.id.home_see_all)
    View headerContainer;
    private SeeAllListener listener;
    private HomeRow content;

    public HomeSecondaryView(final Context context) {
        super(context);
        initViews();
    }

    public HomeSecondaryView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HomeSecondaryView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_home_secondary_content, this);
        ButterKnife.bind(this);
    }

    /**
     * Each call adds item decorations and never removes earlier ones.
     */
    public HomeSecondaryView bind(final HomeRow content) {

        // An empty title hides the whole header, see-all included; otherwise see-all turns
        // INVISIBLE, keeping its space, when the section has no URL.
        if (StringUtils.INSTANCE.isEmpty(content.getTitle())) {
            ViewUtils.hide(this.headerContainer);
        } else {
            this.titleTV.setText(content.getTitle());
            ViewUtils.setVisibleOr(this.seeAll, !StringUtils.INSTANCE.isEmpty(content.getSectionInfo().getURL()), View.INVISIBLE);
        }
        this.content = content;
        // The row itself receives see-all clicks, so HomeRow has to implement SeeAllListener.
        this.listener = content;

        this.contentRV.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // With no item animator, adapter.set swaps items without change animations.
        this.contentRV.setItemAnimator(null);
        // Snapping rows get a LinearSnapHelper and no spacing; other rows get spacing from the
        // dimension resource, including the outer edges.
        if (!content.isSnapEnabled()) {
            SpacingItemDecoration mSpacing = new SpacingItemDecoration((int) getContext().getResources().getDimension(R.dimen.recyclerview_home_secondary_margin));
            mSpacing.setIncludeEdge(true);
            this.contentRV.addItemDecoration(mSpacing);
        } else {
            new LinearSnapHelper().attachToRecyclerView(contentRV);

        }
        // Design types 1, 5, 8 and 10 get SecondaryItemDecoration. Type 1 also sets the list
        // height to the screen height minus the status bar and 24dp, the same formula
        // FullScreenSecondaryViewHolder uses for its items, and adds a 24dp top margin. For
        // example, 1920 px minus a 72 px status bar minus 72 px for 24dp at density 3 gives 1776
        // px.
        if(content.getSectionInfo().getDesignType()==1 ||
                content.getSectionInfo().getDesignType()==5 ||
                content.getSectionInfo().getDesignType()==8 ||
                content.getSectionInfo().getDesignType()==10) {
            if(content.getSectionInfo().getDesignType()==1) {
                LinearLayout.LayoutParams params = (LayoutParams) contentRV.getLayoutParams();
                params.height = DisplayUtils.getHeight(getContext()) - (DisplayUtils.getStatusBarHeight(getContext())) - DisplayUtils.dp(24);
                params.topMargin = (int) contentRV.getContext().getResources().getDimension(R.dimen.dp_24);
                contentRV.setLayoutParams(params);
            }
            this.contentRV.addItemDecoration(new SecondaryItemDecoration());
        }

        this.contentRV.setAdapter(this.adapter);

        return this;
    }

    /**
     * Replaces every item in the adapter with the given list.
     */
    public HomeSecondaryView setItems(ArrayList<IItem> items) {
        this.adapter.set(items);
        return this;
    }

    @OnClick(R.id.home_see_all)
    protected void seeAllClick() {
        // Without a URL a click does nothing, which matches see-all being hidden for such
        // sections.
        if (StringUtils.INSTANCE.isEmpty(content.getSectionInfo().getURL())) {
            return;
        }
        this.listener.onSeeAllClick(this.content);
    }

    public interface SeeAllListener {
        void onSeeAllClick(HomeRow contentItem);
    }
}
