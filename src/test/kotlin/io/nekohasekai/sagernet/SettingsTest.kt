/*
 * Robolectric tests of the routing settings screens and the raw share-link parser. Speed mode
 * writes proxyModes, proxyApps and individual to DataStore, and a connected VPN takes its allowed
 * apps from them. The domain screen writes rule 2 and reloads a running service. The proxy-line
 * and share-line screens hand the chosen line back through result intents. Game and world modes
 * check which VIP circuit the user holds, which buyCircuit buys directly through the order API.
 */
package io.nekohasekai.sagernet

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.jaredrummler.materialspinner.MaterialSpinner
import io.nekohasekai.sagernet.bg.BaseService
import io.nekohasekai.sagernet.database.DataStore
import io.nekohasekai.sagernet.database.SagerDatabase
import io.nekohasekai.sagernet.group.RawUpdater
import io.nekohasekai.sagernet.http.HttpRequest
import io.nekohasekai.sagernet.http.RequestCallback
import io.nekohasekai.sagernet.http.ResponseData
import io.nekohasekai.sagernet.ktx.app
import io.nekohasekai.sagernet.ui.MainActivitys
import io.nekohasekai.sagernet.ui.home.ProxyLineActivity
import io.nekohasekai.sagernet.ui.home.ProxySettingActivity
import io.nekohasekai.sagernet.ui.home.ShareLineActivity
import io.nekohasekai.sagernet.ui.home.SpeedDomainActivity
import io.nekohasekai.sagernet.ui.home.SpeedModeAcivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.AndroidHost
import java.util.Base64

class SettingsTest : AppTest() {
    private val email = "user@mail.example"
    /**
     * Apps allowed through the VPN in movie mode, joined by newlines into DataStore.individual in
     * this order.
     */
    private val movieApps = listOf("com.youku.phone", "tv.danmaku.bili", "com.qiyi.video", "com.tencent.qqlive", "com.hunantv.imgo.activity", "com.tencent.mm")

    private fun speedMode() = start(SpeedModeAcivity::class.java).also { settle() }

    /** A circuit of this region bought from the balance, posted as MemberFragment.payAction does. */
    private fun buyCircuit(region: String) {
        backend.credit(email, 10.0)
        val params = JSONObject().put("buyTime", 1).put("region", region).put("resourceType", "CIRCUIT").put("billingCycle", "MONTH")
        val order = JSONObject().put("buyQuantity", 1).put("configParams", JSONArray().put(params)).put("orderType", "BUY_PRODUCT")
            .put("resourceTypes", JSONArray().put("CIRCUIT")).put("userId", DataStore.configurationStore.getString("userId"))
        HttpRequest.postAsync("/api/prod/prodorder/createOrder.do", order, object : RequestCallback {
            override fun onSuccess(response: ResponseData) {}
            override fun onError(message: String) = error(message)
        })
        run { backend.vipExpireTime(email, region) != null }
    }

    /** Taps the spinner, then its row labelled [label]. */
    private fun pick(activity: Activity, label: String) {
        val spinner = activity.findViewById<MaterialSpinner>(R.id.spinner)
        // Expanding the spinner fills its listView. The row is found by its label and clicked with
        // a null view, so the test needs no layout.
        spinner.expand()
        val list = spinner.listView
        val row = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == label }
        assertTrue(list.performItemClick(null, row, row.toLong()))
    }

    private fun saveDomain(activity: Activity) {
        click(activity, R.id.save_btn)
        // Saving finishes the screen, which marks that the save has completed.
        run { activity.isFinishing }
    }

    private fun positive() = assertTrue(dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick())

    @Test
    fun movieModeLimitsTheVpnToTheMovieApps() {
        // Movie mode finishes the screen and enables per-app proxy for the list. Once connected,
        // the VPN allows exactly those apps in order and disallows none.
        val main = chooseLine(email)
        val mode = speedMode()
        click(mode, R.id.movie_btn)
        assertTrue(mode.isFinishing)
        assertEquals(Triple("movie", true, movieApps.joinToString("\n")), Triple(DataStore.proxyModes, DataStore.proxyApps, DataStore.individual))
        connect(main)
        assertEquals(movieApps, AndroidHost.allowedApps)
        assertTrue(AndroidHost.disallowedApps.isEmpty())
        val again = speedMode()
        click(again, R.id.movie_btn)
        // Changing mode while connected first asks to disconnect; accepting stops the service and
        // closes the screen.
        assertEquals("检测到您当前正在连接代理，是否断开连接并切换模式？", dialogMessage())
        positive()
        run { DataStore.serviceState == BaseService.State.Stopped && again.isFinishing }
    }

    @Test
    fun gameAndWorldNeedTheVipCircuit() {
        // The VIP_GLOBAL_ACCELERATION circuit does not unlock game or world mode. Both show the
        // VIP-only dialog and leave the mode at movie with per-app proxy off; accepting closes the
        // screen with RESULT_OK.
        logIn(email)
        buyCircuit("VIP_GLOBAL_ACCELERATION")
        val mode = speedMode()
        click(mode, R.id.game_btn)
        assertEquals("游戏模式为VIP专属模式，开通即可使用", dialogMessage())
        click(mode, R.id.world_btn)
        assertEquals("全球代理模式为VIP专属模式，开通即可使用", dialogMessage())
        assertEquals(Pair("movie", false), Pair(DataStore.proxyModes, DataStore.proxyApps))
        positive()
        run { mode.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(mode).resultCode)

        // Buying the VIP-FastHorse circuit unlocks both modes. Game proxies only the
        // com.tencent.tmgp.sgame app, and world turns per-app proxy off with an empty list.
        buyCircuit("VIP-FastHorse")
        click(speedMode(), R.id.game_btn)
        assertEquals(Triple("game", true, "com.tencent.tmgp.sgame"), Triple(DataStore.proxyModes, DataStore.proxyApps, DataStore.individual))
        val world = speedMode()
        click(world, R.id.world_btn)
        assertTrue(world.isFinishing)
        assertEquals(Triple("world", false, ""), Triple(DataStore.proxyModes, DataStore.proxyApps, DataStore.individual))
    }

    @Test
    fun speedDomainSavesRuleTwoAndReloadsTheRunningService() {
        // Saving with the bypass choice stores rule 2 as "domain:" plus the text, with outbound
        // -1, enabled. A new tun file shows that the running service was reloaded, and connect_btn
        // then stops it.
        val main = chooseLine(email)
        connect(main)
        val tun = AndroidHost.tunFile
        val domain = start(SpeedDomainActivity::class.java)
        type(domain, R.id.domain_tf, "video.example")
        pick(domain, "绕过")
        saveDomain(domain)
        val rule = SagerDatabase.rulesDao.getById(2)!!
        assertEquals(Triple("domain:video.example", -1L, true), Triple(rule.domains, rule.outbound, rule.enabled))
        run { AndroidHost.tunFile != tun && connected(main) }
        click(main, R.id.connect_btn)
        run { DataStore.serviceState == BaseService.State.Stopped }
    }

    @Test
    fun domainRuleChoicesMapToOutboundsAndShowAgain() {
        // before the rules exist, saving closes the screen and saves nothing
        val early = start(SpeedDomainActivity::class.java)
        type(early, R.id.domain_tf, "ads.example")
        saveDomain(early)
        assertNull(SagerDatabase.rulesDao.getById(2))
        logIn(email)
        run { SagerDatabase.rulesDao.getById(2) != null }
        // The proxy label maps to outbound 0 and the block label to -2, both enabled.
        for ((label, outbound) in listOf("代理" to 0L, "屏蔽" to -2L)) {
            val screen = start(SpeedDomainActivity::class.java)
            type(screen, R.id.domain_tf, "ads.example")
            pick(screen, label)
            saveDomain(screen)
            assertEquals(outbound to true, SagerDatabase.rulesDao.getById(2)!!.let { it.outbound to it.enabled })
        }
        val shown = start(SpeedDomainActivity::class.java)
        assertEquals("ads.example", text(shown, R.id.domain_tf))
        // A reopened screen shows the stored domain with spinner index 3 for the block rule. The
        // off choice keeps outbound -2 but disables the rule, and it reopens at index 0.
        assertEquals(3, shown.findViewById<MaterialSpinner>(R.id.spinner).selectedIndex)
        pick(shown, "关闭")
        saveDomain(shown)
        assertEquals(-2L to false, SagerDatabase.rulesDao.getById(2)!!.let { it.outbound to it.enabled })
        assertEquals(0, start(SpeedDomainActivity::class.java).findViewById<MaterialSpinner>(R.id.spinner).selectedIndex)
    }

    @Test
    fun proxySettingPicksALineAndSaveReturnsIt() {
        // With no stored line the label shows a placeholder, and contact_btn only toasts. Picking
        // the second of four grid cells returns that line's share link as wiringCode and its name
        // as resourceUUID.
        val setting = start(ProxySettingActivity::class.java)
        assertEquals("暂无线路", text(setting, R.id.line_textView))
        click(setting, R.id.contact_btn)
        assertEquals("功能正在开发，敬请期待！", toast())
        click(setting, R.id.line_btn)
        val lines = started(setting, ProxyLineActivity::class.java).get()
        assertTrue(grid(lines, 4).getChildAt(1).performClick())
        returnResult(setting, lines)
        assertEquals("JP01 Tokyo", text(setting, R.id.line_textView))
        click(setting, R.id.save_btn)
        assertTrue(setting.isFinishing)
        val result = shadowOf(setting).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(setting).resultCode)
        assertEquals(hosts.lines().lines()[1] to "JP01 Tokyo", result.getStringExtra("wiringCode") to result.getStringExtra("resourceUUID"))
    }

    @Test
    fun proxySettingShowsTheStoredLineAndACancelledPickReturnsNothing() {
        // A stored proxyUUID is shown at start. A pick screen that finishes without a result keeps
        // the label, and saving then returns RESULT_CANCELED.
        DataStore.proxyUUID = "HK01 Hong Kong"
        val setting = start(ProxySettingActivity::class.java)
        assertEquals("HK01 Hong Kong", text(setting, R.id.line_textView))
        click(setting, R.id.line_btn)
        val lines = started(setting, ProxyLineActivity::class.java).get()
        lines.finish()
        returnResult(setting, lines)
        assertEquals("HK01 Hong Kong", text(setting, R.id.line_textView))
        click(setting, R.id.save_btn)
        assertTrue(setting.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setting).resultCode)
    }

    @Test
    fun shareLineListsTheSubscriptionAndReturnsThePick() {
        // The subscription gives two cells, and the province text carries a line break. Picking
        // the second returns GB01 London, chooseType 2 and its trojan link.
        val intent = Intent(app, ShareLineActivity::class.java).putExtra("shareLine", hosts.subscriptionUrl())
        val share = start(ShareLineActivity::class.java, intent)
        val grid = grid(share, 2)
        assertEquals("DE01\n Frankfurt", grid.getChildAt(0).findViewById<TextView>(R.id.item_province).text.toString())
        assertTrue(grid.getChildAt(1).performClick())
        assertTrue(share.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(share).resultCode)
        val result = shadowOf(share).resultIntent
        assertEquals("GB01 London", result.getStringExtra("resourceUUID"))
        assertEquals(2, result.getIntExtra("chooseType", 0))
        assertTrue(result.getStringExtra("wiringCode")!!.startsWith("trojan://shared-secret@sh2.lines.example:443#"))
        // a blank line and a line that is no share link before the links
        val link = "trojan://shared-secret@sh3.lines.example:443#FR01%20Paris"
        val path = hosts.subscriptionUrl().removePrefix("https://")
        // Blank and non-link lines are skipped, so the grid holds one cell whose link comes back
        // unchanged.
        hosts.answer(path, Base64.getEncoder().encodeToString("\nnot a share link\n$link".toByteArray()))
        val other = start(ShareLineActivity::class.java, intent)
        assertTrue(grid(other, 1).getChildAt(0).performClick())
        assertEquals(link, shadowOf(other).resultIntent.getStringExtra("wiringCode"))
        // a body that is not base64 is told like a failed request
        hosts.answer(path, "abcde")
        start(ShareLineActivity::class.java, intent)
        run { toast() == "无法获取节点信息" }
    }

    @Test
    fun parseRawGivesOneBeanPerShareLinkInOrder() {
        // Trailing blank lines add no beans. Names are prefixed with 免费线路, each link is its source
        // line, and a leading non-link line is skipped. For example, bean 1 parses to host
        // jp1.lines.example, port 443.
        val beans = RawUpdater.parseRaw(hosts.lines() + "\n\n")
        assertEquals(listOf("免费线路HK01 Hong Kong", "免费线路JP01 Tokyo", "免费线路SG01 Singapore", "免费线路US01 Los Angeles"), beans.map { it.name })
        assertEquals(hosts.lines().lines(), beans.map { it.link })
        assertEquals(listOf("jp1.lines.example", "443"), beans[1].let { listOf(it.serverAddress, it.serverPort.toString()) })
        assertEquals(hosts.lines().lines(), RawUpdater.parseRaw("not a share link\n" + hosts.lines()).map { it.link })
    }
}
