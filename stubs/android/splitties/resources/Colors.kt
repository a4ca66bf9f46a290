// Stand-in for splitties-resources (not served here): a colour resource as a colour int, resolved
// with the theme of the Context (or of the View's Context).
package splitties.resources

import android.content.Context
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes

@ColorInt
fun Context.color(@ColorRes colorRes: Int): Int = getColor(colorRes)

@ColorInt
fun View.color(@ColorRes colorRes: Int): Int = context.color(colorRes)
