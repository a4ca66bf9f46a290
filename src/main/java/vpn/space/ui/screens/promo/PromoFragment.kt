/*
 * Shows a promo screen whose state comes from the presenter: tariff options, a countdown and
 * buy-button visibility. User taps are passed back to the presenter. PromoPresenter is taken from
 * Koin's root scope and kept by Moxy. A buy tap may make the presenter call startSignIn. The
 * sign-in result comes back through onActivityResult. It may also pass a BillingClient and params
 * to showSubscriptionDialog. Tariff views are tagged with their GooglePlayTariff, so the
 * half-yearly one can be found again.
 */
package vpn.space.ui.screens.promo

import android.content.Intent
import androidx.core.view.children
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import kotlinx.android.synthetic.main.fragment_promo.*
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin
import vpn.space.R
import vpn.space.base.BaseFragment
import vpn.space.ui.models.GooglePlayTariff
import vpn.space.ui.models.TariffDetails
import vpn.space.ui.view.TariffDetailsView
import vpn.space.utils.Constants
import vpn.space.utils.extensions.onClick
import vpn.space.utils.extensions.show
import vpn.space.utils.extensions.showed
import vpn.space.utils.extensions.showLoginDialog
import vpn.space.utils.extensions.showPromoSureDialog

class PromoFragment : BaseFragment(R.layout.fragment_promo), PromoContract.View {

    private val presenter by moxyPresenter { getKoin().scopeRegistry.rootScope.get<PromoPresenter>() }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The presenter tells sign-in results apart by request code (AUTH_WITH_BUY_RC buys
        // afterwards, AUTH_WITHOUT_BUY_RC does not).
        presenter.handleIntent(requestCode, resultCode, data)
    }

    override fun setupUI() {
        btnClose.onClick { presenter.onCloseClick() }
        btnBuy.onClick { presenter.onBuyClick() }
        // The close button appears only after a 2000 ms delay. The safe call skips showing it if
        // the view is no longer available when the delayed action runs.
        btnClose.postDelayed({
            btnClose?.show()
        }, 2000)
    }

    override fun showSubscriptionDialog(billingClient: BillingClient, flowParams: BillingFlowParams) {
        billingClient.launchBillingFlow(requireActivity(), flowParams)
    }

    override fun showTimer(time: String) {
        tvTimer.text = getString(R.string.promo_label_timer, time)
    }

    override fun showTariffs(tariffDetailsList: List<TariffDetails>) {
        // Sorting by enum ordinal makes the on-screen order follow the declaration order of
        // GooglePlayTariff, whatever order the list arrives in.
        tariffDetailsList.sortedBy { it.googlePlayTariff.ordinal }.forEach { tariffDetails ->
            val tariffView = TariffDetailsView(tariffDetails, requireContext())
            tariffView.tag = tariffDetails.googlePlayTariff
            tariffView.onClick {
                // Each tap clears every row before marking the tapped one, so only one row is
                // selected. The cast requires tariffsGroup to hold only TariffDetailsView
                // children.
                tariffsGroup.children.forEach { view ->
                    (view as TariffDetailsView).setAsUnselect()
                }
                tariffView.setAsSelect()
                presenter.onSelectTariff(tariffDetails)
            }
            tariffsGroup.addView(tariffView)
        }

        // If there is no HALF_YEARLY row, nothing is highlighted or preselected. Otherwise
        // callOnClick runs the same handler, so the presenter receives it as the initial choice.
        val bestChoice = tariffsGroup.children.find { it.tag == GooglePlayTariff.HALF_YEARLY }
        (bestChoice as? TariffDetailsView)?.setAsBestChoice()
        (bestChoice as? TariffDetailsView)?.callOnClick()
    }

    override fun showBuyButton(isVisible: Boolean) {
        btnBuy.showed(isVisible)
    }

    override fun startSignIn(withBuy: Boolean) {
        val gso = GoogleSignInOptions.Builder()
            .requestIdToken(getString(R.string.oauth_client_id)).requestEmail().requestProfile().build()
        val signInIntent = GoogleSignIn.getClient(requireContext(), gso).signInIntent
        // Request code tells the presenter whether a purchase should follow the sign-in
        startActivityForResult(signInIntent, if (withBuy) Constants.AUTH_WITH_BUY_RC else Constants.AUTH_WITHOUT_BUY_RC)
    }

    override fun showLoginAlert() {
        // If the fragment is detached, context is null and no dialog is shown.
        context?.also {
            it.showLoginDialog { presenter.onBuyClick() }
        }
    }

    override fun showPromoSureDialog() {
        context?.also {
            // The first callback continues to purchase, and the second reports that the user
            // declined.
            it.showPromoSureDialog({
                presenter.onBuyClick()
            }, {
                presenter.onNoBuyClick()
            })
        }
    }
}
