/*
 * Drives an email sign-up screen: the code button checks the address with the server and asks for
 * a verification code, and the register button validates the form locally before posting it. Each
 * server call goes through HttpRequest's async methods, and each RequestCallback shows errors as
 * toasts on the UI thread. Two fields tie the steps together: a successful code request starts a
 * 60-second countdown, and countdownSeconds blocks new code requests until it reaches zero.
 * onDestroy stops the countdown.
 */
package io.nekohasekai.sagernet.ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.database.DataStore
import io.nekohasekai.sagernet.http.HttpRequest
import io.nekohasekai.sagernet.http.RequestCallback
import io.nekohasekai.sagernet.http.ResponseData
import io.nekohasekai.sagernet.ktx.app
import java.net.URLEncoder
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern
import org.json.JSONObject

/**
 * The layout can be overridden through the constructor, but the default is the registration layout
 * passed to ThemedActivity.
 */
class RegiesterActivity(resId: Int = R.layout.layout_regiester_activity) : ThemedActivity(resId) {

    /**
     * Non-null only while a countdown is running, so startCountdownTimer uses it to avoid starting
     * a second timer.
     */
    private var countdownTimer: Timer? = null
    /**
     * Zero means the code button may send a request; any other value means a countdown is still
     * running.
     */
    private var countdownSeconds = 0
    /**
     * Kept as a field because the timer task rewrites its text from outside onCreate.
     */
    private var codeBtn: MaterialButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        this.setSupportActionBar(toolbar)
        val myActionBar: ActionBar? = this.supportActionBar
        if (myActionBar != null) {
            myActionBar.title=app.getString(R.string.register_an_account)
            myActionBar.setDisplayHomeAsUpEnabled(true)
            // 设置向上按钮的图标
            myActionBar.setHomeAsUpIndicator(R.drawable.ic_navigation_close);
        }
        codeBtn  = findViewById(R.id.code_btn)
        val emailTf = findViewById<EditText>(R.id.email_tf)
        val codeTf = findViewById<EditText>(R.id.code_tf)
        val inviteTf = findViewById<EditText>(R.id.invite_tf)
        val passwordTf = findViewById<EditText>(R.id.password_tf)
        val regiesterBtn = findViewById<MaterialButton>(R.id.regiester_btn)

        // Only checks that the email is non-empty; the full format check happens at registration.
        codeBtn?.setOnClickListener {
            if (emailTf.text.isEmpty()) {
                Toast.makeText(
                    this,
                    app.getString(R.string.please_enter_your_email_address),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // 判断当前是否在倒计时
                if (countdownSeconds == 0) {
                    this@RegiesterActivity.checkEmail(emailTf.text.toString())
                }
            }
        }

        regiesterBtn.setOnClickListener {
            // The checks run in order and stop at the first failure, so only one toast appears per
            // click.
            if (!isValidEmail(emailTf.text)) {
                Toast.makeText(
                    this,
                    app.getString(R.string.please_enter_the_correct_email_address),
                    Toast.LENGTH_SHORT
                ).show()
            } else if (codeTf.text.isEmpty()) {
                Toast.makeText(
                    this,
                    app.getString(R.string.enter_verification_code),
                    Toast.LENGTH_SHORT
                ).show()
            } else if (!isValidPassword(passwordTf.text)) {
                Toast.makeText(
                    this,
                    app.getString(R.string.password_rules),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                //隐藏软键盘
                val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(passwordTf.windowToken, 0)
                // The registration request is sent only after getCountryDataAsync succeeds; its
                // response data is not read here.
                HttpRequest.getCountryDataAsync(object : RequestCallback {
                    override fun onSuccess(data: ResponseData) {
                        registerRequest(
                            emailTf.text.toString(),
                                passwordTf.text.toString(),
                            codeTf.text.toString(),
                            inviteTf.text.toString()
                        )
                    }

                    override fun onError(error: String) {
                        runOnUiThread {
                            Toast.makeText(this@RegiesterActivity.applicationContext,error,Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }
        }
    }

    /**
     * When the superclass cannot navigate up, the screen is closed instead, so the close icon
     * always leaves this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (!super.onSupportNavigateUp()) {
            finish()
        }
        return true
    }




    fun isValidEmail(email: Editable): Boolean {
        // 正则表达式模式
        val emailPattern = "^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}\$"

        // 编译正则表达式模式
        val pattern = Pattern.compile(emailPattern)

        // 创建匹配器
        val matcher = pattern.matcher(email)

        // 如果匹配成功，则返回true，否则返回false
        return matcher.matches()
    }

    /**
     * Requires at least eight letters or digits, with at least one lowercase letter, one uppercase
     * letter and one digit. "Abcdefg1" passes, "abcdefg1" fails for lack of an uppercase letter,
     * and "Abcdef1!" fails because '!' is outside the allowed set.
     */
    fun isValidPassword(password: Editable): Boolean {
        // 正则表达式模式
        val passwordPattern = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[a-zA-Z\\d]{8,}\$"



        // 编译正则表达式模式
        val pattern = Pattern.compile(passwordPattern)

        // 创建匹配器
        val matcher = pattern.matcher(password)

        // 如果匹配成功，则返回true，否则返回false
        return matcher.matches()
    }



    fun checkEmail(email:String){
        // The address is URL-encoded so characters such as '+' or '@' reach the server intact in
        // the query string.
        val url = "/userApi/portal/checkEmailIfUnique.do?email=" + URLEncoder.encode(email, "UTF-8")
        HttpRequest.getAsync(url, object : RequestCallback {
            override fun onSuccess(data: ResponseData) {
                // A verification code is requested only after the uniqueness check succeeds.
                getCodeRequest(email)
            }
            override fun onError(error: String) {
                runOnUiThread {
                    Toast.makeText(this@RegiesterActivity.applicationContext,error,Toast.LENGTH_SHORT).show()
                }
            }
        })
    }


    /**
     * The request body holds the email, the current time in milliseconds and the registration
     * scene name.
     */
    fun getCodeRequest(email:String) {
        val url = "/userApi/common/sendEmailVerifyCode.do"
        val jsonObj = JSONObject()
        jsonObj.put("email",email)
        jsonObj.put("timestamp",System.currentTimeMillis())
        jsonObj.put("verifyScene","SCENE_REGISTER")
        HttpRequest.postAsync(url,jsonObj,object :RequestCallback{
            override fun onSuccess(data: ResponseData) {
                // The success toast and the countdown happen only when the response's data is
                // exactly Boolean true; any other value does nothing.
                if (data.data == true){
                    runOnUiThread {
                        Toast.makeText(this@RegiesterActivity.applicationContext,app.getString(R.string.verification_code_is_sent_successfully),Toast.LENGTH_SHORT).show()
                    }
                    //开始倒计时
                    startCountdownTimer()
                }
            }
            override fun onError(error: String) {
                runOnUiThread {
                    Toast.makeText(this@RegiesterActivity.applicationContext,error,Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
    /**
     * Starts a one-second countdown that updates the code button's label and clears itself when
     * the count reaches zero.
     */
    private fun startCountdownTimer() {

        if (countdownTimer == null) {

            // With the task scheduled at delay 0, the first tick runs at once and shows 59, and
            // the 60th tick reaches 0.
            countdownSeconds = 60;
            countdownTimer = Timer()
            val countdownTask = object : TimerTask() {
                override fun run() {
                    // Runs on the Timer's background thread, so changes to the button are posted
                    // through runOnUiThread.
                    countdownSeconds -= 1
                    if (countdownSeconds == 0) {
                        runOnUiThread {
                            codeBtn?.text = app.getString(R.string.reacquire)
                        }
                        // Cancelling and nulling the timer lets a later code request start a new
                        // countdown.
                        if (countdownTimer != null){
                            countdownTimer!!.cancel()
                            countdownTimer=null
                        }
                    }
                    else {

                        runOnUiThread {
                            codeBtn?.text = app.getString(R.string.countdown, countdownSeconds)
                        }
                    }
                }
            }
            countdownTimer!!.schedule(countdownTask,0, 1000)
        }
    }

    /**
     * Cancelling here stops further ticks from posting label updates after the activity is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        countdownTimer?.cancel()
        countdownTimer = null
    }

    fun registerRequest(email:String,password:String,code:String,inviteCode:String) {
        // The typed password goes through HttpRequest.getMD5Pwd and is not sent as entered.
        var pwd=HttpRequest.getMD5Pwd("",password)
        val url = "/userApi/portal/email-register-auth.do";
        val jsonObj = JSONObject();
        jsonObj.put("verifyCode",code)
        jsonObj.put("email",email)
        jsonObj.put("userPwd",pwd)
        jsonObj.put("inviteCode",inviteCode)
        // The platform label and DataStore.clientInfo are sent with every registration, alongside
        // the user-entered fields.
        jsonObj.put("platform","GLOBAL_ACCELERATION")
        jsonObj.put("clientInfo",DataStore.clientInfo)
        HttpRequest.postAsync(url,jsonObj,object : RequestCallback {
            override fun onSuccess(data: ResponseData) {
                runOnUiThread {
                    Toast.makeText(this@RegiesterActivity.applicationContext,app.getString(R.string.registration_successful),Toast.LENGTH_SHORT).show()
                }
                // After a successful registration the activity closes and the user returns to the
                // previous screen.
                finish()
            }
            override fun onError(error: String) {
                runOnUiThread {
                    Toast.makeText(this@RegiesterActivity.applicationContext,error,Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
}
