/*
 * Connection states, whose names must match the service's status strings exactly.
 */
package vpn.space.managers

enum class VpnState {
    DISCONNECTED,
    CONNECTED,
    WAIT,
    AUTH,
    RECONNECTING,
    NONETWORK,
    NOPROCESS,
    AUTH_FAILED,
    VPN_GENERATE_CONFIG,
    GET_CONFIG,
    ASSIGN_IP,
    EXITING
}
