/*
 * Downloads files over HTTP into the app cache directory and reports progress and results through
 * listener interfaces. The single-URL form runs an OkHttp call asynchronously and posts each
 * callback to the main thread through a Handler. The list form runs blocking calls one after
 * another in a coroutine and reports on the main scope. Both name the file from the URL hash code,
 * and both skip the copy when an existing file's length equals the response content length.
 */
package com.syrazo.niujia.tools

import android.os.Handler
import android.os.Looper
import com.syrazo.niujia.Constant
import com.selsaza.core.manager._FileManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

/**
 *  描述:下载工具类
 **/
object DownloadUtils {
    /**
     * Callbacks for the single-URL download, each carrying the URL it concerns; progress is a
     * percentage of bytes read over the content length.
     */
    interface OnDownloadListener {
        fun onDownloading(url: String, progress: Int)
        fun onDownloadSuccess(url: String, file: File)
        fun onDownloadFailed(url: String, e: Exception)
    }

    /**
     * Callbacks for the list download: total is the list size, and progress is the zero-based
     * index of the URL just handled.
     */
    interface OnDownloadListener2 {
        fun onDownloading(total: Int, progress: Int, file: File)
        fun onDownloadSuccess(list: List<File>)
    }

    /**
     * Returns without any callback when the URL is null or blank. The default name is the URL hash
     * code with a .png suffix, so the same URL always maps to the same cache file.
     */
    fun download(
        url: String?,
        fileName: String = "${url.hashCode()}.png",
        listener: OnDownloadListener
    ) {
        if (url.isNullOrBlank())
            return

        // OkHttp calls back on a background thread, so every listener call is posted through this
        // main-looper handler.
        val handler: Handler = Handler(Looper.getMainLooper())
        val request: Request = Request.Builder().url(url)
            .header("Referer", Constant.BASE_HOST)
            .build()

        val client = OkHttpClient()
        val call: Call = client.newCall(request)
        call.enqueue(object : Callback {
            // A network failure, such as no connection or a timeout, is reported as a failed
            // download.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                handler.post { listener.onDownloadFailed(url, e) }
            }

            override fun onResponse(call: Call, response: Response) {
                val file = File(_FileManager.getCacheDir(), fileName)

                var ins: InputStream? = null
                var fos: FileOutputStream? = null
                try {
                    // A missing body throws here and is reported through onDownloadFailed by the
                    // catch below.
                    val body: ResponseBody = response.body!!
                    ins = body.byteStream()
                    // An HTTP error status is a failed download; its body is no file to keep.
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")

                    val total: Long = body.contentLength()

                    // A cached file of 5000 bytes with a content length of 5000 is reported as a
                    // success without reading the body. When the length is unknown (-1), no file
                    // length can match, so the file is deleted and downloaded again.
                    if (file.exists()) {
                        if (file.length() == total) {
                            handler.post { listener.onDownloadSuccess(url, file) }
                            return
                        }
                        file.delete()
                    }
                    fos = FileOutputStream(file)
                    var sum: Long = 0
                    val buf = ByteArray(2048)
                    var len = 0
                    while (ins.read(buf).also { len = it } != -1) {
                        fos.write(buf, 0, len)
                        sum += len
                        // Worked example: 512 of 2048 bytes gives 512 * 1.0f / 2048 * 100 = 25;
                        // the float cast keeps the division from truncating to zero before
                        // scaling. Without a content length (total -1) the progress stays 0.
                        val progress = if (total > 0) (sum * 1.0f / total * 100).toInt() else 0
                        handler.post { listener.onDownloading(url, progress) }
                    }
                    fos.flush()
                    handler.post { listener.onDownloadSuccess(url, file) }

                } catch (e: Exception) {
                    e.printStackTrace()
                    handler.post { listener.onDownloadFailed(url, e) }
                } finally {
                    try {
                        ins?.close()
                        fos?.close()
                    } catch (e: IOException) {
                        // 关闭流失败时忽略
                    }
                }
            }
        })

    }

    /**
     * Blank entries are skipped without a progress callback, so the reported indices can have
     * gaps; each file is named from the URL hash code with a .jpg suffix.
     */
    fun download(
        list: List<String>,
        listener: OnDownloadListener2
    ) {
        // Returns to the caller at once; inside the coroutine, execute blocks until each response
        // arrives, so the URLs are fetched strictly in list order.
        GlobalScope.launch {
            val files = mutableListOf<File>()
            list.forEachIndexed { index, url ->
                if (url.isNullOrBlank())
                    return@forEachIndexed

                val file = File(_FileManager.getCacheDir(), "${url.hashCode()}.jpg")
                var ins: InputStream? = null
                var fos: FileOutputStream? = null
                try {
                    val httpClient = OkHttpClient()
                    val request = Request.Builder().url(url).build()
                    val response = httpClient.newCall(request).execute()
                    val body: ResponseBody = response.body!!
                    ins = body.byteStream()
                    // An HTTP error status fails this URL; its body is no image to keep.
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    val total: Long = body.contentLength()
                    if (file.exists()) {
                        // On a cache hit the file is counted and reported, then the loop pauses
                        // one second before the next URL; the finally block still closes the
                        // stream.
                        if (file.length() == total) {
                            files.add(file)
                            MainScope().launch { listener.onDownloading(list.size, index, file) }
                            delay(1000)
                            return@forEachIndexed
                        }
                        file.delete()
                    }
                    fos = FileOutputStream(file)
                    val buf = ByteArray(2048)
                    var len = 0
                    while (ins.read(buf).also { len = it } != -1) {
                        fos.write(buf, 0, len)
                    }
                    fos.flush()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A partly written file is removed on error, so the exists check below adds
                    // only completed downloads; a cached file from before is kept.
                    if (fos != null && file.exists())
                        file.delete()
                } finally {
                    try {
                        ins?.close()
                        fos?.close()
                    } catch (e: IOException) {
                        // 关闭流失败时忽略
                    }
                }

                // After a failure, the listener still receives this index with a file path that
                // may not exist.
                if (file.exists())
                    files.add(file)
                MainScope().launch { listener.onDownloading(list.size, index, file) }
            }
            // Called once after the whole list, with only the files found on disk.
            MainScope().launch { listener.onDownloadSuccess(files) }
        }
    }

}
