package vpn.space.managers

import android.content.Context
import android.content.Intent

/**
 * Tells the main screen, which listens for "UPDATE_SERVER", to reload its server and tariff.
 */
class BroadcastManager(private val context: Context) {

    fun sendUpdateServer() {
        context.sendBroadcast(Intent("UPDATE_SERVER"))
    }
}
