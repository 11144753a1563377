/*
 * Shows a full-screen dialog that filters a given channel list by name as the user types and
 * displays the matches as a grid of channel cells. newInstance stores the list and a listener on
 * the instance. onCreateView binds the views, shows the full list, then subscribes to text
 * changes. Each change is debounced, deduplicated, filtered by a case-insensitive substring match
 * and passed to showResults, which replaces the adapter's items. Picking a cell reports the
 * channel and dismisses, dismiss() reports onDismissed, and onDestroyView releases the bindings
 * and the subscription.
 */
package tv.cybedex.tucano.feature.live.search;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.common.collect.Lists;
import com.google.common.collect.Iterables;
import com.calvaren.R;

import com.mikepenz.fastadapter.IItem;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import io.reactivex.ObservableSource;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.CompositeDisposable;

import io.reactivex.schedulers.Schedulers;

import sd.ViewUtils;

import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgChannel;

import base.BaseDialogFragment;

import com.jakewharton.rxbinding2.widget.RxTextView;

public class LiveChannelsSearchDialogFragment extends BaseDialogFragment implements TextWatcher {

    @BindView(R.id.search_field)
    AppCompatEditText searchField;
    @BindView(R.id.btn_clear)
    ImageView clearBtn;
    @BindView(R.id.search_recycler_view)
    RecyclerView searchRecyclerView;
    @BindView(R.id.layout_message_with_logo_textview)
    TextView noResultTextView;
    @BindView(R.id.no_result_view)
    LinearLayout noResultView;

    /**
     * The list is held only in this field, not in the arguments bundle, so it is null after the
     * system recreates the fragment. searchChannels then treats it as empty.
     */
    private List<EpgChannel> channels;
    private Unbinder unbinder;
    /**
     * One adapter instance is reused across searches, and showResults replaces its whole item set
     * each time.
     */
    FastItemAdapter<IItem> adapter = new FastItemAdapter<>();

    CompositeDisposable disposables = new CompositeDisposable();
    private SearchListener listener;

    public interface SearchListener {
        void onChannelSelected(EpgChannel channel);
        void onDismissed();
    }

    // 3 columns in portrait, 5 in landscape
    private int getSpanCount() {
        final Display display =  getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        return size.x < size.y ? 3 : 5;
    }

    /**
     * Quoting the query makes characters such as '.' or '(' match literally. For example, the
     * query 'tv' matches a channel named 'Sport TV 1'. An empty query matches every entry that has
     * a channel item, and entries without one never match.
     */
    private static boolean matchesQuery(String query, EpgChannel item) {
        if (item == null || item.getChannelItem() == null) {
            return false;
        } else {
            String pattern = Pattern.quote(query);
            Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            return (p.matcher(item.getChannelItem().getName())).find();
        }
    }

    /**
     * Filtering runs synchronously and is wrapped in a one-value Observable so it can serve
     * switchMap. The result is always a new list, not the input list.
     */
    private ObservableSource<List<EpgChannel>> searchChannels(String query) throws Exception {
        final List<EpgChannel> source = channels != null ? channels : new ArrayList<>();
        return Observable.just(Lists.newArrayList(Iterables.filter(source, channel -> matchesQuery(query, channel))));
    }

    /**
     * Selection always closes the dialog. Because dismiss() also notifies, the listener receives
     * onChannelSelected followed by onDismissed.
     */
    private void notifyChannelSelected(EpgChannel channel) {
        if (listener != null) {
            listener.onChannelSelected(channel);
        }
        dismiss();
    }

    public static LiveChannelsSearchDialogFragment newInstance(List<EpgChannel> channels, SearchListener searchListener) {
        final LiveChannelsSearchDialogFragment dialog = new LiveChannelsSearchDialogFragment();
        dialog.setArguments(new Bundle());
        dialog.listener = searchListener;
        dialog.channels = channels;
        return dialog;
    }

    private void showResults(List<EpgChannel> foundChannels) {
        // getContext() is null once the fragment is detached, so results that arrive after that
        // are dropped.
        if (getContext() == null || foundChannels == null)
            return;
        List<IItem> items = new ArrayList<>();
        ViewUtils.setVisible(noResultView, foundChannels.isEmpty());

        for (final EpgChannel channel : foundChannels)
            items.add(new LiveChannelSearchContentItem()
                    .setChannel(channel)
                    .setClickListener(this::notifyChannelSelected));

        // The layout manager, adapter, animator and 40px side margins are reapplied on every call,
        // not only the first.
        final GridLayoutManager manager = new GridLayoutManager(
                getActivity(),
                getSpanCount());
        searchRecyclerView.setLayoutManager(manager);
        searchRecyclerView.setAdapter(adapter);
        searchRecyclerView.setItemAnimator(new DefaultItemAnimator());
        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) searchRecyclerView.getLayoutParams();
        layoutParams.setMargins(40, 0, 40, 0);
        searchRecyclerView.setLayoutParams(layoutParams);

        adapter.set(items);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_sub_filters_dialog;
    }

    @Override
    protected void configureWindow() {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the clear button only while the field has text. This runs on every edit,
        // independently of the debounced search.
        ViewUtils.setVisible(clearBtn, s.length() != 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void dismiss() {
        if (listener != null) {
            listener.onDismissed();
        }
        super.dismiss();
    }

    @OnClick(R.id.btn_back)
    void onBack(View view) {
        dismiss();
    }

    @OnClick(R.id.btn_clear)
    void onClear(View view) {
        if (searchField != null) {
            // Emptying the field goes through the text-change stream, so after the debounce the
            // full list is shown again.
            searchField.setText("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_channels_search_dialog, container, false);
        unbinder = ButterKnife.bind(this,view);

        // The full list is shown immediately, before any query is typed.
        showResults(channels);

        searchField.addTextChangedListener(this);
        // RxTextView emits the current text when subscribed, so an initial empty query also runs
        // after 300 ms and redraws the full list.
        disposables.add(
                RxTextView.textChanges(searchField)
                        .map(CharSequence::toString)
                        .debounce(300L, TimeUnit.MILLISECONDS)
                        .distinctUntilChanged()
                        .switchMap(this::searchChannels)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showResults)
        );

        if (noResultTextView != null) {
            noResultTextView.setText(getString(R.string.no_result_for_this_search));
        }

        searchRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left=10;
                outRect.right=10;
                outRect.bottom=10;
                if (parent.getChildAdapterPosition(view)==0){
                    outRect.top=10;
                }else{
                    outRect.top=0;
                }
            }
        });

        return view;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        unbinder = null;
        if (disposables != null) {
            // Clearing and then replacing the CompositeDisposable stops the search stream of the
            // destroyed view while leaving a usable container if the view is created again.
            // dispose() would make the container reject later additions.
            disposables.clear();
            disposables = new CompositeDisposable();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the layout manager on each resume so the column count follows the current
        // orientation.
        final GridLayoutManager manager = new GridLayoutManager(
                getActivity(),
                getSpanCount());
        searchRecyclerView.setLayoutManager(manager);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
