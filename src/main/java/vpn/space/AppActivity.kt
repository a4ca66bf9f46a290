/*
 * Chooses the first screen at launch from state stored in the Koin-injected Repository, showing
 * either the authorization screen or the greeting screen.
 */
package vpn.space

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import org.koin.android.ext.android.inject

import vpn.space.repository.Repository
import vpn.space.ui.screens.auth.AuthFragment
import vpn.space.ui.screens.hello.HelloFragment

class AppActivity : AppCompatActivity(R.layout.activity_app) {

    val repository: Repository by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A stored uid (anything but -1) or a launch that isn't the first both lead to
        // AuthFragment. Only a first launch with no uid shows HelloFragment.
        val screen = if (repository.getUid() != -1 || !repository.isFirstLaunch())
            AuthFragment() else HelloFragment()
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, screen)
                .commit()
    }
}
