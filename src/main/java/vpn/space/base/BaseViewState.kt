/*
 * Implements every BaseView call as a Moxy view-state proxy. Each method wraps its arguments in a
 * matching inner ViewCommand and records it in viewCommands. It then forwards the call to all
 * attached views and finally calls afterApply. Because recording happens before the no-view check,
 * calls made while no view is attached are kept, and Moxy later replays them through each
 * command's apply when a view attaches. Every command uses AddToEndSingleStrategy, which removes
 * an earlier command of the same type before appending the new one, so the queue keeps only the
 * latest call of each type.
 */
package vpn.space.base

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import vpn.space.utils.Screen

class `BaseView$$State` : MvpViewState<BaseView>(), BaseView {
    override fun setupUI() {
        val command = SetupUICommand()
        // Recorded before the view check, so a call made with no view attached still lands in the
        // queue and reaches the next view that attaches.
        viewCommands.beforeApply(command)

        // With no view attached the method ends here and skips afterApply; only the queued command
        // remains.
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.setupUI()
        }

        // Called only after all attached views got the call, giving the strategy its post-delivery
        // step.
        viewCommands.afterApply(command)
    }

    /**
     * apply is what Moxy calls when it replays this queued command onto a newly attached view.
     */
    inner class SetupUICommand : ViewCommand<BaseView>("setupUI", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BaseView) {
            view.setupUI()
        }
    }


    override fun onRetry() {
        val command = OnRetryCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.onRetry()
        }

        viewCommands.afterApply(command)
    }

    inner class OnRetryCommand : ViewCommand<BaseView>("onRetry", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BaseView) {
            view.onRetry()
        }
    }

    /**
     * Example: with no view attached, showLoading, showLoading, showContent leave
     * ShowLoadingCommand then ShowContentCommand queued, since the second showLoading replaced the
     * first; a view attaching later receives both in that order.
     */
    override fun showLoading() {
        val command = ShowLoadingCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showLoading()
        }

        viewCommands.afterApply(command)
    }

    inner class ShowLoadingCommand : ViewCommand<BaseView>("showLoading", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BaseView) {
            view.showLoading()
        }
    }

    override fun hideLoading() {
        val command = HideLoadingCommand()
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
     * HideLoadingCommand is a separate type from ShowLoadingCommand, so queuing one does not
     * remove the other.
     */
    inner class HideLoadingCommand : ViewCommand<BaseView>("hideLoading", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BaseView) {
            view.hideLoading()
        }
    }

    override fun addScreen(screen: Screen, data: Any?) {
        val command = AddScreenCommand(screen, data)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.addScreen(screen, data)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Holds screen and data as passed, so a replay hands the view the same objects that were given
     * to addScreen.
     */
    inner class AddScreenCommand(val screen: Screen, val data: Any?) : ViewCommand<BaseView>("addScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BaseView) {
            view.addScreen(screen, data)
        }
    }

    override fun showScreen(screen: Screen) {
        val command = ShowScreenCommand(screen)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showScreen(screen)
        }

        viewCommands.afterApply(command)
    }

    inner class ShowScreenCommand(val screen: Screen) : ViewCommand<BaseView>("showScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BaseView) {
            view.showScreen(screen)
        }
    }

    override fun showMessage(message: Int) {
        val command = ShowMessageCommand(message)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showMessage(message)
        }

        viewCommands.afterApply(command)
    }

    /**
     * The String overload has its own command class, so an Int message and a String message can
     * each stay queued even though both use the showMessage tag.
     */
    override fun showMessage(message: String?) {
        val command = ShowMessage1Command(message)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showMessage(message)
        }

        viewCommands.afterApply(command)
    }

    inner class ShowMessageCommand(val message: Int) : ViewCommand<BaseView>("showMessage", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BaseView) {
            view.showMessage(message)
        }
    }

    inner class ShowMessage1Command(val message: String?) : ViewCommand<BaseView>("showMessage", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BaseView) {
            view.showMessage(message)
        }
    }

    /**
     * Like the other commands, a close made while no view is attached is replayed to the next view
     * that attaches.
     */
    override fun closeScreen() {
        val command = CloseScreenCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.closeScreen()
        }

        viewCommands.afterApply(command)
    }

    inner class CloseScreenCommand : ViewCommand<BaseView>("closeScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BaseView) {
            view.closeScreen()
        }
    }

    override fun closeScreenWithResult(resultCode: Int) {
        val command = CloseScreenWithResultCommand(resultCode)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.closeScreenWithResult(resultCode)
        }

        viewCommands.afterApply(command)
    }

    /**
     * resultCode is captured at call time, so a replay passes the value that was given to
     * closeScreenWithResult.
     */
    inner class CloseScreenWithResultCommand(val resultCode: Int) : ViewCommand<BaseView>("closeScreenWithResult", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BaseView) {
            view.closeScreenWithResult(resultCode)
        }
    }

    override fun showContent() {
        val command = ShowContentCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showContent()
        }

        viewCommands.afterApply(command)
    }

    inner class ShowContentCommand : ViewCommand<BaseView>("showContent", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BaseView) {
            view.showContent()
        }
    }

    override fun showError(error: String?) {
        val command = ShowErrorCommand(error)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showError(error)
        }

        viewCommands.afterApply(command)
    }

    /**
     * A null error is stored and delivered to views unchanged.
     */
    inner class ShowErrorCommand(val error: String?) : ViewCommand<BaseView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BaseView) {
            view.showError(error)
        }
    }
}
