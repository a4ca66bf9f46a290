/*
 * Holds the outcome of picking a single server, either Success with that server or Failure with an
 * Error.
 */
package vpn.space.data.models.result

import vpn.space.data.models.Error
import vpn.space.data.models.Server

sealed class ServerResult {
    data class Success(val server: Server) : ServerResult()

    data class Failure(val error: Error = Error()) : ServerResult()

    companion object {
        /**
         * Only free servers are compared and the lowest load wins, so loads 40 and 15 pick the 15
         * one; with no free server it gives a default Failure.
         */
        fun fromServers(servers: List<Server>): ServerResult {
            return servers
                .filter(Server::isFree)
                .minByOrNull(Server::load)
                ?.let(::Success)
                ?: Failure()
        }

        fun fromException(e: Exception): Failure {
            return Failure(Error(0, e.message))
        }
    }
}
