/*
 * Opens Settings from Main's toolbar menu for a signed-up user and checks the language row, the
 * language picker and the Subscriptions, Rate and Tell buttons. openSettings(uid) creates the user
 * before building AppActivity. The extension overload works on any activity already heading to
 * Main, which the language test needs after the activity restarts. Each step waits for its screen
 * or content before touching views.
 */
package vpn.space.settings

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import vpn.space.AppActivity
import vpn.space.AppTest
import vpn.space.R
import vpn.space.ui.screens.main.MainFragment
import vpn.space.ui.screens.purchases.GetPremiumActivity
import vpn.space.ui.screens.settings.SettingsFragment

class SettingsActionsTest : AppTest() {

    private fun openSettings(uid: Int): Pair<FragmentActivity, View> {
        signedUpUser(uid)
        val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        return activity to activity.openSettings()
    }

    private fun FragmentActivity.openSettings(): View {
        val main = waitForScreen<MainFragment>().requireView()
        // performIdentifierAction runs the settings item as a menu tap would.
        main.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_settings, 0)
        val settings = waitForScreen<SettingsFragment>().requireView()
        // The content view is only shown once settings have loaded, so rows are read after that.
        waitFor("settings loaded") { settings.findViewById<View>(R.id.contentView).isShown }
        return settings
    }

    @Test
    fun languageChoiceSetsTheLocaleAndTheRowShowsIt() {
        val (activity, settings) = openSettings(71)
        // With the default locale the row reads English.
        assertEquals("English", settings.text(R.id.tvLanguage))

        settings.findViewById<View>(R.id.btnLanguage).click()
        waitFor("languages") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val list = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
        // View holders exist only after the dialog's list is laid out, hence the wait.
        waitFor("items") { list.findViewHolderForAdapterPosition(1) != null }
        assertEquals("Русский", list.findViewHolderForAdapterPosition(1)!!.itemView.text(com.afollestad.materialdialogs.R.id.md_title))
        // Choosing the item at position 1, Russian, restarts the app.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        // the app restarts: the recreated activity signs the user in again and shows Main
        waitFor("restart") { activity.isDestroyed }
        // The recreated activity is found as the single resumed activity in the lifecycle
        // registry.
        val restarted = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single() as FragmentActivity
        restarted.waitForScreen<MainFragment>()
        assertEquals("Русский", restarted.openSettings().text(R.id.tvLanguage))
        assertEquals("ru", Locale.getDefault().language)
    }

    @Test
    fun aLanguageWithoutItsOwnEntryShowsRussian() {
        // A German default locale has no entry of its own, so the row shows Russian.
        Locale.setDefault(Locale.GERMANY)
        assertEquals("Русский", openSettings(73).second.text(R.id.tvLanguage))
    }

    @Test
    fun subscriptionsRateAndTellFriendsOpenTheirScreens() {
        val (activity, settings) = openSettings(72)
        settings.findViewById<View>(R.id.btnSubscriptions).click()
        // nextStartedActivityForResult takes the intent off the queue, so the following reads get
        // the Rate and Tell intents in order.
        assertEquals(GetPremiumActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)

        settings.findViewById<View>(R.id.btnRate).click()
        val rate = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        // Rate opens a plain VIEW intent on the app's Play Store page.
        assertEquals("http://play.google.com/store/apps/details?id=vpn.space", rate.dataString)

        settings.findViewById<View>(R.id.btnTell).click()
        val chooser = shadowOf(activity).nextStartedActivity
        // Tell wraps the share intent in a chooser, so the text is read from the inner
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Use Space VPN to VPN! http://play.google.com/store/apps/details?id=vpn.space",
            share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
