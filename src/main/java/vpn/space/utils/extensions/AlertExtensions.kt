/*
 * Context extensions that build a blocking progress loader and show bottom-sheet dialogs for hash
 * info, connection errors, language choice, login, the promo offer and cancelling a subscription.
 * Every dialog is a MaterialDialog in a wrap-content BottomSheet with 16dp corners, and most set
 * the shared peek height. Actions are passed back through lambdas. The custom-view dialogs look up
 * their button inside the shown dialog's view, cancel the dialog, and only then call the listener.
 */
package vpn.space.utils.extensions

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.bottomsheets.setPeekHeight
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.list.listItems
import com.kaopiz.kprogresshud.KProgressHUD
import splitties.resources.color
import vpn.space.R
import vpn.space.data.models.Language

/**
 * Builds the loader without showing it. It can't be dismissed by the user, so the caller must hide
 * it, and it dims the screen behind it by 0.75.
 */
fun Context.loader(): KProgressHUD = KProgressHUD.create(this)
    .setBackgroundColor(color(R.color.primary))
    .setCustomView(ProgressBar(this).apply {
        setColor(R.color.accent2)
    })
    .setCancellable(false)
    .setDimAmount(0.75f)

/**
 * Gives Java callers a static loaderFor(context) that does the same as Context.loader().
 */
@JvmName("loaderFor")
fun loader(context: Context) = context.loader()

fun Context.showHashInfoDialog() {
    MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
        title(R.string.main_label_hash)
        message(R.string.main_label_hash_body)
        positiveButton(R.string.alert_action_ok)
        setPeekHeight(res = R.dimen.peek_height)
        cornerRadius(16f)
    }
}

fun Context.showErrorConnectingDialog() {
    MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
        title(R.string.alert_error_connecting_title)
        message(R.string.alert_error_connecting_body)
        positiveButton(R.string.alert_action_ok)
        setPeekHeight(res = R.dimen.peek_height)
        cornerRadius(16f)
    }
}

fun Context.showLanguagesDialog(listener: (Language) -> Unit) {
    MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
        title(R.string.settings_label_language)
        // The index i comes from a list built from Language.values(), so it maps straight back to
        // the same entry. Because waitForPositiveButton is false, the listener fires as soon as an
        // item is tapped.
        listItems(items = Language.values().map { it.languageName }, waitForPositiveButton = false) { _, i, _ ->
            listener(Language.values()[i])
        }
        setPeekHeight(res = R.dimen.peek_height)
        cornerRadius(16f)
    }
}

fun Context.showLoginDialog(listener: () -> Unit) {
    MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
        customView(R.layout.fragment_login)
        setPeekHeight(res = R.dimen.peek_height)
        cornerRadius(16f)
    }.apply {
        view.findViewById<View>(com.vpn.flame.R.id.btnAction).onClick {
            cancel()
            listener()
        }
    }
}

fun Context.showPromoSureDialog(buyClickListener: () -> Unit, noBuyClickListener: () -> Unit) {
    MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
        // dialogWrapContent lets the custom layout keep its own height instead of filling the
        // sheet.
        customView(R.layout.dialog_promo_sure, dialogWrapContent = true)
        cornerRadius(16f)
    }.apply {
        fun applyPeekHeight() {
            setPeekHeight(res = R.dimen.peek_height)
        }
        // Peek height is applied once the sheet has been laid out
        view.postDelayed({
            applyPeekHeight()
        }, 100)

        // The dialog is cancelled before the listener runs, so the listener can open new screens
        // or dialogs without this sheet staying on top.
        view.findViewById<View>(com.vpn.flame.R.id.btnAction).onClick {
            cancel()
            buyClickListener()
        }

        view.findViewById<View>(R.id.btnSecondaryAction).onClick {
            cancel()
            noBuyClickListener()
        }
    }
}

fun Context.showCancelSubscriptionSureDialog(yesClickListener: () -> Unit) {
    MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
        title(R.string.settings_label_cancel_subscription_title)
        // Only the positive button calls back. The negative button just dismisses the dialog.
        positiveButton(R.string.settings_label_cancel_subscription_yes) {
            yesClickListener()
        }
        negativeButton(R.string.settings_label_cancel_subscription_no)
        setPeekHeight(res = R.dimen.peek_height)
        cornerRadius(16f)
    }
}
