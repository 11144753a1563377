/*
 * Gives a titled VOD row's views as final fields: bind() wraps a root already inflated and looks
 * each view up by id, while inflate() hands view_vod_secondary to DataBindingUtil and returns the
 * binding it makes, typed by the generic call.
 */
package ee;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;

/**
 * Binding of view_vod_secondary, a titled row of VOD tiles: the title, the area a tap on the row
 * lands on, and the list.
 */
public class ViewVodSecondaryBinding extends ViewDataBinding {
    public final View container;
    public final View clickArea;
    public final TextView titleView;
    public final RecyclerView recyclerView;

    private ViewVodSecondaryBinding(View root) {
        super(root);
        container = root.findViewById(R.id.container);
        clickArea = root.findViewById(R.id.click_area);
        titleView = root.findViewById(R.id.title_view);
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    public static ViewVodSecondaryBinding bind(View root) {
        return new ViewVodSecondaryBinding(root);
    }

    /**
     * With attachToParent true the row is added to parent at once; false leaves adding it to the
     * caller, as a RecyclerView adapter needs.
     */
    public static ViewVodSecondaryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.view_vod_secondary, parent, attachToParent);
    }
}
