/*
 * Bundles one tariff's text resource ids, ready-to-show price and discount strings, and its
 * billing ProductDetails.
 */
package vpn.space.ui.models

import com.android.billingclient.api.ProductDetails

data class TariffDetails(
    val periodNameResId: Int,
    val periodDescriptionResId: Int,
    val oldPrice: String,
    val newPrice: String,
    val discount: String,
    val googlePlayTariff: GooglePlayTariff,
    val productDetails: ProductDetails
)
