/*
 * Schedules and cancels a repeating wake-up alarm that broadcasts to AlarmReceiver, and its first
 * firing comes at once because the trigger time is the current time. startAlarm and stopAlarm
 * share the PendingIntent built in init, so cancel matches the alarm that was scheduled.
 */
package vpn.space.managers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import kotlin.properties.Delegates
import vpn.space.receivers.AlarmReceiver

class AlarmTimeManager(val context: Context) {
    private fun getSystemService(name: String) = context.getSystemService(name)

    /**
     * Assigned in init, so a read never hits the error the notNull delegate raises while unset.
     */
    var pendingIntent: PendingIntent by Delegates.notNull()

    init {
        pendingIntent = PendingIntent.getBroadcast(
            context.applicationContext,
            0,
            Intent(context, AlarmReceiver::class.java),
            0
        )
    }

    // Fires AlarmReceiver once a minute to re-check the subscription
    fun startAlarm() {
        (getSystemService(Context.ALARM_SERVICE) as AlarmManager).setRepeating(AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis(),
            1000L * 60,
            pendingIntent)
    }

    fun stopAlarm() {
        (getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pendingIntent)
    }
}
