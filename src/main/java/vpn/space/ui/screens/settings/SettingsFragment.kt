/*
 * A settings screen that forwards button clicks to a presenter and renders what the presenter
 * sends back through the view contract. To switch language, changeLocale stores the new locale
 * through Lingver and restartApp recreates the activity so its views are rebuilt.
 */
package vpn.space.ui.screens.settings

import com.yariksoffice.lingver.Lingver

import java.util.Locale

import kotlinx.android.synthetic.main.fragment_settings.*

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.getKoin

import vpn.space.R
import vpn.space.base.BaseFragment
import vpn.space.data.models.Language
import vpn.space.utils.extensions.onClick
import vpn.space.utils.extensions.showCancelSubscriptionSureDialog
import vpn.space.utils.extensions.showLanguagesDialog
import vpn.space.utils.extensions.showed
import vpn.space.utils.extensions.timer

class SettingsFragment : BaseFragment(R.layout.fragment_settings), SettingsContract.View {

    /**
     * The presenter comes from Koin, and moxyPresenter binds it to Moxy's lifecycle rather than to
     * this fragment instance.
     */
    private val presenter: SettingsPresenter by moxyPresenter { getKoin().get() }

    override fun setupUI() {
        toolbar.setNavigationOnClickListener { presenter.onBackClick() }
        btnLanguage.onClick { presenter.onLanguageClick() }
        btnSubscriptions.onClick { presenter.onSubscriptionsClick() }
        btnRate.onClick { presenter.onRateClick() }
        btnTell.onClick { presenter.onTellFriendsClick() }
        btnCancelSubscription.onClick { presenter.onCancelSubscriptionClick() }
    }

    override fun onRetry() = presenter.fetchData()

    override fun showPreferenceLanguage(language: Language) {
        tvLanguage.text = language.languageName
    }

    override fun showLanguages() {
        // When the fragment is detached, context is null and the dialog is silently skipped.
        context?.showLanguagesDialog { language ->
            presenter.onLanguageSelect(language)
        }
    }

    override fun showCancelSubscriptionSureDialog() {
        context?.showCancelSubscriptionSureDialog {
            presenter.onCancelSubscriptionSureClick()
        }
    }

    override fun showCancelSubscription(isVisible: Boolean) {
        btnCancelSubscription.showed(isVisible)
    }

    override fun restartApp() {
        // The activity is looked up only when the 500 ms timer fires, so a detached fragment skips
        // the recreate.
        timer(500){
            activity?.recreate()
        }
    }

    override fun changeLocale(language: Language) {
        // The locale is built from the lowercased name, so a name of EN gives Locale("en");
        // requireContext throws if the fragment is detached.
        Lingver.getInstance().setLocale(requireContext(), Locale(language.name.lowercase()))
    }


}
