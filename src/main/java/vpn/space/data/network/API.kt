/*
 * Declares the Retrofit calls to the backend. Each is an HTTP GET to the same /api/android path,
 * where the "method" query value picks the operation. Every call returns a Deferred to be awaited
 * from a coroutine, which yields the raw Response so callers can check error bodies themselves.
 * Default values for key, locale and device are worked out again on each call, so a locale change
 * shows up in the next request.
 */
package vpn.space.data.network

import android.os.Build
import com.adjust.sdk.Adjust
import java.util.Locale
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import vpn.space.data.models.response.AuthResponse
import vpn.space.data.models.response.CheckUidResponse
import vpn.space.data.models.response.CreatePaymentResponse
import vpn.space.data.models.response.OvpnResponse
import vpn.space.data.models.response.ServersResponse
import vpn.space.data.models.response.StatResponse
import vpn.space.data.models.response.TarifResponse
import vpn.space.data.models.response.UnsubscribePaymentResponse
import vpn.space.data.models.response.UpdateFirebaseTokenResponse

interface API {

    /**
     * Sends a token with the "auth" method. When Adjust.getAdid returns null, Retrofit leaves the
     * adjustId parameter out of the query.
     */
    @GET("/api/android")
    fun authAsync(
        @Query("token") token: String,
        @Query("method") method: String = "auth",
        @Query("key") key: String = "YOUR_API_KEY",
        @Query("adjustId") adjustId: String? = Adjust.getAdid(),
        @Query("locale") locale: String = Locale.getDefault().toString(),
    ): Deferred<Response<AuthResponse>>

    /**
     * Looks a user up by the numeric id sent under the uppercase UID name, which the stat, tarif,
     * payment, unsubscribe and token calls also use.
     */
    @GET("/api/android")
    fun checkUidAsync(
        @Query("UID") uid: Int,
        @Query("method") method: String = "getUserUid",
        @Query("key") key: String = "YOUR_API_KEY",
        @Query("locale") locale: String = Locale.getDefault().toString(),
    ): Deferred<Response<CheckUidResponse>>

    /**
     * The plan id is sent as google_play_id and Build.MODEL as device. Here key comes before
     * method, so positional overrides must follow this order rather than the one in authAsync.
     */
    @GET("/api/android")
    fun createPaymentAsync(
        @Query("UID") uid: Int,
        @Query("google_play_id") paymentPlanId: String,
        @Query("key") key: String = "YOUR_API_KEY",
        @Query("method") method: String = "createPayment",
        @Query("device") device: String = Build.MODEL,
        @Query("locale") locale: String = Locale.getDefault().toString(),
    ): Deferred<Response<CreatePaymentResponse>>

    /**
     * Asks for a server's connection data by ip and tarif only, with no user id.
     */
    @GET("/api/android")
    fun ovpnServerAsync(
        @Query("ip") ip: String,
        @Query("tarif") tarif: String,
        @Query("method") method: String = "server",
        @Query("key") key: String = "YOUR_API_KEY",
        @Query("locale") locale: String = Locale.getDefault().toString(),
    ): Deferred<Response<OvpnResponse>>

    /**
     * Takes no caller arguments, so the server list can vary only with key and locale.
     */
    @GET("/api/android")
    fun serversAsync(
        @Query("method") method: String = "servers",
        @Query("key") key: String = "YOUR_API_KEY",
        @Query("locale") locale: String = Locale.getDefault().toString(),
    ): Deferred<Response<ServersResponse>>

    @GET("/api/android")
    fun statAsync(
        @Query("UID") uid: Int,
        @Query("method") method: String = "stat",
        @Query("key") key: String = "YOUR_API_KEY",
        @Query("locale") locale: String = Locale.getDefault().toString(),
    ): Deferred<Response<StatResponse>>

    @GET("/api/android")
    fun tarifAsync(
        @Query("UID") uid: Int,
        @Query("method") method: String = "tarif",
        @Query("key") key: String = "YOUR_API_KEY",
        @Query("locale") locale: String = Locale.getDefault().toString(),
    ): Deferred<Response<TarifResponse>>

    @GET("/api/android")
    fun unsubscribePaymentAsync(
        @Query("UID") uid: Int,
        @Query("key") key: String = "YOUR_API_KEY",
        @Query("method") method: String = "unsubscribe",
        @Query("device") device: String = Build.MODEL,
        @Query("locale") locale: String = Locale.getDefault().toString(),
    ): Deferred<Response<UnsubscribePaymentResponse>>

    /**
     * Its Response is the type that UpdateFirebaseTokenResult.parseResponse accepts, which checks
     * the error body before the status field.
     */
    @GET("/api/android")
    fun updateFirebaseTokenAsync(
        @Query("UID") uid: Int,
        @Query("token") token: String,
        @Query("method") method: String = "firebaseTokenUpdate",
        @Query("key") key: String = "YOUR_API_KEY",
        @Query("device") device: String = Build.MODEL,
        @Query("locale") locale: String = Locale.getDefault().toString(),
    ): Deferred<Response<UpdateFirebaseTokenResponse>>

}
