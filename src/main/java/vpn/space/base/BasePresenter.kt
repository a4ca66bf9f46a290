/*
 * Base Moxy presenter whose subclasses override setData, fetchData, handleIntent and processError;
 * fetchData runs once, when the first view attaches.
 */
package vpn.space.base

import android.content.Intent
import android.os.Bundle
import android.util.Log
import moxy.MvpPresenter
import vpn.space.data.models.Error

abstract class BasePresenter<T : BaseView> : MvpPresenter<T>() {

    open fun setData(data: Bundle?): BasePresenter<T> {
        return this
    }

    open fun handleIntent(requestCode: Int, resultCode: Int, data: Intent?) {}

    open fun fetchData() {}

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        fetchData()
    }

    open fun processError(error: Error) {
        Log.d("LOGGER", "ERROR: " + error.message)
    }

    /**
     * Goes through viewState, so the close is queued and replayed if no view is attached yet.
     */
    fun onBackClick() {
        viewState.closeScreen()
    }

}
