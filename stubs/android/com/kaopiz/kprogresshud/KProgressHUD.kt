// Stand-in for KProgressHUD (not served here): a small progress HUD built on android.app.Dialog,
// showing the custom view on a rounded panel of the background colour over a dimmed window.
package com.kaopiz.kprogresshud

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

class KProgressHUD private constructor(private val context: Context) {
    private var backgroundColor = Color.parseColor("#B0000000")
    private var customView: View? = null
    private var cancellable = false
    private var dimAmount = 0f
    private var dialog: Dialog? = null

    fun setBackgroundColor(color: Int): KProgressHUD = apply { backgroundColor = color }

    fun setCustomView(view: View): KProgressHUD = apply { customView = view }

    fun setCancellable(isCancellable: Boolean): KProgressHUD = apply { cancellable = isCancellable }

    fun setDimAmount(dimAmount: Float): KProgressHUD = apply { this.dimAmount = dimAmount }

    fun show(): KProgressHUD {
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return this
        val shown = dialog ?: build().also { dialog = it }
        if (!shown.isShowing) shown.show()
        return this
    }

    /** Does nothing when the HUD is not showing. */
    fun dismiss() {
        dialog?.takeIf { it.isShowing }?.dismiss()
    }

    private fun build(): Dialog {
        val density = context.resources.displayMetrics.density
        val padding = (24 * density).toInt()
        val panel = FrameLayout(context).apply {
            background = GradientDrawable().apply {
                setColor(backgroundColor)
                cornerRadius = 10 * density
            }
            setPadding(padding, padding, padding, padding)
            // With no custom view set, this stub shows an empty panel, unlike KProgressHUD, whose
            // default style shows a spinning indicator.
            customView?.let { view ->
                (view.parent as? ViewGroup)?.removeView(view)
                addView(view)
            }
        }
        return Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(panel)
            setCancelable(cancellable)
            window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                setDimAmount(dimAmount)
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(context: Context): KProgressHUD = KProgressHUD(context)
    }
}
