package com.syrazo.niujia.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.syrazo.niujia.tools.grayTheme
import com.selsaza.core.interfaces.OnActivityResultListener
import com.selsaza.core.utils._Activitys
import com.selsaza.core.utils._Permissions
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.toast
import java.io.File
import java.io.FileOutputStream

/**
 * Base of every screen: title-bar back button, toasts, full-screen status bar, starting screens
 * and picking a photo from the gallery.
 */
open class BaseActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subclasses call super.onCreate before setContentView, so this runs before any screen
        // sets its own content.
        grayTheme()
    }

    /**
     * Title-bar right-button clicks arrive here (layout_title_bar routes them with android:onClick).
     */
    override fun onClick(v: View) {
    }

    /**
     * The title bar's back button (layout_title_bar routes it here with android:onClick), apart
     * from onClick, which the screens override without calling super.
     */
    fun onTitleBarBack(v: View) = finish()

    fun showToast(msg: String?) {
        // A null or blank message shows nothing, so callers can pass a server message without
        // checking it first.
        if (!msg.isNullOrBlank()) toast(msg)
    }

    /**
     * 状态栏透明，内容延伸到状态栏下
     */
    fun initFullScreen() {
        _Activitys.setStatusBarTransparent(this)
    }

    /**
     * T is reified, so its class is taken at the call site. Each pair becomes one extra: the key
     * is the extra name and the value is its value.
     */
    inline fun <reified T : Activity> internalStartActivity(vararg params: Pair<String, Any?>) =
        Intents.internalStartActivity(this, T::class.java, *params)

    /**
     * 从相册选一张图片，结果交给 onSelectPhotoForResult
     */
    fun selectPhoto() = pickPhoto(false)

    /**
     * 从相册选一张图片并裁成正方形
     */
    fun selectCropPhoto() = pickPhoto(true)

    /**
     * The chosen images as local file paths.
     */
    open fun onSelectPhotoForResult(filePath: MutableList<String>) {}

    private fun pickPhoto(crop: Boolean) {
        // The permission is asked on every pick. A refusal only toasts and never opens the
        // gallery.
        _Permissions._requestPermission(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), object : _Permissions.PermissionRequest {
            override fun allowPermission(vararg permission: String) {
                val intent = Intent(Intent.ACTION_PICK).setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                _Activitys.startActivityForResult(this@BaseActivity, intent, OnActivityResultListener { _, resultCode, data ->
                    val uri = data?.data
                    // A cancelled pick, or a result without a Uri, ends quietly: no toast and no
                    // callback.
                    if (resultCode != Activity.RESULT_OK || uri == null) return@OnActivityResultListener
                    // Any failure while reading or decoding, including a !! on a null stream or
                    // bitmap, becomes the "read failed" toast instead of a crash.
                    val path = try {
                        localPhoto(uri, crop)
                    } catch (e: Exception) {
                        null
                    }
                    if (path == null) showToast("图片读取失败") else onSelectPhotoForResult(mutableListOf(path))
                })
            }

            override fun notAllowedPermission(vararg permission: String) {
                showToast("请允许访问相册")
            }
        })
    }

    /**
     * Copies the picked image into the cache (a centred square when cropping) and returns its path.
     */
    private fun localPhoto(uri: Uri, crop: Boolean): String {
        // The name comes from the current millisecond, so each pick gets its own file in the cache
        // directory.
        val file = File(cacheDir, "photo_${System.currentTimeMillis()}.jpg")
        if (crop) {
            // decodeStream returns null for data it cannot decode. The !! then throws, and
            // pickPhoto turns that into the toast.
            val bitmap = contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }!!
            val size = Math.min(bitmap.width, bitmap.height)
            // This keeps the centred square of the shorter side. For 1200×800: size 800, left
            // (1200-800)/2 = 200, top 0.
            val square = Bitmap.createBitmap(bitmap, (bitmap.width - size) / 2, (bitmap.height - size) / 2, size, size)
            FileOutputStream(file).use { square.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } else {
            contentResolver.openInputStream(uri)!!.use { input -> FileOutputStream(file).use { input.copyTo(it) } }
        }
        return file.path
    }
}
