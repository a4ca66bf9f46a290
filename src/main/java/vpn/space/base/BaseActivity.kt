/*
 * Gives Moxy MVP activities a shared BaseView implementation: a lazily built progress HUD, toasts,
 * switching between a content view and an error view with a retry button, and closing with a
 * result. Each subclass passes its own layout. Views are looked up by id, and any id missing from
 * that layout is skipped silently through the safe calls.
 */
package vpn.space.base

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.kaopiz.kprogresshud.KProgressHUD

import moxy.MvpAppCompatActivity

import splitties.toast.toast

import vpn.space.R
import vpn.space.ui.screens.payment.PaymentActivity
import vpn.space.utils.Constants
import vpn.space.utils.Screen
import vpn.space.utils.extensions.hide
import vpn.space.utils.extensions.loader
import vpn.space.utils.extensions.onClick
import vpn.space.utils.extensions.show

abstract class BaseActivity(layoutResId: Int) : MvpAppCompatActivity(layoutResId), BaseView {

    /**
     * The HUD is built on first use, so calling hideLoading before showLoading still creates it
     * just to dismiss it.
     */
    private val loader: KProgressHUD by lazy { loader(this) }

    override fun addScreen(screen: Screen, data: Any?) {
        when (screen) {
            // Only PAYMENT is handled here. data must be a String URL, or the cast throws. The
            // result comes back to onActivityResult tagged with Constants.PAYMENT_RC.
            Screen.PAYMENT -> startActivityForResult(Intent(this, PaymentActivity::class.java)
                    .putExtra("url", data as String), Constants.PAYMENT_RC)
            else -> Unit
        }
    }

    override fun showLoading() {
        loader.show()
    }

    override fun hideLoading() = loader.dismiss()

    override fun showMessage(message: Int) = toast(message)

    override fun showMessage(message: String?) {
        message?.let { toast(message) }
    }

    override fun showContent() {
        findViewById<View>(com.vpn.flame.R.id.contentView)?.show()
        findViewById<View>(R.id.errorView)?.hide()
    }

    override fun showError(error: String?) {
        findViewById<View>(com.vpn.flame.R.id.contentView)?.hide()
        findViewById<TextView>(R.id.tvError)?.text = error
        // The retry listener is set again on every showError call, and it calls the onRetry
        // declared by BaseView.
        findViewById<View>(R.id.btnRetry)?.onClick {
            onRetry()
        }
        findViewById<View>(R.id.errorView)?.show()
    }

    override fun closeScreen() = finish()

    /**
     * setResult must come before finish so the caller's onActivityResult receives this code.
     */
    override fun closeScreenWithResult(resultCode: Int) {
        setResult(resultCode)
        finish()
    }
}
