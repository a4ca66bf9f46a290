/*
 * Drives Main's Start/Stop button, the "connectionState" broadcasts and VpnManager, and checks
 * what Main shows: state label, traffic, speed, timer and dialogs. mainScreen builds AppActivity
 * for a signed-up user, optionally changed by setUp, and waits until the state button is enabled.
 * Each screen it returns is recorded so the @After step can press Stop and end the presenter's
 * timer. engine sends a caller-built broadcast and idles the main looper so the receiver runs
 * before assertions. The private presenter and its serverSpeed field are reached by reflection.
 */
package vpn.space.vpn

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import de.blinkt.openvpn.core.OpenVPNService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService
import vpn.space.AppActivity
import vpn.space.AppTest
import vpn.space.R
import vpn.space.data.models.Tarif
import vpn.space.data.preferences.Preferences
import vpn.space.managers.VpnManager
import vpn.space.managers.VpnState
import vpn.space.stub.backend.Backend
import vpn.space.ui.screens.main.MainFragment
import vpn.space.ui.screens.main.MainPresenter
import vpn.space.ui.screens.purchases.GetPremiumActivity

/** Start / Stop on Main through consent, the backend's ovpn config and the engine stand-in. */
class ConnectTest : AppTest() {
    /**
     * Every Main built by mainScreen, stopped after the test so no real-time timer outlives it.
     */
    private val shown = mutableListOf<MainFragment>()
    private val hhmmss = Regex("""\d\d:\d\d:\d\d""")

    /**
     * MainFragment's presenter accessor is private, so it is called by reflection.
     */
    private val MainFragment.presenter
        get() = MainFragment::class.java.getDeclaredMethod("getPresenter")
            .also { it.isAccessible = true }.invoke(this) as MainPresenter

    /** A CONNECTED state starts the presenter's real-time timer; Stop is what disposes it. */
    @After
    fun stopTimers() = shown.forEach { it.presenter.onStopClick() }

    /**
     * Runs every task already due on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Main for a signed-up user once its server and tariff are shown and the state check arrived. */
    private fun mainScreen(uid: Int, setUp: Backend.User.() -> Unit = {}): MainFragment {
        signedUpUser(uid).setUp()
        val main = Robolectric.buildActivity(AppActivity::class.java).setup().get().waitForScreen<MainFragment>()
        // The state button is enabled once server and tariff are shown; the idle that follows lets
        // the state check arrive.
        waitFor("main loaded") { main.requireView().findViewById<View>(R.id.btnState).isEnabled }
        idle()
        return main.also { shown += it }
    }

    /** What the engine broadcasts: a state name or a traffic report in MB. */
    private fun engine(intent: Intent.() -> Intent) {
        // The action is "connectionState"; callers add either a "state" name or a "byteSum" float.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent("connectionState").intent())
        idle()
    }

    private fun dialogTexts(): List<String> {
        // Collects the text of every TextView under the view, depth first.
        fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else listOfNotNull((v as? TextView)?.text?.toString())
        // An empty list means no dialog is currently showing.
        return ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) } ?: emptyList()
    }

    @Test
    fun startConnectsToTheCurrentServerAndStopEndsIt() {
        val main = mainScreen(61)
        val view = main.requireView()
        // A non-null prepare result means consent is needed, so Start first launches this PREPARE
        // intent.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))

        val states = mutableListOf<String>()
        view.findViewById<TextView>(R.id.tvCurrentState).doAfterTextChanged { states += it.toString() }
        view.findViewById<View>(R.id.btnState).click()
        // Connecting is shown before consent is answered; RESULT_OK then grants it.
        assertEquals(listOf(main.getString(R.string.main_label_connecting)), states.take(1))
        assertEquals("android.net.vpn.PREPARE", main.requireActivity().answerStarted(Activity.RESULT_OK).action)

        waitFor("connected") { view.text(R.id.tvCurrentState) == "Connected: 198.51.100.20" }
        assertEquals("CONNECTED", OpenVPNService.getStatus())
        assertEquals(main.getString(R.string.main_action_stop), view.text(R.id.tvBtnState))
        // A fresh free user shows no traffic used against a 2 GB limit.
        assertEquals("0.00 MB / 2 GB", view.text(R.id.tvTraffic))
        waitFor("speed") { view.text(R.id.tvSpeed).matches(Regex("""\d+ Mbit/s""")) }
        waitFor("timer") { view.text(R.id.tvTime).matches(hhmmss) }
        val first = view.text(R.id.tvTime)
        // The timer must change value, which proves it ticks rather than being set once.
        waitFor("timer tick") { view.text(R.id.tvTime).let { it != first && it.matches(hhmmss) } }

        view.findViewById<View>(R.id.btnState).click()
        waitFor("not connected") { view.text(R.id.tvCurrentState) == main.getString(R.string.main_label_not_connected) }
        assertEquals(main.getString(R.string.main_action_start), view.text(R.id.tvBtnState))
        // After Stop the timer view is hidden.
        assertFalse(view.findViewById<View>(R.id.tvTime).isShown)
        assertEquals("DISCONNECTED", OpenVPNService.getStatus())
    }

    @Test
    fun engineStatesSwitchTheScreen() {
        val main = mainScreen(62)
        val view = main.requireView()
        fun shows(label: Int) = assertEquals(main.getString(label), view.text(R.id.tvCurrentState))

        // WAIT, AUTH and RECONNECTING all show Connecting; NONETWORK shows not connected.
        listOf("WAIT", "AUTH", "RECONNECTING").forEach { engine { putExtra("state", it) }; shows(R.string.main_label_connecting) }
        engine { putExtra("state", "NONETWORK") }
        shows(R.string.main_label_not_connected)
        engine { putExtra("state", "CONNECTED") }
        assertEquals("Connected: 198.51.100.20", view.text(R.id.tvCurrentState))
        // CONNECTED records a start time other than -1; DISCONNECTED later resets it to -1.
        assertNotEquals(-1L, Preferences.startVpnTime)
        // An unknown state name changes nothing and opens no dialog.
        engine { putExtra("state", "NO_SUCH_STATE") }
        assertEquals("Connected: 198.51.100.20", view.text(R.id.tvCurrentState))
        assertTrue(dialogTexts().isEmpty())

        view.findViewById<View>(R.id.btnHash).click()
        assertTrue(dialogTexts().contains(main.getString(R.string.main_label_hash)))

        // DISCONNECTED after NOPROCESS also shows the connecting-error dialog.
        engine { putExtra("state", "NOPROCESS") }
        engine { putExtra("state", "DISCONNECTED") }
        shows(R.string.main_label_not_connected)
        assertEquals(-1L, Preferences.startVpnTime)
        assertTrue(dialogTexts().contains(main.getString(R.string.alert_error_connecting_title)))
    }

    @Test
    fun byteSumAddsTrafficAndMovesTheSpeedWithinItsClamps() {
        // 1000 sent plus 100 received plus 436 from the broadcast is 1536 MB, shown as 1.50 GB.
        val free = mainScreen(63) { send = 1000f; recieved = 100f }
        engine { putExtra("byteSum", 436f) }
        assertEquals("1.50 GB / 2 GB", free.requireView().text(R.id.tvTraffic))

        val speed = MainPresenter::class.java.getDeclaredField("serverSpeed").also { it.isAccessible = true }
        // Sets serverSpeed, then sends a zero byteSum so only the speed moves.
        fun MainFragment.speedAfter(from: Int): Int {
            speed.setInt(presenter, from)
            engine { putExtra("byteSum", 0f) }
            return requireView().text(R.id.tvSpeed).removeSuffix(" Mbit/s").toInt()
        }
        // From 10 the speed moves by 2 or 3 either way; from far outside, a free server clamps to
        // 19 at most and 4 at least.
        assertTrue(free.speedAfter(10) in setOf(7, 8, 12, 13))
        assertEquals(19, free.speedAfter(1000))
        assertEquals(4, free.speedAfter(-1000))

        // A server marked is_premium is stored before the second screen, whose speed clamps to
        // 61..100.
        Preferences.currentServer = """{"ip":"203.0.113.10","country":"GB","load":20,"flag":"gb","is_premium":1}"""
        val premium = mainScreen(64)
        assertEquals(100, premium.speedAfter(1000))
        assertEquals(61, premium.speedAfter(-1000))
    }

    @Test
    fun trafficIsInMbUpToOneGbAndSpeedInMbitOrDash() {
        val main = mainScreen(65)
        fun stat(limit: Long?, usage: Float, speed: Int?): String {
            // showStatInfo is called directly with only the traffic limit varying.
            main.showStatInfo(Tarif.TpParams("free", null, "0", "USD", "Free", "", 30, limit), usage, speed)
            return main.requireView().run { text(R.id.tvTraffic) + " | " + text(R.id.tvSpeed) }
        }
        // Usage up to 1024 MB stays in MB, above that it is divided by 1024 with two decimals; a
        // limit from 1024 up shows whole GB rounded down (3071 gives 2), a null limit shows ∞ and
        // a null speed shows "-".
        assertEquals("1024.00 MB / 1023 MB | -", stat(1023, 1024f, null))
        assertEquals("1.50 GB / 1 GB | 7 Mbit/s", stat(1024, 1536f, 7))
        assertEquals("0.00 MB / 2 GB | 12 Mbit/s", stat(3071, 0f, 12))
        assertEquals("10.00 GB / ∞ GB | -", stat(null, 10240f, null))
    }

    @Test
    fun suspendedTariffOpensGetPremiumInsteadOfConnecting() {
        // A past suspension date makes Start open GetPremium, and an empty engine status shows no
        // connection was started.
        val main = mainScreen(66) { suspendedAt = "2000-01-01 00:00:00" }
        main.requireView().findViewById<View>(R.id.btnState).click()
        val started = shadowOf(main.requireActivity()).nextStartedActivityForResult
        assertEquals(GetPremiumActivity::class.java.name, started.intent.component?.className)
        assertEquals("", OpenVPNService.getStatus())
    }

    @Test
    fun vpnStateIsTheEngineStatusAndDisconnectedBeforeAny() {
        val vpn = KoinJavaComponent.get<VpnManager>(VpnManager::class.java)
        // Before any start the state is DISCONNECTED; stopVpn reports true and brings it back
        // there.
        assertEquals(VpnState.DISCONNECTED, vpn.getState())
        vpn.startVpn(Base64.encodeToString("remote 198.51.100.20 1194\n".toByteArray(), Base64.DEFAULT))
        idle()
        assertEquals(VpnState.CONNECTED, vpn.getState())
        assertTrue(vpn.stopVpn())
        assertEquals(VpnState.DISCONNECTED, vpn.getState())
    }
}
