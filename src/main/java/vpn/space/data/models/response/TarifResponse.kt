/*
 * Holds a Tarif payload with a required status and an optional message.
 */
package vpn.space.data.models.response

import vpn.space.data.models.Tarif

class TarifResponse(
    val data: Tarif,
    val status: String,
    val message: String?,
)
