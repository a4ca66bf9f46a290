/*
 * Defines the servers screen contract: the view shows free and premium server lists and a tariff,
 * and the presenter handles server selection and premium requests.
 */
package vpn.space.ui.screens.servers

import vpn.space.base.BaseView
import vpn.space.data.models.Server
import vpn.space.data.models.Tarif

interface ServersContract {
    interface View: BaseView {
        fun showServers(freeServers: List<Server>, premiumServers: List<Server>)
        fun showTariff(tarif: Tarif)
    }

    interface Presenter {
        fun onServerSelected(server: Server)
        fun onGetPremiumClick()
    }
}
