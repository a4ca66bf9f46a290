// Stand-in for the Play Billing library (not served here): a purchase record. Nothing in the
// stand-in creates one; test code may build one and hand it to BillingClient.listener.
package com.android.billingclient.api

class Purchase(val purchaseToken: String, val purchaseState: Int, val isAcknowledged: Boolean) {
    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }
}
