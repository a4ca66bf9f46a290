/*
 * Builds the Koin dependency graph from an application Context. Gson, the OkHttp client and the
 * Retrofit API are created once, when appModule runs, and are captured by the definitions below.
 * The repository, notification manager and broadcast manager are singletons. VpnManager and every
 * presenter are factories, built anew on each injection, with their arguments filled by get().
 */
package vpn.space.di

import android.app.NotificationManager
import android.content.Context
import android.content.res.Resources
import com.android.billingclient.api.BillingClient
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import splitties.systemservices.notificationManager
import vpn.space.data.network.API
import vpn.space.data.preferences.Preferences
import vpn.space.managers.BroadcastManager
import vpn.space.managers.VpnManager
import vpn.space.repository.Repository
import vpn.space.repository.RepositoryImpl
import vpn.space.ui.screens.StartPresenter
import vpn.space.ui.screens.auth.AuthPresenter
import vpn.space.ui.screens.main.MainPresenter
import vpn.space.ui.screens.promo.PromoPresenter
import vpn.space.ui.screens.purchases.GetPremiumPresenter
import vpn.space.ui.screens.servers.ServersPresenter
import vpn.space.ui.screens.settings.SettingsPresenter

fun appModule(app: Context) = module {
    val gson: Gson = GsonBuilder()
        .setPrettyPrinting()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()

    val client: OkHttpClient = OkHttpClient.Builder().build()
    val retrofit: API = Retrofit.Builder()
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        // The system property "vpn.space.api" points the app at another backend, e.g. a local one.
        .baseUrl(System.getProperty("vpn.space.api", "https://vpn-service.example/"))
        .client(client).build()
        .create(API::class.java)

    val preferences = Preferences

    factory<Resources> { app.resources }

    // Registered as a shared builder, but the presenters below call BillingClient.newBuilder(app)
    // themselves, so each presenter gets its own fresh builder.
    single<BillingClient.Builder> { BillingClient.newBuilder(app) }

    single<Repository> { RepositoryImpl(retrofit, preferences, gson, app.resources) }

    single<NotificationManager> { notificationManager }

    single<BroadcastManager> { BroadcastManager(app) }

    // Each injection creates a new VpnManager that shares the same preferences reference as the
    // repository; get() is resolved by the constructor's parameter type.
    factory<VpnManager> { VpnManager(app, preferences, get()) }

    factory<PromoPresenter> { PromoPresenter(get(), BillingClient.newBuilder(app)) }

    factory<AuthPresenter> { AuthPresenter(get()) }

    factory<MainPresenter> { MainPresenter(get()) }
    factory<ServersPresenter> { ServersPresenter(get(), get()) }
    factory<SettingsPresenter> { SettingsPresenter(get(), get()) }

    factory { GetPremiumPresenter(get(), BillingClient.newBuilder(app), get()) }

    factory { StartPresenter(get(), BillingClient.newBuilder(app)) }

}
