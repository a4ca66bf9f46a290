/*
 * Holds one tariff plan, keeping its timestamps as strings and parsing them with ThreeTen only
 * when a derived property or formatter is read, while TpParams nests the plan's price, currency,
 * duration and optional traffic limit.
 */
package vpn.space.data.models

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

data class Tarif(
    val tpName: String,
    val tpId: String,
    val uid: Int,
    val expire: String,
    val suspendedAt: String?,
    val monthlyTraficUsage: Float,
    val tpParams: TpParams,
    val subscription: Int,
) {
    /**
     * Null means not suspended; otherwise true only once the current local time has passed
     * suspendedAt, which must match the pattern below or parsing throws.
     */
    val isSuspended: Boolean get() = if (suspendedAt == null) {
        false
    } else {
        val now = LocalDateTime.now()
        val parsedSuspendedAt = LocalDateTime.parse(
            suspendedAt,
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        )
        now.isAfter(parsedSuspendedAt)
    }

    val isFree: Boolean get() = this.tpId == "free"

    fun formattedExpireTime(): String {
        // An expire of the form yyyy-MM-dd (ISO_DATE also accepts an offset) comes out as
        // dd.MM.yyyy; any other format throws DateTimeParseException.
        val expireDate = LocalDate.parse(expire, DateTimeFormatter.ISO_DATE)
        return expireDate.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
    }

    data class TpParams(
        val id: String,
        val googlePlayId: String?,
        val price: String,
        val currencyId: String,
        val name: String,
        val description: String,
        val expirationDays: Long,
        val traficLimit: Long?,
    )
}
