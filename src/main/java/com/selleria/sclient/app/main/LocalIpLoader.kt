/*
 * Saves the IP passed to the activity's getIp callback as localIp, ignoring the name.
 */
package com.selleria.sclient.app.main

class LocalIpLoader(
    private val activity: MainActivity,
) {
    suspend fun load() {
        activity.getIp { _, ip ->
            activity.localIp = ip
        }
    }
}
