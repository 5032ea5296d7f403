/*
 * Asynchronous client for the backend. get, post and put each build a request on serverAddress,
 * attach the stored session cookie and enqueue it on one shared OkHttp client. The response
 * handler saves any new cookie and parses the body as a JSON map. It then takes the map's code
 * field, or else the HTTP status, and posts onSuccess or onError to the main thread.
 */
package io.nekohasekai.sagernet.http

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.database.DataStore
import io.nekohasekai.sagernet.ktx.app
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * The backend's API at [DataStore.serverAddress]. Answers are `{"code": 200, "message": ..., "data": ...}`;
 * code 401 means the session is gone. The session cookie is kept in `kypCookie`. Callbacks run on the
 * main thread.
 */
object HttpRequest {

    private val client = OkHttpClient()
    private val handler = Handler(Looper.getMainLooper())
    private val json = "application/json; charset=utf-8".toMediaType()

    fun getAsync(path: String, callback: RequestCallback) = send(Request.Builder().url(url(path)).get(), callback)

    fun postAsync(path: String, body: JSONObject, callback: RequestCallback) =
        send(Request.Builder().url(url(path)).post(body.toString().toRequestBody(json)), callback)

    fun putAsync(path: String, body: JSONObject, callback: RequestCallback) =
        send(Request.Builder().url(url(path)).put(body.toString().toRequestBody(json)), callback)

    /** Asks whether the service may be used from the caller's country; a refusal is an error. */
    fun getCountryDataAsync(callback: RequestCallback) = getAsync("/api/site/country/check.do", callback)

    /**
     * Fire-and-forget: success and error are both ignored.
     */
    fun reportUserEvent(eventType: String, eventDesc: String) {
        val body = JSONObject().put("eventType", eventType).put("eventDesc", eventDesc).put("clientInfo", DataStore.clientInfo)
        postAsync("/api/ec/event/report", body, object : RequestCallback {
            override fun onSuccess(data: ResponseData) {}
            override fun onError(msg: String) {}
        })
    }

    /**
     * SecureRandom draws each character independently from 52 letters, or from 62 with digits;
     * length 0 gives an empty string.
     */
    fun getRandString(length: Int, withDigits: Boolean): String {
        val chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" + if (withDigits) "0123456789" else ""
        val random = SecureRandom()
        return String(CharArray(length) { chars[random.nextInt(chars.length)] })
    }

    /** MD5 of the password; with a salt, MD5 of that hash followed by the salt. */
    fun getMD5Pwd(salt: String, password: String): String {
        val hash = md5(password)
        return if (salt.isEmpty()) hash else md5(hash + salt)
    }

    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * Trailing slashes on the address are dropped, so a path starting with a slash joins with
     * exactly one.
     */
    private fun url(path: String) = DataStore.serverAddress.trimEnd('/') + path

    private fun send(builder: Request.Builder, callback: RequestCallback) {
        // Read at every send, so a cookie saved from one response goes with the next request.
        val cookie = DataStore.configurationStore.getString("kypCookie")
        if (!cookie.isNullOrEmpty()) builder.header("Cookie", cookie)
        client.newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                handler.post { callback.onError(e.message ?: e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                // Only the first Set-Cookie header counts; it is cut at its first semicolon, so
                // attributes such as Path are dropped.
                response.headers("Set-Cookie").firstOrNull()?.let {
                    DataStore.configurationStore.putString("kypCookie", it.substringBefore(';'))
                }
                val text = response.use { it.body?.string().orEmpty() }
                // A body that Gson cannot parse leaves answer null.
                val answer = try {
                    Gson().fromJson(text, Map::class.java)
                } catch (e: Exception) {
                    null
                }
                // Gson reads JSON numbers as Double, hence the cast. Without a numeric code the
                // HTTP status decides, so a plain 200 response with a non-JSON body succeeds with
                // null data.
                val code = (answer?.get("code") as? Double)?.toInt() ?: response.code
                handler.post {
                    when (code) {
                        200 -> callback.onSuccess(ResponseData(answer?.get("data")))
                        401 -> callback.onError(app.getString(R.string.login_failure))
                        else -> callback.onError(answer?.get("message")?.toString() ?: "HTTP ${response.code}")
                    }
                }
            }
        })
    }
}
