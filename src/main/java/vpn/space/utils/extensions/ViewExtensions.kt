/*
 * Extension functions that shorten everyday Android view work: visibility and enabled state,
 * compound drawables and tints, styled spans in TextView text, and turning a DatePicker value into
 * a string. Several wrap a framework listener so a single lambda receives only the value it needs.
 * Wrappers built on add* methods stack a new listener on each call. Those built on set* methods
 * replace the previous one. No function keeps state of its own.
 */
package vpn.space.utils.extensions

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import splitties.resources.color
import splitties.systemservices.inputMethodManager
import java.util.Calendar
import java.util.Date

/**
 * Each click posts the handler to run 100 ms later, then launches it as a coroutine in GlobalScope
 * on the given context (main by default), so it may call suspend functions; every tap starts its
 * own coroutine, and the handler receives the clicked view.
 */
fun View.onClick(context: CoroutineContext = Dispatchers.Main, handler: suspend CoroutineScope.(View) -> Unit) {
    setOnClickListener {
        it.postDelayed({
            GlobalScope.launch(context, CoroutineStart.DEFAULT) {
                handler(this, it)
            }
        }, 100)
    }
}

fun View.enabled(isEnabled: Boolean) {
    this.isEnabled = isEnabled
}

fun View.enable() {
    this.isEnabled = true
}

fun View.disable() {
    this.isEnabled = false
}

fun View.hide() {
    visibility = View.GONE
}

/**
 * Also sets the enabled state, so show() leaves the view enabled while show(false) makes it
 * visible but disabled.
 */
fun View.show(isEnabled: Boolean = true) {
    visibility = View.VISIBLE
    if (isEnabled) enable() else disable()
}

/**
 * False maps to GONE, which frees the view's layout space.
 */
fun View.showed(isShowed: Boolean = true) {
    visibility = if (isShowed) View.VISIBLE else View.GONE
}

/**
 * False maps to INVISIBLE, which keeps the view's space in the layout.
 */
fun View.visibled(isVisible: Boolean = true) {
    visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
}

/**
 * The touch listener returns hideSoftInputFromWindow's result, and a true return consumes the
 * touch event.
 */
fun View.enableHideKeyboard() {
    setOnTouchListener { v, _ ->
        inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
    }
}

/**
 * With the default attachToRoot = true, LayoutInflater returns this ViewGroup rather than the
 * inflated child; pass false to get the new view itself.
 */
fun ViewGroup.inflate(@LayoutRes resource: Int, attachToRoot: Boolean = true): View {
    return (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(resource, this, attachToRoot)
}

fun View.color(@ColorRes color: Int): Int {
    return resources.getColor(color)
}


fun View.stopBlink() {
    clearAnimation()
}


fun TextView.text(): String {
    return text.toString()
}


fun TextView.removeDrawable() {
    // Zero resource ids mean no drawable, so all four relative slots are cleared; start and end
    // follow the layout direction.
    setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
}

/**
 * Sets every slot, so any drawable already in another slot is removed.
 */
fun TextView.setDrawableTop(@DrawableRes drawable: Int) {
    setCompoundDrawablesRelativeWithIntrinsicBounds(0, drawable, 0, 0)
}

fun TextView.setDrawableEnd(@DrawableRes drawable: Int) {
    setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawable, 0)
}

fun TextView.setDrawableStart(drawable: Drawable?) {
    setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
}

fun TextView.setDrawableEnd(drawable: Drawable) {
    setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
}

fun TextView.setDrawableTint(@ColorRes color: Int) {
    // Only the start slot (index 0 of the relative array) is tinted.
    DrawableCompat.setTint(DrawableCompat.wrap(compoundDrawablesRelative[0]), ContextCompat.getColor(context, color))
}

fun TextView.setBoldText(text: String, boldText: String) {
    val boldSpan = StyleSpan(Typeface.BOLD)
    val spanText = SpannableStringBuilder(text)
    // Only the first occurrence is bolded: for "Hello World" and "World" the span covers indices 6
    // to 11; if boldText is absent, indexOf gives -1 and setSpan throws.
    spanText.setSpan(boldSpan, text.indexOf(boldText), text.indexOf(boldText) + boldText.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    setText(spanText)
}

fun TextView.setColorTextFormat(@StringRes textRes: Int, colorableText: String, @ColorRes color: Int) {
    val colorId = context.color(color)
    val boldSpan = ForegroundColorSpan(colorId)
    // The string resource is formatted with colorableText as its argument, and the first match of
    // that text in the result is colored, which may fall in the template's own text.
    val string = context.resources.getString(textRes, colorableText)
    val spanText = SpannableStringBuilder(string)
    spanText.setSpan(boldSpan, string.indexOf(colorableText), string.indexOf(colorableText) + colorableText.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    setText(spanText)
}

fun EditText.clear() {
    setText("")
}

fun EditText.onTextChanged(fn: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // Runs on every edit with the full current text.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            fn(s.toString())
        }
    })
}


@SuppressLint("CheckResult")
fun EditText.addOnImeActionClick(listener: () -> Unit) {
    // Only the search action triggers the listener. Returning false keeps the framework's default
    // handling, and this replaces any earlier editor action listener.
    setOnEditorActionListener { v, actionId, event ->
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                listener()
            }
        }
        false
    }
}

@SuppressLint("CheckResult")
fun EditText.addOnReturnActionClick(listener: () -> Unit) {
    setOnEditorActionListener { v, actionId, event ->
        when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                listener()
                // Returning true marks DONE as handled, so the framework's default handling of
                // that action is skipped.
                return@setOnEditorActionListener true
            }
        }
        false
    }
}

fun EditText.text(): String {
    return text.toString()
}


fun ProgressBar.setColor(@ColorInt color: Int) {
    indeterminateDrawable.setColor(context, color)
}

fun TabLayout.onTabSelected(listener: (Int) -> Unit) {
    addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            // Reselecting or unselecting a tab does not call the listener.
            listener(tab!!.position)
        }
    })
}

fun DatePicker.dateAsString(pattern: String = "yyyy-MM-dd"): String {
    val calendar = Calendar.getInstance()
    // Month is zero-based in both DatePicker and Calendar, so it passes through unchanged; the
    // time-of-day fields keep the current time.
    calendar.set(year, month, dayOfMonth)
    return Date(calendar.timeInMillis).asDateString(pattern)
}

fun ImageView.setTint(@ColorInt color: Int) {
    // SRC_IN keeps the image's alpha shape and replaces its colors with the given color.
    setColorFilter(color, PorterDuff.Mode.SRC_IN)
}

fun ImageView.setTintResource(@ColorRes colorRes: Int) {
    setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN)
}

fun SwitchCompat.onCheck(listener: (Boolean) -> Unit) {
    // Also fires when isChecked is changed in code, not only on user toggles.
    setOnCheckedChangeListener { d, b -> listener(b) }
}

fun ViewPager.onPageSelect(listener: (Int) -> Unit) {
    addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            listener(position)
        }
    })
}

fun RecyclerView.enableDivider() {
    // Each call adds another decoration, so calling it twice draws two dividers.
    addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
}
