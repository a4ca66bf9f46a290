/*
 * Hosts the auth screen: it launches the Google sign-in activity when the presenter asks for it
 * and passes every activity result back to the presenter, which decides what happens next.
 */
package vpn.space.ui.screens.auth

import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin
import vpn.space.R
import vpn.space.base.BaseFragment

class AuthFragment : BaseFragment(R.layout.fragment_start), AuthContract.View {

    /**
     * The presenter comes from Koin's root scope rather than a fragment scope, while moxyPresenter
     * ties it to this view.
     */
    private val presenter by moxyPresenter { getKoin().scopeRegistry.rootScope.get<AuthPresenter>() }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every request code is forwarded; handleIntent does the filtering by code.
        presenter.handleIntent(requestCode, resultCode, data)
    }

    override fun startSignIn() {
        // Request code 10001 is the sign-in request handled by AuthPresenter.handleIntent
        startActivityForResult(
            GoogleSignIn.getClient(
                requireContext(),
                GoogleSignInOptions.Builder()
                    .requestIdToken(getString(R.string.oauth_client_id))
                    .requestEmail()
                    .requestProfile()
                    .build()
            ).signInIntent,
            10001
        )
    }
}
