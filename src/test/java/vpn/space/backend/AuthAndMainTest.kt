/*
 * Drives the app's start against the test backend. A stored uid is checked before MainFragment
 * loads, and an unknown uid ends on AuthFragment, where the test answers the Google sign-in result
 * by hand through answerStarted. Each test waits on view state, such as btnState enabled or
 * errorView shown, rather than on fixed delays, because the backend calls finish on background
 * threads.
 */
package vpn.space.backend

import android.app.Activity
import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import vpn.space.AppActivity
import vpn.space.AppTest
import vpn.space.R
import vpn.space.data.preferences.Preferences
import vpn.space.ui.screens.auth.AuthFragment
import vpn.space.ui.screens.main.MainFragment

class AuthAndMainTest : AppTest() {

    @Test
    fun storedUidIsCheckedThenMainShowsTheLeastLoadedFreeServer() {
        val user = signedUpUser(41)
        // A push token kept locally before sign-in must be uploaded for this user once main loads,
        // and then cleared from Preferences, as the asserts below check.
        Preferences.pushToken = "kept-token"
        val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        val main = activity.waitForScreen<MainFragment>().requireView()
        waitFor("main loaded") { main.findViewById<View>(R.id.btnState).isEnabled }

        assertEquals("kept-token", user.pushToken)
        assertNull(Preferences.pushToken)
        // Of the backend's free servers, the least loaded one is shown, here the Netherlands
        // entry; the spacing between country code and name is part of the expected text.
        assertEquals("nl   Netherlands", main.text(R.id.tvCountry))
        assertEquals("User 41", main.text(R.id.tvId))
        assertEquals(activity.getString(R.string.label_free), main.text(R.id.tvTariffType))
        assertTrue(main.findViewById<View>(R.id.btnGetPremium).isShown)
    }

    @Test
    fun unknownUidLeadsToSignInAndItsResultToMain() {
        Preferences.userUid = 999
        val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        activity.waitForScreen<AuthFragment>()
        // Sign-in is started asynchronously, so the test waits until an activity for result is
        // pending before answering it.
        waitFor("sign-in asked") { org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivityForResult() != null }

        activity.answerStarted(Activity.RESULT_OK, signInResult("google-id-token"))
        activity.waitForScreen<MainFragment>()
        // The backend must have created exactly one user for this id token; single fails on zero
        // or several.
        val user = backend.users.values.single { it.token == "google-id-token" }
        assertEquals(user.uid, Preferences.userUid)
        assertEquals(user.login, Preferences.username)
        assertEquals(user.password, Preferences.password)
    }

    @Test
    fun failedTariffLoadHidesTheLoader() {
        // Setting up without a uid leaves Hello on screen, so no backend call runs before the uid
        // is set and MainFragment is placed in the container directly.
        val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get() // Hello: nothing runs
        Preferences.userUid = 777 // unknown to the backend: servers load, the tariff fails
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, MainFragment()).commitNow()
        waitFor("tariff error") { ShadowToast.getTextOfLatestToast() == "unknown uid" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun failedSignInTaskShowsAuthErrorAndARebuiltViewDoesNotAskAgain() {
        Preferences.isFirstLaunch = false
        val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        val auth = activity.waitForScreen<AuthFragment>()
        waitFor("sign-in asked") { shadowOf(activity).peekNextStartedActivityForResult() != null }

        // The view is rebuilt while sign-in is still pending; the last assert checks that the new
        // view does not start a second sign-in.
        activity.rebuildView(auth)
        // An empty intent carries no account, so the sign-in task fails even though the result
        // code is OK.
        activity.answerStarted(Activity.RESULT_OK, Intent())
        waitFor("error view") { auth.requireView().findViewById<View>(R.id.errorView).isShown }
        assertEquals("Auth error", auth.requireView().text(R.id.tvError))
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())
    }

    @Test
    fun cancelledSignInShowsAuthError() {
        Preferences.isFirstLaunch = false
        val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        val auth = activity.waitForScreen<AuthFragment>()
        waitFor("sign-in asked") { org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivityForResult() != null }

        activity.answerStarted(Activity.RESULT_CANCELED)
        waitFor("error view") { auth.requireView().findViewById<View>(R.id.errorView).isShown }
        assertEquals("Auth error", auth.requireView().text(R.id.tvError))
    }
}
