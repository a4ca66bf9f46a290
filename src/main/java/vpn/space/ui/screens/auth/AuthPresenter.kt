/*
 * Decides whether the user needs Google sign-in and trades the resulting ID token for a backend
 * session. A stored uid other than -1 is checked first; otherwise, or if the check fails, the view
 * starts sign-in, and the fragment passes the activity result back to handleIntent. Repository
 * calls run off the UI thread between showLoading and hideLoading.
 */
package vpn.space.ui.screens.auth

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import vpn.space.base.BasePresenter
import vpn.space.data.models.result.AuthResult
import vpn.space.data.models.result.CheckUidResult
import vpn.space.repository.Repository
import vpn.space.utils.Screen
import vpn.space.utils.extensions.letOnUI
import vpn.space.utils.extensions.runOnBg

class AuthPresenter(private val repository: Repository) : BasePresenter<AuthContract.View>(),
    AuthContract.Presenter {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // -1 means no uid is stored, so a stored uid such as 42 is checked instead of signing in
        // again.
        if (repository.getUid() != -1) checkUid() else viewState.startSignIn()
    }

    override fun handleIntent(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // 10001 is the sign-in request code used by AuthFragment.startSignIn
        when {
            resultCode == Activity.RESULT_OK && requestCode == 10001 ->
                GoogleSignIn.getSignedInAccountFromIntent(data).let { task ->
                    // A failed sign-in task has no result to read; it ends as a failed sign-in.
                    if (!task.isSuccessful) viewState.showError("Auth error")
                    else task.result?.run {
                        // A missing account or ID token ends silently, with no auth call and no
                        // error shown.
                        idToken?.apply(::auth)
                    }
                }
            resultCode != Activity.RESULT_OK && requestCode == 10001 -> {
                viewState.showError("Auth error")
            }
            else -> {
                // Reached for any other request code, even when its result was OK.
                viewState.showError("Unknown error")
            }
        }
    }

    private fun checkUid() = runOnBg(viewState::showLoading) {
        letOnUI(repository.checkUid(), viewState::hideLoading) { checkResult ->
            when (checkResult) {
                is CheckUidResult.Success -> viewState.showScreen(Screen.MAIN)
                is CheckUidResult.Failure -> viewState.startSignIn()
            }
        }
    }

    private fun auth(token: String) = runOnBg(viewState::showLoading) {
        letOnUI(repository.auth(token), viewState::hideLoading) { authResult ->
            when (authResult) {
                is AuthResult.Success -> viewState.showScreen(Screen.MAIN)
                is AuthResult.Failure -> viewState.showMessage(authResult.error.message)
            }
        }
    }
}
