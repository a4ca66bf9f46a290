/*
 * Decides which screen follows launch. A stored uid is checked with the repository; without one,
 * Google sign-in starts, and its result comes back through handleIntent as an ID token passed to
 * auth. A valid uid and a successful auth both lead to checkPurchases. It connects a billing
 * client and opens the main screen or the premium screen, based on the subscriptions it finds.
 * Repository and billing queries are wrapped in showLoading and hideLoading on the view.
 */
package vpn.space.ui.screens

import android.app.Activity
import android.content.Intent

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.gms.auth.api.signin.GoogleSignIn

import vpn.space.base.BasePresenter
import vpn.space.data.models.result.AuthResult
import vpn.space.data.models.result.CheckUidResult
import vpn.space.repository.Repository
import vpn.space.repository.uid
import vpn.space.utils.Constants
import vpn.space.utils.Screen
import vpn.space.utils.extensions.letOnUI
import vpn.space.utils.extensions.runOnBg

class StartPresenter constructor(
    private val repository: Repository,
    private val billingClientBuilder: BillingClient.Builder
) : BasePresenter<StartContract.View>(), StartContract.Presenter {

    private lateinit var billingClient: BillingClient

    /**
     * Branch order matters. Request code 2002 with a result that is neither OK nor CANCELED falls
     * through to "Unknown error", as does any other request code.
     */
    override fun handleIntent(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.AUTH_WITH_BUY_RC) {
            // A failed sign-in task has no result to read; it ends as a failed sign-in.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            if (task.isSuccessful) task.result?.idToken?.let { auth(it) } else viewState.showError("Auth error")
        } else if (resultCode == Activity.RESULT_OK && requestCode == 2002) {
            viewState.showScreen(Screen.MAIN)
        } else if (resultCode != Activity.RESULT_OK && requestCode == Constants.AUTH_WITH_BUY_RC) {
            viewState.showError("Auth error")
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 2002) {
            viewState.closeScreen()
        } else {
            viewState.showError("Unknown error")
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // A uid of -1 means none is stored, so sign-in starts instead.
        if (repository.uid != -1) {
            checkUid()
        } else {
            viewState.startSignIn()
        }
    }


    /**
     * Success goes on to the purchase check. Failure restarts sign-in, the same as having no
     * stored uid.
     */
    private fun checkUid() = runOnBg(viewState::showLoading) {
        repository.checkUid().letOnUI(viewState::hideLoading) {
            when (this) {
                is CheckUidResult.Success -> {
                    checkPurchases()
                }
                is CheckUidResult.Failure -> {
                    viewState.startSignIn()
                }
            }
        }
    }


    private fun auth(token: String) = runOnBg(viewState::showLoading) {
        repository.auth(token).letOnUI(viewState::hideLoading) {
            when (this) {
                is AuthResult.Success -> {
                    checkPurchases()
                }
                is AuthResult.Failure -> {
                    // On failure the flow stops at this message and goes to no other screen.
                    viewState.showMessage(error.message)
                }
            }
        }
    }


    private fun checkPurchases() {
        // A new client is built and assigned on every call, before startConnection uses it.
        // Purchase updates reach an empty listener and are ignored.
        billingClient = billingClientBuilder
            .setListener { _, _ -> }
            .enablePendingPurchases()
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                runOnBg(viewState::showLoading) {
                    billingClient.queryPurchases(BillingClient.SkuType.SUBS).letOnUI(viewState::hideLoading) {
                        // This is true when the list is null or empty. A null list gives null !=
                        // false, which is true, so the premium screen is shown.
                        if (purchasesList?.isEmpty() != false) {
                            viewState.addScreen(Screen.GET_PREMIUM, false)
                        } else {
                            // Each purchase issues its own screen call in list order. With one
                            // acknowledged purchase and one pending purchase, MAIN and then
                            // GET_PREMIUM are both sent.
                            purchasesList?.forEach {
                                if (it.purchaseState == Purchase.PurchaseState.PURCHASED && it.isAcknowledged) {
                                    viewState.showScreen(Screen.MAIN)
                                } else {
                                    viewState.addScreen(Screen.GET_PREMIUM, false)
                                }
                            }
                        }

                    }
                }
            }

            // Hides the spinner directly, because no query ran to hide it.
            override fun onBillingServiceDisconnected() {
                viewState.hideLoading()
                viewState.showMessage("Error load subscriptions")
            }
        })
    }
}
