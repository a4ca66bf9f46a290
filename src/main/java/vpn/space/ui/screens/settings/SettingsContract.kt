/*
 * Defines the settings screen's MVP contract: the presenter receives user actions such as language
 * choice, subscription cancellation, rating, sharing and exit, and drives the view through the
 * View callbacks, which also include BaseView's.
 */
package vpn.space.ui.screens.settings

import vpn.space.base.BaseView
import vpn.space.data.models.Language

interface SettingsContract {

    interface View : BaseView {
        fun showPreferenceLanguage(language: Language)
        fun showLanguages()
        fun showCancelSubscription(isVisible: Boolean)
        fun restartApp()
        fun changeLocale(language: Language)
        fun showCancelSubscriptionSureDialog()
    }

    interface Presenter {
        fun onLanguageSelect(language: Language)
        fun onLanguageClick()
        fun onSubscriptionsClick()
        fun onCancelSubscriptionSureClick()
        fun onCancelSubscriptionClick()
        fun onRateClick()
        fun onTellFriendsClick()
        fun onExitClick()
    }

}
