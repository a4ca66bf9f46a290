// Stand-in for the ics-openvpn engine's service (a device part, not served here): holds the
// connection status and sends the "connectionState" broadcasts. Not an Android Service.
package de.blinkt.openvpn.core

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

object OpenVPNService {
    private var status = ""
    private var context: Context? = null
    private var session = 0

    /** The current status: "" before any start, else a vpn.space.managers.VpnState name. */
    @JvmStatic
    fun getStatus(): String = status

    /** Resets the status to "" (no connection known). */
    @JvmStatic
    fun setDefaultStatus() {
        status = ""
    }

    /** Starts a new session; each step is posted on the main looper after the previous one. */
    internal fun run(context: Context, steps: List<String>) {
        this.context = context
        val id = ++session
        val handler = Handler(Looper.getMainLooper())
        fun step(index: Int) {
            if (id != session) return
            if (index == steps.size) {
                if (status == "CONNECTED") send(Intent(ACTION).putExtra("byteSum", 0f))
                return
            }
            update(steps[index])
            handler.post { step(index + 1) }
        }
        handler.post { step(0) }
    }

    /** Ends the session, if one is under way or connected, and broadcasts DISCONNECTED. */
    internal fun stop() {
        session++
        if (status == "" || status == "DISCONNECTED") return
        update("DISCONNECTED")
    }

    private fun update(newStatus: String) {
        status = newStatus
        send(Intent(ACTION).putExtra("state", newStatus))
    }

    private fun send(intent: Intent) {
        context?.sendBroadcast(intent)
    }

    private const val ACTION = "connectionState"
}
