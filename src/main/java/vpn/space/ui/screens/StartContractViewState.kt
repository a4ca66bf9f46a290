/*
 * Moxy view state for StartContract.View: the presenter calls these methods in place of the view.
 * Each method records a command in the queue, forwards the call to every attached view, then lets
 * the command's strategy update the queue. A view that attaches later has the queued commands
 * replayed through each command's apply. StartSignInCommand runs once, and every other command
 * uses AddToEndSingleStrategy, which drops an earlier queued command of the same class and appends
 * the new one at the end.
 */
package vpn.space.ui.screens

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import vpn.space.utils.Screen

class `StartContract$View$$State` : MvpViewState<StartContract.View>(),
    StartContract.View {
    override fun startSignIn() {
        val command = StartSignInCommand()
        // beforeApply comes before the view check so the command is queued even with no view
        // attached; without that, a call made while detached would be lost.
        viewCommands.beforeApply(command)

        // With no view attached the call ends here, and the queued command is applied when a view
        // next attaches.
        if (hasNotView()) {
            return
        }

        // Each attached view gets the call directly, not through the command's apply.
        for (view in views) {
            view.startSignIn()
        }

        // afterApply is skipped when no view was attached, so a StartSignInCommand queued then
        // stays queued until a view runs it.
        viewCommands.afterApply(command)
    }

    override fun setupUI() {
        val command = SetupUICommand()
        // SetupUICommand stays queued, so a view that attaches again has setupUI replayed on it.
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

    /**
     * showLoading and hideLoading are separate command classes, so both can sit in the queue, and
     * replay runs them in the order of their latest calls. For example, showLoading, hideLoading,
     * showLoading leaves hide then show queued, so a reattached view ends up showing loading.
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
     * The data object stays referenced by the queued AddScreenCommand after the call, until a
     * later addScreen replaces that command.
     */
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

    /**
     * Only the latest ShowMessageCommand is kept, so a reattached view sees the last message id,
     * not every one shown before.
     */
    override fun showMessage(messageId: Int) {
        val command = ShowMessageCommand(messageId)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showMessage(messageId)
        }

        viewCommands.afterApply(command)
    }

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

    /**
     * closeScreen stays queued like the other commands, so a view that attaches after the call has
     * it applied again.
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

    /**
     * The resultCode is stored in the command, so a replay passes the same value.
     */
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

    /**
     * A null error is passed through as is, both now and on replay.
     */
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
     * OneExecutionStateStrategy drops the command once a view has run it, so a view that attaches
     * again, for example after recreation, does not start sign-in again.
     */
    class StartSignInCommand : ViewCommand<StartContract.View>(
        "startSignIn",
        OneExecutionStateStrategy::class.java
    ) {
        /**
         * Replay to a later view goes through this apply, while the live call above calls
         * startSignIn directly.
         */
        override fun apply(view: StartContract.View) {
            view.startSignIn()
        }
    }

    class SetupUICommand :
        ViewCommand<StartContract.View>(
            "setupUI",
            AddToEndSingleStrategy::class.java
        ) {
        override fun apply(view: StartContract.View) {
            view.setupUI()
        }
    }

    class OnRetryCommand :
        ViewCommand<StartContract.View>(
            "onRetry",
            AddToEndSingleStrategy::class.java
        ) {
        override fun apply(view: StartContract.View) {
            view.onRetry()
        }
    }

    class ShowLoadingCommand :
        ViewCommand<StartContract.View>(
            "showLoading",
            AddToEndSingleStrategy::class.java
        ) {
        override fun apply(view: StartContract.View) {
            view.showLoading()
        }
    }

    class HideLoadingCommand :
        ViewCommand<StartContract.View>(
            "hideLoading",
            AddToEndSingleStrategy::class.java
        ) {
        override fun apply(view: StartContract.View) {
            view.hideLoading()
        }
    }

    /**
     * Holds both screen and data so that replay repeats the call with the same arguments.
     */
    class AddScreenCommand(val screen: Screen, val data: Any?) :
        ViewCommand<StartContract.View>(
            "addScreen",
            AddToEndSingleStrategy::class.java
        ) {
        override fun apply(view: StartContract.View) {
            view.addScreen(screen, data)
        }
    }

    class ShowScreenCommand(val screen: Screen) :
        ViewCommand<StartContract.View>(
            "showScreen",
            AddToEndSingleStrategy::class.java
        ) {
        override fun apply(view: StartContract.View) {
            view.showScreen(screen)
        }
    }

    class ShowMessageCommand(val messageId: Int) :
        ViewCommand<StartContract.View>(
            "showMessage",
            AddToEndSingleStrategy::class.java
        ) {
        override fun apply(view: StartContract.View) {
            view.showMessage(messageId)
        }
    }

    /**
     * Shares the tag "showMessage" with ShowMessageCommand; the Int and String? overloads each
     * need their own command class.
     */
    class ShowMessage1Command(val message: String?) :
        ViewCommand<StartContract.View>(
            "showMessage",
            AddToEndSingleStrategy::class.java
        ) {
        override fun apply(view: StartContract.View) {
            view.showMessage(message)
        }
    }

    class CloseScreenCommand :
        ViewCommand<StartContract.View>(
            "closeScreen",
            AddToEndSingleStrategy::class.java
        ) {
        override fun apply(view: StartContract.View) {
            view.closeScreen()
        }
    }

    class CloseScreenWithResultCommand(val resultCode: Int) :
        ViewCommand<StartContract.View>(
            "closeScreenWithResult",
            AddToEndSingleStrategy::class.java
        ) {
        override fun apply(view: StartContract.View) {
            view.closeScreenWithResult(resultCode)
        }
    }

    class ShowContentCommand :
        ViewCommand<StartContract.View>(
            "showContent",
            AddToEndSingleStrategy::class.java
        ) {
        override fun apply(view: StartContract.View) {
            view.showContent()
        }
    }

    class ShowErrorCommand(val error: String?) :
        ViewCommand<StartContract.View>(
            "showError",
            AddToEndSingleStrategy::class.java
        ) {
        /**
         * Passes the stored error, possibly null, to the view.
         */
        override fun apply(view: StartContract.View) {
            view.showError(error)
        }
    }
}
