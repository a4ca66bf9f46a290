/*
 * Maps the outcome of a Firebase token update into Success or a Failure holding an Error. A thrown
 * exception becomes a Failure holding 0 and its message, and a response fails only when it has an
 * error body or its body's status equals "error".
 */
package vpn.space.data.models.result

import retrofit2.Response
import vpn.space.data.models.Error
import vpn.space.data.models.response.UpdateFirebaseTokenResponse

sealed class UpdateFirebaseTokenResult {
    object Success: UpdateFirebaseTokenResult()
    data class Failure(
        val error: Error = Error()
    ): UpdateFirebaseTokenResult()

    companion object {
        fun fromException(e: Exception) = Failure(Error(0, e.message))

        // An HTTP error has no body to read and fails with the default Error.
        fun parseResponse(response: Response<UpdateFirebaseTokenResponse>?): UpdateFirebaseTokenResult =
            if (response?.errorBody() != null)
                Failure()
            else if (response?.body()?.status != "error")
                Success
            else
                Failure(
                    Error(message = response?.body()?.message!!)
                )
    }
}
