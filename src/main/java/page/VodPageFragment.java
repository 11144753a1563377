package page;

import android.view.View;

import io.reactivex.disposables.CompositeDisposable;

import repository.VodRepository;

import timber.log.Timber;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.feature.chromecast.CastController;
import tv.cybedex.tucano.feature.home.HomeSubFragment;

/**
 * The details of one asset, a page of the details pager: the asset's tile, whose play button
 * plays the asset, or hands it to the activity's Cast controller while a Cast session is on.
 * Refreshing reads the asset again from the back end and binds it anew.
 */
public class VodPageFragment extends HomeSubFragment {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static VodPageFragment newInstance(AssetItem asset) {
        VodPageFragment fragment = new VodPageFragment();
        fragment.setArguments(HomeSubFragment.assetArgs(asset, -1));
        return fragment;
    }

    @Override
    protected void setupViewModel() {
        super.setupViewModel();
        setCastController((CastController) requireActivity());
    }

    /**
     * The page is the details already: only its play button acts.
     */
    @Override
    protected void setupClickListeners(View view) {
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
    }

    public void refresh() {
        AssetItem asset = parseAssetItem(requireArguments());
        disposables.add(VodRepository.getInstance(requireContext()).getAsset(asset.getAssetId()).subscribe(loaded -> {
            requireArguments().putAll(HomeSubFragment.assetArgs(loaded, -1));
            if (getView() != null) {
                bindBundle(getArguments());
            }
        }, Timber::w));
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}
