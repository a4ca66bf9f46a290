/*
 * Shows a congratulations layout whose action button opens the main screen when the "isPromo"
 * argument is true; with no arguments or no such flag it closes this screen.
 */
package vpn.space.ui.screens.congratulations

import android.view.View
import vpn.space.R
import vpn.space.base.BaseFragment
import vpn.space.utils.Screen
import vpn.space.utils.extensions.onClick

class CongratulationsFragment : BaseFragment(R.layout.fragment_congratulations) {

    override fun setupUI() {
        view?.findViewById<View>(R.id.btnAction)!!.onClick {
            if (arguments?.getBoolean("isPromo") == true) {
                showScreen(Screen.MAIN)
            } else {
                closeScreen()
            }
        }
    }
}
