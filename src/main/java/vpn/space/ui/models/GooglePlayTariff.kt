/*
 * Three plan lengths, each tied to a fixed id string.
 */
package vpn.space.ui.models

enum class GooglePlayTariff(val id: String) {
    MONTHLY("monthlyplan"),
    HALF_YEARLY("halfyearlyplan"),
    YEARLY("yearlyplan")
}
