/*
 * Stacks avatar images as full-size layers in one frame and exports the result as a JPEG.
 * initLayer must run first: it adds one ImageView per layer in index order, so higher indices draw
 * on top, and fills the shadow and mouth layers with fixed images. updateLayer then loads or
 * clears every other layer from shop items, and saveBitmapAvatar draws the stack over a solid
 * color into a file.
 */
package com.britevia.amazer.ui.fragment.shop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.britevia.amazer.common.CommonUtils
import com.britevia.amazer.ui.fragment.shop.data.AvatarItemType
import com.britevia.amazer.ui.fragment.shop.data.ShopItemInfo
import java.io.File

class AvatarView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Maps a layer index to its ImageView; it stays empty until initLayer runs, so updateLayer
     * does nothing before then.
     */
    private val layerMap = HashMap<Int, ImageView>()
    private var maxLayer: Int = 22


    fun initLayer(maxLayer: Int) {
        this.maxLayer = maxLayer
        context?.let { context ->
            repeat(maxLayer) { index ->
                ImageView(context).let { imageView ->
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP

                    val viewLP = LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                    )
                    layerMap[index] = imageView
                    addView(imageView, viewLP)

                    // Shadow and mouth get fixed images here; updateLayer skips these two layers,
                    // so they are never cleared.
                    if (index == AvatarItemType.shadow.layerIndex()) {
                        Glide.with(context)
                            .load("https://cdn.shop-assets.example/avatar/default/shadow.png")
                            .into(imageView)
                    }
                    else if (index == AvatarItemType.mouth.layerIndex()) {
                        Glide.with(context)
                            .load("https://cdn.shop-assets.example/avatar/default/mouth.png")
                            .into(imageView)
                    }
                }
            }
        }
    }

    /**
     * Returns the saved path, or null when saving fails or a step throws, such as createBitmap on
     * a view with zero width or height.
     */
    fun saveBitmapAvatar(backgroundColor: Int): String? {
        try {
            this.let { fragmentView ->
                val mBitmap = Bitmap.createBitmap(fragmentView.width, fragmentView.height, Bitmap.Config.ARGB_8888)
                //Bind a canvas to it
                val canvas = Canvas(mBitmap)
                //设置当前View的背景,也会一起绘制在Canvas中
                canvas.drawColor(backgroundColor)
                fragmentView.draw(canvas)
                //保存图片
                var resultBitmap = mBitmap
                // Downscales only when a side exceeds 400 px: a 1080x1080 view is passed to
                // scaleBitmap, while a 300x300 view is saved at full size.
                if (fragmentView.width > 400 || fragmentView.height > 400) {
                    resultBitmap = CommonUtils.scaleBitmap(mBitmap, 400)
                }

                val file = File(context.getExternalFilesDir(null), "avatar_snapshot_" + System.currentTimeMillis() + ".jpg")
                val saved = CommonUtils.saveJpeg(resultBitmap, file.absolutePath)
                return if (saved) {
                    file.absolutePath
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            e.message?.let { Log.e("shop.bitmap", it) }
        }

        return null
    }

    /**
     * Walks the layers in ascending order with one cursor into avatarLayerList, which must be
     * sorted by layer index with at most one item per layer. For example, items on layers 3 and 7
     * load layers 3 and 7 and clear every other non-fixed layer.
     */
    fun updateLayer(avatarLayerList: ArrayList<ShopItemInfo>) {

        var lastMatchedIndex = 0

        repeat(maxLayer) { layerIndex ->

            var url: String? = null

            val isShadow: Boolean = (layerIndex == AvatarItemType.shadow.layerIndex())
            val isMouth: Boolean = (layerIndex == AvatarItemType.mouth.layerIndex())

            if (!isShadow && !isMouth) {
                if (avatarLayerList.size > lastMatchedIndex) {
                    val avatarItem = avatarLayerList[lastMatchedIndex]
                    if (avatarItem.type.layerIndex() == layerIndex) {
                        url = avatarItem.split_image
                        lastMatchedIndex += 1
                    }
                }

                layerMap[layerIndex]?.let { imageView ->
                    if (url != null) {
                        context?.let { context ->
                            Glide.with(context)
                                .load(url)
                                .into(imageView)
                        }
                    }
                    else {
                        // Clearing cancels any pending load into this view, so an older request
                        // cannot repaint a layer that is now empty.
                        Glide.with(context).clear(imageView)
                        imageView.setImageBitmap(null)
                    }
                }
            }
        }
    }
}
