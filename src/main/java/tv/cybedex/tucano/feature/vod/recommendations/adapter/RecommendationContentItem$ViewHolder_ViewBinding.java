/*
 * Attaches the title, "see all" and recycler fields of a recommendation row holder by id, and
 * detaches them again. The constructor looks up each view in the row. `unbind` nulls them so the
 * holder stops referencing the views.
 */
package tv.cybedex.tucano.feature.vod.recommendations.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.calvaren.R;

public class RecommendationContentItem$ViewHolder_ViewBinding implements Unbinder {
    private RecommendationContentItem.ViewHolder target;

    public RecommendationContentItem$ViewHolder_ViewBinding(RecommendationContentItem.ViewHolder target, View view) {
        this.target = target;
        // Each lookup fails if its id is missing from the row layout, and the quoted text names
        // the field in that error.
        target.title = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.home_secondary_content_title, "field 'title'", AppCompatTextView.class);
        target.seeAll = butterknife.internal.Utils.findRequiredView(view, R.id.home_see_all, "field 'seeAll'");
        target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.home_secondary_content_recycler, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        RecommendationContentItem.ViewHolder target = this.target;
        // A second `unbind` throws, because the first one already cleared the target reference.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.title = null;
        target.seeAll = null;
        target.recyclerView = null;
    }
}
