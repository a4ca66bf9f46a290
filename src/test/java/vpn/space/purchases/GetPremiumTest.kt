/*
 * Checks the Get Premium screen from main through to the purchase. Main starts GetPremiumActivity
 * for a result, the test builds that activity from the same intent, and its three tariff cards are
 * found by tag. A buy first creates a payment on the backend. The plan is then completed either in
 * the billing client or on the payment page, depending on whether a payment url comes back, and
 * the result is handed back to main by hand. The last test calls the presenter's private pricing
 * path through reflection to check the price arithmetic alone.
 */
package vpn.space.purchases

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import java.util.Locale
import java.util.concurrent.TimeUnit
import moxy.viewstate.MvpViewState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import vpn.space.AppActivity
import vpn.space.R
import vpn.space.data.models.Tarif
import vpn.space.ui.models.GooglePlayTariff
import vpn.space.ui.models.TariffDetails
import vpn.space.ui.screens.congratulations.CongratulationsFragment
import vpn.space.ui.screens.main.MainFragment
import vpn.space.ui.screens.payment.PaymentActivity
import vpn.space.ui.screens.purchases.GetPremiumActivity
import vpn.space.ui.screens.purchases.GetPremiumContract
import vpn.space.ui.screens.purchases.GetPremiumPresenter

class GetPremiumTest : PurchaseTest() {

    /** Main loaded for a signed-up user, then Get Premium opened by tapping [button] and its cards loaded. */
    private fun getPremiumFromMain(button: Int): Triple<FragmentActivity, Intent, GetPremiumActivity> {
        // Main must finish loading before its buttons start anything.
        val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        val main = activity.waitForScreen<MainFragment>().requireView()
        waitFor("main loaded") { main.findViewById<View>(R.id.btnState).isEnabled }
        main.findViewById<View>(button).click()
        waitFor("get premium opened") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(GetPremiumActivity::class.java.name, intent.component?.className)
        // Robolectric does not launch the started activity itself, so Get Premium is built here
        // from the intent main sent.
        val getPremium = Robolectric.buildActivity(GetPremiumActivity::class.java, intent).setup().get()
        // Three child cards means the products have been turned into tariff details.
        waitFor("cards") { getPremium.findViewById<ViewGroup>(R.id.tariffsGroup).childCount == 3 }
        return Triple(activity, intent, getPremium)
    }

    /**
     * Each card is tagged with its tariff id, so cards are found by tag rather than by position.
     */
    private fun Activity.card(tariff: GooglePlayTariff): View = findViewById<View>(R.id.tariffsGroup).findViewWithTag(tariff.id)

    private fun Activity.newestStarted() = shadowOf(this).peekNextStartedActivityForResult()?.intent?.component?.className

    /**
     * A selected card is marked by a foreground on its root view; no foreground means unselected.
     */
    private fun View.selected() = findViewById<View>(R.id.root).foreground != null

    private fun View.shows(id: Int) = findViewById<View>(id).isShown

    @Test
    fun freeUserBuysThroughBillingAndMainCongratulates() {
        signedUpUser(81)
        val (activity, started, getPremium) = getPremiumFromMain(R.id.btnGetPremium)
        val texts = { tariff: GooglePlayTariff ->
            listOf(R.id.tvPeriod, R.id.tvOldPrice, R.id.tvNewPrice, R.id.tvDiscount).map { getPremium.card(tariff).text(it) }
        }
        // Every old price is months times 20$, because 12 / 0.6 = 20: six months give 120$ against
        // 60$ (Save 50%), and a year gives 240$ against 96$ (Save 60%).
        assertEquals(listOf("1 month", "20$", "12$/month", "Save 40%"), texts(GooglePlayTariff.MONTHLY))
        assertEquals(listOf("6 months", "120$", "60$/6 months", "Save 50%"), texts(GooglePlayTariff.HALF_YEARLY))
        assertEquals(listOf("1 year", "240$", "96$/year", "Save 60%"), texts(GooglePlayTariff.YEARLY))
        // Only the half-yearly card carries the best-choice tag, and monthly is preselected for a
        // free user.
        assertTrue(getPremium.card(GooglePlayTariff.HALF_YEARLY).shows(R.id.tagBestChoice))
        waitFor("monthly preselected") { getPremium.card(GooglePlayTariff.MONTHLY).selected() }
        assertTrue(getPremium.findViewById<View>(R.id.btnBuy).isShown)

        // English locale: the backend gives no payment url, so the billing flow, which buys nothing
        getPremium.findViewById<View>(R.id.btnBuy).click()
        // The buy first creates a backend payment for the selected plan, before any billing step.
        waitFor("payment created") { backend.payments.values.any { it.uid == 81 } }
        assertEquals("monthlyplan", backend.payments.values.single { it.uid == 81 }.plan)
        // Extra idling lets any follow-up work run; the screen must still be open with no payment
        // page started, since nothing has been bought yet.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertFalse(getPremium.isFinishing)
        assertNotEquals(PaymentActivity::class.java.name, getPremium.newestStarted())

        // Completing the purchase in the billing client closes Get Premium with OK and broadcasts
        // UPDATE_SERVER, so main reloads.
        completePurchase(billingClientOf(getPremium))
        waitFor("closed with result") { getPremium.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(getPremium).resultCode)
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.any { it.action == "UPDATE_SERVER" })

        // The result is delivered to main by hand; an OK answer leads to the Congratulations
        // screen, whose button returns to main.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null)
        val congratulations = activity.waitForScreen<CongratulationsFragment>()
        congratulations.requireView().findViewById<View>(R.id.btnAction).click()
        activity.waitForScreen<MainFragment>()
    }

    @Test
    fun paidTariffIsNamedAndMarkedAndAnotherPlanIsPaidOnThePaymentPage() {
        // A user already on monthlyplan; the screen is opened from the tariff label instead of the
        // Get Premium button.
        signedUpUser(82).plan = "monthlyplan"
        val (_, _, getPremium) = getPremiumFromMain(R.id.tvTariffType)
        assertTrue(getPremium.window.decorView.text(R.id.tvInfo1).startsWith("Your plan: Premium, active until "))
        assertFalse(getPremium.findViewById<View>(R.id.tvInfo2).isShown)
        val monthly = getPremium.card(GooglePlayTariff.MONTHLY)
        // For a paid plan, the current card is tagged and preselected, but Buy stays hidden until
        // another plan is chosen.
        assertTrue(monthly.shows(R.id.tagCurrent))
        waitFor("monthly preselected") { monthly.selected() }
        assertFalse(getPremium.findViewById<View>(R.id.btnBuy).isShown)

        getPremium.card(GooglePlayTariff.YEARLY).click()
        waitFor("buy shown for another plan") { getPremium.findViewById<View>(R.id.btnBuy).isShown }
        // Under the ru locale, the buy gets a payment url and so opens PaymentActivity instead of
        // the billing flow.
        Locale.setDefault(Locale("ru", "RU"))
        getPremium.findViewById<View>(R.id.btnBuy).click()
        waitFor("payment page") { getPremium.newestStarted() == PaymentActivity::class.java.name }
        val payment = backend.payments.values.single { it.uid == 82 }
        assertEquals("yearlyplan", payment.plan)
        // Answering the payment page with OK ends Get Premium with OK too, and the page's url ends
        // with the payment's id.
        val page = getPremium.answerStarted(Activity.RESULT_OK)
        assertEquals(PaymentActivity::class.java.name, page.component?.className)
        assertTrue(page.getStringExtra("url")!!.endsWith("/pay/${payment.id}"))
        waitFor("closed with result") { getPremium.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(getPremium).resultCode)
    }

    @Test
    fun pricesComeFromTheMonthlyPriceAndTheFirstOnePhaseOffer() {
        // A free tariff, so no card is marked as current while pricing.
        val free = Tarif("Free", "free", 1, "2030-01-01", null, 0f,
            Tarif.TpParams("free", null, "0", "USD", "Free", "", 30, 2048), 0)
        // Worked through: 300_900_000 micros truncate to 300 a month, and 300 / 0.6 gives an old
        // price of 500. Six months cost 1500 against 6 × 500 = 3000 (50%), and a year costs 2400
        // against 6000 (60%). The second monthly offer, 150, is ignored because only the first
        // one-phase offer counts. In the euro case, the first offer has two phases and is skipped,
        // so 12 EUR is used and 9 EUR is never reached.
        fun cards(vararg products: ProductDetails): List<List<String>> {
            // The presenter comes from Koin; setting its private product list and calling
            // processTariff directly skips the billing query.
            val presenter = GlobalContext.get().get<GetPremiumPresenter>()
            GetPremiumPresenter::class.java.getDeclaredField("productDetailsList").apply { isAccessible = true }
                .set(presenter, products.toList())
            GetPremiumPresenter::class.java.getDeclaredMethod("processTariff", Tarif::class.java)
                .apply { isAccessible = true }.invoke(presenter, free)
            var shown = emptyList<TariffDetails>()
            // Attaching a view replays the state the presenter set, so shown receives the cards
            // processTariff produced.
            @Suppress("UNCHECKED_CAST")
            (presenter.viewState as MvpViewState<GetPremiumContract.View>).attachView(object : GetPremiumContract.View {
                override fun showCurrentTariffs(tariffDetailsList: List<TariffDetails>) { shown = tariffDetailsList }
                override fun showCurrentTarif(tarif: Tarif) {}
                override fun showBuyButton(isVisible: Boolean) {}
                override fun showSubscriptionDialog(billingClient: BillingClient, flowParams: BillingFlowParams) {}
            })
            // Each card is reduced to old price, new price and discount, in card order.
            return shown.map { listOf(it.oldPrice, it.newPrice, it.discount) }
        }

        // old price = months * monthly price / 0.6; whole currency units (micros truncated); rubles sign "р."
        assertEquals(
            listOf(listOf("500р.", "300р.", "40%"), listOf("3000р.", "1500р.", "50%"), listOf("6000р.", "2400р.", "60%")),
            cards(product(GooglePlayTariff.MONTHLY, "RUB", listOf(300_900_000), listOf(150_000_000)),
                product(GooglePlayTariff.HALF_YEARLY, "RUB", listOf(1_500_000_000)),
                product(GooglePlayTariff.YEARLY, "RUB", listOf(2_400_000_000))))
        // offers with more than one pricing phase (a trial) are skipped; other currencies follow the number
        assertEquals(
            listOf(listOf("20 EUR", "12 EUR", "40%")),
            cards(product(GooglePlayTariff.MONTHLY, "EUR", listOf(0, 12_000_000), listOf(12_000_000), listOf(9_000_000))))
    }
}
