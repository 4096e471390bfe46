package com.selleria.sclient.app.main

import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import bbx.sclient.VpnAction
import bbx.sclient.VpnTunnelService
import com.selleria.sclient.Host
import com.selleria.sclient.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val host = Host()
    private val activity = host.open()
    private val area = "203.0.113.10"

    @After
    fun stop() = host.server.stop()

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Imitates a broadcast of the VPN library without going through the service; setPackage keeps
     * it inside the app, as the stub service does.
     */
    private fun send(action: VpnAction) = activity.sendBroadcast(Intent(action.value).setPackage(activity.packageName))

    /**
     * The idle screen is the connect label plus a disabled switch-IP button.
     */
    private fun assertIdle() {
        assertEquals("连接", text(R.id.button_conn))
        assertTrue(!activity.findViewById<Button>(R.id.button_switch_ip).isEnabled)
    }

    private fun connect() {
        // HOST must be stored before the click, because the stub service reads it when it gets
        // CONNECT; without it the connect fails, as in connectWithoutHostEndsInTheDropBranch.
        host.store.edit().putString("HOST", area).commit()
        click(R.id.button_conn)
        assertTrue(host.pump { text(R.id.textview_ip) == area })
    }

    @Test
    fun openingLoadsTheLocalIp() {
        assertTrue(host.pump { activity.localIp == "127.0.0.1" })
    }

    @Test
    fun tapOnIpShowsTheCurrentIpAndArea() {
        click(R.id.textview_ip)
        assertTrue(host.pump { text(R.id.textview_ip) == "127.0.0.1" })
        assertEquals("未知", text(R.id.textView_areaname))
    }

    @Test
    fun connectShowsTheTunnelIpAndItsArea() {
        connect()
        assertEquals("香港", text(R.id.textView_areaname))
        assertEquals("断开", text(R.id.button_conn))
        assertEquals("重连", text(R.id.button_switch_ip))
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun manualDisconnectShowsIdleScreenAndLog() {
        connect()
        click(R.id.button_conn)
        assertTrue(host.pump { activity.findViewById<View>(R.id.connlog).visibility == View.VISIBLE })
        assertIdle()
        // The stub service appends "disconnected" to the LOG preference when it gets
        // ACTION_DISCONNECT, and the screen shows that log.
        assertTrue(text(R.id.connlog).endsWith("disconnected\n"))
    }

    @Test
    fun connectWithoutHostEndsInTheDropBranch() {
        click(R.id.button_conn)
        assertTrue(host.pump { text(R.id.connlog).isNotEmpty() })
        assertIdle()
        // The whole log is this one line, so the stored log started empty for this test.
        assertEquals("connect failed: no HOST chosen\n", text(R.id.connlog))
    }

    @Test
    fun dropWithAutoReconnectRetriesThreeTimesAfterTheFieldsSeconds() {
        activity.findViewById<Switch>(R.id.autoConn).isChecked = true
        activity.findViewById<EditText>(R.id.editTextNumber).setText("2")
        val start = SystemClock.uptimeMillis()
        click(R.id.button_conn)
        assertTrue(host.pump { activity.findViewById<View>(R.id.connlog).visibility == View.VISIBLE })
        // Worked numbers: with the field at 2, three retries follow the first failed connect. That
        // gives reconn 3, four "connect failed" lines and at least 3 × 2 s = 6000 ms of looper
        // time, since each pump step advances the Robolectric clock by 100 ms.
        assertEquals(3, activity.reconn)
        assertEquals(4, text(R.id.connlog).lines().count { it.startsWith("connect failed") })
        assertTrue(SystemClock.uptimeMillis() - start >= 6000)
        assertIdle()
    }

    @Test
    fun dropWithAutoReconnectAndAnEmptyFieldStillReconnects() {
        activity.findViewById<Switch>(R.id.autoConn).isChecked = true
        // An empty field must not stop the retries; reconn still has to reach 3.
        activity.findViewById<EditText>(R.id.editTextNumber).setText("")
        click(R.id.button_conn)
        assertTrue(host.pump { activity.reconn == 3 })
    }

    @Test
    fun dropWithAutoCloseStopsTheVpnServiceAndConnectsAgain() {
        connect()
        activity.findViewById<Switch>(R.id.autoClose).isChecked = true
        // Imitates a drop while the service keeps running. With auto-close on, the screen must
        // stop the service, whose stub onDestroy clears exitHost, and then connect again, which
        // sets it back to area.
        send(VpnAction.ACTION_DISCONNECTED)
        assertTrue(host.pump { VpnTunnelService.exitHost == null })
        assertTrue(host.pump { VpnTunnelService.exitHost == area })
        assertEquals("断开", text(R.id.button_conn))
    }

    @Test
    fun switchIpConnectsAgainTwoSecondsAfterTheUpdate() {
        connect()
        val switchIp = activity.findViewById<Button>(R.id.button_switch_ip)
        click(R.id.button_switch_ip)
        assertTrue(host.pump { VpnTunnelService.exitHost == null })
        // Timed from the stop, whose stub onDestroy sends ACTION_UPDATE; the selected flag must be
        // cleared only after at least 2000 ms of looper time, with the tunnel back up.
        val closed = SystemClock.uptimeMillis()
        assertTrue(host.pump { !switchIp.isSelected })
        assertTrue(SystemClock.uptimeMillis() - closed >= 2000)
        assertEquals(area, VpnTunnelService.exitHost)
        assertEquals("断开", text(R.id.button_conn))
    }

    @Test
    fun updateWhileNotSelectedResetsToIdle() {
        connect()
        send(VpnAction.ACTION_UPDATE)
        assertTrue(host.pump { text(R.id.textview_ip) == "0.0.0.0" })
        assertEquals("- - - -", text(R.id.textView_areaname))
        assertIdle()
    }

    @Test
    fun logoutDisconnectsClearsThePreferencesAndFinishes() {
        connect()
        activity.findViewById<Switch>(R.id.autoConn).isChecked = true
        click(R.id.button_logout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(host.pump { activity.isFinishing })
        // Every preference is gone, API, HOST and LOG included, and a null exitHost shows the
        // tunnel was brought down.
        assertTrue(host.store.all.isEmpty())
        assertEquals(null, VpnTunnelService.exitHost)
    }
}
