/*
 * Turns a stat request's response or exception into Success with the Stat or Failure with an
 * Error.
 */
package vpn.space.data.models.result

import retrofit2.Response
import vpn.space.data.models.Error
import vpn.space.data.models.Stat
import vpn.space.data.models.response.StatResponse

sealed class StatResult {

    data class Success(val stat: Stat) : StatResult()

    data class Failure(val error: Error = Error()) : StatResult()

    companion object {
        fun parseResponse(response: Response<StatResponse>?): StatResult {
            // An HTTP error has no body to read and fails with the default Error.
            if (response?.errorBody() != null) return Failure()
            // A readable body fails only when its status is exactly "error", and then it carries
            // the body's message; any other status yields Success with the body's data.
            return if (response?.body()?.status != "error") {
                response?.body()?.data!!.let(::Success)
            } else {
                Failure(Error(message = response?.body()?.message!!))
            }
        }

        fun fromException(e: Exception): Failure {
            return Failure(Error(0, e.message))
        }
    }
}
