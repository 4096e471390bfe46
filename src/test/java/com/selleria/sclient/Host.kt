package com.selleria.sclient

import android.os.Looper
import android.preference.PreferenceManager
import apiservice.ApiServer
import bbx.sclient.VpnTunnelService
import com.selleria.sclient.app.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/**
 * Does the host system's part under Robolectric: starts the service stand-in, points the app at it,
 * opens the main screen, runs the main looper and starts and stops the VPN service as asked.
 */
class Host {
    val server = ApiServer()
    val store = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
    private val app = shadowOf(RuntimeEnvironment.getApplication())
    private var vpn: ServiceController<VpnTunnelService>? = null

    fun open(): MainActivity {
        VpnTunnelService.exitHost = null
        store.edit().putString("API", server.url).commit()
        return Robolectric.setupActivity(MainActivity::class.java)
    }

    /** Runs the app, 100 ms of its clock a step, until [done] holds or 20 s have passed; tells whether it holds. */
    fun pump(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            if (System.currentTimeMillis() > end) return false
            app.nextStartedService?.let { intent ->
                vpn = (vpn ?: Robolectric.buildService(VpnTunnelService::class.java).create()).withIntent(intent).startCommand(0, 1)
            }
            if (app.nextStoppedService != null) {
                vpn?.destroy()
                vpn = null
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        return true
    }
}
