/*
 * Shows a hello layout whose btnAction button opens the privacy screen; setupUI throws if the view
 * or button is absent.
 */
package vpn.space.ui.screens.hello

import android.view.View
import vpn.space.R
import vpn.space.base.BaseFragment
import vpn.space.utils.Screen
import vpn.space.utils.extensions.onClick

class HelloFragment : BaseFragment(R.layout.fragment_hello) {

    override fun setupUI() {
        view?.findViewById<View>(R.id.btnAction)!!.onClick {
            showScreen(Screen.PRIVACY)
        }
    }
}
