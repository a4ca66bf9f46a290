/*
 * Sits between the presenter and the screen's real views as a Moxy view state: each View call is
 * wrapped in a command object, recorded in the command queue, then forwarded to every attached
 * view. Recording happens in beforeApply before the attachment check, so calls made while no view
 * is attached are kept and Moxy replays the queue to views that attach later. Every command uses
 * AddToEndSingleStrategy, so the queue keeps only the newest command of each command class, at the
 * end. The inner command classes exist so that a call can be stored and applied again.
 */
package vpn.space.ui.screens.purchases

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import vpn.space.data.models.Tarif
import vpn.space.ui.models.TariffDetails
import vpn.space.utils.Screen

/**
 * Implements the contract's View itself, so the presenter can treat it as its view; views holds
 * the real views attached at the moment.
 */
class `GetPremiumContract$View$$State` : MvpViewState<GetPremiumContract.View>(), GetPremiumContract.View {
	override fun showSubscriptionDialog(client: BillingClient, params: BillingFlowParams) {
		val command = ShowSubscriptionDialogCommand(client, params)
		// The queue is updated first: the strategy drops any earlier ShowSubscriptionDialogCommand
		// and appends this one, even when no view is attached.
		viewCommands.beforeApply(command)

		// With no attached view the call stops here, and the command stays queued until a view
		// attaches.
		if (hasNotView()) return
		// Every attached view gets the same client and params, so with two views the billing
		// dialog is requested twice.
		for (view in views) view.showSubscriptionDialog(client, params)
		// afterApply lets the strategy adjust the queue once the views have run the command; with
		// AddToEndSingleStrategy the command stays queued for later replay.
		viewCommands.afterApply(command)
	}

	/**
	 * Holds the BillingClient reference for as long as the command is queued, so a view attaching
	 * later receives that same client object.
	 */
	inner class ShowSubscriptionDialogCommand internal constructor(val billingClient: BillingClient, val flowParams: BillingFlowParams): ViewCommand<GetPremiumContract.View>("showSubscriptionDialog", AddToEndSingleStrategy::class.java) {
		override fun apply(view: GetPremiumContract.View) {
			view.showSubscriptionDialog(billingClient, flowParams)
		}
	}

	/**
	 * Example: showBuyButton(true) then showBuyButton(false) while detached leaves one
	 * ShowBuyButtonCommand(false) queued, so the attaching view only sees the button hidden.
	 */
	override fun showBuyButton(isVisible: Boolean) {
		val command = ShowBuyButtonCommand(isVisible)
		viewCommands.beforeApply(command)

		if (hasNotView()) return
		for (view in views) view.showBuyButton(isVisible)
		viewCommands.afterApply(command)
	}

	inner class ShowBuyButtonCommand internal constructor(val isVisible: Boolean): ViewCommand<GetPremiumContract.View>("showBuyButton", AddToEndSingleStrategy::class.java) {
		override fun apply(view: GetPremiumContract.View) {
			view.showBuyButton(isVisible)
		}
	}

	override fun showCurrentTarif(tarif: Tarif) {
		val command = ShowCurrentTarifCommand(tarif)
		viewCommands.beforeApply(command)

		if (hasNotView()) return
		for (view in views) view.showCurrentTarif(tarif)
		viewCommands.afterApply(command)
	}

	inner class ShowCurrentTarifCommand internal constructor(val tarif: Tarif): ViewCommand<GetPremiumContract.View>("showCurrentTarif", AddToEndSingleStrategy::class.java) {
		override fun apply(view: GetPremiumContract.View) {
			view.showCurrentTarif(tarif)
		}
	}

	/**
	 * The command stores the given list as is, and replay hands that same list object to the view.
	 */
	override fun showCurrentTariffs(tariffs: List<TariffDetails>) {
		val command = ShowCurrentTariffsCommand(tariffs)
		viewCommands.beforeApply(command)

		if (hasNotView()) return
		for (view in views) view.showCurrentTariffs(tariffs)
		viewCommands.afterApply(command)
	}

	inner class ShowCurrentTariffsCommand internal constructor(val tariffDetailsList: List<TariffDetails>): ViewCommand<GetPremiumContract.View>("showCurrentTariffs", AddToEndSingleStrategy::class.java) {
		override fun apply(view: GetPremiumContract.View) {
			view.showCurrentTariffs(tariffDetailsList)
		}
	}

	/**
	 * From here on the methods are inherited through BaseView rather than declared in
	 * GetPremiumContract.View, and they follow the same queue-then-forward pattern.
	 */
	override fun setupUI() {
		val command = SetupUICommand()
		viewCommands.beforeApply(command)

		if (hasNotView()) return
		for (view in views) view.setupUI()
		viewCommands.afterApply(command)
	}

	inner class SetupUICommand internal constructor(): ViewCommand<GetPremiumContract.View>("setupUI", AddToEndSingleStrategy::class.java) {
		override fun apply(view: GetPremiumContract.View) {
			view.setupUI()
		}
	}

	override fun onRetry() {
		val command = OnRetryCommand()
		viewCommands.beforeApply(command)

		if (hasNotView()) return
		for (view in views) view.onRetry()
		viewCommands.afterApply(command)
	}

	inner class OnRetryCommand internal constructor(): ViewCommand<GetPremiumContract.View>("onRetry", AddToEndSingleStrategy::class.java) {
		override fun apply(view: GetPremiumContract.View) {
			view.onRetry()
		}
	}

	/**
	 * ShowLoadingCommand and HideLoadingCommand are different classes, so neither removes the
	 * other; after showLoading then hideLoading while detached, both stay queued and replay in
	 * that order, ending with loading hidden.
	 */
	override fun showLoading() {
		val command = ShowLoadingCommand()
		viewCommands.beforeApply(command)

		if (hasNotView()) return
		for (view in views) view.showLoading()
		viewCommands.afterApply(command)
	}

	inner class ShowLoadingCommand internal constructor(): ViewCommand<GetPremiumContract.View>("showLoading", AddToEndSingleStrategy::class.java) {
		override fun apply(view: GetPremiumContract.View) {
			view.showLoading()
		}
	}

	override fun hideLoading() {
		val command = HideLoadingCommand()
		viewCommands.beforeApply(command)

		if (hasNotView()) return
		for (view in views) view.hideLoading()
		viewCommands.afterApply(command)
	}

	inner class HideLoadingCommand internal constructor(): ViewCommand<GetPremiumContract.View>("hideLoading", AddToEndSingleStrategy::class.java) {
		override fun apply(view: GetPremiumContract.View) {
			view.hideLoading()
		}
	}

	/**
	 * data may be null and is passed through unchanged, both now and on replay.
	 */
	override fun addScreen(screen: Screen, data: Any?) {
		val command = AddScreenCommand(screen, data)
		viewCommands.beforeApply(command)

		if (hasNotView()) return
		for (view in views) view.addScreen(screen, data)
		viewCommands.afterApply(command)
	}

	inner class AddScreenCommand internal constructor(val screen: Screen, val data: Any?): ViewCommand<GetPremiumContract.View>("addScreen", AddToEndSingleStrategy::class.java) {
		override fun apply(view: GetPremiumContract.View) {
			view.addScreen(screen, data)
		}
	}

	override fun showScreen(screen: Screen) {
		val command = ShowScreenCommand(screen)
		viewCommands.beforeApply(command)

		if (hasNotView()) return
		for (view in views) view.showScreen(screen)
		viewCommands.afterApply(command)
	}

	inner class ShowScreenCommand internal constructor(val screen: Screen): ViewCommand<GetPremiumContract.View>("showScreen", AddToEndSingleStrategy::class.java) {
		override fun apply(view: GetPremiumContract.View) {
			view.showScreen(screen)
		}
	}

	/**
	 * Both showMessage overloads share the tag "showMessage" but use separate command classes, so
	 * a queued resource-id message and a queued text message can coexist, while a second call of
	 * the same overload replaces the first.
	 */
	override fun showMessage(messageResId: Int) {
		val command = ShowMessageCommand(messageResId)
		viewCommands.beforeApply(command)

		if (hasNotView()) return
		for (view in views) view.showMessage(messageResId)
		viewCommands.afterApply(command)
	}

	inner class ShowMessageCommand internal constructor(val messageResId: Int): ViewCommand<GetPremiumContract.View>("showMessage", AddToEndSingleStrategy::class.java) {
		override fun apply(view: GetPremiumContract.View) {
			view.showMessage(messageResId)
		}
	}

	override fun showMessage(message: String?) {
		val command = ShowMessage1Command(message)
		viewCommands.beforeApply(command)

		if (hasNotView()) return
		for (view in views) view.showMessage(message)
		viewCommands.afterApply(command)
	}

	inner class ShowMessage1Command internal constructor(val message: String?): ViewCommand<GetPremiumContract.View>("showMessage", AddToEndSingleStrategy::class.java) {
		override fun apply(view: GetPremiumContract.View) {
			view.showMessage(message)
		}
	}

	/**
	 * A queued CloseScreenCommand is also replayed to a view that attaches later.
	 */
	override fun closeScreen() {
		val command = CloseScreenCommand()
		viewCommands.beforeApply(command)

		if (hasNotView()) return
		for (view in views) view.closeScreen()
		viewCommands.afterApply(command)
	}

	inner class CloseScreenCommand internal constructor(): ViewCommand<GetPremiumContract.View>("closeScreen", AddToEndSingleStrategy::class.java) {
		override fun apply(view: GetPremiumContract.View) {
			view.closeScreen()
		}
	}

	/**
	 * resultCode is kept in the command, so a replay closes with the same code.
	 */
	override fun closeScreenWithResult(resultCode: Int) {
		val command = CloseScreenWithResultCommand(resultCode)
		viewCommands.beforeApply(command)

		if (hasNotView()) return
		for (view in views) view.closeScreenWithResult(resultCode)
		viewCommands.afterApply(command)
	}

	inner class CloseScreenWithResultCommand internal constructor(val resultCode: Int): ViewCommand<GetPremiumContract.View>("closeScreenWithResult", AddToEndSingleStrategy::class.java) {
		override fun apply(view: GetPremiumContract.View) {
			view.closeScreenWithResult(resultCode)
		}
	}

	override fun showContent() {
		val command = ShowContentCommand()
		viewCommands.beforeApply(command)

		if (hasNotView()) return
		for (view in views) view.showContent()
		viewCommands.afterApply(command)
	}

	inner class ShowContentCommand internal constructor(): ViewCommand<GetPremiumContract.View>("showContent", AddToEndSingleStrategy::class.java) {
		override fun apply(view: GetPremiumContract.View) {
			view.showContent()
		}
	}

	/**
	 * Errors follow the same one-per-class rule: showError("a") then showError("b") while detached
	 * leaves only the "b" command to replay.
	 */
	override fun showError(message: String?) {
		val command = ShowErrorCommand(message)
		viewCommands.beforeApply(command)

		if (hasNotView()) return
		for (view in views) view.showError(message)
		viewCommands.afterApply(command)
	}

	inner class ShowErrorCommand internal constructor(val message: String?): ViewCommand<GetPremiumContract.View>("showError", AddToEndSingleStrategy::class.java) {
		override fun apply(view: GetPremiumContract.View) {
			view.showError(message)
		}
	}
}
