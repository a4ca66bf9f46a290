/*
 * Gives Moxy MVP fragments the BaseView implementation together with navigation. addScreen pushes
 * a screen with the addFragment extension or starts an activity for a result. showScreen switches
 * screens with the showFragment extension. onActivityResult turns a successful result for request
 * code 2002 into the Congratulations screen. setupUI is called from onViewCreated, so subclasses
 * override it to bind views once the view exists. The loader and toast calls are guarded so they
 * don't fail once the fragment is detached.
 */
package vpn.space.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.os.bundleOf

import com.kaopiz.kprogresshud.KProgressHUD

import moxy.MvpAppCompatFragment

import splitties.init.appCtx
import splitties.toast.toast

import vpn.space.R
import vpn.space.ui.screens.congratulations.CongratulationsFragment
import vpn.space.ui.screens.hello.HelloFragment
import vpn.space.ui.screens.main.MainFragment
import vpn.space.ui.screens.onboarding.OnboardingFragment
import vpn.space.ui.screens.payment.PaymentActivity
import vpn.space.ui.screens.privacy.PrivacyFragment
import vpn.space.ui.screens.promo.PromoFragment
import vpn.space.ui.screens.purchases.GetPremiumActivity
import vpn.space.ui.screens.servers.ServersFragment
import vpn.space.ui.screens.settings.SettingsFragment
import vpn.space.utils.Constants
import vpn.space.utils.Screen
import vpn.space.utils.extensions.addFragment
import vpn.space.utils.extensions.hide
import vpn.space.utils.extensions.loader
import vpn.space.utils.extensions.onClick
import vpn.space.utils.extensions.openRateScreen
import vpn.space.utils.extensions.openTellFriendScreen
import vpn.space.utils.extensions.show
import vpn.space.utils.extensions.showFragment

abstract class BaseFragment(layoutResId: Int) : MvpAppCompatFragment(layoutResId), BaseView {

    /**
     * requireContext throws when the fragment is detached, which is why showLoading and
     * hideLoading check activity before they touch the loader.
     */
    private val loader: KProgressHUD by lazy { loader(requireContext()) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK together with request code 2002 opens Congratulations; cancelled results
        // and other request codes fall through and do nothing here.
        if (resultCode == Activity.RESULT_OK && requestCode == 2002)
            addScreen(Screen.CONGRATULATIONS)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupUI runs after super.onViewCreated, so inside overrides the fragment's view is
        // already available.
        setupUI()
    }

    override fun setupUI() {}

    override fun showLoading() {
        if (activity != null) loader.show()
    }

    /**
     * When detached this returns Unit and never builds or touches the loader.
     */
    override fun hideLoading() = if (activity != null) loader.dismiss() else Unit

    override fun addScreen(screen: Screen, data: Any?) {
        when (screen) {
            Screen.SERVERS -> addFragment(screen, ServersFragment())
            // GET_PREMIUM and PAYMENT start activities whose results return to onActivityResult;
            // SERVERS, SETTINGS and CONGRATULATIONS are pushed with addFragment.
            Screen.GET_PREMIUM -> startActivityForResult(Intent(activity, GetPremiumActivity::class.java),
                Constants.GET_PREMIUM_RC)
            Screen.SETTINGS -> addFragment(screen, SettingsFragment())
            Screen.RATE -> openRateScreen()
            Screen.TELL_FRIEND -> openTellFriendScreen()
            Screen.CONGRATULATIONS -> addFragment(screen, CongratulationsFragment())
            // As in BaseActivity, data must be a String URL, or the cast throws.
            Screen.PAYMENT -> startActivityForResult(Intent(activity, PaymentActivity::class.java)
                .putExtra("url", data as String), Constants.PAYMENT_RC)
            else -> Unit
        }
    }

    /**
     * Unlike addScreen, this uses showFragment for every case, and screens not listed are ignored.
     */
    override fun showScreen(screen: Screen) {
        when (screen) {
            Screen.CONGRATULATIONS -> showFragment(screen, CongratulationsFragment())
            Screen.HELLO -> showFragment(screen, HelloFragment())
            Screen.PRIVACY -> showFragment(screen, PrivacyFragment())
            Screen.ONBOARDING -> showFragment(screen, OnboardingFragment())
            Screen.PROMOTION -> {
                showFragment(screen, PromoFragment())
            }
            Screen.CONGRATULATIONS_FROM_PROMO -> {
                // Reuses CongratulationsFragment with the isPromo argument set to true; the plain
                // CONGRATULATIONS case passes no arguments.
                showFragment(screen, CongratulationsFragment().apply {
                    arguments = bundleOf("isPromo" to true)
                })
            }
            Screen.MAIN -> showFragment(screen, MainFragment())
            else -> Unit
        }
    }

    override fun onRetry() {}

    /**
     * After detach context is null, so the toast falls back to the application context and is
     * still shown.
     */
    override fun showMessage(message: Int) = (context ?: appCtx).toast(message)

    override fun showMessage(message: String?) {
        message?.let { (context ?: appCtx).toast(message) }
    }

    override fun showContent() {
        // view is null before onCreateView and after onDestroyView, which turns these lookups into
        // no-ops at those times.
        view?.findViewById<View>(com.vpn.flame.R.id.contentView)?.show()
        view?.findViewById<View>(R.id.errorView)?.hide()
    }

    override fun showError(error: String?) {
        view?.findViewById<View>(com.vpn.flame.R.id.contentView)?.hide()
        view?.findViewById<TextView>(R.id.tvError)?.text = error
        view?.findViewById<View>(R.id.btnRetry)?.onClick {
            onRetry()
        }
        view?.findViewById<View>(R.id.errorView)?.show()
    }

    override fun closeScreen() {
        // Behaves like a back press on the host activity, and does nothing if the fragment is
        // detached.
        activity?.onBackPressed()
    }
}
