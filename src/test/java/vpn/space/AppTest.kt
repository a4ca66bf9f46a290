package vpn.space

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.startup.InitializationProvider
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import de.blinkt.openvpn.core.OpenVPNService
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import splitties.init.injectAsAppCtx
import vpn.space.data.preferences.Preferences
import vpn.space.stub.backend.Backend

/**
 * Runs the app as its host would: the backend stand-in on loopback, the startup provider, and
 * helpers that let the main looper and the app's background work run until a screen settles.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        lateinit var backend: Backend

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            backend = Backend()
            System.setProperty("vpn.space.api", backend.start())
        }

        @JvmStatic
        @AfterClass
        fun stopBackend() = backend.shutdown()
    }

    @Before
    fun startHost() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "vpn.space.androidx-startup")
        // androidx.startup keeps its first context for the whole sandbox: hand each test's app to appCtx
        RuntimeEnvironment.getApplication().injectAsAppCtx()
        OpenVPNService.setDefaultStatus()
        Locale.setDefault(Locale.US)
    }

    @After
    fun stopApp() {
        stopKoin()
    }

    /** Runs the main looper (and its clock) until [done] holds, while background calls finish. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    fun FragmentActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.container)

    inline fun <reified F : Fragment> FragmentActivity.waitForScreen(): F {
        waitFor(F::class.java.simpleName) { screen() is F && screen()?.view != null }
        return screen() as F
    }

    /** Destroys and rebuilds [fragment]'s view while the fragment and its presenter stay. */
    fun FragmentActivity.rebuildView(fragment: Fragment) {
        supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        supportFragmentManager.beginTransaction().attach(fragment).commitNow()
    }

    fun View.click() {
        performClick()
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS)
    }

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** A user the backend knows, stored as the app's signed-in user. */
    fun signedUpUser(uid: Int): Backend.User {
        val user = Backend.User(uid, "token-$uid", "user$uid", "secret$uid")
        backend.users[uid] = user
        Preferences.userUid = uid
        Preferences.isFirstLaunch = false
        return user
    }

    /** What Google sign-in hands back to the activity that asked for it. */
    fun signInResult(idToken: String): Intent = Intent()
        .putExtra("googleSignInAccount", GoogleSignInAccount.zaa(
            "id-$idToken", idToken, null, null, null, null, null, 0L, "obfuscated-$idToken", HashSet()))
        .putExtra("googleSignInStatus", Status.RESULT_SUCCESS)

    /** Answers the activity this one started last for a result, as the user or the system would. */
    fun FragmentActivity.answerStarted(resultCode: Int, data: Intent? = null): Intent {
        val started = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(started.intent, resultCode, data)
        return started.intent
    }
}
