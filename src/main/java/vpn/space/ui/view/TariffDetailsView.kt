/*
 * Shows one tariff option as a card inflated from view_sku_details, filled once at construction
 * from the given TariffDetails. Callers then change how it looks: setAsBestChoice and setAsCurrent
 * switch which tag is visible, and setAsSelect and setAsUnselect add or remove a selection
 * overlay, only on API 23 and above.
 */
package vpn.space.ui.view

import android.content.Context
import android.graphics.Paint
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import kotlinx.android.synthetic.main.view_sku_details.view.*
import vpn.space.R
import vpn.space.ui.models.TariffDetails
import vpn.space.utils.extensions.hide
import vpn.space.utils.extensions.show

class TariffDetailsView @JvmOverloads constructor(private val tariffDetails: TariffDetails,
                        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : LinearLayout(context, attrs, defStyle)
{
    init {
        // The layout must be inflated into this view before setupUI, because the synthetic view
        // properties it uses look up children of this view.
        LayoutInflater.from(context).inflate(R.layout.view_sku_details, this)
        setupUI()
    }

    fun setupUI() {
        tvPeriod.text = resources.getString(tariffDetails.periodNameResId)
        tvOldPrice.text = tariffDetails.oldPrice
        // The price is joined with the period text, so a newPrice of "4.99" and a period text of
        // "month" show as "4.99/month".
        tvNewPrice.text = tariffDetails.newPrice + '/' + resources.getString(tariffDetails.periodDescriptionResId)
        tvDiscount.text = resources.getString(R.string.get_premium_label_discount, tariffDetails.discount)
        // The existing paint flags are kept and the strike-through bit is added, so the old price
        // shows crossed out.
        tvOldPrice.paintFlags = tvOldPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    fun setAsBestChoice() {
        tagBestChoice.show()
        tagCurrent.hide()
    }

    fun setAsCurrent() {
        // The background is changed here, but no other method in this class changes it back.
        root.setBackgroundResource(R.drawable.bg_tariff_current)
        tagCurrent.show()
        tagBestChoice.hide()
    }

    fun setAsSelect() {
        // View.foreground is only available from API 23 (M), so on older devices selecting a card
        // changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            root.foreground = resources.getDrawable(R.drawable.bg_tariff_selected)
    }

    fun setAsUnselect() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            root.foreground = null
    }
}
