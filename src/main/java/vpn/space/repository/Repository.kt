/*
 * Declares the app's data access. Suspend calls cover auth, servers, ovpn configs, tariffs,
 * payments, uid checks and push-token upload. Plain getters and setters cover values kept locally,
 * such as the start time, first-launch flag and push token. The extension properties at the end
 * hold no state of their own. Each read or write calls straight through to the matching interface
 * method.
 */
package vpn.space.repository

import vpn.space.data.models.Server
import vpn.space.data.models.result.AuthResult
import vpn.space.data.models.result.CheckUidResult
import vpn.space.data.models.result.CreatePaymentResult
import vpn.space.data.models.result.OvpnResult
import vpn.space.data.models.result.ServerResult
import vpn.space.data.models.result.ServersResult
import vpn.space.data.models.result.TarifResult
import vpn.space.data.models.result.UnsubscribePaymentResult
import vpn.space.data.models.result.UpdateFirebaseTokenResult
import vpn.space.ui.models.GooglePlayTariff

interface Repository {
    suspend fun auth(auth: String): AuthResult
    suspend fun fetchOvpnServer(ip: String): OvpnResult
    suspend fun createPaymentAsync(googlePlayTariff: GooglePlayTariff): CreatePaymentResult
    suspend fun unsubscribePaymentAsync(): UnsubscribePaymentResult
    suspend fun fetchTarif(): TarifResult
    suspend fun fetchServers(): ServersResult
    suspend fun fetchCurrentServer(): ServerResult
    /**
     * Not a suspend call and returns a non-null Server, unlike the suspending fetchCurrentServer
     * above.
     */
    fun fetchCurrentSavedServer(): Server
    fun saveCurrentServer(server: Server?)
    fun getCurrentVpnTime(): String
    suspend fun updateFirebaseToken(pushToken: String): UpdateFirebaseTokenResult
    suspend fun checkUid(): CheckUidResult

    fun getStartVpnTime(): Long
    fun setStartVpnTime(startVpnTime: Long)
    fun isFirstLaunch(): Boolean
    fun setFirstLaunch(value: Boolean)
    fun getPushToken(): String?
    fun setPushToken(value: String?)
    /**
     * Has no setter counterpart, which is why uid below is a read-only val while the others are
     * var.
     */
    fun getUid(): Int
}

// Property forms of the accessors above, as the presenters and services read and write them.
val Repository.uid: Int get() = getUid()
val Repository.currentVpnTime: String get() = getCurrentVpnTime()
/**
 * Inside the getter, isFirstLaunch() with parentheses resolves to the member function, not to this
 * property, so the getter does not call itself.
 */
var Repository.isFirstLaunch: Boolean
    get() = isFirstLaunch()
    set(value) = setFirstLaunch(value)
var Repository.pushToken: String?
    get() = getPushToken()
    set(value) = setPushToken(value)
var Repository.startVpnTime: Long
    get() = getStartVpnTime()
    set(value) = setStartVpnTime(value)
