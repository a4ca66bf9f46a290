package vpn.space.purchases

import android.app.Dialog
import android.view.View
import com.adjust.sdk.AdjustFactory
import com.adjust.sdk.ILogger
import com.adjust.sdk.LogLevel
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetails.PricingPhase
import com.android.billingclient.api.ProductDetails.PricingPhases
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails
import com.android.billingclient.api.Purchase
import org.junit.After
import org.robolectric.shadows.ShadowDialog
import vpn.space.AppTest
import vpn.space.ui.models.GooglePlayTariff

/** Helpers of the purchase tests: a purchase made by test code, Adjust's calls, the latest dialog. */
abstract class PurchaseTest : AppTest() {
    /** What the Adjust SDK was told, as its logger hears it (the app's Adjust token is a placeholder). */
    val adjustLog = mutableListOf<String>()

    @After
    fun resetAdjustLogger() = AdjustFactory.setLogger(null)

    fun recordAdjust() = AdjustFactory.setLogger(object : ILogger {
        override fun setLogLevel(logLevel: LogLevel?, isProductionEnvironment: Boolean) {}
        override fun setLogLevelString(logLevelString: String?, isProductionEnvironment: Boolean) {}
        override fun verbose(message: String, vararg parameters: Any?) = log(message, parameters)
        override fun debug(message: String, vararg parameters: Any?) = log(message, parameters)
        override fun info(message: String, vararg parameters: Any?) = log(message, parameters)
        override fun warn(message: String, vararg parameters: Any?) = log(message, parameters)
        override fun warnInProduction(message: String, vararg parameters: Any?) = log(message, parameters)
        override fun error(message: String, vararg parameters: Any?) = log(message, parameters)
        override fun Assert(message: String, vararg parameters: Any?) = log(message, parameters)
        override fun lockLogLevel() {}
        private fun log(message: String, parameters: Array<out Any?>) {
            adjustLog += message.format(*parameters)
        }
    })

    /** The billing client the screen's presenter built (the screen keeps its presenter in `presenter`). */
    fun billingClientOf(screen: Any): BillingClient {
        val presenter = screen.javaClass.getDeclaredMethod("getPresenter").apply { isAccessible = true }.invoke(screen)
        return presenter.javaClass.getDeclaredField("billingClient").apply { isAccessible = true }
            .get(presenter) as BillingClient
    }

    /** What Play Billing tells the client's listener when the user completes a purchase. */
    fun completePurchase(client: BillingClient) = client.listener.onPurchasesUpdated(
        BillingResult(BillingClient.BillingResponseCode.OK),
        mutableListOf(Purchase("purchase-token", Purchase.PurchaseState.PURCHASED, false)))

    /** A catalogue entry: one offer per list of pricing phases (price micros). */
    fun product(tariff: GooglePlayTariff, currency: String, vararg offers: List<Long>) =
        ProductDetails(tariff.id, offers.mapIndexed { i, phases ->
            SubscriptionOfferDetails("offer-$i", PricingPhases(phases.map { PricingPhase(it, currency) }))
        })

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    fun Dialog.click(id: Int) = findViewById<View>(id).click()
}
