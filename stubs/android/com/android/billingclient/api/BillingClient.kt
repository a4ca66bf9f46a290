// Stand-in for the Play Billing library (not served here): a plain billing service that answers
// unpaid. It connects, lists the products of the catalogue file billing-catalogue.json, reports no
// purchases, and a billing flow ends USER_CANCELED without a purchase. Only test code can make a
// purchase happen, by calling `listener.onPurchasesUpdated` with a Purchase it builds itself.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson

class BillingClient private constructor(val listener: PurchasesUpdatedListener) {
    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }

        fun enablePendingPurchases(): Builder = this

        fun build(): BillingClient =
            BillingClient(requireNotNull(listener) { "setListener was not called" })
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object ProductType {
        const val SUBS = "subs"
    }

    object SkuType {
        const val SUBS = "subs"
    }

    /** Reports setup finished with OK, posted on the main looper. */
    fun startConnection(listener: BillingClientStateListener) {
        onMain { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    /** No purchases are ever held: an empty list with OK. */
    fun queryPurchases(skuType: String): PurchasesResult =
        PurchasesResult(BillingResult(BillingResponseCode.OK), mutableListOf())

    /** The catalogue entries asked for, in the order asked, answered on the main looper. */
    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val found = Catalogue.find(params)
        onMain { listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), found) }
    }

    /** Makes no purchase: the listener hears USER_CANCELED with no purchases. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        onMain { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null) }
        return BillingResult(BillingResponseCode.OK)
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder()

        private fun onMain(action: () -> Unit) {
            Handler(Looper.getMainLooper()).post(action)
        }
    }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>)
}

class BillingResult(val responseCode: Int)

class PurchasesResult(val billingResult: BillingResult, val purchasesList: MutableList<Purchase>?)

class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)

/** Suspending form of the product query: the catalogue entries asked for, in the order asked. */
suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams): ProductDetailsResult =
    ProductDetailsResult(BillingResult(BillingClient.BillingResponseCode.OK), Catalogue.find(params))

/** Acknowledging always succeeds. */
suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult =
    BillingResult(BillingClient.BillingResponseCode.OK)

/** The product catalogue, read once from the class path resource /billing-catalogue.json. */
internal object Catalogue {
    private class File(val products: List<ProductDetails>?)

    private val products: List<ProductDetails> by lazy {
        val stream = Catalogue::class.java.getResourceAsStream("/billing-catalogue.json")
            ?: return@lazy emptyList()
        stream.reader(Charsets.UTF_8).use { Gson().fromJson(it, File::class.java).products.orEmpty() }
    }

    fun find(params: QueryProductDetailsParams): List<ProductDetails> =
        params.productList.mapNotNull { asked -> products.firstOrNull { it.productId == asked.productId } }
}
