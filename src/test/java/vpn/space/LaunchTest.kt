/*
 * Checks which screen the app opens for each stored launch state, and that app start registers a
 * high-importance notification channel. Each case builds a fresh AppActivity after changing
 * Preferences, so the first screen depends only on the stored uid and the first-launch flag.
 */
package vpn.space

import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import vpn.space.data.preferences.Preferences
import vpn.space.ui.screens.auth.AuthFragment
import vpn.space.ui.screens.hello.HelloFragment

class LaunchTest : AppTest() {
    @Test
    fun firstLaunchShowsHelloThenAuth() {
        val first = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        assertTrue(first.waitForScreen<HelloFragment>().view!!.findViewById<android.view.View>(R.id.btnAction).isShown)

        // A stored uid skips Hello even while the first-launch flag is still set; this activity
        // must land on AuthFragment.
        Preferences.userUid = 7
        val withUid = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        withUid.waitForScreen<AuthFragment>()

        // With no uid (-1) and first launch done, sign-in is shown again.
        Preferences.userUid = -1
        Preferences.isFirstLaunch = false
        val later = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        later.waitForScreen<AuthFragment>()
    }

    @Test
    fun appStartCreatesTheHighImportanceChannel() {
        val manager = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("Space VPN").importance)
    }
}
