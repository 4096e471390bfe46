package com.selleria.sclient.app.main

import android.widget.Button
import com.selleria.sclient.R
import kotlinx.coroutines.delay

class HostSwitchLoop(
    private val activity: MainActivity,
) {
    suspend fun run() {
        // Empty default when HOST is unset.
        val specifyHost = activity.store.getString("HOST", "")
        var count = 0
        delay(1000)
        // Keep fetching until an IP other than the local one is found, giving up
        // once the stored host has come back twice or switching is disabled.
        while (count <= 1 && activity.findViewById<Button>(R.id.button_switch_ip).isEnabled) {
            var isClose = false
            activity.getIp { name, ip ->
                if (ip == activity.localIp) return@getIp
                // The stored host is still adopted; count only limits the retries.
                if (ip == specifyHost) count++
                activity.useIp = ip
                activity.useName = name
                isClose = true
            }

            // Stops only if the callback already set isClose.
            if (isClose) return

            delay(3000)
        }
    }
}
