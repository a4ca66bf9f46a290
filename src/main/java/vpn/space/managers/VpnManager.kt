/*
 * Controls the OpenVPN tunnel. It starts the tunnel from a base64-encoded config using the stored
 * username and password, and stops it. It also maps the library's status string to a VpnState and
 * broadcasts that state. A push payload with a past suspension date stops the tunnel.
 */
package vpn.space.managers

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.RemoteException
import android.util.Base64

import de.blinkt.openvpn.OpenVpnApi
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.OpenVPNThread

import java.io.IOException

import org.threeten.bp.LocalDate

import vpn.space.data.preferences.Preferences

class VpnManager(
    private val context: Context,
    private val preferences: Preferences,
    private val notificationManager: NotificationManager
) {

    fun getState(): VpnState =
        if (OpenVPNService.getStatus().isNotEmpty()) {
            // valueOf throws if the status text is not exactly a VpnState name. An empty status is
            // treated as DISCONNECTED.
            VpnState.valueOf(OpenVPNService.getStatus())
        } else {
            VpnState.DISCONNECTED
        }

    fun checkVpnStatus() {
        context.sendBroadcast(
            Intent("connectionState")
                .putExtra("state", getState().name)
        )
    }

    fun startVpn(ovpnBase64: String) {
        OpenVPNService.setDefaultStatus()
        try {
            OpenVpnApi.startVpn(
                context,
                Base64.decode(ovpnBase64, Base64.DEFAULT).toString(Charsets.UTF_8),
                preferences.username,
                preferences.password
            )
        } catch (e: IOException) {
            // Both failures are only printed, so the caller gets no sign that the start failed.
            e.printStackTrace()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    fun stopVpn(): Boolean = try {
        OpenVPNThread.stop()
        true
    } catch (e: Exception) {
        // Any exception is printed and turned into false instead of being thrown to the caller.
        e.printStackTrace()
        false
    }

    fun handleNotification(data: Map<String, String>) {
        data["suspended_at"]?.let {
            // suspended_at must be an ISO yyyy-MM-dd date, or parse throws. The tunnel stops only
            // when today is strictly after that date, so it stays up on the day itself. A missing
            // key does nothing.
            if (LocalDate.now().isAfter(LocalDate.parse(it))) {
                stopVpn()
            }
        }
    }
}
