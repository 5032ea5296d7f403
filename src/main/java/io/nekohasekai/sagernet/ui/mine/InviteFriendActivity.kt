/*
 * Shows the user's invite code, an invite link built from it, and a reward rule, and lets the user
 * copy the code or link. onCreate sets up the toolbar and views, then starts two separate
 * requests. Their callbacks store results in fields and post text to the views on the main thread.
 * The copy buttons read those fields, so until the code request succeeds they copy an empty
 * string. Errors from either request are shown as a toast.
 */
package io.nekohasekai.sagernet.ui.mine

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.google.android.material.appbar.MaterialToolbar

import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.http.HttpRequest
import io.nekohasekai.sagernet.http.RequestCallback
import io.nekohasekai.sagernet.http.ResponseData
import io.nekohasekai.sagernet.ktx.app
import io.nekohasekai.sagernet.ui.ThemedActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InviteFriendActivity(resId: Int = R.layout.layout_invite_friend_activity) : ThemedActivity(resId) {

    // 邀请网址
    private var urlTextView: TextView? = null

    // 邀请码
    private var codeTextView: TextView? = null

    // 返佣规则
    private var ruleTextView: TextView? = null

    /**
     * Rebuilt from inviteCode each time the code request succeeds; empty before that.
     */
    private var inviteUrl = ""

    private var inviteCode = ""

    @SuppressLint("CutPasteId")
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        val bar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(bar)
        supportActionBar?.apply {
            setTitle(R.string.invite_friends)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_navigation_close)
        }

        urlTextView = findViewById(R.id.url_textView)
        codeTextView = findViewById(R.id.code_textView)
        ruleTextView = findViewById(R.id.rule_textView)

        // 复制邀请码
        findViewById<LinearLayout>(R.id.copy_code_btn).setOnClickListener {
            copyTextToClipboard(this, inviteCode)
        }

        // 复制邀请网址
        findViewById<LinearLayout>(R.id.copy_url_btn).setOnClickListener {
            copyTextToClipboard(this, inviteUrl)
        }

        // This runs on every onCreate, so a recreated activity fetches the code and rules again.
        getInviteCode()
        getInviteRules()

    }

    /**
     * Calls finish() when the default up navigation does not handle the event, so the close icon
     * always leaves the screen; returning true marks the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (!super.onSupportNavigateUp()) {
            finish()
        }
        return true
    }


    //复制
    private fun copyTextToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The confirmation toast below is shown even when the copied text is empty.
        val clip = ClipData.newPlainText("label", text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, app.getString(R.string.successful_replication),Toast.LENGTH_SHORT).show()
    }

    private fun getInviteCode() {
        HttpRequest.getAsync(
            "/api/promotion/promo/code",
            object : RequestCallback {
                override fun onSuccess(response: ResponseData) {

                    // Both fields are written here, before the UI update, so a copy tap made after
                    // this line gets the new values.
                    inviteCode = response.data.toString()
                    // The link puts the code into the inviteCode query parameter, with promoteWay
                    // fixed to LINK.
                    inviteUrl = "https://console.invite.example/global/register/?inviteCode="+inviteCode+"&promoteWay=LINK"

                    // The callback may not run on the main thread, so the view updates are posted
                    // to it.
                    runOnUiThread {
                        urlTextView?.text = inviteUrl
                        codeTextView?.text = inviteCode
                    }
                }
                override fun onError(message: String) {
                    // 在这里处理错误
                    lifecycleScope.launch(Dispatchers.Main){
                        Toast.makeText(this@InviteFriendActivity, message, Toast.LENGTH_SHORT).show()
                    }

                }
            })

    }

    private fun getInviteRules() {
        HttpRequest.getAsync(
            "/api/promotion/promo/award",
            object : RequestCallback {
                override fun onSuccess(response: ResponseData) {
                    // 在这里处理成功的响应，response是ResponseData类型的对象
                    @Suppress("UNCHECKED_CAST")
                    val data = response.data as List<Map<String, Any>>
                    // Only the first award in the list is used; an empty list leaves the rule text
                    // unchanged.
                    if (data.size > 0) {
                        val awardData = data.first()
                        // 只显示指定奖励的名称
                        if (awardData["awardId"].toString() == "VsldNCTEt7AkHj56") {
                            runOnUiThread {
                                ruleTextView?.text = awardData["awardName"].toString()
                            }
                        }
                    }

                }
                override fun onError(message: String) {
                    // 在这里处理错误
                    lifecycleScope.launch(Dispatchers.Main){
                        Toast.makeText(this@InviteFriendActivity, message, Toast.LENGTH_SHORT).show()
                    }

                }
            })

    }


}
