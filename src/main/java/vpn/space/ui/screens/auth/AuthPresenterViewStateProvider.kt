package vpn.space.ui.screens.auth

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by its class name
class `AuthPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Returns a new view state on every call.
     */
    override fun getViewState(): MvpViewState<out MvpView> = `AuthContract$View$$State`()
}
