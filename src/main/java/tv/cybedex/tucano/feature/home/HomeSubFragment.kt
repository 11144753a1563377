/*
 * Builds the argument bundles that bind each home tile and connects a tile to the activity's
 * shared view models. Each factory fills one Bundle under fixed keys, with BUNDLE_VIDEO_TYPE
 * deciding how the tile reads the rest: 4 for assets, 8 for categories, and the back end's own
 * type code otherwise. forContent sends type 4 and type 8 items through forAsset and forCategory,
 * then overwrites their image key with the content's own picture. setupViewModel reads those same
 * arguments back, keeps progress for asset tiles, and wires the parental-code result to playback.
 */
package tv.cybedex.tucano.feature.home

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.calvaren.R
import primary.PrimaryViewModel
import primary.PrimaryViewModelFactory
import tv.cybedex.tucano.common.model.AssetItem
import tv.cybedex.tucano.common.model.homecontent.HomeContentItem
import tv.cybedex.tucano.common.model.user.User
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory
import tv.cybedex.tucano.feature.common.AssetSubFragment

/**
 * The tile of one asset, category, channel, programme or link, as a page of the pagers that show
 * them (home's main strip, the category list; the details' pages, VodPageFragment). The user and
 * the progress come from the PrimaryViewModel the activity keeps; an asset waiting for the
 * parental code plays once the activity's profiles view model accepts it.
 */
open class HomeSubFragment : AssetSubFragment<PrimaryViewModel>() {
    /**
     * Reads the current value of the view model's user LiveData, so it is null before the view
     * model is set or before a user has been loaded.
     */
    override val user: User?
        get() = getViewModel()?.user?.value

    override fun setupViewModel() {
        val activity = requireActivity()
        // The view model is scoped to the activity, so every tile in that activity gets the same
        // instance and sees the same user and progress.
        val primary = ViewModelProvider(activity, PrimaryViewModelFactory(activity)).get(PrimaryViewModel::class.java)
        setViewModel(primary)
        // Only bundles from assetArgs carry type 4. A missing key reads as -1, so those tiles skip
        // this step.
        if (requireArguments().getInt("BUNDLE_VIDEO_TYPE", -1) == 4) {
            parseAssetItem(requireArguments())?.let { primary.keepProgress(it) }
        }
        // Asks for a profile only when none is loaded yet, so a row of tiles binding together does
        // not keep asking once one profile arrives.
        if (profilesViewModel.profileData().value == null) {
            profilesViewModel.requestProfileSelection()
        }
        // viewLifecycleOwner throws while the fragment has no view, so this setup must run after
        // the view is created.
        profilesViewModel.parentalResult.observe(viewLifecycleOwner) { accepted ->
            // Only the tile that asked for the code plays.
            if (accepted == true && isDialogVisible()) {
                castOrPlay()
            }
        }
    }

    companion object {
        @JvmStatic
        fun forAsset(asset: AssetItem, containerId: Long): HomeSubFragment = create(assetArgs(asset, containerId))

        /**
         * What the tile of an asset is bound from.
         */
        @JvmStatic
        fun assetArgs(asset: AssetItem, containerId: Long): Bundle = Bundle().apply {
            putInt("BUNDLE_VIDEO_TYPE", 4)
            putParcelable("BUNDLE_ITEM", asset)
            putString("BUNDLE_TITLE", asset.title)
            putString("BUNDLE_IMG", asset.coverUriBuilder.build().toString())
            // The prefix keeps keys of different kinds apart: asset 42 becomes "asset_42", while
            // category 42 becomes "category_42".
            putString("BUNDLE_CACHE_KEY", "asset_" + asset.assetId)
            putInt("BUNDLE_DURATION", asset.duration)
            putBoolean("BUNDLE_IS_SERIE", asset.isSerie)
            putInt("BUNDLE_MORALITY_LEVEL", asset.moralityLevel)
            putLong("BUNDLE_ASSET_ID", asset.assetId)
            putLong("BUNDLE_ASSET_CONTAINER_ID", containerId)
            putInt("BUNDLE_ASSET_DURATION", asset.duration)
            // A null seekTime counts as 0. For example, null gives progress 0 with no bar, while
            // 120 gives progress 120 and turns the bar on.
            putInt("BUNDLE_ASSET_PROGRESS", asset.seekTime ?: 0)
            putBoolean("BUNDLE_SHOW_PROGRESS", (asset.seekTime ?: 0) > 0)
            putBoolean("BUNDLE_BOTTOM_GRADIENT", true)
        }

        @JvmStatic
        fun forCategory(category: BasicCategory): HomeSubFragment = create(Bundle().apply {
            putInt("BUNDLE_VIDEO_TYPE", 8)
            putParcelable("BUNDLE_ITEM", category)
            putString("BUNDLE_TITLE", category.title)
            putString("BUNDLE_IMG", category.coverUriBuilder.build().toString())
            putString("BUNDLE_CACHE_KEY", "category_" + category.id)
            putBoolean("BUNDLE_BOTTOM_GRADIENT", true)
        })

        /**
         * A tile of the back end's home content: what it holds by its type.
         */
        @JvmStatic
        fun forContent(content: HomeContentItem): HomeSubFragment {
            val type = content.homeContentItemType
            // The bundle returned inside the new fragment is the one forAsset stored, so the put
            // replaces its cover URL. A type 4 item without an asset skips this branch and gets
            // the generic bundle, which has no BUNDLE_ITEM.
            if (type == 4 && content.assetItem != null) {
                return forAsset(content.assetItem, -1).also { it.requireArguments().putString("BUNDLE_IMG", content.uriBuilder.build().toString()) }
            }
            if (type == 8 && content.category != null) {
                return forCategory(content.category).also { it.requireArguments().putString("BUNDLE_IMG", content.uriBuilder.build().toString()) }
            }
            return create(Bundle().apply {
                putInt("BUNDLE_VIDEO_TYPE", type)
                // Only types 1 and 12 get a parcelable item; every other type is bound from the
                // plain keys below.
                when (type) {
                    1 -> putParcelable("BUNDLE_ITEM", content.channelItem)
                    12 -> putParcelable("BUNDLE_ITEM", content.epgItem)
                }
                putString("BUNDLE_TITLE", content.title)
                putString("BUNDLE_URL", content.url)
                putString("BUNDLE_IMG", content.uriBuilder.build().toString())
                putString("BUNDLE_CACHE_KEY", content.primaryKey)
                putLong("BUNDLE_CHANNEL_ID", content.channelID)
                // A content item without a channel counts as not free-to-air.
                putBoolean("BUNDLE_IS_FTA", content.channelItem?.isFta == true)
                putInt("BUNDLE_MORALITY_LEVEL", content.moralityLevel)
                putInt("BUNDLE_PLACEHOLDER_RES_ID", R.mipmap.placeholder_thumbnail)
                putBoolean("BUNDLE_BOTTOM_GRADIENT", true)
            })
        }

        private fun create(args: Bundle) = HomeSubFragment().apply { arguments = args }
    }
}
