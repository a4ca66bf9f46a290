/*
 * Binds each Server into an item_server row of a BaseQuickAdapter list. convert fills the country
 * label, the speed badge and the signal icon, then sends taps on the row root to the lambda given
 * at construction. The speed number alone picks the badge background, text color and leading icon.
 * The server's isEnabled flag decides whether the country text is drawn in grey.
 */
package vpn.space.ui.screens.servers

import android.content.res.Resources
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import splitties.resources.color

import vpn.space.R
import vpn.space.data.models.Server
import vpn.space.utils.extensions.onClick
import vpn.space.utils.extensions.setDrawableStart

class ServersAdapter(
        private val resources: Resources,
        private val clickListener: (server: Server) -> Unit
): BaseQuickAdapter<Server, BaseViewHolder>(R.layout.item_server) {
    /**
     * Rows are reused, so every view state, including the color filter, is set again on each bind
     * rather than only when it changes.
     */
    override fun convert(holder: BaseViewHolder, item: Server) {
        configCountry(item, holder.getView(R.id.tvCountry), item.isEnabled)
        configServerSpeed(item, holder.getView(R.id.tvServerSpeed), item.isEnabled)
        configSignal(item, holder.getView(R.id.ivSignal))

        holder.getView<View>(R.id.root).onClick { clickListener(item) }
    }

    private fun configCountry(server: Server, tvCountry: TextView, isEnabled: Boolean) {
        val matrix = ColorMatrix()
        // Saturation 0 draws the text paint in greyscale, so a disabled server's flag and name
        // lose their color; enabled rows set 1 to undo a filter left by an earlier bind.
        matrix.setSaturation(if (isEnabled) 1f else 0f)
        val filter = ColorMatrixColorFilter(matrix)
        tvCountry.paint.colorFilter = filter

        tvCountry.text = server.flag + "   " + server.countryName
    }

    private fun configServerSpeed(server: Server, tvServerSpeed: TextView, isEnabled: Boolean) {
        val speed = server.speed
        // Ranges are inclusive: 66..100 gets accent and 11..65 gets medium; anything else (10 or
        // below, negative, or above 100) falls to low. For example, speed 70 gives the accent
        // background.
        val drawableResource = when (speed) {
            in 11..65 -> R.drawable.bg_label_medium
            in 66..100 -> R.drawable.bg_label_accent
            else -> R.drawable.bg_label_low
        }
        val colorResource = when (speed) {
            in 11..65 -> R.color.medium
            in 66..100 -> R.color.accent
            else -> R.color.low
        }
        // The icon splits the top band differently from the color and background: 70 shows
        // ic_dot_high and 95 shows ic_lightning, both on the accent background.
        val icon = when (speed) {
            in 11..65 -> R.drawable.ic_dot_medium
            in 66..89 -> R.drawable.ic_dot_high
            in 90..100 -> R.drawable.ic_lightning
            else -> R.drawable.ic_dot_low
        }

        tvServerSpeed.text = resources.getString(R.string.servers_label_speed, speed.toString())
        tvServerSpeed.setTextColor(tvServerSpeed.color(colorResource))
        tvServerSpeed.setDrawableStart(resources.getDrawable(icon))
        tvServerSpeed.setBackgroundResource(drawableResource)
    }

    private fun configSignal(server: Server, ivSignal: ImageView) {
        ivSignal.setImageResource(server.iconLevelSignalRes)
    }

}
