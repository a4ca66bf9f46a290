/*
 * Maps each tracked event to a fixed string identifier.
 */
package vpn.space.utils

enum class Event(val event: String) {
    REGISTER("e8jogk"),
    FREE_TRIAL("8nqgxz")
}
