/*
 * Extension helpers that turn numbers, strings, dates and bitmaps into display text and back. Date
 * helpers parse or format with fixed SimpleDateFormat or DateFormat patterns, and the string date
 * properties parse one pattern and reformat through asDateString. Currency text is built from the
 * round helpers plus the currency symbol. asBase64 and toBitmap form a pair, encoding a bitmap as
 * PNG Base64 text and decoding such text back.
 */
package vpn.space.utils.extensions

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.SpannableString
import android.text.Spanned
import android.text.format.DateFormat
import android.text.style.UnderlineSpan
import android.util.Base64

import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Date
import java.util.Formatter
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Teens take "th" by the hundreds check, others by last digit: 112 gives "112th", 23 gives "23rd".
 */
val Int.ordinal
    get() = when (this % 100) {
        11, 12, 13 -> "${this}th" // handle all the 11-13
        else -> "$this${arrayOf("th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th")[this % 10]}"
    } // so 31st 32nd 33rd 34th etc.

/**
 * The receiver is read as epoch seconds, scaled to milliseconds, while asOrderDate below reads
 * epoch milliseconds directly.
 */
val Long.asDate
    get() = DateFormat.format("dd.MM.yyyy", java.util.Date(this * 1000)) as String

val Long.asOrderDate
    get() = DateFormat.format("yyyy-MM-dd", java.util.Date(this)) as String

/**
 * Only the seconds within the current minute are kept: 75000 ms gives 75 s, then 75 % 60 = 15, so
 * "0:15".
 */
val Long.seconds: String
    get() {
        val seconds = this / 1000 % 60
        val formatSeconds = "0:%02d"

        return Formatter(StringBuilder(), Locale.getDefault()).format(formatSeconds, seconds).toString()
    }

/**
 * 3725000 ms gives 3725 s, so 1 hour, 2 minutes, 5 seconds, "01:02:05"; hours are not wrapped at
 * 24.
 */
val Long.smallTime: String
    get() {
        val seconds = this / 1000
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val s = seconds % 60
        val formatTime = "%02d:%02d:%02d"

        return Formatter(StringBuilder(), Locale.getDefault()).format(formatTime, hours, minutes, s).toString()
    }

/**
 * Total minutes, then the leftover seconds: 125000 ms gives "02:05"; minutes may exceed two
 * digits.
 */
val Long.toTimerTime
    get() = java.lang.String.format(
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(this),
            TimeUnit.MILLISECONDS.toSeconds(this) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(this))
    )


fun Float.asCurrency(currency: Currency) = "${this.round(2)} ${currency.symbol}"

/**
 * BigDecimal(Double) keeps the exact binary value, so HALF_UP applies to that value rather than to
 * the decimal text.
 */
fun Float.round(decimals: Int): BigDecimal =
        BigDecimal(toDouble()).setScale(decimals, RoundingMode.HALF_UP)

/**
 * A string not matching the pattern throws ParseException.
 */
fun String.toDate(pattern: String = "yyyy-MM-dd"): Date = SimpleDateFormat(pattern).parse(this)

val String.asDate
    get(): String {
        val date = SimpleDateFormat("yyyy-MM-dd").parse(this)
        return date.asDateString("dd.MM.yyyy")
    }

val String.asCommentDate
    get(): String {
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(this)
        return date.asDateString("dd.MM.yyyy HH:mm:ss")
    }

/**
 * Only the empty string maps to null; whitespace is kept.
 */
val String.nullOrValue
    get() = if (this.isEmpty()) null else this

val String.asLink
    get() = SpannableString(this).apply { setSpan(UnderlineSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

val Bitmap.asBase64: String
    get() {
        val outputStream = ByteArrayOutputStream()
        compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        val byteArray = outputStream.toByteArray()
        return Base64.encodeToString(byteArray, Base64.DEFAULT)
    }

val String.toBitmap: Bitmap
    get() {
        val decodedString = Base64.decode(toByteArray(), Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
    }

/**
 * Empty text gives 0, but non-numeric text still throws NumberFormatException.
 */
fun String.asFloat(): Float {
    return if (this.isEmpty()) {
        0f
    } else {
        toFloat()
    }
}

fun String.asInt(): Int {
    return if (this.isEmpty()) {
        0
    } else {
        toInt()
    }
}

/**
 * MD5 yields 16 bytes, 32 hex characters; the lowercase result is cut to its first 20, and any
 * exception yields an empty string.
 */
fun String.hash(): String {
    return try {
        val digest = MessageDigest.getInstance("md5")
        digest.update(toByteArray())

        val messageDigest = digest.digest()

        StringBuilder().apply {
            messageDigest.forEach {
                // For a Byte, %02X prints its unsigned value, so each byte is always two
                // characters.
                append(String.format("%02X", it))
            }
        }.toString().toLowerCase().substring(0, 20)
    } catch (e: Exception) {
        ""
    }

}

fun Date.asDateString(pattern: String = "yyyy-MM-dd hh:mm:ss") =
        SimpleDateFormat(pattern).format(this)

fun Double.asCurrency(currency: Currency) = "${this.round(2)} ${currency.symbol}"

/**
 * Exact binary value again: 1.005 is stored slightly below 1.005, so it becomes 1.00.
 */
fun Double.round(decimals: Int): BigDecimal =
        BigDecimal(this).setScale(decimals, RoundingMode.HALF_UP)

/**
 * Precision counts significant digits, not decimals: 123.456 with precision 4 gives 123.5.
 */
fun BigDecimal.setPrecision(newPrecision: Int) = BigDecimal(
        toPlainString(),
        MathContext(newPrecision, RoundingMode.HALF_UP)).toFloat()
