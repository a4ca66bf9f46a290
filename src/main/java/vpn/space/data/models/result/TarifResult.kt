/*
 * Turns a tarif request's response or exception into Success with the Tarif or Failure with an
 * Error.
 */
package vpn.space.data.models.result

import retrofit2.Response
import vpn.space.data.models.Error
import vpn.space.data.models.Tarif
import vpn.space.data.models.response.TarifResponse

sealed class TarifResult {

    data class Success(val tarif: Tarif) : TarifResult()

    data class Failure(val error: Error = Error()) : TarifResult()

    companion object {
        fun parseResponse(response: Response<TarifResponse>?): TarifResult {
            // The body's status alone decides: exactly "error" fails with its message, and
            // anything else returns Success with its data.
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
