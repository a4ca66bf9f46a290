package vpn.space.ui.screens.servers

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Gives Moxy the view state object that records commands sent to the servers view.
 */
class `ServersPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `ServersContract$View$$State`()
    }
}
