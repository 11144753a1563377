package ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.calvaren.R;

import config.AssetItemListener;

import images.ImageLoader;

import sd.LocaleUtils;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;

import viewmodels.CategoryListViewModel;

/**
 * A page of the category list: the category's picture (poster or cover, as the configuration
 * shows VOD pictures) and title. A tap picks the category in the list's view model.
 */
public class CategoryPageFragment extends Fragment {
    private static final String ARG_CATEGORY = "ARG_CATEGORY";

    public static CategoryPageFragment newInstance(BasicCategory category) {
        CategoryPageFragment fragment = new CategoryPageFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BasicCategory category = requireArguments().getParcelable(ARG_CATEGORY);
        View view = inflater.inflate(R.layout.fragment_category_page, container, false);
        ((TextView) view.findViewById(R.id.category_page_title)).setText(category.getTitle());
        boolean poster = AssetItemListener.fromValue(TucanoApplication.getAppComponent().getConfig().getOptions().getDisplayMode())
                == AssetItemListener.POSTER;
        ImageLoader.load(inflater.getContext(), (ImageView) view.findViewById(R.id.category_page_image),
                (poster ? category.getPosterUriBuilder() : category.getCoverUriBuilder())
                        .setLocale(LocaleUtils.getLocale(inflater.getContext())).build(),
                null, poster ? R.mipmap.placeholder_poster : R.mipmap.placeholder_thumbnail, null, null);
        // The list's view model, which the list made with its factory.
        view.setOnClickListener(v -> new ViewModelProvider(requireActivity()).get(CategoryListViewModel.class)
                .onCategorySelected(category));
        return view;
    }
}
