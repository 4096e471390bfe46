/*
 * Waits one second, then calls the activity's closenNetWork.
 */
package com.selleria.sclient.app.main

import kotlinx.coroutines.delay

class CloseNetworkAfterDelay(
    private val activity: MainActivity,
) {
    suspend fun run() {
        delay(1000)
        activity.closenNetWork()
    }
}
