/*
 * Robolectric tests of the account flows: the agreement gate, login, registration, the mine tab,
 * inviting and a lost session. Each test drives real activities through the AppTest helpers
 * against the Backend. It then checks toasts, started intents, DataStore values and the request
 * bodies the Backend recorded. run polls until a condition holds, and settle waits until every
 * HTTP call has finished, so assertions follow the asynchronous answers. Tests share no state,
 * because AppTest clears the tables and starts a new Backend before each one.
 */
package io.nekohasekai.sagernet

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import com.google.android.material.button.MaterialButtonToggleGroup
import io.nekohasekai.sagernet.database.DataStore
import io.nekohasekai.sagernet.database.ProfileManager
import io.nekohasekai.sagernet.group.RawUpdater
import io.nekohasekai.sagernet.http.HttpRequest
import io.nekohasekai.sagernet.ktx.app
import io.nekohasekai.sagernet.ui.LoginActivity
import io.nekohasekai.sagernet.ui.MainActivitys
import io.nekohasekai.sagernet.ui.RegiesterActivity
import io.nekohasekai.sagernet.ui.mine.AgreementActivity
import io.nekohasekai.sagernet.ui.mine.CouponActivity
import io.nekohasekai.sagernet.ui.mine.InviteFriendActivity
import io.nekohasekai.sagernet.ui.mine.MineFragment
import io.nekohasekai.sagernet.ui.mine.RechargeActivity
import io.nekohasekai.sagernet.ui.mine.VersionUpdateActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AccountTest : AppTest() {
    private val email = "user@mail.example"
    /**
     * Mixed case with a digit and nine characters, so it passes the password rule that
     * registerChecksEmailCodeAndPasswordRule probes.
     */
    private val password = "Passw0rdA"
    /**
     * Path of the login request, looked up in backend.requests() and backend.lastBody.
     */
    private val login = "/userApi/portal/appLogin.do"

    /**
     * Depth-first list of v and all its descendants, with v first; a view that is not a group
     * yields only itself.
     */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Class name of the next intent started from the activity; reading it consumes the intent from
     * the shadow's queue, and the result is null when nothing was started.
     */
    private fun nextPage(from: Activity) = shadowOf(from).nextStartedActivity?.component?.className

    /**
     * Switches to the mine tab (tab4) and waits for that tab's requests to be answered.
     */
    private fun mine(main: MainActivitys): MainActivitys {
        main.findViewById<MaterialButtonToggleGroup>(R.id.toggle_group).check(R.id.tab4)
        settle()
        return main
    }

    /** The mine tab paused and resumed, as when the user comes back to the app. */
    private fun backTo(main: MainActivitys) {
        val fragments = main.supportFragmentManager
        val mine = fragments.fragments.first { it is MineFragment }
        // Lowering the cap to STARTED pauses the fragment and raising it to RESUMED resumes it, so
        // its resume code runs again; commitNow applies each step at once.
        for (state in listOf(Lifecycle.State.STARTED, Lifecycle.State.RESUMED)) fragments.beginTransaction().setMaxLifecycle(mine, state).commitNow()
        settle()
    }

    /**
     * Fills both fields and taps login, leaving every check to the caller.
     */
    private fun submitLogIn(screen: LoginActivity, account: String, pw: String) {
        type(screen, R.id.account_tf, account)
        type(screen, R.id.password_tf, pw)
        click(screen, R.id.login_btn)
    }

    /**
     * With no stored agreement, LoginActivity first shows a gate dialog that cannot be cancelled,
     * so only its buttons can close it.
     */
    @Test
    fun agreementGateLinksTermsAndDisclaimerAndAgreeIsKept() {
        val screen = start(LoginActivity::class.java)
        val gate = dialog()!!
        assertTrue(gate.isShowing)
        assertFalse(shadowOf(gate).isCancelable)
        // The tips view is the TextView whose Spanned text equals login_tips, and its
        // ClickableSpans are the links.
        val tips = views(gate.window!!.decorView).filterIsInstance<TextView>().first { it.text is Spanned && it.text.toString() == screen.getString(R.string.login_tips) }
        val text = tips.text as Spanned
        // Sorted by start offset so the earlier link pairs with agreement and the later one with
        // disclaimer.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(listOf(R.string.login_agreement, R.string.login_disclaimer).map { screen.getString(it) },
            links.map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() })
        // Each link opens AgreementActivity with agreementType set to its type;
        // nextStartedActivity consumes each intent, so every round sees only its own.
        for ((link, type) in links.zip(listOf("agreement", "disclaimer"))) {
            link.onClick(tips)
            val intent = shadowOf(screen).nextStartedActivity
            assertEquals(AgreementActivity::class.java.name, intent.component!!.className)
            assertEquals(type, intent.getStringExtra("agreementType"))
        }
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        run { !gate.isShowing }
        assertEquals(true, DataStore.isAgree)
        // A second start shows no new gate: the count of shown dialogs stays at one because
        // isAgree is now true.
        start(LoginActivity::class.java)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun agreementPageShowsTermsOrDisclaimerByExtra() {
        // Each case is an extra, a page and a title: disclaimer maps to privacypolicy, while
        // agreement and a missing extra both fall back to termsofservice.
        for ((type, page, title) in listOf(Triple("disclaimer", "privacypolicy", R.string.user_disclaimer),
            Triple("agreement", "termsofservice", R.string.user_agreement), Triple(null, "termsofservice", R.string.user_agreement))) {
            val intent = Intent(app, AgreementActivity::class.java).apply { if (type != null) putExtra("agreementType", type) }
            val screen = start(AgreementActivity::class.java, intent)
            assertEquals("https://www.portal.example/client/vpnx/en/other/$page.html",
                shadowOf(screen.findViewById<WebView>(R.id.agreement_webView)).lastLoadedUrl)
            assertEquals(screen.getString(title), screen.supportActionBar!!.title)
        }
    }

    @Test
    fun logInKeepsSessionDeletesOldProfileAndOpensMain() {
        // Creates and selects a profile from the first content-host line so the test can see login
        // delete it.
        val old = runBlocking { ProfileManager.createProfile(1L, RawUpdater.parseRaw(hosts.lines()).first()) }
        DataStore.selectedProxy = old.id
        // Set to game so the reset to movie on login is visible.
        DataStore.proxyModes = "game"
        logIn(email, password)
        assertEquals(app.getString(R.string.login_successful), toast())
        val store = DataStore.configurationStore
        // Session values as stored in configurationStore: the cookie, the login flag and the
        // account fields the Backend answered for this account.
        assertTrue(store.getString("kypCookie")!!.startsWith("SESSION="))
        assertEquals(true, store.getBoolean("kpyLogin"))
        assertEquals("1024", store.getString("userId"))
        assertEquals("1", store.getString("domainId"))
        assertEquals("user", store.getString("lastName"))
        assertEquals(email, store.getString("email"))
        assertNull(ProfileManager.getProfile(old.id))
        assertEquals("movie", DataStore.proxyModes)
    }

    @Test
    fun logInChecksEmailPasswordAndCountryBeforeSending() {
        DataStore.isAgree = true
        val screen = start(LoginActivity::class.java)
        // The domain has no dot, so the email check fails before anything is sent.
        submitLogIn(screen, "user@mail", password)
        assertEquals(app.getString(R.string.please_enter_the_correct_email_address), toast())
        submitLogIn(screen, email, "")
        assertEquals(app.getString(R.string.please_enter_the_password), toast())
        // The Backend refuses the country check; its message becomes the toast, and no login
        // request follows.
        backend.refuseCountry("Not available in your country")
        submitLogIn(screen, email, password)
        run { toast() == "Not available in your country" }
        // None of the three failures let a login request go out, and the main screen never opens.
        assertTrue(backend.requests().none { it.startsWith(login) })
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun saltedPasswordDiffersPerSaltAndWrongOneIsRefused() {
        backend.addAccount(email, password)
        DataStore.isAgree = true
        val screen = start(LoginActivity::class.java)
        // A wrong password is sent and refused, and the login flag stays false.
        submitLogIn(screen, email, "Wr0ngPassword")
        run { toast() == "Incorrect email or password" }
        assertEquals(false, DataStore.configurationStore.getBoolean("kpyLogin"))
        // Body of the refused attempt, kept to compare its salt with the next one.
        val refused = JSONObject(backend.lastBody(login)!!)
        submitLogIn(screen, email, password)
        run { shadowOf(screen).peekNextStartedActivity() != null }
        val accepted = JSONObject(backend.lastBody(login)!!)
        // Each login sends a fresh 32-character salt, and userPwd is getMD5Pwd of that salt and
        // the password; a hash made with the earlier salt or an empty one does not match.
        val salt = accepted.getString("salt")
        assertEquals(32, salt.length)
        assertNotEquals(refused.getString("salt"), salt)
        assertEquals(HttpRequest.getMD5Pwd(salt, password), accepted.getString("userPwd"))
        assertNotEquals(HttpRequest.getMD5Pwd(refused.getString("salt"), password), accepted.getString("userPwd"))
        assertNotEquals(HttpRequest.getMD5Pwd("", password), accepted.getString("userPwd"))
    }

    @Test
    fun registerSendsCodeCountsDownAndCreatesAnAccountThatLogsIn() {
        DataStore.isAgree = true
        val screen = start(LoginActivity::class.java)
        // The register button on LoginActivity opens RegiesterActivity.
        click(screen, R.id.regiester_btn)
        val reg = started(screen, RegiesterActivity::class.java).get()
        // Asking for a code while the email is empty is refused with a toast.
        click(reg, R.id.code_btn)
        assertEquals(app.getString(R.string.please_enter_your_email_address), toast())
        val newEmail = "new@mail.example"
        type(reg, R.id.email_tf, newEmail)
        click(reg, R.id.code_btn)
        // Once the code is sent, the button counts down from 59, and the next tick shows 58.
        run { text(reg, R.id.code_btn) == app.getString(R.string.countdown, 59) }
        assertEquals(app.getString(R.string.verification_code_is_sent_successfully), toast())
        run { text(reg, R.id.code_btn) == app.getString(R.string.countdown, 58) }
        // The code the Backend issued for this email.
        type(reg, R.id.code_tf, backend.verificationCode(newEmail)!!)
        type(reg, R.id.password_tf, "NewPassw0rd")
        click(reg, R.id.regiester_btn)
        // The screen finishes once the account is created.
        run { reg.isFinishing }
        assertEquals(app.getString(R.string.registration_successful), toast())
        // Registration hashes the password with an empty salt, unlike login.
        assertEquals(HttpRequest.getMD5Pwd("", "NewPassw0rd"), JSONObject(backend.lastBody("/userApi/portal/email-register-auth.do")!!).getString("userPwd"))
        // The new account logs in from the original screen, which then opens MainActivitys.
        submitLogIn(screen, newEmail, "NewPassw0rd")
        run { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(MainActivitys::class.java.name, nextPage(screen))
    }

    @Test
    fun registerChecksEmailCodeAndPasswordRule() {
        val reg = start(RegiesterActivity::class.java)
        // Fills all three fields, taps register and returns the latest toast.
        fun submit(mail: String, code: String, pw: String): String? {
            type(reg, R.id.email_tf, mail)
            type(reg, R.id.code_tf, code)
            type(reg, R.id.password_tf, pw)
            click(reg, R.id.regiester_btn)
            return toast()
        }
        // An email ending in a one-letter part is refused.
        assertEquals(app.getString(R.string.please_enter_the_correct_email_address), submit("new@mail.c", "123456", password))
        assertEquals(app.getString(R.string.enter_verification_code), submit("new@mail.example", "", password))
        // Each of these breaks the rule in one way: no upper case, no lower case, no digit, only
        // seven characters, or a symbol; the first argument names the case in a failure message.
        for (weak in listOf("passw0rda", "PASSW0RDA", "Password", "Passw0r", "Passw0rd!"))
            assertEquals(weak, app.getString(R.string.password_rules), submit("new@mail.example", "123456", weak))
        // No request reached the Backend, so every check runs before anything is sent.
        assertTrue(backend.requests().isEmpty())
        // isValidEmail accepts dots, plus, underscore, hyphen and subdomains but not a space;
        // isValidPassword accepts the minimal eight-character mix.
        assertTrue(reg.isValidEmail(SpannableStringBuilder("a.b+c_d-e@sub.mail.example")))
        assertFalse(reg.isValidEmail(SpannableStringBuilder("a b@mail.example")))
        assertTrue(reg.isValidPassword(SpannableStringBuilder("aB3aaaaa")))
    }

    @Test
    fun mineTabShowsAccountOpensEachPageAndLogsOut() {
        // Credits 12.5 after login; the tab's balance request shows it with two decimals, as
        // 12.50.
        val main = mine(logIn(email, password).also { backend.credit(email, 12.5) })
        run { text(main, R.id.user_balance) == app.getString(R.string.balance, "12.50") }
        assertEquals("user", text(main, R.id.user_name))
        assertEquals(email, text(main, R.id.user_email))
        // The invite button shows while the Backend's invite module is on.
        run { main.findViewById<View>(R.id.invite_btn).visibility == View.VISIBLE }
        // answers that arrive after the tab's view is gone are dropped
        answerAfterViewDestroyed(main, main.supportFragmentManager.fragments.first { it is MineFragment })
        // Each button opens its page; nextPage consumes the intent, so each check sees only its
        // own click.
        for ((id, page) in listOf(R.id.recharge_btn to RechargeActivity::class.java, R.id.coupon_btn to CouponActivity::class.java,
            R.id.version_btn to VersionUpdateActivity::class.java, R.id.agreement_btn to AgreementActivity::class.java,
            R.id.invite_btn to InviteFriendActivity::class.java)) {
            click(main, id)
            assertEquals(page.name, nextPage(main))
        }
        // The change takes effect only when the tab asks again on resume, so backTo must come
        // before the button hides.
        backend.setInviteModule(false)
        backTo(main)
        run { main.findViewById<View>(R.id.invite_btn).visibility == View.GONE }
        // Logging out sends the logout request and opens LoginActivity.
        click(main, R.id.logout_btn)
        run { shadowOf(main).peekNextStartedActivity() != null }
        started(main, LoginActivity::class.java)
        assertTrue(backend.requests().contains("/userApi/portal/logout.do"))
        // Back on the tab, the logged-out state shows: the placeholder name, an empty email, a
        // balance of 0 without decimals and no logout button.
        backTo(main)
        assertEquals(app.getString(R.string.not_logged_in), text(main, R.id.user_name))
        assertEquals("", text(main, R.id.user_email))
        assertEquals(app.getString(R.string.balance, "0"), text(main, R.id.user_balance))
        assertEquals(View.GONE, main.findViewById<View>(R.id.logout_btn).visibility)
    }

    @Test
    fun inviteFriendShowsCodeAndUrlAndCopiesThem() {
        val main = mine(logIn(email, password))
        run { main.findViewById<View>(R.id.invite_btn).visibility == View.VISIBLE }
        click(main, R.id.invite_btn)
        val invite = started(main, InviteFriendActivity::class.java).get()
        // Code and URL come from the Backend's answer; each copy button puts its text on the
        // clipboard and shows a toast.
        run { text(invite, R.id.code_textView) == "INV1024" }
        val url = "https://console.invite.example/global/register/?inviteCode=INV1024&promoteWay=LINK"
        assertEquals(url, text(invite, R.id.url_textView))
        val clipboard = invite.getSystemService(ClipboardManager::class.java)
        click(invite, R.id.copy_code_btn)
        assertEquals("INV1024", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(app.getString(R.string.successful_replication), toast())
        click(invite, R.id.copy_url_btn)
        assertEquals(url, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    /**
     * Works without logging in: the service button starts an ACTION_VIEW intent for the support
     * link.
     */
    @Test
    fun customerServiceOpensTheSupportLink() {
        val main = mine(start(MainActivitys::class.java))
        click(main, R.id.service_btn)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://t.me/example_support"), intent.data)
    }

    @Test
    fun lostSessionShowsLoginFailureAndGoesToLogin() {
        val main = logIn(email, password)
        // Waits for the home tab's line-list request, so the session is in use before it is
        // dropped.
        run { backend.requests().any { it.startsWith("/api/ec/circuit/app/list") } }
        // Once the Backend forgets every session, the mine tab's next request fails; the app
        // toasts login_failure and opens LoginActivity.
        backend.dropSessions()
        mine(main)
        run { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(app.getString(R.string.login_failure), toast())
        assertEquals(LoginActivity::class.java.name, nextPage(main))
    }
}
