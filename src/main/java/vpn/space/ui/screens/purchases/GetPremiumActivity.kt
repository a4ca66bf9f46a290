/*
 * Runs the premium purchase screen: a Moxy presenter fetched from Koin drives the view, and the
 * activity forwards back, buy and tariff clicks to it. showCurrentTariffs builds one
 * TariffDetailsView per tariff, tagged with its Google Play id, and showCurrentTarif later finds
 * views by that tag to mark them current or best choice and to preselect the monthly one. So
 * showCurrentTariffs must add the views first, or showCurrentTarif finds nothing. The presenter
 * builds the billing client and params, the activity launches the Play flow, and results return to
 * the presenter through onActivityResult.
 */
package vpn.space.ui.screens.purchases

import android.content.Intent
import android.os.Bundle

import androidx.core.view.children

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams

import kotlinx.android.synthetic.main.activity_get_premium.*

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.getKoin

import vpn.space.R
import vpn.space.base.BaseActivity
import vpn.space.data.models.Tarif
import vpn.space.ui.models.GooglePlayTariff
import vpn.space.ui.models.TariffDetails
import vpn.space.ui.view.TariffDetailsView
import vpn.space.utils.extensions.hide
import vpn.space.utils.extensions.onClick
import vpn.space.utils.extensions.showed

class GetPremiumActivity :
    BaseActivity(R.layout.activity_get_premium), GetPremiumContract.View {

    /**
     * moxyPresenter creates the presenter lazily and keeps it across configuration changes, taking
     * the instance from Koin.
     */
    private val presenter: GetPremiumPresenter by moxyPresenter {
        getKoin().get()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed on without filtering, so the presenter must tell billing results
        // apart by requestCode.
        presenter.handleIntent(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupUI()
    }

    override fun setupUI() {
        toolbar.setNavigationOnClickListener { presenter.onBackClick() }
        btnBuy.onClick { presenter.onPayClick() }
    }

    override fun showSubscriptionDialog(
        billingClient: BillingClient,
        flowParams: BillingFlowParams
    ) {
        // This activity hosts the Play purchase UI.
        billingClient
            .launchBillingFlow(this, flowParams)
    }

    override fun showCurrentTarif(tarif: Tarif) {
        // A null googlePlayId means no current Play tariff, so the screen only highlights and
        // preselects; otherwise it also shows the tariff name and expiry and marks the matching
        // view as current.
        when (tarif.tpParams.googlePlayId) {
            null -> {
                tariffsGroup.children
                    .firstOrNull {
                        it.tag == GooglePlayTariff.HALF_YEARLY.id
                    }
                    ?.let { it as? TariffDetailsView }
                    ?.setAsBestChoice()
                // callOnClick runs the handler set in showCurrentTariffs: it unselects all views,
                // selects monthly and notifies the presenter. If no view has the monthly tag,
                // nothing is selected.
                tariffsGroup.children
                    .firstOrNull {
                        it.tag == GooglePlayTariff.MONTHLY.id
                    }
                    ?.callOnClick()
            }
            else -> {
                tvInfo1.text =
                    getString(
                        R.string.get_premium_label_tariff_info,
                        tarif.tpName,
                        tarif.formattedExpireTime()
                    )
                tvInfo2.hide()
                tvInfo3.hide()
                tariffsGroup
                    .children
                    .firstOrNull {
                        it.tag == tarif.tpParams.googlePlayId
                    }
                    ?.let { it as? TariffDetailsView }
                    ?.setAsCurrent()
                tariffsGroup
                    .children
                    .firstOrNull {
                        it.tag == GooglePlayTariff.HALF_YEARLY.id
                    }
                    ?.let { it as? TariffDetailsView }
                    ?.setAsBestChoice()
                tariffsGroup
                    .children
                    .firstOrNull {
                        it.tag == GooglePlayTariff.MONTHLY.id
                    }
                    ?.callOnClick()
            }
        }
    }

    override fun showCurrentTariffs(tariffDetailsList: List<TariffDetails>) {
        // Sorting by ordinal follows GooglePlayTariff's declaration order, not the input order.
        // Views are appended without clearing the group first.
        tariffDetailsList.sortedBy { it.googlePlayTariff.ordinal }.forEach { tariffDetails ->
            val view = TariffDetailsView(tariffDetails, this)
            view.tag = tariffDetails.googlePlayTariff.id
            view.onClick {
                // The cast is unchecked, so any child that is not a TariffDetailsView throws
                // ClassCastException.
                tariffsGroup.children.forEach { child -> (child as TariffDetailsView).setAsUnselect() }
                view.setAsSelect()
                presenter.onSelectTariff(tariffDetails)
            }
            tariffsGroup.addView(view)
        }
    }

    override fun showBuyButton(isVisible: Boolean) {
        btnBuy.showed(isVisible)
    }

}
