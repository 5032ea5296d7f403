/*
 * Streams an HTTP response body to savePath in 8 KB chunks and posts a percentage to the activity
 * on the UI thread after each chunk. When the stream ends it hands the file to installApk. The
 * byte counters are instance fields, so one callback serves one download.
 */
package io.nekohasekai.sagernet.ui

import android.util.Log
import android.view.View
import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.ktx.app
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class DownloadAppCallback(private val savePath: String, private val activity: MainActivitys) :
    Callback {
    private var completedBytes = 0L
    private var totalBytes = 0L
    override fun onFailure(call: Call, e: IOException) {
        Log.e("VersionData", "下载失败---" + e.message)
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            // 获取总文件大小
            totalBytes = response.body?.contentLength() ?: 0L
            val inputStream: InputStream = response.body?.byteStream() ?: return
            val outputStream = FileOutputStream(savePath)
            val buffer = ByteArray(8192)
            var bytesRead: Int
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                outputStream.write(buffer, 0, bytesRead)
                completedBytes += bytesRead.toLong()

                // 计算进度百分比
                val progress = (completedBytes.toFloat() / totalBytes.toFloat()) * 100
                activity.runOnUiThread {
                    // For a forced update the loading view stays up, so at 100 it keeps showing
                    // the progress text.
                    if (progress >= 100 && !activity.isForce) { // 下载完成且非强制更新时隐藏加载视图
                        activity._loadingView?.visibility = View.GONE
                    } else {
                        activity._progressTextView?.text =
                            app.getString(R.string.downloading, progress.toInt())
                    }
                }
            }
            outputStream.close()
            inputStream.close()
            // This is reached only after the whole body is written; any exception skips the
            // install and is only logged.
            activity.installApk(savePath)
        } catch (e: java.lang.Exception) {
            Log.e("VersionData", "文件写入异常---" + e.message)
        }
    }

}
