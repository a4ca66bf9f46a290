/*
 * Records every MainContract.View call as a Moxy command, so the presenter can call the view
 * whether or not one is attached. Each method builds a command holding its arguments and hands it
 * to viewCommands.beforeApply. It returns early if no view is attached; otherwise it calls the
 * same method on every attached view and then afterApply. All commands use AddToEndSingleStrategy,
 * so the queue keeps at most one command of each class, ordered by latest call. A newly attached
 * view gets that queue replayed through each command's apply.
 */
package vpn.space.ui.screens.main

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import vpn.space.data.models.Server
import vpn.space.data.models.Tarif
import vpn.space.utils.Screen

/**
 * Methods such as setupUI, onRetry, showLoading and closeScreen have no declaration in
 * MainContract.View, so they come through BaseView but are queued the same way.
 */
open class `MainContract$View$$State` : MvpViewState<MainContract.View>(), MainContract.View {

    /**
     * Carries no arguments, so its queue entry only marks when the not-connected state was last
     * requested.
     */
    inner class ShowNotConnectedStateCommand :
        ViewCommand<MainContract.View>("showNotConnectedState", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MainContract.View) {
            view.showNotConnectedState()
        }
    }

    /**
     * With no view attached, the calls showNotConnectedState, showConnectingState,
     * showConnectedState(ip), showNotConnectedState leave the queue as Connecting, Connected,
     * NotConnected, so the next attached view ends in the not-connected state.
     */
    override fun showNotConnectedState() {
        val command =
            ShowNotConnectedStateCommand()
        // beforeApply comes first so the command is queued even when the early return below skips
        // delivery.
        viewCommands.beforeApply(command)
        // With no view the method stops here; the queued command is the only record of the call
        // until a view attaches.
        if (hasNotView()) return

        // Attached views get the call directly, not through the command's apply.
        for (view in views) {
            view.showNotConnectedState()
        }
        // Reached only after delivery, so afterApply is skipped whenever no view was attached.
        viewCommands.afterApply(command)
    }

    inner class ShowConnectingStateCommand :
        ViewCommand<MainContract.View>("showConnectingState", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MainContract.View) {
            view.showConnectingState()
        }
    }

    /**
     * Uses its own command class, separate from the other two connection states, so all three can
     * sit in the queue together and their order decides which one a reattached view shows last.
     */
    override fun showConnectingState() {
        val command =
            ShowConnectingStateCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.showConnectingState()
        }
        viewCommands.afterApply(command)
    }

    /**
     * serverIp is stored in the command, so replay uses the address from the latest call.
     */
    inner class ShowConnectedStateCommand(val serverIp: String) :
        ViewCommand<MainContract.View>("showConnectedState", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MainContract.View) {
            view.showConnectedState(serverIp)
        }
    }

    /**
     * Calling this with "a" and then "b" while detached leaves one ShowConnectedStateCommand
     * holding "b".
     */
    override fun showConnectedState(serverIp: String) {
        val command =
            ShowConnectedStateCommand(serverIp)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.showConnectedState(serverIp)
        }
        viewCommands.afterApply(command)
    }

    inner class ShowServerInfoCommand(val server: Server) :
        ViewCommand<MainContract.View>("showServerInfo", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MainContract.View) {
            view.showServerInfo(server)
        }
    }

    /**
     * Only the Server from the most recent call survives in the queue.
     */
    override fun showServerInfo(server: Server) {
        val command =
            ShowServerInfoCommand(server)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.showServerInfo(server)
        }
        viewCommands.afterApply(command)
    }

    inner class ShowTariffInfoCommand(val tarif: Tarif) :
        ViewCommand<MainContract.View>("showTariffInfo", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MainContract.View) {
            view.showTariffInfo(tarif)
        }
    }

    /**
     * Tariff info is queued independently of server info, so a reattached view receives both in
     * the order they were last set.
     */
    override fun showTariffInfo(tarif: Tarif) {
        val command =
            ShowTariffInfoCommand(tarif)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.showTariffInfo(tarif)
        }
        viewCommands.afterApply(command)
    }

    /**
     * The three values are captured together, so replay never pairs a traffic sum from one call
     * with a speed from another.
     */
    inner class ShowStatInfoCommand(
        val tpParams: Tarif.TpParams,
        val currentMonthTraficSum: Float,
        val serverSpeed: Int?
    ) :
        ViewCommand<MainContract.View>("showStatInfo", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MainContract.View) {
            view.showStatInfo(tpParams, currentMonthTraficSum, serverSpeed)
        }
    }

    /**
     * A null serverSpeed is stored and passed on to views unchanged.
     */
    override fun showStatInfo(
        tpParams: Tarif.TpParams,
        currentMonthTraficSum: Float,
        serverSpeed: Int?
    ) {
        val command =
            ShowStatInfoCommand(tpParams, currentMonthTraficSum, serverSpeed)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.showStatInfo(tpParams, currentMonthTraficSum, serverSpeed)
        }
        viewCommands.afterApply(command)
    }

    inner class ShowTimeCommand(val time: String) :
        ViewCommand<MainContract.View>("showTime", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MainContract.View) {
            view.showTime(time)
        }
    }

    /**
     * Frequent updates do not grow the queue: each call replaces the previous ShowTimeCommand, so
     * a view attached after updates "a" and "b" receives only "b".
     */
    override fun showTime(time: String) {
        val command =
            ShowTimeCommand(time)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.showTime(time)
        }
        viewCommands.afterApply(command)
    }

    inner class PrepareVpnCommand :
        ViewCommand<MainContract.View>("prepareVpn", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MainContract.View) {
            view.prepareVpn()
        }
    }

    /**
     * The command stays queued after delivery, so a view attached later runs prepareVpn again
     * during replay.
     */
    override fun prepareVpn() {
        val command =
            PrepareVpnCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.prepareVpn()
        }
        viewCommands.afterApply(command)
    }

    inner class ShowAlertErrorConnectingCommand :
        ViewCommand<MainContract.View>("showAlertErrorConnecting", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MainContract.View) {
            view.showAlertErrorConnecting()
        }
    }

    /**
     * Like prepareVpn, this stays queued, so a view attached later shows the connecting alert
     * again.
     */
    override fun showAlertErrorConnecting() {
        val command =
            ShowAlertErrorConnectingCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.showAlertErrorConnecting()
        }
        viewCommands.afterApply(command)
    }

    inner class SetupUICommand :
        ViewCommand<MainContract.View>("setupUI", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MainContract.View) {
            view.setupUI()
        }
    }

    /**
     * Also replayed on attach, so a new view instance receives setupUI from the queue even if the
     * presenter called it earlier.
     */
    override fun setupUI() {
        val command =
            SetupUICommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.setupUI()
        }
        viewCommands.afterApply(command)
    }

    inner class OnRetryCommand :
        ViewCommand<MainContract.View>("onRetry", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MainContract.View) {
            view.onRetry()
        }
    }

    /**
     * Only the latest retry request is kept; replay delivers it once to each newly attached view.
     */
    override fun onRetry() {
        val command =
            OnRetryCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.onRetry()
        }
        viewCommands.afterApply(command)
    }

    inner class ShowLoadingCommand :
        ViewCommand<MainContract.View>("showLoading", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MainContract.View) {
            view.showLoading()
        }
    }

    /**
     * ShowLoadingCommand and HideLoadingCommand are different classes, so both stay queued;
     * showLoading then hideLoading replays show then hide, ending hidden, while the reverse order
     * ends shown.
     */
    override fun showLoading() {
        val command =
            ShowLoadingCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.showLoading()
        }
        viewCommands.afterApply(command)
    }

    inner class HideLoadingCommand :
        ViewCommand<MainContract.View>("hideLoading", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MainContract.View) {
            view.hideLoading()
        }
    }

    override fun hideLoading() {
        val command =
            HideLoadingCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.hideLoading()
        }
        viewCommands.afterApply(command)
    }

    /**
     * The command keeps the data reference itself, so changes made to that object later also
     * show on replay.
     */
    inner class AddScreenCommand(val screen: Screen, val data: Any?) :
        ViewCommand<MainContract.View>("addScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MainContract.View) {
            view.addScreen(screen, data)
        }
    }

    /**
     * data may be null and is stored and forwarded as given.
     */
    override fun addScreen(screen: Screen, data: Any?) {
        val command =
            AddScreenCommand(screen, data)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.addScreen(screen, data)
        }
        viewCommands.afterApply(command)
    }

    inner class ShowScreenCommand(val screen: Screen) :
        ViewCommand<MainContract.View>("showScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MainContract.View) {
            view.showScreen(screen)
        }
    }

    /**
     * After showScreen(A) and then showScreen(B), only the command for B remains, so a reattached
     * view is shown only B.
     */
    override fun showScreen(screen: Screen) {
        val command =
            ShowScreenCommand(screen)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.showScreen(screen)
        }
        viewCommands.afterApply(command)
    }

    inner class ShowMessageCommand(val resText: Int) :
        ViewCommand<MainContract.View>("showMessage", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MainContract.View) {
            view.showMessage(resText)
        }
    }

    /**
     * The two showMessage overloads use different command classes, so a resource-id message and a
     * text message are queued separately and neither replaces the other.
     */
    override fun showMessage(resText: Int) {
        val command =
            ShowMessageCommand(resText)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.showMessage(resText)
        }
        viewCommands.afterApply(command)
    }

    inner class ShowMessage1Command(val text: String?) :
        ViewCommand<MainContract.View>("showMessage", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MainContract.View) {
            view.showMessage(text)
        }
    }

    /**
     * A null text is stored and forwarded as null.
     */
    override fun showMessage(text: String?) {
        val command =
            ShowMessage1Command(text)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.showMessage(text)
        }
        viewCommands.afterApply(command)
    }

    inner class CloseScreenCommand :
        ViewCommand<MainContract.View>("closeScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MainContract.View) {
            view.closeScreen()
        }
    }

    /**
     * This stays queued after delivery, so a view attached later is closed again during replay.
     */
    override fun closeScreen() {
        val command =
            CloseScreenCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.closeScreen()
        }
        viewCommands.afterApply(command)
    }

    inner class CloseScreenWithResultCommand(val resultCode: Int) :
        ViewCommand<MainContract.View>("closeScreenWithResult", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MainContract.View) {
            view.closeScreenWithResult(resultCode)
        }
    }

    /**
     * resultCode is kept in the command; a later call replaces it with the new code.
     */
    override fun closeScreenWithResult(resultCode: Int) {
        val command =
            CloseScreenWithResultCommand(resultCode)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.closeScreenWithResult(resultCode)
        }
        viewCommands.afterApply(command)
    }

    inner class ShowContentCommand :
        ViewCommand<MainContract.View>("showContent", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MainContract.View) {
            view.showContent()
        }
    }

    /**
     * Queued separately from showLoading and showError, so replay order follows the last calls to
     * each.
     */
    override fun showContent() {
        val command =
            ShowContentCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.showContent()
        }
        viewCommands.afterApply(command)
    }

    inner class ShowErrorCommand(val message: String?) :
        ViewCommand<MainContract.View>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MainContract.View) {
            view.showError(message)
        }
    }

    /**
     * Only the latest error message, which may be null, is replayed to a newly attached view.
     */
    override fun showError(message: String?) {
        val command =
            ShowErrorCommand(message)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.showError(message)
        }
        viewCommands.afterApply(command)
    }
}
