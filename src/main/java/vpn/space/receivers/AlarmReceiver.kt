/*
 * On each alarm broadcast, builds a billing client from a builder supplied by Koin, then queries
 * subscription purchases inside runOnBg once setup finishes. In letOnUI it stops the VPN unless
 * every listed purchase is in the purchased state.
 */
package vpn.space.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import org.koin.java.KoinJavaComponent
import vpn.space.managers.VpnManager
import vpn.space.utils.extensions.letOnUI
import vpn.space.utils.extensions.runOnBg

class AlarmReceiver : BroadcastReceiver() {
    /**
     * The same injected builder is reused on every broadcast, and its empty listener ignores all
     * purchase updates.
     */
    val billingClientBuilder: BillingClient.Builder by KoinJavaComponent.inject(BillingClient.Builder::class.java)
    private lateinit var billingClient: BillingClient
    val vpnManager: VpnManager by KoinJavaComponent.inject(VpnManager::class.java)

    override fun onReceive(context: Context?, intent: Intent?) {
        billingClient = billingClientBuilder.setListener { _, _ -> }
            .enablePendingPurchases()
            .build()

        // The query waits for setup to finish, and it runs whatever response code setup reports.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                runOnBg {
                    // Stop the VPN when there is no active subscription
                    billingClient.queryPurchases(BillingClient.SkuType.SUBS).letOnUI {
                        // An empty or null list stops the VPN. Otherwise stopVpn runs once for
                        // each purchase not in PURCHASED state, so two pending purchases call it
                        // twice.
                        if (it.purchasesList != null && it.purchasesList!!.isEmpty())
                            vpnManager.stopVpn()
                        else {
                            val purchases = it.purchasesList
                            if (purchases != null) {
                                for (purchase in purchases) {
                                    if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                                        vpnManager.stopVpn()
                                    }
                                }
                            } else
                                vpnManager.stopVpn()
                        }
                    }
                }
            }

            // No reconnect is tried here, so a lost connection skips this check until the next
            // alarm.
            override fun onBillingServiceDisconnected() {}
        })
    }
}
