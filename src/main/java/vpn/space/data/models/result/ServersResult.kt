/*
 * Converts a server list response, or an exception, into Success with the servers or Failure with
 * an Error.
 */
package vpn.space.data.models.result

import retrofit2.Response
import vpn.space.data.models.Error
import vpn.space.data.models.Server
import vpn.space.data.models.response.ServersResponse

sealed class ServersResult {

    data class Success(val servers: List<Server>) : ServersResult()

    data class Failure(val error: Error = Error()) : ServersResult()

    companion object {
        fun parseResponse(response: Response<ServersResponse>?): ServersResult {
            // Only a present error body means failure; otherwise the body's data is copied into a
            // new mutable list for Success.
            return if (response?.errorBody() == null) {
                response?.body()?.data!!.toMutableList().let(::Success)
            } else {
                Failure()
            }
        }

        fun fromException(e: Exception): Failure {
            return Failure(Error(0, e.message))
        }
    }
}
