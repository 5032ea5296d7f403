/*
 * Lets the user pick a proxy line from a two-column grid filled from a remotely fetched
 * subscription text. On create, getFreeLineList picks a language segment, and getSubscribeLineList
 * fetches the text asynchronously with OkHttp. The response body goes to setProxy in a coroutine,
 * which parses it with RawUpdater.parseRaw into maps of line fields and hands them to FreeAdapter
 * on the UI thread. Tapping a cell, or a RESULT_OK arriving in onActivityResult, calls goBackPage.
 * goBackPage returns the line's resourceUUID, wiringCode and circuitCode to the caller and
 * finishes.
 */
package io.nekohasekai.sagernet.ui.home

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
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
import java.util.Locale

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class ProxyLineActivity(resId: Int = R.layout.layout_proxy_line_activity) : ThemedActivity(resId) {
    private var buyLineBtn:LinearLayout?=null
    private var freeRecyclerView:RecyclerView?=null
    private var isExclusive = false
    private val LINE_CODE = 999
    private val freeAdapter = FreeAdapter()
    /**
     * Grid adapter over maps of line fields. Each cell shows the line's resourceUUID, and a tap
     * hands that line back through the hosting activity.
     */
    class FreeAdapter:RecyclerView.Adapter<LineViewHolder>(){
        private val lineList = ArrayList<Map<String, Any>>()
        // With isClear the current list is replaced, otherwise datas is appended. Either way the
        // whole grid is redrawn.
        fun setDatas(isClear: Boolean,tag: Int,datas: List<Map<String, Any>>){
            if(isClear){
                lineList.clear()
            }
            lineList.addAll(datas)
            notifyDataSetChanged()
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_proxy_meal,parent,false)
            return LineViewHolder(view)
        }

        override fun getItemCount(): Int {
            return lineList.size
        }

        override fun onBindViewHolder(holder: LineViewHolder, position: Int) {
            val lineData = lineList[position]
            // For "ABCDEFG", the cell shows "ABCD" at double size, then "EFG" on the next line. A
            // shorter resourceUUID is enlarged whole and ends with the newline.
            val titleBuild = StringBuilder(lineData.get("resourceUUID").toString())
            val splitAt = minOf(4, titleBuild.length)
            val titleStr = SpannableString(titleBuild.insert(splitAt,"\n"))
            titleStr.setSpan(RelativeSizeSpan(2f),0,splitAt, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.itemView.findViewById<TextView>(R.id.item_district).visibility=View.GONE
            holder.itemView.findViewById<TextView>(R.id.item_province).text = titleStr
            // The cell's context must be a ProxyLineActivity, or this cast throws when the cell is
            // tapped.
            holder.itemView.setOnClickListener {
                (holder.itemView.context as ProxyLineActivity).goBackPage(1,lineData)
            }
        }

    }
    class LineViewHolder(view: View):RecyclerView.ViewHolder(view){}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            setSupportActionBar(this)
            supportActionBar?.apply {
                setTitle(R.string.choose_line)
                setDisplayHomeAsUpEnabled(true)
                setHomeAsUpIndicator(R.drawable.ic_navigation_close)
            }
        }
        freeRecyclerView = findViewById(R.id.free_recycler_view)
        freeRecyclerView?.layoutManager = GridLayoutManager(this,2)
        freeRecyclerView?.adapter = freeAdapter
        buyLineBtn = findViewById<LinearLayout>(R.id.buy_line_btn)
        buyLineBtn?.setOnClickListener {
        }
        getFreeLineList()
    }
    /**
     * Each value goes through toString, so a key missing from the map is stored as the text "null"
     * rather than left out. Both callers pass 1 as type, which travels as chooseType.
     */
    fun goBackPage(type:Int,lineData:Map<String, Any>){
        val bundle = Bundle()
        bundle.putInt("chooseType",type)
        bundle.putString("resourceUUID",lineData.get("resourceUUID").toString())
        bundle.putString("wiringCode",lineData.get("wiringCode").toString())
        bundle.putString("circuitCode",lineData.get("circuitCode").toString())
        // The caller receives this activity's own intent with the chosen line's fields added.
        setResult(RESULT_OK,intent.putExtras(bundle))
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode== RESULT_OK){
            // Only resultCode is checked, whatever the requestCode. The returned extras are
            // repacked into the same map shape the adapter uses, so goBackPage can forward them
            // unchanged.
            val lineData = mapOf(
                "resourceUUID" to data?.getStringExtra("resourceUUID"),
                "circuitCode" to data?.getStringExtra("circuitCode"),
                "wiringCode" to data?.getStringExtra("wiringCode")
            ) as Map<String, Any>
            goBackPage(1,lineData)
        }
    }
    override fun onSupportNavigateUp(): Boolean {
        if (!super.onSupportNavigateUp()) {
            finish()
        }
        return true
    }
     private fun getFreeLineList(){
         // Every language other than Chinese gets the English list; for example, French yields
         // "en".
         val languageStr = if(Locale.getDefault().language=="zh") "cn" else "en"
         // The second argument is the place label that setProxy stores as wiringName and strips
         // from each node name.
         getSubscribeLineList("https://lines.example/client/app/$languageStr/line/free.txt","免费线路")
    }
private fun getSubscribeLineList(url:String,place:String) {
    Log.e("VPNServices", "url === $url")
    val okHttpClient = OkHttpClient()
    val request = Request.Builder()
        .url(url)
        .build()

    // OkHttp runs the request off the main thread and calls back on one of its worker threads.
    // That is why setProxy posts grid and toast updates with runOnUiThread.
    okHttpClient.newCall(request).enqueue(object : Callback {
        override fun onResponse(call: Call, response: Response) {
            val body = response.body
            // The response body can be read only once, so it is turned into a string here, before
            // the coroutine starts.
            val bodyStr = body?.string()
            Log.e("VPNServices", "onResponseBody === $bodyStr")
            GlobalScope.launch {
                bodyStr?.let {
                    // An empty body is dropped with no list update and no toast.
                    if(it.isNotEmpty()){
                        setProxy(it,place)
                    }
                }
            }

        }
        // A network failure is only logged, and the grid keeps whatever it showed before.
        override fun onFailure(call: Call, e: IOException) {
            Log.e("VPNServices", "onResponseBody === $e")
        }
    })
}
   /**
    * A whitespace-only body passes the caller's isNotEmpty check but stops here with a snackbar.
    */
   suspend fun setProxy(proxyData:String,placeStr:String) {
       if (proxyData.isBlank()) {
           snackbar(getString(R.string.clipboard_empty)).show()
           return
       }
       // Each parsed entity yields one cell. wiringCode carries its share link, and resourceUUID
       // carries its name minus the place label, which the adapter then splits into a two-line
       // title.
       val proxies = RawUpdater.parseRaw(proxyData)
       val lineList = ArrayList<Map<String, Any>>()
       // A text that parses to no proxies shows a toast and leaves the grid unchanged.
       if(proxies.size>0){
           // Each parsed bean keeps the share link it was read from. The display name is the bean
           // name with the place label removed.
           proxies.forEachIndexed { _, proxyEntity ->
               val lineData:Map<String, Any> = mapOf(
                   "chargeType" to "PRE_PAID",
                   "wiringCode" to proxyEntity.link,
                   "assignTime" to "2024-01-01",
                   "expireTime" to "2099-12-31",
                   "wiringName" to placeStr,
                   "resourceUUID" to proxyEntity.name.replace(placeStr,"")
               )
               lineList.add(lineData)
           }
           runOnUiThread {
               // Passing true replaces the lines already shown, so the grid reflects only the
               // latest fetch.
               freeAdapter.setDatas(true,1,lineList)
           }
       }else{
           runOnUiThread {
               Toast.makeText(applicationContext,"无法获取节点信息",Toast.LENGTH_SHORT).show()
           }
       }
    }
    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
