/*
 * Pairs the auth presenter's activity-result handler with a view that can start sign-in.
 */
package vpn.space.ui.screens.auth

import android.content.Intent

import vpn.space.base.BaseView

interface AuthContract {

    interface Presenter {
        fun handleIntent(requestCode: Int, resultCode: Int, data: Intent?)
    }

    interface View : BaseView {
        fun startSignIn()
    }
}
