package vpn.space.data.models.response

/**
 * Body of the uid check; status "error" marks a failed request and then carries the message.
 */
class CheckUidResponse(
    val status: String?,
    val message: String?,
)
