/*
 * Implements Repository by combining values kept in Preferences with remote calls made through
 * API. The plain getters and setters read and write Preferences directly. Each suspend method
 * awaits a Deferred from API and turns the response into a sealed result with that type's
 * parseResponse. Any thrown exception is mapped to the type's fromException rather than rethrown.
 * A successful auth stores the uid that checkUid, fetchTarif, updateFirebaseToken and the payment
 * calls later send. The chosen server is kept in Preferences as Gson JSON, and server lists are
 * labelled with country names from a string resource.
 */
package vpn.space.repository

import android.content.res.Resources
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import vpn.space.R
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
import vpn.space.data.network.API
import vpn.space.data.preferences.Preferences
import vpn.space.ui.models.GooglePlayTariff

class RepositoryImpl(
    private val api: API,
    private val preferences: Preferences,
    private val gson: Gson,
    private val resources: Resources
) : Repository {

    override fun setFirstLaunch(value: Boolean) {
        preferences.isFirstLaunch = value
    }

    override fun isFirstLaunch() = preferences.isFirstLaunch

    override fun getUid() = preferences.userUid

    override fun setStartVpnTime(value: Long) {
        preferences.startVpnTime = value
    }

    override fun getStartVpnTime() = preferences.startVpnTime

    /**
     * Formats the time since getStartVpnTime as hours:minutes:seconds. Minutes and seconds wrap at
     * 60 but hours do not, so 3,725,000 ms gives 01:02:05 and 90,000,000 ms gives 25:00:00.
     */
    override fun getCurrentVpnTime(): String {
        val diff = System.currentTimeMillis() - getStartVpnTime()
        return String.format(
            "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(diff), TimeUnit.MILLISECONDS.toMinutes(
                diff
            ) % TimeUnit.HOURS.toMinutes(
                1
            ), TimeUnit.MILLISECONDS.toSeconds(diff) % TimeUnit.MINUTES.toSeconds(
                1
            )
        )
    }

    override fun setPushToken(value: String?) {
        preferences.pushToken = value
    }

    override fun getPushToken() = preferences.pushToken

    /**
     * A Success result stores the returned login, password and uid, so later calls that read
     * preferences.userUid act for this user. Any other result leaves the stored credentials as
     * they were.
     */
    override suspend fun auth(token: String): AuthResult {
        try {
            val deferred = api.authAsync(token)
            val result = AuthResult.parseResponse(deferred.await())

            if (result is AuthResult.Success) {
                preferences.username = result.user.login
                preferences.password = result.user.password
                preferences.userUid = result.user.uid
            }
            return result
        } catch (e: Exception) {
            return AuthResult.fromException(e)
        }
    }

    override suspend fun checkUid(): CheckUidResult {
        try {
            val deferred = api.checkUidAsync(getUid())
            return CheckUidResult.parseResponse(deferred.await())
        } catch (e: Exception) {
            // A failed check is treated as a valid uid
            return CheckUidResult.Success
        }
    }

    /**
     * Stores the server as a JSON string. fetchCurrentSavedServer and fetchCurrentServer read it
     * back with the same Gson instance.
     */
    override fun saveCurrentServer(server: Server?) {
        preferences.currentServer = gson.toJson(server)
    }

    override fun fetchCurrentSavedServer(): Server {
        return gson.fromJson(preferences.currentServer, Server::class.java)
    }

    /**
     * Uses the saved server without any network call when one is stored. Otherwise it loads the
     * list, labels countries, and lets ServerResult.fromServers pick the result from it. A list
     * response that is not Success becomes a plain Failure.
     */
    override suspend fun fetchCurrentServer(): ServerResult {
        try {
            if (preferences.currentServer != null) {
                val server = gson.fromJson(preferences.currentServer, Server::class.java)
                return ServerResult.Success(server)
            }
            val deferred = api.serversAsync()
            val result = ServersResult.parseResponse(deferred.await())

            if (result is ServersResult.Success) {
                // Names are looked up by the enum ordinal, so the order of R.array.countries must
                // match the order of the country enum. An ordinal past the end of the array
                // throws, and the catch turns that into fromException.
                val countries = resources.getStringArray(R.array.countries)
                result.servers.forEach {
                    it.countryName = countries[it.country.ordinal]
                }
                return ServerResult.fromServers(result.servers)
            }

            return ServerResult.Failure()
        } catch (e: Exception) {
            return ServerResult.fromException(e)
        }
    }

    override suspend fun fetchServers(): ServersResult {
        try {
            val deferred = api.serversAsync()
            val result = ServersResult.parseResponse(deferred.await())
            val countries = resources.getStringArray(R.array.countries)

            if (result is ServersResult.Success) {
                result.servers.forEach {
                    it.countryName = countries[it.country.ordinal]
                }

                // Marks the list entry whose ip equals the saved server's ip as selected, and
                // marks nothing if no entry matches. The saved server is deserialized again for
                // each entry checked.
                if (preferences.currentServer != null) {
                    val currentServer = result.servers.find {
                        it.ip == fetchCurrentSavedServer().ip
                    }
                    currentServer?.isSelected = true
                }
            }
            return result
        } catch (e: Exception) {
            return ServersResult.fromException(e)
        }
    }

    override suspend fun fetchOvpnServer(ip: String): OvpnResult {
        try {
            // The second argument is always the literal "premium".
            val deferred = api.ovpnServerAsync(ip, "premium")
            return OvpnResult.parseResponse(deferred.await())
        } catch (e: Exception) {
            return OvpnResult.fromException(e)
        }
    }

    override suspend fun fetchTarif(): TarifResult {
        try {
            // Sends the uid stored by a successful auth. If auth has not run, whatever Preferences
            // holds for userUid is sent instead.
            val deferred = api.tarifAsync(preferences.userUid)
            return TarifResult.parseResponse(deferred.await())
        } catch (e: Exception) {
            return TarifResult.fromException(e)
        }
    }

    override suspend fun updateFirebaseToken(pushToken: String): UpdateFirebaseTokenResult {
        try {
            val deferred =
                api.updateFirebaseTokenAsync(preferences.userUid, pushToken)
            return UpdateFirebaseTokenResult.parseResponse(deferred.await())
        } catch (e: Exception) {
            return UpdateFirebaseTokenResult.fromException(e)
        }
    }

    override suspend fun createPaymentAsync(googlePlayTariff: GooglePlayTariff): CreatePaymentResult {
        try {
            // Pairs the stored uid with the tariff's id. The server's answer is parsed into a
            // CreatePaymentResult.
            val deferred =
                api.createPaymentAsync(preferences.userUid, googlePlayTariff.id)
            return CreatePaymentResult.parseResponse(deferred.await())
        } catch (e: Exception) {
            return CreatePaymentResult.fromException(e)
        }
    }

    override suspend fun unsubscribePaymentAsync(): UnsubscribePaymentResult {
        try {
            val deferred =
                api.unsubscribePaymentAsync(preferences.userUid)
            return UnsubscribePaymentResult.parseResponse(deferred.await())
        } catch (e: Exception) {
            return UnsubscribePaymentResult.fromException(e)
        }
    }
}
