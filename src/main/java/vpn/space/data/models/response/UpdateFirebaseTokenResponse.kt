package vpn.space.data.models.response

/**
 * Body of the push token upload; status "error" marks a failed request and then carries the message.
 */
class UpdateFirebaseTokenResponse(
    val status: String?,
    val message: String?,
)
