/*
 * Pairs a view that can launch sign-in with a presenter that receives activity results.
 */
package vpn.space.ui.screens

import android.content.Intent
import vpn.space.base.BaseView

interface StartContract {
    interface View : BaseView {
        fun startSignIn()
    }
    interface Presenter {
        fun handleIntent(requestCode: Int, resultCode: Int, data: Intent?)
    }
}
