/*
 * Builds WeChat share requests for a screenshot image, a mini program card and a web link, and
 * sends each one through a single IWXAPI that is created and registered when the object is first
 * used. Each share fills a WXMediaMessage, wraps it in a SendMessageToWX.Req with a transaction
 * string from buildTransaction, sets a scene and calls sendReq. Bitmaps are encoded to PNG by
 * bmpToByteArray, which can also recycle the bitmap it is given. The link share first loads
 * article data and sends only once that request completes.
 */
package com.syrazo.niujia.tools

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Build
import android.text.TextUtils
import android.view.View
import com.syrazo.niujia.Constant
import com.syrazo.niujia._app
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.entity.ArticleEntity
import com.syrazo.niujia.network.SimpleProgressRequestListener
import com.syrazo.niujia.R
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.manager._FileManager
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Bitmaps
import com.selsaza.core.utils._Files
import com.selsaza.core.utils._Uris
import com.selsaza.kotlin.dp
import java.io.ByteArrayOutputStream

/**
 * Description: 微信分享助手
 */
object WXUtils {
    /**
     * Built on first access to the object. registerApp runs once here, so every later sendReq goes
     * out under the registered app id.
     */
    private val api: IWXAPI = WXAPIFactory.createWXAPI(_app, Constant.WX_APP_ID).apply { registerApp(Constant.WX_APP_ID) }

    /**
     * 分享图片
     * @param rootView 要截图的视图
     * @param scene  scene session or time line
     */
    fun shareImage(rootView: View, scene: WXScene) {
        var bitmap = _Bitmaps.screenCapture(rootView)
        // The corners are rounded with a 16dp radius, which the dp extension converts to pixels.
        // The result replaces the screenshot reference.
        bitmap = _Bitmaps.toRoundedCornerBitmap(bitmap, 16.dp())
        //初始化 WXImageObject 和 WXMediaMessage 对象
        val imageObject = createWXImageObject(bitmap)
        val msg = WXMediaMessage()
        msg.mediaObject = imageObject

        //设置缩略图
        val thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
        // The full image is recycled only after createWXImageObject has encoded or saved it and
        // the 150x150 thumbnail has been scaled from it.
        bitmap.recycle()
        // Passing true recycles the thumbnail once its PNG bytes are taken.
        msg.thumbData = bmpToByteArray(thumbBmp, true)

        //构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        // Each WXScene value maps to the SendMessageToWX.Req scene constant of the same name.
        when (scene) {
            WXScene.WXSceneSession -> req.scene = SendMessageToWX.Req.WXSceneSession
            WXScene.WXSceneTimeline -> req.scene = SendMessageToWX.Req.WXSceneTimeline
            else -> {
            }
        }

        //调用api接口发送数据到微信
        api.sendReq(req)
    }

    /**
     * 分享小程序
     */
    fun shareProgram(rootView: View) {
        val miniProgramOjb = WXMiniProgramObject()
        miniProgramOjb.webpageUrl = "http://www.qq.com" //兼容低版本的网页链接
        miniProgramOjb.miniprogramType = Constant.miniProgramType //正式版:0，测试版:1，体验版:2
        miniProgramOjb.userName = "gh_xxxxxxxxxxxx"     // 小程序原始id
        miniProgramOjb.path = "pages/goods/detail?skuId="            //小程序页面路径
        val msg = WXMediaMessage(miniProgramOjb)

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession

        // After 100 ms the view is drawn into an ARGB_8888 bitmap of its measured size. The
        // request is sent only inside this callback, so shareProgram returns before anything
        // reaches WeChat.
        rootView.postDelayed({
            val bmp = Bitmap.createBitmap(rootView.measuredWidth, rootView.measuredHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmp)
            rootView.draw(canvas)

            msg.setThumbImage(bmp)
            api.sendReq(req)
        }, 100)
    }


    /**
     * 分享协议链接
     */
    fun shareAgreeUrl(activity: Activity) {
        val data = LoadData<ArticleEntity>(Api.ArticleInfo, activity)
        // The share is built and sent only in this completion callback, so nothing is sent unless
        // the article request completes.
        data._setOnLoadingListener(object : SimpleProgressRequestListener<ArticleEntity>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ArticleEntity>) {
                val webpage = WXWebpageObject()
                // A non-blank image1 from the result becomes the link. A null or blank value falls
                // back to the fixed URL.
                if (!result.data.image1.isNullOrBlank())
                    webpage.webpageUrl = result.data.image1
                else
                    webpage.webpageUrl = "https://files.example/mmtv2/%E5%90%8C%E6%84%8F%E4%B9%A6-%E9%97%A8%E5%BA%97%E5%90%8C%E6%84%8F%E4%B8%AA%E4%BA%BA%E6%8E%A8%E5%B9%BF.pdf"


                val msg = WXMediaMessage(webpage)
                msg.title = "同意书"
                msg.description = "请查收"
                val thumb = BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_launcher)
                // The launcher icon is scaled to 70dp square, and the bitmap returned by
                // scaleBitmap is recycled after encoding.
                msg.thumbData = bmpToByteArray(_Bitmaps.scaleBitmap(thumb, 70.dp(), 70.dp()), true)

                val req = SendMessageToWX.Req()
                req.transaction = buildTransaction("webpage")
                req.message = msg
                req.scene = SendMessageToWX.Req.WXSceneSession
                api.sendReq(req)


            }
        })
        // The request starts only after the listener is attached, with id 25 as its one parameter.
        data._refreshData(
            "id" to "25")
    }


    /**
     * Chooses how the image reaches WeChat. If the PNG encoding is larger than 480 * 1024 = 491520
     * bytes, the image is saved to a cache file named after the bitmap's hash code and passed by
     * URI. Smaller images are embedded as raw bytes. For example, a 600 KB encoding goes to a
     * file, while a 300 KB one stays in the message.
     */
    private fun createWXImageObject(bmp: Bitmap): WXImageObject {
        val file = _FileManager.getCacheFile(bmp.hashCode().toString() + ".png")
        // false keeps the bitmap alive, because the large-image path still has to save it to a
        // file.
        val bs = bmpToByteArray(bmp, false)
        var imageObject: WXImageObject
        if (bs.size > 480 * 1024) {
            imageObject = WXImageObject()
            _Files.saveToFile(bmp, file.path)
            val uri = _Uris.fromFile(_app, file)
            // From Android N (API 24), the package com.tencent.mm is granted read access to the
            // file URI so that WeChat can open it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                _app.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            imageObject.imagePath = uri.toString()
        } else {
            imageObject = WXImageObject(bs)
        }
        return imageObject
    }


    /**
     * Compresses to PNG and returns the bytes; PNG is lossless, so the quality value of 100 has no
     * effect. With needRecycle set, the bitmap is recycled right after compression and must not be
     * used afterwards.
     */
    internal fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        val result = output.toByteArray()
        // A failed close is only logged, since toByteArray has already copied the bytes out.
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * Joins the type prefix to the current millis; for example, "img" at 1700000000000 gives
     * "img1700000000000". A null or empty type yields the millis alone.
     */
    private fun buildTransaction(type: String?): String {
        return if (TextUtils.isEmpty(type)) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    /**
     * Share targets for shareImage, each mapped to a WeChat scene constant there.
     */
    enum class WXScene {
        /**
         * 微信聊天
         */
        WXSceneSession,

        /**
         * 朋友圈
         */
        WXSceneTimeline
    }

}
