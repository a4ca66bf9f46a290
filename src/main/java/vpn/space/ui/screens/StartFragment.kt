/*
 * Start screen fragment that gets its StartPresenter from Koin through Moxy. It opens Google
 * sign-in when the presenter asks and hands every activity result back to the presenter.
 */
package vpn.space.ui.screens

import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin
import vpn.space.R
import vpn.space.base.BaseFragment
import vpn.space.utils.Constants

class StartFragment : BaseFragment(R.layout.fragment_start), StartContract.View {
    private val presenter: StartPresenter by moxyPresenter { getKoin().get<StartPresenter>() }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All results are forwarded whatever the requestCode, so handleIntent must pick out the
        // sign-in result.
        presenter.handleIntent(requestCode, resultCode, data)
    }

    override fun startSignIn() {
        // Sign-in asks for an ID token for the client id stored in resources, plus email and
        // profile.
        val googleSignInClient =
            GoogleSignIn.getClient(
                requireContext(),
                GoogleSignInOptions.Builder()
                    .requestIdToken(getString(R.string.oauth_client_id))
                    .requestEmail()
                    .requestProfile()
                    .build()
            )
        // This code comes back as requestCode in onActivityResult and is passed to handleIntent.
        startActivityForResult(googleSignInClient.signInIntent, Constants.AUTH_WITH_BUY_RC)
    }
}
