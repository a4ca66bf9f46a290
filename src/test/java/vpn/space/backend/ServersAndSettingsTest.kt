/*
 * Opens main for a signed-up user, then drives the servers and settings screens against the test
 * backend, reading list contents straight from each RecyclerView's BaseQuickAdapter data. Server
 * picking, premium gating, cancelling a subscription and error retry are each checked after a
 * click, by waiting on visible view state or on the backend's user records.
 */
package vpn.space.backend

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import vpn.space.AppActivity
import vpn.space.AppTest
import vpn.space.R
import vpn.space.data.models.Server
import vpn.space.data.preferences.Preferences
import vpn.space.ui.screens.main.MainFragment
import vpn.space.ui.screens.purchases.GetPremiumActivity
import vpn.space.ui.screens.servers.ServersFragment
import vpn.space.ui.screens.settings.SettingsFragment

class ServersAndSettingsTest : AppTest() {

    /**
     * Returns once btnState is enabled, which the tests take as the sign that main finished
     * loading for this uid.
     */
    private fun openMain(uid: Int): Pair<FragmentActivity, View> {
        signedUpUser(uid)
        val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        val main = activity.waitForScreen<MainFragment>().requireView()
        waitFor("main loaded") { main.findViewById<View>(R.id.btnState).isEnabled }
        return activity to main
    }

    private fun FragmentActivity.openFromMenu(main: View, item: Int) {
        // Runs the toolbar menu item as if tapped, so the fragment's own menu handling opens the
        // screen.
        main.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(item, 0)
    }

    @Suppress("UNCHECKED_CAST")
    private fun RecyclerView.servers() = (adapter as BaseQuickAdapter<Server, *>).data

    private fun RecyclerView.row(position: Int): View {
        // Rows exist only after the RecyclerView lays out, so this waits for the holder before
        // returning its item view.
        waitFor("row $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun pickingAFreeServerSavesItAndMainReloadsWithIt() {
        val (activity, main) = openMain(51)
        activity.openFromMenu(main, R.id.action_servers)
        val servers = activity.waitForScreen<ServersFragment>().requireView()
        val free = servers.findViewById<RecyclerView>(R.id.rvFreeServers)
        val premium = servers.findViewById<RecyclerView>(R.id.rvPremiumServers)
        waitFor("lists") { servers.findViewById<View>(R.id.contentView).isShown && free.servers().isNotEmpty() }

        // The backend lists three free servers; they must appear ordered by speed, highest first.
        assertEquals(3, free.servers().size)
        assertEquals(free.servers().map { it.speed }.sortedDescending(), free.servers().map { it.speed })
        // On a free tariff every premium row is disabled, and the premium header carries a start
        // drawable.
        assertTrue(premium.servers().none { it.isEnabled })
        assertNotNull(servers.findViewById<TextView>(R.id.headerPremium).compoundDrawablesRelative[0])
        assertTrue(servers.findViewById<View>(R.id.btnGetPremium).isShown)

        // Picks a free server other than the one at this ip; the pick must then show up both in
        // main's country text and in the stored current server.
        val picked = free.servers().first { it.ip != "198.51.100.20" }
        free.row(free.servers().indexOf(picked)).click()
        waitFor("main again") { activity.screen() is MainFragment && main.text(R.id.tvCountry).endsWith(picked.countryName) }
        assertTrue(Preferences.currentServer!!.contains(picked.ip))
    }

    @Test
    fun premiumServerOnAFreeTariffOpensGetPremium() {
        val (activity, main) = openMain(52)
        // Tapping the server panel on main opens the same servers screen as the menu item.
        main.findViewById<View>(R.id.viewServer).click()
        val servers = activity.waitForScreen<ServersFragment>().requireView()
        val premium = servers.findViewById<RecyclerView>(R.id.rvPremiumServers)
        waitFor("lists") { premium.servers().isNotEmpty() }

        // A premium row tapped on a free tariff starts GetPremiumActivity for a result instead of
        // saving the server.
        premium.row(0).click()
        waitFor("get premium") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        assertEquals(GetPremiumActivity::class.java.name,
            shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun cancelSubscriptionIsOfferedToSubscribersAndUnsubscribes() {
        val (activity, main) = openMain(53)
        // The subscription is set after main has loaded, so only the settings load sees it.
        backend.users.getValue(53).subscription = 1
        activity.openFromMenu(main, R.id.action_settings)
        val settings = activity.waitForScreen<SettingsFragment>().requireView()
        val cancel = settings.findViewById<View>(R.id.btnCancelSubscription)
        waitFor("cancel offered") { cancel.isShown }

        cancel.click()
        // The cancel button opens a confirmation dialog first; the test confirms it through the
        // MaterialDialog's positive action button.
        waitFor("sure dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        waitFor("cancel hidden") { !cancel.isShown }
        // After the unsubscribe call, the backend user's subscription is back to 0.
        assertEquals(0, backend.users.getValue(53).subscription)
    }

    @Test
    fun failedLoadShowsTheErrorViewAndRetryReloads() {
        val (activity, main) = openMain(54)
        // Removing the user makes the settings load fail, and the backend's "unknown uid" message
        // is shown in tvError.
        val user = backend.users.remove(54)!!
        activity.openFromMenu(main, R.id.action_settings)
        val settings = activity.waitForScreen<SettingsFragment>().requireView()
        waitFor("error view") { settings.findViewById<View>(R.id.errorView).isShown }
        assertFalse(settings.findViewById<View>(R.id.contentView).isShown)
        assertEquals("unknown uid", settings.text(R.id.tvError))

        // Restoring the user before the retry lets the reload succeed; with subscription 0, the
        // cancel button stays hidden.
        backend.users[54] = user
        settings.findViewById<View>(R.id.btnRetry).click()
        waitFor("content again") { settings.findViewById<View>(R.id.contentView).isShown }
        assertFalse(settings.findViewById<View>(R.id.btnCancelSubscription).isShown)
    }
}
