/*
 * Turns a Retrofit payment-creation response, or an exception thrown while making the call, into a
 * Success carrying PaymentData or a Failure carrying an Error. parseResponse looks only at the
 * body's status field.
 */
package vpn.space.data.models.result

import retrofit2.Response
import vpn.space.data.models.Error
import vpn.space.data.models.PaymentData
import vpn.space.data.models.response.CreatePaymentResponse

sealed class CreatePaymentResult {

    companion object {
        fun parseResponse(response: Response<CreatePaymentResponse>?): CreatePaymentResult {
            val status = response?.body()?.status

            // Any status but "error", null included, takes the success path, where requireNotNull
            // throws IllegalArgumentException if the body or its data is null.
            return if (status != "error") {
                val paymentData = requireNotNull(response?.body()?.data)
                // Maps paymentId, paymentService and paymentUrl onto PaymentData's id, service and
                // url.
                val paymentDTO = PaymentData(
                    id = paymentData.paymentId,
                    service = paymentData.paymentService,
                    url = paymentData.paymentUrl,
                )
                Success(paymentData = paymentDTO)
            } else {
                // With an "error" status, a missing message throws through !!.
                val errorMessage = response?.body()?.message!!
                Failure(error = Error(message = errorMessage))
            }
        }

        /**
         * Builds the Error from 0 and the exception's message, which may be null.
         */
        fun fromException(e: Exception): Failure {
            return Failure(error = Error(0, e.message))
        }
    }

    data class Success(val paymentData: PaymentData) : CreatePaymentResult()

    data class Failure(val error: Error = Error()) : CreatePaymentResult()
}
