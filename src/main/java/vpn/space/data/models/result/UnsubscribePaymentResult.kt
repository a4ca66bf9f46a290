package vpn.space.data.models.result

import retrofit2.Response
import vpn.space.data.models.Error
import vpn.space.data.models.response.UnsubscribePaymentResponse

sealed class UnsubscribePaymentResult {

    object Success : UnsubscribePaymentResult()

    data class Failure(val error: Error = Error()) : UnsubscribePaymentResult()

    companion object {
        fun parseResponse(response: Response<UnsubscribePaymentResponse>?): UnsubscribePaymentResult {
            // An HTTP error has no body to read and fails with the default Error.
            if (response?.errorBody() != null) return Failure()
            // Any other status than "error" counts as success, even when the response or its body
            // is null.
            return if (response?.body()?.status != "error") {
                UnsubscribePaymentResult.Success
            } else {
                // An error reply must carry a message, or this throws NullPointerException.
                Failure(Error(message = response?.body()?.message!!))
            }
        }

        fun fromException(e: Exception): Failure {
            return Failure(Error(0, e.message))
        }

    }
}
