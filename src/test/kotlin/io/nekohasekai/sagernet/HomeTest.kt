package io.nekohasekai.sagernet

import io.nekohasekai.sagernet.database.DataStore
import io.nekohasekai.sagernet.database.SagerDatabase
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.nekohasekai.sagernet.bg.BaseService
import io.nekohasekai.sagernet.database.ProfileManager
import io.nekohasekai.sagernet.ui.MainActivitys
import io.nekohasekai.sagernet.ui.home.ProxyLineActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : AppTest() {

    @Test
    fun startChecksSessionRulesAndVersion() {
        hosts.setVersion(101, false)
        val main = logIn()
        run { backend.events().contains("LAUNCH_APP") }
        run { dialog()?.isShowing == true }
        assertEquals("Faster connections and fixes.", dialogMessage())
        assertTrue(DataStore.clientInfo.contains("\"platform\":\"Android\""))
        run { SagerDatabase.rulesDao.getById(2) != null }
        assertEquals("domain:console.service.example", SagerDatabase.rulesDao.getById(1)!!.domains)
        assertTrue(backend.requests().any { it.startsWith("/api/promotion/user-raffle/award-record?awardStatus=CREATE") })
        assertEquals(R.id.tab1, main.findViewById<com.google.android.material.button.MaterialButtonToggleGroup>(R.id.toggle_group).checkedButtonId)
    }

    private fun chooseLine(): MainActivitys {
        val main = logIn()
        run { SagerDatabase.rulesDao.getById(2) != null }
        click(main, R.id.line_btn)
        val lines = started(main, ProxyLineActivity::class.java).get()
        val grid = lines.findViewById<RecyclerView>(R.id.free_recycler_view)
        run { grid.adapter!!.itemCount == 4 }
        grid.measure(1000, 2000)
        grid.layout(0, 0, 1000, 2000)
        assertTrue(grid.getChildAt(0).performClick())
        returnResult(main, lines)
        run { DataStore.selectedProxy != 0L }
        return main
    }

    @Test
    fun choosingALineStoresItAndCreatesItsProfile() {
        val main = chooseLine()
        assertEquals(hosts.lines().lines().first(), DataStore.proxyCode)
        assertEquals(DataStore.proxyUUID, text(main, R.id.line_textView))
        assertEquals(ProfileManager.getProfile(DataStore.selectedProxy)!!.link, DataStore.proxyCode)
    }

    @Test
    fun connectRunsTheLineAndDisconnectStopsIt() {
        val main = chooseLine()
        click(main, R.id.connect_btn)
        run { text(main, R.id.status_textView).contains("00:00:0") }
        assertEquals(BaseService.State.Connected, DataStore.serviceState)
        assertEquals(main.getString(R.string.disconnect), text(main, R.id.connect_btn))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.detection_btn).visibility)
        run { backend.requests().contains("/api/ec/event/heart") }
        click(main, R.id.connect_btn)
        run { DataStore.serviceState == BaseService.State.Stopped }
        assertEquals(main.getString(R.string.unconnected), text(main, R.id.status_textView))
        assertEquals(main.getString(R.string.connect), text(main, R.id.connect_btn))
    }
}
