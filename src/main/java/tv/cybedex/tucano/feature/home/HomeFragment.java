/*
 * Builds the home screen from HomeViewModel rows, using an activity-scoped NoSubscriptionViewModel
 * for the current profile and the parental-code result. showRows sends the first row to the pager
 * and turns each other non-empty row into a row view, picking the tile kind from the row's design
 * type. Every tile callback ends in open or play. Before playback, play checks login, then access,
 * then the profile's level. It may park the asset in waitingForCode until the code dialog reports
 * back.
 */
package tv.cybedex.tucano.feature.home;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.calvaren.R;
import com.mikepenz.fastadapter.IItem;

import dg.LiveArgs;

import helper.ToastHelper;

import ji.AssetAccess;

import java.util.ArrayList;
import java.util.List;

import ki.ContentRequest;
import ki.RentalMessage;

import nosubscription.NoSubscriptionViewModelFactory;

import repository.UserRepository;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.homecontent.DesignType;
import tv.cybedex.tucano.common.model.homecontent.HomeContentItem;
import tv.cybedex.tucano.common.model.homecontent.HomeContentRow;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;
import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile;
import tv.cybedex.tucano.feature.common.ContinueWatchingListener;
import tv.cybedex.tucano.feature.home.main.HomeMainContentItem;
import tv.cybedex.tucano.feature.home.secondary.HomeRow;
import tv.cybedex.tucano.feature.home.secondary.HomeSecondaryView;
import tv.cybedex.tucano.feature.home.secondary.SecondaryItem;
import tv.cybedex.tucano.feature.live.details.LiveDetailsActivity;
import tv.cybedex.tucano.feature.login.LoginActivity;
import tv.cybedex.tucano.feature.parentalcontrol.ParentalControlDialogFragment;
import tv.cybedex.tucano.feature.subscription.AssetType;
import tv.cybedex.tucano.feature.subscription.OffersActivity;
import tv.cybedex.tucano.feature.vod.player.PlayerLauncher;
import tv.cybedex.tucano.feature.vod.vodcategorylist.CategoryListActivity;
import tv.cybedex.tucano.feature.vod.voddetails.VodDetailsActivity;
import tv.cybedex.tucano.feature.vod.vodhome.secondary.ContinueWatchingContentItem;

import util.DeeplinkHandler;

import viewmodel.HomeViewModel;
import viewmodel.NoSubscriptionViewModel;
import viewmodel.ViewModelFactory;

/**
 * Home's own content, from the back end's home content: its first row as the main strip (a page
 * per item, HomeSubFragment), then a row per section (HomeSecondaryView), full-screen rows with
 * FullScreenSecondaryViewHolder, continue-watching rows with ContinueWatchingCell, the others with
 * HomeMainContentItem. A tile opens its asset's
 * details, its category, or its channel's live details (for a visitor, a free-to-air one only);
 * its play button plays what the account may watch (after the parental
 * code above the profile's level), opens the offers for what it may not, and the login for a
 * visitor; a row's see-all opens what its link names (a catalog's list, else a section of home).
 */
public class HomeFragment extends Fragment implements HomeMainContentItem.ClickListener, SecondaryItem.Listener,
        HomeSecondaryView.SeeAllListener, ContinueWatchingListener {
    private HomeViewModel viewModel;
    private NoSubscriptionViewModel profiles;
    private ViewPager mainPager;
    private ViewGroup secondaryContainer;
    /**
     * The asset waiting on the parental code. Only play sets it, and an accepted result clears it,
     * so one acceptance plays at most one asset.
     */
    private AssetItem waitingForCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mainPager = view.findViewById(R.id.home_main_pager);
        secondaryContainer = view.findViewById(R.id.home_secondary_container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity keeps the profiles view model its tiles share.
        profiles = new ViewModelProvider(requireActivity(), new NoSubscriptionViewModelFactory(requireActivity())).get(NoSubscriptionViewModel.class);
        // Plays only on a true result while an asset waits. The field is cleared before the player
        // opens, so a second delivery of the same result finds nothing to play.
        profiles.getParentalResult().observe(getViewLifecycleOwner(), accepted -> {
            if (Boolean.TRUE.equals(accepted) && waitingForCode != null) {
                AssetItem asset = waitingForCode;
                waitingForCode = null;
                PlayerLauncher.openPlayer(requireContext(), RentalMessage.create(asset));
            }
        });
        // Unlike profiles, the home view model is scoped to this fragment.
        viewModel = new ViewModelProvider(this, new ViewModelFactory(requireContext())).get(HomeViewModel.class);
        viewModel.getRows().observe(getViewLifecycleOwner(), this::showRows);
        viewModel.error().observe(getViewLifecycleOwner(), message -> ToastHelper.show(getContext(), message));
        // Loads only when no rows exist yet, so a recreated view shows the rows already held.
        if (viewModel.getRows().getValue() == null) {
            viewModel.load();
        }
    }

    private void showRows(List<HomeContentRow> rows) {
        List<HomeContentItem> mainItems = new ArrayList<>();
        // The previous row views are removed first, so each delivery rebuilds the list rather than
        // appending to it.
        secondaryContainer.removeAllViews();
        for (int i = 0; i < rows.size(); i++) {
            HomeContentRow row = rows.get(i);
            // Row 0 only feeds the pager and never becomes a row view. If it is empty, the pager
            // has no pages.
            if (i == 0) {
                mainItems.addAll(row.getBaseHomeContentItemList());
                continue;
            }
            // Rows after the first with no items get no view at all.
            if (row.getBaseHomeContentItemList().isEmpty()) {
                continue;
            }
            ArrayList<IItem> items = new ArrayList<>();
            // Both full-screen design types use SecondaryItem; whether the design is
            // FULLSCREEN_NOTEXT is passed as its boolean.
            boolean fullScreen = row.getDesignType() == DesignType.FULLSCREEN || row.getDesignType() == DesignType.FULLSCREEN_NOTEXT;
            for (HomeContentItem content : row.getBaseHomeContentItemList()) {
                // In a continue-watching row, content without an asset falls through to the
                // generic tile. For example, a continue-watching row holding an asset and a
                // category gives a ContinueWatchingContentItem followed by a HomeMainContentItem,
                // because that design is not full-screen.
                if (row.getDesignType() == DesignType.CONTINUE_WATCHING && content.getAssetItem() != null) {
                    items.add(new ContinueWatchingContentItem().withData(content.getAssetItem()).withListener(this));
                    continue;
                }
                items.add(fullScreen ? new SecondaryItem(content, row.getDesignType() == DesignType.FULLSCREEN_NOTEXT, this)
                        : new HomeMainContentItem().setContent(content, (long) i).setListener(this)
                        .setPlaceholderRes(R.mipmap.placeholder_poster));
            }
            // HomeRow pairs the row with this fragment, which receives the see-all taps.
            secondaryContainer.addView(new HomeSecondaryView(requireContext()).bind(new HomeRow(row, this)).setItems(items));
        }
        // The pager is rebuilt after the rows, and its adapter reads from the mainItems list
        // filled above.
        mainPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return HomeSubFragment.forContent(mainItems.get(position));
            }

            @Override
            public int getCount() {
                return mainItems.size();
            }
        });
    }

    private void open(HomeContentItem content) {
        Context context = requireContext();
        // Tries the asset, then the category, then the channel. Content with none of the three
        // does nothing.
        if (content.getAssetItem() != null) {
            VodDetailsActivity.LAUNCHER.launch(context, new ContentRequest(content.getAssetItem().getAssetId(), -1L));
        } else if (content.getCategory() != null) {
            BasicCategory category = content.getCategory();
            // When isSerie is true, the details screen opens with -1 as the asset id and the
            // category's catalog; otherwise the category's list opens.
            if (category.isSerie()) {
                VodDetailsActivity.LAUNCHER.launch(context, new ContentRequest(-1L, category.getIdCatalog()));
            } else {
                CategoryListActivity.startWithCatalog(context, category.getIdCatalog(), content.getTitle());
            }
        } else if (content.getChannelItem() != null) {
            boolean fta = content.getChannelItem().isFta();
            // A visitor reaches live details only for a channel whose isFta is true; any other
            // channel sends them to login.
            if (UserRepository.getInstance(context).isLoggedIn() || fta) {
                LiveDetailsActivity.launch(requireActivity(), new LiveArgs(content.getChannelID(), content.getMoralityLevel(), fta));
            } else {
                LoginActivity.startLogin(requireActivity(), true, false);
            }
        }
    }

    private void play(HomeContentItem content) {
        // Content without an asset falls back to open, so the play button on a category or channel
        // acts like a tap on it.
        if (content.getAssetItem() == null) {
            open(content);
        } else {
            play(content.getAssetItem());
        }
    }

    private void play(AssetItem asset) {
        // The order of checks matters: login comes first, so a visitor never sees the offers, and
        // access is checked before the parental code is asked.
        if (!UserRepository.getInstance(requireContext()).isLoggedIn()) {
            LoginActivity.startLogin(requireActivity(), true, false);
        } else if (!AssetAccess.canAccessAsset(requireContext(), asset)) {
            // The offers screen receives the asset's package ids.
            OffersActivity.Companion.launch(requireContext(), AssetType.NONE, asset.getPackageIds());
        } else if (aboveProfile(profiles.profileData().getValue(), asset)) {
            waitingForCode = asset;
            ParentalControlDialogFragment.showWithParent(this, profiles, false);
        } else {
            PlayerLauncher.openPlayer(requireContext(), RentalMessage.create(asset));
        }
    }

    /**
     * As for the tiles: both levels set (not 0) and the profile's below the asset's.
     */
    private static boolean aboveProfile(Profile profile, AssetItem asset) {
        // For example, a profile level of 10 and an asset level of 16 give true, and the code is
        // asked. A profile level of 16 against 10, equal levels, or a 0 on either side give false.
        return profile != null && profile.getMoralityLevel() != 0 && asset.getMoralityLevel() != 0
                && profile.getMoralityLevel() < asset.getMoralityLevel();
    }

    @Override
    public void onContentClick(HomeMainContentItem item) {
        open(item.getContentItem());
    }

    @Override
    public void onButtonClick(HomeMainContentItem item) {
        play(item.getContentItem());
    }

    @Override
    public void onItemClick(SecondaryItem item) {
        open(item.getContent());
    }

    @Override
    public void onPlayClick(SecondaryItem item) {
        play(item.getContent());
    }

    @Override
    public void onItemClick(ContinueWatchingContentItem item) {
        // A continue-watching tile opens its asset's details with -1 as the catalog.
        VodDetailsActivity.LAUNCHER.launch(requireContext(), new ContentRequest(item.getData().getAssetId(), -1L));
    }

    @Override
    public void onPlayClick(ContinueWatchingContentItem item) {
        // Its play button goes through the same login, access and parental checks as any other
        // tile.
        play(item.getData());
    }

    /**
     * A link with a catalog (idCatalog) opens that catalog's list; another goes to the section of
     * home it names.
     */
    @Override
    public void onSeeAllClick(HomeRow row) {
        // Only the link's "idCatalog" query parameter decides the branch. For example, a link
        // ending in "?idCatalog=42" opens catalog 42's list under the row's title.
        Uri link = Uri.parse(row.getSectionInfo().getURL());
        String catalog = link.getQueryParameter("idCatalog");
        if (catalog != null) {
            // Long.parseLong throws NumberFormatException for a value that is not a whole number.
            CategoryListActivity.startWithCatalog(requireContext(), Long.parseLong(catalog), row.getTitle());
        } else {
            // The router receives the current login state and the app component along with the
            // link.
            DeeplinkHandler.route(requireActivity(), link, UserRepository.getInstance(requireContext()).isLoggedIn(),
                    TucanoApplication.getAppComponent());
        }
    }
}
