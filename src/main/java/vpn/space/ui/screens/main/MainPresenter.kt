/*
 * Drives the main VPN screen by loading the current server and tariff, starting and stopping the
 * tunnel through VpnManager, and turning VPN intents into view updates. Loading is a chain:
 * fetchData, then checkFirebaseToken (which first uploads any pending push token), then
 * fetchServer, proceedSuccessServer, fetchTarif and proceedSuccessTarif. Each request runs in the
 * background and its result is handled on the UI thread. Connecting goes from onStartClick through
 * prepareVpn, where the view asks for VPN permission, then to onVpnGranted or handleResult, and
 * finally fetchOvpn and startVpn. server, tarif, vpnState, serverSpeed and the traffic sum are
 * shared state that handleVpnIntent reads and updates, and any repository failure ends in
 * handleError.
 */
package vpn.space.ui.screens.main

import android.app.Activity
import android.content.Intent

import io.reactivex.disposables.Disposable

import kotlin.random.Random

import org.koin.java.KoinJavaComponent.inject

import vpn.space.base.BasePresenter
import vpn.space.data.models.Error
import vpn.space.data.models.Server
import vpn.space.data.models.Tarif
import vpn.space.data.models.result.OvpnResult
import vpn.space.data.models.result.ServerResult
import vpn.space.data.models.result.TarifResult
import vpn.space.data.models.result.UpdateFirebaseTokenResult
import vpn.space.managers.VpnManager
import vpn.space.managers.VpnState
import vpn.space.repository.Repository
import vpn.space.repository.currentVpnTime
import vpn.space.repository.pushToken
import vpn.space.repository.startVpnTime
import vpn.space.utils.Constants
import vpn.space.utils.Screen
import vpn.space.utils.extensions.interval
import vpn.space.utils.extensions.letOnUI
import vpn.space.utils.extensions.runOnBg

class MainPresenter(val repository: Repository) : BasePresenter<MainContract.View>(), MainContract.Presenter {

    /**
     * Stays null until fetchServer succeeds. Until then onResume returns early,
     * proceedSuccessTarif drops its result and fetchOvpn reports an error.
     */
    private var server: Server? = null
    private var tarif: Tarif? = null
    /**
     * Seeded from the tariff's monthly usage in proceedSuccessTarif, then increased by each
     * "byteSum" intent extra.
     */
    private var currentMonthTraficSum: Float = 0.0F
    private var timer: Disposable? = null
    /**
     * Displayed speed value: seeded at random within the server's tier range, then moved by a
     * random step on each byte update.
     */
    private var serverSpeed: Int = 0

    internal val vpnManager: VpnManager by inject(VpnManager::class.java)
    /**
     * Last state received through handleVpnIntent, not a live query of VpnManager.
     */
    private var vpnState: VpnState = VpnState.DISCONNECTED

    override fun fetchData() {
        // Reloading while any connection state other than DISCONNECTED is recorded stops the
        // tunnel first.
        if (vpnState != VpnState.DISCONNECTED)
            vpnManager.stopVpn()
        viewState.showLoading()
        checkFirebaseToken()
    }

    fun onResume() {
        // There is nothing to refresh before the first load has set server.
        if (server == null)
            return
        fetchTarif()
    }

    override fun handleResult(requestCode: Int, resultCode: Int) {
        // requestCode is ignored, so any OK result fetches the config and starts the VPN.
        if (resultCode == Activity.RESULT_OK)
            fetchOvpn()
    }

    override fun onServersClick() {
        viewState.addScreen(Screen.SERVERS)
    }

    override fun onTariffTypeClick() {
        viewState.addScreen(Screen.GET_PREMIUM)
    }

    override fun onSettingsClick() {
        viewState.addScreen(Screen.SETTINGS)
    }

    override fun onStartClick() {
        timer?.dispose()


        // A suspended tariff opens the premium screen instead of toggling. A null tariff falls
        // through to the state check.
        if (tarif?.isSuspended == true)
            viewState.addScreen(Screen.GET_PREMIUM)
        else when (vpnManager.getState()) {
            VpnState.CONNECTED -> vpnManager.stopVpn()
            VpnState.DISCONNECTED -> prepareVpn()
            VpnState.WAIT -> vpnManager.stopVpn()
            VpnState.AUTH -> vpnManager.stopVpn()
            VpnState.RECONNECTING -> vpnManager.stopVpn()
            VpnState.NONETWORK -> vpnManager.stopVpn()
            else -> {}
        }
    }

    override fun onGetPremiumClick() {
        viewState.addScreen(Screen.GET_PREMIUM)
    }

    private fun prepareVpn(){
        // The tariff refresh is asynchronous and runs alongside the permission request made by the
        // view.
        fetchTarif()
        viewState.prepareVpn()
    }

    override fun onStopClick() {
        timer?.dispose()
    }

    override fun onVpnGranted() = fetchOvpn()

    override fun handleVpnIntent(vpnIntent: Intent) {

        try{
            if(vpnIntent.hasExtra("byteSum")){
                currentMonthTraficSum += vpnIntent.getFloatExtra("byteSum", 0f)

                // Clamp bounds: the free or premium speed range, as in proceedSuccessServer.
                val minSpeed = if(server?.isFree == true)
                    Constants.MIN_SPEED_FREE
                else Constants.MIN_SPEED_PREMIUM

                val maxSpeed = if(server?.isFree == true)
                    Constants.MAX_SPEED_FREE
                else Constants.MAX_SPEED_PREMIUM

                // Random.nextInt(a, b) returns a value from a up to, but not including, b. For
                // example, speed 50 with step 7 going down gives 43, which is then raised to
                // minSpeed if it falls below.
                val upDown = Random.nextInt(Constants.MIN_STEP_SPEED, Constants.MAX_STEP_SPEED)

                serverSpeed = if(Random.nextBoolean())
                    serverSpeed - upDown
                else serverSpeed + upDown

                if(serverSpeed < minSpeed)
                    serverSpeed = minSpeed
                else if(serverSpeed > maxSpeed)
                    serverSpeed = maxSpeed

                // Shown only once the tariff is loaded; the state below is handled either way.
                tarif?.tpParams?.let {
                    viewState.showStatInfo(it, currentMonthTraficSum, serverSpeed)
                }
            }

            if(vpnIntent.hasExtra("state")){
                val responseState = vpnIntent.getStringExtra("state")
                // valueOf throws for unknown names and !! throws for a null extra. Both are caught
                // below, which leaves vpnState unchanged.
                val receivedState: VpnState = VpnState.valueOf(responseState!!)

                // NOPROCESS followed directly by DISCONNECTED is treated as a failed connection
                // attempt. The check must run before vpnState is overwritten.
                if(vpnState == VpnState.NOPROCESS && receivedState == VpnState.DISCONNECTED)
                    handleErrorConnecting()

                vpnState = receivedState

                when(vpnState){
                    VpnState.DISCONNECTED -> {
                        viewState.showNotConnectedState()
                        // -1 means no session is running, so the next CONNECTED makes startTimer
                        // record a new start time.
                        repository.startVpnTime = -1L
                    }
                    VpnState.CONNECTED -> {
                        // Throws if CONNECTED arrives before a server is loaded. The exception is
                        // caught below.
                        viewState.showConnectedState(requireNotNull(server).ip)
                        tarif?.tpParams?.let {
                            // A null speed is passed on connect, while byte updates pass the
                            // simulated value.
                            viewState.showStatInfo(it, currentMonthTraficSum, null)
                        }

                        startTimer()
                    }
                    VpnState.WAIT ->{
                        viewState.showConnectingState()
                    }
                    VpnState.AUTH -> {
                        viewState.showConnectingState()
                    }
                    VpnState.RECONNECTING -> {
                        viewState.showConnectingState()
                    }
                    VpnState.NONETWORK -> {
                        viewState.showNotConnectedState()
                    }
                    else -> {}
                }
            }
        }
        catch (exc: Exception) {
            // Failures are only logged, and the view keeps its previous state.
            exc.printStackTrace()
        }
    }

    //Firebase
    private fun checkFirebaseToken(){
        // The token is cleared only after a successful upload, so the next fetchData retries it. A
        // failure stops the chain before fetchServer.
        repository.pushToken?.let {
            runOnBg { repository.updateFirebaseToken(it).letOnUI { result ->
                    when (result) {
                        is UpdateFirebaseTokenResult.Success -> {
                            repository.pushToken = null
                            fetchServer()
                        }
                        is UpdateFirebaseTokenResult.Failure -> handleError(result.error)
                    }
                }}

        } ?: fetchServer()
    }

    //Данные сервера
    private fun fetchServer(){
        runOnBg {
            repository
                .fetchCurrentServer()
                .letOnUI { result ->
                    when(result) {
                        is ServerResult.Success -> proceedSuccessServer(result.server)
                        is ServerResult.Failure -> handleError(result.error)
                    }}
        }
    }

    private fun proceedSuccessServer(server: Server){
        this.server = server

        serverSpeed = if(server.isFree)
            Random.nextInt(Constants.MIN_SPEED_FREE, Constants.MAX_SPEED_FREE)
        else Random.nextInt(Constants.MIN_SPEED_PREMIUM, Constants.MAX_SPEED_PREMIUM)

        //Данные аккаунта
        fetchTarif()
    }

    private fun fetchTarif() {
        runOnBg{
            repository
                .fetchTarif()
                .letOnUI { result ->
                    when (result) {
                        is TarifResult.Success -> proceedSuccessTarif(result.tarif)
                        is TarifResult.Failure -> handleError(result.error)
                    }
                }
        }
    }

    private fun proceedSuccessTarif(tarif: Tarif){
        // Without a server the result is dropped and loading stays visible.
        val server = this.server?: return

        viewState.hideLoading()
        this.tarif = tarif
        // Replaces any sum accumulated from intents with the server's figure.
        currentMonthTraficSum = tarif.monthlyTraficUsage

        viewState.showTariffInfo(tarif)
        viewState.showServerInfo(server)
        vpnManager.checkVpnStatus()

        // A suspended tariff stops the VPN even during a running session.
        if(tarif.isSuspended)
            vpnManager.stopVpn()
    }

    private fun fetchOvpn() {
        // A missing server is reported with a default Error.
        val ip = server?.ip ?: run {
            handleError(Error())
            return
        }
        // Loading is shown before the request and hidden when its result is delivered.
        runOnBg(viewState::showLoading){

            repository.fetchOvpnServer(ip).letOnUI(viewState::hideLoading) { result ->
                    when(result){
                        is OvpnResult.Success -> vpnManager.startVpn(result.ovpnBase64)
                        is OvpnResult.Failure -> handleError(result.error)
                    }
                }
        }
     }

    private fun handleError(error: Error){
        viewState.hideLoading()
        viewState.showMessage(error.message)
    }

    private fun startTimer(){
        // An existing start time is kept across reconnects, so elapsed time counts from the first
        // CONNECTED until DISCONNECTED resets it.
        if (repository.startVpnTime == -1L)
            repository.startVpnTime = System.currentTimeMillis()

        timer?.dispose()


        // Each tick pushes repository.currentVpnTime to the view. The timer is disposed by
        // onStartClick, onStopClick or the next startTimer.
        timer = interval{viewState.showTime(repository.currentVpnTime)}
    }


    private fun handleErrorConnecting(){
        viewState.showAlertErrorConnecting()
    }
}
