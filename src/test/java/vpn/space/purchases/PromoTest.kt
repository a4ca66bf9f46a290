/*
 * Drives the first-launch promo screen inside AppActivity under Robolectric. It checks the offer
 * timer, the two tariff cards, the sign-in the screen asks for, and where a purchase, a cancelled
 * sign-in or a declined offer leads. The promo() helper puts the screen in the container and waits
 * until both cards exist, so each UI test starts from the same loaded state. A purchase ends
 * either through the billing client held by the screen's presenter or through PaymentActivity
 * opened on the backend's payment. The last test calls the presenter's private price mapping
 * directly on hand-built catalogue entries.
 */
package vpn.space.purchases

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.ProductDetails
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import vpn.space.AppActivity
import vpn.space.R
import vpn.space.data.preferences.Preferences
import vpn.space.ui.models.GooglePlayTariff
import vpn.space.ui.models.TariffDetails
import vpn.space.ui.screens.congratulations.CongratulationsFragment
import vpn.space.ui.screens.main.MainFragment
import vpn.space.ui.screens.payment.PaymentActivity
import vpn.space.ui.screens.promo.PromoFragment
import vpn.space.ui.screens.promo.PromoPresenter

class PromoTest : PurchaseTest() {

    /** A first launch with Promo in AppActivity's container, its tariff cards loaded. */
    private fun promo(): Pair<FragmentActivity, PromoFragment> {
        // setup() takes the activity through create, start and resume, so the container exists
        // before the transaction below.
        val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        // commitNow replaces the container's content synchronously, so the screen wait below finds
        // Promo without running a pending transaction.
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, PromoFragment()).commitNow()
        val promo = activity.waitForScreen<PromoFragment>()
        // Two cards, monthly and half-yearly, are expected; the card lookups by tag in the tests
        // fail if they run before the cards are added.
        waitFor("tariff cards") { promo.requireView().findViewById<android.view.ViewGroup>(R.id.tariffsGroup).childCount == 2 }
        return activity to promo
    }

    /**
     * Peeking leaves the started request in Robolectric's queue, so the answer given afterwards
     * still finds it.
     */
    private fun FragmentActivity.signInAsked() =
        waitFor("sign-in asked") { shadowOf(this).peekNextStartedActivityForResult() != null }

    /**
     * Cards carry their tariff as view tag; the non-null return type makes a missing card fail
     * here rather than at a later assertion.
     */
    private fun View.card(tariff: GooglePlayTariff): View = findViewWithTag(tariff)

    /**
     * The order of the texts is the order of the expected lists: period, old price, new price,
     * discount.
     */
    private fun View.cardTexts() = listOf(R.id.tvPeriod, R.id.tvOldPrice, R.id.tvNewPrice, R.id.tvDiscount).map { text(it) }

    @Test
    fun promoOffersCardsAndABillingPurchaseEndsTheFirstLaunch() {
        // The logger is set before the screen starts, so the tracking call made after the purchase
        // lands in adjustLog.
        recordAdjust()
        val (activity, promo) = promo()
        val view = promo.requireView()
        assertTrue(view.text(R.id.tvTimer).endsWith("05:00"))
        // One simulated second of main-looper time moves the five-minute timer down by one tick.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("Offer ends in 04:59", view.text(R.id.tvTimer))

        val monthly = view.card(GooglePlayTariff.MONTHLY)
        val halfYearly = view.card(GooglePlayTariff.HALF_YEARLY)
        // The discount is the share saved from old to new price: 6 of 20 and 36 of 120 are both
        // 30%, so both cards read "Save 70%".
        assertEquals(listOf("1 month", "20$", "6$/month", "Save 70%"), monthly.cardTexts())
        assertEquals(listOf("6 months", "120$", "36$/6 months", "Save 70%"), halfYearly.cardTexts())
        assertTrue(halfYearly.findViewById<View>(R.id.tagBestChoice).isShown)
        assertFalse(monthly.findViewById<View>(R.id.tagBestChoice).isShown)
        // Selection shows as a foreground on the card's root and is set after the cards appear,
        // hence the wait; the monthly card stays unselected.
        waitFor("half-yearly preselected") { halfYearly.findViewById<View>(R.id.root).foreground != null }
        assertNull(monthly.findViewById<View>(R.id.root).foreground)

        // The close button only appears after a delay, so it is awaited before the click.
        waitFor("close button after 2 s") { view.findViewById<View>(R.id.btnClose).isShown }
        view.findViewById<View>(R.id.btnClose).click()
        // The confirmation dialog is recognised by its secondary button; its main action accepts
        // the offer and therefore asks for sign-in.
        waitFor("sure dialog") { latestDialog()?.findViewById<View>(R.id.btnSecondaryAction) != null }
        latestDialog()!!.click(R.id.btnAction)
        activity.signInAsked()
        activity.answerStarted(Activity.RESULT_OK, signInResult("promo-buyer"))

        // auth, then create payment: no url for an English locale, so the billing flow, which buys nothing
        waitFor("payment created") { backend.payments.values.any { backend.users[it.uid]?.token == "promo-buyer" } }
        // The preselected half-yearly card decides the plan sent with the payment.
        assertEquals("halfyearlyplan", backend.payments.values.single { backend.users[it.uid]?.token == "promo-buyer" }.plan)
        // Half a second later Promo is still shown and nothing was started, because the billing
        // path waits for a purchase callback.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertTrue(activity.screen() === promo)
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())

        // The OK, PURCHASED result fed straight to the listener is what moves the screen on to
        // Congratulations.
        completePurchase(billingClientOf(promo))
        val congratulations = activity.waitForScreen<CongratulationsFragment>()
        assertTrue(adjustLog.any { "trackEvent" in it })
        assertFalse(Preferences.isFirstLaunch)
        congratulations.requireView().findViewById<View>(R.id.btnAction).click()
        activity.waitForScreen<MainFragment>()
    }

    @Test
    fun cancelledSignInOffersLoginWhoseButtonBuysThroughThePaymentPage() {
        val (activity, promo) = promo()
        // Buy without a signed-in user asks for sign-in first.
        promo.requireView().findViewById<View>(R.id.btnBuy).click()
        activity.signInAsked()
        // A cancelled sign-in shows the login dialog, whose action asks for sign-in again.
        activity.answerStarted(Activity.RESULT_CANCELED)
        waitFor("login dialog") { latestDialog()?.isShowing == true }
        latestDialog()!!.click(R.id.btnAction)
        activity.signInAsked()

        // The Russian locale is set before sign-in succeeds, so the payment created next has a url
        // and PaymentActivity opens instead of the billing flow.
        Locale.setDefault(Locale("ru", "RU"))
        activity.answerStarted(Activity.RESULT_OK, signInResult("promo-ru"))
        waitFor("payment page") {
            shadowOf(activity).peekNextStartedActivityForResult()?.intent?.component?.className == PaymentActivity::class.java.name
        }
        val uid = backend.users.values.single { it.token == "promo-ru" }.uid
        val payment = backend.payments.values.single { it.uid == uid }
        // Answering the payment page returns the intent it answered, checked for its class and for
        // a url ending in the backend's payment id.
        val page = activity.answerStarted(Activity.RESULT_OK)
        assertEquals(PaymentActivity::class.java.name, page.component?.className)
        assertTrue(page.getStringExtra("url")!!.endsWith("/pay/${payment.id}"))

        val congratulations = activity.waitForScreen<CongratulationsFragment>()
        // Congratulations reached from Promo is told so through its isPromo argument.
        assertTrue(congratulations.requireArguments().getBoolean("isPromo"))
    }

    @Test
    fun declinedOfferSignsInWithoutBuyingAndOpensMain() {
        // Declining through the secondary button still signs the user in, clears the first-launch
        // flag and opens Main, with no payment for the stored uid.
        val (activity, promo) = promo()
        waitFor("close button") { promo.requireView().findViewById<View>(R.id.btnClose).isShown }
        promo.requireView().findViewById<View>(R.id.btnClose).click()
        waitFor("sure dialog") { latestDialog()?.findViewById<View>(R.id.btnSecondaryAction) != null }
        latestDialog()!!.click(R.id.btnSecondaryAction)
        activity.signInAsked()
        activity.answerStarted(Activity.RESULT_OK, signInResult("promo-declined"))
        activity.waitForScreen<MainFragment>()
        assertFalse(Preferences.isFirstLaunch)
        assertTrue(backend.payments.values.none { it.uid == Preferences.userUid })
    }

    @Test
    fun promoPricesComeFromTheMonthlyBasePriceAndSingleOnePhaseOffers() {
        // The presenter comes from Koin's global context, and handleProductDetailsList is private,
        // so it is invoked through reflection.
        val presenter = GlobalContext.get().get<PromoPresenter>()
        val handle = PromoPresenter::class.java.getDeclaredMethod("handleProductDetailsList", List::class.java)
            .apply { isAccessible = true }
        // Worked numbers: a RUB base of 300 gives 300/0.6 = 500 and the 150.9 offer shows 150, a
        // 70% saving; for six months 6*300/0.6 = 3000 against 1200 is 60%. In EUR the two-phase
        // offer is dropped, the single 12 phase is the base (12/0.6 = 20) and 9 of 20 gives 55%.
        @Suppress("UNCHECKED_CAST")
        fun cards(vararg products: ProductDetails) = (handle.invoke(presenter, products.toList()) as List<TariffDetails>)
            .map { listOf(it.oldPrice, it.newPrice, it.discount) }

        // old price = months * monthly base / 0.6; whole currency units (micros truncated); rubles sign "р."
        assertEquals(
            listOf(listOf("500р.", "150р.", "70%"), listOf("3000р.", "1200р.", "60%")),
            cards(product(GooglePlayTariff.MONTHLY, "RUB", listOf(300_000_000), listOf(150_900_000)),
                product(GooglePlayTariff.HALF_YEARLY, "RUB", listOf(1_800_000_000), listOf(1_200_000_000))))
        // offers with more than one pricing phase (a trial) are skipped; other currencies follow the number
        assertEquals(
            listOf(listOf("20 EUR", "9 EUR", "55%")),
            cards(product(GooglePlayTariff.MONTHLY, "EUR", listOf(0, 12_000_000), listOf(12_000_000), listOf(9_000_000))))
    }
}
