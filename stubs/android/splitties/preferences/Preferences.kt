// Stand-in for splitties-preferences (not served here): property delegates over the
// SharedPreferences file `name` of splitties.init.appCtx. A property's key is its name.
package splitties.preferences

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import splitties.init.appCtx

open class Preferences(private val name: String) {
    /**
     * This stub looks the file up on appCtx at every access, so a later injected appCtx is used;
     * splitties fetches SharedPreferences once, when the object is built.
     */
    private val prefs: SharedPreferences get() = appCtx.getSharedPreferences(name, Context.MODE_PRIVATE)

    protected fun stringOrNullPref(defaultValue: String? = null) =
        pref({ getString(it, defaultValue) }, { key, value -> putString(key, value) })

    protected fun intPref(defaultValue: Int) =
        pref({ getInt(it, defaultValue) }, { key, value -> putInt(key, value) })

    protected fun longPref(defaultValue: Long) =
        pref({ getLong(it, defaultValue) }, { key, value -> putLong(key, value) })

    protected fun floatPref(defaultValue: Float) =
        pref({ getFloat(it, defaultValue) }, { key, value -> putFloat(key, value) })

    protected fun boolPref(defaultValue: Boolean) =
        pref({ getBoolean(it, defaultValue) }, { key, value -> putBoolean(key, value) })

    private fun <T> pref(
        read: SharedPreferences.(key: String) -> T,
        write: SharedPreferences.Editor.(key: String, value: T) -> Unit
    ): ReadWriteProperty<Preferences, T> = object : ReadWriteProperty<Preferences, T> {
        override fun getValue(thisRef: Preferences, property: KProperty<*>): T = prefs.read(property.name)

        override fun setValue(thisRef: Preferences, property: KProperty<*>, value: T) {
            val editor = prefs.edit()
            editor.write(property.name, value)
            editor.apply()
        }
    }
}
