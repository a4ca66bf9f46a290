/*
 * Tells Moxy which view state to build for BasePresenter, returning a new BaseView$$State on every
 * call.
 */
package vpn.space.base

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `BasePresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `BaseView$$State`()
    }
}
