/*
 * Fetches the tariff and then the server list, posting each result to the UI thread, and turns the
 * servers into free and premium lists sorted by a random speed. Success or failure ends loading
 * through proceedSuccessServers or proceedError. The tarif field must be set before servers are
 * handled or selected, because both read it. A premium pick on a free tariff opens the premium
 * screen; any other pick is saved, closes the screen and is broadcast.
 */
package vpn.space.ui.screens.servers

import kotlin.properties.Delegates
import kotlin.random.Random
import vpn.space.base.BasePresenter
import vpn.space.data.models.Error
import vpn.space.data.models.Server
import vpn.space.data.models.Tarif
import vpn.space.data.models.result.ServersResult
import vpn.space.data.models.result.TarifResult
import vpn.space.managers.BroadcastManager
import vpn.space.repository.Repository
import vpn.space.utils.Constants
import vpn.space.utils.Screen
import vpn.space.utils.extensions.letOnUI
import vpn.space.utils.extensions.runOnBg

class ServersPresenter(
    private val repository: Repository,
    private val broadcastManager: BroadcastManager
) : BasePresenter<ServersContract.View>(),
    ServersContract.Presenter{

    /**
     * Reading this before a successful tariff fetch throws IllegalStateException.
     */
    private var tarif by Delegates.notNull<Tarif>()

    fun onResume() {
        fetchData()
    }

    override fun fetchData() {
        super.fetchData()

        runOnBg(viewState::showLoading) {
            // The tariff request comes first, so its result is posted before the server request
            // starts.
            val tarifResult = repository.fetchTarif()
            tarifResult.letOnUI {
                when (it) {
                    is TarifResult.Success -> tarif = it.tarif
                    is TarifResult.Failure -> proceedError(it.error)
                }
            }

            val serversResult = repository.fetchServers()
            serversResult.letOnUI {
                when (it) {
                    is ServersResult.Success -> proceedSuccessServers(it.servers)
                    is ServersResult.Failure -> proceedError(it.error)
                }
            }
        }
    }

    override fun onServerSelected(server: Server) {
        // Only the case of a premium server on a free tariff is blocked; a free tariff can still
        // pick free servers.
        if (!server.isFree && tarif.isFree)
            viewState.addScreen(Screen.GET_PREMIUM)
        else {
            repository.saveCurrentServer(server)
            viewState.closeScreen()
            broadcastManager.sendUpdateServer()
        }
    }

    override fun onGetPremiumClick() {
        viewState.addScreen(Screen.GET_PREMIUM)
    }

    fun proceedSuccessServers(servers: List<Server>) {
        viewState.hideLoading()
        // On a free tariff only free servers are enabled; on any other tariff every server is
        // enabled.
        servers.forEach { it.isEnabled = if (tarif.isFree) it.isFree else true }
        val free = servers.filter { it.isFree }
            .onEach { it.speed = Random.nextInt(Constants.MIN_SPEED_FREE, Constants.MAX_SPEED_FREE) }
            .sortedByDescending { it.speed }
        val premium = servers.filter { !it.isFree }
            .onEach { it.speed = Random.nextInt(Constants.MIN_SPEED_PREMIUM, Constants.MAX_SPEED_PREMIUM) }
            .sortedByDescending { it.speed }

        viewState.showServers(free, premium)
        viewState.showTariff(tarif)
    }

    fun proceedError(error: Error) {
        viewState.hideLoading()
        viewState.showMessage(error.message)
    }

    override fun onFirstViewAttach() {

    }
}
