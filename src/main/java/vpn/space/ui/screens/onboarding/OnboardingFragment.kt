/*
 * Shows one of four onboarding pages, choosing its texts and images from the page passed in its
 * arguments. The action button moves forward by swapping in a new instance of this fragment that
 * holds the next page. The last page and the skip button both go to the promotion screen.
 */
package vpn.space.ui.screens.onboarding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import vpn.space.R
import vpn.space.base.BaseFragment
import vpn.space.utils.Screen
import vpn.space.utils.extensions.onClick
import vpn.space.utils.extensions.visibled

class OnboardingFragment : BaseFragment(R.layout.fragment_onboarding) {

    /**
     * Read once, on first access. A missing bundle, a missing key or a value of another type all
     * fall back to SCREEN_1, so a bare OnboardingFragment() opens the first page.
     */
    private val currentScreen by lazy { arguments?.getSerializable("screen") as? OnboardingScreen ?: OnboardingScreen.SCREEN_1 }

    override fun setupUI() {
        requireView().findViewById<View>(R.id.btnSkipAll).onClick {
            showScreen(Screen.PROMOTION)
        }
        // Each press builds the following page instead of updating this one, so the current page
        // lives only in the new fragment's arguments. From SCREEN_4 the flow leaves onboarding.
        requireView().findViewById<View>(R.id.btnAction).onClick {
            when (currentScreen) {
                OnboardingScreen.SCREEN_1 -> show(OnboardingScreen.SCREEN_2)
                OnboardingScreen.SCREEN_2 -> show(OnboardingScreen.SCREEN_3)
                OnboardingScreen.SCREEN_3 -> show(OnboardingScreen.SCREEN_4)
                OnboardingScreen.SCREEN_4 -> showScreen(Screen.PROMOTION)
            }
        }

        when (currentScreen) {
            // Only the first page sets the background and hides the icon. Later pages set just the
            // icon image, so their background and icon visibility come from the freshly inflated
            // layout.
            OnboardingScreen.SCREEN_1 -> {
                requireView().findViewById<ImageView>(R.id.bg).setImageResource(R.drawable.bg_onboarding_1)
                requireView().findViewById<View>(R.id.ivIcon).visibled(false)
                requireView().findViewById<TextView>(R.id.tvTitle).setText(R.string.onboarding_1_label_title)
                requireView().findViewById<TextView>(R.id.tvDescription).setText(R.string.onboarding_1_label_description)
                requireView().findViewById<TextView>(R.id.btnAction).setText(R.string.onboarding_1_action_next)
            }

            OnboardingScreen.SCREEN_2 -> {
                requireView().findViewById<TextView>(R.id.tvTitle).setText(R.string.onboarding_2_label_title)
                requireView().findViewById<TextView>(R.id.tvDescription).setText(R.string.onboarding_2_label_description)
                requireView().findViewById<TextView>(R.id.btnAction).setText(R.string.onboarding_2_action_next)
                requireView().findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_onboarding_2)
            }

            OnboardingScreen.SCREEN_3 -> {
                requireView().findViewById<TextView>(R.id.tvTitle).setText(R.string.onboarding_3_label_title)
                requireView().findViewById<TextView>(R.id.tvDescription).setText(R.string.onboarding_3_label_description)
                requireView().findViewById<TextView>(R.id.btnAction).setText(R.string.onboarding_3_action_next)
                requireView().findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_onboarding_3)
            }

            OnboardingScreen.SCREEN_4 -> {
                requireView().findViewById<TextView>(R.id.tvTitle).setText(R.string.onboarding_4_label_title)
                requireView().findViewById<TextView>(R.id.tvDescription).setText(R.string.onboarding_4_label_description)
                requireView().findViewById<TextView>(R.id.btnAction).setText(R.string.onboarding_4_action_next)
                requireView().findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_onboarding_4)
            }
        }
    }

    /**
     * Does nothing when the fragment has no activity. The tag uses currentScreen, not nextScreen:
     * going from SCREEN_2 to SCREEN_3 tags the new fragment with Screen.ONBOARDING plus _SCREEN_2.
     * No back stack entry is added.
     */
    private fun show(nextScreen: OnboardingScreen) {
        OnboardingFragment().apply {
            arguments = bundleOf("screen" to nextScreen)
        }.let { newFragment ->
            activity?.supportFragmentManager
                ?.beginTransaction()?.replace(R.id.container, newFragment, "${Screen.ONBOARDING}_$currentScreen")?.commit()
        }
    }
}
