/*
 * A fragment that lists purchasable offers and runs the subscription purchase flow for them. The
 * host activity becomes the listener in onAttach, onCreateView inflates the binding, and
 * onViewCreated sets up the toolbar and observers. Each onResume then rereads the arguments and
 * asks the view model for items. A subscription emitted by the view model starts billing with this
 * fragment as purchase listener, and unacknowledged purchases go back to the view model. A true
 * completion notifies the listener and navigates to the thanks screen.
 */
package tv.cybedex.tucano.feature.signup

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import helpers.ToolbarHelper

import base.BaseViewModelFragment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

import com.calvaren.R

import databinding.OffersBinding

import listener.OffersListener

import offers.OffersViewModel
import offers.OffersViewModelFactory

import billing.BillingManager as VodPagerAdapter

import javax.inject.Inject

import tv.cybedex.tucano.feature.subscription.AssetType

import logging.Logger as AppLogger

class OffersFragment : BaseViewModelFragment<OffersViewModel, OffersViewModelFactory>(), PurchasesUpdatedListener,
    VodPagerAdapter.Listener {
    companion object {
        fun newInstance(): OffersFragment = OffersFragment()
    }

    /**
     * Assigned in onCreateView; readArguments runs from onResume, so it only touches the binding
     * after the view exists.
     */
    lateinit var binding: OffersBinding
    /**
     * Stays null unless the arguments set IS_ADD_PRODUCT, so every navigate call through it is
     * then skipped silently.
     */
    private var navController: NavController? = null
    /**
     * Holds the host activity only while attached and only if it implements OffersListener;
     * otherwise null and its calls are skipped.
     */
    var listener: OffersListener? = null
        private set
    private var downloadable: Boolean = false

    @Inject
    var viewModelFactory = OffersViewModelFactory(this)

    /**
     * Filled only by the offers observer, replacing the whole list on each emission.
     */
    private val adapter = com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<com.mikepenz.fastadapter.IItem<*, *>>()

    private fun readArguments() {
        // Missing arguments or key give an empty array, which makes readArguments show the add
        // button.
        val itemIds = arguments?.getIntArray("ITEM_IDS") ?: intArrayOf()
        // Falls back to AssetType.NONE's code both when there is no bundle and when the key is
        // absent.
        val assetType = arguments?.getInt("ASSET_TYPE", AssetType.NONE.code()) ?: AssetType.NONE.code()
        downloadable = arguments?.getBoolean("OPTION_DOWNLOADABLE", false) ?: false
        viewModel.downloadableOption.value = downloadable
        // Hidden first because this runs on every resume, so visibility is recomputed rather than
        // kept from the previous pass.
        binding.addProductButton.visibility = View.GONE
        if (itemIds.isEmpty()) showAddButton()
        // Sends the subscription id before loadItems is called, so the view model has it when
        // loading starts.
        passListenerValue()
        setupRecyclerView(itemIds, assetType)
    }

    private fun passListenerValue() {
        viewModel.setSubscriptionId(listener?.getSubscriptionId())
    }

    private fun setupRecyclerView(itemIds: IntArray, assetType: Int) {
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        val dividerItemDecoration: DividerItemDecoration = DividerItemDecoration(
            binding.recyclerView.context,
            (binding.recyclerView.layoutManager as LinearLayoutManager).orientation
        )
        // setupRecyclerView runs on every resume; without this check a new divider would stack up
        // each time.
        if (binding.recyclerView.itemDecorationCount == 0) {
            binding.recyclerView.addItemDecoration(dividerItemDecoration)
        }

        viewModel.loadItems(itemIds, assetType)
    }

    private fun showAddButton() {
        binding.addProductButton.visibility = View.VISIBLE
        binding.addProductButton.setOnClickListener {
            navController?.navigate(R.id.action_offersFragment_to_thanksFragment)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A safe cast, so a host without OffersListener leaves the listener null instead of
        // throwing.
        listener = context as? OffersListener
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }


    override fun onResume() {
        super.onResume()
        readArguments()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Comparing with true treats absent arguments or a missing key as false.
        val isAddProduct = arguments?.getBoolean("IS_ADD_PRODUCT") == true
        if (isAddProduct) {
            navController = Navigation.findNavController(view)
        }

        ToolbarHelper.setupToolbar(activity as AppCompatActivity?, binding.toolbar, true, false)
        ToolbarHelper.setupActionBar(
            activity,
            (activity as AppCompatActivity?)?.supportActionBar,
            this.getString(R.string.offers_page_title)
        )

        observeViewModel()
    }


    fun observeViewModel() {
        viewModel.offers.observe(viewLifecycleOwner) { list ->
            adapter.set(list)
        }

        viewModel.emptyState.observe(viewLifecycleOwner) {
            binding.emptyState.root.visibility = View.VISIBLE
            binding.emptyState.emptyMessage.text = getString(R.string.no_offers_available)
        }

        // Each emitted subscription registers this fragment again and starts a new purchase flow
        // on the host activity, which must be an AppCompatActivity.
        viewModel.subscription.observe(viewLifecycleOwner) { subscription ->
            VodPagerAdapter.setListener(this)
            VodPagerAdapter.startSubscription(
                activity as AppCompatActivity,
                this,
                subscription
            )
        }

        // Only an explicit true acts; false or null emissions do nothing.
        viewModel.completion.observe(viewLifecycleOwner) { isSuccessful ->
            if (isSuccessful == true) {
                listener?.onPurchaseCompleted(true)
                navController?.navigate(R.id.action_offersFragment_to_thanksFragment)
            }
        }

    }

    override fun getViewModel(): OffersViewModelFactory = viewModelFactory

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = DataBindingUtil.inflate<OffersBinding>(inflater, R.layout.fragment_offers, container, false)
        return binding.root
    }

    override fun getViewModelClass(): Class<OffersViewModel> = OffersViewModel::class.java

    override fun showMessage(msg: String) {

        showError(msg)
    }

    /**
     * Only an OK result with a non-null list reaches the submission path; every other case is
     * logged only.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            AppLogger.instance.log("onPurchasesUpdated User purchase OK")
            for (purchase in purchases) {
                AppLogger.instance.log(
                    "onPurchasesUpdated User purchase OK token -> %s",
                    purchase.purchaseToken
                )
                AppLogger.instance.log(
                    "onPurchasesUpdated User purchase OK isAcknowledged -> %s ",
                    purchase.isAcknowledged
                )
                AppLogger.instance.log(
                    "onPurchasesUpdated User purchase OK sku -> %s ",
                    purchase.skus
                )
                AppLogger.instance.log(
                    "onPurchasesUpdated User purchase OK originalJson -> %s ",
                    purchase.originalJson
                )
                AppLogger.instance.log(
                    "onPurchasesUpdated User purchase OK packageName -> %s ",
                    purchase.packageName
                )
                AppLogger.instance.log(
                    "onPurchasesUpdated User purchase OK purchaseState -> %s ",
                    purchase.purchaseState
                )

                // Already acknowledged purchases are logged and not submitted again.
                if (!purchase.isAcknowledged) {

                    AppLogger.instance.log(
                        "onPurchasesUpdated User purchase OK inAppTransactionCallback to call with token -> %s ",
                        purchase.purchaseState
                    )

                    // Rename the product id key unless product ids are in use
                    var newPurchaseJson = purchase.originalJson;
                    // Replaces every quoted occurrence, case-sensitively, so {"productId":"a"} is
                    // sent as {"subscriptionId":"a"}, while a key spelled differently stays
                    // unchanged.
                    if(!VodPagerAdapter.usesProductId()) {
                        newPurchaseJson = newPurchaseJson.replace("\"productId\"", "\"subscriptionId\"",false);
                    }

                    // Passes the purchase token together with the possibly rewritten JSON, once
                    // per unacknowledged purchase in the list.
                    viewModel.submitPurchase(purchase.purchaseToken, newPurchaseJson)
                }
            }
        } else if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user canceling the purchase flow.
            AppLogger.instance.log("onPurchasesUpdated User Cancelled %s", result.debugMessage)
        } else {
            // Handle any other error codes.
            AppLogger.instance.log("onPurchasesUpdated debugMessage -> %s", result.debugMessage)
            // Other codes are only logged, and the user gets no message from this path.
            AppLogger.instance.log("onPurchasesUpdated responseCode -> %s", result.responseCode)
        }
    }
}
