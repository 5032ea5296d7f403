/*
 * Robolectric tests of the home tab after login: the start-up checks, choosing a line, connecting
 * and disconnecting, free-usage limits, missing VPN permission or tun device, reloading after
 * settings change, and traffic counting. They reach a connected state through AppTest's chooseLine
 * and connect, then read DataStore.serviceState and on-screen texts. AndroidHost supplies the VPN
 * permission, the tun device and its file. ContentHosts serves the line list, the version data and
 * the IP lookup, and tests change those answers before logging in.
 */
package io.nekohasekai.sagernet

import io.nekohasekai.sagernet.database.DataStore
import io.nekohasekai.sagernet.database.SagerDatabase
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.nekohasekai.sagernet.bg.BaseService
import io.nekohasekai.sagernet.database.ProfileManager
import io.nekohasekai.sagernet.ui.LoginActivity
import io.nekohasekai.sagernet.ui.MainActivitys
import io.nekohasekai.sagernet.ui.home.DetectionActivity
import org.robolectric.Shadows.shadowOf
import stubs.AndroidHost
import java.io.FileOutputStream
import io.nekohasekai.sagernet.ui.home.ProxyLineActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : AppTest() {

    @Test
    fun startChecksSessionRulesAndVersion() {
        // A version set on the content hosts before login makes start-up show the update dialog
        // with that version's notes.
        hosts.setVersion(101, false)
        val main = logIn()
        run { backend.events().contains("LAUNCH_APP") }
        run { dialog()?.isShowing == true }
        assertEquals("Faster connections and fixes.", dialogMessage())
        // clientInfo is JSON that includes the platform field.
        assertTrue(DataStore.clientInfo.contains("\"platform\":\"Android\""))
        // Rules are saved from the start-up answer, with id 1 holding the first rule's domains.
        run { SagerDatabase.rulesDao.getById(2) != null }
        assertEquals("domain:console.service.example", SagerDatabase.rulesDao.getById(1)!!.domains)
        assertTrue(backend.requests().any { it.startsWith("/api/promotion/user-raffle/award-record?awardStatus=CREATE") })
        // The home tab (tab1) is selected after start-up.
        assertEquals(R.id.tab1, main.findViewById<com.google.android.material.button.MaterialButtonToggleGroup>(R.id.toggle_group).checkedButtonId)
    }

    @Test
    fun choosingALineStoresItAndCreatesItsProfile() {
        val main = chooseLine()
        // proxyCode is the first served line, the screen shows proxyUUID, and the selected
        // profile's link is that same line.
        assertEquals(hosts.lines().lines().first(), DataStore.proxyCode)
        assertEquals(DataStore.proxyUUID, text(main, R.id.line_textView))
        assertEquals(ProfileManager.getProfile(DataStore.selectedProxy)!!.link, DataStore.proxyCode)
        // logging in again drops the chosen line
        logIn()
        assertEquals(0L, DataStore.selectedProxy)
    }

    @Test
    fun aShortNamedLineAfterABlankLineConnectsThoughTheIpLookupFails() {
        val short = "trojan://free-secret@hk2.lines.example:443#HK"
        // The leading blank line is skipped, so the short line becomes the first of five cells
        // instead of four.
        hosts.answer("lines.example/client/app/en/line/free.txt", "\n$short\n" + hosts.lines())
        // A null answer makes the IP lookup fail.
        hosts.answer("api.ipify.org/", null)
        val main = logIn()
        run { SagerDatabase.rulesDao.getById(2) != null }
        click(main, R.id.line_btn)
        val lines = started(main, ProxyLineActivity::class.java).get()
        val cell = grid(lines, 5).getChildAt(0)
        assertEquals("HK\n", cell.findViewById<TextView>(R.id.item_province).text.toString())
        assertTrue(cell.performClick())
        returnResult(main, lines)
        assertEquals(short, DataStore.proxyCode)
        run { main.findViewById<View>(R.id.usable_time_btn).visibility == View.VISIBLE }
        settle()
        // connect still reaches the detection button, so a failed IP lookup does not stop the
        // screen from showing the connection.
        connect(main)
    }

    @Test
    fun connectRunsTheLineAndDisconnectStopsIt() {
        val main = chooseLine()
        click(main, R.id.connect_btn)
        // The status shows the connection timer, which starts at 00:00:0x.
        run { text(main, R.id.status_textView).contains("00:00:0") }
        assertEquals(BaseService.State.Connected, DataStore.serviceState)
        assertEquals(main.getString(R.string.disconnect), text(main, R.id.connect_btn))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.detection_btn).visibility)
        // The heartbeat request is sent while connected.
        run { backend.requests().contains("/api/ec/event/heart") }
        click(main, R.id.connect_btn)
        run { DataStore.serviceState == BaseService.State.Stopped }
        assertEquals(main.getString(R.string.unconnected), text(main, R.id.status_textView))
        assertEquals(main.getString(R.string.connect), text(main, R.id.connect_btn))
        // a lost service (Idle) stops the connection timer too, and a late IP answer changes nothing
        connect(main)
        // Runs the service-lost hook and a late IP answer directly; after 1.5 s the status text
        // must stay the same for another 1.5 s, which shows the timer has stopped.
        main.onServiceDisconnected()
        main.getIpAddress(true, 1)
        AndroidHost.runUntil(1500)
        val shown = text(main, R.id.status_textView)
        AndroidHost.runUntil(1500)
        assertEquals(shown, text(main, R.id.status_textView))
        // The service is stopped explicitly and awaited before the test ends.
        SagerNet.stopService()
        run { DataStore.serviceState == BaseService.State.Stopped }
    }

    @Test
    fun usageRuleDialogShowsTheCalculation() {
        val main = chooseLine()
        val button = main.findViewById<View>(R.id.usable_time_btn)
        // The dialog fills usage_time_details_day with 0 and 30, the same 30 shown as remaining.
        assertEquals(main.getString(R.string.remaining_usable_time, "30"), text(main, R.id.usable_time_textView))
        assertTrue(button.performClick())
        assertEquals(main.getString(R.string.usage_time_details_day, "0", "30"), dialogMessage())
    }

    @Test
    fun freeUsageLimitsDecideTheConnection() {
        val main = chooseLine()
        // Time usage of 1800 against 1800 leaves 0: a toast reports it, and the remaining time
        // reads 0.
        backend.setFreeUsage("user@mail.example", "Time", "LIMITED", 1800.0, 1800.0)
        main.getFreeMealData(true)
        run { toast() == "当前免费连接时长已用完" }
        assertEquals(main.getString(R.string.remaining_usable_time, "0"), text(main, R.id.usable_time_textView))
        // A zero flow limit gets its own toast.
        backend.setFreeUsage("user@mail.example", "Flow", "MONTH", "LIMITED", 0.0, 0.0)
        main.getFreeMealData(true)
        run { toast() == "免费线路尚未开放" }
        // With 1048576 and 10485760, the screen shows 9, the difference of 10 and 1 in units of
        // 1048576; passing false leaves the service Idle.
        backend.setFreeUsage("user@mail.example", "Flow", "MONTH", "LIMITED", 1048576.0, 10485760.0)
        main.getFreeMealData(false)
        run { text(main, R.id.usable_time_textView) == main.getString(R.string.remaining_available_flow, "9") }
        assertEquals(BaseService.State.Idle, DataStore.serviceState)
        // UNLIMITED connects whatever the numbers, and the usage button becomes INVISIBLE.
        backend.setFreeUsage("user@mail.example", "Time", "UNLIMITED", 99999.0, 1.0)
        main.getFreeMealData(true)
        run { DataStore.serviceState == BaseService.State.Connected && text(main, R.id.status_textView).contains(":") }
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.usable_time_btn).visibility)
    }

    @Test
    fun detectionButtonOpensTheCheckPage() {
        val main = chooseLine()
        connect(main)
        click(main, R.id.detection_btn)
        started(main, DetectionActivity::class.java)
    }

    @Test
    fun serviceStatesWithoutPermissionOrTunDevice() {
        val main = chooseLine()
        // Without permission, connect opens the system dialog, and refusing it leaves the state
        // Idle.
        AndroidHost.grantVpn(false)
        click(main, R.id.connect_btn)
        run { shadowOf(main).peekNextStartedActivityForResult() != null }
        AndroidHost.answerVpnDialog(main, false)
        AndroidHost.runUntil(500)
        assertEquals(BaseService.State.Idle, DataStore.serviceState)
        // With permission granted but no tun device, the service ends Stopped and the status
        // returns to unconnected.
        AndroidHost.tunAvailable = false
        click(main, R.id.connect_btn)
        run { shadowOf(main).peekNextStartedActivityForResult() != null }
        AndroidHost.answerVpnDialog(main, true)
        run { DataStore.serviceState == BaseService.State.Stopped }
        assertEquals(main.getString(R.string.unconnected), text(main, R.id.status_textView))
    }

    @Test
    fun settingsChangedWhileConnectedOfferReloadOrRebind() {
        val main = chooseLine()
        connect(main)
        val tun = AndroidHost.tunFile
        // Changing per-app settings while connected brings up a need_reload snackbar; its action
        // restarts with a new tun file and an allowed-apps list ending in the chosen app.
        DataStore.proxyApps = true
        DataStore.individual = "com.example.app"
        var action: View? = null
        run {
            // touchables includes the snackbar action, and its sibling text tells which snackbar
            // it belongs to.
            action = main.window.decorView.touchables.firstOrNull {
                it.id == com.google.android.material.R.id.snackbar_action &&
                    (it.parent as View).findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text == main.getString(R.string.need_reload)
            }
            action != null
        }
        assertTrue(action!!.performClick())
        run { AndroidHost.tunFile != tun && connected(main) }
        assertEquals(listOf("com.example.app"), AndroidHost.allowedApps.takeLast(1))
        // a new service mode rebinds: the service's state reaches the screen again, which looks up the IP again
        val lookups = hosts.requests().count { it.startsWith("api.ipify.org") }
        DataStore.configurationStore.putString("serviceMode", "vpn")
        run { hosts.requests().count { it.startsWith("api.ipify.org") } > lookups }
    }

    @Test
    fun trafficReachesTheProfileAndTheHeartbeatResetsIt() {
        val main = chooseLine()
        connect(main)
        // Writing 3000 bytes into the tun file is counted as tx on the selected profile.
        FileOutputStream(AndroidHost.tunFile!!).use { it.write(ByteArray(3000)) }
        run { ProfileManager.getProfile(DataStore.selectedProxy)!!.tx == 3000L }
        // Allows up to 15 seconds for a heartbeat to reset tx to 0; by then at least two
        // heartbeats have been sent.
        run(15000) { ProfileManager.getProfile(DataStore.selectedProxy)!!.tx == 0L }
        assertTrue(backend.requests().count { it == "/api/ec/event/heart" } >= 2)
    }

    @Test
    fun lostSessionAtStartGoesToLogin() {
        logIn()
        // With all sessions dropped, a new MainActivitys checks the session at start, toasts
        // login_failure and opens LoginActivity.
        backend.dropSessions()
        val main = start(MainActivitys::class.java)
        run { toast() == main.getString(R.string.login_failure) }
        run { shadowOf(main).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
    }
}
