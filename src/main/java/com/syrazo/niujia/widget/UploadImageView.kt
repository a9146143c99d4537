/*
 * Shows a single image upload slot: an image view plus a text button that acts as an upload prompt
 * while imageUrl is null and as a delete action once an image is loaded. The caller's click
 * listener is stored rather than installed, and the view routes clicks itself. With no image, a
 * click on the frame or on the text asks the caller to start an upload. With an image, a frame
 * click opens PhotoViewActivity and a text click clears the image. Both loading and clearing
 * notify the OnChangeListener.
 */
package com.syrazo.niujia.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.niujia.Constant
import com.syrazo.niujia.R
import com.syrazo.niujia.tools.refererUrl
import com.syrazo.niujia.ui.common.PhotoViewActivity
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.startActivity

class UploadImageView : FrameLayout {
    private lateinit var ivImage: ImageView
    private lateinit var tvText: TextView
    /**
     * A null value means the slot is empty, and both click handlers branch on it. It is set only
     * by loadUrlImage and cleared only by the text button.
     */
    var imageUrl: String? = null
        private set
    /**
     * Holds the caller's listener. It is called from the routing listeners below, not attached to
     * any view.
     */
    private var listener: OnClickListener? = null
    private var onChangeListener: OnChangeListener? = null

    constructor(context: Context) : super(context) {
        init(context);
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context);
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context);
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context)
    }

    private fun init(context: Context) {
        // Inflating with attachToRoot false and then calling addView keeps the returned root, so
        // its children can be looked up directly.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_upload_image, this, false)
        addView(view)
        ivImage = view.findViewById(R.id.iv_upload_image)
        tvText = view.findViewById(R.id.tv_upload_text)
        // The listener properties are initialised before any secondary constructor body runs, so
        // they are already non-null when init uses them.
        tvText.setOnClickListener(tvClickListener)
        // Calling super bypasses the override below, which would only store the listener. The
        // frame's real click handler therefore stays ivClickListener.
        super.setOnClickListener(ivClickListener)
    }

    /**
     * This only records the listener. Passing null stops upload requests reaching the caller but
     * leaves the view's own routing in place.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        listener = l
    }

    private val tvClickListener: OnClickListener = OnClickListener {
        if (imageUrl == null) {
            // The caller receives this UploadImageView, not the text view, as the clicked view.
            listener?.onClick(this)
        } else {
            // Clearing resets the slot to its empty state: the image is hidden, the text returns
            // to the upload prompt, and the change listener fires.
            imageUrl = null
            ivImage.visibility = View.GONE
            tvText.text = "请上传"
            onChangeListener?.onChange()
        }
    }
    private val ivClickListener: OnClickListener = OnClickListener {
        if (imageUrl == null) {
            listener?.onClick(this)
        } else {
            // The viewer receives a one-element list holding the current URL under
            // Constant.EXTRA_DATA.
            context.startActivity<PhotoViewActivity>(Constant.EXTRA_DATA to mutableListOf(imageUrl))
        }
    }

    fun loadUrlImage(imageUrl: String?) {
        // Null or empty input returns early, leaving the current image, text and listeners
        // untouched.
        if (imageUrl == null || imageUrl.isEmpty()) {
            return
        }
        this.imageUrl = imageUrl
        // The transformations run in order: CenterCrop first, then 6dp rounded corners on the
        // cropped bitmap, so the corners fit the visible frame.
        Glide.with(ivImage).load(refererUrl(imageUrl))
                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(6)))))
                .into(ivImage)
        ivImage.visibility = View.VISIBLE
        tvText.text = "删除"
        // The listener fires on every non-empty load, including a reload of the same URL.
        onChangeListener?.onChange()
    }

    fun setDataChangeListener(listener: OnChangeListener) {
        onChangeListener = listener
    }

    /**
     * Disabling hides the text button as INVISIBLE, keeping its space. super.setEnabled also stops
     * the frame's own clicks from reaching ivClickListener.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        tvText.isEnabled = enabled
        when {
            enabled -> tvText.visibility = View.VISIBLE
            else -> tvText.visibility = View.INVISIBLE
        }
    }

    interface OnChangeListener {
        fun onChange()
    }
}
