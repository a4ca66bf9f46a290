/*
 * Checks where StartFragment leads. With a stored uid, a user without a paid purchase is sent to
 * GetPremiumActivity. Without a uid, Start asks for sign-in and shows "Auth error" when sign-in is
 * cancelled or fails. showStart swaps Start into a running AppActivity synchronously, and
 * awaitStarted waits for the started request and returns its class name while leaving it queued to
 * be answered.
 */
package vpn.space.purchases

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import vpn.space.AppActivity
import vpn.space.AppTest
import vpn.space.R
import vpn.space.data.preferences.Preferences
import vpn.space.ui.screens.StartFragment
import vpn.space.ui.screens.main.MainFragment
import vpn.space.ui.screens.purchases.GetPremiumActivity

class StartScreenTest : AppTest() {

    private fun FragmentActivity.showStart(): StartFragment {
        supportFragmentManager.beginTransaction().replace(R.id.container, StartFragment()).commitNow()
        return waitForScreen()
    }

    private fun FragmentActivity.awaitStarted(): String {
        waitFor("activity started") { shadowOf(this).peekNextStartedActivityForResult() != null }
        return shadowOf(this).peekNextStartedActivityForResult().intent.component?.className.orEmpty()
    }

    @Test
    fun storedUidIsCheckedThenNoPaidPurchaseOpensGetPremium() {
        val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get() // Hello: nothing runs
        // The user is put in place after setup and before Start is shown, so Start finds the
        // stored uid when it runs.
        signedUpUser(91)
        activity.showStart()
        assertEquals(GetPremiumActivity::class.java.name, activity.awaitStarted())
        // Answering GetPremium with OK leads on to Main.
        activity.answerStarted(Activity.RESULT_OK)
        activity.waitForScreen<MainFragment>()
    }

    @Test
    fun withoutUidSignInResultGoesToAuthAndACancelledOneShowsAuthError() {
        val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get() // Hello: nothing runs
        val start = activity.showStart()
        // Without a uid the first started activity is the sign-in request; cancelling it shows the
        // error view.
        activity.awaitStarted()
        activity.answerStarted(Activity.RESULT_CANCELED)
        waitFor("error view") { start.requireView().findViewById<View>(R.id.errorView).isShown }
        assertEquals("Auth error", start.requireView().text(R.id.tvError))

        // A fresh Start asks again, and an OK result with a token stores the backend's uid for
        // that token and opens GetPremium.
        activity.showStart()
        activity.awaitStarted()
        activity.answerStarted(Activity.RESULT_OK, signInResult("start-token"))
        assertEquals(GetPremiumActivity::class.java.name, activity.awaitStarted())
        assertEquals(backend.users.values.single { it.token == "start-token" }.uid, Preferences.userUid)
    }

    @Test
    fun failedSignInTaskShowsAuthErrorAndARebuiltViewDoesNotAskAgain() {
        val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get() // Hello: nothing runs
        val start = activity.showStart()
        activity.awaitStarted()

        // The view is rebuilt while sign-in is pending; the empty OK intent then fails the sign-in
        // task, and no second sign-in request may follow.
        activity.rebuildView(start)
        activity.answerStarted(Activity.RESULT_OK, Intent())
        waitFor("error view") { start.requireView().findViewById<View>(R.id.errorView).isShown }
        assertEquals("Auth error", start.requireView().text(R.id.tvError))
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())
    }
}
