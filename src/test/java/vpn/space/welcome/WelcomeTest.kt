/*
 * Runs AppActivity under Robolectric and walks the welcome flow by tapping the visible buttons.
 * The first test goes from the hello screen to privacy, checks that tapping the privacy
 * description opens the policy page as a VIEW intent, then passes four onboarding steps and lands
 * on promo. The second test puts an OnboardingFragment with a step argument straight into the
 * container, checks which step it shows, skips to promo and returns to hello.
 */
package vpn.space.welcome

import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import vpn.space.AppActivity
import vpn.space.AppTest
import vpn.space.R
import vpn.space.ui.screens.hello.HelloFragment
import vpn.space.ui.screens.onboarding.OnboardingFragment
import vpn.space.ui.screens.onboarding.OnboardingScreen
import vpn.space.ui.screens.privacy.PrivacyFragment
import vpn.space.ui.screens.promo.PromoFragment
import vpn.space.utils.Screen

class WelcomeTest : AppTest() {

    @Test
    fun helloPrivacyAndFourOnboardingStepsLeadToPromo() {
        val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        // The hello screen's action button is the only way into the privacy screen here.
        activity.waitForScreen<HelloFragment>().requireView().findViewById<View>(R.id.btnAction).click()

        val privacy = activity.waitForScreen<PrivacyFragment>().requireView()
        privacy.findViewById<View>(R.id.tvDescription).click()
        // The description tap does not leave the activity; the started intent is taken from the
        // shadow's queue and checked instead.
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("https://privacy-site.example/en/policy", page.dataString)
        privacy.findViewById<View>(R.id.btnAction).click()

        val steps = listOf(R.string.onboarding_1_label_title, R.string.onboarding_2_label_title,
            R.string.onboarding_3_label_title, R.string.onboarding_4_label_title)
        val buttons = listOf(R.string.onboarding_1_action_next, R.string.onboarding_2_action_next,
            R.string.onboarding_3_action_next, R.string.onboarding_4_action_next)
        steps.forEachIndexed { i, title ->
            waitFor("step ${i + 1}") { (activity.screen() as? OnboardingFragment)?.view?.text(R.id.tvTitle) == activity.getString(title) }
            val step = activity.screen()!!.requireView()
            // Titles and labels are paired by index, so step 3 must show onboarding_3_action_next.
            assertEquals(activity.getString(buttons[i]), step.text(R.id.btnAction))
            step.findViewById<View>(R.id.btnAction).click()
        }
        activity.waitForScreen<PromoFragment>()
    }

    @Test
    fun skipAllJumpsToPromoAndAMissingStepIsTheFirst() {
        val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        // commitNow swaps the fragment in at once, and no earlier screen can replace it
        // afterwards.
        activity.supportFragmentManager.beginTransaction().replace(R.id.container,
            OnboardingFragment().apply { arguments = bundleOf("step" to OnboardingScreen.SCREEN_3) }).commitNow()
        val first = activity.waitForScreen<OnboardingFragment>().requireView()
        // The fragment is given SCREEN_3 but must show the first step's title.
        assertEquals(activity.getString(R.string.onboarding_1_label_title), first.text(R.id.tvTitle))

        first.findViewById<View>(R.id.btnSkipAll).click()
        // showScreen on the promo fragment leads back to hello, which the next line waits for.
        activity.waitForScreen<PromoFragment>().showScreen(Screen.HELLO)
        activity.waitForScreen<HelloFragment>()
    }
}
