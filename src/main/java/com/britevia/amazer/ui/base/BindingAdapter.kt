/*
 * Supplies the data-binding adapters that layout XML attributes call to format prices, dates,
 * durations and HTML into TextViews, load images into ImageViews, and adjust paint flags,
 * typeface, top margin and width. Every method is a static member of one object, so the generated
 * binding classes can call them without an instance. The price adapters share one path: the Int
 * and Long overloads turn the number into a string and hand it to the String overload. The
 * "multiplePrices" adapter instead uses convertToPrice, which is also public for direct calls.
 */
package com.britevia.amazer.ui.base

import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.britevia.amazer.common.CoinTextFormatter
import com.britevia.amazer.common.CommonUtils
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

object BindingAdapter {

    @JvmStatic
    @androidx.databinding.BindingAdapter("multiplePrices")
    fun convertToMultiplePrices (view: TextView, value: String) {
        // Each run of digits is grouped on its own and the text between runs is kept, so
        // "1000~25000" becomes "1,000~25,000" under a three-digit grouping.
        view.text = Regex("\\d+").replace(value) { convertToPrice(it.value) }
    }

    /**
     * Formats a digit string with ',' as the grouping separator, for example "1234567" to
     * "1,234,567"; any other symbols come from the default locale.
     */
    fun convertToPrice (value: String): String {
        var result = value
        try {
            val decimalFormat = DecimalFormat()
            val symbols = DecimalFormatSymbols()
            symbols.groupingSeparator = ','
            decimalFormat.decimalFormatSymbols = symbols
            // If toLong throws, such as for a digit run longer than a Long holds, the catch keeps
            // the input and it is returned unchanged.
            result = decimalFormat.format(value.toLong())
        } catch (e: Exception) {
        }
        return result
    }

    @JvmStatic
    @androidx.databinding.BindingAdapter("makePrice")
    fun drawPriceComma(view: TextView, price: String) {
        view.text = CommonUtils.formatWithCommas(price)
    }

    @JvmStatic
    @androidx.databinding.BindingAdapter("makePrice")
    fun drawPriceComma(view: TextView, price: Int) {
        // The Int and Long overloads format through the String version, so all three "makePrice"
        // forms give the same output.
        drawPriceComma(view, price.toString())
    }

    @JvmStatic
    @androidx.databinding.BindingAdapter("makePrice")
    fun drawPriceComma(view: TextView, price: Long) {
        drawPriceComma(view, price.toString())
    }

    @JvmStatic
    @androidx.databinding.BindingAdapter("makePriceAnimation")
    fun drawPriceCommaAnimation(view: TextView, price: Long) {
        CoinTextFormatter.animatePrice(view, price)
    }

    @JvmStatic
    @androidx.databinding.BindingAdapter("textUnderLine")
    fun drawTextUnderLine(view: TextView, underLine: Boolean) {
        // Only adds the flag; false leaves the current paint flags as they are.
        if (underLine)
            view.paintFlags = view.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    @JvmStatic
    @androidx.databinding.BindingAdapter("textCenterLine")
    fun drawTextCenterLine(view: TextView, centerLine: Boolean) {
        if (centerLine)
            view.paintFlags = view.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }


    @JvmStatic
    @androidx.databinding.BindingAdapter(value = ["imageUrl", "error"])
    fun loadImage(view: ImageView, url: String?, error: Drawable?) {
        // A null URL clears the ImageView instead of leaving the previous image in place; the
        // error drawable is shown only when Glide's load fails.
        url?.let {
            if (error != null)
                Glide.with(view).load(it).apply(RequestOptions().error(error)).into(view)
            else
                Glide.with(view).load(it).into(view)
        } ?: run {
            view.setImageDrawable(null)
        }
    }

    @JvmStatic
    @androidx.databinding.BindingAdapter("imageUrl")
    fun loadImage(view: ImageView, url: String?) {
        url?.let {
            Glide.with(view).load(it).into(view)
        } ?: run {
            view.setImageDrawable(null)
        }
    }

    @JvmStatic
    @androidx.databinding.BindingAdapter("resourceId")
    fun loadImageFromResource(view: ImageView, resourceId: Int) {
        view.setImageResource(resourceId)
    }

    /**
     * With requireAll = false the binding may call this when only some of the three attributes are
     * set.
     */
    @JvmStatic
    @androidx.databinding.BindingAdapter(value = ["inputDateFormat", "outputDateFormat", "dateString"], requireAll = false)
    fun setDateTime(view: TextView, inputDateFormat: String?, outputDateFormat: String, dateString: String?) {
        // The default pattern reads an ISO-8601 timestamp whose 'Z' is a literal, so it is parsed
        // as if it were in the default time zone.
        val sdf = SimpleDateFormat(inputDateFormat ?: "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val sdf2 = SimpleDateFormat(outputDateFormat)
        try {
            val dt = sdf.parse(dateString).time
            // Adding the zone offset at that instant shifts the UTC wall-clock time to local time;
            // in a +9 hour zone, 00:00 becomes 09:00.
            val mls = dt + TimeZone.getDefault().getOffset(dt).toLong()
            view.text = sdf2.format(Date(mls))
        } catch (e: Exception) {
            // A parse failure, including a null dateString, shows the raw string.
            view.text = dateString
        }
    }

    @JvmStatic
    @androidx.databinding.BindingAdapter("android:layout_marginTop")
    fun setLayoutMarginTop(view: View, topMargin: Float) {
        // The cast requires the view's parent to be a ConstraintLayout; the float is truncated to
        // whole pixels.
        val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = topMargin.toInt()
        view.layoutParams = layoutParams
    }

    @JvmStatic
    @androidx.databinding.BindingAdapter("android:layout_width")
    fun setLayoutWidth(view: View, width: String?) {
        val layoutParams: ViewGroup.LayoutParams = view.layoutParams
        // Any value but "wrap_content", null included, sets width 0, which a ConstraintLayout
        // parent treats as match-constraint.
        layoutParams.width = if (width == "wrap_content") ViewGroup.LayoutParams.WRAP_CONTENT else 0
        view.layoutParams = layoutParams
    }

    @JvmStatic
    @androidx.databinding.BindingAdapter("android:textStyle")
    fun setTypeface(textView: TextView, style: String?) {
        // Only the exact string "bold" gives bold; anything else, null included, resets the style
        // to normal.
        if (style == "bold") {
            textView.setTypeface(null, Typeface.BOLD)
        } else {
            textView.setTypeface(null, Typeface.NORMAL)
        }
    }

    @JvmStatic
    @androidx.databinding.BindingAdapter("htmlText")
    fun printHtmlText(view: TextView, htmlText: String) {
        view.text = Html.fromHtml(htmlText)
    }

    @JvmStatic
    @androidx.databinding.BindingAdapter("secondToString")
    fun setSecondToString(view: TextView, secondToString: Int) {
        // Zero is shown as "0" rather than "00:00:00".
        if (secondToString != 0) {
            var value = secondToString.toString()
            try {
                // Example: 3725 s gives 3,725,000 ms, so hours 1, then 125,000 ms left gives
                // minutes 2, then 5,000 ms gives seconds 5, printed "01:02:05". Hours are not
                // wrapped, so 90000 shows "25:00:00".
                var remainTime = secondToString.toLong() * 1000
                val hours = remainTime / (1000 * 60 * 60)
                remainTime -= (hours * 1000 * 60 * 60)
                val minutes = remainTime / (1000 * 60)
                remainTime -= (minutes * 1000 * 60)
                val seconds = remainTime / 1000
                value = String.format("%02d:%02d:%02d", hours, minutes, seconds)
            } catch (e: Exception) {
            }
            view.text = value
        } else {
            view.text = secondToString.toString()
        }
    }
}
