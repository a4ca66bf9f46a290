/*
 * Declares the screen commands a BaseView accepts; each has an empty default body, so views
 * override only the ones they need.
 */
package vpn.space.base

import moxy.MvpView
import vpn.space.utils.Screen

interface BaseView : MvpView {
    fun setupUI() {}

    fun onRetry() {}

    fun showLoading() {}

    fun hideLoading() {}

    fun showContent() {}

    fun showError(error: String?) {}

    fun addScreen(screen: Screen, data: Any? = null) {}

    fun showScreen(screen: Screen) {}

    fun showMessage(message: Int) {}

    fun showMessage(message: String?) {}

    fun closeScreen() {}

    fun closeScreenWithResult(resultCode: Int) {}


}
