/*
 * Feeds a parallax RecyclerView with MainItemInfo rows. onCreateViewHolder inflates row_home2 into
 * a DefaultViewHolder, and onBindViewHolder passes each position to bindItem, which fills in the
 * label, image, texts and button. Every localized field goes through pickText, which uses the
 * device language read once when the adapter is built. Clicks on the row and on its button are
 * forwarded to the optional listener with the bound position and item. The adapter keeps its own
 * reference to the list it hands to the superclass, so getItemCount and bindItem read that same
 * list.
 */
package com.britevia.amazer.ui.fragment.home2

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.britevia.amazer.R
import com.britevia.amazer.common.CommonUtils
import com.britevia.amazer.common.RoundedImageView
import com.britevia.amazer.ui.fragment.home2.data.LanguageData
import com.britevia.amazer.ui.fragment.home2.data.MainItemInfo
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter
import java.util.Locale

class Home2ListAdapter(context: Context, data: List<MainItemInfo>) :
    ParallaxRecyclerAdapter<MainItemInfo>(data) {

    interface ItemClickListener {
        fun onItemClick(position: Int, item: MainItemInfo?)

        fun onButtonClick(position: Int, item: MainItemInfo?)
    }

    var listener: ItemClickListener? = null
    val context: Context
    /**
     * The language is read once per adapter, so a locale change only applies to a new adapter; for
     * example, a Korean device yields "KO".
     */
    private val lang: String = Locale.getDefault().language.uppercase(Locale.getDefault())
    private val mImageRadius: Float = CommonUtils.dpToPx(context, 5.0).toFloat()
    private val mBottomPaddingFull: Int = CommonUtils.dpToPx(context, 28.0)
    /**
     * The image height keeps a 201:340 ratio to the screen width minus 20dp, using integer
     * division; for example, a 1080px width with 20dp equal to 60px gives (1080-60)*201/340 =
     * 603px.
     */
    private val mImageHeight: Int = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 20.0)) * 201 / 340
    private val items: List<MainItemInfo>

    init {
        this.context = context
        this.items = data
    }

    inner class DefaultViewHolder(v: View, i: Int) : RecyclerView.ViewHolder(v) {
        val mImageView: RoundedImageView = v.findViewById(R.id.img_item)
        val mLabelView: TextView = v.findViewById(R.id.text_label)
        val mTextTitle: TextView = v.findViewById(R.id.text_title)
        val mTextDesc: TextView = v.findViewById(R.id.text_desc)
        val mTextBy: TextView = v.findViewById(R.id.text_by)
        val mButtonTicket: Button = v.findViewById(R.id.button_ticket)
        val mLayoutRoot: ConstraintLayout = v.findViewById(R.id.layout_root)

        init {
            // Every holder gives its image this fixed height, so the image slot has its final size
            // before Glide loads anything.
            val layoutParams = mImageView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = mImageHeight
            mImageView.layoutParams = layoutParams
        }
    }

    // Text for the device language, falling back to English when missing
    private fun pickText(languageData: LanguageData?): String? {
        // A null result is set straight onto TextViews, which then show empty text.
        if (languageData == null) return null
        return when (lang) {
            "KO" -> languageData.KO ?: languageData.EN
            "JA" -> languageData.JA ?: languageData.EN
            "EN" -> languageData.EN
            "ZH" -> languageData.ZH ?: languageData.EN
            "TH" -> languageData.TH ?: languageData.EN
            "VI" -> languageData.VN ?: languageData.EN  // Vietnamese, whose data key is VN
            "ES" -> languageData.ES ?: languageData.EN
            "ID" -> languageData.ID ?: languageData.EN
            else -> languageData.EN
        }
    }

    private fun bindItem(vh: DefaultViewHolder, index: Int) {
        val item = items[index]
        val label = item.label
        // The label is hidden when it is switched off or absent. Each color is applied only when
        // its string is non-empty.
        if (!item.label_open || label == null) {
            vh.mLabelView.visibility = View.GONE
        } else {
            if (!TextUtils.isEmpty(label.bgcolor)) {
                vh.mLabelView.background = RoundRectDrawables.createRoundRect(mImageRadius, mImageRadius, mImageRadius, mImageRadius, parseColor(label.bgcolor))
            }
            if (!TextUtils.isEmpty(label.color)) {
                vh.mLabelView.setTextColor(parseColor(label.color))
            }
            if (label.text != null) {
                vh.mLabelView.text = pickText(label.text)
                vh.mLabelView.visibility = View.VISIBLE
            } else {
                vh.mLabelView.visibility = View.GONE
            }
        }

        val imageUrl = pickText(item.image)
        // Glide is called only when a URL resolves for the current language, after falling back to
        // EN.
        if (imageUrl != null) {
            Glide.with(context).load(imageUrl).into(vh.mImageView)
        }

        vh.mTextTitle.text = pickText(item.title)
        vh.mTextDesc.text = pickText(item.description)

        // The author line is shown only when the localized text is non-empty, so both null and ""
        // hide it.
        if (!TextUtils.isEmpty(pickText(item.author))) {
            vh.mTextBy.text = pickText(item.author)
            vh.mTextBy.visibility = View.VISIBLE
        } else {
            vh.mTextBy.visibility = View.GONE
        }

        if (item.button_open) {
            vh.mButtonTicket.visibility = View.VISIBLE
            vh.mButtonTicket.text = pickText(item.button)
            // These lambdas capture this bind's index and item. Clearing the listener when the
            // button is hidden stops a recycled holder from reporting an earlier row.
            vh.mButtonTicket.setOnClickListener { v -> notifyButtonClick(index, item, v) }
        } else {
            vh.mButtonTicket.visibility = View.GONE
            vh.mButtonTicket.setOnClickListener(null)
        }
        vh.mLayoutRoot.setOnClickListener { v -> notifyItemClick(index, item, v) }
        // The last row gets an extra 48dp of bottom padding on top of the usual 28dp; for example,
        // with 5 items only index 4 gets 76dp.
        if (items.size - 1 == index) {
            vh.mLayoutRoot.setPadding(0, 0, 0, mBottomPaddingFull + CommonUtils.dpToPx(context, 48.0))
        } else {
            vh.mLayoutRoot.setPadding(0, 0, 0, mBottomPaddingFull)
        }
    }

    /**
     * If no listener is set, the click does nothing.
     */
    private fun notifyButtonClick(index: Int, item: MainItemInfo?, v: View) {
        listener?.onButtonClick(index, item)
    }

    private fun notifyItemClick(index: Int, item: MainItemInfo?, v: View) {
        listener?.onItemClick(index, item)
    }

    override fun getItemCount(parallaxRecyclerAdapter: ParallaxRecyclerAdapter<MainItemInfo>?): Int {
        return items.size
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder?, parallaxRecyclerAdapter: ParallaxRecyclerAdapter<MainItemInfo>?, i: Int) {
        // The cast depends on onCreateViewHolder here returning only a DefaultViewHolder.
        bindItem(vh as DefaultViewHolder, i)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup?, parallaxRecyclerAdapter: ParallaxRecyclerAdapter<MainItemInfo>?, i: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(viewGroup?.context).inflate(R.layout.row_home2, viewGroup, false)
        return DefaultViewHolder(v, i)
    }

    // A 9-character "#RRGGBBAA" value is reordered to Android's "#AARRGGBB"
    fun parseColor(color: String?): Int {
        // For example, "#FF000080" becomes "#80FF0000", which is red at half alpha. Other lengths,
        // such as "#RRGGBB", go to Color.parseColor unchanged, and it throws on values it cannot
        // parse.
        if (color != null && color.length == 9) {
            return Color.parseColor("#" + color.substring(7) + color.substring(1, 7))
        }
        return Color.parseColor(color)
    }
}
