/*
 * Shows the signed-in user's name, email and balance, and passes taps on its menu rows to
 * navigation methods on the host MainActivitys. Each onResume calls updateUI, which reads a login
 * flag and a cookie from DataStore.configurationStore. With both present it starts two async
 * requests, one for account info and one for invite permission; otherwise it resets the views to
 * the logged-out state. Request callbacks post their view changes to the main thread through
 * lifecycleScope, and they reach the views through nullable fields set in onCreateView.
 */
package io.nekohasekai.sagernet.ui.mine

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.database.DataStore
import io.nekohasekai.sagernet.databinding.FragmentMineBinding
import io.nekohasekai.sagernet.http.HttpRequest
import io.nekohasekai.sagernet.http.RequestCallback
import io.nekohasekai.sagernet.http.ResponseData
import io.nekohasekai.sagernet.ktx.app
import io.nekohasekai.sagernet.ui.MainActivitys
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class MineFragment : Fragment() {

    private var _binding: FragmentMineBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Views cached from the binding so network callbacks can update them with safe calls.
     */
    private var _nameView: TextView? = null
    private var _emailView: TextView? = null
    private var _balanceView: TextView? = null
    private var _inviteBtn: LinearLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentMineBinding.inflate(inflater, container, false)
        val root: View = binding.root

        _nameView = binding.userName
        _emailView = binding.userEmail
        _balanceView = binding.userBalance
        _inviteBtn = binding.inviteBtn

        // Logout sends an empty JSON body; success hands control to the host's login screen, and
        // failures are toasted on the main thread.
        binding.logoutBtn.setOnClickListener {
            HttpRequest.postAsync("/userApi/portal/logout.do", JSONObject(), object : RequestCallback {
                override fun onSuccess(response: ResponseData) {
                    (activity as? MainActivitys)?.goToLogin()
                }

                override fun onError(message: String) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }

        binding.headerBtn.setOnClickListener {
            (activity as? MainActivitys)?.checkLogin()
        }
        root.findViewById<LinearLayout>(R.id.invite_btn).setOnClickListener {
            // checkLogin's result gates the invite page: only an exact true proceeds, while false,
            // or null when the host isn't MainActivitys, does nothing.
            val isLogin = (activity as? MainActivitys)?.checkLogin()
            if (isLogin == true) {
                (activity as? MainActivitys)?.goToInvitePage()
            }

        }
        root.findViewById<LinearLayout>(R.id.recharge_btn).setOnClickListener {
            (activity as? MainActivitys)?.goToRechargePage()

        }
        root.findViewById<LinearLayout>(R.id.coupon_btn).setOnClickListener {
            (activity as? MainActivitys)?.goToCouponPage()
        }
        root.findViewById<LinearLayout>(R.id.version_btn).setOnClickListener {
            (activity as? MainActivitys)?.goToVersionPage()
        }
        root.findViewById<LinearLayout>(R.id.agreement_btn).setOnClickListener {
            (activity as? MainActivitys)?.goToAgreementPage()
        }
        root.findViewById<LinearLayout>(R.id.service_btn).setOnClickListener {
            // ACTION_VIEW with a fixed URI lets the system choose which app handles the support
            // link.
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://t.me/example_support")
            }
            startActivity(intent)
        }

        return root
    }

    /**
     * Refreshing on every resume picks up login or balance changes made on other pages.
     */
    override fun onResume() {
        super.onResume()
        updateUI()
    }

    fun updateUI() {
        // A missing flag counts as false and a missing cookie as empty; the requests run only when
        // both are set.
        val isLogin = DataStore.configurationStore.getBoolean("kpyLogin") ?: false
        val token = DataStore.configurationStore.getString("kypCookie") ?: ""
        if (isLogin && token.isNotEmpty()) {
            getAccountData()
            getInvitationAuthority()
        } else {
            (activity as? MainActivitys)?.runOnUiThread {
                _nameView?.text = app.getString(R.string.not_logged_in)
                _emailView?.text = ""
                _balanceView?.text = app.getString(R.string.balance, "0")
                _binding?.logoutBtn?.visibility = View.GONE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    fun getAccountData() {
        HttpRequest.getAsync("/api/account/account/info.do", object : RequestCallback {
            override fun onSuccess(response: ResponseData) {
                // Unchecked cast: the account payload must be a map keyed by field name.
                val info = response.data as Map<String, Any>
                Log.e("HttpRequest", "onSuccessInfo === ${response.data}")
                // Views are touched only on the main thread; lifecycleScope drops this update once
                // the fragment's lifecycle is destroyed, and a destroyed view is skipped.
                lifecycleScope.launch(Dispatchers.Main) {
                    _binding?.logoutBtn?.visibility = View.VISIBLE
                    // A missing userName falls back to a fixed default label.
                    _nameView?.text = info["userName"]?.toString() ?: "VpnX"
                    _emailView?.text = "${info["email"]}"
                    // Formats the balance to two decimals before inserting it into the balance
                    // string, e.g. 12.5 becomes "12.50".
                    _balanceView?.text = app.getString(R.string.balance, String.format("%.2f",info["totalRealBalance"]))
                }
            }

            override fun onError(message: String) {
                lifecycleScope.launch(Dispatchers.Main) {
                    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                }
                // A session expiry is detected by matching the error text against the
                // login_failure string; the toast is shown either way, and on a match the user is
                // also sent to login.
                if (message == app.getString(R.string.login_failure)) {
                    (activity as? MainActivitys)?.goToLogin()
                }
            }
        })
    }

    fun getInvitationAuthority() {
        HttpRequest.getAsync("/api/promotion/promo/module", object : RequestCallback {
            override fun onSuccess(response: ResponseData) {
                lifecycleScope.launch(Dispatchers.Main) {
                    // The invite entry is shown only when the server answers exactly true
                    if (response.data == true) {
                        _inviteBtn?.visibility = View.VISIBLE
                    } else {
                        _inviteBtn?.visibility = View.GONE
                    }
                }
            }

            override fun onError(message: String) {
                lifecycleScope.launch(Dispatchers.Main) {
                    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                }
                // Same session-expiry handling as in getAccountData.
                if (message == app.getString(R.string.login_failure)) {
                    (activity as? MainActivitys)?.goToLogin()
                }
            }
        })
    }

}
