/*
 * Provides Kotlin extension helpers for an Android app: activity launching with a single "data"
 * extra, click binding and paging for BaseQuickAdapter lists, fragment swaps in R.id.container,
 * share, rate and privacy intents, coroutine dispatcher shortcuts, Dexter permission checks and
 * billing period parsing. Extras are always stored under the "data" key (plus "data2" in one
 * overload), so receiving screens must read that key. The paging helpers go through enableLoadMore
 * after each data change, and the coroutine helpers build on onUI and onIO.
 */
package vpn.space.utils.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.view.View

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.android.billingclient.api.SkuDetails
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

import vpn.space.R
import vpn.space.utils.Screen

/**
 * data must be Serializable or null; any other type makes the cast throw ClassCastException before
 * the activity is started.
 */
inline fun <reified A : Activity> Context.start(data: Any? = null) {
    val intent = Intent(this, A::class.java)
    intent.putExtra("data", data as Serializable?)
    this.startActivity(intent)
}

/**
 * Same as start but the value is cast to Parcelable, so a Serializable-only object throws here.
 */
inline fun <reified A : Activity> Context.startWithParcelable(data: Any? = null) {
    val intent = Intent(this, A::class.java)
    intent.putExtra("data", data as Parcelable?)
    this.startActivity(intent)
}

inline fun <reified A : Activity> FragmentActivity.startForResult(
    requestCode: Int,
    data: Any?,
    data2: Any? = null
) {
    // The safe cast means a non-Serializable data silently becomes a null "data" extra, unlike
    // data2, whose hard cast throws.
    val intent = Intent(this, A::class.java)
        .putExtra("data", data as? Serializable)

    if (data2 != null) {
        intent.putExtra("data2", data2 as Serializable)
    }
    this.startActivityForResult(intent, requestCode)
}

inline fun <reified A : Activity> FragmentActivity.startForResult(
    requestCode: Int, data: Any? = null
) {
    val intent = Intent(this, A::class.java)
    if (data != null) {
        intent.putExtra("data", data as Serializable)
    }
    this.startActivityForResult(intent, requestCode)
}

inline fun <reified A : Activity> Fragment.startForResult(
    requestCode: Int, data: Any? = null
) {
    val intent = Intent(activity, A::class.java)
    if (data != null) {
        intent.putExtra("data", data as Serializable)
    }
    this.startActivityForResult(intent, requestCode)
}

inline fun <reified A : Activity> Fragment.start(
    data: Any? = null
) {
    val intent = Intent(activity, A::class.java)
    if (data != null) {
        intent.putExtra("data", data as Serializable)
    }
    this.startActivity(intent)
}

/**
 * getViewOrNull makes a missing id a no-op instead of a crash, so one item layout can lack some
 * views.
 */
inline fun BaseViewHolder.onClick(@IdRes id: Int, crossinline listener: () -> Unit) {
    getViewOrNull<View>(id)?.setOnClickListener { listener() }
}

inline fun BaseViewHolder.onLongClick(@IdRes id: Int, crossinline listener: () -> Unit) {
    getViewOrNull<View>(id)?.setOnLongClickListener {
        listener()
        // Returning true consumes the long press, so no ordinary click fires after it.
        return@setOnLongClickListener true
    }
}

inline fun <reified T, reified VH : BaseViewHolder> BaseQuickAdapter<T, VH>.addData(
    items: List<T>,
    hasMore: Boolean
) {
    this.addData(items)
    // Applied after the items are appended, so the footer state matches the page just added.
    loadMoreModule.enableLoadMore(hasMore)
}

inline fun <reified T, reified VH : BaseViewHolder> BaseQuickAdapter<T, VH>.setNewInstance(
    items: List<T>,
    hasMore: Boolean
) {
    // The copy gives the adapter its own mutable list, so later edits to items do not change the
    // adapter's data.
    this.setNewInstance(items.toMutableList())
    loadMoreModule.enableLoadMore(hasMore)
}

/**
 * hasMore true marks the current page finished so the next scroll can load again; false ends
 * paging with the end footer kept visible (gone = false).
 */
fun BaseLoadMoreModule.enableLoadMore(hasMore: Boolean) {
    if (hasMore) loadMoreComplete()
    else loadMoreEnd(false)
}

// Always returns 0; the time zone setup does not affect the result.
val currentTime: Long
    get() {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val timezone = "America/New_York"
        val timeZone = TimeZone.getTimeZone(timezone)
        sdf.timeZone = timeZone
        val c = Calendar.getInstance()
        c.timeZone = timeZone
        return 0
    }


fun Fragment.showFragment(screen: Screen, fragment: Fragment) {
    // replace removes whatever is in the container; the screen name tag lets the fragment be found
    // later by tag, and the whole chain is skipped when the fragment is detached.
    activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.container, fragment, screen.name)?.commit()
}

fun Fragment.addFragment(screen: Screen, fragment: Fragment) {
    // add keeps the existing fragment underneath and pushes to the back stack, so Back returns to
    // it.
    activity?.supportFragmentManager?.beginTransaction()?.add(R.id.container, fragment, screen.name)?.addToBackStack(screen.name)?.commit()
}

fun Fragment.openRateScreen() {
    // If the fragment is detached, packageName is null and the template writes "null" into the
    // store URL.
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=${activity?.packageName}")))
}

fun Fragment.openTellFriendScreen() {
    val shareIntent = Intent()
    shareIntent.action = Intent.ACTION_SEND
    shareIntent.putExtra(Intent.EXTRA_TEXT, "Use ${getString(R.string.app_name)} to VPN! http://play.google.com/store/apps/details?id=${activity?.packageName}")
    shareIntent.type = "text/plain"
    startActivity(Intent.createChooser(shareIntent, null))
}

fun Fragment.openPrivacyScreen(locale: Locale) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-site.example/${locale.language}/policy")))
}

inline fun FragmentActivity.showFragment(fragment: Fragment) {
    supportFragmentManager.beginTransaction()
        .replace(R.id.container, fragment).commit()
}

/**
 * Switches to the main thread and suspends the caller until call returns.
 */
suspend fun onUI(call: () -> Unit) {
    withContext(Dispatchers.Main) {
        call()
    }
}

suspend fun onIO(call: () -> Unit) {
    withContext(Dispatchers.IO) {
        call()
    }
}

/**
 * Runs on Dispatchers.IO, just as onIO does.
 */
suspend fun onBg(call: () -> Unit) {
    withContext(Dispatchers.IO) {
        call()
    }
}

fun Context.share(title: String, body: String) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_SUBJECT, title)
    intent.putExtra(Intent.EXTRA_TEXT, body)
    startActivity(Intent.createChooser(intent, title))
}

/**
 * Only a grant invokes listener; a denial or a rationale request ends without any callback to the
 * caller.
 */
fun AppCompatActivity.permission(permission: String, listener: () -> Unit) {
    Dexter.withActivity(this)
        .withPermission(permission)
        .withListener(object : PermissionListener {
            override fun onPermissionGranted(response: PermissionGrantedResponse) {
                listener()
            }

            override fun onPermissionDenied(response: PermissionDeniedResponse) {}
            override fun onPermissionRationaleShouldBeShown(
                request: PermissionRequest?, token: PermissionToken?
            ) {
            }
        })
        .check()
}

fun <T> runOnBg(
    onStart: (() -> Unit)? = null,
    block: suspend CoroutineScope.() -> T
): Deferred<T> {
    // onStart runs synchronously on the calling thread before the work is queued, so UI like a
    // spinner can be shown first.
    onStart?.invoke()
    // Each call makes a fresh scope not bound to any lifecycle; the returned Deferred is the only
    // way to await or cancel it.
    return CoroutineScope(Dispatchers.IO).async(block = block)
}

suspend fun <T> T.letOnUI(onFinished: (() -> Unit)? = null, block: T.(T) -> Unit) {
    onUI {
        // onFinished runs before block, both on the main thread.
        onFinished?.invoke()
        block(this, this)
    }
}

/**
 * The JVM name keeps this apart from the extension letOnUI, which compiles to the same parameter
 * list.
 */
@JvmName("letValueOnUI")
suspend fun <T> letOnUI(value: T, onFinished: (() -> Unit)? = null, block: T.(T) -> Unit) =
    value.letOnUI(onFinished, block)

suspend fun <T> T.letOnIO(onFinished: (() -> Unit)? = null, block: (T) -> Unit) {
    onIO {
        onFinished?.invoke()
        block(this)
    }
}

inline fun <reified T : Any> T?.isNull(): Boolean {
    return this == null
}

val SkuDetails.periodDays: Int
    get() {
        // subscriptionPeriod is an ISO 8601 period such as "P3M"; the last letter picks the unit
        // size and any other unit, for example 'W', gives 0.
        val days = when (subscriptionPeriod.last()) {
            'D' -> 1
            'M' -> 30
            'Y' -> 365
            else -> 0
        }
        // Reads the single character after 'P': "P3M" gives 3 × 30 = 90 and "P1Y" gives 365.
        return subscriptionPeriod[1].toString().toInt() * days
    }
