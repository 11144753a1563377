/*
 * Shows a full-screen dialog that lists sub-filters and lets the user pick one. `newInstance` puts
 * the title and selected filter into the arguments bundle but keeps the filter list and listener
 * in plain fields. `onCreateView` binds the views, reads the arguments, and builds one
 * SubFiltersContentItem per filter. It marks the filter whose key equals the selected key,
 * ignoring case. Picking an item calls `onFilterChosen` and then `dismiss`, and `dismiss` calls
 * `onDismiss`, so one choice produces both callbacks. The close button produces only `onDismiss`.
 */
package tv.cybedex.tucano.feature.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.calvaren.R;

import java.util.ArrayList;
import java.util.List;

import tv.cybedex.tucano.common.model.live.SubFilter;
import base.BaseDialogFragment;

public class SubFiltersDialogFragment extends BaseDialogFragment {

    private List<? extends SubFilter> filters;
    private SubFilter selectedFilter;

    private Listener listener;

    public static SubFiltersDialogFragment newInstance(String title, SubFilter selected, @Nullable List<? extends SubFilter> filters, Listener listener)
    {
        SubFiltersDialogFragment fragment = new SubFiltersDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putSerializable("selected_filter", selected);
        fragment.setArguments(args);
        // The listener and filter list are held only in fields, not in the bundle. A fragment that
        // Android re-creates from its arguments alone therefore has neither, and `populateFilters`
        // shows no rows.
        fragment.listener = listener;
        fragment.filters = filters;

        return fragment;
    }

    private Unbinder unbinder;

    /**
     * Each fragment instance has one adapter. `populateFilters` replaces its whole contents with
     * `set`.
     */
    com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<com.mikepenz.fastadapter.IItem> adapter = new com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<>();

    @BindView(R.id.filters_recycler_view)
    RecyclerView subFilterRecyclerView;
    @BindView(R.id.title)
    TextView title;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sub_filters_dialog;
    }

    @Override
    protected void setupDialogWindow() {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void dismiss() {
        // The null check lets the dialog close even when no listener was given.
        if (listener != null) {
            listener.onDismiss();
        }
        super.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sub_filters_dialog,
                container,
                false);

        unbinder = ButterKnife.bind(this, rootView);

        title.setText(getArguments().getString("title"));

        // This must be read before `populateFilters`, which compares every filter's key against
        // this one.
        selectedFilter = (SubFilter) getArguments().getSerializable("selected_filter");
        populateFilters(filters);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        unbinder = null;
        super.onDestroyView();
    }

    @OnClick(R.id.btn_close)
    void onClose(View view) {
        dismiss();
    }

    private void populateFilters(List<? extends SubFilter> filters) {
        // Nothing is built if the fragment is detached or the list is null or empty. In that case
        // the recycler view never receives a layout manager or adapter.
        if (getContext() == null || filters == null || filters.size() == 0) {
            return;
        }

        List<com.mikepenz.fastadapter.IItem> subFiltersContentItems = new ArrayList<>();

        for (SubFilter sub : filters) {
            SubFiltersContentItem contentItem = new SubFiltersContentItem()
                    .setFilter(sub)
                    .setListener(source -> onFilterSelected(source))
                    .setSelected(sub.getKey().equalsIgnoreCase(selectedFilter.getKey()));

            subFiltersContentItems.add(contentItem);
        }

        subFilterRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        subFilterRecyclerView.setAdapter(adapter);
        adapter.set(subFiltersContentItems);
    }

    private void onFilterSelected(SubFiltersContentItem item) {
        // The listener must be non-null here. It hears the choice first, and then `dismiss`
        // reports `onDismiss` to it as well.
        listener.onFilterChosen(item.getFilter());
        dismiss();
    }

    public interface Listener {
        void onFilterChosen(SubFilter filter);
        void onDismiss();
    }
}
