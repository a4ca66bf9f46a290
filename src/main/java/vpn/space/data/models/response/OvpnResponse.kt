package vpn.space.data.models.response

/**
 * Body of the server call: data is the server's OpenVPN config, Base64 encoded.
 */
class OvpnResponse(
    val data: String?,
)
