/*
 * Turns a Retrofit OvpnResponse, or an exception, into a Success holding the body's data string or
 * a Failure.
 */
package vpn.space.data.models.result

import retrofit2.Response
import vpn.space.data.models.Error
import vpn.space.data.models.response.OvpnResponse

sealed class OvpnResult {

    companion object {
        fun parseResponse(response: Response<OvpnResponse>?): OvpnResult {
            // A null response also lands here, so !! throws if the response, its body or its data
            // is null.
            return if (response?.errorBody() == null) {
                val ovpnBase64 = response?.body()?.data!!
                Success(ovpnBase64 = ovpnBase64)
            } else {
                // HTTP failures get the default Error, with nothing read from the error body.
                Failure()
            }
        }

        fun fromException(e: Exception): Failure {
            return Failure(error = Error(0, e.message))
        }
    }

    data class Success(val ovpnBase64: String) : OvpnResult()

    data class Failure(val error: Error = Error()) : OvpnResult()
}
