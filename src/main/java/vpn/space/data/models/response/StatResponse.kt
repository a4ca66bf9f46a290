/*
 * Holds a Stat payload with a required status and an optional message.
 */
package vpn.space.data.models.response

import vpn.space.data.models.Stat

class StatResponse(
    val data: Stat,
    val status: String,
    val message: String?,
)
