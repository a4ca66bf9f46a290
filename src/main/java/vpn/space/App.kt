/*
 * Sets up process-wide services when the application process starts: Firebase, the ThreeTen date
 * backport, Adjust attribution with an install-referrer connection, AppsFlyer, Lingver locale
 * handling, a notification channel and, last of all, the Koin dependency graph. Koin starts at the
 * end of onCreate, so nothing that resolves dependencies through Koin can run before this method
 * returns. Adjust gets its session pause and resume signals from the nested lifecycle callback
 * class registered here. The install-referrer client only logs how its connection ended.
 */
package vpn.space

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.appsflyer.AppsFlyerLib
import com.google.firebase.FirebaseApp
import com.jakewharton.threetenabp.AndroidThreeTen
import com.yariksoffice.lingver.Lingver

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.logger.Level

import vpn.space.di.appModule

class App: Application() {

    override fun onCreate() {
        super.onCreate()
        
        // initialize firebase connection
        FirebaseApp.initializeApp(this)

        // initializing for date methods
        AndroidThreeTen.init(this)

        // initialize Adjust SDK
        val appToken = "YOUR_ADJUST_APP_TOKEN"
        // The production environment with verbose logging goes into the config, and
        // Adjust.onCreate must receive it before the lifecycle callbacks below start forwarding
        // onResume and onPause.
        val environment = AdjustConfig.ENVIRONMENT_PRODUCTION
        val config = AdjustConfig(this, appToken, environment)
        config.setLogLevel(LogLevel.VERBOSE)
        Adjust.onCreate(config)
        // startInstallReferrer returns at once, because the connection result arrives later on the
        // listener.
        startInstallReferrer()

        // initialize AppsFlyer
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, this)
        // init has to come before start; the conversion listener is passed as null, so no
        // attribution callbacks come back to the app.
        AppsFlyerLib.getInstance().start(this)

        // initialize Adjust lifecycle callbacks
        registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())

        // pause start-up for three seconds
        Thread.sleep(3000)
        // Lingver.init runs only after the three-second pause above has finished.
        Lingver.init(this)

        // create notification channel
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26 (O), so older devices skip this step. The
        // app_name string is both the channel id and its name, so any code that posts
        // notifications must use that same string as the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    NotificationChannel(
                            getString(R.string.app_name),
                            getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_HIGH
                    )
            )
        }

        // initialize Koin
        stopKoin()
        // startKoin throws if a global Koin instance is already running, so stopKoin first clears
        // any earlier instance. Level.NONE turns Koin's logging off, and appModule is built with
        // the application context.
        startKoin {
            androidLogger(Level.NONE)
            androidContext(applicationContext)
            modules(appModule(applicationContext))
        }
    }

    /**
     * Forwards every activity's resume and pause to Adjust so it can track sessions; all other
     * lifecycle events are ignored.
     */
    private class AdjustLifecycleCallbacks: Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityStarted(activity: Activity) = Unit
        override fun onActivityDestroyed(activity: Activity) = Unit
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
        override fun onActivityStopped(activity: Activity) = Unit

        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }
    }

    /**
     * Opens a connection to the Play install referrer service and only logs the setup result. The
     * referrer details are never read, and response codes other than the three listed fall through
     * the when with no action.
     */
    private fun startInstallReferrer() {

        val referrerClient: InstallReferrerClient = InstallReferrerClient.newBuilder(this).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        Log.d("LOGGER", "InstallReferrerResponse OK $responseCode")
                    }
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                        Log.d(
                                "LOGGER",
                                "InstallReferrerResponse FEATURE_NOT_SUPPORTED $responseCode"
                        )
                        // API not available on the current Play Store app
                    }
                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                        Log.d(
                                "LOGGER",
                                "InstallReferrerResponse SERVICE_UNAVAILABLE $responseCode"
                        )
                        // Connection couldn't be established
                    }
                }
            }

            override fun onInstallReferrerServiceDisconnected() {
                Log.d("LOGGER", "onInstallReferrerServiceDisconnected")
            }
        })
    }
}
