/*
 * Mutable error record; a bare Error() carries code 0 and a fallback message.
 */
package vpn.space.data.models

data class Error(
    var code: Int = 0,
    var message: String? = "Ooops! Unknown error..."
)
