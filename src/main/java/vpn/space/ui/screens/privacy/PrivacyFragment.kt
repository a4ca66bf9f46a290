/*
 * Shows the privacy-policy screen: the action button moves on to onboarding, and tapping the
 * description opens the privacy page for the device's default locale.
 */
package vpn.space.ui.screens.privacy

import android.view.View
import java.util.Locale
import vpn.space.R
import vpn.space.base.BaseFragment
import vpn.space.utils.Screen
import vpn.space.utils.extensions.onClick
import vpn.space.utils.extensions.openPrivacyScreen

/**
 * Фрагмент экрана политики конфиденциальности
 */
class PrivacyFragment : BaseFragment(R.layout.fragment_privacy) {

    override fun setupUI() {
        // view!! throws if setupUI runs while the fragment has no view.
        with(view!!) {
            findViewById<View>(R.id.btnAction).onClick {
                showScreen(Screen.ONBOARDING)
            }
            findViewById<View>(R.id.tvDescription).onClick {
                openPrivacyScreen(Locale.getDefault())
            }
        }
    }
}
