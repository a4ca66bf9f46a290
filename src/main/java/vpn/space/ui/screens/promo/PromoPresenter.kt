/*
 * Drives the promo screen: a five-minute countdown, two subscription offers loaded from Google
 * Play with old and discounted prices, and sign-in followed by either a purchase or the main
 * screen. onFirstViewAttach builds the billing client and starts the timer. Once billing connects,
 * loadPurchases turns the product details into TariffDetails for the view. Buy and no-buy clicks
 * set isNeedBuy and start sign-in, and handleIntent sends the sign-in result through auth and
 * proceedAuth. A purchase either opens a payment page from the server's URL or launches the Google
 * Play flow, whose result comes back in onPurchasesUpdated.
 */
package vpn.space.ui.screens.promo

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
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
import com.android.billingclient.api.queryProductDetails
import com.google.android.gms.auth.api.signin.GoogleSignIn
import kotlinx.coroutines.delay
import vpn.space.R
import vpn.space.base.BasePresenter
import vpn.space.data.models.Error
import vpn.space.data.models.PaymentData
import vpn.space.data.models.result.AuthResult
import vpn.space.data.models.result.CreatePaymentResult
import vpn.space.repository.Repository
import vpn.space.repository.isFirstLaunch
import vpn.space.repository.uid
import vpn.space.ui.models.GooglePlayTariff
import vpn.space.ui.models.TariffDetails
import vpn.space.utils.Constants
import vpn.space.utils.Event
import vpn.space.utils.Screen
import vpn.space.utils.extensions.letOnUI
import vpn.space.utils.extensions.onUI
import vpn.space.utils.extensions.runOnBg
import vpn.space.utils.extensions.timer
import java.util.concurrent.TimeUnit

/**
 * Also acts as the PurchasesUpdatedListener for the billing client it builds, so purchase results
 * from the billing flow come back to this presenter.
 */
class PromoPresenter(
    private var repository: Repository,
    private var billingClientBuilder: BillingClient.Builder
) : BasePresenter<PromoContract.View>(), PromoContract.Presenter, PurchasesUpdatedListener {

    /**
     * Created in onFirstViewAttach and null before that, so calls through it are skipped and
     * buyTarifByGooglePlay throws via requireNotNull.
     */
    private var billingClient: BillingClient? = null
    /**
     * Whether the user chose to buy; onLoginClick reuses the last choice, which is false until
     * onBuyClick runs.
     */
    private var isNeedBuy: Boolean = false
    /**
     * The tariff the view last selected; createPayment and buyTarifByGooglePlay read it and return
     * early when it is null.
     */
    private var tariffDetails: TariffDetails? = null

    /**
     * Five minutes, counted down in one-second ticks.
     */
    private val TIMER_TIME_MS = 300000L
    private val TIMER_INTERVAL_MS = 1000L

    private val timer = object : CountDownTimer(TIMER_TIME_MS, TIMER_INTERVAL_MS) {
        override fun onTick(mills: Long) {
            // Formats the remaining time as minutes and seconds, each wrapped within its unit;
            // 125000 ms gives 2 min 5 s, shown as "02:05".
            val hms = String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(mills)
                        % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(mills)
                        % TimeUnit.MINUTES.toSeconds(1)
            )
            viewState.showTimer(hms)
        }

        // CountDownTimer does not tick at zero, so the final "00:00" is set here along with the
        // dialog.
        override fun onFinish() {
            viewState.showPromoSureDialog()
            viewState.showTimer("00:00")
        }
    }

    override fun onDestroy() {
        // Cancelled so that no tick reaches the view after the presenter is destroyed.
        timer.cancel()
        super.onDestroy()
    }

    override fun handleIntent(requestCode: Int, resultCode: Int, data: Intent?) {
        val isSuccess = resultCode == Activity.RESULT_OK
        val isAuthRequestCode = requestCode == Constants.AUTH_WITH_BUY_RC
                || requestCode == Constants.AUTH_WITHOUT_BUY_RC

        when {
            // 2003: result of the payment screen
            requestCode == 2003 && isSuccess -> {
                proceedSuccessBuyPremium()
            }
            isAuthRequestCode && isSuccess -> {
                // A missing ID token ends handling silently, without showing the login alert.
                val token = GoogleSignIn.getSignedInAccountFromIntent(data)
                    .result
                    ?.idToken
                    ?: return
                auth(token, requestCode)
            }
            isAuthRequestCode && !isSuccess -> {
                viewState.showLoginAlert()
            }
        }
    }

    override fun onFirstViewAttach() {
        viewState.showLoading()

        // The presenter is registered as the purchase listener before the client is built, so
        // billing flow results reach onPurchasesUpdated.
        billingClient = billingClientBuilder
            .setListener(this)
            .enablePendingPurchases()
            .build()

        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Products are loaded whatever response code setup reports; a missing or empty
                // result becomes an error in loadPurchases.
                loadPurchases()
            }

            override fun onBillingServiceDisconnected() {
                processError(Error())
            }
        })

        // The countdown starts at once and does not wait for billing setup.
        timer.start()
    }

    override fun onCloseClick() {
        viewState.showPromoSureDialog()
    }

    private fun loadPurchases() {
        val queryProduct = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    GooglePlayTariff.MONTHLY,
                    GooglePlayTariff.HALF_YEARLY
                ).map {
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(it.id)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                })
            .build()

        // queryProductDetails suspends, so it runs off the UI thread and only the view update is
        // posted back.
        runOnBg {
            val productDetailsList =
                billingClient?.queryProductDetails(queryProduct)?.productDetailsList

            if (productDetailsList == null || productDetailsList.isEmpty()) {
                processError(Error())
                return@runOnBg
            }

            val tariffList = handleProductDetailsList(productDetailsList)

            onUI {
                viewState.hideLoading()
                viewState.showContent()
                viewState.showTariffs(tariffList)
            }
        }
    }

    private fun handleProductDetailsList(productDetailsList: List<ProductDetails>): List<TariffDetails> {
        // Rebuilds a full monthly price from the monthly main-offer price, treating
        // Constants.DISCOUNT_1_MONTH as a percentage; the monthly product must be in the list,
        // because first looks it up.
        val oneMonthPrice = (productDetailsList.first { it.productId == GooglePlayTariff.MONTHLY.id }
            .price(false) / Constants.DISCOUNT_1_MONTH.toFloat()) * 100

        return productDetailsList.map { productDetails ->
            val tariff: GooglePlayTariff =
                GooglePlayTariff.values().first { it.id == productDetails.productId }
            val label: Int = when (tariff) {
                GooglePlayTariff.MONTHLY -> R.string.promo_label_1_month
                GooglePlayTariff.HALF_YEARLY -> R.string.promo_label_6_months
                else -> 0
            }
            val descLabel: Int = when (tariff) {
                GooglePlayTariff.MONTHLY -> R.string.get_premium_label_1_month_description
                GooglePlayTariff.HALF_YEARLY -> R.string.get_premium_label_6_months_description
                else -> 0
            }
            // The old price is months times the rebuilt monthly price, truncated to whole units;
            // the YEARLY branch keeps the when exhaustive.
            val oldPrice: Int = when (tariff) {
                GooglePlayTariff.MONTHLY -> 1f
                GooglePlayTariff.HALF_YEARLY -> 6f
                GooglePlayTariff.YEARLY -> 12f
            }.times(oneMonthPrice).toInt()
            val currentPrice = productDetails.price(true)
            // The discount is the share saved against the old price: a current price of 3 against
            // an old price of 10 gives 100 - 30 = 70, shown as "70%".
            val discount = (100 - (currentPrice.toDouble() / oldPrice * 100)).toInt()
            // USD and RUB get a symbol; any other code follows the number after a space, so 10
            // with EUR becomes "10 EUR".
            val currencyCodeSymbol = when (getCurrencyCode(productDetails)) {
                "USD" -> "$"
                "RUB" -> "р."
                else -> " ${getCurrencyCode(productDetails)}"
            }

            TariffDetails(
                label,
                descLabel,
                oldPrice = "$oldPrice$currencyCodeSymbol",
                newPrice = "$currentPrice$currencyCodeSymbol",
                discount = "$discount%",
                googlePlayTariff = tariff,
                productDetails
            )
        }
    }

    private fun auth(token: String, authRequestCode: Int) {
        // Loading is shown first; the result is then handled on the UI thread after loading is
        // hidden.
        runOnBg({ viewState.showLoading() }) {
            val result = repository.auth(token)
            result.letOnUI({ viewState.hideLoading() }) { authResult ->
                when (authResult) {
                    is AuthResult.Success -> proceedAuth(authRequestCode)
                    is AuthResult.Failure -> processError(authResult.error)
                }
            }
        }
    }

    /**
     * Runs the base handling, then clears loading and shows the error message.
     */
    override fun processError(error: Error) {
        super.processError(error)
        viewState.hideLoading()
        viewState.showError(error.message)
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // Non-OK results are ignored, and only the first purchase in PURCHASED state is handled,
        // so pending purchases are skipped.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) return
        val purchase = purchases
            ?.firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            ?: return

        viewState.showLoading()

        // An unacknowledged purchase is acknowledged first, and success is shown on the UI thread
        // after a 2000 ms delay.
        if (!purchase.isAcknowledged) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            runOnBg {
                billingClient?.acknowledgePurchase(acknowledgePurchaseParams)
                delay(2000)
                onUI { proceedSuccessBuyPremium() }
            }
        } else {
            // An already acknowledged purchase skips acknowledgement and reaches success through
            // the timer helper with 2000.
            timer(2000) { proceedSuccessBuyPremium() }
        }
    }

    override fun onSelectTariff(newTariffDetails: TariffDetails?) {
        tariffDetails = newTariffDetails
    }

    override fun onLoginClick() {
        viewState.startSignIn(isNeedBuy)
    }

    override fun onBuyClick() {
        isNeedBuy = true
        viewState.startSignIn(isNeedBuy)
    }

    override fun onNoBuyClick() {
        isNeedBuy = false
        viewState.startSignIn(isNeedBuy)
    }

    private fun proceedAuth(authRequestCode: Int) {
        // The request code chosen at sign-in decides the next step; any other code does nothing.
        when (authRequestCode) {
            Constants.AUTH_WITH_BUY_RC -> createPayment()
            Constants.AUTH_WITHOUT_BUY_RC -> showMain()
        }
    }

    private fun createPayment() {
        runOnBg({ viewState.showLoading() }) {
            // Needs a selected tariff; without one no payment is created.
            val googlePlayTariff = tariffDetails?.googlePlayTariff ?: return@runOnBg
            val result = repository.createPaymentAsync(googlePlayTariff)

            result.letOnUI({ viewState.hideLoading() }) { paymentResult ->
                when (paymentResult) {
                    is CreatePaymentResult.Success -> proceedPaymentData(paymentResult.paymentData)
                    is CreatePaymentResult.Failure -> processError(paymentResult.error)
                }
            }
        }
    }

    private fun proceedPaymentData(paymentData: PaymentData) {
        // A server URL opens the payment screen; with no URL the purchase goes through Google Play
        // billing.
        paymentData.url
            ?.let { url -> viewState.addScreen(Screen.PAYMENT, url) }
            ?: buyTarifByGooglePlay()
    }

    private fun buyTarifByGooglePlay() {
        val productDetails = tariffDetails?.productDetails ?: return
        // The token comes from the promo offer, so the flow buys the same offer whose price was
        // shown as the new price.
        val offerToken = productDetails.getOfferToken()

        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build()
        )

        // Sends the repository uid and the Adjust ID with the purchase as the account and profile
        // identifiers.
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setObfuscatedAccountId(repository.uid.toString())
            .setObfuscatedProfileId(Adjust.getAdid())
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        // The view launches the flow; requireNotNull throws if billing was never set up.
        viewState.showSubscriptionDialog(requireNotNull(billingClient), billingFlowParams)
    }

    private fun proceedSuccessBuyPremium() {
        // Tracks the success event, then leaves the promo screen and clears the first-launch flag.
        Adjust.trackEvent(AdjustEvent(Event.FREE_TRIAL.event))
        viewState.hideLoading()
        viewState.showScreen(Screen.CONGRATULATIONS_FROM_PROMO)
        repository.isFirstLaunch = false
    }

    private fun showMain() {
        viewState.showScreen(Screen.MAIN)
        repository.isFirstLaunch = false
    }

    /**
     * Keeps only single-phase offers, picks one by the promo or main index, and converts its first
     * phase from micros to whole units with truncation, so 4990000 micros gives 4. Yields 0 when
     * the offers or phases are missing.
     */
    private fun ProductDetails.price(isPromoPrice: Boolean) =
        subscriptionOfferDetails
            ?.filter { it.pricingPhases.pricingPhaseList.size == 1 }
            ?.get(if (isPromoPrice) Constants.PRODUCT_PROMO_INDEX else Constants.PRODUCT_MAIN_INDEX)
            ?.pricingPhases
            ?.pricingPhaseList
            ?.firstOrNull()
            ?.priceAmountMicros
            ?.run { (this / 1_000_000).toInt() }
            ?: 0

    /**
     * Uses the same single-phase filter and promo index as price(true); returns an empty string
     * when there are no offer details.
     */
    private fun ProductDetails.getOfferToken() =
        subscriptionOfferDetails
            ?.filter { it.pricingPhases.pricingPhaseList.size == 1 }
            ?.get(Constants.PRODUCT_PROMO_INDEX)
            ?.offerToken
            ?: ""

    /**
     * Reads the first offer's first phase, and falls back to "RUB" when there is none.
     */
    private fun getCurrencyCode(productDetails: ProductDetails) =
        productDetails.subscriptionOfferDetails
            ?.firstOrNull()
            ?.pricingPhases
            ?.pricingPhaseList
            ?.firstOrNull()
            ?.priceCurrencyCode
            ?: "RUB"
}
