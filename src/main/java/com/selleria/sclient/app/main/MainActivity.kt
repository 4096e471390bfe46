/*
 * Runs the main screen of a VPN client. Its buttons either send connect and disconnect requests to
 * VpnTunnelService as intent actions, or stop the service outright. A receiver stays registered
 * from onCreate to onDestroy and gets the service's connected, update and disconnected broadcasts.
 * The public mutable fields are state that the helper objects given `this` can read and write.
 */
package com.selleria.sclient.app.main

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.Button
import bbx.sclient.VpnAction
import bbx.sclient.VpnTunnelService
import com.selleria.sclient.R
import com.selleria.sclient.base.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainActivity : BaseActivity() {
    var useIp = ""
    var useName = ""
    var localIp = ""
    var reconn = 0
    var isManual = false
    private val receiver = VpnStatusReceiver(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val filter = IntentFilter()
        // Only the three status broadcasts are filtered; CONNECT and DISCONNECT are requests this
        // screen sends, not events it listens for.
        listOf(VpnAction.ACTION_CONNECTED, VpnAction.ACTION_UPDATE, VpnAction.ACTION_DISCONNECTED).forEach { filter.addAction(it.value) }
        // Must stay paired with unregisterReceiver in onDestroy; Android throws when a receiver
        // that is not registered is unregistered.
        registerReceiver(receiver, filter)
        findViewById<Button>(R.id.textview_ip).setOnClickListener(IpClickListener(this))
        findViewById<Button>(R.id.button_logout).setOnClickListener(LogoutClickListener(this))
        findViewById<Button>(R.id.button_conn).setOnClickListener {
            // The button's current label serves as the connection state: the connect text means
            // idle, so a tap connects, and any other label sends a disconnect.
            if (findViewById<Button>(R.id.button_conn).text == getString(R.string.button_conn_text)) {
                conn()
            } else {
                // Recorded before the request, so the disconnect that follows can be told apart as
                // one asked for from this button.
                isManual = true
                startVpnService(VpnAction.ACTION_DISCONNECT)
            }
        }
        // Selected marks the reconnect in progress, so the update after the close connects again.
        findViewById<Button>(R.id.button_switch_ip).setOnClickListener {
            it.isSelected = true
            // Stops the service outright instead of sending ACTION_DISCONNECT as the connect
            // button does.
            closenNetWork()
        }
        // Runs the loader on an IO thread, off the main thread.
        GlobalScope.launch(Dispatchers.IO) { LocalIpLoader(this@MainActivity).load() }
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    fun startVpnService(action: VpnAction) {
        // Every request to the service goes through here, carried only as the intent's action
        // string; startService also creates the service if it is not running.
        startService(Intent(this, VpnTunnelService::class.java).setAction(action.value))
    }

    fun conn() = startVpnService(VpnAction.ACTION_CONNECT)

    fun closenNetWork() {
        stopService(Intent(this, VpnTunnelService::class.java))
    }
}
