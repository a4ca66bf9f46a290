/*
 * Server entry with constructor data, mutable view state, and a signal icon and free flag derived
 * from them.
 */
package vpn.space.data.models

import vpn.space.R

data class Server(
    val ip: String,
    val country: Country,
    val load: Int,
    val flag: String?,
    val isPremium: Int?
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore these fields.
     */
    var isSelected: Boolean = false
    var speed: Int = 0
    var countryName: String = ""
    var isEnabled: Boolean = true

    /**
     * Load 45 falls in 41..60, giving ic_signal_3; negatives and values above 80 give ic_signal_1.
     */
    val iconLevelSignalRes: Int get() {
        return when (load) {
            in 0..20 -> R.drawable.ic_signal_5
            in 21..40 -> R.drawable.ic_signal_4
            in 41..60 -> R.drawable.ic_signal_3
            in 61..80 -> R.drawable.ic_signal_2
            else -> R.drawable.ic_signal_1
        }
    }

    /**
     * Any non-null isPremium, even 0, makes the server non-free.
     */
    val isFree: Boolean get() {
        return isPremium == null
    }
}
