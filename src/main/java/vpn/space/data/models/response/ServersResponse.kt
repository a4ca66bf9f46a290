/*
 * Wraps the list of Server entries returned under data.
 */
package vpn.space.data.models.response

import vpn.space.data.models.Server

class ServersResponse(
    val data: List<Server>,
)
