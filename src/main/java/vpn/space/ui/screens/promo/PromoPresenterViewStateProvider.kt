/*
 * Gives Moxy the view state object that stores and replays PromoContract.View commands.
 */
package vpn.space.ui.screens.promo

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `PromoPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `PromoContract$View$$State`()
}
