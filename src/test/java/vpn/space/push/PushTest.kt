/*
 * Feeds FcmService RemoteMessages built like Firebase notification messages while the VPN is
 * connected. It checks the notification that gets posted and whether the message's suspension date
 * stops the VPN. connectVpn runs before each test and asserts CONNECTED as the starting state.
 * Only a date before today disconnects; today and tomorrow keep the connection.
 */
package vpn.space.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import com.google.firebase.messaging.RemoteMessage
import de.blinkt.openvpn.core.OpenVPNService
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import vpn.space.AppTest
import vpn.space.R
import vpn.space.data.firebase.FcmService
import vpn.space.managers.VpnManager

/** A push message reaches FcmService as Firebase delivers it, while the VPN is connected. */
class PushTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use creates and starts a new service instance.
     */
    private val service get() = Robolectric.buildService(FcmService::class.java).create().get()

    @Before
    fun connectVpn() {
        // The config is passed Base64-encoded; idling the main looper lets the start finish before
        // the status is read.
        KoinJavaComponent.get<VpnManager>(VpnManager::class.java)
            .startVpn(Base64.encodeToString("remote 198.51.100.20 1194\n".toByteArray(), Base64.DEFAULT))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("CONNECTED", OpenVPNService.getStatus())
    }

    /**
     * Setting "gcm.n.e" marks the bundle as a notification message, so RemoteMessage exposes the
     * title and body; suspended_at is the date in ISO form.
     */
    private fun push(title: String, body: String, suspendedAt: LocalDate) = RemoteMessage(Bundle().apply {
        putString("gcm.n.e", "1")
        putString("gcm.notification.title", title)
        putString("gcm.notification.body", body)
        putString("suspended_at", suspendedAt.toString())
    })

    @Test
    fun messageIsNotifiedOnTheAppChannelAndAPastSuspensionStopsTheVpn() {
        // Yesterday's suspension date is the case that should end the connection.
        service.onMessageReceived(push("Plan ended", "Renew to keep your VPN", LocalDate.now().minusDays(1)))

        val posted = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .allNotifications.single()
        // The channel id used is the app name string.
        assertEquals(app.getString(R.string.app_name), posted.channelId)
        assertEquals("Plan ended", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Renew to keep your VPN", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("DISCONNECTED", OpenVPNService.getStatus())
    }

    @Test
    fun suspensionFromTodayOnLeavesTheVpnRunning() {
        // Today and tomorrow are both checked on one connection, which must stay up after each.
        listOf(LocalDate.now(), LocalDate.now().plusDays(1)).forEach {
            service.onMessageReceived(push("Plan", "Suspended at $it", it))
            assertEquals("CONNECTED", OpenVPNService.getStatus())
        }
    }
}
