/*
 * Lets a presenter call PromoContract.View methods whether or not a view is attached, by turning
 * each call into a Moxy command. Each override builds a command holding its arguments and passes
 * it to viewCommands.beforeApply, which applies the command's strategy to the queue. Then, only
 * when views are attached, it calls the same method on each of them and finishes with afterApply.
 * When no view is attached, the method returns once the command is queued, and Moxy replays the
 * queue when a view attaches. All commands use AddToEndSingleStrategy keyed by their tag string,
 * so at most one command per tag stays queued.
 */
package vpn.space.ui.screens.promo

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import vpn.space.ui.models.TariffDetails
import vpn.space.utils.Screen

/**
 * Open so it can be subclassed; MvpViewState supplies the views collection, hasNotView and the
 * viewCommands queue that every override below uses.
 */
open class `PromoContract$View$$State` : MvpViewState<PromoContract.View>(), PromoContract.View {
    override fun showSubscriptionDialog(
        billingClient: BillingClient,
        flowParams: BillingFlowParams
    ) {
        val command = ShowSubscriptionDialogCommand(billingClient, flowParams)
        // beforeApply runs before the hasNotView check, so the request is queued even with no view
        // attached; the early return then skips afterApply.
        viewCommands.beforeApply(command)
        if (hasNotView())
            return
        // Calls each view directly instead of going through command.apply; every attached view
        // gets the same client and parameters.
        for (view in views)
            view.showSubscriptionDialog(billingClient, flowParams)
        // Under AddToEndSingleStrategy the command stays queued after being applied, so a view
        // that attaches again gets the dialog request again.
        viewCommands.afterApply(command)
    }

    /**
     * Keeps references to the billing client and flow parameters for as long as it stays queued;
     * apply repeats the call on a view that attaches later.
     */
    inner class ShowSubscriptionDialogCommand(val billingClient: BillingClient, val flowParams: BillingFlowParams) : ViewCommand<PromoContract.View>("showSubscriptionDialog", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PromoContract.View) {
            view.showSubscriptionDialog(billingClient, flowParams)
        }
    }

    /**
     * Example: calling showBuyButton(true) and then showBuyButton(false) with no view attached
     * leaves only the false command queued, because both share the tag showBuyButton.
     */
    override fun showBuyButton(isVisible: Boolean) {
        val command = ShowBuyButtonCommand(isVisible)
        viewCommands.beforeApply(command)
        if (hasNotView())
            return
        for (view in views)
            view.showBuyButton(isVisible)
        viewCommands.afterApply(command)
    }

    /**
     * Stores only the flag, so a replay restores the last requested visibility and nothing before
     * it.
     */
    inner class ShowBuyButtonCommand(val isVisible: Boolean) : ViewCommand<PromoContract.View>("showBuyButton", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PromoContract.View) {
            view.showBuyButton(isVisible)
        }
    }

    /**
     * Each new text replaces any queued timer command, so a view that attaches gets only the
     * latest time string, not the earlier ones.
     */
    override fun showTimer(time: String) {
        val command = ShowTimerCommand(time)
        viewCommands.beforeApply(command)
        if (hasNotView())
            return
        for (view in views)
            view.showTimer(time)
        viewCommands.afterApply(command)
    }

    /**
     * Holds the time text exactly as the presenter formatted it; apply passes it through without
     * changes.
     */
    inner class ShowTimerCommand(val time: String) : ViewCommand<PromoContract.View>("showTimer", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PromoContract.View) {
            view.showTimer(time)
        }
    }

    /**
     * The command holds the same list object it was given, so a view that attaches later receives
     * that list, including any changes made to it since.
     */
    override fun showTariffs(tariffDetailsList: List<TariffDetails>) {
        val command = ShowTariffsCommand(tariffDetailsList)
        viewCommands.beforeApply(command)
        if (hasNotView())
            return
        for (view in views)
            view.showTariffs(tariffDetailsList)
        viewCommands.afterApply(command)
    }

    inner class ShowTariffsCommand(val tariffDetailsList: List<TariffDetails>) : ViewCommand<PromoContract.View>("showTariffs", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PromoContract.View) {
            view.showTariffs(tariffDetailsList)
        }
    }

    /**
     * Has no arguments; repeated calls while no view is attached collapse into one queued alert.
     */
    override fun showLoginAlert() {
        val command = ShowLoginAlertCommand()
        viewCommands.beforeApply(command)
        if (hasNotView())
            return
        for (view in views)
            view.showLoginAlert()
        viewCommands.afterApply(command)
    }

    /**
     * Replays the login alert on a view that attaches later, because applying it does not remove
     * it from the queue.
     */
    inner class ShowLoginAlertCommand : ViewCommand<PromoContract.View>("showLoginAlert", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PromoContract.View) {
            view.showLoginAlert()
        }
    }

    /**
     * Follows the same queue-then-deliver order as the other methods; only one pending
     * confirmation dialog can be queued.
     */
    override fun showPromoSureDialog() {
        val command = ShowPromoSureDialogCommand()
        viewCommands.beforeApply(command)
        if (hasNotView())
            return
        for (view in views)
            view.showPromoSureDialog()
        viewCommands.afterApply(command)
    }

    inner class ShowPromoSureDialogCommand : ViewCommand<PromoContract.View>("showPromoSureDialog", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PromoContract.View) {
            view.showPromoSureDialog()
        }
    }

    /**
     * The withBuy flag is carried in the command, so a replayed sign-in keeps the
     * purchase-after-login intent.
     */
    override fun startSignIn(withBuy: Boolean) {
        val command = StartSignInCommand(withBuy)
        viewCommands.beforeApply(command)
        if (hasNotView())
            return
        for (view in views)
            view.startSignIn(withBuy)
        viewCommands.afterApply(command)
    }

    inner class StartSignInCommand(val withBuy: Boolean) : ViewCommand<PromoContract.View>("startSignIn", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PromoContract.View) {
            view.startSignIn(withBuy)
        }
    }

    /**
     * Not declared in PromoContract.View itself but comes from its base interface; it still goes
     * through the queue like the promo methods.
     */
    override fun setupUI() {
        val command = SetupUICommand()
        viewCommands.beforeApply(command)
        if (hasNotView())
            return
        for (view in views)
            view.setupUI()
        viewCommands.afterApply(command)
    }

    inner class SetupUICommand : ViewCommand<PromoContract.View>("setupUI", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PromoContract.View) {
            view.setupUI()
        }
    }

    /**
     * Queued like every other call, so a view that attaches later also receives onRetry.
     */
    override fun onRetry() {
        val command = OnRetryCommand()
        viewCommands.beforeApply(command)
        if (hasNotView())
            return
        for (view in views)
            view.onRetry()
        viewCommands.afterApply(command)
    }

    inner class OnRetryCommand : ViewCommand<PromoContract.View>("onRetry", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PromoContract.View) {
            view.onRetry()
        }
    }

    /**
     * showLoading and hideLoading have different tags, so both can stay queued at once; the one
     * called last sits at the end of the queue.
     */
    override fun showLoading() {
        val command = ShowLoadingCommand()
        viewCommands.beforeApply(command)
        if (hasNotView())
            return
        for (view in views)
            view.showLoading()
        viewCommands.afterApply(command)
    }

    inner class ShowLoadingCommand : ViewCommand<PromoContract.View>("showLoading", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PromoContract.View) {
            view.showLoading()
        }
    }

    /**
     * Example: showLoading, hideLoading, then showLoading again removes the first showLoading and
     * appends the new one, so the replay order is hideLoading then showLoading and the loader ends
     * up shown.
     */
    override fun hideLoading() {
        val command = HideLoadingCommand()
        viewCommands.beforeApply(command)
        if (hasNotView())
            return
        for (view in views)
            view.hideLoading()
        viewCommands.afterApply(command)
    }

    inner class HideLoadingCommand : ViewCommand<PromoContract.View>("hideLoading", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PromoContract.View) {
            view.hideLoading()
        }
    }

    /**
     * The data argument may be null, and it is stored and delivered without changes.
     */
    override fun addScreen(
        screen: Screen,
        data: Any?
    ) {
        val command = AddScreenCommand(screen, data)
        viewCommands.beforeApply(command)
        if (hasNotView())
            return
        for (view in views)
            view.addScreen(screen, data)
        viewCommands.afterApply(command)
    }

    /**
     * Holds the screen and its data; only the latest addScreen call survives in the queue,
     * whatever screen it names.
     */
    inner class AddScreenCommand(val screen: Screen, val data: Any?) : ViewCommand<PromoContract.View>("addScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PromoContract.View) {
            view.addScreen(screen, data)
        }
    }

    /**
     * A newer showScreen replaces a queued one, so a view that attaches later goes only to the
     * last requested screen.
     */
    override fun showScreen(screen: Screen) {
        val command = ShowScreenCommand(screen)
        viewCommands.beforeApply(command)
        if (hasNotView())
            return
        for (view in views)
            view.showScreen(screen)
        viewCommands.afterApply(command)
    }

    inner class ShowScreenCommand(val screen: Screen) : ViewCommand<PromoContract.View>("showScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PromoContract.View) {
            view.showScreen(screen)
        }
    }

    /**
     * Both showMessage overloads use the tag showMessage, so a queued resource-id message and a
     * queued text message replace each other.
     */
    override fun showMessage(messageRes: Int) {
        val command = ShowMessageCommand(messageRes)
        viewCommands.beforeApply(command)
        if (hasNotView())
            return
        for (view in views)
            view.showMessage(messageRes)
        viewCommands.afterApply(command)
    }

    inner class ShowMessageCommand(val messageRes: Int) : ViewCommand<PromoContract.View>("showMessage", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PromoContract.View) {
            view.showMessage(messageRes)
        }
    }

    /**
     * Example: showMessage with a resource id followed by showMessage("text") with no view
     * attached leaves only the text command queued.
     */
    override fun showMessage(message: String?) {
        val command = ShowMessage1Command(message)
        viewCommands.beforeApply(command)
        if (hasNotView())
            return
        for (view in views)
            view.showMessage(message)
        viewCommands.afterApply(command)
    }

    /**
     * Holds a nullable message and passes null through to the view unchanged.
     */
    inner class ShowMessage1Command(val message: String?) : ViewCommand<PromoContract.View>("showMessage", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PromoContract.View) {
            view.showMessage(message)
        }
    }

    /**
     * Stays queued after it is applied, so the close request can be delivered again if a view
     * attaches afterwards.
     */
    override fun closeScreen() {
        val command = CloseScreenCommand()
        viewCommands.beforeApply(command)
        if (hasNotView())
            return
        for (view in views)
            view.closeScreen()
        viewCommands.afterApply(command)
    }

    inner class CloseScreenCommand : ViewCommand<PromoContract.View>("closeScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PromoContract.View) {
            view.closeScreen()
        }
    }

    /**
     * The result code is kept in the command, so a replay closes with the same code.
     */
    override fun closeScreenWithResult(result: Int) {
        val command = CloseScreenWithResultCommand(result)
        viewCommands.beforeApply(command)
        if (hasNotView())
            return
        for (view in views)
            view.closeScreenWithResult(result)
        viewCommands.afterApply(command)
    }

    inner class CloseScreenWithResultCommand(val result: Int) : ViewCommand<PromoContract.View>("closeScreenWithResult", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PromoContract.View) {
            view.closeScreenWithResult(result)
        }
    }

    /**
     * Has its own tag, so it does not remove a queued showError or showLoading; replay order
     * decides which state the view shows last.
     */
    override fun showContent() {
        val command = ShowContentCommand()
        viewCommands.beforeApply(command)
        if (hasNotView())
            return
        for (view in views)
            view.showContent()
        viewCommands.afterApply(command)
    }

    inner class ShowContentCommand : ViewCommand<PromoContract.View>("showContent", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PromoContract.View) {
            view.showContent()
        }
    }

    /**
     * The nullable message is stored as given; a newer showError replaces any queued one.
     */
    override fun showError(message: String?) {
        val command = ShowErrorCommand(message)
        viewCommands.beforeApply(command)
        if (hasNotView())
            return
        for (view in views)
            view.showError(message)
        viewCommands.afterApply(command)
    }

    inner class ShowErrorCommand(val message: String?) : ViewCommand<PromoContract.View>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PromoContract.View) {
            view.showError(message)
        }
    }
}
