/*
 * Welcome pager that shows four bundled images with a page indicator. Each image is decoded as a
 * bitmap and cropped to a maximum height before it is displayed. Confirming clears the first-use
 * flag, opens the login screen and closes the guide.
 */
package com.syrazo.niujia.ui.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.syrazo.niujia.Constant
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.widget.CirclePageIndicatorView
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.utils._Activitys
import com.selsaza.core.utils._Views
import com.selsaza.core.widget._LooperViewPager
import com.selsaza.kotlin.Intents
import kotlinx.android.synthetic.main.activity_guide.*

import android.graphics.Bitmap

class GuidePageActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        _Activitys.setStatusBarTransparent(this)
        initView()
    }

    private fun initView() {
        tv_confirm.setOnClickListener(this)
        // The pager items are the drawable resource IDs themselves, and each one is handed to
        // Glide as the load source.
        viewPager.adapter = object : _BasePagerAdapter<Int>(R.layout.item_page_image, arrayListOf(R.drawable.ic_welcome_1, R.drawable.ic_welcome_2, R.drawable.ic_welcome_3, R.drawable.ic_welcome_4)) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, item: Int) {
                val view = holder.getView<ImageView>(R.id.iv_image)
                // MATRIX with the view's default matrix draws the bitmap unscaled from the
                // top-left, so the crop below decides what is visible.
                view.scaleType = ImageView.ScaleType.MATRIX

                Glide
                    .with(view)
                    .asBitmap()
                    .load(item)
                    .into(object : SimpleTarget<Bitmap?>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                            //裁剪图片高度，不超过屏幕高度
                            try {
                                // Keeps full width and only the top rows; for example, a 1080x2400
                                // bitmap with a height of 1920 keeps rows 0–1919. If bitmap
                                // creation fails, the exception is swallowed and the view stays
                                // empty.
                                view.setImageBitmap(Bitmap.createBitmap(resource, 0, 0, resource.width, Math.min(resource.height, _Views.getHeight(this@GuidePageActivity))))
                            } catch (e: Exception) {

                            }

                        }
                    })
            }

        }
        // Binds the indicator to the pager after the adapter is set, so it sees the page count.
        pageIndicator.setupWithViewPager(viewPager)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                // The flag is cleared before navigating to the login screen.
                Constant.isFirstUse = false
                Intents.internalStartActivity(this, LoginActivity::class.java, arrayOf())
                finish()
            }
        }
    }
}
