/*
 * Lists the app's screens, from onboarding and promotion to payment.
 */
package vpn.space.utils

enum class Screen {
    HELLO, PRIVACY, ONBOARDING, PROMOTION, CONGRATULATIONS_FROM_PROMO, CONGRATULATIONS,
    MAIN,
    SERVERS,
    GET_PREMIUM,
    SETTINGS, RATE, TELL_FRIEND,
    PAYMENT
}
