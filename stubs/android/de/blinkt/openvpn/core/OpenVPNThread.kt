// Stand-in for the ics-openvpn engine's process thread (a device part, not served here): stop()
// ends the stand-in connection started by OpenVpnApi.startVpn.
package de.blinkt.openvpn.core

object OpenVPNThread {
    /** Cancels the remaining connect steps; a started or connected session broadcasts DISCONNECTED. */
    @JvmStatic
    fun stop() = OpenVPNService.stop()
}
