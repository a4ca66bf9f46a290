/*
 * Shared integer constants: request codes, product list indices, a one-month discount, and free
 * and premium speed bounds with step limits.
 */
package vpn.space.utils

object Constants {
    const val AUTH_WITH_BUY_RC = 10001
    const val AUTH_WITHOUT_BUY_RC = 10002
    const val GET_PREMIUM_RC = 2002
    const val PAYMENT_RC = 2003

    const val PRODUCT_MAIN_INDEX = 0
    const val PRODUCT_PROMO_INDEX = 1

    const val DISCOUNT_1_MONTH = 60

    const val MIN_SPEED_FREE = 4
    const val MAX_SPEED_FREE = 19
    const val MIN_SPEED_PREMIUM = 61
    const val MAX_SPEED_PREMIUM = 100

    const val MIN_STEP_SPEED = 2
    const val MAX_STEP_SPEED = 4
}
