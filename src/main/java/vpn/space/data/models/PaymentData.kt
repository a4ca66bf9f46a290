/*
 * Describes one payment: a required service plus an optional id and url.
 */
package vpn.space.data.models

data class PaymentData(
    val id: String?,
    val service: String,
    val url: String?
)
