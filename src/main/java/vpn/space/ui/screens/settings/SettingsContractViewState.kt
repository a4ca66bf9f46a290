/*
 * Stands between a presenter and its settings views, turning each View call into a Moxy
 * ViewCommand that is queued before any view sees it. Each override builds its command and hands
 * it to viewCommands.beforeApply. Then, if at least one view is attached, it invokes the same
 * method on every attached view and finishes with afterApply. Because the queue is filled even
 * when no view is attached, calls made while the screen is detached are kept, and MvpViewState
 * replays them when a view attaches later. Every command uses AddToEndSingleStrategy, so the queue
 * holds at most the latest command of each class.
 */
package vpn.space.ui.screens.settings

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import vpn.space.data.models.Language
import vpn.space.utils.Screen

/**
 * Implements SettingsContract.View itself so a presenter can call it exactly as it would a real
 * view. views holds the attached views, and viewCommands is the shared queue that every override
 * writes to and that is replayed on each new attach.
 */
class `SettingsContract$View$$State` : MvpViewState<SettingsContract.View>(), SettingsContract.View {

    override fun showPreferenceLanguage(language: Language) {
        val command: ViewCommand<SettingsContract.View> = ShowPreferenceLanguageCommand(language)
        // Registering the command first is what lets the call outlive detachment:
        // AddToEndSingleStrategy drops any earlier ShowPreferenceLanguageCommand and appends this
        // one, so after two calls with languages A and then B only B is replayed.
        viewCommands.beforeApply(command)

        // With no attached view the method returns right after queuing, so afterApply is skipped.
        // That loses nothing here, because AddToEndSingleStrategy does no work after applying.
        if (hasNotView()) {
            return
        }

        // Every attached view receives the same argument, in the order views yields them.
        for (view in views) {
            view.showPreferenceLanguage(language)
        }

        // Runs only when at least one view actually received the call.
        viewCommands.afterApply(command)
    }

    override fun showLanguages() {
        val command: ViewCommand<SettingsContract.View> = ShowLanguagesCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showLanguages()
        }

        viewCommands.afterApply(command)
    }

    /**
     * The flag is stored in the command, so a view attaching later is told the last value given,
     * true or false, not the first.
     */
    override fun showCancelSubscription(isVisible: Boolean) {
        val command: ViewCommand<SettingsContract.View> = ShowCancelSubscriptionCommand(isVisible)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showCancelSubscription(isVisible)
        }

        viewCommands.afterApply(command)
    }

    /**
     * restartApp goes through the same queue as every other call. If no view is attached, it is
     * held and delivered once one attaches, and it stays queued for later attaches as well.
     */
    override fun restartApp() {
        val command: ViewCommand<SettingsContract.View> = RestartAppCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.restartApp()
        }

        viewCommands.afterApply(command)
    }

    /**
     * changeLocale and showPreferenceLanguage both take a Language but are separate command
     * classes, so the queue keeps the latest of each independently.
     */
    override fun changeLocale(language: Language) {
        val command: ViewCommand<SettingsContract.View> = ChangeLocaleCommand(language)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.changeLocale(language)
        }

        viewCommands.afterApply(command)
    }

    override fun showCancelSubscriptionSureDialog() {
        val command: ViewCommand<SettingsContract.View> = ShowCancelSubscriptionSureDialogCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showCancelSubscriptionSureDialog()
        }

        viewCommands.afterApply(command)
    }

    /**
     * From here on the overrides are the methods View inherits through BaseView, and they follow
     * the same queue-then-deliver pattern.
     */
    override fun setupUI() {
        val command: ViewCommand<SettingsContract.View> = SetupUICommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.setupUI()
        }

        viewCommands.afterApply(command)
    }

    override fun onRetry() {
        val command: ViewCommand<SettingsContract.View> = OnRetryCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.onRetry()
        }

        viewCommands.afterApply(command)
    }

    /**
     * showLoading and hideLoading are separate classes, so both can sit in the queue, ordered by
     * when each was last issued. For example, show, hide, show leaves the queue as hide then show,
     * so a late view ends up loading, while hide, show, hide leaves show then hide.
     */
    override fun showLoading() {
        val command: ViewCommand<SettingsContract.View> = ShowLoadingCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showLoading()
        }

        viewCommands.afterApply(command)
    }

    override fun hideLoading() {
        val command: ViewCommand<SettingsContract.View> = HideLoadingCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.hideLoading()
        }

        viewCommands.afterApply(command)
    }

    /**
     * The data argument, possibly null, is captured with the screen inside AddScreenCommand and
     * passed unchanged to every view, both now and on replay.
     */
    override fun addScreen(screen: Screen, data: Any?) {
        val command: ViewCommand<SettingsContract.View> = AddScreenCommand(screen, data)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.addScreen(screen, data)
        }

        viewCommands.afterApply(command)
    }

    override fun showScreen(screen: Screen) {
        val command: ViewCommand<SettingsContract.View> = ShowScreenCommand(screen)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showScreen(screen)
        }

        viewCommands.afterApply(command)
    }

    override fun showMessage(messageId: Int) {
        val command: ViewCommand<SettingsContract.View> = ShowMessageCommand(messageId)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showMessage(messageId)
        }

        viewCommands.afterApply(command)
    }

    /**
     * This String overload is queued as ShowMessage1Command, a different class from the Int
     * overload's command. A later text message therefore does not replace a pending Int message,
     * and both are replayed.
     */
    override fun showMessage(message: String?) {
        val command: ViewCommand<SettingsContract.View> = ShowMessage1Command(message)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showMessage(message)
        }

        viewCommands.afterApply(command)
    }

    override fun closeScreen() {
        val command: ViewCommand<SettingsContract.View> = CloseScreenCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.closeScreen()
        }

        viewCommands.afterApply(command)
    }

    override fun closeScreenWithResult(result: Int) {
        val command: ViewCommand<SettingsContract.View> = CloseScreenWithResultCommand(result)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.closeScreenWithResult(result)
        }

        viewCommands.afterApply(command)
    }

    override fun showContent() {
        val command: ViewCommand<SettingsContract.View> = ShowContentCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showContent()
        }

        viewCommands.afterApply(command)
    }

    /**
     * A null text is stored and forwarded as is, both now and on replay.
     */
    override fun showError(text: String?) {
        val command: ViewCommand<SettingsContract.View> = ShowErrorCommand(text)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showError(text)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Each command holds the arguments of one call and re-invokes that method in apply, which the
     * queue uses on replay. The first constructor argument is the tag naming the method.
     */
    inner class ShowPreferenceLanguageCommand(val language: Language) : ViewCommand<SettingsContract.View>("showPreferenceLanguage", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingsContract.View) {
            view.showPreferenceLanguage(language)
        }
    }

    inner class ShowLanguagesCommand : ViewCommand<SettingsContract.View>("showLanguages", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingsContract.View) {
            view.showLanguages()
        }
    }

    inner class ShowCancelSubscriptionCommand(val isVisible: Boolean) : ViewCommand<SettingsContract.View>("showCancelSubscription", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingsContract.View) {
            view.showCancelSubscription(isVisible)
        }
    }

    inner class RestartAppCommand : ViewCommand<SettingsContract.View>("restartApp", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingsContract.View) {
            view.restartApp()
        }
    }

    inner class ChangeLocaleCommand(val language: Language) : ViewCommand<SettingsContract.View>("changeLocale", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingsContract.View) {
            view.changeLocale(language)
        }
    }

    inner class ShowCancelSubscriptionSureDialogCommand() : ViewCommand<SettingsContract.View>("showCancelSubscriptionSureDialog", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingsContract.View) {
            view.showCancelSubscriptionSureDialog()
        }
    }

    inner class SetupUICommand() : ViewCommand<SettingsContract.View>("setupUI", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingsContract.View) {
            view.setupUI()
        }
    }

    inner class OnRetryCommand() : ViewCommand<SettingsContract.View>("onRetry", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingsContract.View) {
            view.onRetry()
        }
    }

    inner class ShowLoadingCommand() : ViewCommand<SettingsContract.View>("showLoading", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingsContract.View) {
            view.showLoading()
        }
    }

    inner class HideLoadingCommand() : ViewCommand<SettingsContract.View>("hideLoading", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingsContract.View) {
            view.hideLoading()
        }
    }

    inner class AddScreenCommand(val screen: Screen, val data: Any?) : ViewCommand<SettingsContract.View>("addScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingsContract.View) {
            view.addScreen(screen, data)
        }
    }

    inner class ShowScreenCommand(val screen: Screen) : ViewCommand<SettingsContract.View>("showScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingsContract.View) {
            view.showScreen(screen)
        }
    }

    inner class ShowMessageCommand(val messageId: Int) : ViewCommand<SettingsContract.View>("showMessage", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingsContract.View) {
            view.showMessage(messageId)
        }
    }

    /**
     * Shares the showMessage tag with ShowMessageCommand, but AddToEndSingleStrategy matches
     * earlier commands by class rather than by tag, so the two do not displace each other.
     */
    inner class ShowMessage1Command(val message: String?) : ViewCommand<SettingsContract.View>("showMessage", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingsContract.View) {
            view.showMessage(message)
        }
    }

    inner class CloseScreenCommand() : ViewCommand<SettingsContract.View>("closeScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingsContract.View) {
            view.closeScreen()
        }
    }

    /**
     * The result code is kept as given, including zero or negative values, and delivered to each
     * view through closeScreenWithResult.
     */
    inner class CloseScreenWithResultCommand(val result: Int) : ViewCommand<SettingsContract.View>("closeScreenWithResult", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingsContract.View) {
            view.closeScreenWithResult(result)
        }
    }

    inner class ShowContentCommand() : ViewCommand<SettingsContract.View>("showContent", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingsContract.View) {
            view.showContent()
        }
    }

    /**
     * Like the other commands, it replays showError with its stored text, alongside the rest of
     * the queue, on every attach.
     */
    inner class ShowErrorCommand(val text: String?) : ViewCommand<SettingsContract.View>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingsContract.View) {
            view.showError(text)
        }
    }
}
