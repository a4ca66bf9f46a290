/*
 * Holds login credentials together with the numeric uid and an exist value kept as an Int.
 */
package vpn.space.data.models

data class User(
    val login: String,
    val password: String,
    val uid: Int,
    val exist: Int,
)
