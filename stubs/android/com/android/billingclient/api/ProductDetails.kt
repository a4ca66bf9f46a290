// Stand-in for the Play Billing library (not served here): product descriptions. ProductDetails
// entries are read from the catalogue file billing-catalogue.json; SkuDetails is the old API's
// type, which the app only reads a subscription period from.
package com.android.billingclient.api

class ProductDetails(
    val productId: String,
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>?
) {
    class SubscriptionOfferDetails(val offerToken: String, val pricingPhases: PricingPhases)

    class PricingPhases(val pricingPhaseList: List<PricingPhase>)

    class PricingPhase(val priceAmountMicros: Long, val priceCurrencyCode: String)
}

/** subscriptionPeriod is an ISO 8601 period such as "P1M". */
class SkuDetails(val subscriptionPeriod: String)
