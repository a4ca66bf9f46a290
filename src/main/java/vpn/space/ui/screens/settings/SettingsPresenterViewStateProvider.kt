package vpn.space.ui.screens.settings

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider"
class `SettingsPresenter$$ViewStateProvider`() : ViewStateProvider() {
    /**
     * Builds a new generated state for SettingsContract.View on each call.
     */
    override fun getViewState(): MvpViewState<out MvpView> = `SettingsContract$View$$State`()
}
