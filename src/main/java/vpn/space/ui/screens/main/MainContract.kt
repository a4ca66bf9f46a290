/*
 * Declares the main screen's contract: View lists the connection-state, server, tariff, traffic,
 * time and alert calls the screen must render on top of BaseView, and Presenter lists the user
 * actions and VPN permission results the screen forwards.
 */
package vpn.space.ui.screens.main

import android.content.Intent
import vpn.space.base.BaseView
import vpn.space.data.models.Server
import vpn.space.data.models.Tarif

interface MainContract {

    /**
     * Every call here is routed through the generated view state, which queues it for replay to
     * views attached later.
     */
    interface View : BaseView {

        fun showNotConnectedState()

        fun showConnectingState()

        fun showConnectedState(serverIp: String)

        fun showServerInfo(server: Server)

        fun showTariffInfo(tarif: Tarif)

        fun showStatInfo(
            tpParams: Tarif.TpParams,
            currentMonthTraficSum: Float,
            serverSpeed: Int?
        )

        fun showTime(time: String)

        fun prepareVpn()

        fun showAlertErrorConnecting()
    }

    interface Presenter {

        fun onGetPremiumClick()
        fun onTariffTypeClick()
        fun onStartClick()
        fun handleVpnIntent(vpnIntent: Intent)
        fun onStopClick()
        fun handleResult(requestCode: Int, resultCode: Int)
        fun onServersClick()
        fun onSettingsClick()
        fun onVpnGranted()
    }
}
