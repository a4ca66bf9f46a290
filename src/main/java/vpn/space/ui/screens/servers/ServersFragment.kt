/*
 * Shows the server picker as two lists, free and premium, driven by a ServersPresenter taken from
 * Koin through Moxy. Each resume asks the presenter to reload. Taps on servers, the back arrow and
 * the premium button all go to the presenter, which calls back showServers and showTariff.
 */
package vpn.space.ui.screens.servers

import kotlinx.android.synthetic.main.fragment_servers.*
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin
import vpn.space.R
import vpn.space.base.BaseFragment
import vpn.space.data.models.Server
import vpn.space.data.models.Tarif
import vpn.space.utils.extensions.onClick
import vpn.space.utils.extensions.setDrawableStart
import vpn.space.utils.extensions.show
import vpn.space.utils.extensions.showed

class ServersFragment : BaseFragment(R.layout.fragment_servers), ServersContract.View {

    private val presenter by moxyPresenter { getKoin().get<ServersPresenter>() }

    /**
     * Both adapters send taps to the same presenter method, so the presenter, not the list,
     * decides whether a premium server may be chosen.
     */
    private val adapterFreeServers by lazy { ServersAdapter(resources, presenter::onServerSelected) }
    private val adapterPremiumServers by lazy { ServersAdapter(resources, presenter::onServerSelected) }

    override fun onResume() {
        super.onResume()

        presenter.onResume()
    }

    override fun setupUI() {
        toolbar.setNavigationOnClickListener { presenter.onBackClick() }

        rvFreeServers.adapter = adapterFreeServers
        rvPremiumServers.adapter = adapterPremiumServers
        btnGetPremium.onClick { presenter.onGetPremiumClick() }
    }

    override fun showServers(freeServers: List<Server>, premiumServers: List<Server>) {
        contentView.show()
        // toMutableList copies each list, so the adapters do not hold the presenter's list
        // objects.
        adapterFreeServers.setNewInstance(freeServers.toMutableList())
        adapterPremiumServers.setNewInstance(premiumServers.toMutableList())
    }

    override fun showTariff(tarif: Tarif) {
        // On a free tariff the premium header gets a lock icon and the get-premium button is
        // shown; otherwise both are removed.
        headerPremium.setDrawableStart(if (tarif.isFree) resources.getDrawable(R.drawable.ic_lock) else null)
        btnGetPremium.showed(tarif.isFree)
    }
}
