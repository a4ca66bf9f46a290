/*
 * Holds a parsed authentication reply: a User plus optional status and message.
 */
package vpn.space.data.models.response

import vpn.space.data.models.User

class AuthResponse(
    val data: User,
    val status: String?,
    val message: String?,
)
