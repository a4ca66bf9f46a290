/*
 * Moxy view state for the auth screen. Each AuthContract.View call made on it becomes a command
 * object that is queued and then run on every attached view. A view that attaches later gets the
 * queued commands replayed. There is one inner command class per view method, each tagged with its
 * method name and given a strategy that decides what stays queued. Every command uses
 * AddToEndSingleStrategy except sign-in, which runs only once.
 */
package vpn.space.ui.screens.auth

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

import vpn.space.utils.Screen

// Name must match what Moxy's generated code expects for the view state of AuthContract.View
class `AuthContract$View$$State` : MvpViewState<AuthContract.View>(), AuthContract.View {

    /**
     * Every override below has this same shape. Only this one's command uses
     * OneExecutionStateStrategy.
     */
    override fun startSignIn() {
        val command = StartSignInCommand()
        // The command is recorded in the queue first, so it can be replayed to a view that
        // attaches later even if none is attached now.
        viewCommands.beforeApply(command)

        // With no attached view the method returns here, leaving the command queued and skipping
        // afterApply. This way a one-execution command is not dropped before any view has run it.
        if (hasNotView()) return

        // Delivers to every attached view, not just one.
        views.forEach {
            it.startSignIn()
        }
        // Lets the strategy adjust the queue after delivery. For this command, that removes it.
        viewCommands.afterApply(command)
    }

    override fun setupUI() {
        val command = SetupUICommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.setupUI()
        }
        viewCommands.afterApply(command)
    }

    override fun onRetry() {
        val command = OnRetryCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.onRetry()
        }
        viewCommands.afterApply(command)
    }

    override fun showLoading() {
        // Showing and hiding the loader are separate command kinds, so both can be queued. The one
        // called last is replayed last, and its effect is what a reattached view ends up with.
        val command = ShowLoadingCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showLoading()
        }
        viewCommands.afterApply(command)
    }

    override fun hideLoading() {
        val command = HideLoadingCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.hideLoading()
        }
        viewCommands.afterApply(command)
    }

    override fun addScreen(screen: Screen, data: Any?) {
        // Screen and data are captured in the command, so a replay hands the view the same values
        // given here. data may be null.
        val command = AddScreenCommand(screen, data)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.addScreen(screen, data)
        }
        viewCommands.afterApply(command)
    }

    override fun showScreen(screen: Screen) {
        val command = ShowScreenCommand(screen)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showScreen(screen)
        }
        viewCommands.afterApply(command)
    }

    override fun showMessage(messageId: Int) {
        val command = ShowMessageCommand(messageId)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showMessage(messageId)
        }
        viewCommands.afterApply(command)
    }

    override fun showMessage(message: String?) {
        // This is the String overload of showMessage. It has its own command class, although it
        // shares the "showMessage" tag with the resource-id version.
        val command = ShowMessage1Command(message)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showMessage(message)
        }
        viewCommands.afterApply(command)
    }

    override fun closeScreen() {
        val command = CloseScreenCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.closeScreen()
        }
        viewCommands.afterApply(command)
    }

    override fun closeScreenWithResult(resultCode: Int) {
        // The result code is stored in the command, so a replayed close passes the same code
        // again.
        val command = CloseScreenWithResultCommand(resultCode)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.closeScreenWithResult(resultCode)
        }
        viewCommands.afterApply(command)
    }

    override fun showContent() {
        val command = ShowContentCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showContent()
        }
        viewCommands.afterApply(command)
    }

    override fun showError(error: String?) {
        // A null error is stored and passed to the view as is.
        val command = ShowErrorCommand(error)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showError(error)
        }
        viewCommands.afterApply(command)
    }

    /**
     * OneExecutionStateStrategy drops the command once a view has run it, so a returning view
     * does not start sign-in again.
     */
    inner class StartSignInCommand : ViewCommand<AuthContract.View>(
        "startSignIn",
        OneExecutionStateStrategy::class.java
    ) {
        override fun apply(view: AuthContract.View) {
            view.startSignIn()
        }
    }

    /**
     * Stays queued after it runs, so each view that attaches later runs setupUI again.
     */
    inner class SetupUICommand : ViewCommand<AuthContract.View>(
        "setupUI",
        AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: AuthContract.View) {
            view.setupUI()
        }
    }

    inner class OnRetryCommand : ViewCommand<AuthContract.View>(
        "onRetry",
        AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: AuthContract.View) {
            view.onRetry()
        }
    }

    inner class ShowLoadingCommand : ViewCommand<AuthContract.View>(
        "showLoading",
        AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: AuthContract.View) {
            view.showLoading()
        }
    }

    inner class HideLoadingCommand : ViewCommand<AuthContract.View>(
        "hideLoading",
        AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: AuthContract.View) {
            view.hideLoading()
        }
    }

    /**
     * The fields are read only when apply runs, whether that is a live call or a replay.
     */
    inner class AddScreenCommand(
        val screen: Screen,
        val data: Any?
    ) : ViewCommand<AuthContract.View>(
        "addScreen",
        AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: AuthContract.View) {
            view.addScreen(screen, data)
        }
    }

    inner class ShowScreenCommand(
        val screen: Screen
    ) : ViewCommand<AuthContract.View>(
        "showScreen",
        AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: AuthContract.View) {
            view.showScreen(screen)
        }
    }

    inner class ShowMessageCommand(
        val messageId: Int
    ) : ViewCommand<AuthContract.View>(
        "showMessage",
        AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: AuthContract.View) {
            view.showMessage(messageId)
        }
    }

    inner class ShowMessage1Command(
        val message: String?
    ) : ViewCommand<AuthContract.View>(
        "showMessage",
        AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: AuthContract.View) {
            view.showMessage(message)
        }
    }

    /**
     * Also stays queued under its strategy, so a view attaching afterwards is told to close as
     * well.
     */
    inner class CloseScreenCommand : ViewCommand<AuthContract.View>(
        "closeScreen",
        AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: AuthContract.View) {
            view.closeScreen()
        }
    }

    inner class CloseScreenWithResultCommand(
        val resultCode: Int
    ) : ViewCommand<AuthContract.View>(
        "closeScreenWithResult",
        AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: AuthContract.View) {
            view.closeScreenWithResult(resultCode)
        }
    }

    inner class ShowContentCommand : ViewCommand<AuthContract.View>(
        "showContent",
        AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: AuthContract.View) {
            view.showContent()
        }
    }

    /**
     * The error text is kept as given, null included, and replayed unchanged.
     */
    inner class ShowErrorCommand(
        val error: String?
    ) : ViewCommand<AuthContract.View>(
        "showError",
        AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: AuthContract.View) {
            view.showError(error)
        }
    }
}
