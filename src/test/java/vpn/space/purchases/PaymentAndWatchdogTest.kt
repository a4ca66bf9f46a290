/*
 * Checks the payment web page and the minute alarm outside any purchase flow. The page is built
 * straight from an intent carrying a url, and navigation is driven by calling its WebView client's
 * shouldOverrideUrlLoading with a hand-made request. The alarm test starts the VPN, fires the
 * scheduled PendingIntent itself and waits for the service status to change.
 */
package vpn.space.purchases

import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageButton
import androidx.core.view.children
import com.google.android.material.appbar.MaterialToolbar
import de.blinkt.openvpn.OpenVpnApi
import de.blinkt.openvpn.core.OpenVPNService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import vpn.space.AppTest
import vpn.space.R
import vpn.space.managers.AlarmTimeManager
import vpn.space.ui.screens.payment.PaymentActivity

class PaymentAndWatchdogTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun paymentPage(url: String) = Robolectric.buildActivity(PaymentActivity::class.java,
        Intent(app, PaymentActivity::class.java).putExtra("url", url)).setup().get()

    /** The page asks to go to [url]: what the WebView's client answers (true: the app handled it). */
    private fun Activity.navigate(url: String): Boolean {
        val webView = findViewById<WebView>(R.id.webView)
        // The return value is the client's verdict: true means the app consumed the url instead of
        // letting the WebView load it.
        return shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
    }

    @Test
    fun paymentPageLoadsItsUrlAndASuccessPathOrVendorLinkEndsItOk() {
        val page = paymentPage("https://pay.example/checkout/7")
        assertEquals("https://pay.example/checkout/7", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // A sub-path of the checkout stays in the WebView and leaves the page open.
        assertFalse(page.navigate("https://pay.example/checkout/7/card"))
        assertFalse(page.isFinishing)
        // A path containing success finishes the page with OK; the return value is not checked
        // here.
        page.navigate("https://pay.example/checkout/7/success?order=7")
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)

        val linked = paymentPage("https://pay.example/checkout/8")
        // A url with a non-web scheme is consumed and also finishes the page with OK.
        assertTrue(linked.navigate("vendorapp://vendor.example/return?order=8"))
        assertTrue(linked.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(linked).resultCode)

        val left = paymentPage("https://pay.example/checkout/9")
        // The toolbar's navigation button, found as its ImageButton child, ends the page with
        // RESULT_CANCELED.
        left.findViewById<MaterialToolbar>(R.id.toolbar).children.first { it is ImageButton }.performClick()
        assertTrue(left.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).resultCode)
    }

    @Test
    fun alarmEveryMinuteStopsTheVpnWithoutAPaidSubscription() {
        // A minimal config is enough for the service to report CONNECTED in this environment.
        OpenVpnApi.startVpn(app, "client\nremote vpn.example 1194\n", null, null)
        waitFor("connected") { OpenVPNService.getStatus() == "CONNECTED" }

        val alarms = AlarmTimeManager(app)
        alarms.startAlarm()
        val alarmManager = shadowOf(app.getSystemService(AlarmManager::class.java))
        // One repeating alarm must be scheduled: RTC_WAKEUP type, repeating every 60_000 ms.
        val alarm = alarmManager.peekNextScheduledAlarm()!!
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(60_000L, alarm.intervalMs)
        // Firing the operation by hand plays the alarm's part; no user was signed up, so with no
        // paid subscription the VPN must disconnect.
        alarm.operation!!.send()
        waitFor("vpn stopped") { OpenVPNService.getStatus() == "DISCONNECTED" }

        // stopAlarm must cancel the same PendingIntent, leaving nothing scheduled.
        alarms.stopAlarm()
        assertNull(alarmManager.peekNextScheduledAlarm())
    }
}
