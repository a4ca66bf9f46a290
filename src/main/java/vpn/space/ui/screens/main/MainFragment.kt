/*
 * Main screen of a VPN client: a Moxy view that forwards taps and system broadcasts to
 * MainPresenter and redraws itself when the presenter calls the MainContract.View methods. Two
 * receivers on the application context are registered in onCreate and removed in onDestroy.
 * "connectionState" intents go to handleVpnIntent, and "UPDATE_SERVER" intents trigger a data
 * reload that also closes a ServersFragment on top. The power button moves between not connected,
 * connecting and connected; each of the three state methods sets the same group of views, so each
 * call fully replaces the previous look. Connecting goes through prepareVpn, and the system
 * consent result comes back through onActivityResult to handleResult.
 */
package vpn.space.ui.screens.main

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.appbar.MaterialToolbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.get

import splitties.init.appCtx
import splitties.resources.color

import vpn.space.R
import vpn.space.base.BaseFragment
import vpn.space.data.models.Server
import vpn.space.data.models.Tarif
import vpn.space.ui.screens.servers.ServersFragment
import vpn.space.utils.extensions.hash
import vpn.space.utils.extensions.showErrorConnectingDialog
import vpn.space.utils.extensions.showHashInfoDialog
import vpn.space.utils.extensions.strFormat
import vpn.space.utils.extensions.onClick
import vpn.space.utils.extensions.disable
import vpn.space.utils.extensions.enable
import vpn.space.utils.extensions.show
import vpn.space.utils.extensions.hide
import vpn.space.utils.extensions.showed

class MainFragment : BaseFragment(R.layout.fragment_main), MainContract.View {

    /**
     * Koin builds the presenter inside Moxy's delegate, so Moxy keeps the same instance across
     * configuration changes and reattaches this fragment as its view.
     */
    private val presenter by moxyPresenter { get<MainPresenter>() }

    /**
     * Pivots are 0.5 relative to the view itself, so the button background spins around its own
     * centre. One turn takes 1500 ms and repeats until clearAnimation runs in the not-connected or
     * connected state.
     */
    private val rotateAnimation = RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
        0.5f)
        .apply {
            duration = 1500
            repeatCount = Animation.INFINITE
        }

    /**
     * Passes each "connectionState" intent to the presenter unchanged; the presenter decides which
     * state method to call back.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            presenter.handleVpnIntent(intent)
        }
    }

    /**
     * Reloads data through the presenter, then closes the topmost fragment in this fragment's
     * manager if that fragment is a ServersFragment.
     */
    private val broadcastUpdate = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            presenter.fetchData()
            val manager = fragmentManager
            if (manager != null) {
                val fragments = manager.fragments
                if (fragments != null) {
                    val serversFragment = fragments.last() as? ServersFragment
                    if (serversFragment != null) serversFragment.closeScreen()
                }
            }
        }
    }

    /**
     * Request code 1 comes from the VPN consent launch in prepareVpn; the code and the result are
     * passed on for the presenter to check.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.handleResult(requestCode, resultCode)
    }

    /**
     * Registering in onCreate rather than onStart lets broadcasts reach the presenter while this
     * fragment is paused or in the back stack, until onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerAppReceiver(broadcastReceiver, IntentFilter("connectionState"))
        registerAppReceiver(broadcastUpdate, IntentFilter("UPDATE_SERVER"))
    }

    /**
     * From API 33 the three-argument overload with RECEIVER_NOT_EXPORTED is used, which limits
     * delivery to broadcasts from this app. Earlier releases only have the two-argument form.
     */
    private fun registerAppReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appCtx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            appCtx.registerReceiver(receiver, filter)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it lets onDestroy finish.
        try {
            appCtx.unregisterReceiver(broadcastReceiver)
            appCtx.unregisterReceiver(broadcastUpdate)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Wires the toolbar and buttons to the presenter. The menu listener returns true for every
     * item, including unknown IDs. btnState starts disabled and is enabled only by showServerInfo
     * or a state method, so a start cannot be requested before a server is known.
     */
    override fun setupUI() {
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setOnMenuItemClickListener {
            when(it.itemId) {
                R.id.action_servers -> presenter.onServersClick()
                R.id.action_settings -> presenter.onSettingsClick()
            }
            true
        }

        requireView().findViewById<View>(R.id.viewServer).onClick { presenter.onServersClick() }
        requireView().findViewById<View>(R.id.btnState).disable()
        requireView().findViewById<View>(R.id.btnState).onClick { presenter.onStartClick() }
        requireView().findViewById<View>(R.id.btnGetPremium).onClick { presenter.onGetPremiumClick() }
        requireView().findViewById<View>(R.id.tvTariffType).onClick { presenter.onTariffTypeClick() }

        // On API 33 and later, asks for the notification permission once the UI is set up. All
        // three callbacks are empty, so the outcome changes nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Dexter.withActivity(requireActivity())
                .withPermission(Manifest.permission.POST_NOTIFICATIONS)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        // do nothing
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                        // do nothing
                    }

                    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                        // do nothing
                    }

                }).check()
        }

        // Shows the hash extension applied to the current epoch time in milliseconds, so the text
        // changes each time setupUI runs.
        requireView().findViewById<TextView>(R.id.tvHash).text = System.currentTimeMillis().toString().hash()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    /**
     * A retry reloads data through the same presenter call as the UPDATE_SERVER broadcast.
     */
    override fun onRetry() {
        presenter.fetchData()
    }

    override fun showServerInfo(server: Server) {
        // The country enum's ordinal indexes the countries array, so the array order must match
        // the enum declaration order.
        val countryName = resources.getStringArray(R.array.countries)[server.country.ordinal]
        requireView().findViewById<View>(R.id.viewServer).show()
        requireView().findViewById<TextView>(R.id.tvCountry).text = "${server.flag}   $countryName"
        requireView().findViewById<View>(R.id.btnState).enable()
    }

    override fun showTariffInfo(tarif: Tarif) {
        requireView().findViewById<TextView>(R.id.tvId).text = "User ${tarif.uid}"
        // The premium button is visible only on a free tariff. The label below swaps its text,
        // colour and background between the free and premium styles.
        requireView().findViewById<View>(R.id.btnGetPremium).showed(tarif.isFree)

        if (tarif.isFree) {
            requireView().findViewById<TextView>(R.id.tvTariffType).text = getString(R.string.label_free)
            requireView().findViewById<TextView>(R.id.tvTariffType)
                .setTextColor(requireView().findViewById<TextView>(R.id.tvTariffType).context.color(R.color.text_primary_2))
            requireView().findViewById<TextView>(R.id.tvTariffType).setBackgroundResource(R.drawable.bg_label_free)
        } else {
            requireView().findViewById<TextView>(R.id.tvTariffType).text = getString(R.string.label_premium)
            requireView().findViewById<TextView>(R.id.tvTariffType)
                .setTextColor(requireView().findViewById<TextView>(R.id.tvTariffType).context.color(R.color.text_primary_3))
            requireView().findViewById<TextView>(R.id.tvTariffType).setBackgroundResource(R.drawable.bg_label_vip)
        }
    }

    override fun showStatInfo(tpParams: Tarif.TpParams, currentMonthTraficSum: Float, serverSpeed: Int?) {
        // A limit under 1024 is shown with the MB label. Otherwise it is divided as a Long and
        // shown in GB, so 1536 shows "1 GB" and 2047 also shows "1 GB". A null limit shows the
        // infinity sign with GB.
        val remains = tpParams.traficLimit?.let {
            when {
                it < 1024L -> "$it ${requireContext().resources.getString(R.string.label_mb)}"
                else -> "${it.div(1024)} ${requireContext().resources.getString(R.string.label_gb)}"
            }
        } ?: run {
            "∞ ${requireContext().resources.getString(R.string.label_gb)}"
        }

        // The sum is in the same units as the MB label. It switches to GB only when sum/1024 is
        // strictly greater than 1: 2560 gives "2.50 GB", and exactly 1024 gives "1024.00 MB".
        // "%.2f" uses the default locale, so the decimal separator may be a comma.
        val usage = if (currentMonthTraficSum.div(1024) > 1) {
            "${"%.2f".format(currentMonthTraficSum.div(1024))} ${requireContext().resources.getString(R.string.label_gb)}"
        } else {
            "${"%.2f".format(currentMonthTraficSum)} ${requireContext().resources.getString(R.string.label_mb)}"
        }

        requireView().findViewById<TextView>(R.id.tvTraffic).text = "$usage / $remains"

        // A null speed shows a dash instead of the formatted value.
        requireView().findViewById<TextView>(R.id.tvSpeed).text =
            if (serverSpeed != null) getString(R.string.main_label_speed_value, serverSpeed) else "-"
    }

    override fun prepareVpn() {
        // The connecting state is shown first, so the button is already disabled and spinning
        // while the system consent dialog is open.
        showConnectingState()

        // prepare returns null when this app already holds VPN consent. In that case the presenter
        // continues at once; otherwise the consent activity is launched with request code 1.
        val intent: Intent? = VpnService.prepare(context)
        if (intent == null) {
            presenter.onVpnGranted()
        } else {
            startActivityForResult(intent, 1)
        }
    }

    /**
     * Resets to idle: stops the spin, hides the timer, the progress bar and both info groups, and
     * colours the status red.
     */
    override fun showNotConnectedState() {
        requireView().findViewById<View>(R.id.btnState).enable()
        requireView().findViewById<ImageView>(R.id.bgBtnState).setBackgroundResource(R.drawable.bg_btn_state_start)
        requireView().findViewById<ImageView>(R.id.bgBtnState).clearAnimation()
        requireView().findViewById<ImageView>(R.id.ivBtnState).setImageResource(R.drawable.ic_power)
        requireView().findViewById<TextView>(R.id.tvBtnState).setText(R.string.main_action_start)
        requireView().findViewById<View>(R.id.tvTime).hide()
        requireView().findViewById<View>(R.id.progressConnecting).hide()
        requireView().findViewById<TextView>(R.id.tvCurrentState).setText(R.string.main_label_not_connected)
        requireView().findViewById<TextView>(R.id.tvCurrentState)
            .setTextColor(requireView().findViewById<TextView>(R.id.tvCurrentState).context.color(R.color.red))
        requireView().findViewById<View>(R.id.groupServerTrafficInfo).hide()
        requireView().findViewById<View>(R.id.groupUserInfo).hide()
    }

    /**
     * Disables the button while connecting, so repeated taps cannot start a second attempt, and
     * starts the shared rotation on the button background.
     */
    override fun showConnectingState() {
        requireView().findViewById<View>(R.id.btnState).disable()
        requireView().findViewById<ImageView>(R.id.bgBtnState).setBackgroundResource(R.drawable.bg_btn_state_wait)
        requireView().findViewById<ImageView>(R.id.bgBtnState).startAnimation(rotateAnimation)
        requireView().findViewById<ImageView>(R.id.ivBtnState).setImageResource(R.drawable.ic_wait)
        requireView().findViewById<TextView>(R.id.tvBtnState).setText(R.string.main_action_wait)
        requireView().findViewById<View>(R.id.tvTime).hide()
        requireView().findViewById<View>(R.id.progressConnecting).show()
        requireView().findViewById<TextView>(R.id.tvCurrentState).setText(R.string.main_label_connecting)
        requireView().findViewById<TextView>(R.id.tvCurrentState)
            .setTextColor(requireView().findViewById<TextView>(R.id.tvCurrentState).context.color(R.color.text_primary))
        requireView().findViewById<View>(R.id.groupServerTrafficInfo).hide()
        requireView().findViewById<View>(R.id.groupUserInfo).hide()
    }

    /**
     * The timer shows "--:--:--" until the first showTime call. Both info groups become visible
     * only in this state.
     */
    override fun showConnectedState(serverIp: String) {
        requireView().findViewById<View>(R.id.btnState).enable()
        requireView().findViewById<ImageView>(R.id.bgBtnState).setBackgroundResource(R.drawable.bg_btn_state_stop)
        requireView().findViewById<ImageView>(R.id.bgBtnState).clearAnimation()
        requireView().findViewById<ImageView>(R.id.ivBtnState).setImageResource(R.drawable.ic_lock)
        requireView().findViewById<TextView>(R.id.tvBtnState).setText(R.string.main_action_stop)
        requireView().findViewById<TextView>(R.id.tvTime).text = "--:--:--"
        requireView().findViewById<View>(R.id.tvTime).show()
        requireView().findViewById<View>(R.id.progressConnecting).hide()
        requireView().findViewById<TextView>(R.id.tvCurrentState).text = strFormat(R.string.main_label_connected, serverIp)
        requireView().findViewById<TextView>(R.id.tvCurrentState)
            .setTextColor(requireView().findViewById<TextView>(R.id.tvCurrentState).context.color(R.color.accent))
        requireView().findViewById<View>(R.id.groupUserInfo).show()
        requireView().findViewById<View>(R.id.groupServerTrafficInfo).show()
        // The hash-info click listener is attached each time the connected state is shown, and
        // each call replaces the previous listener.
        requireView().findViewById<View>(R.id.btnHash).onClick {
            requireContext().showHashInfoDialog()
        }
    }

    /**
     * The timer text is visible only after showConnectedState has shown tvTime; the other states
     * hide it.
     */
    override fun showTime(time: String) {
        requireView().findViewById<TextView>(R.id.tvTime).text = time
    }

    override fun showAlertErrorConnecting() {
        // Uses the nullable context, so no dialog appears if the fragment is already detached,
        // unlike the requireContext calls elsewhere.
        context?.showErrorConnectingDialog()
    }
}
