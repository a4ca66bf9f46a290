/*
 * Resource helpers: read the app version, tint a drawable from a colour resource, and fill a
 * string resource's format placeholder with one value through String.format.
 */
package vpn.space.utils.extensions

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import splitties.resources.color

/**
 * A null versionName falls back to "1.0".
 */
fun Context.version(): String = packageManager.getPackageInfo(packageName, 0).versionName ?: "1.0"

/**
 * SRC_IN draws the colour only where the drawable is opaque.
 */
fun Drawable.setColor(context: Context, @ColorRes color: Int) =
        setColorFilter(context.color(color), PorterDuff.Mode.SRC_IN)

/**
 * The drawable id is formatted as a plain number, so the string needs an integer placeholder.
 */
fun Resources.strFormat(@StringRes textRes: Int, @DrawableRes valueRes: Int) =
        String.format(getString(textRes), valueRes)

fun Resources.strFormat(@StringRes textRes: Int, value: String) =
        String.format(getString(textRes), value)

fun Activity.strFormat(@StringRes textRes: Int, value: String) =
        String.format(getString(textRes), value)

fun Fragment.strFormat(@StringRes textRes: Int, value: String) =
        String.format(getString(textRes), value)

fun Fragment.strFormat(@StringRes textRes: Int, value: Int) =
        String.format(getString(textRes), value)
