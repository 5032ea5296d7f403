/*
 * Shows a paged list of traffic reward records, either ones the user received or ones they
 * released, fetched 20 rows at a time from one of two relative API paths chosen by the "type"
 * intent extra. onCreate fills the country table, starts the first request and wires a scroll
 * listener that asks for the next page when the last row comes into view. Each response goes
 * through runOnUiThread into UserAdapter, which replaces its rows on page 1 and appends them on
 * later pages. The activity and adapter share page, isLoading and currentType; isLoading keeps
 * requests from overlapping and also stops paging once an empty page arrives.
 */
package io.nekohasekai.sagernet.ui.redbag

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.MaterialToolbar

import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.http.HttpRequest
import io.nekohasekai.sagernet.http.RequestCallback
import io.nekohasekai.sagernet.http.ResponseData
import io.nekohasekai.sagernet.ktx.app
import io.nekohasekai.sagernet.ui.ThemedActivity

import java.util.Locale

/**
 * The layout id given to ThemedActivity is the same one onCreate passes to setContentView again.
 */
class RedbagHistoryActivity(resId: Int = R.layout.layout_redbag_history_activity) : ThemedActivity(resId) {
    /**
     * Nullable because the views only exist after setContentView in onCreate; every use goes
     * through a safe call.
     */
    private var userRecyclerView: RecyclerView? = null
    private var noDataView : LinearLayout? = null
    private val userAdapter: UserAdapter = UserAdapter()
    /**
     * Either "receive" or any other value, which the request, the toolbar title and the row layout
     * all treat as the release list.
     */
    private var currentType: String = "receive"
    /**
     * Starts true so the scroll listener asks for nothing until a request has finished; it also
     * stays true when no "type" extra is given, which leaves paging off.
     */
    private var isLoading = true
    /**
     * One-based page number sent to the server; onError steps it back after a failed request.
     */
    private var page = 1
    /**
     * Filled once by addCountryData and only read by getCountryString.
     */
    private val countries = ArrayList<CountryInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_redbag_history_activity)

        // Must run before any release row is bound, because binding looks up each receiver's
        // country in this table.
        addCountryData()

        if (intent.hasExtra("type")) {
            // getStringExtra can return null, and toString() then gives the text "null", which is
            // not "receive" and so selects the release list.
            currentType = intent.getStringExtra("type").toString()
            getRedbagHistoryList()
        }

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            // Only "receive" gets the claim title; every other type, "null" included, gets the
            // release title.
            title = if (currentType == "receive") app.getString(R.string.claim_record) else app.getString(R.string.release_record)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_navigation_close)
        }

        noDataView = findViewById(R.id.no_data_view)
        userRecyclerView = findViewById(R.id.user_recycler_view)
        // A one-column grid lays out like a vertical list; GridLayoutManager extends
        // LinearLayoutManager, which the scroll listener's cast relies on.
        userRecyclerView?.layoutManager = GridLayoutManager(this@RedbagHistoryActivity, 1)
        userRecyclerView?.adapter = userAdapter

        userRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            //正在滚动
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast holds only while the layout manager set above is kept; a different kind
                // of manager would make it null and the !! below would throw.
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager?
                val totalItemCount = linearLayoutManager!!.itemCount //获取总数
                val lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition() //获取最后的position
                // Loads only when no request is running, the user is scrolling down and the last
                // row is visible; with 20 rows and the last visible position at 19, 20 <= 19 + 1
                // holds and page 2 is requested.
                if (!isLoading && dy > 0 && totalItemCount <= lastVisibleItem + 1) {
                    page++
                    getRedbagHistoryList()
                }
            }
        })
    }

    /**
     * Sends the chosen type and three values from a row back to the calling activity with
     * RESULT_OK, then closes this screen.
     */
    fun goBackPage(type: Int, lineData: Map<String, Any>) {

        var flowData: Bundle = Bundle()
        flowData.putInt("chooseType", type)
        // A key missing from the map becomes the text "null" through toString(), not a null extra.
        flowData.putString("resourceUUID", lineData["resourceUUID"].toString())
        flowData.putString("wiringCode", lineData["wiringCode"].toString())
        flowData.putString("circuitCode", lineData["circuitCode"].toString())

        // The extras go onto the intent that started this activity, so any extras it came with are
        // sent back as well.
        setResult(Activity.RESULT_OK, intent.putExtras(flowData))
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Closes the screen itself when the default up navigation doesn't handle it, and always
        // reports the event as handled.
        if (!super.onSupportNavigateUp()) {
            finish()
        }
        return true
    }

    /**
     * Marks a request as running and fetches the current page for currentType; the callbacks clear
     * or keep isLoading and update the list.
     */
    private fun getRedbagHistoryList() {
        isLoading = true
        var url = ""
        if (currentType == "receive") {
            // Received records are limited to completed awards from four listed activities; the
            // page number is the only part that changes.
            url = "/api/promotion/user-raffle/award-record?page=" + page + "&pageSize=20&awardStatus=COMPLETE&platformType=GLOBAL_ACCELERATION&activityIds=ActiveUserRaffle&activityIds=FreewaySignIn&activityIds=GLOBAL_ACCELERATION_PROMO_AWARD&activityIds=GLOBAL_ACCELERATION_PROMO_INVITED_AWARD"
        } else {
            // Released records carry no status or activity filter, only the page, the page size
            // and the platform.
            url = "/api/promotion/user-raffle/traffic-packer-record?page=" + page + "&pageSize=20&platformType=GLOBAL_ACCELERATION"
        }

        HttpRequest.getAsync(url, object : RequestCallback {
            override fun onSuccess(response: ResponseData) {
                // Unchecked cast; the rows are taken to be key/value maps, and the keys read in
                // onBindViewHolder must exist in them.
                var records = response.data as List<Map<String, Any>>

                // Cleared on the callback thread, before the UI update runs, so the scroll
                // listener may start the next page while this one is still being shown.
                this@RedbagHistoryActivity.isLoading = false
                this@RedbagHistoryActivity.runOnUiThread {
                    if (records.size > 0) {
                        // page == 1 replaces the rows, so a first page never keeps old data; later
                        // pages are appended after the existing rows.
                        userAdapter.setDatas(page == 1, currentType, records)
                        noDataView?.visibility = View.GONE
                    } else {
                        // An empty later page means the end of the list; the rows already shown
                        // stay and the empty view stays hidden.
                        if (page > 1) {
                            noDataView?.visibility = View.GONE
                            // Setting the flag back to true stops the scroll listener for good, so
                            // no more requests are made after the last page.
                            isLoading = true
                            Toast.makeText(
                                this@RedbagHistoryActivity.applicationContext,
                                app.getString(R.string.no_more_data),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            // An empty first page is the only case that shows the no-data view.
                            noDataView?.visibility = View.VISIBLE
                        }
                    }
                }
            }

            override fun onError(error: String) {
                // Clears the loading flag and steps back to the failed page, so a later scroll asks
                // for it again. The failure is only logged and nothing is shown to the user.
                this@RedbagHistoryActivity.isLoading = false
                this@RedbagHistoryActivity.runOnUiThread {
                    page--
                }
                Log.e("HttpRequest", "onError: $error")
            }
        })
    }

    /**
     * Holds every row loaded so far and binds them in one of two layouts depending on the type
     * passed with the latest data.
     */
    class UserAdapter() : RecyclerView.Adapter<LineViewHolder>() {
        private val userList = ArrayList<Map<String,Any>>()
        private var currentType: String = ""
        /**
         * The type is stored with every call, so all rows, old ones included, are redrawn in the
         * layout of the latest type.
         */
        public fun setDatas(isClear: Boolean, type: String, datas: List<Map<String, Any>>) {
            if (isClear) {
                userList.clear()
            }
            userList.addAll(datas)
            currentType = type
            // Redraws the whole list, not only the appended rows.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineViewHolder {

            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_redbag_user, parent, false)
            return LineViewHolder(view)
        }

        override fun getItemCount(): Int {
            return userList.size
        }

        /**
         * Fills a reused row; both the icon and the user text have their visibility set on every
         * bind so a recycled row never keeps the other type's state.
         */
        override fun onBindViewHolder(holder: LineViewHolder, position: Int) {
            val trafficData = userList[position]
            var dateString = ""
            var timeString = ""
            var flowNum = 0
            if (currentType == "receive") {
                var dateTime = trafficData["awardTime"].toString()
                // The time field must contain a space; the part before it becomes the date and the
                // part after it the time, and index 1 throws if there is no space.
                var splitDateTime = dateTime.split(" ")
                dateString = splitDateTime[0]
                timeString = splitDateTime[1]
                // Converts bytes to whole megabytes with integer division: 5242880 gives 5,
                // 1073741824 gives 1024, and anything under 1048576 gives 0. toInt() throws if the
                // text is not a whole number within Int range.
                flowNum = trafficData["awardContent"].toString().toInt()  / 1024 / 1024
                holder.itemView.findViewById<ImageView>(R.id.flow_icon).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.user_text).visibility = View.GONE
            } else {
                var dateTime = trafficData["createTime"].toString()
                var splitDateTime = dateTime.split(" ")
                dateString = splitDateTime[0]
                timeString = splitDateTime[1]
                flowNum = trafficData["traffic"].toString().toInt() / 1024 / 1024
                // Relies on the item view's context being this activity, which holds while the
                // inflater gets it from the RecyclerView's own context.
                var activity = holder.itemView.context as RedbagHistoryActivity
                // Turns the receiver's country code into a label such as "Japan User", or the
                // Chinese name plus its suffix when the device language is Chinese.
                var userText = activity.getCountryString(trafficData["receiverRegisterCountry"].toString())
                holder.itemView.findViewById<TextView>(R.id.user_text).text = userText
                holder.itemView.findViewById<ImageView>(R.id.flow_icon).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.user_text).visibility = View.VISIBLE
            }
            holder.itemView.findViewById<TextView>(R.id.time_text).text = timeString
            holder.itemView.findViewById<TextView>(R.id.date_text).text = dateString
            // The megabyte count is formatted into the flow_num string resource.
            holder.itemView.findViewById<TextView>(R.id.flow_text).text = app.getString(R.string.flow_num, flowNum)
        }
    }

    class LineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Scans the table in insertion order and returns at the first code that matches, so a repeated
     * code always resolves to its first entry.
     */
    public fun getCountryString(code: String): String {
        countries.forEach {
            if (it.isoCode == code) {
                // Only the language part of the default locale is checked, so every Chinese locale
                // gets the Chinese name and all other languages get the English name.
                if (Locale.getDefault().language == "zh") {
                    return it.localName + "用户"
                } else {
                    return it.englishName + " User"
                }
            }
        }
        /**
         * Returned for any code not in the table, including the text "null" from a missing field.
         */
        return "Unknow"
    }

    /**
     * Appends each entry as an English name, a Chinese name and a two-letter code; it runs once
     * per activity instance, and a second call would add duplicates without changing lookups.
     */
    fun addCountryData() {
        countries.add(CountryInfo("Albania","阿尔巴尼亚","AL"))
        countries.add(CountryInfo("Congo","刚果","CD"))
        countries.add(CountryInfo("Algeria","阿尔及利亚","DZ"))
        countries.add(CountryInfo("Denmark","丹麦","DK"))
        countries.add(CountryInfo("Angola","安哥拉","AO"))
        countries.add(CountryInfo("Dominica","多米尼加","DO"))
        countries.add(CountryInfo("Anguilla","安圭拉","AI"))
        countries.add(CountryInfo("Dominic","多米尼克","DM"))
        countries.add(CountryInfo("Argentina","阿根廷","AR"))
        countries.add(CountryInfo("Ecuador","厄瓜多尔","EC"))
        countries.add(CountryInfo("Armenia","亚美尼亚","AM"))
        countries.add(CountryInfo("Egypt","埃及","EG"))
        countries.add(CountryInfo("Aruba","阿鲁巴","AW"))
        countries.add(CountryInfo("El Salvador","萨尔瓦多","SV"))
        countries.add(CountryInfo("Australia","澳大利亚","AU"))
        countries.add(CountryInfo("Eritrea","厄立特里亚","ER"))
        countries.add(CountryInfo("Austria","奥地利","AT"))
        countries.add(CountryInfo("Estonia","爱沙尼亚","EE"))
        countries.add(CountryInfo("Azerbaijan","阿塞拜疆","AZ"))
        countries.add(CountryInfo("Ethiopia","埃塞俄比亚","ET"))
        countries.add(CountryInfo("Bahamas","巴哈马","BS"))
        countries.add(CountryInfo("Fiji","斐济","FJ"))
        countries.add(CountryInfo("Bahrain","巴林","BH"))
        countries.add(CountryInfo("Finland","芬兰","FI"))
        countries.add(CountryInfo("Bangladesh","孟加拉","BD"))
        countries.add(CountryInfo("French Polynesia","法属波利尼西亚","PF"))
        countries.add(CountryInfo("France","法国","FR"))
        countries.add(CountryInfo("Barbados","巴巴多斯","BB"))
        countries.add(CountryInfo("Gabon","加蓬","GA"))
        countries.add(CountryInfo("Belarus","白俄罗斯","BY"))
        countries.add(CountryInfo("Georgia","格鲁吉亚","GE"))
        countries.add(CountryInfo("Belgium","比利时","BE"))
        countries.add(CountryInfo("Germany","德国","DE"))
        countries.add(CountryInfo("Belize","伯利兹","BZ"))
        countries.add(CountryInfo("Ghana","加纳","GH"))
        countries.add(CountryInfo("Benin","贝宁","BJ"))
        countries.add(CountryInfo("Gibraltar","直布罗陀","GI"))
        countries.add(CountryInfo("Bermuda","百慕大","BM"))
        countries.add(CountryInfo("Britain","英国","GB"))
        countries.add(CountryInfo("Bhutan","不丹","BT"))
        countries.add(CountryInfo("Greece","希腊","GR"))
        countries.add(CountryInfo("Bolivia","玻利维亚","BO"))
        countries.add(CountryInfo("Grenada","格林纳达","GD"))
        countries.add(CountryInfo("Bosnia and Herzegovina","波黑","BA"))
        countries.add(CountryInfo("Guatemala","危地马拉","GT"))
        countries.add(CountryInfo("Botswana","博茨瓦纳","BW"))
        countries.add(CountryInfo("Guinea","几内亚","GN"))
        countries.add(CountryInfo("Brazil","巴西","BR"))
        countries.add(CountryInfo("Guyana","圭亚那","GY"))
        countries.add(CountryInfo("Brunei","文莱","BN"))
        countries.add(CountryInfo("Haiti","海地","HT"))
        countries.add(CountryInfo("Bulgaria","保加利亚","BG"))
        countries.add(CountryInfo("Honduras","洪都拉斯","HN"))
        countries.add(CountryInfo("Burkina Faso","布基纳法索","BF"))
        countries.add(CountryInfo("Hong Kong","香港","HK"))
        countries.add(CountryInfo("Burundi","布隆迪","BI"))
        countries.add(CountryInfo("Hungary","匈牙利","HU"))
        countries.add(CountryInfo("Cambodia","柬埔寨","KH"))
        countries.add(CountryInfo("Iceland","冰岛","IS"))
        countries.add(CountryInfo("Cameroon","喀麦隆","CM"))
        countries.add(CountryInfo("India","印度","IN"))
        countries.add(CountryInfo("Canada","加拿大","CA"))
        countries.add(CountryInfo("Indonesia","印尼","ID"))
        countries.add(CountryInfo("Cape Verde","佛得角","CV"))
        countries.add(CountryInfo("Iran","伊朗","IR"))
        countries.add(CountryInfo("Cayman Islands","开曼群岛","KY"))
        countries.add(CountryInfo("Iraq","伊拉克","IQ"))
        countries.add(CountryInfo("Central African Rep","中非共和国","CF"))
        countries.add(CountryInfo("Ireland","爱尔兰","IE"))
        countries.add(CountryInfo("Chad","乍得","TD"))
        countries.add(CountryInfo("Israel","以色列","IL"))
        countries.add(CountryInfo("Chile","智利","CL"))
        countries.add(CountryInfo("Italy","意大利","IT"))
        countries.add(CountryInfo("China","中国","CN"))
        countries.add(CountryInfo("Jamaica","牙买加","JM"))
        countries.add(CountryInfo("Colombia","哥伦比亚","CO"))
        countries.add(CountryInfo("Japan","日本","JP"))
        countries.add(CountryInfo("Congo(Rep)","刚果","CG"))
        countries.add(CountryInfo("Jordan","约旦","JO"))
        countries.add(CountryInfo("Cook Islands","库克群岛","CK"))
        countries.add(CountryInfo("Kenya","肯尼亚","KE"))
        countries.add(CountryInfo("Costa Rica","哥斯达黎加","CR"))
        countries.add(CountryInfo("Korea","韩国","KR"))
        countries.add(CountryInfo("Cote d'Ivoire","科特迪瓦","CI"))
        countries.add(CountryInfo("Kuwait","科威特","KW"))
        countries.add(CountryInfo("Croatia","克罗地亚","HR"))
        countries.add(CountryInfo("Laos","老挝","LA"))
        countries.add(CountryInfo("Cyprus","塞浦路斯","CY"))
        countries.add(CountryInfo("Latvia","拉脱维亚","LV"))
        countries.add(CountryInfo("Czech","捷克","CZ"))
        countries.add(CountryInfo("Lesotho","莱索托","LS"))
        countries.add(CountryInfo("Luxembourg","卢森堡","LU"))
        countries.add(CountryInfo("Saint Lucia","圣卢西亚","LC"))
        countries.add(CountryInfo("Macao","澳门","MO"))
        countries.add(CountryInfo("Grenadines","圣文森特和格林纳丁斯","VC"))
        countries.add(CountryInfo("Macedonia","北马其顿","MK"))
        countries.add(CountryInfo("Sao Tome and Principe","圣多美和普林西比","ST"))
        countries.add(CountryInfo("Madagascar","马达加斯加","MG"))
        countries.add(CountryInfo("Saudi Arabia","沙特阿拉伯","SA"))
        countries.add(CountryInfo("Malawi","马拉维","MW"))
        countries.add(CountryInfo("Senegal","塞内加尔","SN"))
        countries.add(CountryInfo("Malaysia","马来西亚","MY"))
        countries.add(CountryInfo("Seychelles","塞舌尔","SC"))
        countries.add(CountryInfo("Maldives","马尔代夫","MV"))
        countries.add(CountryInfo("Sierra Leone","塞拉利昂","SL"))
        countries.add(CountryInfo("Mali","马里","ML"))
        countries.add(CountryInfo("Singapore","新加坡","SG"))
        countries.add(CountryInfo("Malta","马耳他","MT"))
        countries.add(CountryInfo("Slovakia","斯洛伐克","SK"))
        countries.add(CountryInfo("Mauritius","毛里求斯","MU"))
        countries.add(CountryInfo("Slovenia","斯洛文尼亚","SI"))
        countries.add(CountryInfo("Monaco","摩纳哥","MC"))
        countries.add(CountryInfo("South Africa","南非","ZA"))
        countries.add(CountryInfo("Nepal","尼泊尔","NP"))
        countries.add(CountryInfo("Sri Lanka","斯里兰卡","LK"))
        countries.add(CountryInfo("Zealand","新西兰","NZ"))
        countries.add(CountryInfo("Sweden","瑞典","SE"))
        countries.add(CountryInfo("Niger","尼日尔","NE"))
        countries.add(CountryInfo("Switzerland","瑞士","CH"))
        countries.add(CountryInfo("Nigeria","尼日利亚","NG"))
        countries.add(CountryInfo("Tanzania","坦桑尼亚","TZ"))
        countries.add(CountryInfo("Norway","挪威","NO"))
        countries.add(CountryInfo("Thailand","泰国","TH"))
        countries.add(CountryInfo("Oman","阿曼","OM"))
        countries.add(CountryInfo("Togo","多哥","TG"))
        countries.add(CountryInfo("Pakistan","巴基斯坦","PK"))
        countries.add(CountryInfo("Trinidad & Tobago","特立尼达和多巴哥","TT"))
        countries.add(CountryInfo("Palau","帕劳","PW"))
        countries.add(CountryInfo("Tunisia","突尼斯","TN"))
        countries.add(CountryInfo("Panama","巴拿马","PA"))
        countries.add(CountryInfo("Turkey","土耳其","TR"))
        countries.add(CountryInfo("Papua Guinea","巴布亚新几内亚","PG"))
        countries.add(CountryInfo("Uganda","乌干达","UG"))
        countries.add(CountryInfo("Paraguay","巴拉圭","PY"))
        countries.add(CountryInfo("Ukraine","乌克兰","UA"))
        countries.add(CountryInfo("Peru","秘鲁","PE"))
        countries.add(CountryInfo("United Arab Emirates","阿联酋","AE"))
        countries.add(CountryInfo("Philippines","菲律宾","PH"))
        countries.add(CountryInfo("United States of America","美国","US"))
        countries.add(CountryInfo("Poland","波兰","PL"))
        countries.add(CountryInfo("Uruguay","乌拉圭","UY"))
        countries.add(CountryInfo("Portugal","葡萄牙","PT"))
        countries.add(CountryInfo("Uzbekistan","乌兹别克斯坦","UZ"))
        countries.add(CountryInfo("Puerto Rico","波多黎各","PR"))
        countries.add(CountryInfo("Venezuela","委内瑞拉","VE"))
        countries.add(CountryInfo("Qatar","卡塔尔","QA"))
        countries.add(CountryInfo("Vietnam","越南","VN"))
        countries.add(CountryInfo("Romania","罗马尼亚","RO"))
        countries.add(CountryInfo("Yemen","也门","YE"))
        countries.add(CountryInfo("Rwanda","卢旺达","RW"))
        countries.add(CountryInfo("Zambia","赞比亚","ZM"))
        countries.add(CountryInfo("Saudi Arabia","沙特阿拉伯","SA"))
        countries.add(CountryInfo("Zimbabwe","津巴布韦","ZW"))
    }
}
