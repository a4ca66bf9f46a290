package vpn.space

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import java.util.concurrent.TimeUnit
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import vpn.space.stub.backend.Backend

/**
 * The README's start command: starts the backend stand-in on loopback, points the app at it, launches
 * App and AppActivity in Robolectric (the app's host here) and prints the texts the first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    companion object {
        private val backend = Backend()

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            System.setProperty("vpn.space.api", backend.start())
        }

        @JvmStatic
        @AfterClass
        fun stopBackend() = backend.shutdown()
    }

    @Test
    fun start() {
        // the host's part that Robolectric lacks: it installs no manifest <provider>
        Robolectric.setupContentProvider(InitializationProvider::class.java, "vpn.space.androidx-startup")
        val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val screen = activity.supportFragmentManager.findFragmentById(R.id.container)
        println("== ${activity.getString(R.string.app_name)}: ${screen?.javaClass?.simpleName}")
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
