/*
 * Declares the premium-purchase screen's MVP pair: the view shows tariffs, the current tariff, the
 * buy button and the billing dialog, and the presenter receives tariff selection and pay taps.
 */
package vpn.space.ui.screens.purchases

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import vpn.space.base.BaseView
import vpn.space.data.models.Tarif
import vpn.space.ui.models.TariffDetails

interface GetPremiumContract {

    interface View : BaseView {
        fun showCurrentTariffs(tariffDetailsList: List<TariffDetails>)
        fun showCurrentTarif(tarif: Tarif)
        fun showBuyButton(isVisible: Boolean)
        /**
         * Receives a ready client and flow parameters, so building them is left to the caller.
         */
        fun showSubscriptionDialog(billingClient: BillingClient, flowParams: BillingFlowParams)
    }

    interface Presenter {
        fun onSelectTariff(tariffDetails: TariffDetails)
        fun onPayClick()
    }

}
