/*
 * Row holder for a track list item that binds its single title view with ButterKnife as it is
 * built.
 */
package tv.cybedex.tucano.feature.chromecast;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;
import com.mikepenz.fastadapter.FastAdapter;

public class TrackContentItem$ViewHolder extends FastAdapter.ViewHolder<Object> {

    /**
     * Filled by ButterKnife.bind in the constructor.
     */
    @BindView(R.id.item_track_title)
    AppCompatTextView titleView;

    /**
     * Holds the row's view and binds its title view.
     */
    protected TrackContentItem$ViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
