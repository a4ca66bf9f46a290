/*
 * Checks the parsing rules of the result types, the choice of current server and Tarif's date
 * handling, with no screen involved. Each case builds a Retrofit Response by hand and compares it
 * with the expected result through assertEquals, so the results must compare by value.
 */
package vpn.space.backend

import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import retrofit2.Response
import vpn.space.AppTest
import vpn.space.data.models.Country
import vpn.space.data.models.Error
import vpn.space.data.models.PaymentData
import vpn.space.data.models.Server
import vpn.space.data.models.Tarif
import vpn.space.data.models.User
import vpn.space.data.models.response.AuthResponse
import vpn.space.data.models.response.CheckUidResponse
import vpn.space.data.models.response.CreatePaymentResponse
import vpn.space.data.models.response.OvpnResponse
import vpn.space.data.models.response.ServersResponse
import vpn.space.data.models.response.TarifResponse
import vpn.space.data.models.response.UnsubscribePaymentResponse
import vpn.space.data.models.response.UpdateFirebaseTokenResponse
import vpn.space.data.models.result.AuthResult
import vpn.space.data.models.result.CheckUidResult
import vpn.space.data.models.result.CreatePaymentResult
import vpn.space.data.models.result.OvpnResult
import vpn.space.data.models.result.ServerResult
import vpn.space.data.models.result.ServersResult
import vpn.space.data.models.result.TarifResult
import vpn.space.data.models.result.UnsubscribePaymentResult
import vpn.space.data.models.result.UpdateFirebaseTokenResult
import vpn.space.utils.extensions.asCommentDate

/** The rules the backend jobs rest on: how answers become results, the current server, the tariff. */
class RulesTest : AppTest() {

    /**
     * Builds a Tarif whose only varying part is the suspension time, so isSuspended can be tested
     * on its own; the other arguments just fill the constructor.
     */
    private fun tarif(suspendedAt: String? = null) = Tarif("Free", "free", 1, "2027-01-31", suspendedAt, 0f,
        Tarif.TpParams("free", null, "0", "USD", "Free", "", 30, 2048), 0)

    /**
     * A 404 with a plain body is an unsuccessful answer, so parsing must fail on the HTTP status
     * without reading a body.
     */
    private fun <T> notFound(): Response<T> = Response.error(404, "no".toResponseBody())

    @Test
    fun answersWithStatusErrorBecomeFailuresWithTheirMessage() {
        // The expected failure is an Error with only the message set; each status "error" answer
        // below must produce this same value.
        val failure = Error(message = "refused")
        assertEquals(AuthResult.Success(User("l", "p", 3, 0)),
            AuthResult.parseResponse(Response.success(AuthResponse(User("l", "p", 3, 0), "ok", null))))
        assertEquals(AuthResult.Failure(failure),
            AuthResult.parseResponse(Response.success(AuthResponse(User("", "", 0, 0), "error", "refused"))))
        assertEquals(CheckUidResult.Success, CheckUidResult.parseResponse(Response.success(CheckUidResponse("ok", null))))
        assertEquals(CheckUidResult.Failure(failure),
            CheckUidResult.parseResponse(Response.success(CheckUidResponse("error", "refused"))))
        assertEquals(CreatePaymentResult.Success(PaymentData("7", "web", "http://pay")), CreatePaymentResult.parseResponse(
            Response.success(CreatePaymentResponse("ok", CreatePaymentResponse.Data("7", "web", "http://pay"), null))))
        assertEquals(CreatePaymentResult.Failure(failure),
            CreatePaymentResult.parseResponse(Response.success(CreatePaymentResponse("error", null, "refused"))))
        assertEquals(TarifResult.Failure(failure),
            TarifResult.parseResponse(Response.success(TarifResponse(tarif(), "error", "refused"))))
        assertEquals(UnsubscribePaymentResult.Success,
            UnsubscribePaymentResult.parseResponse(Response.success(UnsubscribePaymentResponse("ok", null))))
        assertEquals(UnsubscribePaymentResult.Failure(failure),
            UnsubscribePaymentResult.parseResponse(Response.success(UnsubscribePaymentResponse("error", "refused"))))
        assertEquals(UpdateFirebaseTokenResult.Failure(failure),
            UpdateFirebaseTokenResult.parseResponse(Response.success(UpdateFirebaseTokenResponse("error", "refused"))))
        // A thrown IOException becomes a failure with 0 as its first field and the exception's
        // message.
        assertEquals(AuthResult.Failure(Error(0, "offline")), AuthResult.fromException(java.io.IOException("offline")))
    }

    @Test
    fun answersWithoutABodyOfDataFailByTheirHttpStatus() {
        // The encoded config is passed through unchanged, not decoded.
        assertEquals(OvpnResult.Success("Y29uZmln"), OvpnResult.parseResponse(Response.success(OvpnResponse("Y29uZmln"))))
        // A Failure built with no arguments is what a 404 must yield for each of these types.
        assertEquals(OvpnResult.Failure(), OvpnResult.parseResponse(notFound()))
        assertEquals(ServersResult.Failure(), ServersResult.parseResponse(notFound()))
        assertEquals(CheckUidResult.Failure(), CheckUidResult.parseResponse(notFound()))
        assertEquals(AuthResult.Failure(), AuthResult.parseResponse(notFound()))
        assertEquals(UnsubscribePaymentResult.Failure(), UnsubscribePaymentResult.parseResponse(notFound()))
        assertEquals(UpdateFirebaseTokenResult.Failure(), UpdateFirebaseTokenResult.parseResponse(notFound()))
    }

    @Test
    fun currentServerIsTheFreeOneWithTheLowestLoad() {
        val busyFree = Server("198.51.100.1", Country.DE, 40, null, null)
        val quietFree = Server("198.51.100.2", Country.NL, 10, null, null)
        val quietPremium = Server("203.0.113.1", Country.US, 1, null, 1)
        // quietPremium has the smallest third value, 1, but its last argument is non-null, so it
        // is passed over as premium. Between the two free servers, 10 beats 40, so quietFree wins
        // whatever the list order.
        assertEquals(ServerResult.Success(quietFree), ServerResult.fromServers(listOf(busyFree, quietPremium, quietFree)))
        // With no free server there is no current server, even though a premium one exists.
        assertEquals(ServerResult.Failure(), ServerResult.fromServers(listOf(quietPremium)))
    }

    @Test
    fun tariffIsSuspendedOnlyOnceItsTimeHasPassed() {
        val format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        assertFalse(tarif().isSuspended)
        // Suspension times in yyyy-MM-dd HH:mm:ss form are compared with now: one minute ago
        // counts as suspended, tomorrow does not, and no time at all means not suspended.
        assertTrue(tarif(LocalDateTime.now().minusMinutes(1).format(format)).isSuspended)
        assertFalse(tarif(LocalDateTime.now().plusDays(1).format(format)).isSuspended)
        assertEquals("31.01.2027", tarif().formattedExpireTime())
        // The 00:05 and 15:30 cases check that both a midnight hour and an afternoon hour keep
        // their 24-hour values when reordered to day.month.year.
        assertEquals("31.01.2027 00:05:00", "2027-01-31 00:05:00".asCommentDate)
        assertEquals("31.01.2027 15:30:00", "2027-01-31 15:30:00".asCommentDate)
        assertTrue(tarif().isFree)
    }
}
