/*
 * Runs the membership purchase screen, where a logged-in user picks a subscription length, sees
 * its price and creates a purchase or renewal order. onResume checks the stored login flags, loads
 * the user's circuit list to find the VIP-FastHorse entry into vipData, and requests the 12-month
 * price. The four period buttons move the highlight, store the month count in buyTime and request
 * a new price. The buy button asks for confirmation, then calls payAction when vipData is null or
 * renewAction otherwise. After a successful order the list is reloaded two seconds later, so the
 * expiry text and vipData show the new state.
 */
package io.nekohasekai.sagernet.ui.member

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.database.DataStore
import io.nekohasekai.sagernet.databinding.FragmentMemberBinding
import io.nekohasekai.sagernet.http.HttpRequest
import io.nekohasekai.sagernet.http.RequestCallback
import io.nekohasekai.sagernet.http.ResponseData
import io.nekohasekai.sagernet.ktx.app
import io.nekohasekai.sagernet.ui.MainActivitys
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class MemberFragment : Fragment() {
    private var _binding: FragmentMemberBinding? = null
    /**
     * Non-null view of _binding; it throws NullPointerException if used before onCreateView or
     * after onDestroyView has cleared _binding.
     */
    private val binding get() = _binding!!
    /**
     * The period button that is currently highlighted; it is compared by identity to skip taps on
     * the button already chosen.
     */
    private var chooseBtn: LinearLayout? = null
    /**
     * Set only in onResume; reloadTotalMoney does nothing while it is false, so no price request
     * is sent for a logged-out user.
     */
    private var currentLogin = false
    /**
     * Last price returned by getBatchPrice, rounded to two decimals; it stays null until the first
     * price response arrives.
     */
    private var price: BigDecimal? = null
    /**
     * The circuit-list entry whose regionCode is VIP-FastHorse, or null if none was found; its
     * presence decides between a new purchase and a renewal.
     */
    var vipData: Map<String, Any>? = null
    /**
     * Sent as the region in every price and order request, and with "-a" appended as the zone in
     * the price request.
     */
    private var regionCode = "VIP-FastHorse"
    /**
     * Number of months for the order; it is overwritten by reloadTotalMoney only when a logged-in
     * price request is made.
     */
    private var buyTime = 24

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = FragmentMemberBinding.inflate(inflater, container, false)
        val view = binding.root
        // The year button starts highlighted, which matches the 12-month price that onResume
        // requests.
        chooseBtn = binding.yearBtn

        // Each period button follows the same steps: highlight itself, reset the previous button's
        // background, record itself as chosen, then request the price for its month count (year
        // 12, half year 6, quarter 3, month 1).
        binding.yearBtn.setOnClickListener {
            if (chooseBtn != binding.yearBtn) {
                binding.yearBtn.background = ContextCompat.getDrawable(requireContext(), R.drawable.border)
                chooseBtn?.background = ContextCompat.getDrawable(requireContext(), R.drawable.rounded_background)
                chooseBtn = binding.yearBtn
                reloadTotalMoney(buyTime = 12)
            }
        }

        binding.quarterBtn.setOnClickListener {
            if (chooseBtn != binding.quarterBtn) {
                binding.quarterBtn.background = ContextCompat.getDrawable(requireContext(), R.drawable.border)
                chooseBtn?.background = ContextCompat.getDrawable(requireContext(), R.drawable.rounded_background)
                chooseBtn = binding.quarterBtn
                reloadTotalMoney(buyTime = 3)
            }
        }

        binding.halfYearBtn.setOnClickListener {
            if (chooseBtn != binding.halfYearBtn) {
                binding.halfYearBtn.background = ContextCompat.getDrawable(requireContext(), R.drawable.border)
                chooseBtn?.background = ContextCompat.getDrawable(requireContext(), R.drawable.rounded_background)
                chooseBtn = binding.halfYearBtn
                reloadTotalMoney(buyTime = 6)
            }
        }

        binding.monthBtn.setOnClickListener {
            if (chooseBtn != binding.monthBtn) {
                binding.monthBtn.background = ContextCompat.getDrawable(requireContext(), R.drawable.border)
                chooseBtn?.background = ContextCompat.getDrawable(requireContext(), R.drawable.rounded_background)
                chooseBtn = binding.monthBtn
                reloadTotalMoney(buyTime = 1)
            }
        }

        binding.buyBtn.setOnClickListener {
            // The dialog is shown only if the hosting activity is a MainActivitys and its
            // checkLogin returns true; otherwise the tap does nothing here.
            val activity = activity as? MainActivitys
            if (activity?.checkLogin() == true) {
                // The label and the later action both read vipData, so a missing VIP entry leads
                // to a new purchase and an existing one leads to a renewal.
                val op = if (vipData == null) "开通" else "续费"
                MaterialAlertDialogBuilder(requireContext())
                    .setTitle(R.string.confirm)
                    .setMessage("是否确认支付 $" + price + " " + op + "会员？")
                    .setPositiveButton(R.string.yes) { _, _ ->
                        if (vipData == null) {
                            payAction()
                        } else {
                            renewAction()
                        }
                    }
                    .setNegativeButton(R.string.no, null)
                    .show()
            }
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Both the kpyLogin flag and a non-empty kypCookie are required before the fragment treats
        // the user as logged in.
        val login = DataStore.configurationStore.getBoolean("kpyLogin") ?: false
        val kypCookie = DataStore.configurationStore.getString("kypCookie").orEmpty()
        if (login && kypCookie.isNotEmpty()) {
            currentLogin = true
            // The list request and the price request are started together and finish
            // independently.
            getProxyListData()
            reloadTotalMoney(12)
        } else {
            currentLogin = false
            // When logged out, currentLogin stays false, so later period taps do not request
            // prices.
            binding.dateTextView.text = app.getString(R.string.not_logged_in)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view hierarchy be freed while the fragment instance lives
        // on.
        _binding = null
    }

    fun getProxyListData() {
        // Clearing first means a failed or still-pending list request leaves the buy button in
        // purchase mode.
        vipData = null
        // Only the first 20 circuits, requested in descending assignTime order, are searched.
        val endpoint = "/api/ec/circuit/app/list?page=1&pageSize=20&orderBy=assignTime&orderType=DESC"
        HttpRequest.getAsync(endpoint, object : RequestCallback {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: ResponseData) {
                @Suppress("UNCHECKED_CAST")
                for (item in response.data as List<Map<String, Any>>) {
                    if (item["regionCode"] == "VIP-FastHorse") {
                        vipData = item
                    }
                }

                // The text update is posted to the main thread because the view may only be
                // touched there.
                lifecycleScope.launch(Dispatchers.Main) {
                    if (vipData == null) {
                        binding.dateTextView.text = "您还未开通VIP"
                    } else {
                        // A value ending in " 23:59:59" loses that suffix, leaving only the date;
                        // a missing key gives the text "null".
                        val expireTime =
                            (vipData!!["expireTime"].toString()).replace(" 23:59:59", "")
                        binding.dateTextView.text = "VIP有效期至 $expireTime"
                    }
                }
            }

            override fun onError(message: String) {
                lifecycleScope.launch(Dispatchers.Main) {
                    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                }
                // Only the login-failure message sends the user to the login screen; other errors
                // just show a toast.
                if (message == app.getString(R.string.login_failure)) {
                    val activity = activity as? MainActivitys
                    activity?.goToLogin()
                }
            }
        }
        )
    }

    private fun reloadTotalMoney(buyTime: Int) {
        if (!currentLogin)
            return

        this.buyTime = buyTime
        // userId and domainId come from the stored configuration and are sent as read, including
        // null.
        val userId = DataStore.configurationStore.getString("userId")
        val domainId = DataStore.configurationStore.getString("domainId")

        // Inner product configuration for the monthly circuit package; payAction and renewAction
        // send the same fields.
        val dataMap = JSONObject().apply {
            put("autoRenew", "None")
            put("packageSpec", "包月套餐")
            put("packageSpecCategory", "CIRCUIT_PACKAGE")
            put("region", regionCode)
            put("salePattern", "package")
            put("usedDays", 30)
        }
        val jsonMap = JSONObject().apply {
            put("data", dataMap)
            put("identifier", "CIRCUIT")
            put("resourceType", "CIRCUIT")

        }
        val jsonArray =  JSONArray().apply {
            put(jsonMap)
        }
        val jsonObj = JSONObject().apply {
            put("billingCycle", "MONTH")
            put("domainId", domainId)
            put("fromPostPaid", false)
            put("functionName", "NORMAL")
            put("orderTypeEnum", "BUY_PRODUCT")
            put("region", regionCode)
            put("time", buyTime)
            // This timestamp is in milliseconds, while both order requests send seconds.
            put("timestamp", System.currentTimeMillis())
            put("userId", userId)
            put("resources", jsonArray)
            put("zone", "$regionCode-a")
        }

        val endpoint = "/api/site/sku/getBatchPrice.do"
        HttpRequest.postAsync(endpoint, jsonObj, object : RequestCallback {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: ResponseData) {
                @Suppress("UNCHECKED_CAST")
                val skuData = (response.data as List<Map<String, Any>>).first()
                val sumDiscountPrice = skuData["sumDiscountPrice"] as Double
                // The price is built from the exact binary value of the double, then rounded
                // half-up to two places, so 9.5 becomes 9.50.
                price = BigDecimal(sumDiscountPrice).setScale(2, RoundingMode.HALF_UP)
                binding.buyBtn.text = "立即支付 ($${price.toString()})"
            }

            override fun onError(message: String) {
                lifecycleScope.launch(Dispatchers.Main) {
                    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                }
                if (message == app.getString(R.string.login_failure)) {
                    val activity = activity as? MainActivitys
                    activity?.goToLogin()
                }
            }
        })
    }

    /**
     * Creates a new VIP order for buyTime months in regionCode; it does not check that a price was
     * loaded.
     */
    fun payAction() {
        val userId = DataStore.configurationStore.getString("userId")
        val prodConfigJson = JSONObject().apply {
            put("autoRenew", "None")
            put("usedDays", 30)
            put("region", regionCode)
            put("salePattern", "package")
            put("packageSpec", "包月套餐")
            put("packageSpecCategory", "CIRCUIT_PACKAGE")
        }
        val jsonMap = JSONObject().apply {
            put("prodConfigJson", prodConfigJson)
            val gsonMap = mapOf("packageSpec" to "包月套餐")
            // The package spec is sent as a JSON string inside configJson, not as a nested object.
            val jsonString = Gson().toJson(gsonMap)
            val resourceConfigParams = JSONObject().apply {
                put("billItem", "PREPAID")
                put("configItem", "共享线路")
                put("configJson", jsonString)
                put("itemName", "PACKAGE_SPEC")
            }
            val resourceConfigParamsArray = JSONArray().apply {
                put(resourceConfigParams)
            }
            put("resourceConfigParams", resourceConfigParamsArray)
            put("ConsumptTranType", "PAYMENT_BEFORE_DELIVERY")
            put("billingCycle", "MONTH")
            put("buyTime", buyTime)
            put("resourceRelation", "MASTER")
            put("resourceType", "CIRCUIT")
            put("region", regionCode)
        }

        val jsonArray = JSONArray().apply {
            put(jsonMap)
        }
        val resourceTypes = JSONArray().apply {
            put("CIRCUIT")
        }
        val jsonObj = JSONObject().apply {
            put("buyQuantity", 1)
            put("configParams", jsonArray)
            put("orderType", "BUY_PRODUCT")
            put("resourceTypes", resourceTypes)
            // Order timestamps are whole seconds since the epoch.
            put("timestamp", System.currentTimeMillis() / 1000)
            put("userId", userId)
        }
        HttpRequest.postAsync("/api/prod/prodorder/createOrder.do", jsonObj, object : RequestCallback {
            override fun onSuccess(response: ResponseData) {
                lifecycleScope.launch(Dispatchers.Main) {
                    Toast.makeText(requireContext(), "支付成功", Toast.LENGTH_SHORT).show()
                    // The two-second wait runs in the coroutine, so the main thread is not
                    // blocked; the list is then reloaded to refresh vipData and the expiry text.
                    kotlinx.coroutines.delay(2000)
                    getProxyListData()
                }
            }

            override fun onError(message: String) {
                lifecycleScope.launch(Dispatchers.Main) {
                    // For a login failure the server message is shown and the login screen opened;
                    // any other error shows a fixed order-failure text.
                    if (message == app.getString(R.string.login_failure)) {
                        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                        val activity = activity as? MainActivitys
                        activity?.goToLogin()
                    } else {
                        Toast.makeText(requireContext(), "VIP订单创建失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    /**
     * Renews the existing VIP circuit for buyTime months; it needs vipData to be non-null and
     * throws NullPointerException otherwise.
     */
    fun renewAction() {
        val userId = DataStore.configurationStore.getString("userId")
        val jsonArray = JSONArray()
        val jsonMap = JSONObject()

        val configModelData = JSONObject().apply {
            put("relation", "MASTER")
            // The renewal targets the circuit found by getProxyListData through its resourceUUID.
            put("resourceUUID", vipData!!["resourceUUID"].toString())
            put("resourceType", "CIRCUIT")
            val prodConfigJson = JSONObject().apply {
                put("autoRenew", "None")
                put("usedDays", 30)
                put("region", regionCode)
                put("salePattern", "package")
                put("packageSpec", "包月套餐")
                put("packageSpecCategory", "CIRCUIT_PACKAGE")
            }
            put("configJson", prodConfigJson)
        }

        val configModel = JSONArray().apply {
            put(configModelData)
        }
        jsonMap.apply {
            put("consumptTranType", "PAYMENT_BEFORE_DELIVERY")
            put("billingCycle", "MONTH")
            put("buyTime", buyTime)
            put("region", regionCode)
            put("configModel", configModel)
            val resourceTypes = JSONArray().apply {
                put("CIRCUIT")
            }
            put("resourceTypes", resourceTypes)
        }
        jsonArray.put(jsonMap)

        val jsonObj = JSONObject().apply {
            put("configParams", jsonArray)
            // RENEW_PRODUCT tells the same createOrder endpoint to extend the resource, while
            // payAction sends BUY_PRODUCT.
            put("orderType", "RENEW_PRODUCT")
            put("timestamp", System.currentTimeMillis() / 1000)
            put("userId", userId)
        }
        HttpRequest.postAsync("/api/prod/prodorder/createOrder.do", jsonObj, object : RequestCallback {
            override fun onSuccess(response: ResponseData) {
                lifecycleScope.launch(Dispatchers.Main) {
                    Toast.makeText(requireContext(), "支付成功", Toast.LENGTH_SHORT).show()
                    kotlinx.coroutines.delay(2000)
                    // A reload after renewal picks up the extended expiry time.
                    getProxyListData()
                }
            }

            override fun onError(message: String) {
                lifecycleScope.launch(Dispatchers.Main) {
                    if (message == app.getString(R.string.login_failure)) {
                        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                        val activity = activity as? MainActivitys
                        activity?.goToLogin()
                    } else {
                        Toast.makeText(requireContext(), "VIP订单创建失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }
}
