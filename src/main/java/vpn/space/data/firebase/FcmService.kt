/*
 * Handles Firebase Cloud Messaging events. A new token is uploaded in a coroutine when
 * repository.uid is not -1; otherwise it is stored in repository.pushToken. An incoming message
 * shows a notification only if it has a notification part, and its data map then goes to
 * vpnManager.handleNotification.
 */
package vpn.space.data.firebase

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import vpn.space.R
import vpn.space.managers.VpnManager
import vpn.space.repository.Repository
import vpn.space.repository.pushToken
import vpn.space.repository.uid

class FcmService : FirebaseMessagingService() {

    /**
     * Both dependencies are resolved lazily from Koin on first use, so they must be registered
     * before a token or message arrives.
     */
    private val vpnManager: VpnManager by KoinJavaComponent.inject(VpnManager::class.java)
    private val repository: Repository by KoinJavaComponent.inject(Repository::class.java)

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Registered users send the token right away, otherwise it is kept for later
        if (repository.uid != -1) {
            GlobalScope.launch { repository.updateFirebaseToken(token) }
        } else {
            repository.pushToken = token
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val title = message.notification?.title
        val messageBody = message.notification?.body
        // The app name doubles as the channel id; on Android 8 and later the notification shows
        // only if a channel with that id exists.
        val channelId = getString(R.string.app_name)
        val id = message.messageId
        // Casting millisecond time to Int keeps the low 32 bits, so the id can be negative and
        // repeats about every 49.7 days.
        val notificationId = System.currentTimeMillis().toInt()
        val notification = NotificationCompat.Builder(applicationContext, channelId)
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setContentTitle(title)
            .setContentText(messageBody)
            .build()
        // messageId is the tag; the same tag and id replaces an earlier notification. A data-only
        // message has nothing to show.
        if (message.notification != null) manager.notify(id, notificationId, notification)
        vpnManager.handleNotification(message.data)
    }

}
