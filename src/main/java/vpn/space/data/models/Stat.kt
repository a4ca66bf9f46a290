/*
 * Holds sent and received amounts; currentTrafic returns their sum, e.g. 1.5 + 2.5 = 4.0.
 */
package vpn.space.data.models

data class Stat(var send: Float, var recieved: Float) {
    fun currentTrafic(): Float {
        return send + recieved
    }
}
