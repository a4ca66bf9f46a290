/*
 * Drives the settings screen: on first attach it shows a language taken from the device locale,
 * and fetchData loads the tariff to decide whether a cancel-subscription option is shown.
 * Repository calls start through runOnBg with showLoading, finish through letOnUI with
 * hideLoading, and their results go to proceedTarif or proceedError. Cancelling is split in two
 * steps: the first click only shows a confirmation dialog, and the confirming click unsubscribes,
 * broadcasts a server update and reloads the tariff.
 */
package vpn.space.ui.screens.settings

import java.util.Locale

import kotlin.properties.Delegates

import moxy.InjectViewState

import vpn.space.base.BasePresenter
import vpn.space.data.models.Error
import vpn.space.data.models.Language
import vpn.space.data.models.Tarif
import vpn.space.data.models.result.TarifResult
import vpn.space.data.models.result.UnsubscribePaymentResult
import vpn.space.data.preferences.Preferences
import vpn.space.managers.BroadcastManager
import vpn.space.repository.Repository
import vpn.space.utils.Screen
import vpn.space.utils.extensions.letOnUI
import vpn.space.utils.extensions.runOnBg

@InjectViewState
class SettingsPresenter(
    private val repository: Repository,
    private val broadcastManager: BroadcastManager
) : BasePresenter<SettingsContract.View>(), SettingsContract.Presenter {

    /**
     * Holds the last tariff loaded successfully; reading it before proceedTarif has run throws
     * IllegalStateException.
     */
    private var tarif by Delegates.notNull<Tarif>()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showPreferenceLanguage(
            try {
                // The default locale's language, e.g. "en" of "en_US", becomes "EN". valueOf throws
                // if no Language constant has that exact name, and RU is used instead.
                Language.valueOf(Locale.getDefault().language.toUpperCase(Locale.ROOT))
            } catch (e: Exception) {
                Language.RU
            }
        )
    }

    override fun fetchData() {
        super.fetchData()
        runOnBg(viewState::showLoading) {
            repository.fetchTarif().letOnUI(viewState::hideLoading) { result ->
                when (result) {
                    is TarifResult.Success -> proceedTarif(result.tarif)
                    is TarifResult.Failure -> proceedError(result.error)
                }
            }
        }
    }

    override fun onRateClick() {
        viewState.addScreen(Screen.RATE)
    }

    override fun onTellFriendsClick() {
        viewState.addScreen(Screen.TELL_FRIEND)
    }

    override fun onCancelSubscriptionClick() {
        viewState.showCancelSubscriptionSureDialog()
    }

    override fun onCancelSubscriptionSureClick() {
        runOnBg(viewState::showLoading) {
            repository.unsubscribePaymentAsync().letOnUI(viewState::hideLoading) { result ->
                when (result) {
                    is UnsubscribePaymentResult.Success -> {
                        // On success the tariff is fetched again, so the cancel option reflects
                        // the new subscription state.
                        broadcastManager.sendUpdateServer()
                        fetchData()
                    }
                    is UnsubscribePaymentResult.Failure -> proceedError(result.error)
                }
            }
        }
    }

    override fun onExitClick() {
        // Stored preferences are cleared before the restart.
        Preferences.clear()
        viewState.restartApp()
    }

    override fun onLanguageClick() {
        viewState.showLanguages()
    }

    override fun onSubscriptionsClick() {
        viewState.addScreen(Screen.GET_PREMIUM)
    }

    override fun onLanguageSelect(language: Language) {
        // The locale is changed before restartApp is called.
        viewState.changeLocale(language)
        viewState.restartApp()
    }

    private fun proceedTarif(tarif: Tarif) {
        this.tarif = tarif
        // Only a subscription value of exactly 1 shows the cancel option; 0 or any other value
        // hides it.
        viewState.showCancelSubscription(tarif.subscription == 1)
        viewState.showContent()
    }

    private fun proceedError(error: Error) {
        // Loading is hidden here too, so the error message is not shown under a spinner.
        viewState.hideLoading()
        viewState.showError(error.message)
    }
}
