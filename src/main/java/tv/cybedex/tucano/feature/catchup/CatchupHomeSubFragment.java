/*
 * Shows one catch-up asset as a full-width card with a cover image, title, start date, remaining
 * viewing time and an optional bottom gradient. newInstance packs the asset and the gradient flags
 * from the app config into the arguments. onCreateView binds the views and fills them from those
 * arguments, and onActivityCreated then fetches the parent fragment's CatchupViewModel. A click
 * posts a details request, built from the asset and the host activity's catalog id, into that view
 * model's vodDetailsRequests.
 */
package tv.cybedex.tucano.feature.catchup;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import sd.DisplayUtils;
import sd.LocaleUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calvaren.R;

import viewmodel.CatchupViewModel;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import od.ImageUriBuilder;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.catchup.CatchUpHelper;
import tv.cybedex.tucano.common.model.config.Config;
import tv.cybedex.tucano.common.model.isp.ISPHelper;

import images.ImageLoader;

import logging.Logger;

import ki.ContentRequest;

public class CatchupHomeSubFragment extends Fragment implements View.OnClickListener {
    @BindView(R.id.catch_up_home_sub_fragment_title_textView) AppCompatTextView titleTextView;
    @BindView(R.id.catch_up_home_sub_fragment_subtitle_textView) AppCompatTextView subTitleTextView;
    @BindView(R.id.catch_up_home_sub_fragment_remaining_textView) AppCompatTextView remainingTimeTextView;
    @BindView(R.id.catch_up_home_sub_fragment_imageview) ImageView imageView;
    @BindView(R.id.catch_up_bottom_gradient) View bottomGradient;
    /**
     * Holds the view bindings made in onCreateView; onDestroyView releases and nulls them.
     */
    private Unbinder unbinder = null;
    /**
     * Scoped to the parent fragment and set in onActivityCreated; it stays null when there is no
     * parent fragment, and onClick writes to it.
     */
    private CatchupViewModel viewModel = null;

    private void initViewModelFromParent() {
        if (getParentFragment() == null)
            return;

        // Taking the instance from the parent fragment's store gives every card under the same
        // parent one shared view model.
        viewModel = new ViewModelProvider(getParentFragment()).get(CatchupViewModel.class);
    }

    private CatchupViewModel getActivityViewModel() {
        // An activity-scoped instance, separate from the parent-scoped one; here it only supplies
        // the ISP config that picks the placeholder image.
        return new ViewModelProvider(getActivity()).get(CatchupViewModel.class);
    }

    public static CatchupHomeSubFragment newInstance(AssetItem assetItem) {
        CatchupHomeSubFragment fragment = new CatchupHomeSubFragment();
        Bundle args = new Bundle();
        args.putParcelable("BUNDLE_ASSET", assetItem);
        Config config = TucanoApplication.getAppComponent().getConfig();
        // Both flags come from the same skin option; a null skin options object, or a null or
        // false value, gives false.
        args.putBoolean("BUNDLE_TOP_GRADIENT", config.getSkinOptions() != null && Boolean.TRUE.equals(config.getSkinOptions().getShowSliderGradient()));
        args.putBoolean("BUNDLE_BOTTOM_GRADIENT", config.getSkinOptions() != null && Boolean.TRUE.equals(config.getSkinOptions().getShowSliderGradient()));
        fragment.setArguments(args);
        return fragment;
    }

    private void bindAsset(Bundle arguments) {
        if (arguments == null)
            return;

        String language = LocaleUtils.getLocale(getContext());

        AssetItem assetItem = arguments.getParcelable("BUNDLE_ASSET");
        if (assetItem == null)
            return;

        // Loading needs an attached activity for the screen width. The requested size is the full
        // display width by the carousel height dimension, and the cover type, image id and
        // language form the key path.
        if (getActivity() != null)
            ImageLoader.loadImage(getActivity(), imageView,
                    assetItem.getCoverUriBuilder().forLanguage(language).setWidth(DisplayUtils.getWidth(getActivity())).setHeight((int) getResources().getDimension(R.dimen.carousel_catch_up_home_height)),
                    ImageUriBuilder.KEYS.buildPath(assetItem.getCoverType() + "", assetItem.getImageId(), language),
                    ISPHelper.Companion.getLandscapePlaceHolder(getActivityViewModel().getIspConfig()), null, null);

        // Only the bottom flag is read here: true shows the gradient, otherwise the background is
        // transparent.
        Drawable bottomGradientDrawable = ResourcesCompat.getDrawable(getResources(), arguments.getBoolean("BUNDLE_BOTTOM_GRADIENT", false) ? R.drawable.gradient_transparent : R.drawable.transparent, null);
        bottomGradient.setBackground(bottomGradientDrawable);

        titleTextView.setText(assetItem.getTitle());
        setSubtitleDate(assetItem);

        CatchUpHelper.setRemainingTime(getActivity(), remainingTimeTextView, assetItem);
    }

    private void setSubtitleDate(AssetItem assetItem) {
        // The start time is a UTC string in year-month-day hour:minute:second form.
        String sSTARTUTC = assetItem.getDirectMetadata().gettSSTARTUTC();

        SimpleDateFormat unprocessedFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleUtils.toLocale(TucanoApplication.getAppComponent().getConfig().getEnvironment().getDefaultLanguage()));
        // Parsing is pinned to UTC, but displayFormat keeps the device's default time zone, so the
        // day/month/year shown is the local date of the start and can differ from the UTC date
        // near midnight.
        unprocessedFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yy", LocaleUtils.toLocale(TucanoApplication.getAppComponent().getConfig().getEnvironment().getDefaultLanguage()));

        try {
            subTitleTextView.setText(displayFormat.format(unprocessedFormat.parse(sSTARTUTC)));
        } catch (Exception e) {
            Logger.INSTANCE.logError(e);
            subTitleTextView.setText("");
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewModelFromParent();
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null)
            return;

        // The catalog id comes from the host activity's intent and is -1 when absent.
        long catalogId = getActivity().getIntent().getLongExtra("KEY_CATALOG_ID", -1L);

        if (getArguments() == null)
            return;

        AssetItem assetItem = getArguments().getParcelable("BUNDLE_ASSET");
        // The request pairs the asset id with that catalog id; whatever observes
        // vodDetailsRequests on this view model receives it.
        viewModel.vodDetailsRequests.setValue(new ContentRequest(assetItem.getId(), catalogId));
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.catch_up_home_sub_fragment, container, false);
        // The views must be bound before bindAsset fills them.
        unbinder = ButterKnife.bind(this, view);

        bindAsset(getArguments());
        // The whole card is the click target.
        view.setOnClickListener(this);

        return view;
    }

    @Override public void onDestroyView() {
        // Nulling unbinder stops a second onDestroyView from calling unbind again, which would
        // throw.
        if (unbinder != null)
            unbinder.unbind();
        unbinder = null;
        super.onDestroyView();
    }
}
