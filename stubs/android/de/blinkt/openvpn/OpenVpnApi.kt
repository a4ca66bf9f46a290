// Stand-in for the ics-openvpn engine (a device part, not served here): no tunnel is made. startVpn
// checks the config names a `remote <host>` line, then walks the status through the connecting
// states to CONNECTED; every change goes out as the broadcast Intent("connectionState") with the
// extra "state" (a vpn.space.managers.VpnState name). Steps are posted on the main looper.
package de.blinkt.openvpn

import android.content.Context
import android.os.RemoteException
import de.blinkt.openvpn.core.OpenVPNService
import java.io.IOException

object OpenVpnApi {
    private val remoteLine = Regex("""^\s*remote\s+\S+""", RegexOption.MULTILINE)

    /**
     * A config without a remote line makes the engine's process fail: NOPROCESS, then DISCONNECTED.
     * Otherwise WAIT, AUTH, GET_CONFIG, ASSIGN_IP, CONNECTED, then one traffic report ("byteSum",
     * megabytes as a Float: 0, since nothing passes through the stand-in).
     */
    @JvmStatic
    @Throws(IOException::class, RemoteException::class)
    fun startVpn(context: Context, config: String, username: String?, password: String?) {
        val steps = if (remoteLine.containsMatchIn(config))
            listOf("WAIT", "AUTH", "GET_CONFIG", "ASSIGN_IP", "CONNECTED")
        else
            listOf("NOPROCESS", "DISCONNECTED")
        OpenVPNService.run(context.applicationContext ?: context, steps)
    }
}
