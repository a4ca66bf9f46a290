/*
 * Keeps login details, the chosen server, VPN session counters and user switches in a preferences
 * file named "VPN". Each property reads or writes its stored value on access through a splitties
 * delegate.
 */
package vpn.space.data.preferences

object Preferences: splitties.preferences.Preferences("VPN") {

    var username: String? by stringOrNullPref(null)

    var password: String? by stringOrNullPref(null)

    var userUid: Int by intPref(-1)

    var pushToken: String? by stringOrNullPref()

    var currentServer: String? by stringOrNullPref(null)

    var startVpnTime: Long by longPref(-1)

    var currentVpnBytes: Float by floatPref(0f)

    var isNotificationsPreference: Boolean by boolPref(true)

    var isConnectionStartPreference: Boolean by boolPref(true)

    var isFirstLaunch: Boolean by boolPref(true)

    /**
     * Sets each property except isFirstLaunch back to its declared starting value, so
     * isFirstLaunch keeps its value across a clear.
     */
    fun clear() {
        username = null
        password = null
        userUid = -1
        currentServer = null
        startVpnTime = -1
        currentVpnBytes = 0f
        isNotificationsPreference = true
        isConnectionStartPreference = true
        pushToken = null
    }

}
