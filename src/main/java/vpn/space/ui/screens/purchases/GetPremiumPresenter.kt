/*
 * Drives the premium purchase screen. On first attach it builds and connects a billing client,
 * queries subscription details for every GooglePlayTariff, then fetches the current tariff from
 * the repository and turns each product into a TariffDetails with an old price, a new price and a
 * discount. A selected tariff is kept in shared state that the pay click later reads; the created
 * payment either opens a payment screen with its URL or starts the Google Play billing flow.
 * Purchase results arrive through onPurchasesUpdated or handleIntent, and both end in
 * proceedSuccessBuyPremium.
 */
package vpn.space.ui.screens.purchases

import android.app.Activity
import android.content.Intent
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import kotlin.properties.Delegates
import kotlinx.coroutines.delay
import vpn.space.R
import vpn.space.base.BasePresenter
import vpn.space.data.models.Error
import vpn.space.data.models.PaymentData
import vpn.space.data.models.Tarif
import vpn.space.data.models.result.CreatePaymentResult
import vpn.space.data.models.result.TarifResult
import vpn.space.managers.BroadcastManager
import vpn.space.repository.Repository
import vpn.space.ui.models.GooglePlayTariff
import vpn.space.ui.models.TariffDetails
import vpn.space.utils.Constants
import vpn.space.utils.Event
import vpn.space.utils.Screen
import vpn.space.utils.extensions.letOnUI
import vpn.space.utils.extensions.onUI
import vpn.space.utils.extensions.runOnBg
import vpn.space.utils.extensions.timer

class GetPremiumPresenter(
    private val repository: Repository,
    private val billingClientBuilder: BillingClient.Builder,
    private val broadcastManager: BroadcastManager,
) :
    BasePresenter<GetPremiumContract.View>(),
    GetPremiumContract.Presenter,
    PurchasesUpdatedListener {

    /**
     * Null until onFirstViewAttach builds it; it is also the listener target for
     * onPurchasesUpdated.
     */
    private var billingClient: BillingClient? = null
    private var tariffDetails: TariffDetails? = null
    /**
     * Reading this before processTariff assigns it throws IllegalStateException, so onSelectTariff
     * must only run after loading finishes.
     */
    private var tarif: Tarif by Delegates.notNull()
    /**
     * Stays empty until the product query returns; processTariff requires it to contain the
     * MONTHLY product.
     */
    private var productDetailsList = listOf<ProductDetails>()

    override fun handleIntent(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only this request code together with RESULT_OK counts as a finished purchase; every
            // other combination is ignored.
            2003 -> {
                if (resultCode == Activity.RESULT_OK) {
                    proceedSuccessBuyPremium()
                }
            }
        }
    }

    override fun onFirstViewAttach() {
        viewState.showLoading()
        billingClient = billingClientBuilder
            .setListener(this)
            .enablePendingPurchases()
            .build()
        billingClient?.startConnection(object : BillingClientStateListener {
            // Products are only queried after setup finishes, so the query runs against a
            // connected client.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                loadPurchases()
            }

            // A lost billing connection is reported to the user as a generic error.
            override fun onBillingServiceDisconnected() {
                processError(Error())
            }

        })
    }

    private fun loadPurchases() {
        val productList = GooglePlayTariff.values().map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it.id)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        }

        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()

        // An empty result means none of the requested subscription ids are available, so an error
        // is shown and the tariff is never loaded.
        billingClient?.queryProductDetailsAsync(queryProductDetailsParams) { _, productDetailsList ->
            if (productDetailsList.isEmpty()) {
                processError(Error())
                return@queryProductDetailsAsync
            }
            // Stored before loadTariff so that processTariff can read it.
            this.productDetailsList = productDetailsList
            loadTariff()
        }
    }

    private fun loadTariff() {
        // The repository call runs off the main thread, and its result is handled back on the UI
        // thread.
        runOnBg {
            repository.fetchTarif().letOnUI {
                when (it) {
                    is TarifResult.Success -> processTariff(it.tarif)
                    is TarifResult.Failure -> processError(it.error)
                }
            }
        }
    }

    override fun processError(error: Error) {
        super.processError(error)
        viewState.hideLoading()
        viewState.showError(error.message)
    }

    private fun processTariff(tarif: Tarif) {
        this.tarif = tarif
        // Gives the undiscounted monthly price by treating DISCOUNT_1_MONTH as the percentage
        // paid. For example, a price of 150 with a constant of 50 gives 150 / 50 * 100 = 300. This
        // throws NoSuchElementException if no MONTHLY product was returned.
        val monthlyPrice = productDetailsList.first { it.productId == GooglePlayTariff.MONTHLY.id }
            .let { getPrice(it) / Constants.DISCOUNT_1_MONTH.toFloat() * 100 }

        val tariffs: List<TariffDetails> = productDetailsList.map { productDetails ->
            val tariff =
                GooglePlayTariff.values().first { it.id == productDetails.productId }
            val title = when (tariff) {
                GooglePlayTariff.MONTHLY -> R.string.get_premium_label_1_month
                GooglePlayTariff.HALF_YEARLY -> R.string.get_premium_label_6_months
                GooglePlayTariff.YEARLY -> R.string.get_premium_label_1_year
            }

            val description = when (tariff) {
                GooglePlayTariff.MONTHLY -> R.string.get_premium_label_1_month_description
                GooglePlayTariff.HALF_YEARLY -> R.string.get_premium_label_6_months_description
                GooglePlayTariff.YEARLY -> R.string.get_premium_label_1_year_description
                else -> 0
            }

            val price = getPrice(productDetails)

            val month = when (tariff) {
                GooglePlayTariff.MONTHLY -> 1f
                GooglePlayTariff.HALF_YEARLY -> 6f
                GooglePlayTariff.YEARLY -> 12f
            }

            // With monthlyPrice 300, YEARLY gives 12 * 300 = 3600; a price of 1800 then gives 100
            // - 1800 / 3600 * 100 = 50. Both values are truncated by toInt.
            val priceWithoutPromotion = (month * monthlyPrice).toInt()
            val discount = (100f - (price.toDouble() / priceWithoutPromotion.toDouble()) * 100f).toInt()

            // RUB and USD map to fixed suffixes, and any other currency code is appended after a
            // space.
            val currency = getCurrencyCode(productDetails)
                .let { if (it == "RUB") "\u0440." else if(it == "USD") "$" else " " +  getCurrencyCode(productDetails)}

            TariffDetails(
                periodNameResId = title,
                periodDescriptionResId = description,
                oldPrice = priceWithoutPromotion.toString() + currency,
                newPrice = price.toString() + currency,
                discount = "$discount%",
                googlePlayTariff = tariff,
                productDetails = productDetails
            )
        }

        // Loading is hidden before the lists and the current tariff are shown, and the content is
        // revealed last.
        viewState.hideLoading()
        viewState.showCurrentTariffs(tariffs)
        viewState.showCurrentTarif(tarif)
        viewState.showContent()
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // The flow only continues for an OK response whose first purchase is PURCHASED, so pending
        // purchases and cancelled flows return silently.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
        val purchase = purchases?.firstOrNull() ?: return
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        viewState.showLoading()
        // An unacknowledged purchase is acknowledged on a background coroutine before the success
        // path runs; an acknowledged one only waits. Both paths pause 2000 ms before finishing.
        if (!purchase.isAcknowledged) {
            runOnBg {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

                billingClient?.acknowledgePurchase(acknowledgePurchaseParams)
                delay(2000L)
                onUI {
                    proceedSuccessBuyPremium()
                }
            }
        } else {
            timer(2000L) {
                proceedSuccessBuyPremium()
            }
        }
    }

    override fun onSelectTariff(newTariffDetails: TariffDetails) {
        this.tariffDetails = newTariffDetails
        // The buy button is shown only when the selected product differs from the Google Play id
        // of the current tariff.
        viewState.showBuyButton(tarif.tpParams.googlePlayId != newTariffDetails.googlePlayTariff.id)
    }

    override fun onPayClick() {
        createPayment()
    }

    /**
     * runOnBg receives showLoading and letOnUI receives hideLoading around the request. Without a
     * selected tariff, no payment is created.
     */
    private fun createPayment() = runOnBg(viewState::showLoading) {
        val googlePlayTariff = tariffDetails?.googlePlayTariff ?: return@runOnBg
        repository.createPaymentAsync(googlePlayTariff)
            .letOnUI(
                viewState::hideLoading
            ) {
                when (it) {
                    is CreatePaymentResult.Success -> proceedPaymentData(it.paymentData)
                    is CreatePaymentResult.Failure -> processError(it.error)
                }
            }
    }

    private fun proceedPaymentData(paymentData: PaymentData) {
        // A payment without a URL goes through Google Play billing; otherwise the URL is passed to
        // the payment screen.
        if (paymentData.url == null) buyTarifByGooglePlay()
        else viewState.addScreen(screen = Screen.PAYMENT, data = paymentData.url)
    }

    private fun buyTarifByGooglePlay() {
        // Uses the product details stored with the selected tariff and returns without a flow if
        // none is selected.
        val productDetails = tariffDetails?.productDetails ?: return
        val offer = getOfferToken(productDetails)

        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offer)
                .build()
        )

        // The account id is the repository uid as text, and the profile id is the Adjust adid.
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setObfuscatedAccountId(repository.getUid().toString())
            .setObfuscatedProfileId(Adjust.getAdid())
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        // requireNotNull throws IllegalArgumentException if the billing client was never built.
        viewState.showSubscriptionDialog(requireNotNull(billingClient), billingFlowParams)
    }

    private fun proceedSuccessBuyPremium() {
        // Every successful purchase logs the FREE_TRIAL event, closes the screen with RESULT_OK
        // and then broadcasts a server update.
        Adjust.trackEvent(AdjustEvent(Event.FREE_TRIAL.event))
        viewState.hideLoading()
        viewState.closeScreenWithResult(Activity.RESULT_OK)
        broadcastManager.sendUpdateServer()
    }

    // Price in whole currency units of the first offer with a single pricing phase
    private fun getPrice(productDetails: ProductDetails) =
        productDetails.subscriptionOfferDetails?.filter {
            // Offers with more than one pricing phase are dropped, and the offer at
            // PRODUCT_MAIN_INDEX is taken; get throws if fewer offers remain. Long division
            // truncates, so 149990000 micros become 149. Missing offer details give 0.
            it.pricingPhases.pricingPhaseList.size == 1
        }?.get(Constants.PRODUCT_MAIN_INDEX)
            ?.pricingPhases
            ?.pricingPhaseList
            ?.firstOrNull()
            ?.priceAmountMicros
            ?.div(1000000)
            ?.toInt() ?: 0

    private fun getOfferToken(productDetails: ProductDetails) =
        productDetails.subscriptionOfferDetails?.filter {
            // Uses the same offer selection as getPrice, so the token matches the price shown; it
            // falls back to an empty token when there are no offers.
            it.pricingPhases.pricingPhaseList.size == 1
        }?.get(Constants.PRODUCT_MAIN_INDEX)
            ?.offerToken
            ?: ""

    /**
     * The currency comes from the first offer's first phase whatever the phase count, and falls
     * back to RUB when absent.
     */
    private fun getCurrencyCode(productDetails: ProductDetails) =
        productDetails.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.priceCurrencyCode
            ?: "RUB"
}
