/*
 * Binds one rail item, described by an argument Bundle, into the home_sub_fragment layout and
 * routes taps to detail screens, login, players, casting or links. onCreateView inflates the
 * layout, binds views with ButterKnife and wires clicks. onActivityCreated gets the
 * activity-scoped NoSubscriptionViewModel, lets the subclass install its view model through
 * setupViewModel, then calls bindBundle on the fragment arguments. The BUNDLE_VIDEO_TYPE integer
 * decides how BUNDLE_ITEM is read (ChannelItem for 1, AssetItem for 4, BasicCategory for 8,
 * EpgItem for 12, a URL string for 10 and 11) and drives labels, play-button visibility and click
 * handling. Taps on the play button go to onVideoButtonClick and every other tap goes to
 * openDetails.
 */
package tv.cybedex.tucano.feature.common

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import util.ErrorHandler
import com.google.android.gms.cast.framework.CastContext
import com.calvaren.R
import dialogs.DialogHost
import java.net.URI
import ki.RentalMessage
import ki.ContentRequest
import ji.AssetAccess
import dg.LiveArgs
import od.ImageUriBuilder
import viewmodel.NoSubscriptionViewModel
import sd.DialogFactory
import sd.LocaleUtils
import sd.StringUtils
import sd.TimeFormatter
import util.DeeplinkHandler
import sd.ViewUtils
import th.SubscriptionFlow
import tv.cybedex.tucano.common.model.AssetItem
import tv.cybedex.tucano.common.model.ChannelItem
import tv.cybedex.tucano.common.model.helper.AssetItemHelper
import tv.cybedex.tucano.common.model.user.User
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgItem
import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile
import tv.cybedex.tucano.feature.chromecast.CastController
import tv.cybedex.tucano.feature.live.details.LiveDetailsActivity
import tv.cybedex.tucano.feature.login.LoginActivity
import tv.cybedex.tucano.feature.parentalcontrol.ParentalControlDialogFragment
import tv.cybedex.tucano.feature.vod.player.PlayerLauncher
import tv.cybedex.tucano.feature.vod.voddetails.VodDetailsActivity
import tv.cybedex.tucano.feature.vod.vodmovielist.SimpleMovieListActivity
import primary.PrimaryViewModel
import images.ImageLoadCallback
import images.ImageLoader
import timber.log.Timber
import tv.cybedex.tucano.TucanoApplication

/**
 * Subclasses provide the user and call setViewModel from setupViewModel. T matters to this class
 * only when it is a PrimaryViewModel, which switches applyProgress to computed progress.
 */
abstract class AssetSubFragment<T: ViewModel> : Fragment(), View.OnClickListener, DialogHost {
    /**
     * The view fields are filled by ButterKnife in onCreateView and set back to null by unbind in
     * onDestroyView, so they are nullable and are reached through safe calls or null checks.
     */
    @JvmField @BindView(R.id.home_sub_fragment_title) var title: TextView? = null
    @JvmField @BindView(R.id.home_sub_fragment_see_more) protected var seeMore: View? = null
    @JvmField @BindView(R.id.video_image) protected var videoImage: AppCompatImageView? = null
    @JvmField @BindView(R.id.home_sub_fragment_type) protected var typeTextView: TextView? = null
    @JvmField @BindView(R.id.home_sub_fragment_duration) protected var durationTextView: TextView? = null
    @JvmField @BindView(R.id.bottom_container) protected var bottomContainer: LinearLayout? = null
    @JvmField @BindView(R.id.video_button) protected var playButton: ImageView? = null
    @JvmField @BindView(R.id.home_sub_fragment_progress_bar) var progressBar: ProgressBar? = null
    @JvmField @BindView(R.id.home_sub_fragment_top_shadow) protected var topShadow: View? = null
    @JvmField @BindView(R.id.home_sub_fragment_see_more_button) protected var seeMoreButton: TextView? = null
    @JvmField @BindView(R.id.home_sub_fragment_type_container) protected var typeView: View? = null
    @JvmField @BindView(R.id.home_sub_fragment_type_imageview) protected var videoTypeImageView: AppCompatImageView? = null
    @JvmField @BindView(R.id.home_sub_fragment_type_textview) protected var videoTypeTextView: TextView? = null
    @JvmField @BindView(R.id.home_sub_fragment_duration_container) protected var durationContainer: View? = null
    @JvmField @BindView(R.id.home_sub_fragment_time) protected var clockImageview: ImageView? = null
    @JvmField @BindView(R.id.home_sub_fragment_program_time) protected var programTimeTextView: TextView? = null
    @JvmField @BindView(R.id.home_sub_fragment_vod_type) protected var vodTypeImageView: ImageView? = null
    @JvmField @BindView(R.id.channel_imageview) protected var channelImage: AppCompatImageView? = null
    @JvmField @BindView(R.id.home_sub_fragment_channel_logo) protected var channelLogoImageView: ImageView? = null
    @JvmField @BindView(R.id.home_sub_fragment_fta) protected var ftaFlag: ImageView? = null
    /**
     * Released and cleared in onDestroyView; setUnbinder lets a subclass install its own binding
     * instead.
     */
    private var unbinder: Unbinder? = null
    /**
     * Stays null until a subclass calls setViewModel, normally from setupViewModel. Only a
     * PrimaryViewModel changes how progress is computed.
     */
    private var viewModel: T? = null
    /**
     * Stays null unless setCastController is called; castOrPlay then does nothing when a cast
     * session is active.
     */
    private var castController: CastController? = null
    /**
     * Set and cleared through the DialogHost callbacks and exposed through
     * isDialogVisible.
     */
    private var dialogVisible = false
    /**
     * Assigned in onActivityCreated, so reading it earlier throws
     * UninitializedPropertyAccessException. Only the asset branch of onVideoButtonClick reads it,
     * for profile and parental checks.
     */
    lateinit var profilesViewModel: NoSubscriptionViewModel
        private set

    /**
     * Sets the progress bar from the bundle. With a PrimaryViewModel, the percentage comes from
     * the model's stored progress for BUNDLE_ASSET_ID divided by 60 times BUNDLE_ASSET_DURATION.
     * For example, duration 90 gives 5400, and a stored progress of 2700 gives 2700 * 100 / 5400 =
     * 50.
     */
    private fun applyProgress(bundle: Bundle) {

        // Unless BUNDLE_SHOW_PROGRESS is true, the bar stays hidden and no progress is read.
        if (!bundle.getBoolean("BUNDLE_SHOW_PROGRESS", false)) {
            ViewUtils.hide(progressBar)
            return
        }

        var assetProgress = bundle.getInt("BUNDLE_ASSET_PROGRESS", 0)

        if (viewModel is PrimaryViewModel) {
            val vodViewModel = viewModel as PrimaryViewModel

            val assetDuration = bundle.getInt("BUNDLE_ASSET_DURATION", 0)
            // A zero duration falls back to a divisor of 1, which avoids dividing by zero.
            val duration = (if (assetDuration == 0) 1 else 60 * assetDuration).toFloat()
            val progress = vodViewModel.getProgress(bundle.getLong("BUNDLE_ASSET_ID", 0))
            assetProgress = (progress * 100 / duration).toInt()

            Timber.i("vodrowable progress assetProgress %s", assetProgress)

            // A computed value of zero or less falls back to the precomputed
            // BUNDLE_ASSET_PROGRESS.
            if (assetProgress <= 0) {
                assetProgress = bundle.getInt("BUNDLE_ASSET_PROGRESS", 0)
            }
        }

        progressBar?.let {
            it.progress = assetProgress
            // The bar is hidden whenever the final value is exactly zero.
            ViewUtils.setVisible(it, assetProgress != 0)
        }
    }

    /**
     * This parser and the channel, EPG and asset parsers all read the same BUNDLE_ITEM key as
     * different types. Any exception while reading is logged and null is returned, so callers
     * treat a failure the same as an absent item.
     */
    private fun parseBasicCategory(bundle: Bundle): BasicCategory? {
        return try {
            bundle.getParcelable<BasicCategory>("BUNDLE_ITEM")
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    private fun parseChannelItem(bundle: Bundle): ChannelItem? {
        return try {
            bundle.getParcelable<ChannelItem>("BUNDLE_ITEM")
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    private fun parseEpgItem(bundle: Bundle): EpgItem? {
        return try {
            bundle.getParcelable<EpgItem>("BUNDLE_ITEM")
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    /**
     * A null user counts as not logged in.
     */
    private val isUserLogged: Boolean
        get() = user?.isLogged == true

    /**
     * Skipped for type 1 and when the layout has no channel image view. The view is shown only
     * from the load success callback, so a failed load leaves it as it was.
     */
    private fun showChannelImage(bundle: Bundle) {
        if (bundle.getInt("BUNDLE_VIDEO_TYPE", -1) == 1 || channelImage == null) {
            return
        }
        val imagePath = bundle.getString("BUNDLE_CHANNEL_IMG_PATH", null)
        if (StringUtils.INSTANCE.isNullOrEmpty(imagePath)) return
        val uri = imagePath?.let { URI.create(it) } ?: return
        activity?.let { act ->
            ImageLoader.load(act, channelImage!!, uri, null, 0, object : ImageLoadCallback {
                override fun onSuccess() = ViewUtils.show(channelImage)
            }, null)
        }
    }

    /**
     * Runs only for type 12 and only when an EpgItem parses. For a live program the clock and time
     * range are shown, and the duration comes from (endutc - startutc) / 60. For example, 3600 to
     * 9000 gives 90, which is passed to formatDuration. For a program that is not live, the clock
     * is hidden and the duration view shows the time range.
     */
    private fun showEpgInfo(bundle: Bundle) {
        val epgItem = parseEpgItem(bundle) ?: return
        val isLive = epgItem.isLive

        ViewUtils.setVisible(clockImageview, isLive)
        ViewUtils.setVisible(programTimeTextView, isLive)

        val durationText: String
        if (isLive) {
            programTimeTextView?.text = TimeFormatter.formatTimeRange(requireContext(), epgItem.startutc, epgItem.endutc)
            durationText = TimeFormatter.formatDuration(((epgItem.endutc - epgItem.startutc) / 60).toInt(), "H", "MN")
        } else {
            durationText = TimeFormatter.formatTimeRange(requireContext(), epgItem.startutc, epgItem.endutc)

        }
        durationTextView?.text = durationText
        ViewUtils.show(durationContainer)
    }

    /**
     * BUNDLE_NO_TEXT suppresses every type label; only types 4, 8 and 12 get one.
     */
    private fun setTypeLabel(bundle: Bundle) {
        if (bundle.getBoolean("BUNDLE_NO_TEXT", false)) return

        when (bundle.getInt("BUNDLE_VIDEO_TYPE", -1)) {
            4 -> setVodLabel(bundle)
            8 -> setSeriesLabel()
            12 -> setProgramLabel(bundle)
            else -> Timber.w("not managed")
        }
    }

    /**
     * The text always ends with a " | " separator, since the duration container is shown beside
     * it.
     */
    private fun setProgramLabel(bundle: Bundle) {
        val builder = StringBuilder().append(getString(R.string.program)).append(" | ")

        typeTextView?.text = builder.toString()

        ViewUtils.show(typeTextView)
        ViewUtils.show(durationContainer)
    }

    /**
     * The catch-up label replaces the category. The category reads as series when the item is a
     * BasicCategory or a series asset, and as movie otherwise.
     */
    private fun setVodLabel(bundle: Bundle) {
        val assetItem = parseAssetItem(bundle)
        // A category parse is attempted only when no AssetItem could be read.
        val basicCategory = if (assetItem == null) parseBasicCategory(bundle) else null

        val isSeries = assetItem?.isSerie == true
        val isCathUp = assetItem?.directMetadata?.isCatchUp == true
        val borwserText = basicCategory != null
        val category = if (borwserText) getString(R.string.series) else if (isSeries) getString(R.string.series) else getString(
            R.string.movie)
        val builder = StringBuilder()
        if(isCathUp){
            builder.append(getString(R.string.catch_up))
        }else{
            builder.append(category)
        }
        // This reads the clock visibility set earlier by showDurationInfo, which is why bindBundle
        // calls showDurationInfo before setTypeLabel.
        val withSeparator = clockImageview?.visibility == View.VISIBLE
        if (withSeparator) builder.append(" |")

        typeTextView?.text = builder.toString()

        ViewUtils.show(typeTextView)
        ViewUtils.show(durationContainer)
    }

    /**
     * Hides the clock, so no duration icon appears beside the series label.
     */
    private fun setSeriesLabel() {
        ViewUtils.hide(clockImageview)
        typeTextView?.text = getString(R.string.series)
        ViewUtils.show(typeTextView)
        ViewUtils.show(durationContainer)
    }

    /**
     * The badge is hidden when BUNDLE_SHOW_VIDEO_TYPE is false (its default is true), when
     * BUNDLE_NO_TEXT is set, and for any type other than 1, 4, 8, 10 and 11.
     */
    private fun updateVideoType(bundle: Bundle) {
        if (typeView == null) return

        if (!bundle.getBoolean("BUNDLE_SHOW_VIDEO_TYPE", true) || bundle.getBoolean("BUNDLE_NO_TEXT", false)) {
            ViewUtils.hide(typeView)
            return
        }

        when (bundle.getInt("BUNDLE_VIDEO_TYPE", -1)) {
            4, 8 -> {
            updateVideoTypeText(bundle)
        }
            10, 11 -> {
                videoTypeImageView?.setImageResource(R.mipmap.sticker_icon_external_link)
                videoTypeTextView?.setText(R.string.link)

                ViewUtils.show(typeView)
            }
            // Free-to-air channels get no live badge, because bindBundle shows ftaFlag for them
            // instead.
            1 -> {

                videoTypeImageView?.setImageResource(R.drawable.on_live)
                videoTypeTextView?.setText(R.string.one_channel_item_live)

                val isFta = bundle.getBoolean("BUNDLE_IS_FTA", false)
                ViewUtils.setVisible(typeView, !isFta)
            }

            else -> ViewUtils.hide(typeView)
        }
    }

    /**
     * The item is read from the fragment arguments, not from the bundle parameter, and only for
     * type 4. Type 8 therefore always takes the on-demand branch.
     */
    protected open fun updateVideoTypeText(bundle: Bundle) {

        val baseAssetItem = if (bundle.getInt("BUNDLE_VIDEO_TYPE", -1) == 4) {
            arguments?.getParcelable<AssetItem>("BUNDLE_ITEM")
        } else {
            null
        }

        videoTypeTextView?.let {

            if (baseAssetItem?.directMetadata?.isCatchUp == true) {
                val context = it.context

                videoTypeImageView?.setImageResource(R.mipmap.menu_white_catchup_ic)

                it.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))

                // A value of 0 shows the "today" text. Any other count selects a plural form and
                // is also the format argument, so 3 yields the plural string filled with 3.
                val days = AssetItemHelper.getRemainingTime(baseAssetItem)
                it.text = if (days == 0) {
                    context.getString(R.string.common_today)
                } else {
                    context.resources.getQuantityString(R.plurals.remaining_days, days, days)
                }

            } else {

                it.setTextColor(ContextCompat.getColor(it.context, android.R.color.white))
                videoTypeImageView?.setImageResource(2131231214)
                it.setText(R.string.navigation_on_demand)
            }
        }

        ViewUtils.show(typeView)
    }

    protected fun setViewModel(t: T) {
        viewModel = t
    }

    /**
     * Sent before details or the player are launched, through the activity's
     * LocalBroadcastManager. Nothing is sent when the fragment is detached.
     */
    fun sendShowPlayerBroadcast() {
        activity?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(Intent("ACTION_SHOW_VIDEO_PLAYER")) }
    }

    override fun onDialogDismissed(dialogFragment: DialogFragment) {
        dialogVisible = false
    }

    override fun onDialogShown(dialogFragment: DialogFragment) {
        dialogVisible = true
    }

    /**
     * Protected so subclasses can read the asset with the same logging, null-on-failure behaviour.
     */
    protected fun parseAssetItem(bundle: Bundle): AssetItem? {
        return try {
            bundle.getParcelable<AssetItem>("BUNDLE_ITEM")
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    protected fun isDialogVisible(): Boolean = dialogVisible

    /**
     * Drives isUserLogged and the account suspension checks in onVideoButtonClick.
     */
    protected abstract val user: User?

    protected fun getViewModel(): T? = viewModel

    /**
     * Handles taps outside the play button. It does nothing when the fragment has no activity or
     * no arguments.
     */
    protected open fun openDetails() {
        activity?.let { act ->
            arguments?.let { bundle ->
                when (bundle.getInt("BUNDLE_VIDEO_TYPE", -1)) {
                    // Passes the asset id and BUNDLE_ASSET_CONTAINER_ID, which defaults to -1 when
                    // absent.
                    4 -> {
                        val assetItem = bundle.getParcelable<AssetItem>("BUNDLE_ITEM")
                        assetItem?.let {
                            sendShowPlayerBroadcast()
                            VodDetailsActivity.LAUNCHER.launch(
                                act,
                                ContentRequest(it.assetId, bundle.getLong("BUNDLE_ASSET_CONTAINER_ID", -1))
                            )
                        }
                    }
                    // The category id goes in the second ContentRequest slot with -1 as the asset
                    // id. Series categories open VOD details and others open a movie list, and the
                    // broadcast is sent in both cases.
                    8 -> {
                        val category = bundle.getParcelable<BasicCategory>("BUNDLE_ITEM")
                        category?.let {
                            val args = ContentRequest(-1, it.id)

                            sendShowPlayerBroadcast()

                            if (it.isSerie) {
                                VodDetailsActivity.LAUNCHER.launch(act, args)
                            } else {
                                openMovieList(it)
                            }
                        }
                    }
                    // Login is required unless the channel is free to air. A logged-in user with
                    // an unreadable channel gets nothing.
                    1 -> {
                        val channel = bundle.getParcelable<ChannelItem>("BUNDLE_ITEM")
                        if (isUserLogged || (channel?.isFta == true)) {
                            channel?.let {
                                LiveDetailsActivity.launch(
                                    act,
                                    LiveArgs(bundle.getLong("BUNDLE_CHANNEL_ID", -1),
                                        bundle.getInt("BUNDLE_MORALITY_LEVEL", -1), it.isFta)
                                )
                            }
                        } else {
                            LoginActivity.startLogin(act, true, false)
                        }
                    }
                    10 -> {
                        // When ErrorHandler handles the URL, the return leaves openDetails;
                        // otherwise an unknown-error toast is shown.
                        if (ErrorHandler.tryHandle(act, bundle.getString("BUNDLE_URL"))) return
                        val unknownError = getString(R.string.common_unknown_error)
                        ViewUtils.showToast(act, unknownError)
                    }
                    11 -> {
                        // A missing URL becomes empty, and openUrl then ignores it.
                        val url = bundle.getString("BUNDLE_URL") ?: ""
                        openUrl(activity, url)
                    }
                    // A live program opens the channel only. Any other program also passes its EPG
                    // id and start and end times.
                    12 -> {
                        if (!isUserLogged) {
                            LoginActivity.startLogin(act, true, false)
                            return
                        }
                        val epgItem = bundle.getParcelable<EpgItem>("BUNDLE_ITEM")
                        epgItem?.let {
                            val args = if (it.isLive) {
                                LiveArgs(it.idChannel, 0, false)
                            } else {
                                LiveArgs(it.idChannel, it.idEpg, 0, it.startutc, it.endutc, false)
                            }
                            LiveDetailsActivity.launch(act, args)
                        }
                    }
                    else -> {
                        Timber.w("not managed")
                    }
                }
            }
        }
    }

    /**
     * Handles the play button. Types 8, 10 and 11 defer to openDetails, and any type not listed in
     * the when does nothing.
     */
    protected open fun onVideoButtonClick() {
        activity?.let { act ->
            arguments?.let { bundle ->
                when (bundle.getInt("BUNDLE_VIDEO_TYPE", -1)) {
                    1 -> {
                        val channelItem = bundle.getParcelable<ChannelItem>("BUNDLE_ITEM")

                        // Login is skipped only for free-to-air channels; a null channel still
                        // requires login.
                        if (!isUserLogged && channelItem?.isFta != true) {
                            LoginActivity.startLogin(act, true, false)
                            return
                        }
                        val suspended = user?.accountDetails?.isSuspended

                        // Suspension is checked before access, so a suspended account sees the
                        // suspension dialog even for channels it could open.
                        if (suspended != null && suspended) {
                            DialogFactory.createSuspendedDialog(
                                act as AppCompatActivity
                            ).show()
                        } else if (channelItem == null || AssetAccess.canAccessChannel(
                                channelItem)) {

                            channelItem?.let {
                                LiveDetailsActivity.launch(
                                    act, LiveArgs(
                                        bundle.getLong(
                                            "BUNDLE_CHANNEL_ID", -1),
                                        bundle.getInt("BUNDLE_MORALITY_LEVEL", -1),
                                        it.isFta))
                            }
                        } else {
                            // Reached only when a non-null channel fails the access check.
                            SubscriptionFlow.dialogs.createSubscribeDialog(act as AppCompatActivity, false).show()
                        }
                    }
                    4 -> {
                        if (!isUserLogged) {
                            LoginActivity.startLogin(act, true, false)
                            return
                        }
                        val assetItem = bundle.getParcelable<AssetItem>("BUNDLE_ITEM")

                        val suspended = user?.accountDetails?.isSuspended

                        if (suspended != null && suspended) {
                            DialogFactory.createSuspendedDialog(
                                act as AppCompatActivity
                            ).show()
                        } else if (AssetAccess.canAccessAsset(act, assetItem)) {
                            // Without a selected profile the user is asked to pick one, and this
                            // tap goes no further.
                            val selectedProfile = profilesViewModel.profileData().value as Profile?
                            if (selectedProfile == null) {
                                profilesViewModel.requestProfileSelection()
                                return
                            }
                            // The parental dialog appears only when both levels are non-zero and
                            // the profile's level is lower. For example, profile 12 against item
                            // 16 prompts, while profile 0, item 0 or a missing key (-1) plays
                            // directly.
                            if (selectedProfile.moralityLevel != 0 && selectedProfile.moralityLevel < bundle.getInt(
                                    "BUNDLE_MORALITY_LEVEL", -1) && bundle.getInt(
                                    "BUNDLE_MORALITY_LEVEL",
                                    -1) != 0) { // without morality level
                                ParentalControlDialogFragment.showWithParent(this, profilesViewModel, false)
                            } else {
                                castOrPlay()
                            }
                        } else {
                            SubscriptionFlow.dialogs.createSubscribeDialog(act as AppCompatActivity, false).show()
                        }
                    }
                    8,
                    10,
                    11 -> openDetails()
                    // Same routing as the type 12 branch of openDetails, including the login gate.
                    12 -> {
                        if (!isUserLogged) {
                            LoginActivity.startLogin(act, true, false)
                            return
                        }
                        val epgItem = bundle.getParcelable<EpgItem>("BUNDLE_ITEM")

                        epgItem?.let {
                            val args = if (it.isLive) {
                                LiveArgs(it.idChannel, 0, false)
                            } else {
                                LiveArgs(it.idChannel,
                                    it.idEpg,
                                    0,
                                    it.startutc,
                                    it.endutc,
                                    false)
                            }

                            LiveDetailsActivity.launch(act, args)
                        }
                    }
                }
            }
        }
    }

    /**
     * The root view and the play button share this listener; onClick tells them apart by id.
     */
    protected open fun setupClickListeners(view: View) {
        view.setOnClickListener(this)
        playButton?.setOnClickListener(this)
    }

    /**
     * Called from onActivityCreated before bindBundle, so a view model set here is already in
     * place when applyProgress runs.
     */
    protected abstract fun setupViewModel()

    /**
     * Applies only to EpgItem bundles. The image URI and the cache key are both built from image
     * type "100", the channel id and the stored locale, so each locale is cached under its own
     * key. The view is shown at once without waiting for the load.
     */
    protected fun showChannelLogo(bundle: Bundle) {
        if (bundle.getBoolean("BUNDLE_NO_TEXT", false))
            return
        val epgItem = parseEpgItem(bundle)

        val storedLanguage = LocaleUtils.getLocale(context)

        epgItem?.let {
            channelLogoImageView?.let { logoView ->
                val context = logoView.context
                ImageLoader.load(
                    context, logoView,
                    ImageUriBuilder()
                        .setImageId(it.idChannel.toString())
                        .setImageType("100")
                        .setWidth(300)
                        .setHeight(300)
                        .setLocale(storedLanguage)
                        .build(),
                    ImageUriBuilder.pathHelper.cacheKey(
                        "100", it.idChannel.toLong(),
                        storedLanguage), 0, null, null)
                ViewUtils.show(channelLogoImageView)
            }
        }
    }

    /**
     * Ignored when the activity is null or the URL is empty; otherwise DeeplinkHandler receives
     * the parsed URI together with the login state.
     */
    protected open fun openUrl(activity: Activity?, url: String) {
        if (activity != null && url.isNotEmpty()) {
            DeeplinkHandler.route(activity, Uri.parse(url), isUserLogged, TucanoApplication.getAppComponent())
        }
    }

    /**
     * Passes the category id and the text currently shown in the title view.
     */
    protected open fun openMovieList(category: BasicCategory) {
        activity?.let {
            SimpleMovieListActivity.start(it, category.id, title?.text.toString())
        }
    }

    /**
     * With an active cast session the asset goes to castController; otherwise the player broadcast
     * is sent and the player opens with a RentalMessage built from the argument asset.
     */
    protected fun castOrPlay() {
        val act = activity ?: return
        val session = CastContext.getSharedInstance(act).sessionManager.currentCastSession

        if (session != null) {
            castController?.startCasting(arguments?.getParcelable<AssetItem>("BUNDLE_ITEM"))
        } else {
            sendShowPlayerBroadcast()
            PlayerLauncher.openPlayer(act, RentalMessage.create(arguments?.getParcelable<AssetItem>("BUNDLE_ITEM")))
        }
    }

    /**
     * Step order matters: showDurationInfo must run before setTypeLabel because the VOD label
     * reads the clock visibility. A null bundle leaves every view untouched.
     */
    protected fun bindBundle(bundle: Bundle?) {
        if (bundle == null) return

        loadPoster(bundle)
        title?.text = bundle.getString("BUNDLE_TITLE")
        showDurationInfo(bundle)
        setTypeLabel(bundle)
        showChannelImage(bundle)
        updateVideoType(bundle)
        applyProgress(bundle)
        updatePlayButton(bundle)
        showChannelLogo(bundle)

        if (!bundle.getBoolean("BUNDLE_NO_TEXT", false)) {
            // The asset and category type images are bound into the same view, and the play icon
            // binds from both the channel and asset parses.
            AssetAccess.bindAssetTypeImage(vodTypeImageView, parseAssetItem(bundle), false)
            AssetAccess.bindChannelTypeImage(vodTypeImageView, parseBasicCategory(bundle), false)
            AssetAccess.bindPlayButtonIcon(playButton, parseChannelItem(bundle), parseAssetItem(bundle))
        }

        // The top shadow appears only when text is shown and BUNDLE_TOP_GRADIENT is set.
        ViewUtils.setVisibility(topShadow,
            !bundle.getBoolean("BUNDLE_NO_TEXT",
                false) && bundle.getBoolean("BUNDLE_TOP_GRADIENT", false), 4)

        // BUNDLE_BOTTOM_GRADIENT picks between a gradient and a transparent drawable, so the
        // background is replaced on every bind.
        val bottomGradient: Drawable? = ResourcesCompat.getDrawable(
            resources,
            if (bundle.getBoolean("BUNDLE_BOTTOM_GRADIENT", false))
                R.drawable.gradient_transparent else R.drawable.transparent,
            null)

        bottomContainer?.background = bottomGradient

        ViewUtils.setVisibility(bottomContainer, !bundle.getBoolean("BUNDLE_NO_TEXT", false), 4)

        ViewUtils.setVisible(ftaFlag, bundle.getBoolean("BUNDLE_IS_FTA", false))
    }

    protected fun setCastController(castController: CastController?) {
        this.castController = castController
    }

    /**
     * Zero or negative durations hide only the clock. BUNDLE_DURATION defaults to -1, so a missing
     * value takes this path.
     */
    protected fun showDuration(duration: Int) {
        if (duration <= 0) {
            ViewUtils.hide(clockImageview)
            return
        }

        durationTextView?.text = TimeFormatter.formatDuration(duration, "H", "MN")
        ViewUtils.show(durationContainer)
    }

    /**
     * Runs in this order: the shared profile model is fetched, then the subclass sets up its view
     * model, then the views are bound. ViewModelProvider on the activity returns the same instance
     * to every fragment in that activity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        profilesViewModel = ViewModelProvider(requireActivity()).get(NoSubscriptionViewModel::class.java)
        setupViewModel()
        bindBundle(arguments)
    }

    /**
     * A null view falls through to openDetails.
     */
    override fun onClick(view: View?) {
        if (view != null && view.id == R.id.video_button) {
            onVideoButtonClick()
        } else {
            openDetails()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.home_sub_fragment, container, false)
        unbinder = ButterKnife.bind(this, view)
        setupClickListeners(view)
        return view
    }

    /**
     * Unbinding clears the ButterKnife fields before the view is destroyed, so later callbacks see
     * nulls instead of stale views.
     */
    override fun onDestroyView() {
        unbinder?.unbind()
        unbinder = null
        super.onDestroyView()
    }

    /**
     * An empty or missing BUNDLE_IMG shows the placeholder, which defaults to placeholder_poster.
     * Otherwise the load uses BUNDLE_CACHE_KEY with "_top_rail" appended as its cache key, so
     * "movie42" becomes "movie42_top_rail".
     */
    protected open fun loadPoster(bundle: Bundle) {
        val portraitImgPath = bundle.getString("BUNDLE_IMG", null)
        val placeholder = bundle.getInt("BUNDLE_PLACEHOLDER_RES_ID", R.mipmap.placeholder_poster)

        if (portraitImgPath.isNullOrEmpty()) {
            videoImage?.setImageResource(placeholder)
        } else {
            val uri = URI.create(portraitImgPath)
            activity?.let {
                videoImage?.let { iv ->
                    ImageLoader.load(it, iv, uri,
                        bundle.getString("BUNDLE_CACHE_KEY") +
                                "_top_rail", placeholder, null, null)
                }
            }
        }
    }

    /**
     * EPG items take their duration and time range from the item; every other type reads
     * BUNDLE_DURATION.
     */
    protected fun showDurationInfo(bundle: Bundle) {
        if (bundle.getInt("BUNDLE_VIDEO_TYPE", -1) == 12) {
            showEpgInfo(bundle)
        } else {
            showDuration(bundle.getInt("BUNDLE_DURATION", -1))
        }
    }

    protected fun setUnbinder(unbinder: Unbinder?) {
        this.unbinder = unbinder
    }

    /**
     * BUNDLE_NO_TEXT hides the button. Types 10 and 11, a missing type (-1), 7, 8, a series asset
     * and a non-live EPG item make it invisible. Live EPG items, non-series assets, channels and
     * unlisted types show it.
     */
    protected open fun updatePlayButton(bundle: Bundle) {
        if (playButton == null) return

        if (bundle.getBoolean("BUNDLE_NO_TEXT", false)) {
            ViewUtils.hide(playButton)
            return
        }

        when (bundle.getInt("BUNDLE_VIDEO_TYPE", -1)) {
            11,
            10 -> playButton?.visibility = View.INVISIBLE

            12 -> {
                val epgItem = parseEpgItem(bundle)
                playButton?.visibility = if (epgItem?.isLive == true) View.VISIBLE else View.INVISIBLE
            }

            -1, 7, 8 -> playButton?.visibility = View.INVISIBLE

            4 -> {
                if (bundle.getBoolean("BUNDLE_IS_SERIE", false)) {
                    playButton?.visibility = View.INVISIBLE
                } else {
                    playButton?.visibility = View.VISIBLE
                }
            }
            else -> playButton?.visibility = View.VISIBLE
        }
    }

    companion object
}
