/*
 * Plan of months, trial and price, made Serializable for Java object serialization.
 */
package vpn.space.data.models

import java.io.Serializable

data class PaymentPlan(
    val id: Int,
    val months: Int,
    val trial: Int,
    val price: Float
): Serializable
