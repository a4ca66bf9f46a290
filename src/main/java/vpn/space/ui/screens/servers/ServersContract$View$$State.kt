/*
 * Acts as the servers view for a presenter. Each ServersContract.View call is wrapped in a
 * command, recorded in viewCommands, and then forwarded to every currently attached view. The
 * queue outlives detached views, so a view that attaches later gets the recorded commands replayed
 * through each command's apply. All commands use AddToEndSingleStrategy, so the queue holds at
 * most one command per tag, the latest, moved to the end. Every method keeps the same order:
 * beforeApply, the early return when no view is attached, delivery, then afterApply.
 */
package vpn.space.ui.screens.servers

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy

import vpn.space.data.models.Server
import vpn.space.data.models.Tarif
import vpn.space.utils.Screen

class `ServersContract$View$$State` : MvpViewState<ServersContract.View>(), ServersContract.View {

    /**
     * beforeApply runs before the view check so the command is recorded even when nothing is
     * attached; it drops any earlier showTariff command, so only the latest tariff is restored.
     */
    override fun showTariff(tarif: Tarif) {
        val command = ShowTariffCommand(tarif)
        viewCommands.beforeApply(command)

        // With no attached view the call stops here, skipping delivery and afterApply; the queued
        // command waits in viewCommands for the next attach.
        if (hasNotView())
            return

        views.forEach {
            it.showTariff(tarif)
        }

        // afterApply lets the strategy act after delivery; AddToEndSingleStrategy keeps the
        // command queued, so it is applied again on later attaches.
        viewCommands.afterApply(command)
    }

    override fun showServers(freeServers: List<Server>, premiumServers: List<Server>) {
        // Both lists travel in one command, so a restored view always gets the free and premium
        // lists together, exactly as passed in the same call.
        val command = ShowServersCommand(freeServers, premiumServers)
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach {
            it.showServers(freeServers, premiumServers)
        }

        viewCommands.afterApply(command)
    }

    override fun setupUI() {
        val command = SetupUICommand()
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach {
            it.setupUI()
        }

        viewCommands.afterApply(command)
    }

    override fun onRetry() {
        val command = OnRetryCommand()
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach {
            it.onRetry()
        }

        viewCommands.afterApply(command)
    }

    override fun showLoading() {
        // showLoading and hideLoading use different tags, so both can be queued. The later one
        // ends up last and wins on replay: show, hide, show leaves [hide, show], and the restored
        // view ends up loading.
        val command = ShowLoadingCommand()
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach {
            it.showLoading()
        }

        viewCommands.afterApply(command)
    }

    override fun hideLoading() {
        val command = HideLoadingCommand()
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach {
            it.hideLoading()
        }

        viewCommands.afterApply(command)
    }

    override fun addScreen(screen: Screen, data: Any?) {
        // The nullable data is kept in the command as given and handed back unchanged to addScreen
        // on replay.
        val command = AddScreenCommand(screen, data)
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach {
            it.addScreen(screen, data)
        }

        viewCommands.afterApply(command)
    }

    override fun showScreen(screen: Screen) {
        val command = ShowScreenCommand(screen)
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach {
            it.showScreen(screen)
        }

        viewCommands.afterApply(command)
    }

    override fun showMessage(text: Int) {
        val command = ShowMessageCommand(text)
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach {
            it.showMessage(text)
        }

        viewCommands.afterApply(command)
    }

    override fun showMessage(text: String?) {
        // This String overload queues under the same "showMessage" tag as the Int one, so a
        // message of either kind replaces a queued message of the other kind.
        val command = ShowMessage1Command(text)
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach {
            it.showMessage(text)
        }

        viewCommands.afterApply(command)
    }

    override fun closeScreen() {
        val command = CloseScreenCommand()
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach {
            it.closeScreen()
        }

        viewCommands.afterApply(command)
    }

    override fun closeScreenWithResult(resultCode: Int) {
        val command = CloseScreenWithResultCommand(resultCode)
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach {
            it.closeScreenWithResult(resultCode)
        }

        viewCommands.afterApply(command)
    }

    override fun showContent() {
        val command = ShowContentCommand()
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach {
            it.showContent()
        }

        viewCommands.afterApply(command)
    }

    override fun showError(text: String?) {
        val command = ShowErrorCommand(text)
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach {
            it.showError(text)
        }

        viewCommands.afterApply(command)
    }

    // Commands
    inner class ShowTariffCommand(@JvmField val tarif: Tarif) : ViewCommand<ServersContract.View>("showTariff", AddToEndSingleStrategy::class.java) {
        /**
         * Called with each view when the queue is replayed; it repeats the original call with the
         * stored arguments.
         */
        override fun apply(view: ServersContract.View) {
            view.showTariff(tarif)
        }
    }

    inner class ShowServersCommand(@JvmField val freeServers: List<Server>, @JvmField val premiumServers: List<Server>) : ViewCommand<ServersContract.View>("showServers", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ServersContract.View) {
            view.showServers(freeServers, premiumServers)
        }
    }

    inner class SetupUICommand : ViewCommand<ServersContract.View>("setupUI", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ServersContract.View) {
            view.setupUI()
        }
    }

    inner class OnRetryCommand : ViewCommand<ServersContract.View>("onRetry", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ServersContract.View) {
            view.onRetry()
        }
    }

    inner class ShowLoadingCommand : ViewCommand<ServersContract.View>("showLoading", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ServersContract.View) {
            view.showLoading()
        }
    }

    inner class HideLoadingCommand : ViewCommand<ServersContract.View>("hideLoading", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ServersContract.View) {
            view.hideLoading()
        }
    }

    inner class AddScreenCommand(@JvmField val screen: Screen, @JvmField val data: Any?) : ViewCommand<ServersContract.View>("addScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ServersContract.View) {
            view.addScreen(screen, data)
        }
    }

    inner class ShowScreenCommand(@JvmField val screen: Screen) : ViewCommand<ServersContract.View>("showScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ServersContract.View) {
            view.showScreen(screen)
        }
    }

    /**
     * The tag string, not the class, decides which earlier command AddToEndSingleStrategy removes.
     */
    inner class ShowMessageCommand(@JvmField val text: Int) : ViewCommand<ServersContract.View>("showMessage", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ServersContract.View) {
            view.showMessage(text)
        }
    }

    inner class ShowMessage1Command(@JvmField val text: String?) : ViewCommand<ServersContract.View>("showMessage", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ServersContract.View) {
            view.showMessage(text)
        }
    }

    inner class CloseScreenCommand : ViewCommand<ServersContract.View>("closeScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ServersContract.View) {
            view.closeScreen()
        }
    }

    inner class CloseScreenWithResultCommand(@JvmField val resultCode: Int) : ViewCommand<ServersContract.View>("closeScreenWithResult", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ServersContract.View) {
            view.closeScreenWithResult(resultCode)
        }
    }

    /**
     * showContent and showError have separate tags, so as with loading, the one queued last
     * determines what a restored view ends up showing.
     */
    inner class ShowContentCommand : ViewCommand<ServersContract.View>("showContent", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ServersContract.View) {
            view.showContent()
        }
    }

    inner class ShowErrorCommand(@JvmField val text: String?) : ViewCommand<ServersContract.View>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ServersContract.View) {
            view.showError(text)
        }
    }
}
