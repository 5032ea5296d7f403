/*
 * Runs the sign-in screen: it shows a non-cancellable consent dialog until the user agrees, checks
 * the email and password fields, then posts a salted login request and saves the returned user
 * fields in DataStore.configurationStore. Control passes from the login button to
 * getCountryDataAsync, and only that call's success triggers loginRequest. A successful login then
 * runs deleteProxy on a coroutine, which removes the selected profile, resets the proxy settings
 * and opens MainActivitys. The kpyLogin flag is cleared each time the screen is created and set to
 * true by loginRequest on success.
 */
package io.nekohasekai.sagernet.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.database.DataStore
import io.nekohasekai.sagernet.database.ProfileManager
import io.nekohasekai.sagernet.http.HttpRequest
import io.nekohasekai.sagernet.http.RequestCallback
import io.nekohasekai.sagernet.http.ResponseData
import io.nekohasekai.sagernet.ktx.app
import io.nekohasekai.sagernet.ui.mine.AgreementActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.regex.Pattern
import kotlin.system.exitProcess

class LoginActivity : ThemedActivity(R.layout.layout_login_activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the
        // window paint its own status bar, so the statusBarColor below takes effect.
        window.apply {
            //设置状态栏颜色
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.parseColor("#F5F5F5")
        }
        // 是否登录过
        DataStore.configurationStore.putBoolean("kpyLogin", false)
        DataStore.configurationStore.putString("kypCookie", "")
        val activity = this

        val accountTf = findViewById<EditText>(R.id.account_tf)
        val passwordTf = findViewById<EditText>(R.id.password_tf)
        val loginBtn = findViewById<MaterialButton>(R.id.login_btn)
        val regiesterBtn = findViewById<TextView>(R.id.regiester_btn)
        regiesterBtn.setOnClickListener {
            val intent = Intent(activity, RegiesterActivity::class.java)
            activity.startActivity(intent)
        }
        // Checks run in order, email first and then password, and each failure shows a toast and
        // returns before any network call. A password of spaces passes because only emptiness is
        // tested.
        loginBtn.setOnClickListener {
            val emailStr = accountTf.text
            if (!isValidEmail(emailStr)) {
                Toast.makeText(
                    activity,
                    app.getString(R.string.please_enter_the_correct_email_address),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            val pwdStr = passwordTf.text
            if (pwdStr.isEmpty()) {
                Toast.makeText(
                    activity,
                    app.getString(R.string.please_enter_the_password),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            //隐藏键盘
            val inputManager =
                loginBtn.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(passwordTf.windowToken, 0)
            // The login is chained behind getCountryDataAsync. If it fails, only its message is
            // toasted and no login is sent. The field text is read again inside the callback, so
            // edits made while waiting are what get submitted.
            HttpRequest.getCountryDataAsync(object : RequestCallback {
                override fun onSuccess(response: ResponseData) {
                    loginRequest(accountTf.text.toString(), passwordTf.text.toString())
                }

                override fun onError(message: String) {
                    runOnUiThread {
                        Toast.makeText(
                            applicationContext,
                            message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

            })
        }
        // isAgree is compared with true, so both null and false show the dialog. Once the user
        // agrees, the dialog no longer appears.
        if (DataStore.isAgree != true) {
            val clickableTextView = createClickableTextView(
                this,
                app.getString(R.string.login_tips),
                app.getString(R.string.login_agreement),
                app.getString(R.string.login_disclaimer),
                {
                    val intent = Intent(this, AgreementActivity::class.java)
                    intent.putExtra("agreementType", "agreement")
                    startActivity(intent)
                }, {
                    val intent = Intent(this, AgreementActivity::class.java)
                    intent.putExtra("agreementType", "disclaimer")
                    startActivity(intent)
                })
            // With setCancelable(false), back presses and outside taps do not close the dialog.
            // Only Agree or Reject dismisses it.
            MaterialAlertDialogBuilder(this)
                .setTitle(app.getString(R.string.warm_reminder))
                .setCancelable(false)
                .setView(clickableTextView)
                .setPositiveButton(app.getString(R.string.agree)) { _, _ ->
                    DataStore.isAgree = true
                }
                .setNegativeButton(app.getString(R.string.reject)) { _, _ ->
                    //返回到手机桌面
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.addCategory(Intent.CATEGORY_HOME)
                    // FLAG_ACTIVITY_NEW_TASK starts the home screen in its own task before
                    // exitProcess(0) ends this process.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivity(intent)
                    //关闭整个应用程序
                    exitProcess(0)
                }
                .show()
        }
    }

    fun isValidEmail(email: Editable): Boolean {
        val emailPattern = "^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$"
        val pattern = Pattern.compile(emailPattern)
        val matcher = pattern.matcher(email)
        return matcher.matches()
    }


    /**
     * Both link strings must occur in text. If one is missing, indexOf returns -1 and setSpan
     * throws. Only the first occurrence of each string becomes a link.
     */
    fun createClickableTextView(
        context: Context,
        text: String,
        clickableText1: String,
        clickableText2: String,
        clickListener1: () -> Unit,
        clickListener2: () -> Unit
    ): TextView {
        val textView = TextView(context)
        val spannableString = SpannableString(text)
        val startIndex1 = text.indexOf(clickableText1)
        val endIndex1 = startIndex1 + clickableText1.length
        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                clickListener1.invoke()
            }

            // super.updateDrawState applies the default link style first, and the two lines after
            // it override that style to show green text with no underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = ContextCompat.getColor(context, R.color.material_green_500)
            }
        }
        spannableString.setSpan(clickableSpan1, startIndex1, endIndex1, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val startIndex2 = text.indexOf(clickableText2)
        val endIndex2 = startIndex2 + clickableText2.length
        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                clickListener2.invoke()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = ContextCompat.getColor(context, R.color.material_green_500)
            }
        }
        spannableString.setSpan(clickableSpan2, startIndex2, endIndex2, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val foregroundColorSpan =
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.material_blue_200))
        // Only the text before the first link is tinted blue. For "Read Agreement and Disclaimer"
        // with "Agreement" first, startIndex1 is 5, so "Read " is blue and " and " keeps the
        // default colour.
        spannableString.setSpan(
            foregroundColorSpan,
            0,
            startIndex1,
            android.text.Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        textView.setPadding(60, 50, 60, 50)
        textView.text = spannableString
        // Without LinkMovementMethod, the ClickableSpans would draw but never receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        return textView
    }

    /**
     * A successful response is only written to the log. Errors are toasted on the UI thread.
     */
    fun getBaseData() {
        HttpRequest.getAsync("/userApi/common/platform/info.do", object : RequestCallback {
            override fun onSuccess(response: ResponseData) {
                Log.e("HttpRequest", "onResponseLogin === $response")
            }

            override fun onError(message: String) {
                runOnUiThread {
                    Toast.makeText(
                        applicationContext,
                        message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

        })
    }


    fun loginRequest(account: String, password: String) {
        // A fresh 32-character salt is made on every call. It is sent in the body together with
        // the password value that getMD5Pwd derives from it, so the password string itself is not
        // placed in the JSON.
        val salt = HttpRequest.getRandString(32, true)
        val md5Pwd = HttpRequest.getMD5Pwd(salt, password)
        val json = JSONObject()
        json.put("loginMethod", "BY_PASSWORD")
        json.put("platform", "GLOBAL_ACCELERATION")
        json.put("clientInfo", DataStore.clientInfo)
        json.put("salt", salt)
        json.put("timestamp", System.currentTimeMillis())
        json.put("userIdentifier", account)
        json.put("userPwd", md5Pwd)

        HttpRequest.postAsync("/userApi/portal/appLogin.do", json, object : RequestCallback {
            override fun onSuccess(response: ResponseData) {
                // The casts require the parsed data to be a map holding userId and domainId as
                // Double, or they throw. For example, 1234.0 is stored as the string "1234"
                // through toInt().
                val dataMap = response.data as Map<String, Any>
                val userId: Double = dataMap["userId"] as Double
                val domainId: Double = dataMap["domainId"] as Double
                DataStore.configurationStore.putBoolean("kpyLogin", true)
                DataStore.configurationStore.putBoolean("reloadLine", true)
                DataStore.configurationStore.putString("userId", userId.toInt().toString())
                DataStore.configurationStore.putString("domainId", domainId.toInt().toString())

                // If a key is absent, Kotlin's nullable toString() stores the literal string
                // "null" rather than failing.
                DataStore.configurationStore.putString("lastName", dataMap["lastName"].toString())
                DataStore.configurationStore.putString("email", dataMap["email"].toString())
                DataStore.configurationStore.putString(
                    "userClassify",
                    dataMap["userClassify"].toString()
                )

                // launch returns at once, so the success toast can appear before deleteProxy has
                // finished or opened the main screen.
                GlobalScope.launch {
                    deleteProxy()
                }
                // The toast is posted with runOnUiThread so it reaches the main thread whichever
                // thread the callback arrives on.
                runOnUiThread {
                    Toast.makeText(
                        applicationContext,
                        app.getString(R.string.login_successful),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onError(message: String) {
                runOnUiThread {
                    Toast.makeText(
                        applicationContext,
                        message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

        })
    }

    /**
     * The currently selected profile in the import group is deleted first. Then the proxy mode,
     * UUID and code are reset, and MainActivitys is started last, so it opens with those values
     * already cleared.
     */
    suspend fun deleteProxy() {
        ProfileManager.deleteProfile(
            DataStore.selectedGroupForImport(),
            DataStore.selectedProxy
        )
        DataStore.proxyModes = "movie"
        DataStore.proxyUUID = ""
        DataStore.proxyCode = ""
        val intent = Intent(this, MainActivitys::class.java)
        startActivity(intent)
    }

}
