package page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvaren.R;

import io.reactivex.disposables.CompositeDisposable;

import images.ImageLoader;

import repository.VodRepository;

import sd.LocaleUtils;

import timber.log.Timber;

import tv.cybedex.tucano.common.model.AssetItem;

/**
 * The details of one asset: its picture, title and synopsis. Refreshing reads the asset again
 * from the back end.
 */
public class VodPageFragment extends Fragment {
    private static final String ARG_ASSET = "ARG_ASSET";

    private final CompositeDisposable disposables = new CompositeDisposable();
    private AssetItem asset;

    public static VodPageFragment newInstance(AssetItem asset) {
        VodPageFragment fragment = new VodPageFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ASSET, asset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        asset = requireArguments().getParcelable(ARG_ASSET);
        return inflater.inflate(R.layout.fragment_vod_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bind(view);
    }

    public void refresh() {
        disposables.add(VodRepository.getInstance(requireContext()).getAsset(asset.getAssetId()).subscribe(loaded -> {
            asset = loaded;
            if (getView() != null) {
                bind(getView());
            }
        }, Timber::w));
    }

    private void bind(View view) {
        ((TextView) view.findViewById(R.id.vod_page_title)).setText(asset.getTitle());
        ((TextView) view.findViewById(R.id.vod_page_synopsis)).setText(asset.getSynopsis());
        ImageLoader.load(view.getContext(), view.findViewById(R.id.vod_page_image),
                asset.getCoverUriBuilder().setLocale(LocaleUtils.getLocale(view.getContext())).build(),
                null, R.mipmap.placeholder_thumbnail, null, null);
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}
