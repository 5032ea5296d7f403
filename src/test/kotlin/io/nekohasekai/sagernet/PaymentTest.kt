/*
 * Robolectric tests of the paid flows: wallet recharge, coupon redemption, version check and APK
 * install, and VIP purchase from both the mode page and MemberFragment. Each test seeds the fake
 * backend with balance, gift codes or offers, drives the UI, then checks the screen and what the
 * backend recorded. A purchase always goes through a confirm dialog whose positive button sends
 * the order, and its outcome is read from the toast that follows. The private helpers open
 * Mine-tab pages, host a MemberFragment in MainActivitys, and verify the install intent after a
 * download.
 */
package io.nekohasekai.sagernet

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButtonToggleGroup
import io.nekohasekai.sagernet.ui.LoginActivity
import io.nekohasekai.sagernet.ui.MainActivitys
import io.nekohasekai.sagernet.ui.member.MemberFragment
import io.nekohasekai.sagernet.ui.mine.CouponActivity
import io.nekohasekai.sagernet.ui.mine.RechargeActivity
import io.nekohasekai.sagernet.ui.mine.VersionUpdateActivity
import java.io.File
import java.time.Duration
import java.time.LocalDate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

class PaymentTest : AppTest() {
    private val email = "user@mail.example"
    /**
     * Backend key that mode-page VIP orders are recorded under; orders from MemberFragment land
     * under "VIP-FastHorse" instead, as the member-page test checks.
     */
    private val vip = "VIP_GLOBAL_ACCELERATION"

    /**
     * Selects tab4 so the Mine page and its buttons exist, clicks the given button, and returns
     * the controller of the activity it started. The run condition on the button comes before the
     * click because the tab's views are only present after the check.
     */
    private fun <T : Activity> openFromMine(main: MainActivitys, button: Int, type: Class<T>): ActivityController<T> {
        main.findViewById<MaterialButtonToggleGroup>(R.id.toggle_group).check(R.id.tab4)
        run { main.findViewById<View>(button) != null }
        click(main, button)
        return started(main, type)
    }

    /** Confirms the dialog just shown and waits for the toast its order ends with. */
    private fun confirm(toast: String) {
        // Clearing toasts first means the toast comparison can only match this order's toast.
        // Without it, the second payment_success in a renew flow would match the first purchase's
        // stale toast.
        ShadowToast.reset()
        assertTrue(dialog()!!.isShowing)
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        run { toast() == toast }
    }

    /**
     * goToModePage shows the purchase dialog for the mode-page VIP, so this sends that order and
     * expects the given toast.
     */
    private fun order(main: MainActivitys, toast: String) {
        main.goToModePage()
        confirm(toast)
    }

    /**
     * commitNow attaches the fragment synchronously so requireView works at once. The run
     * condition asks for a dollar price on the buy button and for the date label to have left
     * not_logged_in text, meaning both prices and user data have arrived.
     */
    private fun hostMember(main: MainActivitys) = MemberFragment().also {
        main.supportFragmentManager.beginTransaction().add(R.id.container, it).commitNow()
        run { memberText(it, R.id.buy_btn).contains("$") && memberText(it, R.id.date_textView) != main.getString(R.string.not_logged_in) }
    }

    private fun memberText(member: MemberFragment, id: Int) = member.requireView().findViewById<TextView>(id).text.toString()

    private fun tap(member: MemberFragment, id: Int) = assertTrue(member.requireView().findViewById<View>(id).performClick())

    /**
     * Advances the main looper clock by two seconds so delayed posts run; the tests call it after
     * a payment, before checking that VIP data was refreshed.
     */
    private fun idle2s() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun assertStartedLogin(main: MainActivitys) =
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

    /**
     * An install is an ACTION_VIEW on a content URI from the app's FileProvider with the APK MIME
     * type, plus a 4096-byte VpnX.apk in the external files directory.
     */
    private fun assertInstallIntent(activity: Activity) {
        run { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("content", intent.data!!.scheme)
        assertEquals("io.nekohasekai.sagernet.fileprovider", intent.data!!.authority)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals(4096L, File(activity.getExternalFilesDir(null), "VpnX.apk").length())
    }

    @Test
    fun rechargeShowsBalanceAndBonusAndOpensThePayUrl() {
        // A 12.5 credit is shown with two decimals as "12.50". Tapping btn_50 then pay posts
        // amount 50 and opens the pay URL in a browser intent, while the balance stays 12.5
        // because no payment is completed here.
        val main = logIn(email)
        backend.credit(email, 12.5)
        val recharge = openFromMine(main, R.id.recharge_btn, RechargeActivity::class.java).get()
        run { text(recharge, R.id.money_textView) == "12.50" }
        run { recharge.findViewById<View>(R.id.tips_bgView).visibility == View.VISIBLE }
        assertEquals(recharge.getString(R.string.reset_the_bonus_ratio, "10", "2099-12-31 23:59:59"), text(recharge, R.id.tips_textView))
        click(recharge, R.id.btn_50)
        click(recharge, R.id.pay_btn)
        run { shadowOf(recharge).peekNextStartedActivity() != null }
        val pay = shadowOf(recharge).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, pay.action)
        assertTrue(pay.dataString!!.startsWith("https://pay.example/unpaid/"))
        assertEquals(50, JSONObject(backend.lastBody("/api/payment-app/v1/recharge/online")).getInt("amount"))
        assertEquals(12.5, backend.balance(email), 0.0)
    }

    @Test
    fun rechargeTipsFollowTheOfferOnEachReturn() {
        // The fixed-amount offer is set before login so the first load shows it. After switching
        // to no offer, the lifecycle cycle through restart and resume must reload the tips and
        // hide their background.
        backend.setDiscount("RECHARGE_GIVE_FIXED_AMOUNT", "5", "2099-01-01")
        val main = logIn(email)
        val controller = openFromMine(main, R.id.recharge_btn, RechargeActivity::class.java)
        val recharge = controller.get()
        run { text(recharge, R.id.tips_textView).isNotEmpty() }
        assertEquals(recharge.getString(R.string.reset_the_bonus_amount, "5", "2099-01-01"), text(recharge, R.id.tips_textView))
        backend.setDiscount("RECHARGE_GIVE_NOTHING", "0", "2099-01-01")
        controller.pause().stop().restart().start().resume()
        run { recharge.findViewById<View>(R.id.tips_bgView).visibility == View.GONE }
    }

    @Test
    fun couponRedeemsValidCodesOnly() {
        // Balance 3.00 plus gift code GIFT5 worth 5.0 gives 8.00. An empty submit only toasts, and
        // the unknown code NOPE shows the invalid-code dialog and leaves the balance unchanged.
        val main = logIn(email)
        backend.credit(email, 3.0)
        backend.createGiftCode("GIFT5", 5.0)
        val coupon = openFromMine(main, R.id.coupon_btn, CouponActivity::class.java).get()
        run { text(coupon, R.id.money_textView) == "3.00" }
        click(coupon, R.id.submit_btn)
        assertEquals(coupon.getString(R.string.enter_redemption_code), toast())
        type(coupon, R.id.coupon_tf, "NOPE")
        click(coupon, R.id.submit_btn)
        run { dialogMessage() == coupon.getString(R.string.code_is_invalid) }
        type(coupon, R.id.coupon_tf, "GIFT5")
        click(coupon, R.id.submit_btn)
        run { dialogMessage() == coupon.getString(R.string.code_redeemed_successfully) }
        run { text(coupon, R.id.money_textView) == "8.00" }
        assertEquals(8.0, backend.balance(email), 0.0)
    }

    @Test
    fun versionPageShowsHistoryChecksAndInstallsTheUpdate() {
        // Runs without login. The installed 1.0.0 (100) equals the served version, so the first
        // check toasts latest. Serving 101 unforced shows the detail in a dialog; accepting
        // downloads and installs, and the loading view is hidden again afterwards.
        val main = start(MainActivitys::class.java)
        val page = openFromMine(main, R.id.version_btn, VersionUpdateActivity::class.java).get()
        run { text(page, R.id.update_textView).startsWith("1.0.0 (100)") }
        click(page, R.id.update_btn)
        run { toast() == page.getString(R.string.this_is_latest_version) }
        hosts.setVersion(101, false)
        click(page, R.id.update_btn)
        run { dialog()?.isShowing == true }
        assertEquals("Faster connections and fixes.", dialogMessage())
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertInstallIntent(page)
        run { page.findViewById<View>(R.id.loading_view).visibility == View.GONE }
        // a numeric versionCode is read too, and an installed version newer than it is the latest
        hosts.answer("www.update-host.example/client/vpnx/en/down/version.txt",
            """{"versionCode":102,"title":"New","detail":"A numeric code.","downloadUrl":"","isForce":false}""")
        click(page, R.id.update_btn)
        run { dialogMessage() == "A numeric code." }
        // Raising the installed versionCode to 103, above the served 102, makes the check report
        // the latest version again.
        shadowOf(page.packageManager).getInternalMutablePackageInfo(page.packageName).versionCode = 103
        ShadowToast.reset()
        click(page, R.id.update_btn)
        run { toast() == page.getString(R.string.this_is_latest_version) }
    }

    @Test
    fun forcedUpdateAtStartKeepsTheProgressShownAndInstalls() {
        // A forced 101 is served before start, so the dialog appears at launch.
        hosts.setVersion(101, true)
        val main = start(MainActivitys::class.java)
        run { dialog()?.isShowing == true }
        // An empty negative label means the forced dialog offers no way to decline.
        assertEquals("", dialog()!!.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertInstallIntent(main)
        // Unlike the unforced case, the progress stays visible at 100 percent after the install
        // intent.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.loading_view).visibility)
        assertEquals(main.getString(R.string.downloading, 100), text(main, R.id.progress_text_view))
    }

    @Test
    fun modePageOpensThenRenewsVip() {
        // Credit 20 at price 10 each pays for two months. The first order "opens" and runs to a
        // month from today at 23:59:59; the renewal extends that expiry by another month rather
        // than counting from today, leaving balance 20 - 10 - 10 = 0.
        val main = logIn(email)
        backend.credit(email, 20.0)
        main.goToModePage()
        assertEquals(main.getString(R.string.open_membership, 10, main.getString(R.string.open)), dialogMessage())
        confirm(main.getString(R.string.payment_success))
        val month = LocalDate.now().plusMonths(1)
        assertEquals("$month 23:59:59", backend.vipExpireTime(email, vip))
        // The dialog wording picks renew over open from vipData, so the refresh must land before
        // the second order.
        idle2s()
        run { main.vipData != null }
        main.goToModePage()
        assertEquals(main.getString(R.string.open_membership, 10, main.getString(R.string.renew)), dialogMessage())
        confirm(main.getString(R.string.payment_success))
        assertEquals("${month.plusMonths(1)} 23:59:59", backend.vipExpireTime(email, vip))
        assertEquals(0.0, backend.balance(email), 0.0)
    }

    @Test
    fun memberPagePricesTermsThenBuysAndRenews() {
        // The default term is priced 90.00 and month_btn switches it to 10.00. Two monthly orders
        // from 100 leave 80, and the second extends the first expiry by a month.
        val main = logIn(email)
        backend.credit(email, 100.0)
        val member = hostMember(main)
        assertEquals("立即支付 (\$90.00)", memberText(member, R.id.buy_btn))
        assertEquals("您还未开通VIP", memberText(member, R.id.date_textView))
        tap(member, R.id.month_btn)
        run { memberText(member, R.id.buy_btn) == "立即支付 (\$10.00)" }
        tap(member, R.id.buy_btn)
        assertEquals("是否确认支付 \$10.00 开通会员？", dialogMessage())
        confirm("支付成功")
        val month = LocalDate.now().plusMonths(1)
        assertEquals("$month 23:59:59", backend.vipExpireTime(email, "VIP-FastHorse"))
        idle2s()
        run { memberText(member, R.id.date_textView) == "VIP有效期至 $month" }
        tap(member, R.id.buy_btn)
        assertEquals("是否确认支付 \$10.00 续费会员？", dialogMessage())
        confirm("支付成功")
        assertEquals("${month.plusMonths(1)} 23:59:59", backend.vipExpireTime(email, "VIP-FastHorse"))
        assertEquals(80.0, backend.balance(email), 0.0)
    }

    @Test
    fun ordersBeyondTheBalanceFailAndChangeNothing() {
        // With zero balance, both the member and mode-page orders fail and grant nothing. After a
        // 10 credit one order succeeds and empties the balance, so the next fails and the expiry
        // stays as it was.
        val main = logIn(email)
        val member = hostMember(main)
        tap(member, R.id.buy_btn)
        confirm("VIP订单创建失败")
        order(main, main.getString(R.string.create_order_failed))
        assertFalse(backend.isVip(email))
        backend.credit(email, 10.0)
        order(main, main.getString(R.string.payment_success))
        val expiry = backend.vipExpireTime(email, vip)
        idle2s()
        run { main.vipData != null }
        order(main, main.getString(R.string.create_order_failed))
        assertEquals(expiry, backend.vipExpireTime(email, vip))
        assertEquals(0.0, backend.balance(email), 0.0)
    }

    @Test
    fun aSessionLostDuringAnOrderLeadsToLogin() {
        // With sessions dropped, both order paths toast login_failure and start LoginActivity, and
        // neither grants VIP nor charges the 100 balance.
        val main = logIn(email)
        backend.credit(email, 100.0)
        val member = hostMember(main)
        backend.dropSessions()
        order(main, main.getString(R.string.login_failure))
        assertStartedLogin(main)
        tap(member, R.id.buy_btn)
        confirm(main.getString(R.string.login_failure))
        assertStartedLogin(main)
        assertNull(backend.vipExpireTime(email, vip))
        assertEquals(100.0, backend.balance(email), 0.0)
    }
}
