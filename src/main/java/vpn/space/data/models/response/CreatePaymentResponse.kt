/*
 * Holds a payment-creation reply with a status, an optional Data and a message.
 */
package vpn.space.data.models.response

import com.google.gson.annotations.SerializedName

class CreatePaymentResponse(
    val status: String?,
    val data: Data?,
    val message: String?
) {
    /**
     * SerializedName maps the snake_case JSON keys onto these camelCase fields.
     */
    data class Data(
        @SerializedName("payment_id")
        val paymentId: String?,
        @SerializedName("payment_service")
        val paymentService: String,
        @SerializedName("payment_url")
        val paymentUrl: String?
    )
}
