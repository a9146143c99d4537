/*
 * Shows a swipeable pager of zoomable images from a string list passed in the launching intent,
 * opening at a given index; tapping a photo closes the screen.
 */
package com.syrazo.niujia.ui.common

import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.tools.refererUrl
import com.luck.picture.lib.photoview.PhotoView
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.widget.view._ViewPager

class PhotoViewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_view)

        val list = intent?.getStringArrayListExtra("SFSAFAFS")
        // Falls back to page 0 when the extra is missing.
        val index = intent?.getIntExtra("ASDFASDFASF",0) ?: 0

        findViewById<_ViewPager>(R.id.viewPager).adapter = object : _BasePagerAdapter<String>(R.layout.item_page_zoom_image, list) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, item: String?) {
                // Items beginning with "android" are loaded as given; any other item, including
                // null, goes through refererUrl() first and is tied to the image view's lifecycle.
                if (item?.startsWith("android") == true) {
                    Glide.with(this@PhotoViewActivity).load(item).into(holder.getView<ImageView>(R.id.iv_image))
                } else {
                    Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(item?.refererUrl()).into(holder.getView<ImageView>(R.id.iv_image))
                }
                // A single tap anywhere on the photo finishes the activity.
                holder.getView<PhotoView>(R.id.iv_image).setOnPhotoTapListener { _, _, _ -> finish() }
            }
        }

        // Set after the adapter is attached so the pager has pages to move to.
        findViewById<_ViewPager>(R.id.viewPager).currentItem = index

    }
}
