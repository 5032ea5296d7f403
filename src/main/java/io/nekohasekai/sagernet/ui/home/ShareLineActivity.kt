/*
 * Loads a subscription from the URL passed in the launching intent, turns each decoded share link
 * into a tappable grid cell, and hands the tapped entry back to the caller as the activity result.
 * The flow runs from onCreate to getSubscribeLineList, whose OkHttp callback decodes the body and
 * starts setProxy in a coroutine. setProxy parses the links with RawUpdater into row maps and
 * fills FreeAdapter. A click on a cell calls goBackPage, which sets the result and closes the
 * screen. The network callback and the coroutine run off the main thread, so every view or toast
 * change is posted through runOnUiThread.
 */
package io.nekohasekai.sagernet.ui.home

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.group.RawUpdater
import io.nekohasekai.sagernet.ui.ThemedActivity
import java.io.IOException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class ShareLineActivity(resId: Int = R.layout.layout_proxy_line_activity) : ThemedActivity(resId) {

    private var buyLineBtn: LinearLayout? = null
    private var freeRecyclerView: RecyclerView? = null
    /**
     * Created with the activity, so setProxy can always refill this same adapter, which the grid
     * is attached to in onCreate.
     */
    private val freeAdapter = FreeAdapter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setTitle(R.string.choose_line)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_navigation_close)
        }
        // The layout's other list is hidden; only free_recycler_view shows rows here.
        findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            visibility = View.GONE
        }
        freeRecyclerView = findViewById<RecyclerView>(R.id.free_recycler_view)
        freeRecyclerView?.apply {
            layoutManager = GridLayoutManager(this@ShareLineActivity, 2)
        }
        freeRecyclerView?.adapter = freeAdapter
        // Without a "shareLine" extra no request is made and the grid stays empty.
        if (intent.hasExtra("shareLine")) {
            var lineUrl = intent.getStringExtra("shareLine").toString()
            getSubscribeLineList(lineUrl)
        }
    }

    /**
     * Copies three keys from the row map into the result extras; a key absent from the map becomes
     * the string "null" through toString. Rows built by setProxy have no circuitCode, so that
     * extra is "null" for them.
     */
    fun goBackPage(type : Int,lineData : Map<String,Any?>) {
        val b = Bundle()
        b.putInt("chooseType", type)
        b.putString("resourceUUID", lineData.get("resourceUUID").toString())
        b.putString("wiringCode", lineData.get("wiringCode").toString())
        b.putString("circuitCode", lineData.get("circuitCode").toString())
        // The result is the launching intent with extras added, so the caller also gets back the
        // original shareLine extra.
        setResult(Activity.RESULT_OK, intent.putExtras(b))
        finish()
    }

    /**
     * Closes the screen when the parent navigation does not handle the up action, and always
     * reports it as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (!super.onSupportNavigateUp()) finish()
        return true
    }

    fun getSubscribeLineList(url : String) {
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .build()
        // enqueue returns at once and runs the callback on OkHttp's worker thread, not the main
        // thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // The subscription body is base64-encoded, one share link per line. An error
                // status or a body that is not base64 is handled as a failed request.
                var bodyStr = response.body?.string()
                val decodedBytes = try {
                    if (response.isSuccessful) Base64.decode(bodyStr,Base64.DEFAULT) else null
                } catch (e: IllegalArgumentException) {
                    null
                } ?: return onFailure(call, IOException("HTTP ${response.code}"))
                var resStr = String(decodedBytes, Charsets.UTF_8)
                GlobalScope.launch {
                    // Empty decoded text ends here with no rows and no message.
                    if (resStr.length > 0){
                        setProxy(resStr,"共享线路")
                    }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                Log.e("VPNServices", "onResponseBody === " + e)
                runOnUiThread {
                    Toast.makeText(applicationContext, "无法获取节点信息", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Turns raw share-link text into row maps; one map is built per parsed proxy, and every map
     * carries the same fixed charge and time fields.
     */
    suspend fun setProxy(proxyData : String, placeStr : String) {
        if (proxyData.isBlank()) {
            snackbar(getString(R.string.clipboard_empty)).show()
            return
        }
        // Lines that RawUpdater cannot parse give no proxy, so the list can be shorter than the
        // number of lines.
        var proxies = RawUpdater.parseRaw(proxyData)
        var lineList = arrayListOf<Map<String, Any>>()
        if (proxies.size > 0) {
            for (i in proxies.indices) {
                var item = proxies[i]
                val name = item.name
                // Each parsed proxy keeps the share link it was read from. The displayed
                // resourceUUID is the proxy name with placeStr removed.
                val mapData = mapOf<String, Any>("chargeType" to "PRE_PAID","wiringCode" to item.link,"assignTime" to "2024-01-01","expireTime" to "2099-12-31","wiringName" to placeStr,"resourceUUID" to name.replace(placeStr,""))
                lineList.add(mapData)
            }
            runOnUiThread {
                buyLineBtn?.visibility = View.VISIBLE
                // isClear is true, so each load replaces the rows already shown instead of
                // appending.
                freeAdapter.setDatas(true,1,lineList)
            }
        } else {
            runOnUiThread {
                buyLineBtn?.visibility = View.VISIBLE
                Toast.makeText(applicationContext, "无法获取节点信息", Toast.LENGTH_SHORT).show()
            }
        }
    }

    class FreeAdapter : RecyclerView.Adapter<LineViewHolder>() {
        private val lineList = ArrayList<Map<String, Any?>>()
        @SuppressLint("NotifyDataSetChanged")
        fun setDatas(isClear: Boolean, tag: Int, datas: List<Map<String, Any?>>) {
            if (isClear) {
                lineList.clear()
            }
            lineList.addAll(datas)
            notifyDataSetChanged()
        }
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): LineViewHolder {
            var itemView =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_proxy_meal, parent, false)
            return LineViewHolder(itemView)
        }
        override fun getItemCount(): Int {
            return lineList.size
        }
        /**
         * Example: resourceUUID "HK01Tokyo" shows as "HK01" at double size over "Tokyo". With
         * "AB", splitAt is 2, so the text becomes "AB\n" and all of it is enlarged.
         */
        override fun onBindViewHolder(holder: LineViewHolder, position: Int) {
            var lineData = lineList.get(position)
            var titleBuild = StringBuilder(lineData.get("resourceUUID").toString())
            // The first four characters go on their own, enlarged line
            val splitAt = minOf(4, titleBuild.length)
            var spanStr = SpannableString(titleBuild.insert(splitAt, "\n"))
            val span = RelativeSizeSpan(2f)
            spanStr.setSpan(span,0,splitAt,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.itemView.findViewById<TextView>(R.id.item_district).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.item_province).setText(spanStr)
            holder.itemView.setOnClickListener{
                // The cast works because the grid's views are inflated with this activity as their
                // context.
                var context = holder.itemView.context as ShareLineActivity
                context.goBackPage(2,lineData)
            }
        }
    }

    /**
     * Caches no child views, so each bind looks up the TextViews by id.
     */
    class LineViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
