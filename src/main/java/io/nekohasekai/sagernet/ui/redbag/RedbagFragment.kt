/*
 * Shows a screen where a logged-in user can submit a sign-in request and see their sent and
 * received traffic totals. onCreateView inflates the binding, wires three buttons and loads an
 * animated GIF from the server. onResume fetches the statistics only when a login flag and a
 * non-empty cookie are stored. The pay button posts the request, and a reply that decodes to
 * "null" flashes a background view for 2.2 seconds and then refetches the statistics. HTTP
 * callbacks switch to the main thread through lifecycleScope before touching views, and _binding
 * is null outside the onCreateView to onDestroyView window.
 */
package io.nekohasekai.sagernet.ui.redbag

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.database.DataStore
import io.nekohasekai.sagernet.databinding.FragmentRedbagBinding
import io.nekohasekai.sagernet.http.HttpRequest
import io.nekohasekai.sagernet.http.RequestCallback
import io.nekohasekai.sagernet.http.ResponseData
import io.nekohasekai.sagernet.ktx.app
import io.nekohasekai.sagernet.ui.MainActivitys
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class RedbagFragment : Fragment() {

    private var _binding: FragmentRedbagBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    /**
     * Holds the background view that the success path of sendRedbagRequest shows briefly. It is
     * reached through this field rather than through binding.
     */
    internal var _redbagBgView: LinearLayout? = null
    private var _redbagRainView: ImageView? = null

    /**
     * Reset on every onResume from the stored login flag and cookie.
     */
    private var currentLogin: Boolean = false;

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentRedbagBinding.inflate(inflater, container, false)

        val root = binding.root


        // sendRedbagRequest does its own login check, so tapping while logged out sends nothing.
        binding.payBtn.setOnClickListener {
            sendRedbagRequest();
        }


        // Navigation happens only when the host activity is a MainActivitys, otherwise the click
        // does nothing. The "send" and "receive" arguments choose which history list opens.
        binding.sendHistoryBtn.setOnClickListener {
            val activity = activity
            when (activity) {
                is MainActivitys -> activity.goToRedbagHistoryPage("send")
            }

        }

        binding.getHistoryBtn.setOnClickListener {
            val activity = activity
            when (activity) {
                is MainActivitys -> activity.goToRedbagHistoryPage("receive")
            }

        }

        _redbagBgView = binding.redbagBgView
        _redbagRainView = binding.redbagRainView
        // Glide.with(this) ties the load to this fragment's lifecycle. The rain view was assigned
        // from the binding just above, so the !! cannot fail here.
        Glide.with(this)
            .asGif()
            .load("${DataStore.serverAddress}/api/sfs/file/download?token=YOUR_FILE_TOKEN")
            .into(_redbagRainView!!)
        return root

    }

    override fun onResume() {
        super.onResume()
        // 获取登录状态
        val isLogin = DataStore.configurationStore.getBoolean("kpyLogin") ?: false;
        // 获取 Cookie
        val cookie = DataStore.configurationStore.getString("kypCookie") ?: "";
        // Both conditions are needed, so a stored login flag with an empty cookie counts as logged
        // out and no request is made.
        if (isLogin && cookie != "") {
            currentLogin = true;
            getTrafficStatistics();
        } else {
            currentLogin = false;
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }


    class LineViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Byte counts from the response are divided by 1024 twice and truncated by toInt. For example,
     * 5767168 bytes becomes 5.5 MB and is shown as 5.
     */
    fun getTrafficStatistics() {
        HttpRequest.getAsync(
            "/api/promotion/user-raffle/traffic/statistics?activityIds=FreewaySignIn&activityIds=ActiveUserRaffle&activityIds=GLOBAL_ACCELERATION_PROMO_AWARD&activityIds=GLOBAL_ACCELERATION_PROMO_INVITED_AWARD",
            object : RequestCallback {
                override fun onSuccess(response: ResponseData) {
                    // 获取返回的数据
                    val data = response.data as Map<*, *>
                    // 发送流量, 由字节换算为 MB
                    var sendTraffic = data["sendTraffic"].toString().toDouble() / 1024 / 1024
                    // 接收流量, 由字节换算为 MB
                    var receiveTraffic = data["receiveTraffic"].toString().toDouble() / 1024 / 1024

                    // The callback thread is not guaranteed to be the main thread, so view updates
                    // are posted to Main.
                    lifecycleScope.launch(Dispatchers.Main) {
                        // The view may have been destroyed while the request was pending.
                        val binding = _binding ?: return@launch
                        binding.sendTotalView.text =
                            app.getString(R.string.sending_statistics, sendTraffic.toInt())
                        binding.receiveTotalView.text =
                            app.getString(R.string.reception_statistics, receiveTraffic.toInt())

                    }


                }

                // Failures are only logged, so the labels keep whatever text they already had.
                override fun onError(message: String) {
                    Log.e("HttpRequest", "onError: $message")
                }
            })
    }

    fun sendRedbagRequest() {
        // The request is dropped silently if the host is not a MainActivitys or if checkLogin
        // returns false.
        val activity = activity as? MainActivitys
        if (activity == null || !activity.checkLogin()) {
            return
        }


        val userId = DataStore.configurationStore.getString("userId")

        val userName = DataStore.configurationStore.getString("lastName")

        // The payload carries one accelerator, with its name taken from the stored lastName and
        // its serverId from the stored userId.
        val accelerator = JSONObject().apply {
            put("acceleratorName", userName)
            put("serverId", userId)
            put("acceleratorType", "SPECIAL_ACCELERATOR")
        }

        val wiringAcceleratorList = JSONArray().apply {
            put(accelerator)
        }

        // 当前时间戳
        val timestamp = System.currentTimeMillis()

        // The timestamp is in milliseconds since the epoch, taken when the request is built.
        val jsonObject = JSONObject().apply {
            put("wiringAcceleratorList", wiringAcceleratorList)
            put("timestamp", timestamp)
        }

        HttpRequest.postAsync(
            "/api/promotion/user-raffle/freeway-sign-in",
            jsonObject,
            object : RequestCallback {
                override fun onSuccess(response: ResponseData) {
                    // 获取返回的数据
                    val data = response.data as Map<*, *>
                    // A missing or null message turns into the string "null" here, and the when
                    // below treats that string as success.
                    val message = data["message"].toString()
                    Log.e("httprequest", "onSuccess: $message")


                    lifecycleScope.launch(Dispatchers.Main) {
                        // Known server codes are mapped to localized strings, and any other
                        // message is shown to the user unchanged.
                        when (message) {
                            "null" -> {
                                // 发送成功
                                Toast.makeText(
                                    requireContext(),
                                    app.getString(R.string.sent_successfully),
                                    Toast.LENGTH_SHORT
                                ).show()

                                // 短暂显示红包背景视图
                                _redbagBgView?.visibility = View.VISIBLE
                                // delay suspends only this coroutine, not the main thread. Because
                                // lifecycleScope cancels when the fragment is destroyed, the GONE
                                // step and the refresh below may never run.
                                delay(2200)
                                _redbagBgView?.visibility = View.GONE

                                // Refetches the totals so the labels include the request that just
                                // succeeded.
                                getTrafficStatistics();


                            }

                            "kpy_web_RaffleActivity.Limit" -> {
                                Toast.makeText(
                                    requireContext(),
                                    app.getString(R.string.activity_participation_cap),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                            "kpy_web_RaffleActivity.DailyLimit" -> {
                                Toast.makeText(
                                    requireContext(),
                                    app.getString(R.string.activity_participation_day_limit),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                            "kpy_web_RaffleActivity.MonthlyLimit" -> {
                                Toast.makeText(
                                    requireContext(),
                                    app.getString(R.string.activity_participation_monthly_limit),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                            "kpy_web_RaffleActivity.NotEnable" -> {
                                Toast.makeText(
                                    requireContext(),
                                    app.getString(R.string.activity_unavailable),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                            else -> {
                                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                            }
                        }

                    }

                }


                override fun onError(message: String) {
                    // The error text is shown as a toast on the main thread, since Toast needs a
                    // UI thread and requireContext().
                    lifecycleScope.launch(Dispatchers.Main) {
                        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                    }
                }


            })

    }


}
