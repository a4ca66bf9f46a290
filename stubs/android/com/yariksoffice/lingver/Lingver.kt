// Stand-in for Lingver (not served here): keeps the chosen app locale in SharedPreferences for the
// next start and applies it with Locale.setDefault and the resources' configuration: on init, on
// setLocale, and to each activity as it is created (so a recreated activity keeps it).
package com.yariksoffice.lingver

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import java.util.Locale

class Lingver private constructor(private val prefs: SharedPreferences) {
    private var locale: Locale? = prefs.getString(KEY_LANGUAGE, null)?.let { Locale.forLanguageTag(it) }

    fun setLocale(context: Context, locale: Locale) {
        this.locale = locale
        prefs.edit().putString(KEY_LANGUAGE, locale.toLanguageTag()).apply()
        apply(context)
        apply(context.applicationContext)
    }

    private fun apply(context: Context?) {
        // With no saved language, this stub applies nothing, unlike Lingver, which falls back to a
        // default locale given at init and stores it.
        val locale = locale ?: return
        context ?: return
        Locale.setDefault(locale)
        val resources = context.resources
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    companion object {
        private const val KEY_LANGUAGE = "language"
        private var instance: Lingver? = null

        @JvmStatic
        fun init(application: Application): Lingver {
            val lingver = Lingver(application.getSharedPreferences("lingver", Context.MODE_PRIVATE))
            instance = lingver
            lingver.apply(application)
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = lingver.apply(activity)
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityResumed(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
            return lingver
        }

        @JvmStatic
        fun getInstance(): Lingver = checkNotNull(instance) { "Lingver.init was not called" }
    }
}
