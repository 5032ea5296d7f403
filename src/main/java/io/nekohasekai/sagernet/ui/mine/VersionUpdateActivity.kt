/*
 * Shows the release notes and checks for, downloads and installs a newer APK. onCreate loads the
 * changelog text at once through getVersionHistory. The update button runs getVersionData, which
 * fetches version JSON and compares its versionCode with the installed one. If the remote version
 * is newer, a dialog appears, and accepting it shows the loading overlay and calls downloadApp.
 * downloadApp streams the APK into the app's external files directory, updates the progress text,
 * and then hands the file to installApk, which opens the package installer through a FileProvider
 * URI. The OkHttp callbacks run on background threads, so every view change goes through
 * runOnUiThread. isForce is shared state: getVersionData writes it, and the download progress code
 * reads it.
 */
package io.nekohasekai.sagernet.ui.mine

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.ktx.app
import io.nekohasekai.sagernet.ui.ThemedActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class VersionUpdateActivity(resId: Int = R.layout.layout_version_update_activity) : ThemedActivity(resId) {

    private var updateTextView: TextView? = null
    /**
     * Set from the server's "isForce" value. It picks the dialog's negative-button label and
     * decides whether the overlay hides when the download reaches 100%.
     */
    var isForce:Boolean = false
    /**
     * A full-screen overlay that holds the download progress text. It starts hidden and is shown
     * when the user accepts the update.
     */
    var _loadingView: LinearLayout? = null
    var _progressTextView: TextView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setTitle(R.string.version_update)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_navigation_close)
        }
        updateTextView = findViewById(R.id.update_textView)
        updateTextView?.setMovementMethod(ScrollingMovementMethod())

        _loadingView = findViewById(R.id.loading_view)
        _progressTextView = findViewById(R.id.progress_text_view)

        // Swallow clicks so the views below the loading overlay stay inactive
        _loadingView?.setOnClickListener {
        }
        val updateBtn = findViewById<MaterialButton>(R.id.update_btn)
        updateBtn.setOnClickListener {
            this.getVersionData()
        }

        // The changelog request starts as soon as the screen opens, independent of the update
        // button.
        getVersionHistory()
    }
    override fun onSupportNavigateUp(): Boolean {
        if (!super.onSupportNavigateUp()) {
            finish()
        }
        return true
    }

    fun getVersionHistory(){
        // Only a language code of exactly "zh" selects the "cn" path; every other language gets
        // "en". For example, zh_TW gives "cn" and fr_FR gives "en".
        var urlPath= if (Locale.getDefault().language == "zh") "cn" else "en"
        val client = OkHttpClient()
        val request = Request.Builder()
            .url("https://www.update-host.example/client/vpnx/${urlPath}/down/update.txt")
            .build()
        client.newCall(request).enqueue(object : Callback {
            // A failed request is ignored, so the text view keeps whatever the layout gave it.
            override fun onFailure(call: Call, e: IOException) {
            }
            override fun onResponse(call: Call, response: Response) {
                // The body is read on the OkHttp thread; only the text assignment is posted to the
                // UI thread.
                val responseData = response.body?.string()
                runOnUiThread {
                    updateTextView?.text = responseData
                }

            }
        })
    }

    fun getVersionData(){
        var urlPath= if (Locale.getDefault().language == "zh") "cn" else "en"
        val client = OkHttpClient()
        val request = Request.Builder()
            .url("https://www.update-host.example/client/vpnx/${urlPath}/down/version.txt")
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }
            override fun onResponse(call: Call, response: Response) {
                val responseData = response.body?.string()
                if (responseData != null) {
                    val gson = Gson()
                    val responseDataMap = gson.fromJson(responseData, Map::class.java)
                    val title = responseDataMap?.get("title").toString()
                    val detail = responseDataMap?.get("detail").toString()
                    val versionCode = responseDataMap?.get("versionCode").toString()
                    val downloadUrl = responseDataMap?.get("downloadUrl").toString()
                    val versionCodeLocal = packageManager.getPackageInfo(packageName, 0).versionCode
                    // toBoolean() is true only for "true", ignoring case. A missing key turns into
                    // "null" and so gives false.
                    isForce = responseDataMap?.get("isForce").toString().toBoolean()

                    // Worked example: a JSON versionCode of 42 becomes the Double 42.0, then the
                    // string "42.0", then 42.0, then 42. With 41 installed, the dialog shows.
                    if(versionCode.toDouble().toInt() > versionCodeLocal){
                        runOnUiThread {
                            // Because the dialog cannot be cancelled, it closes only through one
                            // of its buttons.
                            val builder = MaterialAlertDialogBuilder(this@VersionUpdateActivity)
                                .setTitle(title)
                                .setCancelable(false)
                                .setMessage(detail)
                                .setPositiveButton(app.getString(R.string.update_now)) { dialog, _ ->
                                    _loadingView?.visibility = View.VISIBLE
                                    downloadApp(downloadUrl)
                                }
                            // With isForce set, the negative button has an empty label, leaving
                            // "update now" as the only labelled choice.
                            if (isForce){
                                builder.setNegativeButton("", null).show()
                            }else{
                                builder.setNegativeButton(app.getString(R.string.next_time), null).show()
                            }
                        }
                    }else{
                        runOnUiThread{
                            Toast.makeText(applicationContext,app.getString(R.string.this_is_latest_version),
                                Toast.LENGTH_SHORT).show();
                        }
                    }

                } }
        })
    }
    /**
     * Exits early, logging only, when no app-specific external directory is available, so nothing
     * is downloaded.
     */
    fun downloadApp(url: String) {
        val path = getExternalFilesDir(null) // 获取外部存储的应用专属目录
        if (path == null) {
            Log.e("VersionData", "没有获取到外部存储目录")
            return
        }
        // The file name is fixed, so each download overwrites the APK saved before it.
        val fileName = "VpnX.apk" // 文件名
        val savePath = File(path, fileName).absolutePath // 保存路径
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .build()

        client.newCall(request).enqueue(object : Callback {
            // The counters live on this callback object, so every call to downloadApp starts from
            // zero.
            private var completedBytes: Long = 0 // 已下载字节数
            private var totalBytes: Long = 0 // 总字节数
            override fun onFailure(call: Call, e: IOException) {
                Log.e("VersionData","下载失败---${e.message}")
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // The elvis operator supplies 0 only when the body is null.
                    totalBytes = response.body?.contentLength() ?: 0 // 获取总字节数
                    val inputStream: InputStream? = response.body?.byteStream()
                    inputStream?.let {
                        val outputStream = FileOutputStream(savePath)
                        val buffer = ByteArray(8 * 1024) // 8kb
                        var bytesRead = -1

                        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                            outputStream.write(buffer, 0, bytesRead)
                            completedBytes += bytesRead // 已下载字节数

                            // Worked example: after 8192 of 81920 bytes, progress is 8192 / 81920
                            // × 100 = 10.0.
                            val progress = (completedBytes.toFloat() / totalBytes) * 100 // 计算下载进度百分比
                            runOnUiThread {
                                // At 100% a non-forced update hides the overlay. A forced update
                                // keeps it visible, so the screen stays blocked until the
                                // installer opens.
                                if (progress >= 100f && !isForce) {
                                    // 下载完成 & 可跳过
                                    _loadingView?.visibility = View.GONE
                                } else {
                                    _progressTextView?.text =  app.getString(R.string.downloading,progress.toInt())
                                }
                            }
                        }
                        outputStream.close()
                        inputStream.close()
                        // The installer is launched only after both streams are closed, so the
                        // file it reads is fully written.
                        installApk(savePath)
                    }
                } catch (e: Exception) {
                    // Any I/O or install error is only logged, and the overlay stays in whatever
                    // state it was in.
                    Log.e("VersionData","文件写入异常---${e.message}")
                }
            }
        })
    }
    fun installApk(apkPath: String) {
        val file = File(apkPath)
        if (file.exists()) {
            // The authority must match a FileProvider declared as "<packageName>.fileprovider".
            // Otherwise getUriForFile throws.
            val uri: Uri = FileProvider.getUriForFile(this, "${packageName}.fileprovider", file)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            // This grants the installer read access to the content URI, without which it cannot
            // open the APK.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        }
    }

}
