/*
 * Gives Moxy a new MainContract view-state instance, through which the presenter's viewState calls
 * reach the main view.
 */
package vpn.space.ui.screens.main

import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import moxy.MvpView

class `MainPresenter$$ViewStateProvider`: ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `MainContract$View$$State`()
}
