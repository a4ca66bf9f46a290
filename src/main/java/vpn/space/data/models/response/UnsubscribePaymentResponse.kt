package vpn.space.data.models.response

/**
 * Body of the unsubscribe call; status "error" marks a failed request and then carries the message.
 */
class UnsubscribePaymentResponse(
    val status: String?,
    val message: String?,
)
